package com.sylario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sylario.activitys.SplashActivity;
import com.sylario.utils.Base;
import com.yozio.android.interfaces.YozioMetaDataCallbackable;

import java.util.HashMap;

public class YozioNewInstallMetaDataCallback implements
		YozioMetaDataCallbackable {

	public static final String REFERRER_PREFERENCES = "referrer_pref";
	public static final String USER_ID = "user_id";
	public static final String BONUS_AMOUNT = "bonus_amount";
    public static final String UTM_SOURCE = "utm_source";

	@Override
	public void onCallback(Context context, String eventType,
			HashMap<String, Object> yozioMetaDataMap) {
		handleYozioData(context, yozioMetaDataMap);
		if (yozioMetaDataMap.containsKey("page")) {
			String url = "sylario://" + yozioMetaDataMap.get("page");
			Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(Uri.parse(url));
			// The context is the referrer receiver's, not an activity's, so the link needs a task.
			webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webIntent);
		}
    }

	public static void handleYozioData(Context context, HashMap<String, Object> result) {
        SharedPreferences.Editor editor = context.getSharedPreferences(REFERRER_PREFERENCES,Context.MODE_PRIVATE).edit();
        // Each value must be a String, or the cast throws. A missing key yields null, and
        // putString with null removes the stored entry.
        editor.putString(USER_ID, (String) result.get(USER_ID));
        editor.putString(BONUS_AMOUNT, (String) result.get(BONUS_AMOUNT));
        editor.putString(UTM_SOURCE, (String) result.get(UTM_SOURCE));
        // commit writes synchronously, so updateReferral below reads the new values.
        editor.commit();
        Activity act = Base.getAct();
        if (act != null && act instanceof SplashActivity){
            ((SplashActivity)act).updateReferral();
        }
    }
}
