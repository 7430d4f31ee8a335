/*
 * Checks, on an xhdpi configuration, that the rank labels on three screens are drawn at
 * R.dimen.rank_text_1: challenge rows, the general ranking and the players list. Each test logs in
 * as user 1 through GeneralActivityTest.home, reaches its screen and waits for the list to fill.
 * It then passes the rank TextViews to assertRankSize. All activities are closed after each test.
 */
package com.sylario.adapters;

import static com.sylario.fragments.RankingsFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.ChallengeActivity;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.GeneralActivityTest;
import com.sylario.activitys.MainActivity;
import com.sylario.fragments.MenuFragment;
import com.sylario.fragments.PlayersFragment;
import com.sylario.fragments.RankFragment;
import com.sylario.fragments.RankingsFragment;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** On a dense screen the rank of a list row is drawn at its dimension's size, not at that size scaled once more. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RankTextSizeTest {

    @After
    public void close() {
        GeneralActivityTest.closeAll();
    }

    /** A one-digit rank (all the stand-in's ranks are) takes rank_text_1, in pixels. */
    static void assertRankSize(TextView rank) {
        // The rank must be one digit followed by a degree sign; a two-digit rank such as "12°"
        // fails here, since only the one-digit dimension is checked. The text doubles as the
        // failure message.
        assertTrue(rank.getText().toString(), rank.getText().toString().matches("[0-9]\u00b0"));
        // getDimension already returns pixels scaled for density, and getTextSize reports pixels
        // too. A size of 14sp gives 28px at xhdpi; a row that scaled it once more would report 56
        // and fail.
        assertEquals(rank.getResources().getDimension(R.dimen.rank_text_1), rank.getTextSize(), 0.01);
    }

    @Test
    public void challengeRowsShowBothRanksAtTheirSize() {
        GeneralActivity home = GeneralActivityTest.home("1", "tok-mario-1");
        ChallengeActivity activity = GeneralActivityTest.open(ChallengeActivity.class,
                new Intent(home, ChallengeActivity.class).putExtra("pid", "1"));
        // The challenge list fills asynchronously, so the test waits until challengeRow finds a
        // row.
        AppTestRunner.waitFor(() -> challengeRow(activity) != null);
        View challenge = challengeRow(activity);
        assertRankSize(challenge.findViewById(R.id.rank_txt));
        assertRankSize(challenge.findViewById(R.id.rank2_txt));
    }

    /** The first challenge row on screen. */
    static View challengeRow(ChallengeActivity activity) {
        ListView list = activity.findViewById(R.id.list_1);
        // If list_1 is not there yet, the loop ends at once and null is returned. Only rows
        // carrying a second rank view count as challenge rows.
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.rank2_txt) != null) return list.getChildAt(i);
        return null;
    }

    @Test
    public void rankingRowsShowTheRankAtItsSize() {
        GeneralActivity home = GeneralActivityTest.home("1", "tok-mario-1");
        home.findViewById(R.id.competitions_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankingsFragment);
        home.findViewById(R.id.rank_opt).performClick();
        // row() from RankingsFragmentTest finds the row whose rankname_txt equals the given title,
        // or null, so it serves as the wait condition.
        AppTestRunner.waitFor(() -> row(home.findViewById(R.id.list_1), R.id.rankname_txt, "Classifica generale") != null);
        row(home.findViewById(R.id.list_1), R.id.rankname_txt, "Classifica generale").performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankFragment && Nav.frag().getView() != null);
        ListView players = Nav.frag().getView().findViewById(R.id.list_1);
        AppTestRunner.waitFor(() -> players.getAdapter() != null && players.getAdapter().getCount() >= 5);
        // The row is built fresh from the adapter instead of being read from the screen, so the
        // check does not depend on the list having been laid out.
        assertRankSize(players.getAdapter().getView(0, null, players).findViewById(R.id.rank_txt));
    }

    @Test
    public void playerRowsShowTheRankAtItsSize() {
        GeneralActivityTest.home("1", "tok-mario-1");
        // Loads the fragment that the menu keeps at the players index straight through Nav,
        // without tapping the menu.
        Nav.loadFragment(MainActivity.menuAt(MenuFragment.mnPLAYERS), "players");
        AppTestRunner.waitFor(() -> Nav.frag() instanceof PlayersFragment && Nav.frag().getView() != null
                && ((ListView) Nav.frag().getView().findViewById(R.id.list_1)).getAdapter() != null
                && ((ListView) Nav.frag().getView().findViewById(R.id.list_1)).getAdapter().getCount() >= 5);
        ListView players = Nav.frag().getView().findViewById(R.id.list_1);
        // With header views, ListView's adapter counts the headers first, so the first player row
        // sits at the header count.
        int first = players.getHeaderViewsCount();
        assertRankSize(players.getAdapter().getView(first, null, players).findViewById(R.id.rank_txt));
    }
}
