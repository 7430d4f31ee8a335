/*
 * Hosts the competition detail screen. It reads the competition id from the "id" extra and adds a
 * CompetitionDetailFragment for it into content_frame.
 */
package com.sylario.competitions.competitionDetail;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sylario.R;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;

public class CompetitionActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException when started without extras; a missing "id" key gives 0.
        Bundle bundle = getIntent().getExtras();
        int id = bundle.getInt("id");
        setContentView(R.layout.activity_competition);
        // Registered as the other activities do, so Nav (e.g. a user row's profile) works in this one.
        Base.setApp(this);
        Nav.enable(this);
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, CompetitionDetailFragment.newInstance(id)).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on resume so Base and Nav point at this activity again after another one was in
        // front.
        Base.setApp(this);
        Nav.enable(this);
    }

}
