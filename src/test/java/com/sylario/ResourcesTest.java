/*
 * Inflates every layout in R.layout inside a started notifications screen, so each one gets that
 * screen's context and theme. The credentials are saved before the screen starts. Each failure is
 * recorded with its innermost cause, and the test fails with the full list. Two layouts the screen
 * already inflated are left out.
 */
package com.sylario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.sylario.activitys.NotificationsActivity;
import com.sylario.utils.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every layout of com.sylario.R inflates with the app's theme, in one of its screens. */
@RunWith(AppTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The preferences must be written before buildActivity, so they are in place when the
        // screen is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, "1").putString(API.TOKEN, "tok-mario-1").commit();
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class).setup();
        // the screen has inflated these two itself: they hold its fragments, which a second copy would duplicate
        List<String> skip = Arrays.asList("activity_main", "drawer_menu");
        // The drawer fragment being present shows that the skipped layouts really were inflated by
        // the screen.
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.left_drawer_ref) != null);

        List<String> broken = new ArrayList<>();
        // Each public static int field of R.layout is one layout id, and its name is the layout's
        // name.
        Field[] layouts = R.layout.class.getFields();
        for (Field f : layouts) {
            if (skip.contains(f.getName())) continue;
            // A fresh parent for each layout keeps the children of one layout from counting for
            // the next.
            FrameLayout parent = new FrameLayout(screen.get());
            try {
                screen.get().getLayoutInflater().inflate(f.getInt(null), parent, true);   // true: <merge> roots too
                // With attachToRoot true, the parent's child count is what the layout added, so a
                // layout that adds nothing is reported as empty.
                if (parent.getChildCount() == 0) broken.add(f.getName() + ": empty");
            } catch (Throwable t) {
                while (t.getCause() != null) t = t.getCause();
                // The root cause is recorded instead of the wrapping inflate error, because it
                // names the real problem.
                broken.add(f.getName() + ": " + t);
            }
        }
        // Guards against reflection finding almost no fields, which would let an empty list pass
        // trivially.
        assertTrue(layouts.length > 100);
        // Comparing with "[]" makes the failure message list every broken layout.
        assertEquals("layouts that do not inflate", "[]", broken.toString());
        screen.pause().stop().destroy();
    }
}
