// Stand-in for the Yozio SDK's metadata callback interface (not served): what the stand-in SDK
// calls with the install referrer's parameters.
package com.yozio.android.interfaces;

import android.content.Context;

import java.util.HashMap;

public interface YozioMetaDataCallbackable {

    void onCallback(Context context, String eventType, HashMap<String, Object> yozioMetaDataMap);
}
