package widgets;

import android.annotation.TargetApi;
import android.widget.Scroller;

/**
 * Class containing: {@link Scroller#getCurrVelocity()}.
 */
class ScrollerCompatIcs {

    /**
     * Needs API 14, where Scroller.getCurrVelocity exists.
     */
    @TargetApi(14)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }

}
