/*
 * Drives home's secondary screens under Robolectric. Each test logs a user in through home(),
 * moves with Nav or a tap, and polls AppTestRunner.waitFor until the expected fragment or list
 * data is in place, because navigation and loads finish asynchronously. The bets test reads tab
 * contents through ids(). The Facebook test hands a built login result back to the activity
 * through reflection into the SDK. The coach-mark test relies on dismissCoachMark and find()
 * walking the decor view tree. close() runs after every test.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.GeneralActivityTest;
import com.sylario.activitys.MainActivity;
import com.sylario.activitys.PlayActivity;
import com.sylario.objects.BetElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import widgets.CustomShowcaseView;

/** What home reaches beyond its main screens: the old menu's bets and search, players, city suggestions, Facebook, coach marks. */
@RunWith(AppTestRunner.class)
public class HomeExtrasTest {

    /**
     * Runs after each test and calls GeneralActivityTest.closeAll, so screens opened by one test
     * are handled there before the next test starts.
     */
    @After
    public void close() {
        GeneralActivityTest.closeAll();
    }

    /**
     * Every test in this class starts here. It passes 0, 1, 2 and 4 to GeneralActivityTest.shot,
     * then opens home for the given id and token through GeneralActivityTest.home.
     */
    static GeneralActivity home(String id, String token) {
        GeneralActivityTest.shot(0, 1, 2, 4);
        return GeneralActivityTest.home(id, token);
    }

    /**
     * Puts the bet_id of each bet in tab list number list into a TreeSet. Duplicates collapse and
     * order stops mattering, so equals() against an expected set works. For example, bets 105,
     * 102, 105 give {102, 105}.
     */
    static Set<Long> ids(BetsFragment f, int list) {
        Set<Long> ids = new TreeSet<>();
        for (BetElement b : f.aList.get(list)) ids.add(b.bet_id);
        return ids;
    }

