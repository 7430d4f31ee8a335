package widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The stack of cards: a vertical drag scrolls it, a fling carries on, and a new touch catches it. */
@RunWith(AppTestRunner.class)
public class ScrollingViewLayoutTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    void touch(ScrollingViewLayout stack, int action, float y) {
        long t = SystemClock.uptimeMillis();
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    @Test
    public void aTouchCatchesTheFlingAndTheDragKeepsTheStack() throws InterruptedException {
        ScrollingViewLayout stack = new ScrollingViewLayout(activity);
        for (int i = 0; i < 4; i++) stack.pushView(new View(activity));
        activity.setContentView(stack);
        shadowOf(Looper.getMainLooper()).idle();
        stack.scroll = stack.viewSpace();
        stack.updateGraphics();

        // a quick drag down, released: the stack flings on
        touch(stack, MotionEvent.ACTION_DOWN, 100);
        touch(stack, MotionEvent.ACTION_MOVE, 140);
        Thread.sleep(20);
        touch(stack, MotionEvent.ACTION_MOVE, 180);
        Thread.sleep(20);
        touch(stack, MotionEvent.ACTION_UP, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        // caught by a new touch, and dragged back up a little
        touch(stack, MotionEvent.ACTION_DOWN, 300);
        touch(stack, MotionEvent.ACTION_MOVE, 260);
        touch(stack, MotionEvent.ACTION_MOVE, 250);
        float dragged = stack.scroll;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(dragged, stack.scroll, 0);
    }
}
