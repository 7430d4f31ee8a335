// Stand-in for the Supersonic ads adapter configuration (not served): the stand-in agent makes
// no ad callbacks, client-side or not, so the setting changes nothing.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig sConfig = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return sConfig;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }
}
