package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager for zoomable images. Swiping can be switched off while an image is zoomed, so drags pan
 * the image instead of turning the page. Multi-touch zoom gestures can make ViewPager's intercept
 * throw "pointerIndex out of range"; that event is simply not intercepted.
 */
public class HackyViewPager extends ViewPager {

    private boolean swipeable = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeable)
            return false;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeable)
            return false;
        return super.onTouchEvent(ev);
    }
}
