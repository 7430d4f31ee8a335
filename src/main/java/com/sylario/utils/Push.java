/*
 * Declares OnPush, a no-argument callback interface nested in Push.
 */
package com.sylario.utils;

public class Push {

    public interface OnPush {
        void onPush();
    }
}
