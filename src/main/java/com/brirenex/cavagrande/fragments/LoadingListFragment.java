package com.brirenex.cavagrande.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.objects.Element;

/**
 * Binds the loading list to ListView: each list gets its own list view, plus a footer with one
 * progress bar and one status text.
 */
public class LoadingListFragment <T extends Element, A extends OptimizedAdapter<?>> extends LoadingViewFragment<T, A> {

    /**
     * Indexed by list number and sized in footer_init; entries stay null until footer_set runs for
     * that list.
     */
    protected ProgressBar[] footer_progress;

    protected TextView[] footer_status;


    /**
     * Returns the list view of the given list.
     */
    @Override
    public ListView it(int which) {
        // Every list view found by setMainList must be a ListView, otherwise this cast throws
        // ClassCastException.
        return (ListView) super.it(which);
    }

    /**
     * Vertical scroll offset of the list in pixels, estimated from the first visible row and its
     * height; 0 while the list has no rows.
     */
    protected int getScroll(int which) {
        View c = it(which).getChildAt(0);
        if (c == null)
            return 0;
        return -c.getTop() + it(which).getFirstVisiblePosition() * c.getHeight();
    }

    @Override
    protected int fstPos(int which) {
        return it(which).getFirstVisiblePosition();
    }

    @Override
    protected void setHeaderView(View v, int which) {
        it(which).addHeaderView(v);
    }

    @Override
    protected void setFooterView(View v, int which) {
        it(which).addFooterView(v);
    }

    @Override
    protected void setEmptySelector(Drawable draw, int which) {
        it(which).setSelector(draw);
    }

    @Override
    protected void setAdapter(A adapt, int which) {
        it(which).setAdapter(adapt);
    }

    @Override
    protected void setOnScrollListener(AbsListView.OnScrollListener scroll, int which) {
        it(which).setOnScrollListener(scroll);
    }

    @Override
    protected int getExtraItemCount(int which) {
        // Only header rows are counted, so scrolled subtracts headers from the total before
        // comparing it with the page size.
        return it(which).getHeaderViewsCount();
    }

    @Override
    protected int getFooter(int which) {
        // The same layout serves every list and must contain the loading_list and status_list
        // views that footer_set looks up.
        return R.layout.footer_list;
    }

    /**
     * Detaches the adapters from all lists.
     */
    protected void removeAdapter(){
        for (int i = 0; i < numList(); i++)
            it(i).setAdapter(null);
    }

    /**
     * Attaches the adapters to all lists again.
     */
    protected void restoreAdapter(){
        // Reattaches the adapters kept in adapt, so items loaded before removeAdapter come back
        // unchanged.
        for (int i = 0; i < numList(); i++)
            it(i).setAdapter(adapt.get(i));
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
