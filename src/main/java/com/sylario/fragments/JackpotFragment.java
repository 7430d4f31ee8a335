/*
 * Lets the user set a prize pool in coins for a challenge, shows the current coin balance, and
 * pushes the entered amount to the host ChallengeActivity on every edit. The play button is
 * enabled only for a positive amount within the balance; tapping it hides the keyboard and opens
 * championship step 1.
 */
package com.sylario.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.activitys.ChallengeActivity;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.MathUtils;

public class JackpotFragment extends BaseFragment {
	TextView available_txt, jackpot2_txt;
	EditText coins_txt;
	View play_btn;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		jackpot2_txt = app.findViewById(R.id.jackpot2_txt);
		coins_txt = app.findViewById(R.id.coins_txt);
		play_btn = app.findViewById(R.id.play_btn);

		available_txt = app.findViewById(R.id.available_txt);
		available_txt.setText(CopyUtils.getVal(API.loggedUser.coin));
		
		coins_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// An amount above the balance resets to 0: with 100 coins, typing 150 sets the
				// jackpot to 0 and disables play, while typing 50 sets 50 and enables it.
				double jack = MathUtils.getDouble(charSequence.toString());
				if (jack > API.loggedUser.coin)
					jack = 0;
				((ChallengeActivity) app).setJackpot(jack);
				jackpot2_txt.setText(app.getString(R.string.mountprizes, CopyUtils.getVal(jack)));
				play_btn.setEnabled(jack > 0);
			}
			@Override
			public void afterTextChanged(Editable editable) {}
		});
		
		// Clearing the field after the watcher is attached runs onTextChanged once, so the
		// jackpot, prize label and play button start from the empty field's value.
		coins_txt.setText("");
		play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)app.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(coins_txt.getWindowToken(), 0);
				Nav.championship(1);
			}
		});
	}
	
	@Override
	protected int getFragmentID() {
		return R.layout.fragment_jackpot;
	}
	
	@Override
	public String toString() {
		return "Inserimento montepremi";
	}
}
