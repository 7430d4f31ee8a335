/*
 * Entry screen for signed-out users. It turns off bet playing through both the field and the
 * override, loads the login layout, and then uses the COMM_PREACTION extra to open login, sign-in
 * or the tutorial. The else-if chain binds to the inner checks, so any other preaction value opens
 * nothing.
 */
package com.sylario.activitys;

import android.os.Bundle;

import com.sylario.R;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;

public class LoginActivity extends MainActivity {

    public static LoginActivity get() {
        return (LoginActivity) Base.getApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canPlayBet = false;
        super.setContentView(R.layout.activity_login);
        if(getIntent().hasExtra(Nav.COMM_PREACTION))
            if(getIntent().getStringExtra(Nav.COMM_PREACTION).equals("login"))
                Nav.login();
            else if(getIntent().getStringExtra(Nav.COMM_PREACTION).equals("signin"))
                Nav.signin();
            else if(getIntent().getStringExtra(Nav.COMM_PREACTION).equals("tutorial"))
                Nav.tutorial();
    }

    @Override
    public boolean canPlayBet() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
