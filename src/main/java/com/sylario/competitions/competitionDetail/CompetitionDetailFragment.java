/*
 * Shows one competition by building a CompetitionDetailVM from the "id" argument and handing it to
 * the bound CompetitionDetailView. It then reacts to the view model's three event streams. Back
 * goes to the activity's back handling, a user tap passes that user's id and first name to
 * Nav.user, and a footer tap starts PlayActivity once the competition is registered.
 */
package com.sylario.competitions.competitionDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylario.R;
import com.sylario.activitys.PlayActivity;
import com.sylario.utils.Nav;

public class CompetitionDetailFragment extends Fragment {

    @BindView(R.id.competition_detail_view)
    CompetitionDetailView competition_detail_view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competition_detail, container, false);
        ButterKnife.bind(this, view);
        // Needs the arguments set by newInstance; the streams below come from PublishSubjects, so
        // they are subscribed here, before any tap can occur, or earlier events would be lost.
        CompetitionDetailVM viewModel = new CompetitionDetailVM(getArguments().getInt("id"));
        competition_detail_view.setViewModel(viewModel);
        viewModel.onBackObservable().subscribe(aVoid -> {
            getActivity().onBackPressed();
        });

        viewModel.observeUserClick().subscribe(user -> Nav.user(user.getUserId(), user.getFirstName()));

        viewModel.observeButtonClick().subscribe(competition -> {
            System.out.println("Tap received");
            // Competitions reaching here have passed the footer's registration and been marked
            // registered, so the first successful tap on an unregistered competition both
            // registers and starts play.
            if (competition.getRegistered()) {
                Intent intent = new Intent(getContext(), PlayActivity.class);
                intent.putExtra("sport", "calcio");
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Stores the id under "id", the key onCreateView reads back.
     */
    public static CompetitionDetailFragment newInstance(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        CompetitionDetailFragment fragment = new CompetitionDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
