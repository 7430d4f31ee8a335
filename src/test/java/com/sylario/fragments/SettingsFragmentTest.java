/*
 * Opens the settings screen as user 5 before each test and checks its panels: account details and
 * links, the two notification sub-screens, profile editing and password change. Each test starts
 * on SettingsFragment through Nav.settings, after the fragment's view exists. find looks up views
 * in whichever fragment Nav.frag currently shows, so its results change as a test navigates.
 * Server state changed by a test is read back with API.refreshUser, and closeAll tears the
 * activities down after each test.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.GeneralActivityTest;
import com.sylario.activitys.MainActivity;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import java.time.Duration;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {

    GeneralActivity activity;

    @Before
    public void openSettings() {
        GeneralActivityTest.shot(1, 4);
        activity = GeneralActivityTest.home("5", "tok-paolo-5");
        Nav.settings();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof SettingsFragment && Nav.frag().getView() != null);
    }

    /**
     * Looks only inside the current fragment's view, so it throws a NullPointerException if that
     * view is not there yet; callers wait for getView() first.
     */
    View find(int id) {
        return Nav.frag().getView().findViewById(id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void type(View v, String text) {
        ((EditText) v).setText(text);
    }

    @After
    public void close() {
        GeneralActivityTest.closeAll();
    }

    @Test
    public void panelAndNotificationSettings() {
        assertEquals("paolo.gallo@example.com", text(find(R.id.mail_txt)));
        assertEquals("5.4.6", text(find(R.id.version_txt)));
        // an account without Facebook keeps its password and may connect Facebook
        assertEquals(View.VISIBLE, find(R.id.password_btn).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.facebook_btn).getVisibility());

        find(R.id.delete_btn).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, delete.getAction());
        // The delete link carries the user id and token as the query parameters i and t, matching
        // the login made in openSettings.
        assertTrue(delete.getDataString().endsWith("/delete-account?i=5&t=tok-paolo-5"));

        find(R.id.pushnotif_btn).performClick();
        // Both notification buttons open the same fragment type; only the title tells the cellular
        // and mail screens apart.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof NotificationSettingsFragment && Nav.frag().getView() != null);
        assertEquals(activity.getString(R.string.notifications_on_cellular), text(find(R.id.title_txt)));
        find(R.id.back_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof SettingsFragment && Nav.frag().getView() != null);
        find(R.id.mailnotif_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof NotificationSettingsFragment && Nav.frag().getView() != null);
        assertEquals(activity.getString(R.string.notifications_via_mail), text(find(R.id.title_txt)));
    }

    @Test
    public void editProfile() {
        find(R.id.account_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof EditUserFragment && Nav.frag().getView() != null);
        assertEquals("Paolo", text(activity.findViewById(R.id.name_txt)));
        assertEquals("Gallo", text(activity.findViewById(R.id.surname_txt)));
        assertEquals("Bologna", text(activity.findViewById(R.id.city_txt)));
        assertEquals(View.GONE, activity.findViewById(R.id.navbar_lay).getVisibility());
        // the spinners show the loaded gender and bet range
        assertEquals("M", ((Spinner) activity.findViewById(R.id.sex_sel)).getSelectedItem());
        assertEquals("+ 100", ((Spinner) activity.findViewById(R.id.bets_sel)).getSelectedItem());

        type(activity.findViewById(R.id.city_txt), "Modena");
        activity.findViewById(R.id.save_btn).performClick();
        // Waits both for the logged user's city and for the save button to be enabled again, so
        // the save round trip has finished before the user is reloaded.
        AppTestRunner.waitFor(() -> "Modena".equals(API.loggedUser.city) && activity.findViewById(R.id.save_btn).isEnabled());
        // what the server now holds comes back with the next load of the user
        API.loggedUser = null;
        // Because loggedUser was cleared first, the wait below ends only when refreshUser has
        // stored a newly loaded user.
        API.refreshUser();
        AppTestRunner.waitFor(() -> API.loggedUser != null);
        assertEquals("Modena", API.loggedUser.city);
        // and a save that touched neither keeps them
        assertEquals("M", API.loggedUser.extra_infos.gender);
        assertEquals("+ 100", API.loggedUser.avg_real_bet);
        assertEquals("Modena", text(activity.findViewById(R.id.city_txt)));
    }

    @Test
    public void changePassword() {
        find(R.id.password_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof PassUserFragment && Nav.frag().getView() != null);
        type(activity.findViewById(R.id.old_txt), "paolo123");
        type(activity.findViewById(R.id.new_txt), "paolo456");
        type(activity.findViewById(R.id.last_txt), "paolo789");
        activity.findViewById(R.id.save_btn).performClick();
        // The mismatch toast is checked with no wait, so it is raised by the form check before any
        // request is made.
        assertEquals(activity.getString(R.string.error_non_matching_password), ShadowToast.getTextOfLatestToast());

        type(activity.findViewById(R.id.last_txt), "paolo456");
        activity.findViewById(R.id.save_btn).performClick();
        // A change that is accepted clears the fields, so an empty old-password field marks
        // success; the password is now paolo456.
        AppTestRunner.waitFor(() -> text(activity.findViewById(R.id.old_txt)).isEmpty());

        // a wrong old password keeps what was typed
        type(activity.findViewById(R.id.old_txt), "paolo123");
        type(activity.findViewById(R.id.new_txt), "paolo123");
        type(activity.findViewById(R.id.last_txt), "paolo123");
        activity.findViewById(R.id.save_btn).performClick();
        // The save button becoming visible again marks that the refused request has finished.
        AppTestRunner.waitFor(() -> activity.findViewById(R.id.save_btn).getVisibility() == View.VISIBLE);
        assertEquals("paolo123", text(activity.findViewById(R.id.old_txt)));

        // back to the data's password
        type(activity.findViewById(R.id.old_txt), "paolo456");
        activity.findViewById(R.id.save_btn).performClick();
        AppTestRunner.waitFor(() -> text(activity.findViewById(R.id.old_txt)).isEmpty());
    }
}
