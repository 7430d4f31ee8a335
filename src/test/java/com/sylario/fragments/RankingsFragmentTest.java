/*
 * Exercises the competitions screen reached from the navbar. One list (list_2, a RecyclerView)
 * holds competitions, and another (list_1) holds the rankings shown after rank_opt is clicked.
 * Each test logs in as user 1, moves through the app by clicking views, and polls with
 * AppTestRunner.waitFor because the lists fill only after asynchronous loads. The static helpers
 * find a row by its text, the competition message dialog, and a competition's favourite flag read
 * from the adapter; RankFragmentTest reuses row.
 */
package com.sylario.fragments;

import static com.sylario.activitys.ChallengeActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.objects.RankingElement;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.utils.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The navbar's competitions screen: competitions (favourite, subscribe, open one) and rankings (open one). */
@RunWith(AppTestRunner.class)
public class RankingsFragmentTest {

    /** The row of a list (ListView or RecyclerView) whose text view shows the given text. */
    public static View row(ViewGroup list, int textId, String text) {
        // Only children currently laid out are scanned, so a row scrolled out of view is not
        // found. A null list, meaning the view is not there yet, yields null, which keeps waitFor
        // polling.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            // A child without the given text view is skipped rather than causing a
            // NullPointerException.
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void competitionSubscribedThenOpened() {
        GeneralActivity home = logIn("1", "tok-mario-1");
        home.findViewById(R.id.competitions_btn).performClick();
        AppTestRunner.waitFor(() -> row(home.findViewById(R.id.list_2), R.id.rankname_txt, "Sfida Serie A") != null);
        View row = row(home.findViewById(R.id.list_2), R.id.rankname_txt, "Sfida Serie A");
        assertEquals("Non iscritto", ((TextView) row.findViewById(R.id.tab_txt)).getText().toString());

        // favourite: the star follows the server's answer
        row.findViewById(R.id.favorite).performClick();
        // The wait reads RankingElement.favorite from the adapter's model, not the star view, so
        // it ends only once that element has been updated.
        AppTestRunner.waitFor(() -> favourite(home, "Sfida Serie A"));

        // subscribe: the server's message, then OK opens the competition
        row.findViewById(R.id.subscribe).performClick();
        // Other popups may be showing at the same time, so the dialog is picked by having an
        // al_msg_txt view rather than by being the latest one.
        AppTestRunner.waitFor(() -> competitionDialog() != null);
        Dialog dialog = competitionDialog();
        assertEquals("Iscrizione inviata: buona fortuna!", ((TextView) dialog.findViewById(R.id.al_msg_txt)).getText().toString());
        dialog.findViewById(R.id.al_ok_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof CompetitionFragment);

        // the leaderboard with Mario pinned, now subscribed
        ListView users = Nav.frag().getView().findViewById(R.id.list_1);
        // Both the other player and the logged user must be listed before the pinned row is read,
        // since the leaderboard loads asynchronously.
        AppTestRunner.waitFor(() -> CompetitionFragmentTest.listed(users, "Paolo Gallo") && CompetitionFragmentTest.listed(users, "Mario Rossi"));
        AppTestRunner.waitFor(() -> "Mario Rossi".equals(((TextView) home.findViewById(R.id.your_lay).findViewById(R.id.title_txt)).getText().toString()));
        assertEquals(View.GONE, home.findViewById(R.id.closed_lay).getVisibility());
    }


    @Test
    public void competitionAskedForOpensOnceThoughTheListReloads() {
        GeneralActivity home = logIn("1", "tok-mario-1");
        // as the mission dialog opens a competition
        Nav.loadFragment(Nav.getCompetitionsFragment(0, "competition-302"), "competition");
        AppTestRunner.waitFor(() -> Nav.frag() instanceof CompetitionFragment);
        assertEquals(302, Nav.frag().getArguments().getInt("id"));
        // Going up one level must land on RankingsFragment, the screen behind the opened
        // competition.
        Nav.up(1);
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankingsFragment);

        // a pull to refresh of the competitions
        SwipeRefreshLayout pull = (SwipeRefreshLayout) home.findViewById(R.id.list_2).getParent();
        pull.setRefreshing(true);
        Nav.frag().reload();
        AppTestRunner.waitFor(() -> !pull.isRefreshing());
        // The reload has finished once the spinner stops, and the screen must still be
        // RankingsFragment: the earlier request for competition 302 must not open it a second
        // time.
        assertTrue(Nav.frag() instanceof RankingsFragment);
    }

