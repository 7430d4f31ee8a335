/*
 * Draws a radio button's drawable itself, centered horizontally and placed at the top, middle or
 * bottom by the view's vertical gravity. The drawable comes from the android:button attribute or
 * from setButton. The framework's own button is made transparent so only this one shows. onDraw
 * lets the superclass draw first, then paints the drawable on top in the current drawable state.
 */
package widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.brirenex.cavagrande.R;

/**
 * A RadioButton that draws its button horizontally centered, placed vertically according to the gravity.
 */
public class RadioButtonCenter extends AppCompatRadioButton {

    /**
     * Drawable painted by onDraw; while it is null no button is drawn.
     */
    Drawable buttonDrawable;

    public RadioButtonCenter(Context context) {
        super(context);
    }

    public RadioButtonCenter(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RadioButtonCenter(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonCenter, defStyle, 0);
        buttonDrawable = arr.getDrawable(R.styleable.RadioButtonCenter_android_button);
        arr.recycle();
        // A transparent framework button keeps the superclass from drawing a second button in its
        // usual spot.
        setButtonDrawable(android.R.color.transparent);
    }

    public void setButton(Drawable d) {
        // Only the custom drawable changes; invalidate schedules onDraw to paint it.
        buttonDrawable = d;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Drawable buttonDrawable = this.buttonDrawable;
        if (buttonDrawable != null) {
            buttonDrawable.setState(getDrawableState());

            // TOP, or no vertical gravity at all, leaves y at 0.
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();

            int y = 0;
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    // Example: view height 100 and drawable height 40 give y = 30.
                    y = (getHeight() - height) / 2;
                    break;
            }

            int buttonWidth = buttonDrawable.getIntrinsicWidth();
            // Example: view width 200 and drawable width 40 give a left edge of 80.
            int buttonLeft = (getWidth() - buttonWidth) / 2;
            buttonDrawable.setBounds(buttonLeft, y, buttonLeft + buttonWidth, y + height);
            buttonDrawable.draw(canvas);
        }
    }

}
