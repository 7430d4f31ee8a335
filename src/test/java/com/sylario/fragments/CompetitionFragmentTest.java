package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.activitys.GeneralActivity;
import com.sylario.objects.UserElement;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import widgets.SwipeActionLayout;

/** One competition's leaderboard: the countdown, the players' search and following a player by the row's swipe button. */
@RunWith(AppTestRunner.class)
public class CompetitionFragmentTest {

    final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    /** The adapter's rows showing the given name. */
    static boolean listed(ListView list, String name) {
        return row(list, name) >= 0;
    }

    /** The index of the adapter's row showing the given name, or -1. */
    public static int row(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.title_txt);
            if (t != null && name.equals(t.getText().toString())) return i;
        }
        return -1;
    }

    static TextView followButton(ListView list, int row) {
        return ((SwipeActionLayout) list.getAdapter().getView(row, null, list)).getActionButton(0).textView;
    }

    @Test
    public void countdownSearchAndFollowBySwipe() {
        TestScreens.login("5", "tok-paolo-5");
        GeneralActivity home = screens.start(GeneralActivity.class);
        TestScreens.loadUser();
        Nav.competition("301");
        AppTestRunner.waitFor(() -> Nav.frag() instanceof CompetitionFragment);
        View root = Nav.frag().getView();
        ListView users = root.findViewById(R.id.list_1);
        AppTestRunner.waitFor(() -> listed(users, "Luca Verdi") && listed(users, "Giulia Bianchi"));

        // the competition ends 5 days after the server started
        String left = ((TextView) root.findViewById(R.id.time_txt)).getText().toString();
        assertTrue(left, left.matches("4g - 23h - 5\\dm"));

        // the search waits for the typing to pause, then lists only the matching players
        ((EditText) root.findViewById(R.id.search_txt)).setText("luc");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppTestRunner.waitFor(() -> listed(users, "Luca Verdi") && !listed(users, "Giulia Bianchi"));

        // follow by the row's swipe button: the server's answer flips it
        int luca = row(users, "Luca Verdi");
        assertEquals("Segui", followButton(users, luca).getText().toString());
        followButton(users, luca).performClick();
        AppTestRunner.waitFor(() -> ((UserElement) users.getAdapter().getItem(luca)).is_following);
        assertEquals("Non seguire", followButton(users, luca).getText().toString());
    }
}
