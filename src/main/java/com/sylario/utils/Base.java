package com.sylario.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylario.YozioNewInstallMetaDataCallback;
import com.sylario.app.AdsManager;
import com.brirenex.cavagrande.Cavagrande;
import com.brirenex.cavagrande.utils.NetUtils;
import com.yozio.android.Yozio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Application: build flags, the activity in front, the analytics entry points and the start-up
 * of the SDKs.
 */
public class Base extends Application {

    /**
     * Set from the system property sylario.local ("host:port"): the app then talks to that machine
     * instead of the production servers.
     */
    public static final String localHost = System.getProperty("sylario.local") == null ? null : "http://" + System.getProperty("sylario.local");
    public static boolean loc = localHost != null;
    public static boolean dev = false;
    public static boolean https = true;
    public static boolean noCache = false;
    public static boolean justLog = false;

    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final String GA_PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

    public static MixpanelAPI mixpanel;
    public static AppEventsLogger fbLogger;

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Told of every connectivity change, on the main thread.
     */
    public interface NetChangeListener {
        void onChange(boolean isConnected);
        void needClose();
    }

    private static Base instance;
    private static Activity current;
    private static AdsManager adsManager;
    private static final ArrayList<NetChangeListener> netChangeListeners = new ArrayList<>();
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Cavagrande.init(this, justLog);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());

        FacebookSdk.sdkInitialize(this);
        fbLogger = AppEventsLogger.newLogger(this);
        FirebaseApp.initializeApp(this);
        mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
        PushFirebase.initChannels(this);
        Yozio.setNewInstallMetaDataCallback(new YozioNewInstallMetaDataCallback());

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = NetUtils.checkConnection();
                for (NetChangeListener l : new ArrayList<>(netChangeListeners))
                    l.onChange(connected);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // getApp/getAct give the activity last passed to setApp, even once it is destroyed (callers
        // check isDestroyed); the Application before any. The library's context follows every
        // activity that comes to the front, and falls back to the Application.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) {
                Cavagrande.init(activity, justLog);
            }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) {
                if (activity == Cavagrande.getContext())
                    Cavagrande.init(instance, justLog);
            }
        });
    }

    /**
     * Called by the activities as they come to the front; library code reaches the same activity
     * through Cavagrande.getContext().
     */
    public static void setApp(Activity a) {
        current = a;
        Cavagrande.init(a, justLog);
    }

    /**
     * The activity last brought to the front, or the Application before any.
     */
    public static Context getApp() {
        return current != null ? current : instance;
    }

    /**
     * The activity last brought to the front (it may since have been destroyed), or null before any.
     */
    public static Activity getAct() {
        return current;
    }

    public static void track(String event) {
        mixpanel.track(event);
    }

    public static void trackFB(String event) {
        fbLogger.logEvent(event);
    }

    public static void trackFB(String event, double valueToSum, Bundle params) {
        fbLogger.logEvent(event, valueToSum, params);
    }

    public static void trackAF(String event) {
        trackAF(event, null);
    }

    /**
     * There is no attribution SDK: the event goes to Firebase Analytics with the values as its
     * parameters.
     */
    public static void trackAF(String event, Map<String, Object> values) {
        Bundle params = new Bundle();
        if (values != null)
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Integer || value instanceof Long)
                    params.putLong(entry.getKey(), ((Number) value).longValue());
                else if (value instanceof Number)
                    params.putDouble(entry.getKey(), ((Number) value).doubleValue());
                else
                    params.putString(entry.getKey(), String.valueOf(value));
            }
        L.i("trackAF: " + event + " " + params);
        FirebaseAnalytics.getInstance(instance).logEvent(event, params);
    }

    /**
     * Nothing in the user data marks an admin: the admin rows show in dev builds.
     */
    public static boolean isAdmin() {
        return dev;
    }

    public static AdsManager getAdsManager() {
        if (adsManager == null)
            adsManager = new AdsManager(instance);
        return adsManager;
    }

    public static void attachNetChangeListener(NetChangeListener l) {
        netChangeListeners.add(l);
    }

    public static void detachNetChangeListener(NetChangeListener l) {
        netChangeListeners.remove(l);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId))
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(GA_PROPERTY_ID));
        return trackers.get(trackerId);
    }
}
