/*
 * Immutable record of one list tap: the RecyclerView, the adapter position, the item view, and
 * whether it was a long press.
 */
package com.sylario.utils.v2.recyclerViewAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemClick {
  private final RecyclerView recyclerView;
  private final int position;
  private final View view;
  private final boolean longClick;

  /**
   * The three-argument form records a plain click, so longClick is false.
   */
  public ItemClick(RecyclerView recyclerView, int position, View view) {
    this.recyclerView = recyclerView;
    this.position = position;
    this.view = view;
    this.longClick = false;
  }

  /**
   * Used for long presses, where BaseListView passes true.
   */
  public ItemClick(RecyclerView recyclerView, int position, View view, boolean longClick) {
    this.recyclerView = recyclerView;
    this.position = position;
    this.view = view;
    this.longClick = longClick;
  }

  public boolean isLongClick() {
    return longClick;
  }

  public View getView() {
    return view;
  }

  public int getPosition() {
    return position;
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }
}
