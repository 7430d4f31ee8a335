/*
 * Static logging shortcuts under the tag "nw" that write only when Base.justLog is set, and
 * silently drop null messages.
 */
package com.sylario.utils;

import android.util.Log;

public class L {

    static final String TAG = "nw";

    public static void v(String m){
        if(Base.justLog) if(m != null) Log.v(TAG, m);
    }

    public static void d(String m){
        if(Base.justLog) if(m != null) Log.d(TAG, m);
    }

    public static void e(String m){
        if(Base.justLog) if(m != null) Log.e(TAG, m);
    }

    public static void i(String m){
        if(Base.justLog) if(m != null) Log.i(TAG, m);
    }
}
