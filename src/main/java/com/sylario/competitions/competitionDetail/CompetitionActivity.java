package com.sylario.competitions.competitionDetail;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sylario.R;

public class CompetitionActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An int "id" extra is required. getExtras() is null when there are no extras, and a
        // missing key yields 0.
        Bundle bundle = getIntent().getExtras();
        int id = bundle.getInt("id");
        setContentView(R.layout.activity_competition);
        getSupportFragmentManager().beginTransaction().add(R.id.container, CompetitionDetailFragment.newInstance(id)).commit();
    }

}
