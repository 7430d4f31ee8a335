package com.brirenex.cavagrande.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brirenex.cavagrande.Cavagrande;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter over the caller's own list (never copied) with view holders: subclasses give a
 * layout, build a holder for an inflated row and fill it. Rows can play a short entry animation
 * the first time each position is shown.
 */
public abstract class OptimizedAdapter<T> extends ArrayAdapter<T> implements CavagrandeAdapter<T> {

    protected Context app;
    private boolean animationEnabled = true;
    private final HashSet<Integer> animated = new HashSet<>();
    private final ArrayList<T> unfiltered = new ArrayList<>();
    private OnFilterListener filterListener;

    /**
     * objects may be null when getCount and getItem are overridden.
     */
    public OptimizedAdapter(List<T> objects) {
        super(Cavagrande.getContext(), 0, objects);
        app = Cavagrande.getContext();
    }

    /**
     * motion_blur turns the entry animation on or off.
     */
    public OptimizedAdapter(List<T> objects, boolean motion_blur) {
        this(objects);
        setAnimationEnabled(motion_blur);
    }

    protected abstract int getLayout(int position);

    protected abstract ObjectHolder getHolder(View root, int position);

    protected abstract void setHolderData(ObjectHolder holder, int position);

    /**
     * View type of an item; types must stay below getViewTypeCount().
     */
    protected int getType(T item) {
        return 0;
    }

    /**
     * Layout of drop-down rows (spinners); 0 uses getLayout.
     */
    protected int getDropDownLayout(int position) {
        return 0;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    @Override
    public int getItemViewType(int position) {
        return getType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = makeView(position, convertView, parent, getLayout(position));
        if (animationEnabled && animated.add(position)) {
            v.setAlpha(0f);
            v.setTranslationY(v.getResources().getDisplayMetrics().density * 24);
            v.animate().alpha(1f).translationY(0f).setDuration(300).start();
        }
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        int layout = getDropDownLayout(position);
        return makeView(position, convertView, parent, layout != 0 ? layout : getLayout(position));
    }

    /**
     * convertView is reused only when its tag is a holder of the same type and layout.
     */
    private View makeView(int position, View convertView, ViewGroup parent, int layout) {
        View v = convertView;
        ObjectHolder h = v != null && v.getTag() instanceof ObjectHolder ? (ObjectHolder) v.getTag() : null;
        if (h == null || h.type != getItemViewType(position) || h.layout != layout) {
            v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            h = getHolder(v, position);
            h.layout = layout;
            v.setTag(h);
        }
        setHolderData(h, position);
        return v;
    }

    @Override
    public void reanimate() {
        animated.clear();
    }

    @Override
    public void setOnFilterListener(OnFilterListener listener) {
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
     * Case-insensitive: the item's text contains the query.
     */
    @Override
    public boolean filterMatch(CharSequence query, T item) {
        return item != null && item.toString().toLowerCase(Locale.getDefault())
                .contains(query.toString().toLowerCase(Locale.getDefault()));
    }

    /**
     * Replaces the shown items with the unfiltered ones that match.
     */
    @Override
    public void doFilter(String query) {
        setNotifyOnChange(false);
        clear();
        for (T item : unfiltered)
            if (query == null || query.length() == 0 || filterMatch(query, item))
                add(item);
        notifyDataSetChanged();
        if (filterListener != null)
            filterListener.filtered(getCount());
    }

    /**
     * Row tag: the view type it was made for and the subclass's own holder.
     */
    public static class ObjectHolder {
        public int type;
        public Object viewHolder;
        int layout;
    }

    public interface OnFilterListener {
        void filtered(int n);
    }
}
