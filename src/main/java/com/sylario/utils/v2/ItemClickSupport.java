/*
 * Gives RecyclerView rows click and long-click callbacks carrying their adapter position. addTo
 * keeps at most one support object per RecyclerView in a weak map, and its constructor hooks child
 * attachment so every row that attaches gets the two shared View listeners. Those listeners read
 * the position when the tap happens and forward it to whatever listener the setters last stored,
 * so listeners may be set or swapped at any time.
 */
package com.sylario.utils.v2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click and long-click listeners for the rows of a RecyclerView, reported with the row's adapter
 * position. One instance per RecyclerView: addTo returns the one already attached.
 */
public class ItemClickSupport {
  /**
   * Weak keys let an unreferenced RecyclerView be collected along with its entry.
   */
  private static final Map<RecyclerView, ItemClickSupport> attached = new WeakHashMap<>();

  private OnItemClickListener onItemClickListener;
  private OnItemLongClickListener onItemLongClickListener;

  private final View.OnClickListener onClickListener = v -> {
    RecyclerView recyclerView = (RecyclerView) v.getParent();
    int position = recyclerView.getChildAdapterPosition(v);
    // A row whose position is NO_POSITION, such as one being removed, drops the tap.
    if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
      onItemClickListener.onItemClicked(recyclerView, position, v);
  };

  private final View.OnLongClickListener onLongClickListener = v -> {
    RecyclerView recyclerView = (RecyclerView) v.getParent();
    int position = recyclerView.getChildAdapterPosition(v);
    // Returning false when nothing handles it leaves the long press unconsumed.
    return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
        && onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
  };

  private ItemClickSupport(RecyclerView recyclerView) {
    recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
      @Override public void onChildViewAttachedToWindow(View view) {
        // Set on each attach, replacing any click listener the adapter set on the row view.
        view.setOnClickListener(onClickListener);
        view.setOnLongClickListener(onLongClickListener);
      }

      @Override public void onChildViewDetachedFromWindow(View view) {
      }
    });
  }

  public static ItemClickSupport addTo(RecyclerView view) {
    ItemClickSupport support = attached.get(view);
    if (support == null) {
      support = new ItemClickSupport(view);
      attached.put(view, support);
    }
    return support;
  }

  public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
    return this;
  }

  public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
    onItemLongClickListener = listener;
    return this;
  }

  public interface OnItemClickListener {
    void onItemClicked(RecyclerView recyclerView, int position, View v);
  }

  public interface OnItemLongClickListener {
    boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
  }
}