    @Test
    public void refreshWithoutCompetitionsStopsTheSpinner() {
        GeneralActivity home = logIn("1", "tok-mario-1");
        home.findViewById(R.id.competitions_btn).performClick();
        // Waiting until lastOriginHead is WEB makes sure the data shown came from the web before
        // the test replaces it through headPost.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankingsFragment && ((RankingsFragment) Nav.frag()).lastOriginHead == NetUtils.Origin.WEB);
        RankingsFragment rankings = (RankingsFragment) Nav.frag();
        RecyclerView list = home.findViewById(R.id.list_2);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        int shown = list.getAdapter().getItemCount();
        assertTrue(shown > 0);

        // the refresh fails: the competitions stay
        pull.setRefreshing(true);
        // headPost is called directly; a null array stands for a failed load, which must stop the
        // spinner and leave the current items in place.
        rankings.headPost(null, 0);
        assertFalse(pull.isRefreshing());
        assertEquals(shown, list.getAdapter().getItemCount());

        // the refresh finds none left
        pull.setRefreshing(true);
        // An empty array is an answer with no competitions, so the spinner stops and the list
        // empties; null and empty are handled differently.
        rankings.headPost(new RankingElement[0], 0);
        assertFalse(pull.isRefreshing());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The showing competition dialog (other popups, e.g. free coins, may show meanwhile). */
    static Dialog competitionDialog() {
        // A dialog is returned only while isShowing is true, so dismissed dialogs that the shadow
        // still lists are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.al_msg_txt) != null) return d;
        return null;
    }

    /**
     * Reads the RankingElement behind each adapter position, so the result reflects model state.
     * It returns false when no competition has that title, which keeps waitFor polling.
     */
    static boolean favourite(GeneralActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.list_2);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            com.sylario.objects.RankingElement r = ((com.sylario.adapters.CompetitionListAdapter) adapter).getItem(i);
            if (r.title.equals(title)) return r.favorite;
        }
        return false;
    }

    @Test
    public void rankingOpensItsLeaderboard() {
        GeneralActivity home = logIn("1", "tok-mario-1");
        home.findViewById(R.id.competitions_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankingsFragment);
        home.findViewById(R.id.rank_opt).performClick();
        AppTestRunner.waitFor(() -> row(home.findViewById(R.id.list_1), R.id.rankname_txt, "Classifica generale") != null);

        row(home.findViewById(R.id.list_1), R.id.rankname_txt, "Classifica generale").performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankFragment);
        ListView players = Nav.frag().getView().findViewById(R.id.list_1);
        AppTestRunner.waitFor(() -> players.getAdapter() != null && players.getAdapter().getCount() >= 5);
        // getView(0, null, players) builds a fresh row view from the adapter instead of reading a
        // child that has been laid out.
        View first = players.getAdapter().getView(0, null, players);
        assertEquals("Giulia Bianchi", ((TextView) first.findViewById(R.id.title_txt)).getText().toString());
        assertEquals("1\u00b0", ((TextView) first.findViewById(R.id.rank_txt)).getText().toString());

        // the row's sliding content takes the tap
        View content = first.findViewById(R.id.title_txt);
        while (content.getParent() != first) content = (View) content.getParent();
        // The loop stops at the view whose parent is the row itself, so this clicks the row's
        // top-level child. If the title were already a direct child, the loop would not run and
        // the title itself would be clicked.
        content.performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment);
        assertNotNull(Nav.frag());
    }
}
