/*
 * Shows a level-completed dialog with share and close buttons and falling particle effects.
 * newInstance stores the level in the fragment arguments. onCreateView builds a full-screen root
 * that holds the end_level_dialog content inside its window container. onViewCreated then reads
 * the level, fills the text, wires the buttons, reports the level through Base.trackAF and calls
 * animate, which waits for layout before starting particle emitters on the top and bottom layers.
 * dismiss fades and slides the content out first, and only after that hands over to the fragment's
 * own dismissal through superDismiss.
 */
package com.sylario.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.app.ShareCompat;

import com.github.mikephil.charting.utils.Utils;
import com.sylario.R;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Map;

public class EndLevelDialog extends BaseDialogFragment {
    /**
     * Key under which newInstance stores the level and onViewCreated reads it back.
     */
    private static final String LEVEL = "level";

    /**
     * root is the whole inflated container and window holds the dialog content; topLayer and
     * bottomLayer are the views the particle systems draw into.
     */
    ViewGroup root;
    ViewGroup window;
    ViewGroup topLayer;
    ViewGroup bottomLayer;

    TextView text2;
    View share, close;

    /**
     * Create the dialog only through this factory, since onViewCreated reads the level from
     * getArguments(), which is set only here.
     */
    public static EndLevelDialog newInstance(int level) {
        EndLevelDialog fragment = new EndLevelDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(LEVEL, level);

        fragment.setArguments(bundle);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title so that only the custom layout is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Calls super.dismiss() directly, bypassing the animated dismiss.
     *
     * @see #dismiss()
     */
    private void superDismiss() {
        // Needed because dismiss() is overridden: calling dismiss() from the animation listener
        // would start the exit animation again instead of closing.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Fades root from alpha 1 to 0 while moving window down to a translationY of 100 dp, both
        // over 150 ms; given a single value, ObjectAnimator starts from the property's current
        // value.
        AnimatorSet outSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(root, "alpha", 1, 0).setDuration(150);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(window, "translationY", Utils.convertDpToPixel(100)).setDuration(150);
        // The real dismissal waits for onAnimationEnd, so the fragment stays shown until the exit
        // animation has finished.
        outSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // playTogether runs both animators in parallel, so the whole exit takes 150 ms rather than
        // 300.
        outSet.playTogether(animator, animatorY);
        outSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        outSet.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root fills the dialog, and a tap on it goes through the animated dismiss, so tapping
        // around the window closes the dialog.
        root = (ViewGroup) inflater.inflate(R.layout.dialog_container, container, false);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        window = root.findViewById(R.id.window);
        topLayer = root.findViewById(R.id.topLayer);
        bottomLayer = root.findViewById(R.id.bottomLayer);

        // Inflating with the window's context and attachToRoot false gives the content the
        // window's layout params without attaching it; addView then attaches it exactly once.
        LayoutInflater windowBuilder = LayoutInflater.from(window.getContext());
        View view = windowBuilder.inflate(R.layout.end_level_dialog, window, false);

        window.addView(view);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Here view is the root returned by onCreateView, so these lookups also search the nested
        // end_level_dialog content.
        text2 = view.findViewById(R.id.text2);
        share = view.findViewById(R.id.share);
        close = view.findViewById(R.id.close);

        // Declared final so that the share listener below can capture it.
        final int level = getArguments().getInt(LEVEL);

        // level_passed is formatted with the level number and then parsed as HTML, so the string
        // resource can carry markup.
        text2.setText(Html.fromHtml(getString(R.string.level_passed, level)));

        // Close uses the same animated dismiss as a tap on the root.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a plain-text link built from API.BASE_URL, API.getID() and the level; for
                // level 7 the text ends in "/new-level/", the id, then "/7".
                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/plain")
                        .setText(API.BASE_URL + "/new-level/" + API.getID() + "/" + level)
                        .startChooser();
            }
        });

        // Reports the event "af_level_achieved" with the level under "af_level" each time the view
        // is created, not only the first time the dialog appears.
        Map<String, Object> values = new ArrayMap<>();
        values.put("af_level", level);
        Base.trackAF("af_level_achieved", values);

        animate();
    }

    private void animate() {
        // Particle emitters need the layers measured, so the setup runs in a global layout
        // callback rather than straight away.
        bottomLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Resources res = getResources();
                // Nine drawables in three groups of three; each group gets its own scale range,
                // and the third group also gets a random starting rotation.
                Drawable drawable1 = res.getDrawable(R.drawable.coriander_1);
                Drawable drawable2 = res.getDrawable(R.drawable.coriander_4);
                Drawable drawable3 = res.getDrawable(R.drawable.coriander_5);

                Drawable drawable4 = res.getDrawable(R.drawable.coriander_2);
                Drawable drawable5 = res.getDrawable(R.drawable.coriander_8);
                Drawable drawable6 = res.getDrawable(R.drawable.coriander_9);

                Drawable drawable7 = res.getDrawable(R.drawable.coriander_3);
                Drawable drawable8 = res.getDrawable(R.drawable.coriander_6);
                Drawable drawable9 = res.getDrawable(R.drawable.coriander_7);

                // Two drawables of the third group are tinted in MULTIPLY mode, which multiplies
                // each of their pixels by that colour.
                drawable8.setColorFilter(new PorterDuffColorFilter(0xffed3a4f, PorterDuff.Mode.MULTIPLY));
                drawable9.setColorFilter(new PorterDuffColorFilter(0xffed3a4f, PorterDuff.Mode.MULTIPLY));

                // Following the leonids parameters, each system allows up to 1000 particles living
                // 6000 ms, moving -0.01 to 0.01 px/ms sideways and 0.1 to 0.2 px/ms down, so one
                // falls 600 to 1200 px before expiring and fades over its last 150 ms. It emits
                // from bottomLayer's top edge at 1 particle per second for 10000 ms, about 10
                // particles.
                new ParticleSystem(bottomLayer, 1000, drawable1, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.1f, 0.5f)
                        .emitWithGravity(bottomLayer, Gravity.TOP, 1, 10000);
                new ParticleSystem(bottomLayer, 1000, drawable2, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.1f, 0.5f)
                        .emitWithGravity(bottomLayer, Gravity.TOP, 1, 10000);
                new ParticleSystem(bottomLayer, 1000, drawable3, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.1f, 0.5f)
                        .emitWithGravity(bottomLayer, Gravity.TOP, 1, 10000);

                // The second group emits 5 particles per second, so each of these systems drops
                // about 50 smaller particles in its 10 seconds.
                new ParticleSystem(bottomLayer, 1000, drawable4, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.2f)
                        .emitWithGravity(bottomLayer, Gravity.TOP, 5, 10000);
                new ParticleSystem(bottomLayer, 1000, drawable5, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.2f)
                        .emitWithGravity(bottomLayer, Gravity.TOP, 5, 10000);
                new ParticleSystem(bottomLayer, 1000, drawable6, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.2f)
                        .emitWithGravity(bottomLayer, Gravity.TOP, 5, 10000);

                // The third group also emits 5 per second, each particle starting at a random
                // angle between -45 and 45 degrees.
                new ParticleSystem(bottomLayer, 1000, drawable7, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setInitialRotationRange(-45, 45)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.3f)
                        .emitWithGravity(bottomLayer, Gravity.TOP, 5, 10000);
                new ParticleSystem(bottomLayer, 1000, drawable8, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setInitialRotationRange(-45, 45)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.3f)
                        .emitWithGravity(bottomLayer, Gravity.TOP, 5, 10000);
                new ParticleSystem(bottomLayer, 1000, drawable9, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setInitialRotationRange(-45, 45)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.3f)
                        .emitWithGravity(bottomLayer, Gravity.TOP, 5, 10000);

                // The top layer repeats the same nine drawables and settings, except that every
                // emitter here runs at 1 particle per second, giving about 10 particles each.
                new ParticleSystem(topLayer, 1000, drawable1, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.1f, 0.5f)
                        .emitWithGravity(topLayer, Gravity.TOP, 1, 10000);
                new ParticleSystem(topLayer, 1000, drawable2, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.1f, 0.5f)
                        .emitWithGravity(topLayer, Gravity.TOP, 1, 10000);
                new ParticleSystem(topLayer, 1000, drawable3, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.1f, 0.5f)
                        .emitWithGravity(topLayer, Gravity.TOP, 1, 10000);

                new ParticleSystem(topLayer, 1000, drawable4, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.2f)
                        .emitWithGravity(topLayer, Gravity.TOP, 1, 10000);
                new ParticleSystem(topLayer, 1000, drawable5, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.2f)
                        .emitWithGravity(topLayer, Gravity.TOP, 1, 10000);
                new ParticleSystem(topLayer, 1000, drawable6, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.2f)
                        .emitWithGravity(topLayer, Gravity.TOP, 1, 10000);

                new ParticleSystem(topLayer, 1000, drawable7, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setInitialRotationRange(-45, 45)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.3f)
                        .emitWithGravity(topLayer, Gravity.TOP, 1, 10000);
                new ParticleSystem(topLayer, 1000, drawable8, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setInitialRotationRange(-45, 45)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.3f)
                        .emitWithGravity(topLayer, Gravity.TOP, 1, 10000);
                new ParticleSystem(topLayer, 1000, drawable9, 6000)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, 0.1f, 0.2f)
                        .setInitialRotationRange(-45, 45)
                        .setFadeOut(150)
                        .setScaleRange(0.05f, 0.3f)
                        .emitWithGravity(topLayer, Gravity.TOP, 1, 10000);

                // removeOnGlobalLayoutListener exists only from API level 16 (JELLY_BEAN); older
                // versions offer only removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public int getTheme() {
        // The dialog window uses the TranslucentDialog style instead of the default dialog theme.
        return R.style.TranslucentDialog;
    }
}
