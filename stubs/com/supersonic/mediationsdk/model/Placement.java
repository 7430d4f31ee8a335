// Stand-in for the Supersonic mediation SDK's reward placement (not served). The stand-in agent
// never rewards, so none is handed to the app.
package com.supersonic.mediationsdk.model;

public class Placement {

    private final int mRewardAmount;

    public Placement(int rewardAmount) {
        mRewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }
}
