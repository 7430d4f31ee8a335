/*
 * Forwards each install referrer broadcast to a newly created YozioReferrerReceiver, passing the
 * same context and intent unchanged.
 */
package com.sylario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yozio.android.YozioReferrerReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        new YozioReferrerReceiver().onReceive(context, intent);
    }

}
