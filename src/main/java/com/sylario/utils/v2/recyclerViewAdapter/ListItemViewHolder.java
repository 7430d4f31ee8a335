/*
 * Holder base whose subclasses fill the item view for one item in bindItem.
 */
package com.sylario.utils.v2.recyclerViewAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ListItemViewHolder<T> extends RecyclerView.ViewHolder{
  public ListItemViewHolder(View view){
    super(view);
  }
  public abstract void bindItem(T item);
}
