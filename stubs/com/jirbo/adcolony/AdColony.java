// Stand-in for the AdColony 2.x SDK (not served): it shows no ad, so the custom id goes nowhere.
package com.jirbo.adcolony;

public class AdColony {

    public static void setCustomID(String id) {
    }
}
