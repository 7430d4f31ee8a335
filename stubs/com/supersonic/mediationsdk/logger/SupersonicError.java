// Stand-in for the Supersonic mediation SDK's error (not served): what the stand-in agent
// reports to the listeners.
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

    /** The stand-in's only error: no ad is available. */
    public static final int NO_ADS = 1;

    private final int mCode;
    private final String mMessage;

    public SupersonicError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "SupersonicError " + mCode + ": " + mMessage;
    }
}
