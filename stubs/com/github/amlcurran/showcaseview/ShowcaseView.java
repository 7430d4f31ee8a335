// Stand-in for ShowcaseView (the served 5.x lacks Builder.newShowCase and setScaleMultiplier,
// which the app uses): a plain overlay added to the activity's decor view (or a given parent). It
// dims the screen, leaves a clear circle on the target, shows the content text beside it and an
// OK button, and hides on the button's click. A single-shot showcase, once hidden, is stored as
// "hasShot<id>" in the "showcase_internal" preferences and is not shown again.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.Target;

public class ShowcaseView extends FrameLayout {

    private static final String PREFERENCES = "showcase_internal";
    private static final long NO_SHOT = -1;
    private static final int BACKGROUND_COLOR = 0xB3000000;
    private static final float RADIUS_DP = 96;
    private static final float MARGIN_DP = 24;

    private final TextView mText;
    private final Button mButton;
    private final Paint mEraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private Target mTarget;
    private float mScaleMultiplier = 1f;
    private long mShotId = NO_SHOT;

    protected ShowcaseView(Context context, boolean newStyle) {
        this(context, null, 0, newStyle);
    }

    protected ShowcaseView(Context context, AttributeSet attrs, int defStyle, boolean newStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        int margin = (int) (MARGIN_DP * mDensity);
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mText.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(margin, margin, margin, margin);
        addView(mText, textParams);

        mButton = new Button(context);
        mButton.setText(android.R.string.ok);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        buttonParams.setMargins(margin, margin, margin, margin);
        addView(mButton, buttonParams);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void overrideButtonClick(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void hideButton() {
        mButton.setVisibility(GONE);
    }

    /** Takes the showcase off the screen; a single shot counts as shown from now on. */
    public void hide() {
        if (mShotId != NO_SHOT)
            getContext().getSharedPreferences(PREFERENCES, 0).edit().putBoolean("hasShot" + mShotId, true).commit();
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    private boolean hasShot() {
        return mShotId != NO_SHOT && getContext().getSharedPreferences(PREFERENCES, 0).getBoolean("hasShot" + mShotId, false);
    }

    /** The target's centre in this view's coordinates, or null without a target. */
    private Point targetPoint() {
        if (mTarget == null) return null;
        Point p = mTarget.getPoint();
        int[] location = new int[2];
        getLocationInWindow(location);
        return new Point(p.x - location[0], p.y - location[1]);
    }

    private float radius() {
        return RADIUS_DP * mDensity * mScaleMultiplier;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The text goes below a target in the upper half, above one in the lower half.
        Point p = targetPoint();
        if (p == null) return;
        int margin = (int) (MARGIN_DP * mDensity);
        int height = bottom - top;
        int textHeight = mText.getMeasuredHeight();
        int textTop = p.y < height / 2
                ? Math.min((int) (p.y + radius()) + margin, height - textHeight - margin)
                : Math.max((int) (p.y - radius()) - margin - textHeight, margin);
        mText.layout(mText.getLeft(), textTop, mText.getRight(), textTop + textHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(BACKGROUND_COLOR);
        Point p = targetPoint();
        if (p != null)
            canvas.drawCircle(p.x, p.y, radius(), mEraser);
        canvas.restoreToCount(saved);
        super.dispatchDraw(canvas);
    }

    /** While shown, the showcase takes every touch, so nothing beneath reacts. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public static class Builder {

        private final Activity mActivity;
        private final boolean mNewStyle;
        private Target mTarget;
        private CharSequence mContentText;
        private TextPaint mContentTextPaint;
        private float mScaleMultiplier = 1f;
        private long mShotId = NO_SHOT;
        private ViewGroup mParent;
        private int mParentIndex = -1;

        public Builder(Activity activity) {
            this(activity, false);
        }

        public Builder(Activity activity, boolean newStyle) {
            mActivity = activity;
            mNewStyle = newStyle;
        }

        /** Makes the view that build shows; subclasses return their own kind. */
        protected ShowcaseView newShowCase(Activity activity, boolean newStyle) {
            return new ShowcaseView(activity, newStyle);
        }

        /** The stand-in draws one plain look, so the showcase style is not chosen. */
        public Builder withHoloShowcase() {
            return this;
        }

        /** The stand-in draws one plain look, so the theme is not read. */
        public Builder setStyle(int theme) {
            return this;
        }

        public Builder setContentTextPaint(TextPaint paint) {
            mContentTextPaint = paint;
            return this;
        }

        public Builder setTarget(Target target) {
            mTarget = target;
            return this;
        }

        public Builder setContentText(int resId) {
            return setContentText(mActivity.getString(resId));
        }

        public Builder setContentText(CharSequence text) {
            mContentText = text;
            return this;
        }

        /** Shows the showcase only until one with this id has been hidden. */
        public Builder singleShot(long shotId) {
            mShotId = shotId;
            return this;
        }

        /** Adds the showcase to parent at index (-1: on top) instead of the activity's decor view. */
        public Builder setParent(ViewGroup parent, int index) {
            mParent = parent;
            mParentIndex = index;
            return this;
        }

        /** Scales the circle around the target. Returns the builder as the caller's type. */
        @SuppressWarnings("unchecked")
        public <T extends Builder> T setScaleMultiplier(float scaleMultiplier) {
            mScaleMultiplier = scaleMultiplier;
            return (T) this;
        }

        /** Makes the showcase and shows it, unless its single shot was already shown. */
        public ShowcaseView build() {
            ShowcaseView sv = newShowCase(mActivity, mNewStyle);
            sv.mTarget = mTarget;
            sv.mScaleMultiplier = mScaleMultiplier;
            sv.mShotId = mShotId;
            sv.mText.setText(mContentText);
            if (mContentTextPaint != null) {
                sv.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTextPaint.getTextSize());
                sv.mText.setTextColor(mContentTextPaint.getColor());
            }
            if (sv.hasShot())
                return sv;
            ViewGroup parent = mParent != null ? mParent : (ViewGroup) mActivity.getWindow().getDecorView();
            parent.addView(sv, mParentIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return sv;
        }
    }
}
