package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.sylario.utils.TestApp;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FreeCoinFragmentTest {

    /** Taps a row of the free coins/diamonds screen and gives the dialog it opens. */
    static Dialog tap(int id) {
        Dialog before = ShadowDialog.getLatestDialog();
        Nav.frag().root.findViewById(id).performClick();
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /** Enters a code in the promo code dialog and sends it; gives the dialog showing once the answer is in. */
    static Dialog redeem(Dialog promo, String code) {
        ((EditText) promo.findViewById(R.id.code_txt)).setText(code);
        promo.findViewById(R.id.al_ok_btn).performClick();
        AppTestRunner.waitFor(() -> promo.findViewById(R.id.al_ok_btn).isEnabled() || !promo.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void freeCoinsFromTheShopHeaderVideoAndPromoCode() {
        GeneralActivity activity = TestApp.open("5", "tok-paolo-5");
        activity.findViewById(R.id.coins_btn).performClick();
        BuyFragment shop = BuyFragmentTest.shop();
        shop.listCoins.getAdapter().getView(0, null, shop.listCoins).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof FreeCoinFragment);

        // the video stand-in has none: the wait ends, nothing is credited
        double coins = API.loggedUser.coin;
        Dialog wait = tap(R.id.ads_btn);
        assertFalse(wait.isShowing());
        assertEquals(coins, API.loggedUser.coin, 0);

        // a wrong code keeps the dialog open for another try
        Dialog promo = tap(R.id.promocode_btn);
        assertEquals(promo, redeem(promo, "NONESISTE"));
        assertTrue(promo.isShowing());
        assertEquals("Codice promozionale non valido", ShadowToast.getTextOfLatestToast());

        Dialog done = redeem(promo, "benvenuto");
        assertFalse(promo.isShowing());
        assertEquals("Hai ricevuto un bonus di 500 NextCoins!", TestApp.text(done.getWindow().getDecorView(), R.id.message_txt));
        assertEquals(coins + 500, API.loggedUser.coin, 0);
        assertEquals(coins + 500, TestApp.reloadUser().coin, 0);
    }

    /**
     * The ad network with a rewarded video and an offerwall ready: the test sees how often the app shows a video, and
     * talks to its listener; showing the offerwall still fails, as the stand-in's does.
     */
    @Implements(value = Supersonic.class, isInAndroidSdk = false)
    public static class ShadowAdsReady {
        static int shown;
        static RewardedVideoListener listener;

        @Implementation
        protected boolean isRewardedVideoAvailable() {
            return true;
        }

        @Implementation
        protected boolean isOfferwallAvailable() {
            return true;
        }

        @Implementation
        protected void setRewardedVideoListener(RewardedVideoListener l) {
            listener = l;
        }

        @Implementation
        protected void showRewardedVideo() {
            shown++;
            listener.onRewardedVideoAdOpened();
        }
    }

    @Test
    @Config(shadows = ShadowAdsReady.class)
    public void aReadyVideoClosedWithoutARewardIsNotShownAgain() {
        TestApp.open("5", "tok-paolo-5");
        Nav.freeCoinFragment();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof FreeCoinFragment);
        ShadowAdsReady.shown = 0;
        assertFalse(tap(R.id.ads_btn).isShowing());
        assertEquals(1, ShadowAdsReady.shown);

        // closed without a reward; the network then has the next video ready, which nobody asked for
        ShadowAdsReady.listener.onRewardedVideoAdClosed();
        ShadowAdsReady.listener.onVideoAvailabilityChanged(true);
        assertEquals(1, ShadowAdsReady.shown);
    }

    @Test
    public void freeDiamondsOfferwallAndPromoCode() {
        GeneralActivity activity = TestApp.open("5", "tok-paolo-5");
        Nav.freeDiamondFragment();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof FreeDiamondFragment);

        // the offerwall stand-in has none: the wait ends, and the user is told
        assertFalse(tap(R.id.ads_btn).isShowing());
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());

        int diamonds = API.loggedUser.diamond;
        double coins = API.loggedUser.coin;
        Dialog done = redeem(tap(R.id.promocode_btn), "DIAMANTI5");
        assertEquals("Hai ricevuto un bonus di 5 diamanti!", TestApp.text(done.getWindow().getDecorView(), R.id.message_txt));
        assertEquals(diamonds + 5, API.loggedUser.diamond);
        assertEquals(coins, API.loggedUser.coin, 0);
        assertEquals(diamonds + 5, TestApp.reloadUser().diamond);
    }
}
