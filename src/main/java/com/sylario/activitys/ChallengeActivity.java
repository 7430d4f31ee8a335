/*
 * Hosts the challenge screens. A header shows the opponent and the jackpot, and the content frame
 * holds a fragment chosen from the intent extras. An overlay (back_lay) lets the user stake coins
 * on the pending bet. openBets takes the pending bet and showBet fills the overlay; the play
 * button then validates the stake, sends copyMultiMatchById and, only if that returns true,
 * playPendingBet, and finishes on success. Fields saved in onSaveInstanceState are read back in
 * onCreate. setContentView must run before setJackpot, because setJackpot writes to jackpot_txt
 * without a null check.
 */
package com.sylario.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sylario.R;
import com.sylario.adapters.BetAdapterRecycler;
import com.sylario.dialogs.ChoiceDialog;
import com.sylario.fragments.ChallengeUserFragment;
import com.sylario.objects.BetElement;
import com.sylario.objects.ChallengeElement;
import com.sylario.objects.MatchElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.MathUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import org.json.JSONObject;

public class ChallengeActivity extends FragmentActivity implements API.PendingBet.PendingBetListener {
	/**
	 * Casts whatever Base holds as the app to this class; setContentView and onResume register
	 * this activity there.
	 */
	public static ChallengeActivity get() {
		return (ChallengeActivity) Base.getApp();
	}

	View offline_txt;
	Base.NetChangeListener netChangeListener;
	ImageView avatar_img,avatar2_img;

	public UserElement user;
	public MatchElement lastMatch;
	TextView name_txt, jackpot_txt,available_txt;
	double jackpot = 0;
	View bet_btn, menu_btn;
	View title_lay, user_lay, back_lay, bet_lay, delete_btn,head_lay,play_btn;
	LinearLayout bets_lay;
	EditText coins_txt;
	TextView quote_txt, events_txt, win_txt,vs_txt;
	/**
	 * The field is static, so every instance shares it; updateBets recomputes it from canPlayBet()
	 * and forces it false while the overlay is open.
	 */
	static boolean canPlayBet = true;
	public boolean canPlayBet() {
		return true;
	};

	/**
	 * The bets button shows only when openBets found a pending bet and the overlay is hidden.
	 */
	private void updateBets() {
		canPlayBet = canPlayBet();
		if (back_lay.getVisibility() == View.VISIBLE) canPlayBet = false;
		bet_btn.setVisibility(canPlayBet&&hasCreateBet ? View.VISIBLE : View.GONE);
	}

	/**
	 * Zero means no challenge was given; onCreate opens the detail fragment only for id > 0.
	 */
	long id=0;
	ChallengeElement data=null;
	
	/**
	 * bet is the pending bet being staked; hasCreateBet is true only after openBets found one.
	 */
	BetElement bet=null;;
	boolean hasCreateBet=false;
	
	
	
