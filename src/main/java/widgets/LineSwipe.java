package widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container for one scrollable child (a ListView, RecyclerView or ScrollView).
 * Pulling the child down while it is at its top grows a coloured line from the centre outwards.
 * Releasing once the line spans the whole width starts the refresh: the listener is called and the
 * line keeps sweeping through its colours until setRefreshing(false). The line is drawn at
 * progressBarTop, so screens with a header floating over the list keep it just under the header.
 */
public class LineSwipe extends ViewGroup {

    private static final int INVALID_POINTER = -1;
    // Finger travel, past the touch slop, that fills the line
    private static final int DISTANCE_TO_TRIGGER_DP = 100;
    private static final int LINE_HEIGHT_DP = 4;
    // One full pass through the four colours while refreshing
    private static final long SWEEP_DURATION = 2000;
    private static final int[] COLORS = {0xFFFF8800, 0xFF99CC00, 0xFF33B5E5, 0xFFFF4444};

    private View mTarget;
    private SwipeRefreshLayout.OnRefreshListener mListener;
    private boolean mRefreshing = false;

    /**
     * Y offset of the line from the top of this layout, in pixels.
     */
    private int mProgressBarTop = 0;

    private int mTouchSlop;
    private float mDistanceToTrigger;
    private int mLineHeight;

    private int mActivePointerId = INVALID_POINTER;
    private float mInitialDownY;
    private float mInitialMotionY;
    private boolean mIsBeingDragged = false;

    /**
     * How much of the line the current pull fills, from 0 to 1.
     */
    private float mPull = 0;
    private long mSweepStart;

    private final Paint mPaint = new Paint();

    public LineSwipe(Context context) {
        super(context);
        init();
    }

    public LineSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mDistanceToTrigger = DISTANCE_TO_TRIGGER_DP * density;
        mLineHeight = Math.round(LINE_HEIGHT_DP * density);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the sweeping line. Calling it does not notify the listener; only a pull
     * released past the trigger does.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing != refreshing) {
            mRefreshing = refreshing;
            mPull = 0;
            mSweepStart = AnimationUtils.currentAnimationTimeMillis();
            invalidate();
        }
    }

    public void setProgressBarTop(int top) {
        mProgressBarTop = top;
        invalidate();
    }

    private void ensureTarget() {
        if (mTarget == null && getChildCount() > 0)
            mTarget = getChildAt(0);
    }

    /**
     * True while the child is not at its top, so a downward drag belongs to it.
     */
    private boolean canChildScrollUp() {
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        ensureTarget();
        if (mTarget == null)
            return;
        // The child fills the layout inside its padding.
        mTarget.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        if (mTarget == null)
            return;
        mTarget.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + mTarget.getMeasuredWidth(), getPaddingTop() + mTarget.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        final int action = ev.getActionMasked();

        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            // A gesture that starts here is never taken over later with stale coordinates.
            if (action == MotionEvent.ACTION_DOWN)
                mActivePointerId = INVALID_POINTER;
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                setPull(0);
                break;

            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0)
                    return false;
                startDragging(ev.getY(index));
            } break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;
        }

        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        if (!isEnabled() || mRefreshing || (!mIsBeingDragged && canChildScrollUp())) {
            setPull(0);
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the press.
                mActivePointerId = ev.getPointerId(0);
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0)
                    return false;
                float y = ev.getY(index);
                startDragging(y);
                if (mIsBeingDragged)
                    setPull((y - mInitialMotionY) / mDistanceToTrigger);
            } break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP: {
                boolean trigger = mIsBeingDragged && mPull >= 1;
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                if (trigger) {
                    setRefreshing(true);
                    if (mListener != null)
                        mListener.onRefresh();
                } else {
                    setPull(0);
                }
            } return false;

            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                setPull(0);
                return false;
        }

        return true;
    }

    /**
     * A drag starts once the finger has moved down by more than the touch slop. The pull is then
     * measured from the slop point, so the line starts from nothing.
     */
    private void startDragging(float y) {
        if (!mIsBeingDragged && y - mInitialDownY > mTouchSlop) {
            mInitialMotionY = mInitialDownY + mTouchSlop;
            mIsBeingDragged = true;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            // The remaining finger carries on; the pull is re-based on it so the line does not jump.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            float delta = ev.getY(newPointerIndex) - ev.getY(pointerIndex);
            mInitialDownY += delta;
            mInitialMotionY += delta;
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private void setPull(float pull) {
        pull = Math.max(0, Math.min(1, pull));
        if (pull != mPull) {
            mPull = pull;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the child, so the line sits over the list.
        final int width = getWidth();
        final int top = mProgressBarTop;
        final int bottom = top + mLineHeight;

        if (mRefreshing) {
            // Each quarter of the sweep grows the next colour from the centre over the previous one.
            long elapsed = (AnimationUtils.currentAnimationTimeMillis() - mSweepStart) % SWEEP_DURATION;
            float phase = elapsed * COLORS.length / (float) SWEEP_DURATION;
            int current = (int) phase;
            float fraction = phase - current;

            mPaint.setColor(COLORS[(current + COLORS.length - 1) % COLORS.length]);
            canvas.drawRect(0, top, width, bottom, mPaint);
            mPaint.setColor(COLORS[current]);
            float half = width * fraction / 2;
            canvas.drawRect(width / 2f - half, top, width / 2f + half, bottom, mPaint);

            postInvalidateOnAnimation();
        } else if (mPull > 0) {
            mPaint.setColor(COLORS[0]);
            float half = width * mPull / 2;
            canvas.drawRect(width / 2f - half, top, width / 2f + half, bottom, mPaint);
        }
    }
}
