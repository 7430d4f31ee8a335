// Stand-in for the Supersonic mediation SDK's factory (not served): one shared stand-in agent.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

    private static Supersonic sInstance;

    public static synchronized Supersonic getInstance() {
        if (sInstance == null)
            sInstance = new Supersonic();
        return sInstance;
    }
}
