package com.brirenex.cavagrande.adapters;

/**
 * What the loading fragments need from a list adapter: items kept apart from the shown ones for
 * filtering, clearing, and the entry animation reset.
 */
public interface CavagrandeAdapter<T> {

    void setOnFilterListener(OptimizedAdapter.OnFilterListener listener);

    /**
     * Adds to the set doFilter picks the shown items from.
     */
    void addUnfiltered(T item);

    void clear();

    void clearUnfiltered();

    /**
     * Rows animate again the next time they are shown.
     */
    void reanimate();

    boolean filterMatch(CharSequence query, T item);

    /**
     * Shows the unfiltered items matching query (all of them when it is empty).
     */
    void doFilter(String query);

    void notifyDataSetChanged();
}
