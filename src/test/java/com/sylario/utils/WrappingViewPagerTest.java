/*
 * Checks that a WrappingViewPager, given a fixed width of 300 pixels and a wrap_content height,
 * ends up exactly as tall as its one page. The single-page adapter builds a wrapping FlexboxLayout
 * whose height depends on the width it is measured at. The expected height therefore only holds if
 * the page is measured at the pager's own width.
 */
package com.sylario.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class WrappingViewPagerTest {

    @Test
    public void pagerIsAsTallAsItsPageWrappedToItsWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WrappingViewPager pager = new WrappingViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 1; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                // six 100x50 cells wrap to two rows in 300 pixels
                FlexboxLayout page = new FlexboxLayout(activity);
                // Wrapping lets 300 / 100 = 3 cells fit on each row, so the six cells make two
                // rows.
                page.setFlexWrap(FlexWrap.WRAP);
                for (int i = 0; i < 6; i++)
                    page.addView(new View(activity), new FlexboxLayout.LayoutParams(100, 50));
                // The adapter adds the page to the container itself, as PagerAdapter expects
                // instantiateItem to do, and returns the view as its key object.
                container.addView(page);
                return page;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        // Only the width is fixed at 300; the height is left for the pager to choose from its
        // page.
        root.addView(pager, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Runs the layout work posted to Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // the first layout picks the page in view; the next one sizes the pager to it
        pager.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows of 50 pixels: 2 × 50 = 100.
        assertEquals(100, pager.getHeight());
    }
}
