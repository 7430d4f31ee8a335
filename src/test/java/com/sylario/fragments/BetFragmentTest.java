/*
 * Robolectric tests of the bet screen, each opening one bet by id for a logged-in user and polling
 * with AppTestRunner.waitFor until the backend's answers are on screen. Each test goes through
 * bet(), which logs in, starts BetActivity with the "bid" extra through the shared TestScreens,
 * then loads the user. comments() reads the visible comment texts, and the @After hook closes
 * every screen the test started. One test types an @-mention, picks it from the suggestion popup
 * and posts it; another leaves the screen and returns to see the bet's status change.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.activitys.BetActivity;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import widgets.EditTagText;

/** One bet with its comments: reading them, writing one with an @-mention, the own bet kept live. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BetFragmentTest {
    /**
     * Records every activity started through screens.start, so close() can shut them all after
     * each test.
     */
    private final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    /**
     * Login runs before start, so the screen is created with this user's session already in place;
     * the activity is returned while its bet may still be loading.
     */
    private BetActivity bet(String bid, String user, String token) {
        TestScreens.login(user, token);
        BetActivity a = screens.start(BetActivity.class, new Intent(RuntimeEnvironment.getApplication(), BetActivity.class).putExtra("bid", bid));
        TestScreens.loadUser();
        return a;
    }

    /**
     * Collects the text of each message_txt under the comment list; views that are not shown are
     * skipped, so the result matches what is on screen.
     */
    private static List<String> comments(BetActivity a) {
        List<String> t = new ArrayList<>();
        for (View v : TestScreens.find(a.findViewById(R.id.list_1), R.id.message_txt)) if (v.isShown()) t.add(((TextView) v).getText().toString());
        return t;
    }

    @Test
    public void showsTheBetAndItsComments() {
        BetActivity a = bet("102", "4", "tok-sara-4");
        // Waiting for one comment proves the list has loaded, so the next assertion needs no wait
        // of its own.
        AppTestRunner.waitFor(() -> comments(a).contains("Il Milan la pareggia secondo me"));
        assertTrue(comments(a).contains("Copiata, speriamo bene"));
        assertEquals("Giulia Bianchi", ((TextView) TestScreens.shown(a, R.id.name_txt)).getText().toString());
    }

    @Test
    public void writesACommentThatMentionsAPlayer() {
        BetActivity a = bet("103", "4", "tok-sara-4");
        AppTestRunner.waitFor(() -> comments(a).contains("Peccato, per un gol!"));
        EditTagText text = a.findViewById(R.id.postcomment_txt);
        text.requestFocus();
        text.setText("Coraggio ");
        // The "@gi" goes in by append after setText, so it is typed at the end of the field; the
        // prefix is expected to match exactly one player (checked below).
        text.append("@gi");
        // Moves the main looper's clock on by 600 ms, so work the field posted with a delay can
        // run before the popup is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppTestRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The suggestions are read from the newest popup window recorded by the application's
        // shadow.
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tag_lst);
        assertEquals(1, suggestions.getCount());
        suggestions.performItemClick(null, 0, 0);
        // Picking the suggestion replaces "@gi" with a tag that holds the player's id, so the
        // tagged text reads "Coraggio [@2] ", with a trailing space.
        assertEquals("Coraggio [@2] ", text.getTextWithTags());
        a.findViewById(R.id.postcomment_btn).performClick();
        // The posted comment shows the tag rendered as the player's name, not as its id.
        AppTestRunner.waitFor(() -> comments(a).contains("Coraggio Giulia Bianchi"));
        // the bet above the comments is loaded again, and can take the next comment
        AppTestRunner.waitFor(() -> ((BetFragment) Nav.frag()).currentBet != null);
    }

    @Test
    public void keepsTheOwnOpenBetLive() {
        BetActivity a = bet("104", "2", "tok-giulia-2");
        TextView state = a.findViewById(R.id.status_txt);
        // contentEquals compares the resource string with the view's CharSequence without
        // converting it first.
        AppTestRunner.waitFor(() -> a.getString(R.string.waiting).contentEquals(state.getText()));
        // The status view is kept from before, so the change to live is seen on the same view
        // after the screen comes back to the front.
        screens.leaveAndReturn(a);
        AppTestRunner.waitFor(() -> a.getString(R.string.live).contentEquals(state.getText()));
    }
}
