/*
 * Celebrates a bonus with an animated card that shows a coin or diamond amount under an
 * achievement title bar. newInstance packs the amount, the currency flag and the achievement type
 * into arguments. onCreateView builds a full-size container and puts the card into its window
 * view. onViewCreated fills the card and starts a flip-in, and when the flip ends star particles
 * are emitted from the bottom layer. Dismissal is animated, and the real dismiss runs only when
 * that animation ends.
 */
package com.sylario.dialogs;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylario.R;
import com.sylario.objects.AchievementElement;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.brirenex.cavagrande.utils.Utils;
import com.plattysoft.leonids.ParticleSystem;

public class BonusEndDialog extends BaseDialogFragment {

    /**
     * Argument keys shared by newInstance and onViewCreated; changing only one side would make the
     * other read false, 0 or null.
     */
    private static final String DIAMONDS = "dia";
    private static final String VALUE = "value";
    ViewGroup window;
    ViewGroup bottomLayer;
    TextView quantity;
    private static final String ACHIEVEMENT_TYPE = "achievement_type";

    /**
     * Create dialogs through this method, because onViewCreated reads getArguments() without a
     * null check.
     */
    public static BonusEndDialog newInstance(int value, boolean isDiamond, String achievementType) {
        Bundle args = new Bundle();
        args.putInt(VALUE, value);
        args.putBoolean(DIAMONDS, isDiamond);
        args.putString(ACHIEVEMENT_TYPE, achievementType);

        BonusEndDialog fragment = new BonusEndDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the window title as well as applying the no-title style set by
        // BaseDialogFragment.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Lets the animation listener reach the fragment's own dismiss; calling dismiss() there would
     * re-enter the animated override instead of closing.
     */
    private void superDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Fades the whole container out while sliding the card 100 dp down, both over 150 ms; the
        // listener closes the dialog when they end.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(root, "alpha", 1f, 0).setDuration(150);
        ObjectAnimator windowMovement = ObjectAnimator.ofFloat(window, "translationY", Utils.convertDpToPixel(100)).setDuration(150);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        set.playTogether(alphaAnimator, windowMovement);

        set.start();
    }

    View close;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.dialog_container, container, false);

        // A tap on the container that no child handles dismisses the dialog with the same
        // animation.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BonusEndDialog.this.dismiss();
            }
        });
        bottomLayer = root.findViewById(R.id.bottomLayer);
        window = root.findViewById(R.id.window);
        // A large camera distance keeps the Y-axis flip in startAnimations from looking distorted
        // close to the screen.
        window.setCameraDistance(Utils.convertDpToPixel(5000));

        View dialogView = LayoutInflater.from(window.getContext()).inflate(R.layout.bonus_end_dialog, window, false);

        window.addView(dialogView);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        quantity = view.findViewById(R.id.quantity);
        close = view.findViewById(R.id.close);
        ImageView imageView = view.findViewById(R.id.imageView);

        ViewGroup titleBar = view.findViewById(R.id.titleBar);

        boolean diamonds = getArguments().getBoolean(DIAMONDS);
        imageView.setImageResource(diamonds ? R.drawable.diamante1 : R.drawable.coin);
        // Example: value 50 with diamonds false shows n_nextcoins with 50, in yellow, beside the
        // coin image; diamonds true switches the image, string and color to the diamond set.
        quantity.setText(getString(diamonds ? R.string.n_diamonds : R.string.n_nextcoins, getArguments().getInt(VALUE)));
        quantity.setTextColor(getResources().getColor(diamonds ? R.color.azure : R.color.yellow_nextcoins));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BonusEndDialog.this.dismiss();
            }
        });

        String achievementType = getArguments().getString(ACHIEVEMENT_TYPE);

        titleBar.setBackgroundColor(AchievementElement.getColor(achievementType));
        // Requires the title bar's first child to be a TextView; any other view there throws
        // ClassCastException.
        TextView titleTextView = (TextView) titleBar.getChildAt(0);
        titleTextView.setText(achievementType);

        startAnimations();
    }

    ViewGroup root;

    private void startAnimations() {
        // Turns the card from edge-on (-90 degrees) to facing the user over 200 ms, slowing at the
        // end; the listener added after start() still gets the end callback on a later frame.
        ObjectAnimator flipAnim = ObjectAnimator.ofFloat(window, "rotationY", -90, 0).setDuration(200);
        flipAnim.setInterpolator(new DecelerateInterpolator());
        flipAnim.start();
        flipAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Emits the particles once the bottom layer has a size, then removes itself so
                // later layout passes don't emit again.
                final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Drawable star = getContext().getResources().getDrawable(R.drawable.particle_star);

                        // Allows up to 1000 stars, each living 5000 ms, with random speed,
                        // rotation and scale.
                        final ParticleSystem particleSystem = new ParticleSystem(bottomLayer, 1000, star, 5000)
                                .setSpeedRange(0.1f, 0.3f)
                                .setInitialRotationRange(-45, 45)
                                .setScaleRange(0.5f, 1.5f);

                        // Emits 30 stars per second from the layer's center for 3000 ms, about 90
                        // in all.
                        particleSystem.emitWithGravity(bottomLayer, Gravity.CENTER, 30, 3000);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            bottomLayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            bottomLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                };

                // A zero height means the layer has not been laid out yet, so emission waits for
                // the next layout pass; otherwise it runs at once.
                if (bottomLayer.getHeight() == 0)
                    bottomLayer.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                else onGlobalLayoutListener.onGlobalLayout();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    @Override
    public int getTheme() {
        return R.style.TranslucentDialog;
    }
}
