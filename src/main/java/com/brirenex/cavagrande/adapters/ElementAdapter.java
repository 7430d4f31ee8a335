package com.brirenex.cavagrande.adapters;

import android.view.View;

import com.brirenex.cavagrande.objects.Element;

import java.util.List;

/**
 * Lets each element draw its own row: the layout, the holder and the binding come from the item.
 */
public class ElementAdapter<T extends Element> extends OptimizedAdapter<T> {

    /**
     * filterable is whether the owner feeds it through addUnfiltered and doFilter; the adapter
     * works the same either way.
     */
    public ElementAdapter(List<T> list, boolean filterable) {
        super(list);
    }

    public ElementAdapter(List<T> list) {
        super(list);
    }

    @Override
    protected int getLayout(int position) {
        return getItem(position).getLayout(position);
    }

    @Override
    protected ObjectHolder getHolder(View root, int position) {
        ObjectHolder holder = new ObjectHolder();
        holder.type = getItemViewType(position);
        holder.viewHolder = getItem(position).getViewHolder(root, position);
        return holder;
    }

    @Override
    protected void setHolderData(ObjectHolder holder, int position) {
        getItem(position).setView(this, holder.viewHolder, position);
    }
}
