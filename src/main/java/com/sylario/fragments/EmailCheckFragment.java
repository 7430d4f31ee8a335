package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;

/**
 * Shown after a successful sign-up: the account is confirmed through the link mailed to the
 * address just registered, then the user logs in.
 */
public class EmailCheckFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) app).setNavPage(false);

        // The sign-up saved the address with API.saveMail, so it is the last one stored.
        ((TextView) root.findViewById(R.id.email_check_txt)).setText(getString(R.string.email_check_text, API.getLastMail()));

        root.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.login();
            }
        });
    }

    @Override
    public String fragmentTitle() {
        return Base.getApp().getString(R.string.email_check_title);
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_email_check;
    }

    @Override
    public String toString() {
        return "Schermata conferma e-mail";
    }
}
