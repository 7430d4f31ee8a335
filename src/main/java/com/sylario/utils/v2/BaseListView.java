/*
 * Base RecyclerView screen tied to a ListViewModel. setViewModel attaches the adapter and layout
 * manager, streams the model's item lists into the adapter on the main thread, and forwards taps
 * to the model. Each click or long click reaches the model twice: first as an ItemClick with
 * position and view, then as the adapter item at that position. Subclasses provide the adapter and
 * may swap the layout manager.
 */
package com.sylario.utils.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.sylario.R;
import com.sylario.utils.v2.recyclerViewAdapter.ItemClick;
import com.sylario.utils.v2.recyclerViewAdapter.ListItemViewHolder;
import com.sylario.utils.v2.recyclerViewAdapter.ListRecyclerViewAdapter;
import com.sylario.utils.v2.recyclerViewAdapter.ListViewModel;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseListView<T, VM extends ListViewModel<T>, VH extends ListItemViewHolder<T>> extends BaseView<VM> {
  @BindView(R.id.base_list_view) RecyclerView base_list_view;

  public BaseListView(Context context) {
    super(context);
  }

  public BaseListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  protected RecyclerView getRecyclerView() {
    return base_list_view;
  }

  /**
   * Vertical and not reversed; override for grids or other layouts.
   */
  protected RecyclerView.LayoutManager getLayoutManager() {
    return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
  }

  @Override public void setViewModel(VM viewModel) {
    // getAdapter is called here and again for each list and click, so it must return the same
    // instance every time, or items reach an adapter that is not attached.
    getRecyclerView().setAdapter(getAdapter());
    // Adapter and layout manager are in place before the subscription below starts; lists load on
    // the io scheduler and arrive on the main thread, errors are only printed, and the
    // subscription is not kept for unsubscribing.
    getRecyclerView().setLayoutManager(getLayoutManager());

    // @formatter:off chain
    viewModel.getItemList()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(items -> getAdapter().setItems(items),
            Throwable::printStackTrace,
            () -> {});
    // @formatter:on chain
    ItemClickSupport support = ItemClickSupport.addTo(getRecyclerView());
    support.setOnItemClickListener((recyclerView, position, v) -> {
      ItemClick itemClick = new ItemClick(recyclerView, position, v);
      viewModel.onNextClicked(itemClick);
      viewModel.onNextClicked(itemClickToItem(itemClick));
    });
    support.setOnItemLongClickListener((recyclerView, position, v) -> {
      ItemClick itemClick = new ItemClick(recyclerView, position, v, true);
      viewModel.onNextClicked(itemClick);
      viewModel.onNextClicked(itemClickToItem(itemClick));
      // Returning true consumes the long press, so no plain click follows it.
      return true;
    });
  }

  /**
   * Looks up the adapter item at the clicked position; subclasses can map clicks differently.
   */
  protected T itemClickToItem(ItemClick itemClick) {
    return getAdapter().getItem(itemClick.getPosition());
  }

  protected abstract ListRecyclerViewAdapter<T, VH> getAdapter();

  @Override protected Object getButterKnifeBindTarget() {
    return this;
  }

  /**
   * Inflated into this view itself, and Butter Knife then fills base_list_view from it.
   */
  @Override protected int getLayoutId() {
    return R.layout.base_list_view;
  }

  @Override protected ViewGroup getViewRoot() {
    return this;
  }
}
