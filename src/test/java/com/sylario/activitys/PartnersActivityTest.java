/*
 * Checks the bookmaker comparison flow. Nav.partners, called with no activity argument, starts the
 * partners screen from the open bet screen and carries the bid over. The test then starts that
 * intent and waits for the two partner rows. The play button stays disabled until a row is picked,
 * and then it opens the partner's site with a view intent. TestScreens tracks the screens started
 * here, and close calls closeAll after each test.
 */
package com.sylario.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Bookmaker comparison: Nav.partners opens it for a bet; a partner's play button opens its site. */
@RunWith(AppTestRunner.class)
public class PartnersActivityTest {
    /**
     * One instance per test, since JUnit builds a new test object for every test method; it holds
     * the screens to close in close.
     */
    private final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    @Test
    public void comparesTheBetAtPartnersAndOpensOne() throws Exception {
        TestScreens.login("4", "tok-sara-4");
        BetActivity bet = screens.start(BetActivity.class, new Intent(RuntimeEnvironment.getApplication(), BetActivity.class).putExtra("bid", "102"));
        Nav.partners("102");
        // The start is recorded on the bet screen, the activity open when Nav.partners ran.
        Intent open = shadowOf(bet).getNextStartedActivity();
        assertEquals(PartnersActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("bid"));

        PartnersActivity partners = (PartnersActivity) screens.start(open);
        ListView list = (ListView) TestScreens.shown(partners, R.id.list_1);
        // Both the adapter count and laid-out children are awaited, because getChildAt(0) below
        // needs a row that exists on screen.
        AppTestRunner.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() > 0);
        View play = partners.findViewById(R.id.play2_btn);
        // Play starts disabled and picking the first row enables it, so no site opens before a
        // partner is chosen.
        assertFalse(play.isEnabled());
        list.getChildAt(0).performClick();
        assertTrue(play.isEnabled());
        play.performClick();
        Intent site = shadowOf(partners).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://bookmaker-uno.example/", site.getDataString());
    }
}
