// Stand-in for the Google Analytics hit builders (the served 8.4.0 can't run beside Firebase's
// basement): a screen view hit is an empty parameter map, which the stand-in Tracker drops.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
