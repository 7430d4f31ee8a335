// Stand-in for ExpandableRecyclerView 2.x's parent view holder (the served 2.x lacks the adapter
// members the app overrides). A click on its item view expands or collapses the parent; the
// adapter sets that listener.
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {

    public ParentViewHolder(View itemView) {
        super(itemView);
    }
}
