/*
 * Hosts the coin purchase screens and owns an InAppUtils instance for billing. onCreate shows a
 * recap of a passed buy element, or else the general buy list, and then creates iau. Activity
 * results go to iau first and reach the superclass only when iau returns false. onDestroy closes
 * iau.
 */
package com.sylario.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.sylario.objects.BuyElement;
import com.sylario.utils.Base;
import com.sylario.utils.InAppUtils;
import com.sylario.utils.Nav;

import java.io.IOException;

public class BuyActivity extends MainActivity {

	InAppUtils iau;

	public static BuyActivity get() {
		return (BuyActivity) Base.getApp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(0);

		if (!hasFragment()) {
			// The buy extra must hold a BuyElement, or the cast throws.
			if (getIntent().hasExtra("buy"))
				setFragment(Nav.getBuyRecapFragment((BuyElement) getIntent()
						.getSerializableExtra("buy")));
			else
				setFragment(Nav.getBuyFragment(""));
		}
		
        // onActivityResult, buyCoins and onDestroy all use iau, so it must exist before any of
        // them runs.
        iau = new InAppUtils();

	}

    @Override
    public void onDestroy() {
    	try {
			iau.close(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
        super.onDestroy();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!iau.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	public void buyCoins(BuyElement el, String referral) {
		iau.buyCoins(el, referral);
	}
	
}
