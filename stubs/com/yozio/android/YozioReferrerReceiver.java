// Stand-in for the Yozio SDK's install referrer receiver (not served): it hands the parameters of
// the broadcast's "referrer" extra (a query string, e.g. "user_id=12&bonus_amount=500") to the
// new-install callback set with Yozio.setNewInstallMetaDataCallback, as string values.
package com.yozio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class YozioReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null || Yozio.sNewInstallCallback == null) return;
        HashMap<String, Object> metaData = new HashMap<>();
        for (String pair : referrer.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                metaData.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
        Yozio.sNewInstallCallback.onCallback(context, "new_install", metaData);
    }
}
