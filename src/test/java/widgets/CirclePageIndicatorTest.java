/*
 * Checks CirclePageIndicator against a real ViewPager: the dots it draws, where the filled dot
 * sits as the page changes or scrolls, and that the listener it was given still hears page
 * selections. Drawing goes to a Canvas that only records circle centres, so the test compares
 * positions rather than pixels. For n pages it expects n circles followed by one more for the
 * current page.
 */
package widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** One dot per page of the pager; the filled one, drawn last, is the current page. */
@RunWith(AppTestRunner.class)
public class CirclePageIndicatorTest {

    /** The centres of the circles drawn, in order. */
    static List<Float> dots(CirclePageIndicator indicator) {
        List<Float> x = new ArrayList<>();
        // The overridden drawCircle keeps only the x of each centre, in the order drawn; nothing
        // is painted through it.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                x.add(cx);
            }
        });
        return x;
    }

    /**
     * An adapter of n blank views; destroyItem takes a page's view out again, so the pager can
     * drop pages when its adapter is replaced.
     */
    static PagerAdapter pages(int n) {
        return new PagerAdapter() {
            @Override public int getCount() { return n; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        };
    }

    @Test
    public void theFilledDotFollowsThePager() {
        Context ctx = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(ctx);
        pager.setAdapter(pages(4));
        CirclePageIndicator indicator = new CirclePageIndicator(ctx);
        // A one-element array lets the anonymous listener write to it; -1 means no selection has
        // been heard yet.
        int[] selected = {-1};
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) { selected[0] = position; }
        });
        indicator.setViewPager(pager);
        // Exact width 300 and free height, then a layout at that size, so the dot positions are
        // fixed before anything is drawn.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        indicator.layout(0, 0, 300, indicator.getMeasuredHeight());

        List<Float> x = dots(indicator);
        // Four pages give four dots plus the filled one: 4 + 1 = 5.
        assertEquals(5, x.size());
        assertEquals(150f, (x.get(0) + x.get(3)) / 2, 0.5f);    // the row is centred
        // Before any change the filled dot, the last drawn, sits on the first page's dot.
        assertEquals(x.get(0), x.get(4), 0.01f);

        // Without smooth scrolling the pager selects page 2 at once, and the indicator passes
        // onPageSelected on to the listener set before setViewPager.
        pager.setCurrentItem(2, false);
        assertEquals(2, selected[0]);
        assertEquals(x.get(2), dots(indicator).get(4), 0.01f);
        // half-way through a swipe to the next page, the dot is half-way too
        indicator.onPageScrolled(2, 0.5f, 150);
        // With offset 0.5 between pages 2 and 3 the filled centre is their midpoint; for example
        // dots at 120 and 150 would put it at 135.
        assertEquals((x.get(2) + x.get(3)) / 2, dots(indicator).get(4), 0.01f);

        pager.setAdapter(pages(2));
        indicator.setViewPager(pager);
        // After a new two-page adapter, calling setViewPager again makes the indicator draw 2 + 1
        // = 3 circles.
        assertEquals(3, dots(indicator).size());
    }
}
