/*
 * Hosts the messages screen with bet playing disabled. The messages fragment is set only when none
 * is attached, so a fragment restored after recreation is kept rather than replaced.
 */
package com.sylario.activitys;

import android.os.Bundle;

import com.sylario.R;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;

public class MessagesActivity extends MainActivity {

    public static MessagesActivity get() {
        return (MessagesActivity) Base.getApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canPlayBet = false;
        setContentView(R.layout.activity_messages);
        if(!hasFragment())
            setFragment(Nav.getMessagesFragment());
    }

    @Override
    public boolean canPlayBet() {
        return false;
    }
}
