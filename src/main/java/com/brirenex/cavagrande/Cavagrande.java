/*
 * Keeps a process-wide Context and a debug flag in static fields, set through init and read
 * through getContext.
 */
package com.brirenex.cavagrande;

import android.content.Context;

public class Cavagrande {
  public static Context mContext;
  public static boolean mLog;
  
  public static void init(Context context){
    mContext = context;
  }
  
  public static void init(Context context, boolean isDebug){
    mContext = context;
    mLog = isDebug;
  }
  
  public static Context getContext() {
    return mContext;
  }
}
