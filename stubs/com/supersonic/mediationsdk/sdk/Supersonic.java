// Stand-in for the Supersonic mediation SDK (not served): no ad network is reached. It reports
// that no rewarded video and no offerwall is available, through the listeners the app registers.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class Supersonic {

    private RewardedVideoListener mRewardedVideoListener;
    private OfferwallListener mOfferwallListener;

    Supersonic() {
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        mRewardedVideoListener = listener;
    }

    public void setOfferwallListener(OfferwallListener listener) {
        mOfferwallListener = listener;
    }

    /**
     * Reports the init failure before returning, and only to a listener already set; the real SDK
     * loads ads and reports later.
     */
    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        RewardedVideoListener listener = mRewardedVideoListener;
        if (listener != null)
            listener.onRewardedVideoInitFail(noAds("rewarded video"));
    }

    /**
     * Always false here, unlike the real SDK once a video has loaded.
     */
    public boolean isRewardedVideoAvailable() {
        return false;
    }

    public void showRewardedVideo() {
        RewardedVideoListener listener = mRewardedVideoListener;
        if (listener != null)
            listener.onRewardedVideoShowFail(noAds("rewarded video"));
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        OfferwallListener listener = mOfferwallListener;
        if (listener != null)
            listener.onOfferwallInitFail(noAds("offerwall"));
    }

    public boolean isOfferwallAvailable() {
        return false;
    }

    public void showOfferwall() {
        OfferwallListener listener = mOfferwallListener;
        if (listener != null)
            listener.onOfferwallShowFail(noAds("offerwall"));
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    private static SupersonicError noAds(String what) {
        return new SupersonicError(SupersonicError.NO_ADS, "No " + what + " available (Supersonic stand-in)");
    }
}
