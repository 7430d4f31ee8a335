/*
 * Follows one bet from the play screen to a played slip. The play screen opens on a sport, and the
 * test waits for four sport tabs and a first quote row. Ticking that quote makes it the pending
 * bet held in API. The go button then starts the slip screen, where 10 coins are staked and
 * played. The pending bet is shared by both screens, which is how the slip counts the ticked quote
 * and how the test sees it cleared. Closing the ad dialog that follows finishes the slip.
 */
package com.sylario.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.dialogs.AdsDialog;
import com.sylario.objects.QuoteElement;
import com.sylario.utils.API;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PlayActivityTest {
    private final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    /** Play: sport tabs and leagues, tick a quote, the go button opens the slip, play it; the slip empties. */
    @Test
    public void picksAQuoteAndPlaysTheSlip() throws Exception {
        TestScreens.login("5", "tok-paolo-5");
        PlayActivity play = screens.start(PlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("sport", "calcio"));
        // The user is loaded after the screen starts, and the wait below covers both the four tabs
        // and the first quote row.
        TestScreens.loadUser();
        RadioGroup tabs = play.findViewById(R.id.customTabs);
        AppTestRunner.waitFor(() -> tabs.getChildCount() == 4 && TestScreens.shown(play, R.id.quote1_chk) != null);
        assertTrue(((TextView) play.findViewById(R.id.filterTitle)).getText().length() > 0);
        assertTrue(((android.widget.RadioButton) tabs.getChildAt(0)).isChecked());

        View quote = TestScreens.shown(play, R.id.quote1_chk);
        // The quote row carries its quote object as its tag, kept here to check that the same
        // quote ends up in the pending bet.
        QuoteElement.SingleQuote q = (QuoteElement.SingleQuote) quote.getTag();
        quote.performClick();
        // The pending bet appears after the click returns, so it is awaited before hasQuote and
        // the selected state are checked.
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() != null);
        assertTrue(API.PendingBet.hasQuote(q));
        assertTrue(TestScreens.shown(play, R.id.quote1_chk).isSelected());
        View go = play.findViewById(R.id.go_btn);
        // The go button is visible once a quote is pending; clicking it starts the slip screen.
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        Intent slip = shadowOf(play).getNextStartedActivity();
        assertEquals(PlayBetActivity.class.getName(), slip.getComponent().getClassName());

        PlayBetActivity bet = (PlayBetActivity) screens.start(slip);
        // One ticked quote gives an events count of 1 on the slip.
        assertEquals("1", ((TextView) bet.findViewById(R.id.events_txt)).getText().toString());
        ((EditText) bet.findViewById(R.id.nextcoin_txt)).setText("10");
        // The balance is read before play so the wait can check it dropped by exactly the 10
        // staked; for example, 100 becomes 90.
        double coins = API.loggedUser.coin;
        bet.findViewById(R.id.play_btn).performClick();
        // All three hold together once play completes: the ad dialog shows, the pending bet is
        // cleared and the coins are charged.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdsDialog && API.PendingBet.getPendingBet() == null
                && API.loggedUser.coin == coins - 10);
        Dialog ads = ShadowDialog.getLatestDialog();
        // Closing the ad view is what finishes the slip screen, so the finish is awaited after the
        // click.
        ads.findViewById(R.id.close_view).performClick();
        AppTestRunner.waitFor(() -> bet.isFinishing());
        assertNull(API.PendingBet.getPendingBet());
    }
}
