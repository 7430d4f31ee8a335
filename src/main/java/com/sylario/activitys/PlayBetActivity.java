/*
 * Hosts the bet-playing screen. The fragment is opened through Nav only when none is attached, so
 * recreation does not open a second one.
 */
package com.sylario.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylario.R;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;

public class PlayBetActivity extends MainActivity {

    /**
     * Unlike GeneralActivity, no intent flags are set here, so each call starts a new instance on
     * top of the task.
     */
    public static void startActivity(Context parent) {
        Intent intent = new Intent(parent, PlayBetActivity.class);
        parent.startActivity(intent);
    }

    public static PlayBetActivity get() {
        return (PlayBetActivity) Base.getApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_bet);
        if(!hasFragment())
            Nav.playBetFragment();
    }

    @Override
    public boolean canPlayBet() {
        return false;
    }
}
