/*
 * Stacks pushed views vertically, scrolls them with vertical drags and flings, and lets a
 * horizontal drag swipe the pressed view sideways. Touch handling waits until movement passes the
 * touch slop, then picks scrolling or swiping, records positions and times, and on release flings
 * with a velocity from the recorded samples. Vertical motion changes the shared scroll value, and
 * updateGraphics turns it into each view's translation and scale; a vertical fling ends with a
 * bounce back into range. A horizontal fling either springs the view back or, past the screen
 * width, reports it through OnViewOutListener.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;
import com.brirenex.cavagrande.utils.Utils;

import java.util.ArrayList;

public class ScrollingViewLayout extends FrameLayout {
    // Current vertical scroll offset
    float scroll = 0;
    // Horizontal drag distance of the view being swiped
    float action = 0;
    /**
     * touchY and touchX hold the last processed position, so each move adds only the change since
     * the previous event. preTouchY and preTouchX keep the gesture's start point for the slop
     * test.
     */
    float touchY = 0;
    int preTouchY = 0;
    float touchX = 0;
    int preTouchX = 0;
    
    // Touch positions and times, used to compute the release velocity
    ArrayList<Float> touchPlacesY;
    ArrayList<Float> touchPlacesX;
    ArrayList<Long> touchTimes;
    
    /**
     * Distance a touch must move before a drag direction is chosen.
     */
    int mTouchSlop;
    // Animator for the vertical scroll fling and the bounce back into range
    ValueAnimator anim;
    // Views added to the layout
    final ArrayList<View> views = new ArrayList<View>();
    /**
     * At most one of these is true, and both are reset on down, up and cancel.
     */
    boolean mIsScrolling = false;
    boolean mIsActing = false;

    OnViewOutListener mOnViewOutListener = null;

    public interface OnViewOutListener {
        public void onViewOut(View view, int index);
    }

    public ScrollingViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ScrollingViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollingViewLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        scroll = 0;
        action = 0;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
    }
    
    /**
     * Index into views of the view being swiped sideways, or -1 when none was pressed.
     */
    int swipedIndex;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once a direction is chosen, so the rest of the gesture goes to onTouchEvent
        // instead of the children.
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_MOVE:
                int yDiff = Math.abs(preTouchY - (int) ev.getY());
                int xDiff = Math.abs(preTouchX - (int) ev.getX());
                if (yDiff > mTouchSlop || xDiff > mTouchSlop) {
                    // Ties go to scrolling: a move of 20 px down and 20 px across scrolls.
                    mIsScrolling = yDiff >= xDiff;
                    mIsActing = !mIsScrolling;
                    if (mIsActing) {
                        swipedIndex = -1;
                        // If several views report pressed, the last one in the list wins.
                        for (int i = 0; i < views.size(); i++) {
                            if (views.get(i).isPressed()) {
                                swipedIndex = i;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                mIsScrolling = false;
                mIsActing = false;
                preTouchY = (int) ev.getY();
                preTouchX = (int) ev.getX();

                // A new touch stops a running vertical fling or bounce. Cancelling the fling also
                // stops its end handler from starting a bounce.
                if (anim != null && anim.isRunning()) {
                    anim.cancel();
                }
                touchY = ev.getY();
                touchX = ev.getX();
                touchPlacesY = new ArrayList<Float>();
                touchPlacesX = new ArrayList<Float>();
                touchTimes = new ArrayList<Long>();
                // The first sample is stored twice, so the size-minus-two lookups on release find
                // an entry even when no move came in between.
                touchPlacesY.add(touchY);
                touchPlacesX.add(touchX);
                touchTimes.add(System.currentTimeMillis());
                touchPlacesY.add(touchY);
                touchPlacesX.add(touchX);
                touchTimes.add(System.currentTimeMillis());
                break;

            case MotionEvent.ACTION_UP:
                mIsScrolling = false;
                mIsActing = false;
                break;
        }
        return mIsScrolling || mIsActing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Records whether a drag was already active, so the event still counts as consumed after
        // the state is cleared below.
        boolean alreadyDragging = mIsScrolling || mIsActing;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Repeats the slop test for gestures that reach this method directly, for example
                // when no child took the down event.
                if (!mIsScrolling && !mIsActing) {
                    int yDiff = Math.abs(preTouchY - (int) ev.getY());
                    int xDiff = Math.abs(preTouchX - (int) ev.getX());
                    if (yDiff > mTouchSlop || xDiff > mTouchSlop) {
                        mIsScrolling = yDiff >= xDiff;
                        mIsActing = !mIsScrolling;
                        if (mIsActing) {
                            swipedIndex = -1;
                            for (int i = 0; i < views.size(); i++) {
                                if (views.get(i).isPressed()) {
                                    swipedIndex = i;
                                }
                            }
                        }
                    }
                }
                if (mIsScrolling) {
                    scroll += (ev.getY() - touchY);
                    // Dragging may overshoot either end by half a view space: with a 400 px space
                    // and maxScroll 800, scroll stays within -200 to 1000.
                    float mid = viewSpace() / 2;
                    scroll = Math.max(-mid, Math.min(scroll, maxScroll() + mid));

                    updateGraphics();

                    touchY = ev.getY();
                    touchPlacesY.add(touchY);
                    touchTimes.add(System.currentTimeMillis());
                }
                if (mIsActing) {
                    action += (ev.getX() - touchX);
                    if (swipedIndex >= 0 && swipedIndex < views.size()) {
                        ViewHelper.setTranslationX(views.get(swipedIndex), action);
                    }
                    float mid = Utils.getScreenWidth() / 2;
                    if (swipedIndex >= 0 && swipedIndex < views.size()) {
                        // Alpha is 1.5 at rest, 1.0 at a quarter screen width and 0.5 at half.
                        // Example: screen width 1080 and action 270 give 0.5 + 270/540 = 1.0.
                        ViewHelper.setAlpha(views.get(swipedIndex), 0.5f + ((mid - Math.abs(action)) / mid));
                    }
                    touchX = ev.getX();
                    touchPlacesX.add(touchX);
                    touchTimes.add(System.currentTimeMillis());
                }
                return alreadyDragging || super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                
                if (mIsScrolling) {
                    // Velocity is in px per ms, measured from the second-to-last sample to the
                    // release point. touchTimes stays aligned with touchPlacesY because only one
                    // direction records samples in a gesture.
                    long tD = System.currentTimeMillis() - touchTimes.get(touchTimes.size() - 2);
                    float velo = (ev.getY() - touchPlacesY.get(touchPlacesY.size() - 2))/tD;
                    // The fling adds 200 times the velocity over |velo| × 30 ms: velo 2 px/ms
                    // moves scroll 400 px in 60 ms.
                    anim = ValueAnimator.ofInt(new int[]{(int) scroll, (int) (scroll + 200 * velo)});
                    anim.setDuration((long)Math.abs(velo * 30));
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.addUpdateListener(new AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float mid = viewSpace() / 2;
                            // Fling frames are clamped to the same overshoot range as dragging.
                            scroll = Math.max(-mid, Math.min((Integer) animation.getAnimatedValue(), maxScroll() + mid));
                            updateGraphics();
                        }
                    });
                    anim.addListener(new AnimatorListener() {
                        // Set when a touch catches the fling: cancel also ends it, and the new
                        // drag must not be followed by a bounce.
                        boolean cancelled;

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (cancelled)
                                return;
                            float val = 0;
                            // val is how far scroll ended outside 0 to maxScroll. Example: scroll
                            // 900 with maxScroll 800 gives 100, so the bounce runs from 900 to 800
                            // in 250 ms. Inside the range val is 0 and the animation does not
                            // move.
                            if (scroll > maxScroll()) {
                                val = (scroll - maxScroll());
                            } else if (scroll < 0) {
                                val = scroll;
                            }
                            // The bounce is stored in the field, so the next touch down can cancel
                            // it as well.
                            anim = ValueAnimator.ofInt(new int[]{(int) scroll,
                                    (int) (scroll - val)});
                            anim.setDuration(250);
                            anim.setInterpolator(new AccelerateInterpolator());
                            anim.addUpdateListener(new AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    scroll = (Integer) animation.getAnimatedValue();
                                    updateGraphics();
                                }
                            });
                            anim.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cancelled = true;
                        }
                    });
                    anim.start();
                }
                if (mIsActing) {
                    long tD = System.currentTimeMillis() - touchTimes.get(touchTimes.size() - 2);
                    float velo = (ev.getX() - touchPlacesX.get(touchPlacesX.size() - 2))/tD;
                    // Index and view are captured now because swipedIndex can change with the next
                    // gesture before the animation ends.
                    final int index = swipedIndex;
                    final View thisView = (swipedIndex >= 0 && swipedIndex < views.size()) ? views.get(swipedIndex) : null;
                    // This local animator shadows the field, so a touch down does not cancel a
                    // horizontal fling. It uses the same 200 and 30 factors as the vertical fling.
                    ValueAnimator anim = ValueAnimator.ofInt(new int[]{(int) action, (int) (action + 200 * velo)});
                    anim.setDuration((long)Math.abs(velo * 30));
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.addUpdateListener(new AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (thisView != null) {
                                int val = (Integer) animation.getAnimatedValue();
                                ViewHelper.setTranslationX(thisView, val);
                                float mid = Utils.getScreenWidth() / 2;
                                ViewHelper.setAlpha(thisView, 0.5f + ((mid - Math.abs(val)) / mid));
                            }
                        }
                    });
                    anim.addListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (thisView != null) {
                                float val = ViewHelper.getTranslationX(thisView);
                                // A fling that ends within the screen width springs back to 0 with
                                // the default duration; one that goes farther is reported with the
                                // captured index.
                                if (Math.abs(val) < Utils.getScreenWidth()) {
                                    ValueAnimator anim = ValueAnimator.ofInt(new int[]{(int) val, 0});
                                    anim.setInterpolator(new AccelerateInterpolator());
                                    anim.addUpdateListener(new AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int value = (Integer) animation.getAnimatedValue();
                                            ViewHelper.setTranslationX(thisView, value);
                                            float mid = Utils.getScreenWidth() / 2;
                                            ViewHelper.setAlpha(thisView, 0.5f + ((mid - Math.abs(value)) / mid));
                                        }
                                    });
                                    anim.start();
                                } else {
                                    if (mOnViewOutListener != null) {
                                        mOnViewOutListener.onViewOut(thisView, index);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    anim.start();
                    // Reset so the next swipe starts from 0; the animator already holds the start
                    // value.
                    action = 0;
                }
                // fall through: both end the gesture
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP also reaches this point by fall-through, so both clear positions and
                // drag flags.
                touchY = 0;
                touchX = 0;
                mIsScrolling = false;
                mIsActing = false;
                return alreadyDragging || super.onTouchEvent(ev);
        }

        return alreadyDragging || super.onTouchEvent(ev);
    }

    public void setOnViewOutListener(OnViewOutListener l) {
        mOnViewOutListener = l;
    }

    /**
     * @return the vertical space reserved for each view
     */
    public int viewSpace() {
        // 160 dp converted to pixels on each call; maxScroll and the overshoot range both derive
        // from it.
        return Utils.convertDpToPixel(160.0f);
    }

    /**
     * @return the maximum scroll point
     */
    public int maxScroll() {
        // n views give n-1 view spaces, for example 3 views at 480 px give 960. With no views the
        // result is negative.
        return viewSpace() * (views.size() - 1);
    }

    /**
     * When false, pushView and clearViews skip updateGraphics, so positions stay stale until it is
     * called.
     */
    public boolean update = true;

    public void updateGraphics() {
        // Walks from the last added view, placing each one view space above the one before.
        // Negative positions are held at 0, so older views gather at the top.
        int next = (int) scroll;
        for (int i = 0; i < views.size(); i++) {
            View thisView = views.get(views.size() - 1 - i);
            // A negative scroll shifts every view up by the overshoot. With 400 px spacing, scroll
            // 800 places three views at 800, 400 and 0, while scroll -100 places all three at
            // -100.
            float translationY = (Math.max((float) (next), 0) + (scroll < 0 ? scroll : 0));
            ViewHelper.setTranslationY(thisView, translationY);
            // For screen height H, scale is 0.8 - H / (ty - H) / 10: ty 0 gives 0.9 and ty H/2
            // gives 1.0. The result is then clamped to 0.5 to 1.1.
            float scale = (-(Utils.getScreenHeight() / ((ViewHelper.getTranslationY(thisView) - 1.0f * Utils.getScreenHeight())))) / 10 + 0.8f;
            ViewHelper.setScaleX(thisView, Math.min(1.1f, Math.max(0.5f, scale)));
            ViewHelper.setScaleY(thisView, Math.min(1.1f, Math.max(0.5f, scale)));
            next -= viewSpace();
        }
    }

    public void pushView(View v) {
        // Each view fills the screen width and is pinned to the top; only its translation
        // positions it.
        FrameLayout.LayoutParams lParam = new LayoutParams(Utils.getScreenWidth(), LayoutParams.WRAP_CONTENT, Gravity.TOP);
        v.setLayoutParams(lParam);
        views.add(v);
        addView(v);
        // updateGraphics runs before scroll moves to the new maxScroll, so it lays out with the
        // previous scroll value.
        if (update)
            updateGraphics();
        scroll = maxScroll();
        action = 0;
    }

    public void clearViews() {
        // scroll keeps its value here; the next pushView resets it.
        removeAllViews();
        views.clear();
        if (update)
            updateGraphics();
    }
}
