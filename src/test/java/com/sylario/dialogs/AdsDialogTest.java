/*
 * Covers the dialogs that show ads or offers. The first test puts a quote in the slip, refreshes
 * the pending bet, opens the play-bet screen and plays 10 coins, then expects an AdsDialog whose
 * WebView loads the ad page. noCoinOffer builds the home activity for user 5 and resets
 * MainActivity.sNoCoinShowed. It cycles the activity through pause, stop, start and resume, then
 * returns the fragment tagged "no-coin". The last two tests tap the offer's accept or cancel
 * button.
 */
package com.sylario.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.activitys.PlayBetActivity;
import com.sylario.fragments.PlayBetFragment;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.sylario.utils.TestApp;
import com.brirenex.cavagrande.utils.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class AdsDialogTest {

    @Test
    public void playedBetShowsTheWebAd() {
        TestApp.open("5", "tok-paolo-5");
        // a quote in the slip, as the play screen puts it there
        Boolean[] added = {null};
        API.copyMatch().put("quotationId", "2021").vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                added[0] = result;
            }
        });
        AppTestRunner.waitFor(() -> added[0] != null);
        // The pending bet is refreshed only after the add reply, so it already holds the new
        // quote.
        API.PendingBet.updatePendingBet();
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() != null);

        Robolectric.buildActivity(PlayBetActivity.class).setup();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof PlayBetFragment);
        ((EditText) Nav.frag().root.findViewById(R.id.nextcoin_txt)).setText("10");
        Nav.frag().root.findViewById(R.id.play_btn).performClick();
        // no competition takes the bet: the ad follows at once
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdsDialog);
        Dialog ad = ShadowDialog.getLatestDialog();
        WebView page = ad.findViewById(R.id.webView);
        // Only the prefix up to "cb=" is compared, since the value after it is not fixed by the
        // test.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Base.localHost + "/www/delivery/afr.php?zoneid=29&cb="));
        ad.findViewById(R.id.close_view).performClick();
        // The close view dismisses the ad at once.
        assertFalse(ad.isShowing());
    }

    /** Paolo, short of coins, comes back to the app: the no-coin offer shows. */
    private static NoCoinDialog noCoinOffer() {
        ActivityController<GeneralActivity> app = TestApp.create("5", "tok-paolo-5", (String) null);
        TestApp.start(app);
        // The static flag is cleared so the offer can show again on this return to the app.
        MainActivity.sNoCoinShowed = false;
        // Pausing, stopping, starting and resuming stands for leaving the app and coming back.
        app.pause().stop().start().resume();
        // Advances the main looper by 200 ms so work posted with a delay when the app resumes can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Returns null if no fragment has the "no-coin" tag; the cast fails only if another type
        // holds it.
        return (NoCoinDialog) app.get().getSupportFragmentManager().findFragmentByTag("no-coin");
    }

    @Test
    public void startOffersAVideoForCoins() {
        NoCoinDialog offer = noCoinOffer();
        assertEquals("Guadagna subito 10 NextCoins", ((TextView) offer.getView().findViewById(R.id.text1)).getText().toString());
        offer.getView().findViewById(R.id.get_free).performClick();
        // Taken right after the tap: the latest dialog is the one the tap showed, which must be
        // gone once the offer closes.
        Dialog wait = ShadowDialog.getLatestDialog();
        AppTestRunner.waitFor(() -> offer.getDialog() == null || !offer.getDialog().isShowing());
        assertFalse(wait.isShowing());
    }

    @Test
    public void cancellingTheOfferResumesTheFlowOnce() {
        NoCoinDialog offer = noCoinOffer();
        int[] resumed = {0};
        // A counter in an array, so the lambda can increment it; it must end at exactly 1.
        offer.setOnContinue(() -> resumed[0]++);
        offer.getView().findViewById(R.id.cancel).performClick();
        // Runs the posted dismissal so isAdded and the counter reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isAdded());
        assertEquals(1, resumed[0]);
    }
}
