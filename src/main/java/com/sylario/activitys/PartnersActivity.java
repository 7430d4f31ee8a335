/*
 * Shows the partners screen for the "bid" extra, with bet playing disabled.
 */
package com.sylario.activitys;

import android.os.Bundle;

import com.sylario.R;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;

public class PartnersActivity extends MainActivity {

    public static PartnersActivity get() {
        return (PartnersActivity) Base.getApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canPlayBet = false;
        setContentView(R.layout.activity_partners);
        // Without a "bid" extra the activity closes immediately. Otherwise the bid is handed to
        // the partners fragment, which is created only when none is attached yet.
        if(getIntent().getStringExtra("bid") == null) {
            finish();
        } else {
            if(!hasFragment())
                setFragment(Nav.getPartnersFragment(getIntent().getStringExtra("bid")));
        }
    }

    @Override
    public boolean canPlayBet() {
        return false;
    }
}
