/*
 * Creates view holders for the competitions list by inflating competition_list_item_view into the
 * parent and wrapping it in a CompetitionViewHolder. Holding items and binding them is left to
 * ListRecyclerViewAdapter.
 */
package com.sylario.competitions.competitionsList.list;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sylario.R;
import com.sylario.competitions.model.Competition;
import com.sylario.utils.v2.recyclerViewAdapter.ListRecyclerViewAdapter;

public class CompetitionsAdapter extends ListRecyclerViewAdapter<Competition, CompetitionViewHolder> {

    public CompetitionsAdapter(Context context) {
        super(context);
    }

    @Override
    public CompetitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflateView(R.layout.competition_list_item_view, parent);
        // This logs once per holder created, not once per item shown, since holders are reused.
        Log.d("LIST", "ITEM ADDED");
        return new CompetitionViewHolder(itemView);
    }

}
