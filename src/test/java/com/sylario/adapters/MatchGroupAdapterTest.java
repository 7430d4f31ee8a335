/*
 * Checks that tapping a group header in the motor-racing list hides that group's races and that
 * tapping it again brings them back. The test logs in, opens the play screen with the
 * "automobilismo" sport extra and waits for a known race. It records every visible race name, then
 * clicks the first shown group row twice. After each click it waits until the count of visible
 * names drops, then until it returns to the full count.
 */
package com.sylario.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.activitys.PlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Motor races grouped by race type and day: a tap on a group closes it, another opens it again. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class MatchGroupAdapterTest {
    private final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    /**
     * Collects the text of every shown R.id.name view inside every list_1 view of the window, in
     * view-tree order; rows of a collapsed group are not shown, so they drop out of the result.
     */
    private static List<String> races(PlayActivity a) {
        List<String> t = new ArrayList<>();
        for (View list : TestScreens.find(a.getWindow().getDecorView(), R.id.list_1))
            for (View v : TestScreens.find(list, R.id.name)) if (v.isShown()) t.add(((TextView) v).getText().toString());
        return t;
    }

    @Test
    public void groupsCollapseAndExpand() {
        TestScreens.login("2", "tok-giulia-2");
        PlayActivity a = screens.start(PlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("sport", "automobilismo"));
        AppTestRunner.waitFor(() -> races(a).contains("GP Monza - Gara"));
        List<String> all = races(a);
        View group = TestScreens.shown(a, R.id.category_name);
        while (!(group.getParent() instanceof RecyclerView)) group = (View) group.getParent();
        group.performClick();
        AppTestRunner.waitFor(() -> races(a).size() < all.size());
        // Collapsing hides only the group's races; its header row stays on screen.
        assertTrue(group.isShown());
        group.performClick();
        AppTestRunner.waitFor(() -> races(a).size() == all.size());
        // Comparing the lists, not just their sizes, checks that the same races come back in the
        // same order.
        assertEquals(all, races(a));
    }
}
