/*
 * Offers ways to earn coins: sharing a referral link through Facebook Messenger, entering a promo
 * code, or watching a rewarded video. adsNextcoins is static so other screens can start the video,
 * and its optional callback runs after the video flow ends or fails. A reward is added to the
 * local user balance at once, and the user is refreshed from the server 30 seconds later.
 */
package com.sylario.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class FreeCoinFragment extends BaseFragment{

    String open = "";

    @Override
    protected void handleBundle(Bundle ar) {
        // open changes only when the arguments contain the key.
        if (open != null && ar.containsKey("open"))
            open = ar.getString("open");
    }

    View ads_btn, promocode_btn, invite_btn;
    ViewGroup opt_lay;

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_free_coin;
    }

    @Override
    public String fragmentTitle() {
        return getString(R.string.nextcoins);
    }

    @Override
    public String toString() {
        return "Acquisto nextcoins";
    }

    @SuppressWarnings("all")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any other host activity is sent back one step. The rest of the method still runs.
        if (!(app instanceof GeneralActivity)) {
            Nav.up(1);
        }

        // Buttons are bound only when isLayingOut returns true, but updateOptBackground below
        // always runs and needs opt_lay.
        if (isLayingOut()) {
            opt_lay = app.findViewById(R.id.opt_lay);

            invite_btn = app.findViewById(R.id.invite_btn);
            promocode_btn = app.findViewById(R.id.promocode_btn);
            ads_btn = app.findViewById(R.id.ads_btn);

            // The invite button shows only when the Messenger dialog can share a link.
            invite_btn.setVisibility(MessageDialog.canShow(ShareLinkContent.class) ? View.VISIBLE : View.GONE);
            invite_btn.setOnClickListener(view -> {
                if (API.loggedUser == null)
                    return;

                // The referral link is the base URL plus "/referral/" plus the username, so
                // nothing is shared without a logged-in user.
                ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(API.BASE_URL + "/referral/" + API.loggedUser.username));

                MessageDialog.show(app, contentBuilder.build());
            });

            promocode_btn.setOnClickListener(view -> Nav.promocode());
            ads_btn.setOnClickListener(view -> adsNextcoins(getActivity()));
        }

        updateOptBackground();
    }

    public static void adsNextcoins(Activity activity) {
        // Uses an empty continuation for callers with nothing to run afterwards.
        adsNextcoins(activity, () -> {});
    }

    @SuppressWarnings("all")
    public static void adsNextcoins(Activity activity, Runnable onContinue) {
        Supersonic mMediationAgent = SupersonicFactory.getInstance();
        ProgressDialog pd = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
        // A one-element array so the listener's inner class can change the flag. It makes sure the
        // video is shown only once.
        Boolean [] launched = {false};

        // Every terminal path here (init failure, reward, show failure) removes the listener
        // before running onContinue, so a later call can install its own listener.
        mMediationAgent.setRewardedVideoListener(new RewardedVideoListener() {

            @Override
            public void onRewardedVideoInitSuccess() {
            }

            @Override
            public void onRewardedVideoInitFail(SupersonicError supersonicError) {
                pd.dismiss();
                mMediationAgent.setRewardedVideoListener(null);
                onContinue.run();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // The wait dialog stays up until the ad actually opens, or until a failure.
                pd.dismiss();
                Base.trackAF("rewarded_video_ad_started");
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onVideoAvailabilityChanged(boolean available) {
                // show the video only once, when it first becomes available
                if(available && !launched[0]) {
                    mMediationAgent.showRewardedVideo();
                    launched[0] = true;
                }
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoEnd() {
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Nothing is credited when there is no placement or the reward is zero.
                if(placement != null && placement.getRewardAmount() > 0) {
                    if(API.loggedUser != null) {
                        // Adds the reward to the local balance and notifies listeners right away,
                        // before the server confirms it.
                        API.loggedUser.coin += placement.getRewardAmount();
                        API.notifyUserDataChange();
                    }

                    updateDelayedUser();

                    Toast.makeText(Base.getApp(),
                            Base.getApp().getString(R.string.received_bonus, placement.getRewardAmount()),
                            Toast.LENGTH_LONG).show();
                }

                mMediationAgent.setRewardedVideoListener(null);
                onContinue.run();
            }

            @Override
            public void onRewardedVideoShowFail(SupersonicError supersonicError) {
                pd.dismiss();
                mMediationAgent.setRewardedVideoListener(null);
                onContinue.run();
            }
        });

        String uniqueId = API.getID();

        // A video that is already loaded is shown at once. Otherwise initialising starts loading,
        // and onVideoAvailabilityChanged shows it when it is ready.
        if(mMediationAgent.isRewardedVideoAvailable()) {
            launched[0] = true;
            mMediationAgent.showRewardedVideo();
        } else {
            mMediationAgent.initRewardedVideo(activity, "YOUR_SUPERSONIC_APP_KEY", uniqueId);
        }
    }

    /**
     * Waits 30000 ms (30 seconds) before refreshing the user, which gives the server time to
     * record the reward.
     */
    private static void updateDelayedUser(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                API.refreshUser();
            }
        }, 30000);
    }

    /**
     * Alternates the two backgrounds across visible rows only. For example, with rows A visible, B
     * gone and C visible, A gets the odd background and C the plain one.
     */
    private void updateOptBackground(){
        int y = 0;
        for (int i = 0; i < opt_lay.getChildCount(); i++) {
            final View v = opt_lay.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                v.setBackgroundResource(y % 2 == 0 ? R.drawable.selectable_item_odd : R.drawable.selectable_item);
                y++;
            }
        }
    }

    @Override
    public void onResume() {
        // Marks menu position 0 and redraws the navbar. This requires the host to be a
        // MainActivity.
        super.onResume();
        ((MainActivity) app).menuPos = 0;
        ((MainActivity) app).updateNavbar();
    }
}
