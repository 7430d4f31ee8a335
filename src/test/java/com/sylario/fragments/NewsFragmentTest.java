/*
 * Drives the news feed under Robolectric as user 4. feed() logs in, starts the home screen, taps
 * the news button and waits until NewsFragment shows bet cards. cards() and card() then read the
 * bound BetViewHolders out of the fragment's list, so each test can tap a card and wait for the
 * screen to reflect the backend's answer. The tests cover filtering by state and quote, liking and
 * unliking, copying a bet to the slip, and opening comments, share and the author. Every screen
 * opened through screens is closed after each test.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.activitys.BetActivity;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.PlayBetActivity;
import com.sylario.adapters.BetAdapterRecycler;
import com.sylario.objects.BetElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import widgets.HeaderFooterRecyclerView;

/** The news feed with its filter panel, and the actions of a bet card. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class NewsFragmentTest {
    /**
     * Tracks the activities started through it, so close() can shut them after each test and the
     * next test starts clean.
     */
    private final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    /**
     * Login must come before start so the activity opens with a session, and loadUser after it.
     * The wait also requires at least one card because the list fills asynchronously, and the
     * callers read cards() straight away.
     */
    private GeneralActivity feed() {
        TestScreens.login("4", "tok-sara-4");
        GeneralActivity home = screens.start(GeneralActivity.class);
        TestScreens.loadUser();
        home.findViewById(R.id.news_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof NewsFragment && !cards(home).isEmpty());
        return home;
    }

    /**
     * Ignores its argument and searches whichever fragment Nav.frag() reports, taking the first
     * list_1 found, so it is only valid while the news fragment is current.
     */
    private static HeaderFooterRecyclerView list(GeneralActivity a) {
        return (HeaderFooterRecyclerView) TestScreens.find(Nav.frag().getView(), R.id.list_1).get(0);
    }

    /** The bet cards shown, by the bets they hold. */
    private static List<BetAdapterRecycler.BetViewHolder> cards(GeneralActivity a) {
        // Only attached children are read, so cards outside the laid-out area are missed; the very
        // tall screen qualifier keeps many cards laid out. View holders of other types are skipped
        // by the instanceof check.
        List<BetAdapterRecycler.BetViewHolder> cards = new ArrayList<>();
        RecyclerView list = list(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof BetAdapterRecycler.BetViewHolder) cards.add((BetAdapterRecycler.BetViewHolder) h);
        }
        return cards;
    }

    /** The card of the author's bet whose first selection is the match named. */
    private static BetAdapterRecycler.BetViewHolder card(GeneralActivity a, String author, String match) {
        // Returns the first card whose author and first match both equal the given text, or null
        // while none is bound yet. Callers wait for non-null and look the card up again after each
        // click, because rebinding can place the bet in a different holder.
        for (BetAdapterRecycler.BetViewHolder h : cards(a))
            if (h.name_txt.getText().toString().equals(author) && h.match_holders.get(0).match_txt.getText().toString().equals(match)) return h;
        return null;
    }

    @Test
    public void showsEveryonesBetsAndFiltersThem() {
        // More than one card shows that the feed holds more than a single bet.
        GeneralActivity a = feed();
        String won = a.getString(R.string.won);
        assertTrue(cards(a).size() > 1);
        View filterLay = TestScreens.find(Nav.frag().getView(), R.id.filter_lay).get(0);
        // Tapping the filter button must make the filter panel visible before its groups can be
        // used.
        TestScreens.find(Nav.frag().getView(), R.id.filter_btn).get(0).performClick();
        assertTrue(filterLay.isShown());
        ViewGroup states = filterLay.findViewById(R.id.state_grp);
        states.findViewWithTag("win").performClick();
        // An empty list does not pass, so the check cannot succeed while the filtered list is
        // still reloading; one card without the won text keeps it waiting.
        AppTestRunner.waitFor(() -> {
            List<BetAdapterRecycler.BetViewHolder> c = cards(a);
            if (c.isEmpty()) return false;
            for (BetAdapterRecycler.BetViewHolder h : c) if (!h.status_txt.getText().toString().equals(won)) return false;
            return true;
        });

        // "Alte": only the won bets quoted 3 or more stay
        ((ViewGroup) filterLay.findViewById(R.id.quote_grp)).getChildAt(3).performClick();
        // Quotes are shown with a decimal comma, so "3,25" becomes "3.25" and parses to 3.25; any
        // card under 3 keeps the wait going.
        AppTestRunner.waitFor(() -> {
            List<BetAdapterRecycler.BetViewHolder> c = cards(a);
            if (c.isEmpty()) return false;
            for (BetAdapterRecycler.BetViewHolder h : c) if (Double.parseDouble(h.quote_txt.getText().toString().replace(',', '.')) < 3) return false;
            return true;
        });
    }

    @Test
    public void likesABetAndTakesTheLikeBack() {
        GeneralActivity a = feed();
        AppTestRunner.waitFor(() -> card(a, "Giulia Bianchi", "Inter - Milan") != null);
        BetAdapterRecycler.BetViewHolder h = card(a, "Giulia Bianchi", "Inter - Milan");
        // The count is read first so the test works whatever number of likes the backend starts
        // with, for example 12 rising to 13 and back to 12.
        int likes = Integer.parseInt(h.like_txt.getText().toString());
        h.like_btn.performClick();
        AppTestRunner.waitFor(() -> card(a, "Giulia Bianchi", "Inter - Milan").like_txt.getText().toString().equals("" + (likes + 1)));
        // A liked bet shows its count in the green colour resource; the holder is fetched again
        // because the click rebinds it.
        int green = a.getResources().getColor(R.color.green);
        assertEquals(green, card(a, "Giulia Bianchi", "Inter - Milan").like_txt.getCurrentTextColor());
        card(a, "Giulia Bianchi", "Inter - Milan").like_btn.performClick();
        AppTestRunner.waitFor(() -> card(a, "Giulia Bianchi", "Inter - Milan").like_txt.getText().toString().equals("" + likes));
    }

    @Test
    public void copiesABetToTheSlipUnlessAMatchHasStarted() {
        GeneralActivity a = feed();
        // betId "0" empties the pending slip, so the copy starts from an empty slip and isBetCopy
        // reflects only this test.
        TestScreens.call(API.removePendingBet().put("betId", "0"));
        AppTestRunner.waitFor(() -> card(a, "Giulia Bianchi", "Atalanta - Torino") != null && card(a, "Giulia Bianchi", "Inter - Milan") != null);
        card(a, "Giulia Bianchi", "Atalanta - Torino").copy2_btn.performClick();
        // The Atalanta - Torino bet holds a started match, so the copy is refused with this toast,
        // its toggle stays unchecked and nothing is started.
        AppTestRunner.waitFor(() -> "Non puoi copiare una scommessa con partite già iniziate".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(card(a, "Giulia Bianchi", "Atalanta - Torino").copy2_btn.isChecked());
        // getNextStartedActivity consumes the recorded intent; null here proves the refused copy
        // opened no screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        BetAdapterRecycler.BetViewHolder h = card(a, "Giulia Bianchi", "Inter - Milan");
        assertEquals(View.VISIBLE, h.copy2_btn.getVisibility());
        h.copy2_btn.performClick();
        // peek leaves the intent queued, so the next line can still take it and check it targets
        // PlayBetActivity.
        AppTestRunner.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PlayBetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Both the slip marking bet 102 as copied and the card's checked toggle must be true,
        // showing the copy reached the slip and the card.
        AppTestRunner.waitFor(() -> API.PendingBet.isBetCopy(102) && card(a, "Giulia Bianchi", "Inter - Milan").copy2_btn.isChecked());
        // the own bets show no copy button
        assertEquals(View.GONE, card(a, "Sara Neri", "Napoli - Lazio").copy2_btn.getVisibility());
    }

    @Test
    public void opensCommentsShareAndTheAuthor() {
        GeneralActivity a = feed();
        BetAdapterRecycler.BetViewHolder h = cards(a).get(0);
        // The comment button opens BetActivity with both "comment" and "hide" set; getBooleanExtra
        // defaults to false, so a missing extra fails.
        h.comment_btn.performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(BetActivity.class.getName(), comments.getComponent().getClassName());
        assertTrue(comments.getBooleanExtra("comment", false));
        assertTrue(comments.getBooleanExtra("hide", false));

        h.share_btn.performClick();
        // Share shows a dialog; the wait covers both its creation and its showing before its
        // button is used.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.copylink_btn).performClick();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link must end in a slash and digits, for example ".../102".
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().matches(".*/\\d+$"));
        assertEquals(a.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
        // The dialog is dismissed so it does not cover the card before the author's name is
        // tapped.
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the author's name replaces the current fragment with UserFragment.
        h.name_txt.performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment);
    }
}