	/**
	 * Stores each field that onCreate restores; the element objects go in as Serializable values.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("id", id);
		outState.putDouble("jackpot", jackpot);
		outState.putSerializable("user", user);
		outState.putSerializable("bet", bet);
		outState.putSerializable("data", data);
		outState.putBoolean("hasCreateBet", hasCreateBet);
		outState.putSerializable("lastMatch", lastMatch);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Passing 0 binds the views of activity_challenge and adds nothing to the content frame;
		// this must come before the extras below, because setUser and setJackpot write to those
		// views.
		setContentView(0);
		// A notification passes the id as "nid", a challenge list row as "cid".
		if(getIntent().hasExtra("nid")) id=getIntent().getLongExtra("nid", 0);
		// "cid" arrives as a string and is parsed, so a non-numeric value throws
		// NumberFormatException; when both extras are present, "cid" wins over "nid".
		if(getIntent().hasExtra("cid")) id=Long.parseLong(getIntent().getStringExtra("cid"));
		if(getIntent().hasExtra("puser")) setUser((UserElement) getIntent().getSerializableExtra("puser"));
		if(getIntent().hasExtra("bbet")) bet=(BetElement) getIntent().getSerializableExtra("bbet");
		if(getIntent().hasExtra("cdata")) data=(ChallengeElement) getIntent().getSerializableExtra("cdata");
		
		// Saved state is read after the extras, so restored values replace what the intent
		// supplied.
		if (savedInstanceState != null) {
			id=savedInstanceState.getLong("id");
			setJackpot(savedInstanceState.getDouble("jackpot"));
			setUser((UserElement) savedInstanceState.getSerializable("user"));
			bet=(BetElement) savedInstanceState.getSerializable("bet");
			data=(ChallengeElement) savedInstanceState.getSerializable("data");
			hasCreateBet = savedInstanceState.getBoolean("hasCreateBet");
			lastMatch=(MatchElement) savedInstanceState.getSerializable("lastMatch");
		}
		
		// After recreation the FragmentManager restores the fragment itself, so it is only created
		// the first time. Without a challenge id a new one starts: the opponent ("puser") sets the
		// jackpot next, a user id alone ("pid") lists that user's challenges, nothing picks one.
		if (!hasFragment()) setFragment(id > 0 ? Nav.getChallengeDetailFragment(id) : user != null ? Nav.getJackpotFragment()
				: getIntent().hasExtra("pid") ? Nav.getChallengesUserFragment(getIntent().getStringExtra("pid")) : new ChallengeUserFragment());

	}

	/**
	 * A null user shows title_lay instead of user_lay and blanks the name and avatar; the view
	 * null checks let this run before the views are bound.
	 */
	public void setUser(UserElement user) {
		this.user=user;
		
		if (name_txt != null && avatar_img != null) {
			name_txt.setText(this.user == null ? "" : this.user.getName());
			avatar_img.setImageBitmap(null);
			if (this.user != null) ImageLoader.getInstance().displayImage(this.user.getThumb(), avatar_img);
		}
		if (title_lay != null && user_lay != null) {
			title_lay.setVisibility(this.user == null ? View.VISIBLE : View.GONE);
			user_lay.setVisibility(this.user == null ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Always inflates activity_challenge; layoutResID only adds an extra layout inside
	 * content_frame when positive. Registering with Base and Nav comes first so that lookups made
	 * during binding see this activity.
	 */
	@Override
	public void setContentView(int layoutResID) {
		Base.setApp(this);
		Nav.enable(this);
		super.setContentView(R.layout.activity_challenge);
		
		offline_txt=findViewById(R.id.offline_txt);
		
		bet_btn=findViewById(R.id.bets_btn);
		bet_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showBet();
			}
		});
		
		menu_btn=findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		avatar_img=findViewById(R.id.avatar_img);
		vs_txt=findViewById(R.id.vs_txt);
		avatar2_img=findViewById(R.id.avatar2_img);
		
		name_txt=findViewById(R.id.name_txt);
		jackpot_txt=findViewById(R.id.jackpot_txt);
		title_lay=findViewById(R.id.title_lay);
		user_lay=findViewById(R.id.user_lay);
		back_lay=findViewById(R.id.back_lay);
		bet_lay=findViewById(R.id.bet_lay);
		head_lay=findViewById(R.id.head_lay);
		delete_btn=findViewById(R.id.delete_btn);
		bets_lay=findViewById(R.id.bets_lay);
		events_txt=findViewById(R.id.events_txt);
		quote_txt=findViewById(R.id.quote_txt);
		win_txt=findViewById(R.id.win_txt);
		available_txt=findViewById(R.id.available_txt);
		coins_txt=findViewById(R.id.coins_txt);
		play_btn=findViewById(R.id.play_btn);
		setJackpot(0);
		// Reapplies the current user so the header layouts match it; on the first call from
		// onCreate the user is still null.
		setUser(user);
		
		
		
		
		back_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(coins_txt!=null) {
					InputMethodManager imm = ((InputMethodManager)ChallengeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(coins_txt.getWindowToken(), 0);
					}
				// Sends a back key with a null event; since the overlay is visible, onKeyUp just
				// hides it.
				onKeyUp(KeyEvent.KEYCODE_BACK, null);
			}
		});
		
		
		// Available coins are the user's coins minus the jackpot, e.g. 500 coins with a jackpot of
		// 120 shows 380.
		available_txt.setText(CopyUtils.getVal((API.loggedUser.coin-jackpot)));

		if (layoutResID > 0) {
			FrameLayout fl = findViewById(R.id.content_frame);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(layoutResID, null);
			fl.addView(view);
		}

		// Toggles the offline banner on connectivity changes and closes the activity when Base
		// asks; onDestroy detaches it.
		netChangeListener = new Base.NetChangeListener() {
			@Override
			public void onChange(boolean status) {
				offline_txt.setVisibility(status ? View.GONE : View.VISIBLE);
				supportInvalidateOptionsMenu();
			}
			@Override
			public void needClose() {
				finish();
			}
		};
		Base.attachNetChangeListener(netChangeListener);
	}
	
	public void setJackpot(double jackpot) {
		this.jackpot = jackpot;
		jackpot_txt.setText(CopyUtils.getVal(this.jackpot));
	}

	public boolean hasFragment() {
		return (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
	}

	/**
	 * Replaces the content fragment without adding to the back stack; a commit after state was
	 * saved throws IllegalStateException, which is swallowed, so the change is dropped.
	 */
	public void setFragment(Fragment frag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, frag, "");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		try {transaction.commit();} catch (java.lang.IllegalStateException e) {return;}
	}

	@Override
	protected void onDestroy() {
		Base.detachNetChangeListener(netChangeListener);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the current Nav fragment; any exception there is ignored.
		try {Nav.frag().onActivityResult(requestCode, resultCode, data);} catch (Exception e) {return;}
	}

	@Override
	public void onResume() {
		super.onResume();
		Base.setApp(this);
		// onPause dismisses the wait dialog but keeps pd, so a dialog whose request is still
		// running is shown again here.
		if (pd != null && !pd.isShowing()) pd.show();
		Nav.enable(this);
		updateBets();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// As MainActivity does: while started, the go buttons follow the pending bet.
		API.PendingBet.addPendingBetListener(this);
		// Called once at once so the buttons match the current pending bet without waiting for a
		// change.
		onPendingBet(API.PendingBet.getPendingBet());
	}

	@Override
	protected void onStop() {
		API.PendingBet.removePendingBetListener(this);
		super.onStop();
	}

	@Override
	public void onPendingBet(BetElement pendingBet) {
		// Goes through the button list that MainActivity holds statically; buttons show only while
		// a pending bet exists.
		for (View view : MainActivity.bets_btn)
			view.setVisibility(pendingBet != null && canPlayBet() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back handling runs in order: close the overlay, then let the current fragment consume it
		// (told whether the back stack is empty), then record Nav.lastFragment ("" with exactly
		// one entry, "unknown" otherwise) and fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (back_lay.getVisibility() == View.VISIBLE) {
				back_lay.setVisibility(View.INVISIBLE);
				updateBets();
				return true;
			}
			BaseFragment f = Nav.frag();
			if(f!=null){
				if(f.backPress(getSupportFragmentManager().getBackStackEntryCount()<1)) return true;
			}
			if(getSupportFragmentManager().getBackStackEntryCount()==1) Nav.lastFragment = "";
			else Nav.lastFragment = "unknown";
			supportInvalidateOptionsMenu();

		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * The matches picked in challenge mode make the pending bet, which becomes the bet to stake.
	 */
	public void openBets() {
		bet = API.PendingBet.getPendingBet();
		// With no pending bet the overlay stays closed and the bets button stays hidden.
		hasCreateBet = bet != null;
		if (hasCreateBet) showBet();
	}
	
	/**
	 * Requires bet to be non-null; it refreshes the available coins, opens the overlay and
	 * rebuilds the match rows.
	 */
	void showBet() {
		
		available_txt.setText(CopyUtils.getVal((API.loggedUser.coin-jackpot)));
		back_lay.setVisibility(View.VISIBLE);
		updateBets();

		quote_txt.setText(getString(R.string.quote) + CopyUtils.getVal(bet.quotation));
		events_txt.setText(getString(R.string.events_number) + bet.single_bets.length);
		// Each showBet call adds one more watcher to coins_txt; every watcher writes the same win
		// value.
		coins_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				double coins = MathUtils.getDouble(coins_txt.getText().toString());
				// A stake above the available coins counts as 0; otherwise win = stake ×
				// quotation, e.g. 50 coins at 3.2 shows 160.
				if (coins > API.loggedUser.coin-jackpot) coins = 0;
				win_txt.setText(CopyUtils.getVal(coins * bet.quotation));
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
		});
		// Clearing the field also fires the watcher, so the win shows 0 for a fresh overlay.
		coins_txt.setText("");
		
		delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DialogUtils.showDialog(new ChoiceDialog(getString(R.string.are_you_sure_removing_this_bet)), true, new DialogUtils.OnDialogActionListener() {
					@Override
					public void onNextStep() {
						// updateBets runs while the overlay is still visible, so the bets button
						// stays hidden after the removal is confirmed.
						updateBets();
						back_lay.setVisibility(View.INVISIBLE);
					}
					@Override
					public boolean onBackPress() {
						return false;
					}
				});
			}
		});
		
		play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure is shown, e.g. 100 coins, jackpot
				// 60 and stake 50 give total 110, which is "not enough coins".
				double coins = MathUtils.getDouble(coins_txt.getText().toString());
				double total = jackpot+coins;
				int errorMessage = 0;
				if (!NetUtils.checkConnection()) {
					errorMessage = R.string.no_connection;
				} else if (API.loggedUser == null) {
					errorMessage = R.string.login_in_progress;
				} else if (API.loggedUser.coin < total) {
					errorMessage = R.string.not_enough_coins;
				} else if (jackpot <= 0) {
					errorMessage = R.string.null_jackpot;
				} else if (coins <= 0) {
					errorMessage = R.string.null_coins;
				} else if (user == null) {
					errorMessage = R.string.must_challenge_someone;
				}
				if (errorMessage > 0) {
					Toast.makeText(ChallengeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					return;
				}

				
				// The wait dialog stays up across both requests; every completion path calls
				// stopPD.
				startPD();
				if(coins_txt!=null) {
					InputMethodManager imm = ((InputMethodManager)ChallengeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(coins_txt.getWindowToken(), 0);
					}
				// copyMultiMatchById must return true before playPendingBet is sent; betId is the
				// copied bet's id_2, or "0" for an own bet, and cost rereads the field when the
				// first reply arrives.
				API.copyMultiMatchById().vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
					@Override
					public void onComplete(Boolean result) {
						if (result == null || !result) {stopPD();return;}
						
						API.playPendingBet()
							.put("betId", bet.isCopied() ? bet.id_2 + "" : "" + 0)
							.put("cost", "" + MathUtils.getDouble(coins_txt.getText().toString()))
							.put("challengeUser", user.id + "")
							.put("challengeJackpot", jackpot + "")
							.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<JSONObject>() {
							@Override
							public void onComplete(JSONObject result) {
								stopPD();
								if (result == null) return;
								// After a successful play the pending bet is refreshed and the
								// activity closes.
								API.PendingBet.updatePendingBet();
								finish();
							}});
					}
				});
			}
		});
		
		// Clears the rows from any earlier showBet so the matches are not listed twice.
		LinearLayout scrollView = bet_lay.findViewById(R.id.bets_lay);
		scrollView.removeAllViews();
		addMatches(bet, scrollView, true);

	}
	
	/**
	 * Inflates one row per single bet, capped at 100 rows in delete mode and 6 otherwise, e.g. 9
	 * selections without delete show 6. Row delete buttons appear only in delete mode and for bets
	 * that are not copied.
	 */
	public void addMatches(BetElement bet, LinearLayout container, boolean delete) {
		for (int a = 0; a < Math.min(bet.single_bets.length, delete ? 100 : 6); a++) {
			BetElement.SingleBetElement m = bet.single_bets[a];
			BetAdapterRecycler.InflateViewHolder holder = new BetAdapterRecycler.InflateViewHolder();
			
			View v = LayoutInflater.from(Base.getApp()).inflate(R.layout.layout_single_bet, null);
			container.addView(v);
			holder.root = v;
			holder.live_lay = v.findViewById(R.id.live_lay);
			holder.time_txt = v.findViewById(R.id.time_txt);
			holder.match_txt = v.findViewById(R.id.match_txt);
			holder.league_txt = v.findViewById(R.id.league_txt);
			holder.result_txt = v.findViewById(R.id.result_txt);
			holder.bet_txt = v.findViewById(R.id.bet_txt);
			holder.quote_txt = v.findViewById(R.id.quote_txt);
			holder.delete_btn = v.findViewById(R.id.delete_btn);
			holder.status_img = v.findViewById(R.id.status_img);

			holder.live_lay.setVisibility(View.GONE);
			holder.time_txt.setText(DateUtils.getLocalizedDateTime(DateUtils.getGC(m.stamp_start).getTime()));
			holder.match_txt.setText(m.name);
			holder.league_txt.setText(m.competition);
			holder.result_txt.setText(m.generic_result);
			holder.bet_txt.setText(m.playText());
			holder.quote_txt.setText(CopyUtils.getVal(m.quotation));

			holder.delete_btn.setVisibility(delete&&!bet.isCopied() ? View.VISIBLE : View.GONE);
			
			holder.delete_btn.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {}});
			holder.status_img.setVisibility(View.GONE);
			holder.quote_txt.setTextColor(-7951788);
		}
	}
	
	/**
	 * pd is the wait dialog and pdTimes counts extra startPD calls made while it is up.
	 */
	AlertDialog pd;
	int pdTimes = 0;

	/**
	 * Shows nothing unless this activity is Base's current one; repeated starts only raise
	 * pdTimes, e.g. two starts need two stops, the first lowering pdTimes to 0 and the second
	 * cancelling the dialog.
	 */
	public void startPD() {
		if (this != Base.getAct()) return;
		if (pd == null) {
			pd = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.please_wait).create();
			pd.show();
		} else {
			pdTimes++;
		}
	}

	public void stopPD() {
		if (pd == null) return;
		if (pdTimes > 0) {
			pdTimes--;
		} else {
			pd.cancel();
			pd = null;
		}
	}
	
	@Override
	public void onPause() {
		// Dismissing without clearing pd leaves onResume able to show it again.
		if (pd != null && pd.isShowing()) pd.dismiss();
		super.onPause();
	}

}
