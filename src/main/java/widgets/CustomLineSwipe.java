package widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The LineSwipe used by screens that drive the refresh themselves rather than through
 * LoadingViewFragment. Being a LineSwipe, rows inside it that swipe sideways (SwipeActionLayout)
 * still switch the pull off for the length of their drag.
 */
public class CustomLineSwipe extends LineSwipe {

    public CustomLineSwipe(Context context) {
        super(context);
    }

    public CustomLineSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
