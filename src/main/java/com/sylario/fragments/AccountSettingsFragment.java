/*
 * Account settings screen: it inflates fragment_settings_account, wires the activity's back button
 * to go up one level, and looks up the name and mail fields and four action buttons from the
 * activity's view tree.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;

public class AccountSettingsFragment extends BaseFragment {
    View deaccount_btn, name_btn, mail_btn, password_btn;
    TextView name_txt, mail_txt;
    @Override
    protected int getFragmentID() {
        return R.layout.fragment_settings_account;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a logged-in user it navigates up, but the rest of the method still runs and
        // binds the views.
        if(API.loggedUser==null){
            Nav.up(1);
        }
        app.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.up(1);
            }
        });
        name_txt=app.findViewById(R.id.name_txt);
        // The view must really be an EditText in the layout, or this cast throws
        // ClassCastException.
        mail_txt=(EditText) app.findViewById(R.id.mail_txt);

        name_btn=app.findViewById(R.id.name_btn);
        mail_btn=app.findViewById(R.id.mail_btn);
        password_btn=app.findViewById(R.id.password_btn);
        deaccount_btn=app.findViewById(R.id.deaccount_btn);
    }

    @Override
    public String fragmentTitle() {
        return app.getString(R.string.title_panel);
    }


    @Override
    public String toString(){
        return "Impostazioni account";
    }
}
