// Stand-in for ExpandableRecyclerView 2.x's adapter (the served 2.0.2/2.1.1 lack
// onCreateChildViewHolder(ViewGroup, int), getChildViewType and notifyStructuralChange, which the
// app uses). It flattens the parents and the children of the expanded ones into one list of rows;
// a click on a parent row expands or collapses it. Positions are adapter positions in that list.
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The parent rows' view type; child view types are what getChildViewType returns. */
    private static final int TYPE_PARENT = Integer.MIN_VALUE;

    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    private final List<? extends ParentListItem> mParentItemList;
    /** Flattened rows: a Parent for each parent, then its children while expanded. */
    private final List<Object> mItemList = new ArrayList<>();
    private ExpandCollapseListener mExpandCollapseListener;

    private static class Parent {
        final ParentListItem item;
        boolean expanded;

        Parent(ParentListItem item, boolean expanded) {
            this.item = item;
            this.expanded = expanded;
        }
    }

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        flatten(new IdentityHashMap<ParentListItem, Boolean>());
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    /** The view type of the child row at position; 0 unless overridden. */
    public int getChildViewType(int position) {
        return 0;
    }

    public List<? extends ParentListItem> getParentItemList() {
        return mParentItemList;
    }

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        mExpandCollapseListener = expandCollapseListener;
    }

    /** The item of the row at position: a ParentListItem for a parent row, else the child. */
    protected Object getListItem(int position) {
        Object row = mItemList.get(position);
        return row instanceof Parent ? ((Parent) row).item : row;
    }

    /** Rebuilds the rows after the parent list or the children changed; parents keep their expansion. */
    public void notifyStructuralChange() {
        Map<ParentListItem, Boolean> expanded = new IdentityHashMap<>();
        for (Object row : mItemList)
            if (row instanceof Parent)
                expanded.put(((Parent) row).item, ((Parent) row).expanded);
        flatten(expanded);
        notifyDataSetChanged();
    }

    private void flatten(Map<ParentListItem, Boolean> expanded) {
        mItemList.clear();
        for (ParentListItem item : mParentItemList) {
            Boolean known = expanded.get(item);
            Parent parent = new Parent(item, known != null ? known : item.isInitiallyExpanded());
            mItemList.add(parent);
            if (parent.expanded)
                mItemList.addAll(item.getChildItemList());
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position) instanceof Parent ? TYPE_PARENT : getChildViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType != TYPE_PARENT)
            return onCreateChildViewHolder(viewGroup, viewType);
        final PVH holder = onCreateParentViewHolder(viewGroup);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    toggle(position);
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = mItemList.get(position);
        if (row instanceof Parent)
            onBindParentViewHolder((PVH) holder, position, ((Parent) row).item);
        else
            onBindChildViewHolder((CVH) holder, position, row);
    }

    /** Expands or collapses the parent row at position; the listener gets the parent's index. */
    private void toggle(int position) {
        Parent parent = (Parent) mItemList.get(position);
        int parentIndex = mParentItemList.indexOf(parent.item);
        parent.expanded = !parent.expanded;
        if (parent.expanded) {
            List<?> children = parent.item.getChildItemList();
            mItemList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
            if (mExpandCollapseListener != null)
                mExpandCollapseListener.onListItemExpanded(parentIndex);
        } else {
            // The rows shown under it run up to the next parent row.
            int count = 0;
            while (position + 1 + count < mItemList.size() && !(mItemList.get(position + 1 + count) instanceof Parent))
                count++;
            mItemList.subList(position + 1, position + 1 + count).clear();
            notifyItemRangeRemoved(position + 1, count);
            if (mExpandCollapseListener != null)
                mExpandCollapseListener.onListItemCollapsed(parentIndex);
        }
    }
}
