/*
 * Drives the competition screens end to end under Robolectric against the local server. home()
 * logs in and starts GeneralActivity; competition(id) starts CompetitionActivity with an "id"
 * extra and returns once user rows are bound. Tests tap cards, the footer button and user rows,
 * then read labels through text() and row(). awaitRequests watches the OkHttp dispatcher of the v2
 * client, which lets tests that expect no change wait for the reply to be handled. Every screen
 * started through TestScreens is closed after each test.
 */
package com.sylario.competitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.sylario.fragments.RankingsFragmentTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestBackend;
import com.sylario.TestScreens;
import com.sylario.activitys.CompetitionsActivity;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.PlayActivity;
import com.sylario.competitions.competitionDetail.CompetitionActivity;
import com.sylario.competitions.competitionsList.CompetitionsFragment;
import com.sylario.competitions.model.Competition;
import com.sylario.fragments.UserFragment;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.sylario.utils.v2.Api;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The competitions screens: the v2 list (cards) → CompetitionActivity (header, users, join/play footer, a user's
 * profile), and the standalone CompetitionsActivity.
 */
@RunWith(AppTestRunner.class)
public class CompetitionsScreensTest {

    final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    GeneralActivity home(String id, String token) {
        // The session is stored before the activity starts, so its first requests carry it; the
        // user is loaded afterwards.
        TestScreens.login(id, token);
        GeneralActivity home = screens.start(GeneralActivity.class);
        TestScreens.loadUser();
        return home;
    }

    CompetitionActivity competition(int id) {
        CompetitionActivity activity = screens.start(CompetitionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("id", id));
        // Callers can read user rows at once because this waits until at least one is bound.
        AppTestRunner.waitFor(() -> users(activity).getChildCount() > 0);
        return activity;
    }

    static RecyclerView users(Activity activity) {
        // The users list is nested: the users_list container holds a base_list_view RecyclerView.
        return activity.findViewById(R.id.users_list).findViewById(R.id.base_list_view);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listCardOpensItsCompetition() {
        GeneralActivity home = home("1", "tok-mario-1");
        // nothing in the app starts this fragment: loaded as Nav loads the app's BaseFragments
        Nav.loadFragment(new CompetitionsFragment(), "competitions-v2");
        AppTestRunner.waitFor(() -> row(home.findViewById(R.id.base_list_view), R.id.prizeTextView, "10 Diamanti") != null);
        RecyclerView list = home.findViewById(R.id.base_list_view);
        // The list shows three competition cards.
        assertEquals(3, list.getAdapter().getItemCount());
        View card = row(list, R.id.prizeTextView, "10 Diamanti");
        assertTrue(text(card, R.id.timeTextView).length() > 0);

        card.performClick();
        // Under Robolectric a started activity is only recorded; the intent is checked for the
        // detail class and the id 302 extra.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CompetitionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(302, next.getIntExtra("id", 0));
    }

    @Test
    public void detailShowsHeaderAndUsersThenJoinsAndPlays() {
        home("3", "tok-luca-3");
        CompetitionActivity activity = competition(302);
        // The detail screen registers itself as the app's current activity.
        assertSame(activity, Base.getAct());
        View header = activity.findViewById(R.id.competition_header);
        assertEquals("10 Diamanti", text(header, R.id.prizeTextView));
        // The type text ends with a line separator after the single championship.
        assertEquals("Serie A" + System.lineSeparator(), text(header, R.id.typeTextView));
        assertEquals("Quota minima x3", text(header, R.id.quoteTextView));
        assertEquals("1", text(row(users(activity), R.id.nameTextView, "Paolo Gallo"), R.id.positionTextView));
        assertEquals("2", text(row(users(activity), R.id.nameTextView, "Giulia Bianchi"), R.id.positionTextView));

        // Luca takes no part yet: the footer joins, then plays
        View footer = activity.findViewById(R.id.competition_footer);
        assertEquals("Partecipa!", text(footer, R.id.buttonTextView));
        footer.findViewById(R.id.backgroundView).performClick();
        // The join reply arrives asynchronously, so the test waits for the label to switch to the
        // play label before reading the play intent.
        AppTestRunner.waitFor(() -> "Gioca!".equals(text(footer, R.id.buttonTextView)));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("calcio", play.getStringExtra("sport"));
        // Reads the competition again from the server, so the join is checked as stored and not
        // only as a changed label.
        Competition joined = Api.getRetrofit().create(CompetitionService.class).getCompetition(302).toBlocking().first().getCompetitions().get(0);
        assertTrue(joined.getRegistered());

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Lets the main looper run until no request of the competition screens is left on its way. */
    static void awaitRequests() {
        // The cast holds because the v2 Retrofit instance uses an OkHttpClient, whose dispatcher
        // counts running and queued calls.
        okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) Api.getRetrofit().callFactory()).dispatcher();
        // Both counts must be zero, or a call queued but not yet running would let the wait pass
        // too early.
        AppTestRunner.waitFor(() -> requests.runningCallsCount() == 0 && requests.queuedCallsCount() == 0);
    }

    @Test
    public void aRefusedJoinLeavesTheFooterToJoin() {
        // the winter tournament is closed: the server refuses Luca
        home("3", "tok-luca-3");
        // Lets the user refresh started by home() end before the detail opens.
        AppTestRunner.waitFor(() -> !API.isUserRefreshing());
        CompetitionActivity activity = competition(303);
        View footer = activity.findViewById(R.id.competition_footer);
        assertEquals("Partecipa!", text(footer, R.id.buttonTextView));
        footer.findViewById(R.id.backgroundView).performClick();
        awaitRequests();
        // After the refusal the label still offers to join, and no play screen is started.
        assertEquals("Partecipa!", text(footer, R.id.buttonTextView));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aJoinLostOfflineCanBeTappedAgain() {
        home("4", "tok-sara-4");
        AppTestRunner.waitFor(() -> !API.isUserRefreshing());
        CompetitionActivity activity = competition(302);
        View footer = activity.findViewById(R.id.competition_footer);
        // Stopping the server makes the join request fail; the finally block restores a fresh
        // server even if the click throws, so the retry and later tests have one.
        TestBackend.get().stop();
        try {
            footer.findViewById(R.id.backgroundView).performClick();
            awaitRequests();
        } finally {
            TestBackend.fresh();
        }
        // A failed join leaves the footer in its join state, so the next tap can join for real.
        assertEquals("Partecipa!", text(footer, R.id.buttonTextView));

        footer.findViewById(R.id.backgroundView).performClick();
        AppTestRunner.waitFor(() -> "Gioca!".equals(text(footer, R.id.buttonTextView)));
        assertEquals(PlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userRowOpensThatPlayersProfile() {
        home("1", "tok-mario-1");
        CompetitionActivity activity = competition(301);
        row(users(activity), R.id.nameTextView, "Giulia Bianchi").performClick();
        AppTestRunner.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserFragment);
        // The profile fragment replaces content_frame and carries the tapped user's id as its
        // "pid" argument.
        assertEquals("2", activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getString("pid"));
    }

    @Test
    public void competitionsActivityListsTheCompetitions() throws Exception {
        GeneralActivity home = home("1", "tok-mario-1");
        // Nav.competitions() only records an intent from home; starting it through screens makes
        // sure the new activity is closed after the test.
        Nav.competitions();
        Activity activity = screens.start(shadowOf(home).getNextStartedActivity());
        assertTrue(activity instanceof CompetitionsActivity);
        AppTestRunner.waitFor(() -> row(activity.findViewById(R.id.list_2), R.id.rankname_txt, "Coppa Settimanale") != null);
    }
}
