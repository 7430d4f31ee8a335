/*
 * Exercises the bet slip screen PlayBetActivity. slip() logs in on PlayActivity, clears the
 * pending bet, adds each quotation through copyMatch and waits until the pending bet holds them
 * all before opening the slip. The tests cover totals and potential win, removing one selection or
 * the whole slip, an empty slip, refused stakes, and the dialogs that follow a placed bet,
 * including the offer shown to a user with few coins left.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestBackend;
import com.sylario.TestScreens;
import com.sylario.activitys.PlayActivity;
import com.sylario.activitys.PlayBetActivity;
import com.sylario.dialogs.AdsDialog;
import com.sylario.dialogs.NoCoinDialog;
import com.sylario.utils.API;
import com.brirenex.cavagrande.utils.CopyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The slip: totals and potential win, removing a selection or the whole slip, refused stakes, what follows a bet. */
@RunWith(AppTestRunner.class)
public class PlayBetFragmentTest {
    /**
     * Tracks the activities started through it so close() can shut them after each test.
     */
    private final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    /** Logs the user in on the play screen and fills the slip with the given quotes, as ticking them does. */
    private PlayBetActivity slip(String id, String token, String... quotationIds) {
        TestScreens.login(id, token);
        screens.start(PlayActivity.class);
        TestScreens.loadUser();
        // betId "0" empties the pending slip first, so selections from earlier tests are not
        // counted.
        TestScreens.call(API.removePendingBet().put("betId", "0"));
        for (String q : quotationIds) TestScreens.call(API.copyMatch().put("quotationId", q));
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() != null && API.PendingBet.getPendingBet().single_bets.length == quotationIds.length);
        return screens.start(PlayBetActivity.class);
    }

    private static String text(PlayBetActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTotalsAndPotentialWinAndRemovesSelections() {
        PlayBetActivity a = slip("1", "tok-mario-1", "2011", "2021");
        assertEquals("2", text(a, R.id.events_txt));
        // The two quotes multiply to 2.1 × 1.8 = 3.78. The expected text goes through the same
        // CopyUtils.getVal as the screen, so number formatting cannot cause a mismatch.
        assertEquals(CopyUtils.getVal(2.1 * 1.8), text(a, R.id.tot_quote_txt));
        assertEquals(CopyUtils.getVal(API.loggedUser.coin), text(a, R.id.available_txt));
        EditText stake = a.findViewById(R.id.nextcoin_txt);
        stake.setText("100");
        // A stake of 100 gives 100 × 3.78 = 378, formatted the same way.
        assertEquals(CopyUtils.getVal(100 * 2.1 * 1.8), text(a, R.id.win_txt));
        // A stake one coin above the balance makes the screen show a win of 0.
        stake.setText("" + (int) (API.loggedUser.coin + 1));
        assertEquals(CopyUtils.getVal(0), text(a, R.id.win_txt));

        // one selection out: the other stays with its own quote
        TestScreens.find(a.findViewById(R.id.list), R.id.delete_btn).get(0).performClick();
        // Deleting the first row waits until the count drops to 1. The total quote then equals the
        // pending bet's own quotation, which holds only the remaining selection.
        AppTestRunner.waitFor(() -> text(a, R.id.events_txt).equals("1"));
        assertEquals(1, API.PendingBet.getPendingBet().single_bets.length);
        assertEquals(CopyUtils.getVal(API.PendingBet.getPendingBet().quotation), text(a, R.id.tot_quote_txt));

        // the whole slip out: the screen closes
        a.findViewById(R.id.delete_btn).performClick();
        // Deleting the whole slip finishes the screen and leaves no pending bet.
        AppTestRunner.waitFor(() -> a.isFinishing());
        assertEquals(null, API.PendingBet.getPendingBet());
    }

    @Test
    public void anEmptySlipPlaysNothingAndDeletingItCloses() {
        TestScreens.login("1", "tok-mario-1");
        screens.start(PlayActivity.class);
        TestScreens.loadUser();
        TestScreens.call(API.removePendingBet().put("betId", "0"));
        // The wait confirms the slip is empty before the screen opens, so it starts with no bet.
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() == null);
        PlayBetActivity a;
        // the stand-in holds its replies: the slip shows no bet when play and delete are tapped
        synchronized (TestBackend.get()) {
            // Per the comment above, replies are held while this thread holds the TestBackend
            // monitor. isFinishing is therefore read before any reply could arrive, and the delete
            // can only close the screen after the block, which is why the wait follows it.
            a = screens.start(PlayBetActivity.class);
            ((EditText) a.findViewById(R.id.nextcoin_txt)).setText("20");
            a.findViewById(R.id.play_btn).performClick();
            assertFalse(a.isFinishing());
            a.findViewById(R.id.delete_btn).performClick();
        }
        AppTestRunner.waitFor(() -> a.isFinishing());
    }

    @Test
    public void refusesAnEmptyStakeOrOneAboveTheCoins() {
        PlayBetActivity a = slip("1", "tok-mario-1", "2011");
        // With no stake entered, play shows the prompt toast.
        a.findViewById(R.id.play_btn).performClick();
        AppTestRunner.waitFor(() -> "Inserisci quanti Nextcoin vuoi giocare".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ((EditText) a.findViewById(R.id.nextcoin_txt)).setText("" + (int) (API.loggedUser.coin + 1));
        a.findViewById(R.id.play_btn).performClick();
        // A stake above the balance shows the insufficient-coins toast. The screen stays open and
        // the slip keeps its single selection.
        AppTestRunner.waitFor(() -> "Nextcoin insufficienti".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        assertNotNull(API.PendingBet.getPendingBet());
        assertEquals("1", text(a, R.id.events_txt));
    }

    @Test
    public void afterABetOffersTheCompetitionsThenAnAd() {
        PlayBetActivity a = slip("1", "tok-mario-1", "2011", "2021");
        ((EditText) a.findViewById(R.id.nextcoin_txt)).setText("20");
        a.findViewById(R.id.play_btn).performClick();
        // The wait requires a dialog with al_yes_btn, so a different dialog shown first is not
        // mistaken for the competition offer.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.al_yes_btn) != null);
        Dialog competition = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) competition.findViewById(R.id.al_msg_txt)).getText().toString().contains("Coppa Settimanale"));
        // Accepting the competition offer closes that dialog and opens an AdsDialog; closing the
        // ad finishes the slip screen.
        competition.findViewById(R.id.al_yes_btn).performClick();
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdsDialog);
        assertFalse(competition.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.close_view).performClick();
        AppTestRunner.waitFor(() -> a.isFinishing());
    }

    @Test
    public void offersFreeCoinsWhenFewAreLeft() {
        // User 3 stakes 3 coins; for this user the placed bet is followed by an ad and then the
        // no-coin offer.
        PlayBetActivity a = slip("3", "tok-luca-3", "2021");
        ((EditText) a.findViewById(R.id.nextcoin_txt)).setText("3");
        a.findViewById(R.id.play_btn).performClick();
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdsDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_view).performClick();
        // The fragment in content_frame is read once. The no-coin dialog is looked for under the
        // "no-coin" tag in that fragment's child manager.
        Fragment shown = PlayBetActivity.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AppTestRunner.waitFor(() -> shown.getChildFragmentManager().findFragmentByTag("no-coin") != null);
        NoCoinDialog noCoin = (NoCoinDialog) shown.getChildFragmentManager().findFragmentByTag("no-coin");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.you_finished_coins),
                ((TextView) noCoin.getView().findViewById(R.id.text1)).getText().toString());
        assertFalse(a.isFinishing());
        // The screen stays open while the no-coin dialog shows and finishes only after cancel is
        // tapped.
        noCoin.getView().findViewById(R.id.cancel).performClick();
        AppTestRunner.waitFor(() -> a.isFinishing());
    }
}
