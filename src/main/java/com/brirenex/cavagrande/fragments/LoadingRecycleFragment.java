package com.brirenex.cavagrande.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.adapters.RecycleAdapter;
import com.brirenex.cavagrande.objects.Element;

import widgets.HeaderFooterRecyclerView;

/**
 * Binds the loading list to RecyclerView: each list is a HeaderFooterRecyclerView that gets its
 * own header and a footer with one progress bar and one status text. The list scroll events are
 * handed on in the AbsListView form the paging code reads.
 */
public class LoadingRecycleFragment <T extends Element, A extends RecycleAdapter<?>> extends LoadingViewFragment<T, A> {

    /**
     * Indexed by list number and sized in footer_init; entries stay null until footer_set runs for
     * that list.
     */
    protected ProgressBar[] footer_progress;

    protected TextView[] footer_status;


    /**
     * Returns the recycler view of the given list.
     */
    @Override
    public HeaderFooterRecyclerView it(int which) {
        // Every list view found by setMainList must be a HeaderFooterRecyclerView, otherwise this
        // cast throws ClassCastException.
        return (HeaderFooterRecyclerView) super.it(which);
    }

    /**
     * Adapter position of the first row on screen, headers included; 0 while empty.
     */
    @Override
    protected int fstPos(int which) {
        return it(which).getChildCount() > 0 ? it(which).getChildAdapterPosition(it(which).getChildAt(0)) : 0;
    }

    @Override
    protected void setHeaderView(View v, int which) {
        it(which).addHeader(v);
    }

    @Override
    protected void setFooterView(View v, int which) {
        it(which).addFooter(v);
    }

    /**
     * RecyclerView has no selector.
     */
    @Override
    protected void setEmptySelector(Drawable draw, int which) {
    }

    /**
     * A list without a layout manager gets a vertical LinearLayoutManager.
     */
    @Override
    protected void setAdapter(A adapt, int which) {
        if (it(which).getLayoutManager() == null)
            it(which).setLayoutManager(new LinearLayoutManager(it(which).getContext()));
        it(which).setAdapter(adapt);
    }

    /**
     * The AbsListView argument is null. Counts include header and footer rows; states map
     * settling to fling and dragging to touch scroll.
     */
    @Override
    protected void setOnScrollListener(final AbsListView.OnScrollListener scroll, final int which) {
        it(which).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scroll.onScrollStateChanged(null,
                        newState == RecyclerView.SCROLL_STATE_SETTLING ? AbsListView.OnScrollListener.SCROLL_STATE_FLING
                                : newState == RecyclerView.SCROLL_STATE_DRAGGING ? AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                                : AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                scroll.onScroll(null, fstPos(which), recyclerView.getChildCount(), adapter == null ? 0 : adapter.getItemCount());
            }
        });
    }

    @Override
    protected int getExtraItemCount(int which) {
        // Header and footer rows are both counted, since the scroll total includes them.
        return it(which).getHeaders().size() + it(which).getFooter().size();
    }

    @Override
    protected int getFooter(int which) {
        // The same layout serves every list and must contain the loading_list and status_list
        // views that footer_set looks up.
        return R.layout.footer_list;
    }

    /**
     * Init footer.
     */
    @Override
    protected void footer_init() {
        // Called from onAttach before any footer is inflated, so both arrays start full of nulls.
        footer_status = new TextView[numList()];
        footer_progress = new ProgressBar[numList()];
    }

    /**
     * set footer.
     */
    @Override
    protected void footer_set(int which) {
        footer_progress[which] = (ProgressBar) footer[which].findViewById(R.id.loading_list);
        footer_status[which] = (TextView) footer[which].findViewById(R.id.status_list);
        // The status text stays hidden until a no-content, error or no-connection state shows it.
        footer_status[which].setVisibility(View.INVISIBLE);
    }

    /**
     * If connection fail.
     */
    @Override
    protected void footer_noConnection(int which) {
        // Before footer_set has filled this index, every footer state change is a no-op.
        if (footer_progress[which] != null && footer_status[which] != null) {
            footer_progress[which].setVisibility(View.INVISIBLE);
            footer_status[which].setVisibility(View.VISIBLE);
            footer_status[which].setText(getString(R.string.kNoConnection));
        }
    }

    /**
     * What do when loading.
     */
    @Override
    protected void footer_loading(int which) {
        if (footer_progress[which] != null && footer_status[which] != null) {
            footer_progress[which].setVisibility(View.VISIBLE);
            footer_status[which].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * No content
     */
    @Override
    protected void footer_noContent(int which) {
        if (footer_progress[which] != null && footer_status[which] != null) {
            footer_progress[which].setVisibility(View.INVISIBLE);
            footer_status[which].setVisibility(View.VISIBLE);
            footer_status[which].setText(getString(R.string.kNoContent));
        }
    }

    /**
     * No more content
     */
    @Override
    protected void footer_noMoreContent(int which) {
        if (footer_progress[which] != null && footer_status[which] != null) {
            footer_progress[which].setVisibility(View.INVISIBLE);
            footer_status[which].setVisibility(View.VISIBLE);
            footer_status[which].setText(getString(R.string.kNoMoreContent));
        }
    }

    /**
     * Error
     */
    @Override
    protected void footer_error(int which) {
        if (footer_progress[which] != null && footer_status[which] != null) {
            footer_progress[which].setVisibility(View.INVISIBLE);
            footer_status[which].setVisibility(View.VISIBLE);
            footer_status[which].setText(getString(R.string.kErrorContent));
        }
    }

    /**
     * Connected
     */
    @Override
    protected void footer_connected(int which) {

    }

    /**
     * When content returns
     */
    @Override
    protected void footer_got(int which) {

    }

}
