package com.sylario.utils.v2.recyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, each bound to its row by ListItemViewHolder.bindItem. Subclasses
 * create the holders.
 */
public abstract class ListRecyclerViewAdapter<T, VH extends ListItemViewHolder<T>> extends RecyclerView.Adapter<VH> {
  private final Context context;
  private List<T> items = new ArrayList<>();

  public ListRecyclerViewAdapter(Context context) {
    this.context = context;
  }

  protected View inflateView(@LayoutRes int layoutId, ViewGroup parent) {
    return LayoutInflater.from(context).inflate(layoutId, parent, false);
  }

  /**
   * Replaces the items; call on the main thread.
   */
  public void setItems(List<T> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public T getItem(int position) {
    return items.get(position);
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public void onBindViewHolder(VH holder, int position) {
    holder.bindItem(getItem(position));
  }
}
