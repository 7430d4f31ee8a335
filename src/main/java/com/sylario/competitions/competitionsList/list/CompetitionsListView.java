/*
 * Gives BaseListView a CompetitionsAdapter for a list of competitions, with
 * CompetitionsListViewModel as the view model type the fragment passes to setViewModel. Each of
 * the three constructors builds the adapter from the view's context, and getAdapter returns that
 * same instance on every call.
 */
package com.sylario.competitions.competitionsList.list;

import android.content.Context;
import android.util.AttributeSet;

import com.sylario.competitions.model.Competition;
import com.sylario.utils.v2.BaseListView;
import com.sylario.utils.v2.recyclerViewAdapter.ListRecyclerViewAdapter;

public class CompetitionsListView extends BaseListView<Competition, CompetitionsListViewModel, CompetitionViewHolder> {

    private CompetitionsAdapter competitionsAdapter;

    public CompetitionsListView(Context context) {
        super(context);
        competitionsAdapter = new CompetitionsAdapter(getContext());
    }

    public CompetitionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        competitionsAdapter = new CompetitionsAdapter(getContext());
    }

    public CompetitionsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        competitionsAdapter = new CompetitionsAdapter(getContext());
    }

    @Override
    protected ListRecyclerViewAdapter<Competition, CompetitionViewHolder> getAdapter() {
        return competitionsAdapter;
    }
}
