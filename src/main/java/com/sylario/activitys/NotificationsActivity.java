/*
 * Hosts the notifications screen with bet playing disabled. The notifications fragment is added
 * only when none is attached, so recreation keeps the existing one.
 */
package com.sylario.activitys;

import android.os.Bundle;

import com.sylario.R;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;

public class NotificationsActivity extends MainActivity {

    public static NotificationsActivity get() {
        return (NotificationsActivity) Base.getApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canPlayBet = false;
        setContentView(R.layout.activity_notifications);
        if(!hasFragment())
            setFragment(Nav.getNotificationsFragment());
    }

    @Override
    public boolean canPlayBet() {
        return false;
    }
}
