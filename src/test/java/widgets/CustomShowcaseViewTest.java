/*
 * Checks that a hint built with autoCloseOnTouch closes on a touch and that after the last
 * tutorial exactly one ShowcaseView is left in the window's decor view. The preferences are first
 * set as if every other tutorial had already been seen. A down, move and up are then sent to the
 * decor view, the looper is run, and the ShowcaseView children are counted.
 */
package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.sylario.AppTestRunner;
import com.sylario.utils.Base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The tutorial hints: a touch closes one, and the last one is followed by one congratulation. */
@RunWith(AppTestRunner.class)
public class CustomShowcaseViewTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Every tutorial but the first match's is done; its hint is on the screen. */
    void lastHint() {
        Base.setApp(activity);
        // Each hasShot<id> flag set to true in this preferences file marks a tutorial as already
        // seen, for ids 0 to 4.
        SharedPreferences.Editor shots = activity.getSharedPreferences("showcase_internal", 0).edit();
        for (int id : new int[] {0, 1, 2, 3, 4}) shots.putBoolean("hasShot" + id, true);
        // commit writes at once, so the builder below already sees the flags.
        shots.commit();
        ShowcaseView hint = new CustomShowcaseView.Builder(activity).autoCloseOnTouch().singleShot(CustomShowcaseView.FIRST_MATCH)
                .setContentText("Scegli una partita").build();
        // The hint appears through work on the main looper, so the looper is idled before isShown
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hint.isShown());
    }

    int shownHints() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int n = 0;
        // Counts only the direct children of the decor view that are ShowcaseViews.
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof ShowcaseView) n++;
        return n;
    }

    @Test
    public void aTouchClosesTheHintAndOneCongratulationFollows() {
        lastHint();
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A down, a move of 20 pixels and an up at the same x, all sharing the down time t, 10 ms
        // apart.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 120, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 120, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // One, not zero or two: the closed hint has gone and a single congratulation has taken its
        // place.
        assertEquals(1, shownHints());
    }
}
