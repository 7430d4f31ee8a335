/*
 * Robolectric tests of the home screen's side drawer. start() calls GeneralActivityTest.shot(1, 4)
 * and then opens the home screen through GeneralActivityTest.home; close() shuts every screen
 * through GeneralActivityTest.closeAll. item() finds a menu entry by its key in one of the drawer
 * lists and performs the list's item click. Tests check the entries leading to fragments, the
 * external rules link, the tutorial reset and logout. They also check that notification rows show
 * their unread mark and open their objects, and that opening the notifications tab clears the
 * unread dot.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.BetActivity;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.GeneralActivityTest;
import com.sylario.activitys.MainActivity;
import com.sylario.activitys.SplashActivity;
import com.sylario.objects.MenuElement;
import com.sylario.objects.NotificationElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DrawerMenuFragmentTest {

    GeneralActivity start(String id, String token) {
        GeneralActivityTest.shot(1, 4);
        return GeneralActivityTest.home(id, token);
    }

    static View drawer(GeneralActivity activity) {
        return activity.findViewById(R.id.left_drawer_ref);
    }

    /** Taps the menu entry with this key in the drawer list. */
    static void item(GeneralActivity activity, int list, int key) {
        ListView lv = drawer(activity).findViewById(list);
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (((MenuElement) a.getItem(i)).key == key) {
                // A freshly built row view is passed, together with the index as both position and
                // id.
                lv.performItemClick(a.getView(i, null, lv), i, i);
                return;
            }
        throw new AssertionError("no entry " + key);
    }

    @After
    public void close() {
        GeneralActivityTest.closeAll();
    }

    @Test
    public void drawerEntries() {
        GeneralActivity activity = start("1", "tok-mario-1");
        View drawer = drawer(activity);
        assertEquals("Mario Rossi", ((TextView) drawer.findViewById(R.id.name_txt)).getText().toString());
        // The coin text is only required to be non-empty.
        assertTrue(((TextView) drawer.findViewById(R.id.coin_txt)).getText().length() > 0);

        item(activity, R.id.drawer_list_3, DrawerMenuFragment.mnSETTINGS);
        AppTestRunner.waitFor(() -> Nav.frag() instanceof SettingsFragment);
        item(activity, R.id.drawer_list_2, DrawerMenuFragment.mnBUY_NEXTCOINS);
        AppTestRunner.waitFor(() -> Nav.frag() instanceof BuyFragment);
        item(activity, R.id.drawer_list_2, DrawerMenuFragment.mnFREE_NEXTCOINS);
        AppTestRunner.waitFor(() -> Nav.frag() instanceof FreeCoinFragment);
        drawer.findViewById(R.id.user_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment);

        item(activity, R.id.drawer_list_3, DrawerMenuFragment.mnRULE);
        // The rules entry opens an ACTION_VIEW Intent whose URL contains "/policy?lang=".
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rules.getAction());
        assertTrue(rules.getDataString().contains("/policy?lang="));

        // the tutorial entry shows the coach marks again, from the own profile
        item(activity, R.id.drawer_list_3, DrawerMenuFragment.mnTUTORIAL);
        // The tutorial entry clears "hasShot1" in the showcase_internal preferences right away,
        // before the profile is shown.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("showcase_internal", 0).getBoolean("hasShot1", false));
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment);
        // Moves the main looper's clock on by one second, so a coach mark posted with a delay can
        // be added.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppTestRunner.waitFor(() -> showcase(activity.getWindow().getDecorView()));

        item(activity, R.id.drawer_list_3, DrawerMenuFragment.mnLOGOUT);
        // After logout API.accessed() turns false.
        AppTestRunner.waitFor(() -> !API.accessed());
        AppTestRunner.waitFor(() -> {
            // peek leaves the Intent in the queue, so each poll sees the same next started
            // activity.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && SplashActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void notificationsOpenTheirObjectsAndAreMarkedRead() {
        GeneralActivity activity = start("1", "tok-mario-1");
        // The notifications fragment is a child of the drawer fragment, found at drawer_list_1 in
        // its child fragment manager.
        NotificationsFragment notifications = (NotificationsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.left_drawer_ref).getChildFragmentManager().findFragmentById(R.id.drawer_list_1);
        // Polls until the list is a ListView with at least five rows, since the notifications
        // arrive from the backend.
        AppTestRunner.waitFor(() -> notifications.getView() != null && rows(notifications) != null && rows(notifications).getCount() >= 5);
        ListAdapter rows = rows(notifications);
        ViewGroup parent = notifications.getView().findViewById(R.id.list_1);

        View competition = rows.getView(position(rows, "competition_accept"), null, parent);
        assertEquals(View.VISIBLE, competition.findViewById(R.id.indicator_lay).getVisibility());
        // A like row keeps its indicator INVISIBLE, so its space stays in the layout.
        assertEquals(View.INVISIBLE, rows.getView(position(rows, "like"), null, parent).findViewById(R.id.indicator_lay).getVisibility());
        View follow = rows.getView(position(rows, "follow"), null, parent);
        assertTrue(((TextView) follow.findViewById(R.id.message_txt)).getText().toString().startsWith("Luca"));
        follow.performClick();
        // The follow notification opens the profile of the user with pid "3".
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment && "3".equals(Nav.frag().getArguments().getString("pid")));
        rows.getView(position(rows, "win"), null, parent).performClick();
        // A win notification starts BetActivity instead of changing the fragment.
        assertEquals(BetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingTheDrawerMarksNotificationsRead() {
        GeneralActivity activity = start("2", "tok-giulia-2");
        View dot = activity.findViewById(R.id.orange_update_circle);
        // updateNotifications is called directly, so the unread dot comes up without waiting for
        // the screen to refresh itself.
        activity.updateNotifications();
        AppTestRunner.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // the notifications tab of the drawer
        drawer(activity).findViewById(R.id.radio1).performClick();
        // radio1 is chosen first, so choosing radio0 afterwards is a real change of tab, and the
        // dot must then disappear.
        drawer(activity).findViewById(R.id.radio0).performClick();
        AppTestRunner.waitFor(() -> dot.getVisibility() == View.GONE);
    }

    /** Whether a coach mark is on screen. */
    static boolean showcase(View v) {
        // Depth-first search through the view tree; true as soon as any CustomShowcaseView is
        // found.
        if (v instanceof widgets.CustomShowcaseView) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (showcase(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    static int position(ListAdapter rows, String type) {
        // Returns the first row of that type and fails the test if there is none.
        for (int i = 0; i < rows.getCount(); i++)
            if (type.equals(((NotificationElement) rows.getItem(i)).type)) return i;
        throw new AssertionError("no notification " + type);
    }

    static ListAdapter rows(NotificationsFragment f) {
        View list = f.getView().findViewById(R.id.list_1);
        // Returns null while list_1 is not a ListView, so the polling in the test keeps retrying.
        return list instanceof ListView ? ((ListView) list).getAdapter() : null;
    }
}
