/*
 * Keeps the shown items in a list it shares with its owner, plus a separate unfiltered list from
 * which doFilter rebuilds the shown one and then reports the new count to the listener. add,
 * addAll and clear change the shared list directly and notify nothing, so callers call
 * notifyDataSetChanged themselves after them.
 */
package com.brirenex.cavagrande.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter over the caller's own list (never copied). Subclasses create and bind the
 * holders; the list may be null when getItem and getItemCount are overridden.
 */
public abstract class RecycleAdapter<T> extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> implements CavagrandeAdapter<T> {

    private List<T> list;
    private final ArrayList<T> unfiltered = new ArrayList<>();
    private OptimizedAdapter.OnFilterListener filterListener;

    public RecycleAdapter() {
        this(new ArrayList<T>());
    }

    public RecycleAdapter(List<T> list) {
        this.list = list;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        // Reports 0 for a null list, so a subclass without a list still counts as empty.
        return list == null ? 0 : list.size();
    }

    public void add(T item) {
        list.add(item);
    }

    public void addAll(Collection<? extends T> items) {
        list.addAll(items);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void setOnFilterListener(OptimizedAdapter.OnFilterListener listener) {
        filterListener = listener;
    }

    @Override
    public void addUnfiltered(T item) {
        unfiltered.add(item);
    }

    @Override
    public void clearUnfiltered() {
        unfiltered.clear();
    }

    /**
     * Rows have no entry animation here.
     */
    @Override
    public void reanimate() {
    }

    @Override
    public boolean filterMatch(CharSequence query, T item) {
        return item != null && item.toString().toLowerCase(Locale.getDefault())
                .contains(query.toString().toLowerCase(Locale.getDefault()));
    }

    /**
     * With unfiltered Apple and Banana, query an keeps only Banana and the listener gets 1; a null
     * or empty query copies every unfiltered item, nulls included, since filterMatch is not called
     * then.
     */
    @Override
    public void doFilter(String query) {
        list.clear();
        for (T item : unfiltered)
            if (query == null || query.length() == 0 || filterMatch(query, item))
                list.add(item);
        notifyDataSetChanged();
        if (filterListener != null)
            filterListener.filtered(getItemCount());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
