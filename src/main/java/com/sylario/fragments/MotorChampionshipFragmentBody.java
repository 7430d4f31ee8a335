/*
 * Shows motor-sport match groups in a pull-to-refresh list. The list is requested again when the
 * user pulls to refresh, changes the race-type radio button or picks a different league.
 * processView wires the views and creates an empty list that it shares with MatchGroupAdapter.
 * headAPI builds a request from the checked radio button, the sport and the league, and headPost
 * replaces the shared list's contents with the returned array. From onViewCreated until
 * onDestroyView the fragment also listens for pending bets and redraws the rows when one arrives.
 */
package com.sylario.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylario.R;
import com.sylario.adapters.MatchGroupAdapter;
import com.sylario.objects.BetElement;
import com.sylario.objects.LeagueElement;
import com.sylario.objects.MatchGroupElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

import widgets.CustomLineSwipe;

public class MotorChampionshipFragmentBody extends BaseFragment implements ChampionshipFragment.ChampionshipInterface, API.PendingBet.PendingBetListener {

    String sport;
    RecyclerView recyclerView;
    MatchGroupAdapter adapter;
    ArrayList<MatchGroupElement> list;
    RadioGroup raceFilter;
    int challengeMode=0;
    boolean created=false;
    /**
     * Null means no championship filter. setActiveFilter compares it by reference.
     */
    LeagueElement leagueElementFilter;

    @Override
    protected void handleBundle(Bundle args) {
        // A missing "challenge" key yields 0.
        challengeMode=args.getInt("challenge", 0);
    }

    /**
     * Ritorna il titolo per la view
     */
    @Override
    public String fragmentTitle() {
        return getString(R.string.play);
    }


    @Override
    protected void processView(ViewGroup fragmentView) {
        super.processView(fragmentView);

        Bundle args = getArguments();

        raceFilter  = fragmentView.findViewById(R.id.raceFilter);

        recyclerView = fragmentView.findViewById(R.id.list_1);
        // The RecyclerView's direct parent must be a CustomLineSwipe, or this cast throws.
        // headPost uses the same parent to stop the refresh spinner.
        CustomLineSwipe customLineSwipeRefresh = (CustomLineSwipe)recyclerView.getParent();
        customLineSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // Each radio change starts a new request, and headAPI reads the newly checked button.
        raceFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                reload();
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        sport = args.getString("sport");

        // The adapter holds this same list object, so headPost changes its contents in place
        // instead of assigning a new list.
        list=new ArrayList<>();
        adapter = new MatchGroupAdapter(list, sport);
        recyclerView.setAdapter(adapter);

    }


    @Override
    public View getFilter() {
        return raceFilter;
    }

    @Override
    public void onLeague(LeagueElement leagueElement) {
        setActiveFilter(leagueElement);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag lets the body run only on the first onActivityCreated call for this instance.
        // Right now the body only sets the flag.
        if(created)
            return;

        created=true;
    }

    private void setActiveFilter(LeagueElement leagueElement){
        // This is an identity comparison. A distinct but equal LeagueElement counts as different,
        // passing the same object again does not reload, and null followed by null is no change.
        boolean differentFilter = leagueElement != leagueElementFilter;

        leagueElementFilter = leagueElement;

        // While the fragment is not visible the league is only stored, and the next reload picks
        // it up through headAPI.
        if(isVisible() && differentFilter)
            reload();

    }


    @Override
    protected BaseDo headAPI(Object... args) {

        API.Do request = API.getGamesMotor();

        //RADIOGROUP
        // Uses the checked button's position among raceFilter's children, so one button must be
        // checked. The children must be in the same order as the array below: 0 is "all", 1
        // "qualification", 2 "race".
        int idx = raceFilter.indexOfChild(raceFilter.findViewById(raceFilter.getCheckedRadioButtonId()));
        String[] filter={"all","qualification","race"};
        // day is always sent as "all", whatever filter is chosen.
        String day="all";
        request.put("day", day);
        request.put("raceType", filter[idx]);
        request.put("sport", sport);
        // Without a league, the championship key is left out of the request entirely.
        if(leagueElementFilter != null)
            request.put("championship", leagueElementFilter.original_name);
        return request;
    }

    @Override
    protected void headPost(Object data) {
        super.headPost(data);

        // Views are not touched when the fragment is no longer attached. Without a result only
        // the refresh indicator stops.
        if(!isAdded()) return;

        CustomLineSwipe customLineSwipeRefresh = (CustomLineSwipe)recyclerView.getParent();
        customLineSwipeRefresh.setRefreshing(false);

        if(data==null) return;

        // data must be a MatchGroupElement array, or this cast throws ClassCastException.
        MatchGroupElement[] arr=(MatchGroupElement[])data;

        list.clear();
        list.addAll(Arrays.asList(arr));
        adapter.notifyStructuralChange();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is registered together with the view and removed in onDestroyView, so
        // callbacks only arrive while recyclerView and adapter exist.
        API.PendingBet.addPendingBetListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        API.PendingBet.removePendingBetListener(this);
    }

    @Override
    public void onPendingBet(BetElement pendingBet) {
        // The list is not changed here. Every row is rebound so that bet-dependent content is
        // drawn again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Ritorna il laytout da usare per l'activity
     * @return L'id del layout
     */
    @Override
    protected int getFragmentID() {
        return R.layout.fragment_motor_championship_body;
    }

    /**
     * Ritorna il nome della classe
     * @return Nome della classe
     */
    @Override
    public String toString() {
        return "Lista campionati";
    }
}
