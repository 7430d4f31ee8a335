/*
 * Checks the search panel inside GeneralActivity: it starts hidden, opens from search_btn,
 * searches users by the typed text, and hides again once a result opens that user's profile. The
 * main looper is idled by hand so that posted work runs, and idling for 400 ms lets any delayed
 * search fire. count tallies only UserElement items, so headers and the loading row do not affect
 * the wait.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.GeneralActivityTest;
import com.sylario.activitys.MainActivity;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SearchFragmentTest {

    @After
    public void close() {
        GeneralActivityTest.closeAll();
    }

    @Test
    public void searchUsersByNameAndOpenOne() {
        GeneralActivityTest.logIn("1", "tok-mario-1");
        GeneralActivityTest.shot(1, 4);
        MainActivity.sNoCoinShowed = true;
        GeneralActivity activity = GeneralActivityTest.open(GeneralActivity.class, null);
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        assertTrue(search.isHidden());

        activity.findViewById(R.id.search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isVisible());
        ((EditText) search.getView().findViewById(R.id.search_txt)).setText("bian");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ListView list = search.getView().findViewById(R.id.list_1);
        AppTestRunner.waitFor(() -> list.getAdapter() != null && count(list) == 1);
        // The first user comes right after the header views, so the header count is its adapter
        // position; with no headers it is 0.
        int row = list.getHeaderViewsCount();
        assertEquals(2, ((UserElement) list.getAdapter().getItem(row)).id);

        // The adapter position is passed both as the position and as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment && "2".equals(Nav.frag().getArguments().getString("pid")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isHidden());
    }

    /** Users listed, headers and footers (the loading row) left out. */
    static int count(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof UserElement) n++;
        return n;
    }
}
