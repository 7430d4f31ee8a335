/*
 * Inflates the quote group layout, puts a 200-pixel view in its quote container and compares the
 * group's measured height closed, after one tap on the title and after a second. The listener's
 * record then shows every state it was told, in order.
 */
package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylario.AppTestRunner;
import com.sylario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A quote group of the match screen (layout_quotation): tapping its title opens or closes it and tells the listener. */
@RunWith(AppTestRunner.class)
public class ExpandableFieldLayoutTest {

    static int height(View v) {
        // A full second of idling lets any posted work, such as an opening or closing animation,
        // finish before measuring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly 480 wide with free height, so the measured height is the height the group asks
        // for.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    @Test
    public void theTitleOpensAndClosesTheGroupAndTellsTheListener() {
        Context ctx = RuntimeEnvironment.getApplication();
        ExpandableFieldLayout group = (ExpandableFieldLayout) LayoutInflater.from(ctx).inflate(R.layout.layout_quotation, null);
        View title = group.findViewById(R.id.type_txt);
        ((ViewGroup) group.findViewById(R.id.quoteContainer)).addView(new View(ctx), new ViewGroup.LayoutParams(-1, 200));
        List<Boolean> told = new ArrayList<>();
        group.setOnExpandListener(told::add);

        // Closed, the group is exactly as tall as its title, so the quote container adds nothing.
        int closed = height(group);
        assertEquals(height(title), closed);
        title.performClick();
        // At least the closed height plus the 200-pixel view, leaving room for padding or other
        // rows.
        assertTrue(height(group) >= closed + 200);
        title.performClick();
        assertEquals(closed, height(group));
        // set again for a recycled row: told even when nothing changes
        group.setOpened(false, false);
        // The two clicks give true then false; setOpened(false, false) adds the third, false
        // again.
        assertEquals("[true, false, false]", told.toString());
    }
}
