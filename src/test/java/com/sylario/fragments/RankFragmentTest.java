/*
 * Drives the app from login, through the competitions screen, into the general ranking, and checks
 * the row pinned for the logged user. That row must be visible, show position 2° and use the text
 * size of the rank_text_1 dimension. Under the xhdpi qualifier that dimension resolves to pixels
 * at twice the baseline density, so the size check compares pixels and not the dp value.
 */
package com.sylario.fragments;

import static com.sylario.activitys.ChallengeActivityTest.logIn;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.utils.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A ranking's leaderboard with the logged user's own row, on a screen of twice the baseline density. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RankFragmentTest {

    @Test
    public void ownPositionHasTheSizeOfItsDimension() {
        GeneralActivity home = logIn("1", "tok-mario-1");
        home.findViewById(R.id.competitions_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankingsFragment);
        home.findViewById(R.id.rank_opt).performClick();
        AppTestRunner.waitFor(() -> RankingsFragmentTest.row(home.findViewById(R.id.list_1), R.id.rankname_txt, "Classifica generale") != null);
        RankingsFragmentTest.row(home.findViewById(R.id.list_1), R.id.rankname_txt, "Classifica generale").performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankFragment && Nav.frag().getView() != null);

        RankFragment rank = (RankFragment) Nav.frag();
        assertEquals(View.VISIBLE, rank.your_lay.getVisibility());
        assertEquals("2\u00b0", rank.rank_txt.getText().toString());
        // getDimension returns pixels, the same unit getTextSize reports, so the two compare
        // directly; the 0.01 tolerance absorbs float rounding.
        assertEquals(home.getResources().getDimension(R.dimen.rank_text_1), rank.rank_txt.getTextSize(), 0.01f);
    }
}