    @Test
    public void oldMenuBetsTabs() {
        home("1", "tok-mario-1");
        Nav.menu();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof MenuFragment && Nav.frag().getView() != null);
        ListView entries = Nav.frag().getView().findViewById(R.id.menu_lst);
        // Adapter positions count the header views first. The bets entry is the second real entry,
        // so it sits at headers + 1; with one header that is position 2.
        int bets = entries.getHeaderViewsCount() + 1;
        // performItemClick takes a row view, a position and an id; the position is passed as the
        // id as well.
        entries.performItemClick(entries.getAdapter().getView(bets, null, entries), bets, bets);
        // Waits until tab 0 holds nine distinct bets, so the data has loaded before any radio
        // button is touched.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof BetsFragment && ids((BetsFragment) Nav.frag(), 0).size() == 9);
        BetsFragment f = (BetsFragment) Nav.frag();
        // the waiting tab: open bets only, its list shown in place of the first
        f.getView().findViewById(R.id.radio1).performClick();
        // Waits on equality with exactly these five ids rather than on a size, so a list that has
        // only partly loaded cannot pass.
        AppTestRunner.waitFor(() -> ids(f, 1).equals(new TreeSet<>(Arrays.asList(102L, 104L, 105L, 107L, 109L))));
        assertTrue(f.it(1).isShown());
        assertFalse(f.it(0).isShown());
        // The third radio button must settle list 3 on exactly bets 103 and 108.
        f.getView().findViewById(R.id.radio3).performClick();
        AppTestRunner.waitFor(() -> ids(f, 3).equals(new TreeSet<>(Arrays.asList(103L, 108L))));
    }

    @Test
    public void followFromThePlayersList() {
        home("1", "tok-mario-1");
        // Opens the players directory directly, with the menu entry at MenuFragment.mnPLAYERS and
        // the tag "players".
        Nav.loadFragment(MainActivity.menuAt(MenuFragment.mnPLAYERS), "players");
        // Each link of the chain is checked for null in turn, because the list and its adapter
        // appear after the fragment does; at least five rows must be present before the scan.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof PlayersFragment && UserFragmentTest.list(Nav.frag()) != null
                && UserFragmentTest.list(Nav.frag()).getAdapter() != null && UserFragmentTest.list(Nav.frag()).getAdapter().getCount() >= 5);
        ListView list = UserFragmentTest.list(Nav.frag());
        ListAdapter rows = list.getAdapter();
        // Scans every row, skips items that are not a UserElement, and taps the follow button on
        // the row built for the user with id 4.
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof UserElement && ((UserElement) rows.getItem(i)).id == 4)
                rows.getView(i, null, list).findViewById(R.id.follow_btn).performClick();
        // Passes once UserFragmentTest.follows reports that user 4 is followed.
        AppTestRunner.waitFor(() -> UserFragmentTest.follows(4));
    }

    @Test
    public void menuSearcherOpensAProfile() {
        GeneralActivity activity = home("1", "tok-mario-1");
        Nav.menu();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof MenuFragment && Nav.frag().getView() != null);
        EditText search = Nav.frag().getView().findViewById(R.id.search_txt);
        // Typing into the menu's search field is what moves it into the popup, and the next lines
        // check that by comparing root views.
        search.setText("bian");
        // the field moved into the full-screen popup
        View popup = search.getRootView();
        assertFalse(popup == activity.getWindow().getDecorView());
        // Advances the main looper by 500 ms so that work posted with a delay after typing can run
        // before the results are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView results = popup.findViewById(R.id.search_lst);
        // Results start after the header rows, so the first result is at the header count. The
        // search must give exactly one result, the user with id 2.
        int row = results.getHeaderViewsCount();
        AppTestRunner.waitFor(() -> results.getAdapter().getCount() == row + 1);
        assertEquals(2, ((UserElement) results.getAdapter().getItem(row)).id);
        // a tap on the row above the results opens nothing and leaves the popup up
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // The popup is still up, because the field's root view has not changed.
        assertTrue(search.getRootView() == popup);
        // Tapping the real result opens UserFragment with pid "2" and takes the field out of the
        // popup.
        results.performItemClick(results.getAdapter().getView(row, null, results), row, row);
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment && "2".equals(Nav.frag().getArguments().getString("pid")));
        assertFalse(search.getRootView() == popup);
    }

    @Test
    public void editProfileSuggestsCities() {
        GeneralActivity activity = home("5", "tok-paolo-5");
        Nav.editUser();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof EditUserFragment && Nav.frag().getView() != null);
        // Two typed letters start the city lookup; the looper then runs 500 ms ahead so delayed
        // work can fire.
        AutoCompleteTextView birthplace = activity.findViewById(R.id.birthplace_txt);
        birthplace.setText("Mo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the answer comes after the field has filtered its (empty) list, and shows without another keystroke
        AppTestRunner.waitFor(() -> birthplace.getAdapter().getCount() == 2);
        // Exactly two suggestions are expected, and in this order.
        assertEquals("Monza", birthplace.getAdapter().getItem(0));
        assertEquals("Modena", birthplace.getAdapter().getItem(1));
    }

    @Test
    public void settingsConnectsFacebook() throws Exception {
        GeneralActivity activity = home("5", "tok-paolo-5");
        Nav.settings();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof SettingsFragment && Nav.frag().getView() != null);
        View facebook = activity.findViewById(R.id.facebook_btn);
        facebook.performClick();
        // The tap starts the SDK login activity for a result. Its intent carries the request that
        // the reply has to wrap.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();

        // the SDK answers with a token for this user
        AccessToken token = new AccessToken("fb-token-5", "1234567890", "100000000000005", Arrays.asList("public_profile", "email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Looks up the SDK's internal profile cache by reflection and stores the token's user id
        // and a name under that token.
        Class<?> cache = Class.forName("com.facebook.internal.ProfileInformationCache");
        Method put = cache.getDeclaredMethod("putProfileInformation", String.class, JSONObject.class);
        put.setAccessible(true);
        put.invoke(null, token.getToken(), new JSONObject().put("id", token.getUserId()).put("name", "Paolo Gallo"));
        // Takes the original login request out of the started intent; the result built next must
        // carry this same object.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // LoginClient.Result.createTokenResult is looked up with the request's runtime class as
        // its parameter type and made accessible before it is invoked.
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // Wraps the token result under the extra key the SDK's login fragment reads, then delivers
        // it with RESULT_OK for the same intent, as if the login screen had returned.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, data);

        // The button going GONE marks the link as done. After that the toast, the stored fb_id and
        // the hidden password button are checked.
        AppTestRunner.waitFor(() -> facebook.getVisibility() == View.GONE);
        assertEquals("Account correttamente collegato", ShadowToast.getTextOfLatestToast());
        assertEquals("100000000000005", API.loggedUser.fb_id);
        assertEquals(View.GONE, activity.findViewById(R.id.password_btn).getVisibility());
    }

    @Test
    public void coachMarksOnMatchesAndRankingsShowOnce() {
        GeneralActivity home = home("2", "tok-giulia-2");
        home.findViewById(R.id.competitions_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankingsFragment);
        home.findViewById(R.id.rank_opt).performClick();
        // The mark shown on the rankings tab must be id 10 and must not have been recorded before.
        dismissCoachMark(home, 10);

        Intent calcio = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("sport", "calcio");
        // The first match list opened with sport "calcio" must show mark 6.
        dismissCoachMark(GeneralActivityTest.open(PlayActivity.class, calcio), 6);
        // a second match list shows none
        PlayActivity again = GeneralActivityTest.open(PlayActivity.class, calcio);
        // Waits for more than one match row and then 500 ms more, so a delayed mark would have had
        // time to appear before its absence is asserted.
        AppTestRunner.waitFor(() -> TestScreens.find(again.getWindow().getDecorView(), R.id.match_txt).size() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(DrawerMenuFragmentTest.showcase(again.getWindow().getDecorView()));
    }

    /** Waits for the coach mark, checks it is the one meant, and touches it away. */
    static void dismissCoachMark(Activity activity, int id) {
        // Blocks until some showcase view is on screen.
        AppTestRunner.waitFor(() -> DrawerMenuFragmentTest.showcase(activity.getWindow().getDecorView()));
        // hasShot(id) being false first shows that this mark had not been recorded yet, so it is
        // the one just triggered.
        assertFalse(CustomShowcaseView.hasShot(id));
        View mark = find(activity.getWindow().getDecorView());
        // A single ACTION_DOWN at (1, 1) must dismiss it; after that the id is recorded and no
        // showcase is left.
        mark.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(CustomShowcaseView.hasShot(id));
        assertFalse(DrawerMenuFragmentTest.showcase(activity.getWindow().getDecorView()));
    }

    /**
     * Depth-first search of the view tree that visits children in index order and gives the first
     * CustomShowcaseView it finds, or null when there is none.
     */
    static View find(View v) {
        if (v instanceof CustomShowcaseView) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
