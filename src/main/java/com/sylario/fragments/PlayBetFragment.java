/*
 * Lets the user stake coins on the current pending bet. It mirrors the bet from API.PendingBet in
 * pendingBet, the list adapter and the event and quote labels, and recomputes the possible win
 * whenever the stake or the bet changes. The update listeners are added in onStart and removed in
 * onStop. Playing sends the stake, and once the dismiss runnable runs it logs tracking events and
 * refreshes the user. When a bet id comes back it then chains the competition dialogs, an ads
 * dialog and finally the free-coin check.
 */
package com.sylario.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.adapters.PlayBetAdapter;
import com.sylario.dialogs.AddBetCompetitionDialog;
import com.sylario.dialogs.AdsDialog;
import com.sylario.dialogs.NoCoinDialog;
import com.sylario.objects.BetElement;
import com.sylario.objects.CompetitionElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.MathUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class PlayBetFragment extends BaseFragment implements API.PendingBet.PendingBetListener, API.UserUpdateListener
{
	PlayBetAdapter adapter;
	View play, buyNextcoins, delete;
	TextView totQuote, win, available, events;
	RecyclerView list;
	EditText nextcoins;
	
	BetElement pendingBet;
	/**
	 * Stays 0 until a play returns a positive bet id. After that, a pending bet turning null no
	 * longer navigates up.
	 */
	int playedBetId = 0;
	
	@Override protected int getFragmentID() { return R.layout.fragment_play_bet; }

	@Override
	protected void processView(ViewGroup mainView) {
		super.processView(mainView);
		
		play = mainView.findViewById(R.id.play_btn);
		buyNextcoins = mainView.findViewById(R.id.buy_btn);
		
		nextcoins = mainView.findViewById(R.id.nextcoin_txt);
		available = ((TextView) mainView.findViewById(R.id.available_txt));
		totQuote = ((TextView) mainView.findViewById(R.id.tot_quote_txt));
		win = ((TextView) mainView.findViewById(R.id.win_txt));
		events = ((TextView) mainView.findViewById(R.id.events_txt));
		
		delete = mainView.findViewById(R.id.delete_btn);
		
		list = mainView.findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		
		play.setOnClickListener(v -> onPlayClick());
		buyNextcoins.setOnClickListener(v -> GeneralActivity.startActivity(getContext(), 0));
		
		nextcoins.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { updateWinText(); }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// betId is id_2 for a copied bet, else 0, also when no pending bet is shown. No
				// listener is passed, so the screen changes only through a later onPendingBet call.
				API.removePendingBet().put("betId", "" + (pendingBet != null && pendingBet.isCopied() ? pendingBet.id_2 : 0)).vai(NetUtils.Origin.WEB_NO_CACHE, null);
			}});

		// Applies the current pending bet with isDeleted false, so a null bet at start does not
		// leave the screen.
		onPendingBet(API.PendingBet.getPendingBet(), false);
	}

	@Override public String fragmentTitle() { return getString(R.string.play); }

	@Override public void onDetach() { super.onDetach(); }

	void onPlayClick() {
		// With no logged user the coin check is skipped and the play goes ahead.
		if (API.loggedUser != null && API.loggedUser.coin <= 0)
			NoCoinDialog.newInstance(true).show(getChildFragmentManager(), "no-coin");
		else {
			final BetElement bet = pendingBet;
			// Without a pending bet there is nothing to play.
			if (bet == null)
				return;

			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nextcoins.getWindowToken(), 0);

			final ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait));
			final API.Do api = API.playPendingBet();
			// bet.cost is assigned inside the same expression, so the tracking below reports
			// exactly the stake that was sent.
			api.put("betId", "" + (bet.isCopied() ? bet.id_2 : 0))
					.put("cost", "" + (bet.cost = MathUtils.getDouble(nextcoins.getText().toString())))
					.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<JSONObject>()
			{
				@Override
				public void onComplete(final JSONObject res)
				{
					// The follow-up steps run inside the Runnable handed to
					// setOnDismissIfAnyUnlocking, not directly in onComplete.
					api.setOnDismissIfAnyUnlocking(new Runnable() {
						public void run() {
							Base.trackFB("fb_mobile_spent_credits", bet.cost, null);

							ArrayMap<String, Object> afs = new ArrayMap<>();
							afs.put("af_price", bet.cost);
							afs.put("af_content_type", "nextcoin");
							Base.trackAF("af_spent_credits", afs);

							Base.trackAF("played_bet");

							pd.dismiss();
							API.refreshUser();

							// optInt gives 0 when "betId" is absent, so no dialogs are chained and
							// playedBetId stays 0.
							if (res != null && (playedBetId = res.optInt("betId")) > 0) {
								API.PendingBet.updatePendingBet();
								CompetitionElement[] cmp = CompetitionElement.getArray(res.optJSONArray("competitions"));
								// A mutable copy is needed because showCompetitionDialogs removes
								// entries as it goes.
								final ArrayList<CompetitionElement> list = new ArrayList<>(Arrays.asList(cmp));
								showCompetitionDialogs(list, playedBetId);
							}
						}
					});

				}});
		}
	}

	/**
	 * Shows one dialog per competition by removing the head, and either a back press or the next
	 * step recurses on the rest. With 2 competitions it shows A, then B, then the ads dialog.
	 */
	private void showCompetitionDialogs(ArrayList<CompetitionElement> cmp, int betId)
	{
		if (cmp == null || cmp.size() == 0)
			showAdsIfReady();
		else {
			AddBetCompetitionDialog dialog = new AddBetCompetitionDialog(betId, cmp.remove(0));

			DialogUtils.showDialog(dialog, true, new DialogUtils.OnDialogActionListener() {
				@Override public boolean onBackPress() { showCompetitionDialogs(cmp, betId); return false; }
				@Override public void onNextStep() { showCompetitionDialogs(cmp, betId); }
			});
		}
	}

	private void showAdsIfReady()
	{
		AdsDialog dialog = AdsDialog.create(getActivity(), (ViewGroup) getView());
		// Closing the ads dialog always leads to the free-coin check.
		dialog.setOnDismissListener(dialog1 -> showFreeCoinDialog());
		dialog.show();
	}
	
	private void showFreeCoinDialog()
	{
		// More than 10 coins leaves the screen directly. Exactly 10, or a null user whose
		// exception is swallowed, shows the no-coin dialog instead.
		try { if (API.loggedUser.coin > 10) { Nav.up(1); return; } }
		catch (Exception e) { }
		
		NoCoinDialog.newInstance(true)
				.setOnContinue(() -> Nav.up(1))
				.show(getChildFragmentManager(), "no-coin");
	}
	
	void updateWinText()
	{
		try {
			double nc = MathUtils.getDouble(nextcoins.getText().toString());
			// A stake above the balance counts as 0. For example, with a balance of 50 a stake of
			// 80 shows a win of 0, while a stake of 20 at quote 3.5 shows 70.
			if (nc > API.loggedUser.coin) nc = 0;
			
			double tq = pendingBet != null ? pendingBet.quotation : 0;
			
			win.setText(CopyUtils.getVal(nc * tq));
		} catch (Exception e) { }
	}
	
	@Override
	public void onStart() {
		super.onStart();

		API.PendingBet.addPendingBetListener(this);
		API.addUserUpdateListener(this, true);
	}
	
	@Override public void onStop() {
		super.onStop();

		API.PendingBet.removePendingBetListener(this);
		API.removeUserUpdateListener(this);
	}
	
	@Override public void onUserUpdate(UserElement user) { available.setText(CopyUtils.getVal(user.coin)); }
	/**
	 * Updates from the listener count as deletions, so a null bet here can close the screen.
	 */
	@Override public void onPendingBet(BetElement bet) { onPendingBet(bet, true); }

	public void onPendingBet(BetElement bet, boolean isDeleted)
	{
		pendingBet = bet;

		if (bet != null) {
			events.setText(bet.single_bets.length + "");
			totQuote.setText(CopyUtils.getVal(bet.quotation));
		}
		else if (isAdded() && playedBetId == 0 && isDeleted) Nav.up(1);
		
		// The adapter is created on the first call and updated in place after that.
		if (adapter == null)
			list.setAdapter(adapter = new PlayBetAdapter(bet));
		else {
			adapter.setBetElement(bet);
			adapter.notifyDataSetChanged();
		}
		
		updateWinText();
	}
}
