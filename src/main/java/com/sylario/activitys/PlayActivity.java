/*
 * Hosts the championship list for the "sport" extra. The fragment is created only when none is
 * attached, and a null sport extra is passed into its arguments as is.
 */
package com.sylario.activitys;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sylario.R;
import com.sylario.fragments.ChampionshipFragment;
import com.sylario.utils.Base;

public class PlayActivity extends MainActivity {

    public static PlayActivity get() {
        return (PlayActivity) Base.getApp();
    }

    /**
     * Only delegates to the default state saving.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        if(!hasFragment()) {
            String sport = getIntent().getStringExtra("sport");
            Bundle args = new Bundle();
            args.putString("sport", sport);
            ChampionshipFragment chp = new ChampionshipFragment();
            chp.setArguments(args);
            setFragment(chp);
        }
    }

}
