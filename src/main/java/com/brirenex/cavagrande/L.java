package com.brirenex.cavagrande;

import android.util.Log;

/**
 * Library log: writes under tag "cavagrande" only when Cavagrande.mLog is set; null messages are
 * dropped.
 */
public final class L {

    static final String TAG = "cavagrande";

    public static void v(String m){
        if(Cavagrande.mLog) if(m != null) Log.v(TAG, m);
    }

    public static void d(String m){
        if(Cavagrande.mLog) if(m != null) Log.d(TAG, m);
    }

    public static void e(String m){
        if(Cavagrande.mLog) if(m != null) Log.e(TAG, m);
    }

    public static void i(String m){
        if(Cavagrande.mLog) if(m != null) Log.i(TAG, m);
    }

    public static void w(String m){
        if(Cavagrande.mLog) if(m != null) Log.w(TAG, m);
    }
}
