/*
 * Shows a single bet in its own screen. Without a bid extra the activity closes at once.
 * Otherwise, when no fragment is set yet, it installs the bet fragment built from the bid, comment
 * and hide extras. Betting is turned off here through both the flag and the override.
 */
package com.sylario.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.sylario.utils.Base;
import com.sylario.utils.Nav;

public class BetActivity extends MainActivity{

	public static BetActivity get(){
		return (BetActivity) Base.getApp();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		canPlayBet = false;
		
		setContentView(0);

		if (getIntent().getStringExtra("bid") == null) {
			finish();
			return;
		}
		
		// The fragment is built only when none exists, so one already present is kept.
		if (!hasFragment()) {

			Intent intent = getIntent();
			setFragment(Nav.getBetFragment(intent.getStringExtra("bid"),intent.getBooleanExtra("comment", false),intent.getBooleanExtra("hide", false)));
		}
        
	}
    
    @Override
    public boolean canPlayBet(){
        return false;
    }
	
}
