/*
 * Tests the home screen: its own profile and navbar, the offline banner as the network comes and
 * goes, the promo banner, the privacy-documents dialog and the out-of-coins offer. Before each
 * test, logIn resets the app's statics and writes the credentials. sNoCoinShowed is also set so
 * the offer stays hidden unless a test clears it. Activities started through open are kept in the
 * shared list opened, and closeAll destroys them after each test so they no longer react to later
 * tests. home, connectivity, shot and text are static so other tests can reuse them.
 */
package com.sylario.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.dialogs.PromoBannerDialog;
import com.sylario.fragments.BuyFragment;
import com.sylario.fragments.PromotionalBuyFragment;
import com.sylario.fragments.RankingsFragment;
import com.sylario.fragments.UserFragment;
import com.brirenex.cavagrande.Cavagrande;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class GeneralActivityTest {

    /**
     * Shared by every test in the process; closeAll empties it.
     */
    static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Starts an activity as the app would, to be closed after the test. */
    public static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // A null intent lets Robolectric build the activity's default intent.
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        // The controller is listed before setup, so a screen whose setup throws still gets closed.
        opened.add(c);
        return c.setup().get();
    }

    /** Closes what the test opened, so its screens stop listening to the app's shared state. */
    public static void closeAll() {
        // A failure closing one screen is swallowed, so the remaining ones still close.
        for (ActivityController<?> c : opened)
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        opened.clear();
    }

    /** Logs the user in as the app keeps it, dropping what an earlier test's activities left in the app's statics. */
    public static void logIn(String id, String token) {
        // The app reference is dropped before the library is set up again with the current test's
        // application.
        Base.setApp(null);
        Cavagrande.init(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, id).putString(API.TOKEN, token).commit();
        // Cleared so that later waits for a non-null user pass only after this test's own refresh.
        API.loggedUser = null;
    }

    /** What the system sends when the network comes or goes. */
    /** Opens home as the logged user, then loads the user (the app needs an activity in front to do so). */
    public static GeneralActivity home(String id, String token) {
        logIn(id, token);
        // Marking the offer as already shown keeps it from covering the home screen.
        MainActivity.sNoCoinShowed = true;
        GeneralActivity activity = open(GeneralActivity.class, null);
        API.refreshUser();
        AppTestRunner.waitFor(() -> API.loggedUser != null);
        return activity;
    }

    /**
     * The shadow's network state is set before the broadcast, so receivers that read it on the
     * broadcast see the new value.
     */
    public static void connectivity(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state, Wi-Fi type, subtype 0, available, and connected as requested.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Marks each showcase id as already shot in the "showcase_internal" preferences; shot(0, 1)
     * writes hasShot0 and hasShot1.
     */
    public static void shot(int... ids) {
        for (int id : ids)
            RuntimeEnvironment.getApplication().getSharedPreferences("showcase_internal", 0).edit().putBoolean("hasShot" + id, true).commit();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the calling test.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        logIn("1", "tok-mario-1");
        MainActivity.sNoCoinShowed = true;
    }

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void homeIsOwnProfileWithNavbar() {
        GeneralActivity activity = open(GeneralActivity.class, null);
        // The name fills in asynchronously, so the test waits for it before comparing.
        AppTestRunner.waitFor(() -> text(activity, R.id.name_txt).length() > 0);
        assertEquals("Mario Rossi", text(activity, R.id.name_txt));
        assertTrue(Nav.frag() instanceof UserFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navbar_lay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_btn).getVisibility());

        // the network comes: the logged user loads, its coins show, the unread dot lights
        connectivity(true);
        // Waits for the user as well as the coins text, because the coins show only once the user
        // is loaded.
        AppTestRunner.waitFor(() -> API.loggedUser != null && text(activity, R.id.nextcoin_txt).length() > 0);
        AppTestRunner.waitFor(() -> activity.findViewById(R.id.orange_update_circle).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.offline_txt).getVisibility());

        activity.findViewById(R.id.coins_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof BuyFragment);
        activity.findViewById(R.id.competitions_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof RankingsFragment);
        activity.findViewById(R.id.other_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment);

        activity.findViewById(R.id.play_btn).performClick();
        // Only the recorded start request is checked; PlayActivity itself is never built.
        assertEquals(PlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.challenges_btn).performClick();
        assertEquals(ChallengeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the network goes: the offline banner shows
        connectivity(false);
        AppTestRunner.waitFor(() -> activity.findViewById(R.id.offline_txt).getVisibility() == View.VISIBLE);
        // Leaves the network connected at the end of the test.
        connectivity(true);
    }

    @Test
    public void promoBannerOpensThePromoShop() {
        GeneralActivity activity = open(GeneralActivity.class, null);
        // Opening home alone is enough to bring up the promo banner.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromoBannerDialog);
        Dialog banner = ShadowDialog.getLatestDialog();
        banner.findViewById(R.id.image).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof PromotionalBuyFragment);
        // Clicking the image also dismisses the banner.
        assertFalse(banner.isShowing());
    }

    @Test
    public void gdprSavesOnlyWithEveryObligatoryDocument() {
        // user 3 has accepted no document yet; the dialog waits for the first coach mark and a loaded user
        logIn("3", "tok-luca-3");
        // User 3 has accepted no document. Marking coach marks 0 and 1 as shot lets the dialog
        // come up without waiting on them.
        shot(0, 1);
        // Built directly to keep its controller for pause and resume; it is still added to opened
        // so it gets closed.
        ActivityController<GeneralActivity> home = Robolectric.buildActivity(GeneralActivity.class).setup();
        opened.add(home);
        API.refreshUser();
        AppTestRunner.waitFor(() -> API.loggedUser != null);
        // the user comes back to the app
        home.pause().stop().start().resume();
        // The dialog with check rows is the privacy one; other dialogs may come up before it.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.check_content) != null);
        Dialog gdpr = ShadowDialog.getLatestDialog();
        LinearLayout checks = gdpr.findViewById(R.id.check_content);
        View save = gdpr.findViewById(R.id.save_btn);
        assertEquals(3, checks.getChildCount());
        // Obligatory documents end with an asterisk.
        assertTrue(text(checks.getChildAt(0), R.id.content).endsWith("*"));
        assertFalse(save.isEnabled());
        ((CheckBox) checks.getChildAt(0).findViewById(R.id.check)).setChecked(true);
        // One checked document is not enough to enable saving.
        assertFalse(save.isEnabled());
        checks.getChildAt(1).findViewById(R.id.title).performClick();
        // Clicking a row's title checks it too; saving enables with the first two rows checked and
        // the third left unchecked.
        assertTrue(save.isEnabled());
        save.performClick();
        AppTestRunner.waitFor(() -> !gdpr.isShowing());

        // every document is settled now: coming back shows no privacy dialog
        home.pause().stop().start().resume();
        long end = System.currentTimeMillis() + 1000;
        // A waitFor on time alone runs the loopers for a full second, giving any dialog the chance
        // to appear.
        AppTestRunner.waitFor(() -> System.currentTimeMillis() > end);
        // Any dialog still showing with check rows would mean the privacy dialog came back.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && d.findViewById(R.id.check_content) != null);
    }

    @Test
    public void outOfCoinsOfferShowsOncePerProcess() {
        // Cleared so that this test can see the offer.
        MainActivity.sNoCoinShowed = false;
        GeneralActivity first = open(GeneralActivity.class, null);
        API.refreshUser();
        AppTestRunner.waitFor(() -> API.loggedUser != null);
        // Advances the main looper by 200 ms so the offer's delayed post runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppTestRunner.waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("no-coin") != null);
        // A second home screen in the same process, after the offer has already been shown once.
        GeneralActivity second = open(GeneralActivity.class, null);
        API.refreshUser();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppTestRunner.waitFor(() -> text(second, R.id.name_txt).length() > 0);
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("no-coin"));
        // The offer stays on the first screen and does not appear on the second.
        assertEquals(null, second.getSupportFragmentManager().findFragmentByTag("no-coin"));
    }
}
