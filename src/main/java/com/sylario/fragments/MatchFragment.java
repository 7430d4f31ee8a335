/*
 * Shows the betting quotes for one match passed in the fragment arguments. handleBundle reads the
 * match and challenge mode, onActivityCreated adds the list header and fetches the match fresh
 * from the web, and onMatchElement fills the list and sets up the go button. That button is added
 * to the shared MainActivity.bets_btn list and removed in onDestroy. Between onStart and onStop
 * the fragment listens for pending bets and redraws the quotes when one changes.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.activitys.ChallengeActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.QuoteAdapter;
import com.sylario.objects.BetElement;
import com.sylario.objects.MatchElement;
import com.sylario.objects.QuoteElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.ImageUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;

import widgets.FakeListView;

public class MatchFragment extends BaseFragment implements API.PendingBet.PendingBetListener {
	public static final String ELEMENT = "match_element";
	
	FakeListView quote_lst;
	int id = 0;
	ArrayList<QuoteElement> quoteList = new ArrayList<>();
	MatchElement match = null;
	View loading,
			 go_btn;
	QuoteAdapter quoteAdapter;
	TextView match_txt;
	int challengeMode = 0;
	
	@Override
	public String fragmentTitle() {
		return getString(R.string.play);
	}
	
	@Override
	protected void handleBundle(Bundle bundle) {
		// challenge comes from the arguments with a default of 0; the bundle must hold a
		// MatchElement under ELEMENT because its id is read directly.
		challengeMode = getArguments().getInt("challenge", 0);
		match = (MatchElement)bundle.getSerializable(ELEMENT);
		id = match.id;
	}
	
	@Override
	protected BaseDo headAPI(Object... params) {
		return API.getGame(""+id);
	}
	
	@Override
	protected void headPost(Object res) {
		super.headPost(res);
	}
	
	private void onMatchElement(Object res) {
		// The response can arrive after the fragment is detached, so view work is skipped then.
		if (!isAdded())
			return;
		// A null response sends the user back one level instead of showing an empty list.
		if (res == null) {
			Nav.up(1);
		} else {
			loading.setVisibility(View.GONE);
			match = (MatchElement)res;
			quoteAdapter = new QuoteAdapter(match, app.getLayoutInflater());
			
			go_btn = app.findViewById(R.id.go_btn);
			MainActivity.bets_btn.add(go_btn);
			
			go_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The bets panel opens on whichever host type holds this fragment.
					if (app instanceof ChallengeActivity) ((ChallengeActivity) app).openBets();
					else ((MainActivity) app).openBets();
				}
			});
			
			// The button shows only while a pending bet exists.
			go_btn.setVisibility((API.PendingBet.getPendingBet() != null) ? View.VISIBLE : View.GONE);
			
			if (match != null) {
				match_txt.setText(match.name);
				
				View footerView = app.getLayoutInflater().inflate(R.layout.spaceholder, null);
				
				View lay = footerView.findViewById(R.id.space_lay);
				// The footer spacer is 50dp, for example 150px at density 3.0, leaving room below
				// the last quote.
				lay.getLayoutParams().height = (int)ImageUtils.convertDpToPixel(50, app);
				
				quote_lst.addFooterView(footerView);
				footerView.requestLayout();
				
				quote_lst.setAdapter(quoteAdapter);
				for (QuoteElement q : match.all_bets)
					quoteList.add(q);
				quoteAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Loading proceeds only when handleBundle supplied a match with a positive id that matches
		// the stored id; otherwise the screen closes.
		if ((id > 0) && (match != null) && (match.id == id)) {
			loading = root.findViewById(R.id.loading);
			quote_lst = app.findViewById(R.id.quote_lst);
			
			View headerView = app.getLayoutInflater().inflate(R.layout.header_single_match, null);
			quote_lst.addHeaderView(headerView);
			
			match_txt = headerView.findViewById(R.id.match_txt);
			
			API.getGame(""+id).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<MatchElement>() {
				@Override
				public void onComplete(MatchElement object) {
					onMatchElement(object);
				}
			});
		} else {
			Nav.up(1);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		API.PendingBet.addPendingBetListener(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		API.PendingBet.removePendingBetListener(this);
	}
	
	@Override
	public void onDestroy() {
		// Removing the button keeps the static bets_btn list from holding views of a destroyed
		// fragment.
		MainActivity.bets_btn.remove(go_btn);
		
		super.onDestroy();
	}

	@Override
	public void onPendingBet(BetElement bet) {
		// quoteAdapter is null until the match response arrives, so pending bet events before then
		// are ignored.
		if (quoteAdapter != null)
			quoteAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected int getFragmentID() {
		return R.layout.fragment_single_match;
	}
	
	@Override
	public String toString() {
		return "Lista giocate per partita";
	}
}
