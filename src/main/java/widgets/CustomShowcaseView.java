/*
 * Extends the library showcase so that each one hides only once, closes on Back, and reports to a
 * single stored listener. Which tutorials were shown is read from the "showcase_internal" shared
 * preferences. Once tutorials 0-4 and 6 are all recorded, hiding a showcase builds a final
 * congratulation. The nested Builder styles each showcase, makes it create this class, hides its
 * button and can close it on any touch.
 */
package widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.sylario.R;
import com.sylario.utils.Base;
import com.brirenex.cavagrande.utils.Utils;

public class CustomShowcaseView extends com.github.amlcurran.showcaseview.ShowcaseView {

    /**
     * These ids serve as single-shot keys. hasShot reads "hasShot" plus the id, so hasShot(6)
     * reads "hasShot6".
     */
    public static final int COMPETITIONS = 0, FIRST_OPEN = 1, PLAY_BTN = 2, FIRST_RANK = 3, FOLLOW_USER = 4, FIRST_MATCH = 6, OPEN_RANK = 10, CONGRATULATION = 100;

    OnClickListener mClickListener;
    private boolean mIsHiding;
    private boolean mHidden;
    private Activity mActivity;

    protected CustomShowcaseView(Context context, boolean newStyle) {
        super(context, newStyle);
        // The context must be an Activity; it is kept so that hide can build the congratulation
        // showcase.
        mActivity = (Activity) context;
        // Taking focus lets Back key events reach dispatchKeyEvent and onKeyDown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * A key that was never stored reads as false, so that tutorial counts as not shown.
     */
    public static boolean hasShot(long tutorialId) {
        return Base.getAct().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).getBoolean("hasShot" + tutorialId, false);
    }

    protected CustomShowcaseView(Context context, AttributeSet attrs, int defStyle, boolean newStyle) {
        // Unlike the other constructor, this one stores no activity and does not take focus.
        super(context, attrs, defStyle, newStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled here and in onKeyDown, so one press may call hide more than once; only
        // the first call hides the showcase.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hide();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void overrideButtonClick(final OnClickListener listener) {
        // The listener is not attached to a button. hide calls it with this view just before the
        // library hide runs.
        mClickListener = listener;
    }

    @Override
    public void hide() {
        // A showcase is hidden once: the key events and touches that reach it after the one that
        // hid it neither fire the listener again nor build another congratulation.
        if (mHidden)
            return;
        if (!mIsHiding) {
            // The flag is set before the listener and super.hide run, so a hide called from inside
            // them skips this block. mHidden is set only after both return.
            mIsHiding = true;
            if (mClickListener != null)
                mClickListener.onClick(this);
            super.hide();
            mIsHiding = false;
            mHidden = true;
        }

        // Runs on the call that hides the showcase (and on a call from within it). It shows the
        // congratulation only when tutorials 0-4 and 6 are all shot and 100 is not yet.
        if (hasShot(COMPETITIONS) && hasShot(FIRST_OPEN) && hasShot(PLAY_BTN) && hasShot(FIRST_RANK) && hasShot(FOLLOW_USER) && hasShot(FIRST_MATCH) && !hasShot(CONGRATULATION)) {
            Base.trackAF("af_tutorial_completion");
            // The congratulation uses CONGRATULATION as its single-shot id, the same id the
            // condition above checks.
            new Builder(mActivity).autoCloseOnTouch().singleShot(CONGRATULATION).setContentText(R.string.hint_congratulations).build();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void resetStore() {
        // commit writes synchronously, and clearing the file resets every hasShot flag, so all
        // tutorials and the congratulation can show again.
        Base.getAct().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static class Builder extends com.github.amlcurran.showcaseview.ShowcaseView.Builder {

        boolean mCloseOnTouch;

        public Builder(Activity activity) {
            super(activity);
            // Every showcase built with this constructor gets the holo showcase, the custom theme
            // and white 20dp content text.
            withHoloShowcase();
            setStyle(R.style.CustomShowcaseTheme);
            TextPaint tp = new TextPaint();
            tp.setTextSize(Utils.dpToPixelFloat(20));
            tp.setColor(Color.WHITE);
            setContentTextPaint(tp);
        }

        @Override
        protected com.github.amlcurran.showcaseview.ShowcaseView newShowCase(Activity activity, boolean newStyle) {
            // This factory override makes the base Builder create CustomShowcaseView instances.
            return new CustomShowcaseView(activity, newStyle);
        }

        public Builder(Activity activity, boolean newStyle) {
            // This constructor applies none of the styling done by the other one.
            super(activity, newStyle);
        }

        public Builder autoCloseOnTouch() {
            mCloseOnTouch = true;
            return this;
        }

        @Override
        public com.github.amlcurran.showcaseview.ShowcaseView build() {
            final com.github.amlcurran.showcaseview.ShowcaseView sv = super.build();
            // With the button hidden, a showcase closes through Back, through touch when
            // autoCloseOnTouch is set, or through a call to hide.
            sv.hideButton();
            if (mCloseOnTouch) {
                sv.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        sv.hide();
                        // Returning false leaves the touch unconsumed after hiding.
                        return false;
                    }
                });
            }
            return sv;
        }
    }
}
