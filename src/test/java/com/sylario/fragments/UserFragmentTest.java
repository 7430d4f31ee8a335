/*
 * Tests the profile screen inside GeneralActivity, logged in as user 1, whose own profile shows
 * first. profileShown waits until the shown UserFragment displays a given name, tabs counts the
 * tab buttons tagged with a TabElement, and statsTab clicks the stats tab and waits for its
 * figures. Other checks feed headPost directly with elements built from JSON and read a chart's
 * private data by reflection. follows asks the server for the follow list, so the follow toggle is
 * checked against server state and not only against the button.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import android.widget.ListView;

import com.brirenex.cavagrande.ImageViewActivity;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.objects.TabElement;
import com.brirenex.cavagrande.utils.NetUtils;
import com.github.mikephil.charting.charts.Chart;
import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.ChallengeActivity;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.GeneralActivityTest;
import com.sylario.activitys.MainActivity;
import com.sylario.objects.StatsElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class UserFragmentTest {

    GeneralActivity activity;

    @Before
    public void home() {
        GeneralActivityTest.shot(1, 4);
        activity = GeneralActivityTest.home("1", "tok-mario-1");
    }

    UserFragment profileShown(String name) {
        // Matching the name as well as the fragment type stops a previous profile still on screen
        // from ending the wait.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment && Nav.frag().getView() != null
                && name.equals(text(Nav.frag().getView(), R.id.name_txt)));
        return (UserFragment) Nav.frag();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The tab buttons the profile shows. */
    static int tabs(UserFragment f) {
        ViewGroup group = f.getView().findViewById(R.id.radioGroup);
        int n = 0;
        // Only children tagged with a TabElement count, so other views in the group are ignored.
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i).getTag() instanceof TabElement) n++;
        return n;
    }

    @After
    public void close() {
        GeneralActivityTest.closeAll();
    }

    @Test
    public void ownProfileHeaderAndAvatar() {
        View header = profileShown("Mario Rossi").getView();
        assertEquals("2", text(header, R.id.followers_txt));
        assertEquals("2", text(header, R.id.following_txt));
        assertEquals("2", text(header, R.id.level));
        assertEquals("12", text(header, R.id.diamond));
        assertTrue(text(header, R.id.nextcoin_txt).startsWith("1"));
        assertTrue(text(header, R.id.status).length() > 0);
        // The follow button is hidden on one's own profile.
        assertEquals(View.GONE, header.findViewById(R.id.follow_btn).getVisibility());
        // own profile: missions, stats, bets
        assertEquals(3, tabs((UserFragment) Nav.frag()));

        header.findViewById(R.id.avatar_img).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayExtra(ImageViewActivity.EXTRA_URLS)[0].endsWith("/users/mario.png"));
    }

    @Test
    public void anotherProfileFollowAndChallenge() {
        profileShown("Mario Rossi");
        Nav.user("4", "Sara Neri");
        UserFragment sara = profileShown("Sara Neri");
        View header = sara.getView();
        // Another player's profile shows two tabs, against three on one's own.
        assertEquals(2, tabs(sara));
        ToggleButton follow = header.findViewById(R.id.follow_btn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertFalse(follow.isChecked());

        follow.performClick();
        // The toggle flips at once, before any answer; follows(4) then confirms that the server
        // recorded the follow.
        assertTrue(follow.isChecked());
        AppTestRunner.waitFor(() -> follows(4));
        assertTrue(follow.isChecked());
        follow.performClick();
        AppTestRunner.waitFor(() -> !follows(4));
        assertFalse(follow.isChecked());

        header.findViewById(R.id.challenge_btn).performClick();
        Intent challenge = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), challenge.getComponent().getClassName());
        assertEquals("4", challenge.getStringExtra("pid"));
        // The whole user object travels as a serializable extra, alongside its id as the string
        // pid.
        assertEquals(4, ((UserElement) challenge.getSerializableExtra("puser")).id);
    }

    @Test
    public void aProfileWithoutATitleYetFillsTheHeader() throws Exception {
        UserFragment own = profileShown("Mario Rossi");
        // a player's profile as the server sends it before the player has a title
        own.headPost(new UserElement(new JSONObject("{\"id\":7,\"first_name\":\"Nina\",\"last_name\":\"Sala\",\"level\":1}")));
        View header = own.getView();
        assertEquals("Nina Sala", text(header, R.id.name_txt));
        // Id 7 is not the logged user, so the follow button shows.
        assertEquals(View.VISIBLE, header.findViewById(R.id.follow_btn).getVisibility());
    }

    /** Opens the stats tab of this profile, once its first stats are shown. */
    static StatsUserFragment statsTab(UserFragment profile) {
        ViewGroup group = profile.getView().findViewById(R.id.radioGroup);
        // Clicks every tab whose TabElement targets StatsUserFragment.
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i).getTag() instanceof TabElement
                    && ((TabElement) group.getChildAt(i).getTag()).fragmentClass == StatsUserFragment.class)
                group.getChildAt(i).performClick();
        // Waits until the selected tab is the stats fragment, has a view, and shows a non-empty
        // total coins figure.
        AppTestRunner.waitFor(() -> profile.getSelectedTab() instanceof StatsUserFragment && profile.getSelectedTab().getView() != null
                && text(profile.getSelectedTab().getView(), R.id.totalcoin_txt).length() > 0);
        return (StatsUserFragment) profile.getSelectedTab();
    }

    @Test
    public void statsTab() {
        View stats = statsTab(profileShown("Mario Rossi")).getView();
        // win rate and yield come from the profile: chances 62.5, roe 0.18
        assertEquals("62%", text(stats, R.id.win_rate_txt));
        assertEquals("18%", text(stats, R.id.yield_txt));
    }

    /** The data a chart holds (none: it shows its no-data text). */
    static Object data(Chart<?> chart) throws ReflectiveOperationException {
        // mData is a private field of Chart, so it is read by reflection; null means the chart
        // holds no data.
        Field data = Chart.class.getDeclaredField("mData");
        data.setAccessible(true);
        return data.get(chart);
    }

    @Test
    public void statsOfAPeriodWithoutPlaysShowNoCharts() throws Exception {
        StatsUserFragment stats = statsTab(profileShown("Mario Rossi"));
        assertNotNull(data(stats.chart));
        assertNotNull(data(stats.pie));
        assertEquals(View.VISIBLE, stats.pie_lay.getVisibility());

        // the stats of a period without plays
        stats.headPost(new StatsElement(new JSONObject("{\"profit_graph\":[],\"bets_graph\":[],\"profit\":0}")));
        assertNull(data(stats.chart));
        assertNull(data(stats.pie));
        assertEquals(View.GONE, stats.pie_lay.getVisibility());
    }

    @Test
    public void followersListOpensProfiles() {
        View header = profileShown("Mario Rossi").getView();
        ((View) header.findViewById(R.id.followers_txt).getParent()).performClick();
        // Clicking the parent of the followers count opens FollowFragment; the wait then requires
        // at least two listed users.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof FollowFragment && list(Nav.frag()) != null
                && list(Nav.frag()).getAdapter() != null && list(Nav.frag()).getAdapter().getCount() >= 2);
        ListView list = list(Nav.frag());
        list.getAdapter().getView(0, null, list).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment);
    }

    /** Whether the logged user follows id, as the server says now. */
    static boolean follows(int id) {
        AtomicReference<int[]> ids = new AtomicReference<>();
        // WEB_NO_CACHE asks the server directly, so a cached list cannot hide the follow change.
        API.getFollow().vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<int[]>() {
            @Override
            public void onComplete(int[] result) {
                ids.set(result);
            }
        });
        // Polls until onComplete has stored the ids; if the listener is never called, the wait
        // does not end with a result.
        AppTestRunner.waitFor(() -> ids.get() != null);
        for (int i : ids.get())
            if (i == id) return true;
        return false;
    }

    static ListView list(BaseFragment f) {
        // Returns null while the fragment has no view, so waitFor conditions can call it before
        // inflation.
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list_1);
    }
}
