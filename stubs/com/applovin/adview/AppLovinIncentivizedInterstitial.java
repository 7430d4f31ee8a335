// Stand-in for AppLovin's rewarded interstitial (the served SDK lacks setUserIdentifier on this
// class): it shows no ad, so the user id goes nowhere.
package com.applovin.adview;

import android.content.Context;

public class AppLovinIncentivizedInterstitial {

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void setUserIdentifier(String userIdentifier) {
    }
}
