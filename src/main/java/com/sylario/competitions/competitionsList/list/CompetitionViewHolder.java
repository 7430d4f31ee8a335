/*
 * Holds one row of the competitions list. The constructor binds the CompetitionBlockView field
 * from the row view, and bindItem wraps each Competition in a new CompetitionViewModel and passes
 * it to that block.
 */
package com.sylario.competitions.competitionsList.list;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylario.R;
import com.sylario.competitions.competitionsList.list.itemView.CompetitionBlockView;
import com.sylario.competitions.competitionsList.list.itemView.CompetitionViewModel;
import com.sylario.competitions.model.Competition;
import com.sylario.utils.v2.recyclerViewAdapter.ListItemViewHolder;

public class CompetitionViewHolder extends ListItemViewHolder<Competition> {

    @BindView(R.id.competiton_block_view)
    CompetitionBlockView blockView;

    public CompetitionViewHolder(View itemView) {
        super(itemView);
        // This binding must come before bindItem, which dereferences blockView.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindItem(Competition item) {
        blockView.setViewModel(new CompetitionViewModel(item));
    }

}
