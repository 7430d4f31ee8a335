/*
 * Checks under Robolectric that a BaseFragment subclass with two radio tabs, neither checked by
 * its layout, reports list 0 as active once attached, and that clicking a tab makes the active
 * list that tab's index in the array radioIds returns. The fragment is added to a bare
 * FragmentActivity with commitNow, so its view exists before the first check.
 */
package com.brirenex.cavagrande.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.sylario.AppTestRunner;
import com.sylario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The list switch of a fragment whose layout starts with no tab checked. */
@RunWith(AppTestRunner.class)
public class BaseFragmentTest {

    /** Two tabs, none checked in the layout. */
    public static class Tabs extends BaseFragment {
        @Override protected int getFragmentID() { return R.layout.fragment_rankings; }
        @Override protected int radioGroupID() { return R.id.rankings_grp; }
        @Override protected int[] radioIds() {
            int[] ids = {R.id.comp_opt, R.id.rank_opt};
            // Sorting lets the test find a tab's expected index with Arrays.binarySearch, which
            // needs a sorted array.
            Arrays.sort(ids);
            return ids;
        }
    }

    @Test
    public void aLayoutWithNoTabCheckedKeepsTheFirstListUntilOneIsChosen() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Tabs tabs = new Tabs();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        assertEquals(0, tabs.activeList());
        ((RadioButton) tabs.getView().findViewById(R.id.rank_opt)).performClick();
        assertEquals(Arrays.binarySearch(tabs.radioIds(), R.id.rank_opt), tabs.activeList());
    }
}
