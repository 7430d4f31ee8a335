// Stand-in for the Supersonic mediation SDK's integration check (not served): there is no
// integration to check.
package com.supersonic.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
    }
}
