/*
 * Drives the challenge screen from the logged home screen. logIn writes credentials, sets up the
 * home screen into the static homeScreen and waits until the refreshed user has the requested id.
 * next then builds whatever activity the given screen recorded as started, because Robolectric
 * only records start requests. Tests stop homeScreen once the challenge screen covers it. They
 * then check the server's copy of a challenge, or the screen's title, buttons and list. playStake,
 * detailButton and row are static helpers shared by these tests.
 */
package com.sylario.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.fragments.ChampionshipFragment;
import com.sylario.fragments.CompetitionFragmentTest;
import com.sylario.fragments.JackpotFragment;
import com.sylario.objects.ChallengeElement;
import com.sylario.objects.SingleChallengeElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import com.brirenex.cavagrande.utils.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import widgets.HeaderFooterRecyclerView;

/** A challenge opened from a notification (extra "nid"): accept, refuse, and a finished one's result. */
@RunWith(AppTestRunner.class)
public class ChallengeActivityTest {

    /** The home screen logIn opened, to stop once another screen covers it, as Android does. */
    static ActivityController<GeneralActivity> homeScreen;

    /** Logs in, opens the home screen and loads the logged user (as the splash screen does). */
    public static GeneralActivity logIn(String id, String token) {
        // The credentials go in before the home screen is set up, so it starts as that user.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, id).putString(API.TOKEN, token).commit();
        homeScreen = Robolectric.buildActivity(GeneralActivity.class).setup();
        GeneralActivity home = homeScreen.get();
        API.refreshUser();
        // The wait compares ids rather than checking for a non-null user, so a user left by an
        // earlier test does not satisfy it. The numeric id is turned into text to compare: id 1
        // gives "1".
        AppTestRunner.waitFor(() -> API.loggedUser != null && (API.loggedUser.id + "").equals(id));
        return home;
    }

