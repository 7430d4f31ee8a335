/*
 * A frame layout that keeps a panel of action buttons behind its content, and a sideways drag
 * slides the content left to show them. init builds two children: actionsLayout, pinned to the
 * right edge, and innerLayout on top of it, which receives every child and background given by
 * callers. Both touch handlers share downX, precX and wasCaptured. Once a move passes
 * MOVEMENT_TRIGGER the gesture is captured and xOffset follows the finger within -MAX_OFFSET_X..0.
 * On release animateInPlace snaps to fully open or fully closed, while a global layout listener
 * sets the panel's width to MAX_OFFSET_X.
 */
package widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SwipeActionLayout extends FrameLayout {

    /**
     * While true, both touch handlers return false at once, so no drag starts and the content
     * stays where it is.
     */
    private boolean isLocked = false;

    /**
     * Pairs the label of one action button with the frame around it, as made by addActionButton;
     * list order in buttons matches the order they were added.
     */
    public static class ButtonHolder {
        public TextView textView;
        public FrameLayout frameLayout;
    }

    LinearLayout actionsLayout;
    FrameLayout innerLayout;
    List<ButtonHolder> buttons = new ArrayList<>();

    /**
     * Distance in pixels the content can slide left: ITEM_WIDTH per button in a horizontal panel,
     * else a single ITEM_WIDTH.
     */
    private int MAX_OFFSET_X = 0;
    private int ITEM_WIDTH = 0;

    /**
     * Sideways distance, 5 dp in pixels, that a drag must exceed from downX before the gesture is
     * captured.
     */
    private int MOVEMENT_TRIGGER = 0;
    /**
     * xOffset is the content's translation, 0 when closed and -MAX_OFFSET_X when open; downX is
     * where the current gesture began.
     */
    private float downX = -1, xOffset = -1;



    /**
     * Last x seen during a drag, so each move adds only the change since the previous event.
     */
    private float precX = -1;

    /**
     * Set once a drag passes MOVEMENT_TRIGGER and cleared on up or cancel; while set, moves are
     * taken from children and slide the content.
     */
    private boolean wasCaptured = false;


    public void setLocked() {
        this.isLocked = true;
    }

    public void setUnLocked() {
        this.isLocked = false;
    }


    /**
     * Open means past half the slide distance, the same threshold animateInPlace snaps by: with
     * MAX_OFFSET_X 200, xOffset -120 is open and -80 is not.
     */
    public boolean isOpened() {
        return xOffset < (-MAX_OFFSET_X / 2.0f);
    }

    /**
     * Jumps without animation; a running snap is cancelled first so it cannot carry the content
     * away from the new position.
     */
    public void setOpen(boolean opened) {
        stopAnimation();
        if (opened) {
            xOffset = -MAX_OFFSET_X;
        } else {
            xOffset = 0;
        }
        innerLayout.setTranslationX(xOffset);
    }

    private void setAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeActionLayout);

        // Without the attribute the panel keeps the vertical orientation that init sets.
        setActionsOrientation(a.getInt(R.styleable.SwipeActionLayout_android_orientation, LinearLayout.VERTICAL));
        a.recycle();
    }

    public SwipeActionLayout(Context context) {
        super(context);
        init();
    }

    public SwipeActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setAttrs(attrs);
    }

    public SwipeActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setAttrs(attrs);
    }

    public SwipeActionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        setAttrs(attrs);
    }

    /**
     * The actions panel is added before innerLayout so the content, added last, draws on top and
     * hides the buttons until slid away.
     */
    private void init() {
        ITEM_WIDTH = Utils.convertDpToPixel(100);

        MAX_OFFSET_X = ITEM_WIDTH;
        MOVEMENT_TRIGGER = Utils.convertDpToPixel(5);

        // A background from XML may have made innerLayout already, in the base constructor.
        if (innerLayout == null)
            innerLayout = new FrameLayout(getContext());
        actionsLayout = new LinearLayout(getContext());
        actionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Guards against re-entry while the listener changes the panel's width and asks for
            // another layout.
            boolean manualChange;
            @Override
            public void onGlobalLayout() {
                if (manualChange) {
                    return;
                }
                manualChange = true;

                // Horizontal buttons sit side by side, ITEM_WIDTH each, so three buttons give
                // three ITEM_WIDTHs of slide; vertical ones stack in one column of ITEM_WIDTH.
                if(actionsLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                    MAX_OFFSET_X = ITEM_WIDTH * actionsLayout.getChildCount();
                }
                else
                    MAX_OFFSET_X = ITEM_WIDTH;

                // A changed width needs a new layout pass to take effect.
                if (actionsLayout.getLayoutParams().width != MAX_OFFSET_X) {
                    actionsLayout.getLayoutParams().width = MAX_OFFSET_X;
                    actionsLayout.requestLayout();
                }

                manualChange = false;
            }
        });

        actionsLayout.setOrientation(LinearLayout.VERTICAL);

        // super is called here because this class's addView sends children into innerLayout; index
        // -1 appends.
        super.addView(actionsLayout, -1, new LayoutParams(MAX_OFFSET_X, LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        super.addView(innerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        innerLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * addActionButton reads the orientation as each button is added, so set it before adding
     * buttons.
     */
    public void setActionsOrientation(int orientation)
    {
        actionsLayout.setOrientation(orientation); // LinearLayout.HORIZONTAL || LinearLayout.VERTICAL
        actionsLayout.requestLayout();
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {

        // Clicks go to the sliding content, and the listener receives this layout as the view. A
        // null listener clears it.
        innerLayout.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onClick(SwipeActionLayout.this);
            }
        });
        innerLayout.setClickable(true);
        innerLayout.setFocusable(true);
    }

    /**
     * Index follows the order of addActionButton calls; an index out of range throws from the
     * list.
     */
    public ButtonHolder getActionButton(int i)
    {
        return buttons.get(i);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        // The base constructor sets a background from XML before init runs, so the sliding layer
        // it belongs to is made here then, and init keeps it.
        if (innerLayout == null)
            innerLayout = new FrameLayout(getContext());
        innerLayout.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        innerLayout.setBackgroundDrawable(background);
    }

    /**
     * Adds the button both to buttons and to the panel; listener fires when its label is clicked.
     */
    public void addActionButton(final int backgroundColor, int textColor, String text, View.OnClickListener listener) {

        TextView textview = new TextView(getContext());
        textview.setText(text);
        textview.setOnClickListener(listener);
        textview.setClickable(true);
        textview.setBackgroundColor(backgroundColor);
        textview.setTextColor(textColor);

        textview.setGravity(Gravity.CENTER);

        // This replaces the colour set on the label with the theme's pressed-state background, so
        // the frame behind it supplies the colour.
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        textview.setBackgroundResource(typedArray.getResourceId(0, 0));
        typedArray.recycle();


        final FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(backgroundColor);
        frameLayout.addView(textview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final ButtonHolder holder = new ButtonHolder();
        buttons.add(holder);

        holder.textView = textview;
        holder.frameLayout = frameLayout;

        // Zero size along the orientation with weight 1 splits the panel evenly: two horizontal
        // buttons in a 200 px panel get 100 px each.
        if(actionsLayout.getOrientation() == LinearLayout.HORIZONTAL)
            actionsLayout.addView(frameLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        else
            actionsLayout.addView(frameLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

    }

    /**
     * Every child, including ones inflated from XML, goes into the sliding content rather than
     * beside the actions panel.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        innerLayout.addView(child, index, params);
    }

    /**
     * Stops the parent from taking the gesture mid-swipe; a SwipeRefreshLayout or LineSwipe
     * grandparent is also disabled while swiping and enabled again after.
     */
    void disallowParent(boolean disallow)
    {
        if(getParent() == null)
            return;
        getParent().requestDisallowInterceptTouchEvent(disallow);
        if(getParent().getParent() instanceof SwipeRefreshLayout)
        {
            ((SwipeRefreshLayout)getParent().getParent()).setEnabled(!disallow);
        }
        if(getParent().getParent() instanceof LineSwipe)
        {
            ((LineSwipe)getParent().getParent()).setEnabled(!disallow);
        }

    }

    /**
     * Lets taps reach the content and buttons, and only takes the gesture once sideways movement
     * passes MOVEMENT_TRIGGER; returning true sends the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if(isLocked)
            return false;

        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                precX = downX;
            } break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                wasCaptured = false;
                animateInPlace();
                disallowParent(false);
            } break;
            case MotionEvent.ACTION_MOVE: {
                if (wasCaptured) {
                    return true;
                }

                // Only x distance counts, so a mostly vertical scroll is left to the parent.
                if (Math.abs(downX - event.getX()) > MOVEMENT_TRIGGER) {
                    disallowParent(true);
                    wasCaptured = true;
                    return true;
                }
            } break;
        }
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isLocked)
            return false;

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                precX = downX;
            } break;
            case MotionEvent.ACTION_CANCEL:
                disallowParent(false);
                animateInPlace();
                wasCaptured = false;
                break;
            case MotionEvent.ACTION_UP: {
                disallowParent(false);
                animateInPlace();
                wasCaptured = false;
            } break;
            case MotionEvent.ACTION_MOVE: {
                if (!wasCaptured && Math.abs(downX - event.getX()) > MOVEMENT_TRIGGER) {
                    disallowParent(true);
                    wasCaptured = true;
                }
                if (wasCaptured) {
                    // Adds the change since the last event, then clamps: with MAX_OFFSET_X 200,
                    // xOffset -150 and an 80 px move left give -230, held at -200.
                    xOffset += (event.getX() - precX);
                    precX = event.getX();
                    if (xOffset < -MAX_OFFSET_X) {
                        xOffset = -MAX_OFFSET_X;
                    }
                    if (xOffset > 0) {
                        xOffset = 0;
                    }
                    innerLayout.setTranslationX(xOffset);
                }
            } break;
        }

        return wasCaptured;
    }

    /**
     * Snaps to the nearer end: with MAX_OFFSET_X 200, xOffset -120 animates to -200 and -80 back
     * to 0. xOffset is set to the target at once, so isOpened reports the final state during the
     * animation.
     */
    private void animateInPlace() {
        if (xOffset < -MAX_OFFSET_X / 2.0f) {

            currentAnimation = ObjectAnimator.ofFloat(innerLayout, "translationX", -MAX_OFFSET_X);
            xOffset = -MAX_OFFSET_X;
        } else {
            currentAnimation = ObjectAnimator.ofFloat(innerLayout, "translationX", 0);
            xOffset = 0;
        }
        currentAnimation.start();
        currentAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the reference lets stopAnimation skip an animation that has already
                // ended.
                currentAnimation = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    private void stopAnimation() {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
    }
    /**
     * Held so setOpen can cancel a snap still in progress before jumping.
     */
    private ObjectAnimator currentAnimation;

}
