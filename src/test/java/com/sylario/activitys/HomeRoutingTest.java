/*
 * Drives the home screen with Robolectric intents and checks where each one leads. Before each
 * test a stored session makes user 1 the logged-in user. The activity is then started with a
 * push-style or view-link intent, and later intents are handed to the same running instance. After
 * each one, the test checks either the fragment in the content frame or the activity that was
 * started. start must run before deliver, because deliver reuses the controller that start
 * creates.
 */
package com.sylario.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.sylario.AppTestRunner;
import com.sylario.fragments.BuyFragment;
import com.sylario.fragments.FreeCoinFragment;
import com.sylario.fragments.PromotionalBuyFragment;
import com.sylario.fragments.RankingsFragment;
import com.sylario.fragments.UserFragment;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What GeneralActivity opens for the extras of a tapped push and for a link. */
@RunWith(AppTestRunner.class)
public class HomeRoutingTest {

    /**
     * Runs before every test; commit writes the id and token before the activity is built, and
     * that stored id 1 is the own-profile id the later checks expect.
     */
    @Before
    public void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, "1").putString(API.TOKEN, "tok-mario-1").commit();
    }

    /**
     * Carries the three extras a tapped push brings: an action, the id of its target and a display
     * name, aimed straight at the home activity.
     */
    static Intent push(String action, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                .putExtra(Nav.COMM_ACTION, action).putExtra(Nav.COMM_ID, id).putExtra(Nav.COMM_NAME, "Giulia Bianchi");
    }

    /**
     * setClass pins the view intent to the home activity, so which screen handles the link does
     * not depend on intent filters.
     */
    static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), GeneralActivity.class);
    }

    ActivityController<GeneralActivity> home;
    GeneralActivity activity;

    /**
     * setup runs create, start and resume; the looper is then idled so posted fragment
     * transactions are committed before any check.
     */
    void start(Intent intent) {
        home = Robolectric.buildActivity(GeneralActivity.class, intent).setup();
        activity = home.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A push tap or a link reaching the running home. */
    void deliver(Intent intent) {
        // The existing instance receives the intent through newIntent instead of a new activity
        // being created, and the idle that follows commits the fragment it shows.
        home.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads whatever fragment is committed in the content frame; null if none has been committed
     * yet.
     */
    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(com.sylario.R.id.content_frame);
    }

    /**
     * getNextStartedActivity removes what it returns, so each call sees one start only; if nothing
     * was started, next is null and the check fails with a NullPointerException, not an assertion.
     */
    Intent started(Class<?> target) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void pushExtrasOpenTheirScreens() {
        start(push("follow", "2"));
        // A follow push opens the profile of id 2 under a tag built from that id, with the id and
        // display name as its arguments.
        Fragment user = activity.getSupportFragmentManager().findFragmentByTag("user-2");
        assertEquals("2", user.getArguments().getString("pid"));
        assertEquals("Giulia Bianchi", user.getArguments().getString("pname"));

        // The achievement push carries id 501, yet the fragment found is tagged user-1 with pid 1:
        // it opens the own profile from the stored session, not the push id.
        deliver(push("unlock_achievement", "501"));
        assertEquals("1", activity.getSupportFragmentManager().findFragmentByTag("user-1").getArguments().getString("pid"));
        // Both promo pushes leave the promotional buy screen in the frame, and the null check
        // proves neither of them started an activity.
        deliver(push("allow_promo", "0"));
        assertTrue(shown() instanceof PromotionalBuyFragment);
        deliver(push("bonus", "5"));
        assertTrue(shown() instanceof PromotionalBuyFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Comment and comment-like pushes leave the home: each starts the bet screen with the push
        // id as its bid extra.
        deliver(push("comment", "301"));
        assertEquals("301", started(BetActivity.class).getStringExtra("bid"));
        deliver(push("commentlike", "302"));
        assertEquals("302", started(BetActivity.class).getStringExtra("bid"));
    }

    @Test
    public void linksOpenTheirScreens() {
        // at launch a profile link leaves the home on the own profile
        start(link("sylario://profilo"));
        // A back stack count of 0 means back from this profile would not return to an earlier
        // fragment of the home.
        assertTrue(shown() instanceof UserFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The path after the checkout host, coins_m, becomes the shown fragment's open argument.
        deliver(link("sylario://checkout/coins_m"));
        assertEquals("coins_m", shown().getArguments().getString("open"));
        // A competition link opens tab 0 with its slug to open; the ranking link below opens tab 1
        // of the rankings screen, with the number 5 passed as the string "5".
        deliver(link("sylario://competizione/coppa-estate"));
        assertEquals(0, shown().getArguments().getInt("tab"));
        assertEquals("coppa-estate", shown().getArguments().getString("open"));
        deliver(link("sylario://ranking/5"));
        assertTrue(shown() instanceof RankingsFragment);
        assertEquals(1, shown().getArguments().getInt("tab"));
        assertEquals("5", shown().getArguments().getString("open"));
        // The path after the coins host picks the screen: none gives buy, free gives free coins,
        // promo gives the promotional buy screen.
        deliver(link("sylario://nextcoins"));
        assertTrue(shown() instanceof BuyFragment);
        deliver(link("sylario://nextcoins/free"));
        assertTrue(shown() instanceof FreeCoinFragment);
        deliver(link("sylario://nextcoins/promo"));
        assertTrue(shown() instanceof PromotionalBuyFragment);
        // Both profile spellings lead to the own profile, whose pid 1 comes from the stored
        // session.
        deliver(link("sylario://profile"));
        assertEquals("1", shown().getArguments().getString("pid"));

        // A play link passes its sport segment as an extra; a web link to the play page starts the
        // same screen with no sport extra.
        deliver(link("sylario://play/calcio"));
        assertEquals("calcio", started(PlayActivity.class).getStringExtra("sport"));
        deliver(link("https://www.example.com/gioca"));
        assertNull(started(PlayActivity.class).getStringExtra("sport"));
        // A bet link without an id shows the malformed url toast and starts nothing.
        deliver(link("sylario://bet"));
        assertEquals("Malformed url", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A slip link starts the bet screen with its id as the bid and finishes the home.
        deliver(link("sylario://schedina/16"));
        assertEquals("16", started(BetActivity.class).getStringExtra("bid"));
        assertTrue(activity.isFinishing());
    }
}
