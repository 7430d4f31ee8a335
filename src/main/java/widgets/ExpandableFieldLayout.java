package widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that stays visible and whose other children fold
 * away under it. Tapping the header opens or closes the layout. Every setOpened call reports the
 * state to the OnExpandListener, even when the state does not change, so a recycled row can fix
 * its own views from the callback.
 */
public class ExpandableFieldLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpandStatusChange(boolean isExpanded);
    }

    private static final long DURATION = 250;

    private boolean opened = false;
    // Share of the folding children's height that is shown: 0 closed, 1 open
    private float fraction = 0;
    private ValueAnimator animator;
    private OnExpandListener onExpandListener;

    public ExpandableFieldLayout(Context context) {
        super(context);
        init();
    }

    public ExpandableFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableFieldLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOpened(!opened);
                }
            });
        }
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.onExpandListener = onExpandListener;
    }

    /**
     * Opens or closes with an animation.
     */
    public void setOpened(boolean opened) {
        setOpened(opened, true);
    }

    public void setOpened(boolean opened, boolean animate) {
        this.opened = opened;
        if (animator != null)
            animator.cancel();

        float target = opened ? 1 : 0;
        if (animate && fraction != target) {
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (float) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            animator.start();
        } else {
            fraction = target;
            requestLayout();
        }

        if (onExpandListener != null)
            onExpandListener.onExpandStatusChange(opened);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fraction >= 1 || getChildCount() == 0)
            return;

        // Closed height: the padding and the header with its margins. The rest of the full height
        // is shown in proportion to fraction; children below are clipped.
        View header = getChildAt(0);
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        int closed = getPaddingTop() + getPaddingBottom();
        if (header.getVisibility() != GONE)
            closed += header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        int full = getMeasuredHeight();
        int height = closed + Math.round((full - closed) * fraction);
        setMeasuredDimension(getMeasuredWidth(), Math.min(full, height));
    }
}
