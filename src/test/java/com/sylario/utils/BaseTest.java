package com.sylario.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirenex.cavagrande.Cavagrande;
import com.sylario.AppTestRunner;
import com.sylario.activitys.NotificationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base.getApp(): the activity in front; the last one stays after it closes. */
@RunWith(AppTestRunner.class)
public class BaseTest {

    static void assertInFront(Object expected) {
        assertSame(expected, Base.getApp());
        assertSame(expected, API.getCtx());
        assertSame(expected, Cavagrande.getContext());
    }

    @Test
    public void getAppFollowsTheActivityInFront() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Base);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, "1").putString(API.TOKEN, "tok-mario-1").commit();

        ActivityController<NotificationsActivity> first = Robolectric.buildActivity(NotificationsActivity.class).setup();
        assertInFront(first.get());
        assertSame(first.get(), Base.getAct());

        // a second screen opens over the first
        first.pause();
        ActivityController<NotificationsActivity> second = Robolectric.buildActivity(NotificationsActivity.class).setup();
        first.stop();
        assertInFront(second.get());

        // back: the second closes, the first comes to the front again
        second.pause();
        first.restart().start().resume();
        second.stop().destroy();
        assertInFront(first.get());

        // the last screen closes: it stays the last one (callers check isDestroyed), the library takes the Application
        first.pause().stop().destroy();
        assertSame(first.get(), Base.getAct());
        assertTrue(Base.getAct().isDestroyed());
        assertSame(RuntimeEnvironment.getApplication(), Cavagrande.getContext());
        AppTestRunner.waitFor(() -> true);
    }
}
