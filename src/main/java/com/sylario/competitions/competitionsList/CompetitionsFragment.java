/*
 * Shows the list of competitions and opens a competition's detail screen when one is tapped. Once
 * the activity exists, it finds the list view in the inflated root, builds a
 * CompetitionsListViewModel that loads from the service, subscribes to its item clicks, and hands
 * the model to the list view.
 */
package com.sylario.competitions.competitionsList;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.sylario.R;
import com.sylario.competitions.competitionDetail.CompetitionActivity;
import com.sylario.competitions.competitionsList.list.CompetitionsListView;
import com.sylario.competitions.competitionsList.list.CompetitionsListViewModel;
import com.brirenex.cavagrande.fragments.BaseFragment;

public class CompetitionsFragment extends BaseFragment {

    @Override
    protected int getFragmentID() {
        return R.layout.competition_fragment_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment layout must hold a CompetitionsListView with this id. A view of another
        // type makes this assignment throw.
        CompetitionsListView competitionsListView = root.findViewById(R.id.competitions_list);

        CompetitionsListViewModel vm = new CompetitionsListViewModel();
        vm.observeItemClick().subscribe(competition -> {

            Intent goToCompetition = new Intent(getActivity(), CompetitionActivity.class);
            // Only the competition's id is passed, under the key "id". The receiving screen must
            // read that same key.
            goToCompetition.putExtra("id", competition.getId());
            getActivity().startActivity(goToCompetition);

            Log.d("Competiton", competition.toString());

        });

        competitionsListView.setViewModel(vm);

    }
}
