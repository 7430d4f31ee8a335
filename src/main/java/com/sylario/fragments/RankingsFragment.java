/*
 * Shows two tabs chosen by a radio group: rankings in a ListView and competitions in a
 * RecyclerView. Both load from the same endpoint through DoHead, with the type taken from the
 * checked radio button. headPost decides which list gets the result by whether the first element
 * has an order key. Each tab loads the first time it is selected, and the "open" value from the
 * bundle opens a matching ranking or competition once, after which it is set to null.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.CompetitionListAdapter;
import com.sylario.objects.RankingElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.adapters.ElementAdapter;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class RankingsFragment extends BaseFragment implements CompetitionListAdapter.CompetitionListAdapterInterface {
    ListView data1_lst;
    SwipeRefreshLayout data1_srl, data2_srl;
    RecyclerView data2_lst;
    RadioGroup rankings_grp;
    RadioButton comp_opt, rank_opt;

    CompetitionListAdapter competitionAdapter;
    ElementAdapter<RankingElement> listada1;
    ArrayList<RankingElement> data1List = new ArrayList<>();
    boolean data1_load = false, data2_load = false;
    /**
     * Selects the tab checked at start: 0 checks competitions and any other value checks rankings.
     */
    int tab=0;
    /**
     * An empty string means there is nothing to open.
     */
    String open="";

    @Override protected int getFragmentID() {return R.layout.fragment_rankings;}
    @Override public String fragmentTitle() {return getString(R.string.competitions);}
    @Override protected void handleBundle(Bundle intent) {
        if (intent.containsKey("tab")) tab = intent.getInt("tab");
        // Once open is null (after a ranking or competition has been opened), later bundles can no
        // longer set it.
        if (open != null) if (intent.containsKey("open")) open = intent.getString("open");
    }
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isLayingOut()) {
            app.findViewById(R.id.back_btn).setVisibility(View.GONE);
        rankings_grp = app.findViewById(R.id.rankings_grp);
        rank_opt = app.findViewById(R.id.rank_opt);
        comp_opt = app.findViewById(R.id.comp_opt);
        data1_lst = (ListView) app.findViewById(listIds()[0]);
        listada1 = new ElementAdapter<>(data1List, false);
        data1_lst.setAdapter(listada1);
        data1_srl = (SwipeRefreshLayout) data1_lst.getParent();

        // Both refresh listeners call the same DoHead, which reloads the tab of whichever radio
        // button is checked.
        data1_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoHead();
            }
        });

        data2_lst = app.findViewById(R.id.list_2);
        data2_lst.setLayoutManager(new LinearLayoutManager(getContext()));
        data2_lst.setAdapter(competitionAdapter = new CompetitionListAdapter(this));
        data2_srl = (SwipeRefreshLayout) data2_lst.getParent();
        data2_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoHead();
            }
        });
        rankings_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rank_opt) {
                    // The load flag makes the first visit to a tab fetch data, while later
                    // switches only change visibility and keep the loaded rows.
                    if (!data1_load) {
                        DoHead();
                        data1_load = true;
                    }
                    data1_srl.setVisibility(View.VISIBLE);
                    data2_srl.setVisibility(View.GONE);
                    data1_lst.setVisibility(View.VISIBLE);
                    data2_lst.setVisibility(View.GONE);
                } else {
                    if (!data2_load) {
                        DoHead();
                        data2_load = true;
                    }
                    data1_srl.setVisibility(View.GONE);
                    data2_srl.setVisibility(View.VISIBLE);
                    data1_lst.setVisibility(View.GONE);
                    data2_lst.setVisibility(View.VISIBLE);
                }
             }
        });
        // Checking a button fires the listener above, so this call also starts the first load.
        // Example: tab 0 checks comp_opt, which takes the else branch and requests "competitions".
        rankings_grp.check((tab==0)?R.id.comp_opt:R.id.rank_opt);
        }
    }
    @Override public void onResume() {
        super.onResume();
        ((MainActivity)app).menuPos = 1;
        ((MainActivity)app).updateNavbar();
    }


    @Override protected BaseDo headAPI(Object... params) {
        // The type depends on rank_opt at the moment of the call, so a reply that arrives after
        // the tab has changed still goes into the list chosen in headPost.
        return API.getRankings().put("type", rank_opt.isChecked()?"rankings":"competitions");
    }
    @Override protected void headPost(Object result, int selectedPos) {
        try {
            RankingElement[] elements = (RankingElement[]) result;
            if (elements != null && elements.length>0) {
            // Ranking elements carry a non-empty order key and competitions carry an empty one,
            // which is the only thing that routes the result to a list.
            if (!elements[0].order.equals("")) {
                data1List.clear();
                Collections.addAll(data1List, elements);
                listada1.notifyDataSetChanged();
                data1_srl.setRefreshing(false);
                RankingElement current = null;
                if (open!=null && !open.equals("")) {
                    // When open parses to a positive number it is matched against element ids;
                    // otherwise it is matched against order keys. Example: "12" opens the ranking
                    // whose id is 12.
                    int openId = MathUtils.getInt(open);
                    if (openId>0) {for (RankingElement e : elements) {if (e.id==openId) {current = e; break;}}}
                    else {for (RankingElement e : elements) {if(e.order.equals(this.open)) {current = e; break;}}}
                }
                // Clearing open after navigation stops later reloads from opening the same ranking
                // again.
                if (current!=null) {Nav.ranking(current); this.open=null;}
            } else {
                data2_srl.setRefreshing(false);
                competitionAdapter.clear();
                competitionAdapter.addAll(Arrays.asList(elements));
                competitionAdapter.notifyDataSetChanged();
                for (RankingElement cp : elements) {
                    // Clearing open stops later reloads from opening the same competition again.
                    if (cp.slug.equals(this.open)) {Nav.competition(cp.id + ""); this.open=null;}
                }
            }} else {
                // An empty result has no first element to route by, so it empties the list of the
                // checked tab, the one a refresh reloads. A failed request (null) keeps the lists.
                // Both spinners stop either way.
                if (elements != null) {
                    if (rank_opt.isChecked()) {data1List.clear(); listada1.notifyDataSetChanged();}
                    else {competitionAdapter.clear(); competitionAdapter.notifyDataSetChanged();}
                }
                data1_srl.setRefreshing(false);
                data2_srl.setRefreshing(false);
            }
        } catch(Exception e) {}
    }
    /**
     * Called back by the competition adapter through its interface, and reloads the fragment.
     */
    @Override public void onNeedReload(){reload();}
    @Override public String toString() {return "Classifiche";}
}
