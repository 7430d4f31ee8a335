/*
 * Checks screens reached only through direct Nav calls or intents: the old menu's header and first
 * entries, the players directory, the web page fragment, account settings with its back button,
 * and the standalone profile and notifications activities. Each test starts home as user 1 through
 * GeneralActivityTest.home. It waits with AppTestRunner.waitFor for the target fragment and its
 * view, because navigation and data loads complete asynchronously. close() calls
 * GeneralActivityTest.closeAll after every test.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.GeneralActivityTest;
import com.sylario.activitys.MainActivity;
import com.sylario.activitys.NotificationsActivity;
import com.sylario.activitys.ProfileActivity;
import com.sylario.objects.MenuElement;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app opens any more: the old menu and what it leads to, the in-app page, account settings. */
@RunWith(AppTestRunner.class)
public class MenuFragmentTest {

    @After
    public void close() {
        GeneralActivityTest.closeAll();
    }

    @Test
    public void oldMenuWithPointsAndEntries() {
        GeneralActivity activity = GeneralActivityTest.home("1", "tok-mario-1");
        Nav.menu();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof MenuFragment && Nav.frag().getView() != null);
        View menu = Nav.frag().getView();
        // Waits for the points text to start with "+", which marks the header as filled; only then
        // is the name compared.
        AppTestRunner.waitFor(() -> ((TextView) menu.findViewById(R.id.point_txt)).getText().toString().startsWith("+"));
        assertEquals("Mario Rossi", ((TextView) menu.findViewById(R.id.name_txt)).getText().toString());
        ListView entries = menu.findViewById(R.id.menu_lst);
        // Entries start after the header views: notifications comes first and bets right after it.
        int first = entries.getHeaderViewsCount();
        assertEquals(activity.getString(R.string.notifications), ((MenuElement) entries.getAdapter().getItem(first)).getTitle());

        assertEquals(activity.getString(R.string.bets), ((MenuElement) entries.getAdapter().getItem(first + 1)).getTitle());

        // the players directory, as the menu opens it for admins
        Nav.loadFragment(MainActivity.menuAt(MenuFragment.mnPLAYERS), "players");
        AppTestRunner.waitFor(() -> Nav.frag() instanceof PlayersFragment && Nav.frag().getView() != null);
    }

    @Test
    public void webPageAndAccountSettings() {
        GeneralActivity activity = GeneralActivityTest.home("1", "tok-mario-1");
        Nav.web("<p>Ciao</p>");
        AppTestRunner.waitFor(() -> Nav.frag() instanceof WebFragment && Nav.frag().getView() != null);
        WebView web = activity.findViewById(R.id.view_1);
        // Checks only that the data given to loadDataWithBaseURL contains the HTML, not that it is
        // equal to it.
        assertTrue(((ShadowWebView) shadowOf(web)).getLastLoadDataWithBaseURL().data.contains("<p>Ciao</p>"));

        Nav.settingsAccount();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof AccountSettingsFragment && Nav.frag().getView() != null);
        // Back from account settings must return to the web fragment, which shows settings was
        // stacked on top of it.
        activity.findViewById(R.id.back_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof WebFragment);
    }

    @Test
    public void standaloneProfileAndNotificationsScreens() {
        GeneralActivityTest.home("1", "tok-mario-1");
        // Opened with pid "2" and page 1, the profile must show the passed name as its title and
        // come to hold a fragment tagged "stats".
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("pid", "2").putExtra("pname", "Giulia Bianchi").putExtra(Nav.COMM_PAGE, 1);
        ProfileActivity p = GeneralActivityTest.open(ProfileActivity.class, profile);
        assertEquals("Giulia Bianchi", ((TextView) p.findViewById(R.id.title_txt)).getText().toString());
        AppTestRunner.waitFor(() -> p.getSupportFragmentManager().findFragmentByTag("stats") != null);

        NotificationsActivity n = GeneralActivityTest.open(NotificationsActivity.class, null);
        // Waits for a NotificationsFragment in content_frame whose list has an adapter with at
        // least one row.
        AppTestRunner.waitFor(() -> n.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationsFragment
                && ((ListView) n.findViewById(R.id.list_1)).getAdapter() != null
                && ((ListView) n.findViewById(R.id.list_1)).getAdapter().getCount() > 0);
    }
}
