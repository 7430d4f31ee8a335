/*
 * Shows one sport's matches in a single list, filtered by a day choice in a radio group and by the
 * league the parent sets through onLeague. loadContent does nothing until a league is set, and
 * each change of day or league reloads the list. As items are added, a day header is inserted
 * before the first match of each new day. Pending bets refresh the adapter while the view exists.
 */
package com.sylario.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.sylario.R;
import com.sylario.adapters.MatchAdapter;
import com.sylario.objects.BetElement;
import com.sylario.objects.LeagueElement;
import com.sylario.objects.MatchElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.fragments.LoadingListFragment;
import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.DateUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class ChampionshipFragmentBody extends LoadingListFragment<Element, OptimizedAdapter<?>> implements ChampionshipFragment.ChampionshipInterface, API.PendingBet.PendingBetListener {

    /**
     * Start time of the previous match, used to spot a change of day; reset with the content so a
     * reload begins with a header.
     */
    GregorianCalendar lastTime;
    LeagueElement leagueElementFilter;
    RadioGroup timeFilter;
    String sport;

    int challengeMode = 0;

    boolean created = false;


    @Override
    protected void handleBundle(Bundle bundle) {
        challengeMode = bundle.getInt("challenge", 0);
    }

    @Override
    public String fragmentTitle() {
        return getString(R.string.play);
    }

    @Override
    protected void processView(ViewGroup layout) {
        super.processView(layout);

        Bundle bundle = getArguments();
        timeFilter = layout.findViewById(R.id.timeFilter);
        timeFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any change of day reloads the list with the new day parameter.
                reload();
            }
        });

        // The sport code comes from the arguments set by the parent's pager adapter.
        sport = bundle.getString(ChampionshipFragment.SPORT);
    }

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    protected int numList() {
        return 1;
    }

    @Override
    public View getFilter() {
        return timeFilter;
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (created)
            return;
        created = true;

    }

    @Override
    protected boolean autoLoad() {
        return false;
    }

    @Override
    public int START_N() {
        return 0;
    }

    @Override
    protected void loadContent() {
        // With no league filter no request is made, which keeps the page empty until the parent
        // picks a league.
        if (leagueElementFilter != null)
            super.loadContent();
    }


    @Override
    protected void resetContent(int index, boolean clear) {
        lastTime = null;
        super.resetContent(index, clear);
    }

    private void setActiveFilter(LeagueElement leagueElement) {
        // A hidden page ignores the call; a visible one reloads only for a different league
        // object, and turns off the adapter's league display when the league's original_name is
        // "Oggi".
        if (isVisible()) {
            if (leagueElement != leagueElementFilter) {
                leagueElementFilter = leagueElement;
                reload(activeList());
            }
            ((MatchAdapter) activeAdapter()).setHasLeague(leagueElement == null || !leagueElement.original_name.equals("Oggi"));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered per view and removed in onDestroyView, so the listener is active only while
        // the view exists.
        API.PendingBet.addPendingBetListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        API.PendingBet.removePendingBetListener(this);
    }

    @Override
    protected BaseDo listAPI(int index, String from, String to, String... params) {
        // The day follows the checked button's position: 0 gives "all", 1 "today" and 2
        // "tomorrow", so the buttons must stay in that order.
        int checked = timeFilter.indexOfChild(timeFilter.findViewById(timeFilter.getCheckedRadioButtonId()));

        String[] days = {"all", "today", "tomorrow"};
        String day = days[checked];

        BaseDo bd = API.getGames().limit(from, to).put("sport", sport).put("day", day);
        // The league is sent by its original_name.
        if (leagueElementFilter != null)
            bd.put("championship", leagueElementFilter.original_name);

        return bd;
    }

    @Override
    protected Element handleSingleItem(Element element, int item, int list) {
        MatchElement game = (MatchElement) element;

        GregorianCalendar time = game.stampStart;
        // A header is a MatchElement with the match's start time and an empty name, added before
        // the match itself; matches on Monday, Monday and Tuesday give header, match, match,
        // header, match.
        if (lastTime == null || DateUtils.differentDays(lastTime, time))
            aList.get(list).add(new MatchElement(game.stampStart, ""));
        lastTime = time;
        return element;
    }

    @Override
    protected MatchAdapter getAdapt(int list) {
        return new MatchAdapter((ArrayList<MatchElement>) (ArrayList) aList.get(list), sport);
    }


    @Override
    public void onPendingBet(BetElement element) {
        // Redraws the rows so pending bets show without reloading the list.
        activeAdapter().notifyDataSetChanged();
    }


    @Override
    protected int getFragmentID() {
        return R.layout.fragment_championship_body;
    }

    @Override
    public String toString() {
        return "Lista campionati";
    }
}
