/*
 * Calls Scroller.getCurrVelocity through a static helper annotated for the Ice Cream Sandwich API
 * level.
 */
package widgets;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

/**
 * Class containing: {@link Scroller#getCurrVelocity()}.
 */
class ScrollerCompatIcs {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }

}
