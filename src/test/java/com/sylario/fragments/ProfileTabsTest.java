/*
 * Tests the bets tab of a profile and the standalone profile screen. Before each test the home
 * screen is opened for user 1, and afterwards every screen is closed. betsTab() waits for the
 * UserFragment showing a given name, taps the radio child whose TabElement opens BetsUserFragment
 * and returns that tab. ids() and waitIds() compare the listed bet ids as sorted sets, so order
 * and repeats do not matter.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.brirenex.cavagrande.objects.TabElement;
import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivityTest;
import com.sylario.activitys.ProfileActivity;
import com.sylario.objects.BetElement;
import com.sylario.utils.Nav;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The profile's bets tab (own and another user's, with its filters) and the standalone profile screen. */
@RunWith(AppTestRunner.class)
public class ProfileTabsTest {

    @Before
    public void home() {
        // shot must run before home opens the home screen for user 1.
        GeneralActivityTest.shot(1, 4);
        GeneralActivityTest.home("1", "tok-mario-1");
    }

    @After
    public void close() {
        GeneralActivityTest.closeAll();
    }

    /** Opens the bets tab of the profile shown with this name. */
    static BetsUserFragment betsTab(String name) {
        // The name check keeps a previously shown profile from matching while the requested one is
        // still loading.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment && Nav.frag().getView() != null
                && name.equals(UserFragmentTest.text(Nav.frag().getView(), R.id.name_txt)));
        UserFragment profile = (UserFragment) Nav.frag();
        ViewGroup group = profile.getView().findViewById(R.id.radioGroup);
        // Children whose tag is not a TabElement are skipped; any child whose TabElement names
        // BetsUserFragment is clicked.
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i).getTag() instanceof TabElement
                    && ((TabElement) group.getChildAt(i).getTag()).fragmentClass == BetsUserFragment.class)
                group.getChildAt(i).performClick();
        AppTestRunner.waitFor(() -> profile.getSelectedTab() instanceof BetsUserFragment);
        return (BetsUserFragment) profile.getSelectedTab();
    }

    /** The ids of the bets listed. */
    static Set<Long> ids(BetsUserFragment f) {
        // Only the first list in aList is read; the TreeSet drops duplicates and sorts the ids.
        Set<Long> ids = new TreeSet<>();
        for (BetElement b : f.aList.get(0)) ids.add(b.bet_id);
        return ids;
    }

    static void waitIds(BetsUserFragment f, Long... ids) {
        // For example, waitIds(f, 101L, 107L) waits until the set is exactly {101, 107}; an extra
        // or a missing id keeps it waiting.
        AppTestRunner.waitFor(() -> ids(f).equals(new TreeSet<>(java.util.List.of(ids))));
    }

    @Test
    public void ownBetsFilteredByStateWithLiveUpdates() {
        BetsUserFragment bets = betsTab("Mario Rossi");
        // User 1's own list holds bets 101 and 107; exactly one listener is registered for live
        // updates.
        waitIds(bets, 101L, 107L);
        // own open bets listen for live updates
        assertEquals(1, bets.registered.size());
        // the state filter: waiting bets only
        bets.filters.state_grp.getChildAt(1).performClick();
        waitIds(bets, 107L);
        // State index 1 keeps only 107; index 2 keeps only 101.
        bets.filters.state_grp.getChildAt(2).performClick();
        waitIds(bets, 101L);
    }

    @Test
    public void anotherUsersBets() {
        // Opens user 2's profile; another user's bets register no live listeners.
        Nav.user("2", "Giulia Bianchi");
        BetsUserFragment bets = betsTab("Giulia Bianchi");
        waitIds(bets, 102L, 104L, 108L);
        assertTrue(bets.registered.isEmpty());
        // one match only, then lost ones among them
        bets.filters.match_grp.getChildAt(1).performClick();
        // Match index 1 leaves 104 and 108; state index 3, lost, then leaves only 108.
        waitIds(bets, 104L, 108L);
        bets.filters.state_grp.getChildAt(3).performClick();
        waitIds(bets, 108L);
    }

    @Test
    public void profileScreenOpensOnItsBets() {
        // The screen takes the user from the "pid" and "pname" extras and shows the bets tab under
        // the tag "bets".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("pid", "2").putExtra("pname", "Giulia Bianchi");
        ProfileActivity profile = GeneralActivityTest.open(ProfileActivity.class, intent);
        AppTestRunner.waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("bets") instanceof BetsUserFragment);
        waitIds((BetsUserFragment) profile.getSupportFragmentManager().findFragmentByTag("bets"), 102L, 104L, 108L);
    }
}
