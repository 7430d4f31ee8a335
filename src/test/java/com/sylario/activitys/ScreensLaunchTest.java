/*
 * Launches each screen with the extras its code reads and checks what it shows, then calls each
 * Nav opener from a running screen and checks the component it started. launch sets the class on
 * the given intent and runs the full setup. shown reads the fragment in a frame, and started
 * removes the next started intent. The second test covers the tutorial: skipping it, and the
 * tutorial pre-action, both finish the login screen and start the home. Both tests store the
 * session of user 1 in the settings preferences first.
 */
package com.sylario.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.brirenex.cavagrande.ImageViewActivity;
import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.competitions.competitionDetail.CompetitionActivity;
import com.sylario.fragments.BuyFragment;
import com.sylario.fragments.MessagesFragment;
import com.sylario.fragments.NotificationsFragment;
import com.sylario.fragments.PartnerFragment;
import com.sylario.fragments.RankingsFragment;
import com.sylario.fragments.StatsUserFragment;
import com.sylario.fragments.TutorialFragment;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every opener of Nav and every screen nothing else starts, launched with the extras its code reads. */
@RunWith(AppTestRunner.class)
public class ScreensLaunchTest {

    static <T extends Activity> T launch(Class<T> c, Intent extras) {
        // setClass changes the intent passed in and returns it, so a caller can pass a bare new
        // Intent holding only extras.
        T activity = Robolectric.buildActivity(c, extras.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
        // The condition holds at once, so this wait does not hold the test on any screen state.
        AppTestRunner.waitFor(() -> true);
        return activity;
    }

    static Object shown(FragmentActivity activity, int frame) {
        return activity.getSupportFragmentManager().findFragmentById(frame);
    }

    /**
     * Removes the start it reads; with nothing started, getNextStartedActivity returns null and
     * this throws a NullPointerException.
     */
    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void everyScreenShowsAndEveryOpenerStartsIt() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, "1").putString(API.TOKEN, "tok-mario-1").commit();

        MessagesActivity messages = launch(MessagesActivity.class, new Intent());
        assertTrue(shown(messages, R.id.content_frame) instanceof MessagesFragment);
        assertTrue(launch(NotificationsActivity.class, new Intent()).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationsFragment);
        assertTrue(shown(launch(CompetitionsActivity.class, new Intent()), R.id.content_frame) instanceof RankingsFragment);
        assertTrue(shown(launch(BuyActivity.class, new Intent()), R.id.content_frame) instanceof BuyFragment);
        // Given a bid, the partners screen shows its fragment; the next line shows it finishing at
        // once when the bid extra is missing.
        assertTrue(shown(launch(PartnersActivity.class, new Intent().putExtra("bid", "1")), R.id.content_frame) instanceof PartnerFragment);
        assertTrue(launch(PartnersActivity.class, new Intent()).isFinishing());
        // Id, name and page 1 are passed; the title is filled from the name extra, and the inner
        // frame holds the stats fragment.
        ProfileActivity profile = launch(ProfileActivity.class, new Intent().putExtra("pid", "2").putExtra("pname", "Giulia Bianchi").putExtra(Nav.COMM_PAGE, 1));
        assertEquals("Giulia Bianchi", ((TextView) profile.findViewById(R.id.title_txt)).getText().toString());
        assertTrue(shown(profile, R.id.content_frame1) instanceof StatsUserFragment);
        // without a profile id it finishes in onCreate (the system then starts it no further)
        assertTrue(Robolectric.buildActivity(ProfileActivity.class).create().get().isFinishing());
        // Two image urls with index 1 give a gallery of two pages, open on the second one.
        ImageViewActivity image = launch(ImageViewActivity.class, new Intent().putExtra(ImageViewActivity.EXTRA_URLS, new String[]{API.HOST + "/a.png", API.HOST + "/b.png"}).putExtra(ImageViewActivity.EXTRA_IMAGE, 1));
        assertFalse(image.isFinishing());
        // The gallery is found as the first child of the content view, not by an id.
        ViewPager gallery = (ViewPager) ((android.view.ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(1, gallery.getCurrentItem());
        // The competition screen takes an int id, and only the presence of a fragment is checked.
        assertTrue(shown(launch(CompetitionActivity.class, new Intent().putExtra("id", 1)), R.id.content_frame) != null);

        // the openers of Nav, from a screen of the app
        messages = launch(MessagesActivity.class, new Intent());
        Nav.messages();
        assertEquals(MessagesActivity.class.getName(), started(messages));
        Nav.notifications();
        assertEquals(NotificationsActivity.class.getName(), started(messages));
        Nav.competitions();
        assertEquals(CompetitionsActivity.class.getName(), started(messages));
        Nav.buy();
        assertEquals(BuyActivity.class.getName(), started(messages));
        Nav.partners("1");
        Intent partners = shadowOf(messages).getNextStartedActivity();
        assertEquals(PartnersActivity.class.getName(), partners.getComponent().getClassName());
        assertEquals("1", partners.getStringExtra("bid"));
    }

    @Test
    public void tutorialSkipsToHomeAndNavTutorialGoesHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, "1").putString(API.TOKEN, "tok-mario-1").commit();

        // the tutorial pages, as its code builds them, and skip
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // The tutorial fragment is loaded by hand on the login screen, and both the fragment and
        // its skip button are awaited.
        Nav.loadFragment(new TutorialFragment(), "tutorial");
        AppTestRunner.waitFor(() -> Nav.frag() instanceof TutorialFragment && login.findViewById(R.id.skip_btn) != null);
        // As built here, the tutorial pager has zero pages; only the skip path is exercised.
        assertEquals(0, ((ViewPager) login.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Skip finishes the login screen and starts the home.
        login.findViewById(R.id.skip_btn).performClick();
        assertTrue(login.isFinishing());
        assertEquals(GeneralActivity.class.getName(), started(login));

        // Nav.tutorial(), as the Facebook login's "tutorial" pre-action runs it: finish and home
        LoginActivity afterFacebook = launch(LoginActivity.class, new Intent().putExtra(Nav.COMM_PREACTION, "tutorial"));
        assertTrue(afterFacebook.isFinishing());
        assertEquals(GeneralActivity.class.getName(), started(afterFacebook));
    }
}
