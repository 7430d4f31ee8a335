/*
 * Checks how SwipeActionLayout is built and sized. XML attributes set the inner row's background
 * and, if given, the orientation of the action panel, which is vertical otherwise. Each action
 * button is 100 dp wide, so a horizontal panel grows with its buttons. A click listener set on the
 * row is called on taps of its inner layout until it is cleared with null.
 */
package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenex.cavagrande.utils.Utils;
import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A row that slides aside to show its action buttons (the rankings and the competitions). */
@RunWith(AppTestRunner.class)
public class SwipeActionLayoutTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void comesFromXmlWithABackgroundOrWithoutAnOrientation() {
        // The attribute set carries only a background, so the orientation falls back to the
        // default checked below.
        AttributeSet withBackground = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@android:color/white").build();
        SwipeActionLayout row = new SwipeActionLayout(activity, withBackground);
        // The background from XML ends up on innerLayout.
        assertNotNull(row.innerLayout.getBackground());
        assertEquals(LinearLayout.VERTICAL, row.actionsLayout.getOrientation());

        row.addActionButton(Color.RED, Color.WHITE, "Segui", null);
        row.addView(new TextView(activity));
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();
        // The vertical panel is one button wide: 100 dp, turned into pixels by Utils.
        assertEquals(Utils.convertDpToPixel(100), row.actionsLayout.getWidth());
        // The button's frame fills the panel's whole width.
        assertEquals(row.actionsLayout.getWidth(), row.getActionButton(0).frameLayout.getWidth());
    }

    @Test
    public void theHorizontalPanelIsAsWideAsItsButtons() {
        AttributeSet horizontal = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "horizontal").build();
        SwipeActionLayout row = new SwipeActionLayout(activity, horizontal);
        row.addActionButton(Color.RED, Color.WHITE, "Segui", null);
        row.addActionButton(Color.BLUE, Color.WHITE, "Sfida", null);
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();
        // The second idle runs anything posted while the first layout ran, before the width is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Two buttons side by side: 2 × 100 dp.
        assertEquals(2 * Utils.convertDpToPixel(100), row.actionsLayout.getWidth());
    }

    @Test
    public void aClearedClickListenerLeavesTapsAlone() {
        // Built in code, with no attributes.
        SwipeActionLayout row = new SwipeActionLayout(activity);
        int[] clicks = {0};
        row.setOnClickListener(v -> clicks[0]++);
        row.innerLayout.performClick();
        row.setOnClickListener(null);
        row.innerLayout.performClick();
        // After setOnClickListener(null) the second tap must not reach the old listener, so only
        // the first counts.
        assertEquals(1, clicks[0]);
    }
}
