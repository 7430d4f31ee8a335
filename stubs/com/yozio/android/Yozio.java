// Stand-in for the Yozio referral / deep-link SDK (not served): no Yozio service is reached, so
// no link carries Yozio metadata. The one thing it passes on is the install referrer: the
// new-install callback gets the referrer's parameters when YozioReferrerReceiver receives them.
package com.yozio.android;

import android.content.Context;
import android.content.Intent;

import com.yozio.android.interfaces.YozioMetaDataCallbackable;

import java.util.HashMap;

public class Yozio {

    static YozioMetaDataCallbackable sNewInstallCallback;

    public static void initialize(Context context) {
    }

    public static void setNewInstallMetaDataCallback(YozioMetaDataCallbackable callback) {
        sNewInstallCallback = callback;
    }

    /** The Yozio metadata of a link's intent: none, as no link comes from Yozio here. */
    public static HashMap<String, Object> getMetaData(Intent intent) {
        return null;
    }
}
