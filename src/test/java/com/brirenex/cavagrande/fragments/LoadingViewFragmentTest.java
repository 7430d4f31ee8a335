package com.brirenex.cavagrande.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestBackend;
import com.sylario.activitys.NotificationsActivity;
import com.sylario.fragments.NotificationsFragment;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Paging through a real list screen, the notifications (not paged: start is an item offset; the first
 * request asks 20 items, the next ones 15, and a short reply ends the list).
 */
@RunWith(AppTestRunner.class)
public class LoadingViewFragmentTest {

    static JSONObject call(String action, String params) throws Exception {
        URL url = new URL("http://127.0.0.1:" + TestBackend.get().getPort() + "/app/mobapi/" + action + "?" + params);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Sara (user 4) gets 26 notifications: Paolo follows her again and again (and ends not following). */
    static void give26Notifications() throws Exception {
        while (call("getNotifications", "user_id=4&token=tok-sara-4").getJSONArray("notifications").length() < 26)
            call("follow", "user_id=5&token=tok-paolo-5&playerId=4");
        if (call("getFollow", "user_id=5&token=tok-paolo-5").getJSONArray("follow").toString().contains("4"))
            call("follow", "user_id=5&token=tok-paolo-5&playerId=4");
    }

    @Test
    public void loadsTwentyThenFifteenAndStopsAtAShortPage() throws Exception {
        give26Notifications();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, "4").putString(API.TOKEN, "tok-sara-4").commit();
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsFragment fragment = (NotificationsFragment) Nav.frag();
        AppTestRunner.waitFor(() -> fragment.aList.get(0).size() >= 20);
        if (!fragment.stop[0]) {
            // a full first page (unless the list already asked the next, its end being on screen):
            // the user scrolls to its last row
            assertEquals(20 + 1, fragment.it(0).getCount());
            fragment.it(0).setSelection(19);
        }
        // the next page starts after the first 20 and asks 15; only 6 come: the list ends
        AppTestRunner.waitFor(() -> fragment.stop[0] && fragment.aList.get(0).size() == 26);
        assertEquals("20", fragment.getLastRequest(0).get("start"));
        assertEquals("15", fragment.getLastRequest(0).get("limit"));
        assertEquals(View.VISIBLE, fragment.footer_status[0].getVisibility());
        assertEquals(screen.get().getString(R.string.kNoMoreContent), fragment.footer_status[0].getText().toString());
        fragment.scrolled(0, fragment.it(0), 20, 6, 27);
        assertNull(fragment.getPendingRequest(0));

        // a refresh starts again from the first page, 20 items
        fragment.refresh();
        assertFalse(fragment.stop[0]);
        assertEquals("0", fragment.getPendingRequest(0).get("start"));
        assertEquals("20", fragment.getPendingRequest(0).get("limit"));
        AppTestRunner.waitFor(() -> fragment.getPendingRequest(0) == null);
        screen.pause().stop().destroy();
    }

    @Test
    public void pagingResumesWhenAFilterTypedDuringAPageRequestIsCleared() throws Exception {
        give26Notifications();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, "4").putString(API.TOKEN, "tok-sara-4").commit();
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsFragment fragment = (NotificationsFragment) Nav.frag();
        AppTestRunner.waitFor(() -> fragment.aList.get(0).size() >= 20 && fragment.getPendingRequest(0) == null);
        // from here pages come only when asked, as with a "load more" button; the first page again
        fragment.setLoadMode(LoadingViewFragment.LOAD_MODE_MANUAL);
        fragment.refresh();
        AppTestRunner.waitFor(() -> fragment.getPendingRequest(0) == null);
        assertEquals(20, fragment.aList.get(0).size());
        // the next page is asked, and filter text is typed before it arrives: doFilter stops paging,
        // and the reply is dropped
        fragment.loadContent();
        assertEquals("20", fragment.getPendingRequest(0).get("start"));
        fragment.stop[0] = true;
        AppTestRunner.waitFor(() -> fragment.getPendingRequest(0) == null);
        assertEquals(20, fragment.aList.get(0).size());
        // the filter is cleared: the next page is asked again and arrives
        fragment.stop[0] = false;
        fragment.loadContent();
        AppTestRunner.waitFor(() -> fragment.stop[0] && fragment.aList.get(0).size() == 26);
        screen.pause().stop().destroy();
    }
}
