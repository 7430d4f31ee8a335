/*
 * Checks LineSwipe, a layout around a scrolling child that calls its refresh listener when pulled
 * down from the top. A short pull does nothing and a long one refreshes once. Further pulls do
 * nothing until setRefreshing(false), and a child that can still scroll up keeps the gesture for
 * itself.
 */
package widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The pull that refreshes a list: far enough, from the list's top, once at a time. */
@RunWith(AppTestRunner.class)
public class LineSwipeTest {

    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Counts refresh listener calls over every pull of the test.
     */
    int refreshes;

    LineSwipe around(View list) {
        LineSwipe swipe = new LineSwipe(ctx);
        swipe.addView(list);
        // Measured and laid out by hand at 480 × 800, since no window is attached.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 480, 800);
        swipe.setOnRefreshListener(() -> refreshes++);
        return swipe;
    }

    /** A finger down near the top, dragged down by dpDown, then lifted. */
    public static void pull(LineSwipe swipe, float dpDown) {
        // Distances are given in dp and turned into pixels with the screen density; at density 2,
        // for example, 200 dp is 400 pixels.
        float dp = swipe.getResources().getDisplayMetrics().density;
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 20, 0));
        for (int i = 1; i <= 10; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, MotionEvent.ACTION_MOVE, 240, 20 + dpDown * dp * i / 10, 0));
        // The finger lifts at the point of the last move.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 240, 20 + dpDown * dp, 0));
    }

    @Test
    public void aLongPullFromTheTopRefreshesOnce() {
        LineSwipe swipe = around(new ListView(ctx));
        pull(swipe, 60);
        assertEquals("a short pull springs back", 0, refreshes);
        pull(swipe, 200);
        assertEquals(1, refreshes);
        pull(swipe, 200);
        assertEquals("already refreshing", 1, refreshes);
        swipe.setRefreshing(false);
        pull(swipe, 200);
        assertEquals(2, refreshes);

        // a list scrolled down takes the pull itself
        pull(around(new View(ctx) {
            @Override
            public boolean canScrollVertically(int direction) {
                // A negative direction means up: this view reports it can still scroll up, as a
                // list scrolled down would.
                return direction < 0;
            }
        }), 300);
        // Still 2: the 300 dp pull went to the child and did not refresh.
        assertEquals(2, refreshes);
    }
}