    /** Starts the activity the given one asked for. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        // The shadow hands back the next recorded start request; nothing has been created for it
        // yet.
        Intent i = shadowOf(from).getNextStartedActivity();
        // Checking the class first makes a navigation to the wrong screen fail here, instead of
        // inside setup.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** As a notification row opens a challenge: Nav.click("challenge", id, name). */
    static ChallengeActivity open(GeneralActivity home, long nid) {
        Nav.click("challenge", "" + nid, "name");
        // The request is looked up on home, so Nav.click is expected to start it from the home
        // screen.
        ChallengeActivity activity = next(home, ChallengeActivity.class);
        // Either container becoming visible means the challenge has loaded; which one depends on
        // the challenge's state, and a finished one uses the list.
        AppTestRunner.waitFor(() -> activity.findViewById(R.id.view_scr).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.view_lst).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void receivedChallengeRefused() {
        ChallengeActivity activity = open(logIn("1", "tok-mario-1"), 703);
        assertEquals("Paolo Gallo ti ha sfidato", ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_lay).getVisibility());

        // Refusing finishes the screen; the toast is read only after that.
        activity.findViewById(R.id.reject_btn).performClick();
        AppTestRunner.waitFor(activity::isFinishing);
        assertEquals("Sfida rifiutata", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedChallengeAcceptedIsPlayedAgainstTheChallenger() {
        ChallengeActivity activity = open(logIn("2", "tok-giulia-2"), 701);
        // Stopped as Android would once the challenge screen covers it, so only the challenge
        // screen is in front while accepting.
        homeScreen.pause().stop();
        activity.findViewById(R.id.accept_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof ChampionshipFragment);
        // Accepting pushes exactly one fragment, the championship one, onto the back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Mario Rossi", ((TextView) activity.findViewById(R.id.name_txt)).getText().toString());

        playStake(activity, "30");
        // Reads the challenge back from the server to prove that both the accept and the stake
        // were stored.
        SingleChallengeElement accepted = TestScreens.call(API.getChallengeById().put("challengeId", "701"));
        assertEquals("accepted", accepted.state);
        assertEquals(100.0, accepted.jackpot, 0);
        // The newest bet is the last element: the 30 coins just staked.
        assertEquals(30.0, accepted.bets[accepted.bets.length - 1].cost, 0);
    }

    /** Picks a match in challenge mode, then stakes on it from the go button's overlay and sends. */
    static void playStake(ChallengeActivity activity, String stake) {
        // The copy request is sent without a listener; its effect is seen only through the pending
        // bet it creates.
        API.copyMatch().put("quotationId", "2011").vai(NetUtils.Origin.WEB_NO_CACHE, null);
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() != null);
        // The go button shows only once a pending bet exists, which is why it is waited for first.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.go_btn).getVisibility());
        activity.findViewById(R.id.go_btn).performClick();
        // The stake field and send button are looked up inside the overlay, because the jackpot
        // step uses the same ids elsewhere on the screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_lay).getVisibility());
        ((EditText) activity.findViewById(R.id.back_lay).findViewById(R.id.coins_txt)).setText(stake);
        activity.findViewById(R.id.back_lay).findViewById(R.id.play_btn).performClick();
        // Sending the stake finishes the challenge screen, which marks the end of the flow.
        AppTestRunner.waitFor(activity::isFinishing);
    }

    @Test
    public void finishedChallengeShowsResultAndBets() {
        ChallengeActivity activity = open(logIn("1", "tok-mario-1"), 702);
        HeaderFooterRecyclerView list = activity.findViewById(R.id.view_lst);
        View header = list.getHeaders().get(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Hai vinto!", ((TextView) header.findViewById(R.id.title_txt)).getText().toString());
        // One header plus the finished challenge's two bets gives 3 items.
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        // the bets start right under the header, not a screen further down
        AppTestRunner.waitFor(() -> list.getHeight() > 0 && !list.isLayoutRequested());
        // Position 0 is the header, so position 1 is the first bet.
        View firstBet = list.getLayoutManager().findViewByPosition(1);
        // Child 0 is the header while the list is at its top; the first bet must start exactly at
        // its bottom.
        assertEquals(list.getChildAt(0).getBottom(), firstBet.getTop());
        assertTrue(firstBet.getTop() < list.getHeight());
    }

    @Test
    public void navbarButtonLeadsToAChallengeSent() {
        GeneralActivity home = logIn("5", "tok-paolo-5");
        home.findViewById(R.id.challenges_btn).performClick();
        ChallengeActivity activity = next(home, ChallengeActivity.class);
        // Stopped only after next, because the start request had to be read from home first.
        homeScreen.pause().stop();

        // pick the opponent
        AppTestRunner.waitFor(() -> row(activity, "Sara Neri") != null);
        // The row may be a new view from the adapter rather than the one on screen; the click
        // relies on the adapter having set the button's listener when building it.
        row(activity, "Sara Neri").findViewById(R.id.challenge_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof JackpotFragment);
        assertEquals("Sara Neri", ((TextView) activity.findViewById(R.id.name_txt)).getText().toString());

        // the jackpot, then the matches in challenge mode
        ((EditText) activity.findViewById(R.id.coins_txt)).setText("40");
        // Sends the 40-coin jackpot; the match step follows in the championship fragment.
        activity.findViewById(R.id.play_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof ChampionshipFragment);
        playStake(activity, "25");

        // A one-element array lets the anonymous listener hand its result out, since a captured
        // local must stay final.
        ChallengeElement[][] sent = new ChallengeElement[1][];
        // Asks for the pending challenges that user 5 sent.
        API.getUserChallenges().put("userId", "5").put("origin", "challenger").put("filter", "pending")
                .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<ChallengeElement[]>() {
                    @Override
                    public void onComplete(ChallengeElement[] r) {
                        sent[0] = r;
                    }
                });
        AppTestRunner.waitFor(() -> sent[0] != null);
        ChallengeElement toSara = null;
        // Challenged id 4 is the opponent picked above. If no such challenge exists, toSara stays
        // null and the next line fails the test.
        for (ChallengeElement c : sent[0]) if (c.challenged_id == 4) toSara = c;
        assertEquals(40.0, toSara.jackpot, 0);
    }

    @Test
    public void userChallengesFilteredAndOpened() {
        GeneralActivity home = logIn("1", "tok-mario-1");
        // Started directly with a "pid" extra rather than through navigation; the test then
        // expects the challenge list.
        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class,
                new Intent(home, ChallengeActivity.class).putExtra("pid", "1")).setup().get();
        AppTestRunner.waitFor(() -> detailButton(activity, 701) != null);

        // only the challenges Mario received: his own to Giulia goes
        RadioGroup origin = activity.findViewById(R.id.origin_grp);
        // The "challenged" filter keeps only received challenges, so 701, which the user sent,
        // must leave the list; "all" brings it back.
        origin.findViewWithTag("challenged").performClick();
        AppTestRunner.waitFor(() -> detailButton(activity, 701) == null);
        origin.findViewWithTag("all").performClick();
        AppTestRunner.waitFor(() -> detailButton(activity, 701) != null);

        detailButton(activity, 701).performClick();
        // The detail request was recorded by the list screen, so next is called on it, not on
        // home.
        ChallengeActivity detail = next(activity, ChallengeActivity.class);
        AppTestRunner.waitFor(() -> detail.findViewById(R.id.view_scr).getVisibility() == View.VISIBLE);
        assertEquals("Giulia Bianchi non ha ancora accettato la sfida", ((TextView) detail.findViewById(R.id.title_txt)).getText().toString());
        // No accept or refuse buttons are shown to the user who sent the challenge.
        assertEquals(View.GONE, detail.findViewById(R.id.buttons_lay).getVisibility());
    }

    /** The detail button of the listed challenge with the given id. */
    static View detailButton(ChallengeActivity activity, long id) {
        // The list can be missing before it loads, hence the null guard in the loop.
        ListView list = activity.findViewById(R.id.list_1);
        // Only rows currently laid out are searched, so a row scrolled off screen is not found.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.detail_btn);
            // The tag holds the id as text, so 701 matches only the tag "701".
            if (button != null && ("" + id).equals(button.getTag(R.id.navtag))) return button;
        }
        return null;
    }

    /** The challenge picker's row showing the given name, on screen or further down the list. */
    static View row(ChallengeActivity activity, String name) {
        ListView list = activity.findViewById(R.id.list_1);
        // A negative index means no row shows the name; -1 is also used when the list is missing.
        int i = list == null ? -1 : CompetitionFragmentTest.row(list, name);
        // A null convertView makes the adapter build a new row, which reaches rows that are not on
        // screen.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }
}
