/*
 * Shows the end-of-mission card. It gives a win or loss message, a skip button with its cost and a
 * share link, and plays a star particle burst when the win came from a skip. The factory methods
 * store the result and the skip flag as arguments, and onViewCreated reads them back and fills the
 * fixed texts through onResult. The inherited MissionDialog flow later calls onElement with the
 * achievement, which adds the skip cost, the description, the share target and an analytics event.
 * Closing goes through the overridden dismiss, which plays an exit animation first and dismisses
 * for real only when it ends.
 */
package com.sylario.dialogs;

import android.app.Dialog;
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
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.app.ShareCompat;

import com.sylario.R;
import com.sylario.objects.AchievementElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.brirenex.cavagrande.utils.Utils;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Map;

public class EndMissionDialog extends MissionDialog {
    ViewGroup root;
    ViewGroup bottomLayer;
    ViewGroup window;
    TextView text1, text2, text3, skipValue;
    View close;
    View share;
    View skip;
    View close1;
    ImageView imageViewResult;
    private static final String RESULT = "res";
    private static final String FROM_SKIP = "from_skip";
    /**
     * Only valid after onViewCreated has read them from the arguments; dismiss and onElement both
     * depend on them.
     */
    boolean fromSkip, positive;

    /**
     * Shorthand for a result that was not reached by skipping.
     */
    public static EndMissionDialog newInstance(boolean positive) {
        return newInstance(positive, false);
    }


    /**
     * Both flags go into the arguments bundle so they survive re-creation of the fragment;
     * onViewCreated reads them back.
     */
    public static EndMissionDialog newInstance(boolean positive, boolean fromSkip) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(RESULT, positive);
        bundle.putBoolean(FROM_SKIP, fromSkip);
        EndMissionDialog dialog = new EndMissionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.TranslucentDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content is set, so it is done
        // here while the dialog is being created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    /**
     * The real dismissal. An IllegalStateException from it, for example when the host has already
     * saved its state, is swallowed so the end of an exit animation cannot crash the app.
     */
    private void superDismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void dismiss() {
        AnimatorSet set = new AnimatorSet();

        // Losses and skip wins fade the whole container and slide the card 100 dp down in 150 ms.
        // A normal win turns the card edge-on around its vertical axis in 200 ms, accelerating, so
        // it vanishes at 90 degrees.
        if (fromSkip || !positive) {
            set.playTogether(
                    ObjectAnimator.ofFloat(root, "alpha", 1, 0).setDuration(150),
                    ObjectAnimator.ofFloat(window, "translationY", Utils.convertDpToPixel(100)).setDuration(150)
            );
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(window, "rotationY", 0, 90).setDuration(200);
            objectAnimator.setInterpolator(new AccelerateInterpolator());
            set.playTogether(objectAnimator);
        }


        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation can end after the fragment was already removed by other means;
                // dismissing it then would act on a fragment that is no longer attached.
                if (isAdded())
                    superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A tap on the container that no child consumes also dismisses, with the same exit
        // animation.
        root = (ViewGroup) inflater.inflate(R.layout.dialog_container, container, false);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bottomLayer = root.findViewById(R.id.bottomLayer);
        window = root.findViewById(R.id.window);
        // A large camera distance keeps the rotationY exit from bending the card with strong
        // perspective.
        window.setCameraDistance(Utils.convertDpToPixel(5000));
        // The mission-specific content is inflated into the generic window container shared with
        // other dialogs.
        View linearLayout = LayoutInflater.from(window.getContext()).inflate(R.layout.end_mission_dialog, window, false);
        window.addView(linearLayout);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        text3 = view.findViewById(R.id.text3);
        skip = view.findViewById(R.id.skip);
        skipValue = view.findViewById(R.id.skip_value);
        close = view.findViewById(R.id.close);
        close1 = view.findViewById(R.id.close_1);
        // The second close button, visible only on a loss, reuses the main close button's handler.
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.performClick();
            }
        });
        share = view.findViewById(R.id.share);
        imageViewResult = view.findViewById(R.id.imageViewResult);
        // Missing arguments default to not-from-skip and to a win. The flags must be read before
        // onResult, which branches on them, and after the views it fills have been found.
        fromSkip = getArguments().getBoolean(FROM_SKIP, false);
        positive = getArguments().getBoolean(RESULT, true);
        onResult();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
    }


    /**
     * A win shows the compliment texts and the share and close buttons, and hides skip and the
     * second close button. A loss shows the retry text, the skip button and the second close
     * button, and hides share and close.
     */
    private void onResult() {
        if (positive) {
            text1.setText(R.string.end_dialgo_compliments);
            text2.setText(R.string.end_dialgo_mission_passed);
            text3.setText(R.string.end_dialgo_mission_go_next);
            share.setVisibility(View.VISIBLE);
            imageViewResult.setImageResource(R.drawable.right_answer);
            close1.setVisibility(View.INVISIBLE);
        } else {
            text1.setText(R.string.end_dialgo_mission_sorry);
            text2.setText(R.string.end_dialgo_mission_you_lose);
            text3.setText(R.string.end_dialgo_mission_retry);
            share.setVisibility(View.GONE);
            imageViewResult.setImageResource(R.drawable.wrong_answer);
            close1.setVisibility(View.VISIBLE);
        }
        skip.setVisibility(positive ? View.GONE : View.VISIBLE);
        close.setVisibility(positive ? View.VISIBLE : View.GONE);

        // The burst waits for a layout pass so bottomLayer has a size to centre the emitter on,
        // and the listener removes itself on its first call, so the burst plays once. Up to 1000
        // stars live 5000 ms each and are emitted at 30 per second for 3000 ms, about 90 in all.
        if (fromSkip) {
            bottomLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Drawable star = getContext().getResources().getDrawable(R.drawable.particle_star);
                    new ParticleSystem(bottomLayer, 1000, star, 5000).setSpeedRange(0.1f, 0.3f).setInitialRotationRange(-45, 45).setScaleRange(0.5f, 1.5f)
                            .emitWithGravity(bottomLayer, Gravity.CENTER, 30, 3000);
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bottomLayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        bottomLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Called by MissionDialog once the achievement is known, either right after the activity is
     * created or when the detail request completes; in both cases the views found in onViewCreated
     * are ready.
     */
    @Override
    protected void onElement(final AchievementElement element) {
        super.onElement(element);
        skipValue.setText("" + element.skipCost);

        // The mission description replaces the go-next text only on a normal win, and only for a
        // mission whose type is neither QUIZ nor HISTORY.
        if (positive && !element.type.equals("QUIZ") && !element.type.equals("HISTORY") && !fromSkip) {
            text3.setText(Html.fromHtml(element.description));
        }

        // The shared link is the base URL, then "/mission-complete/", then the id from
        // API.getID(), then the element's id_2.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/plain")
                        .setText(API.BASE_URL + "/mission-complete/" + API.getID() + "/" + element.id_2)
                        .startChooser();
            }
        });
        // The analytics event is sent for wins only; its skipped flag tells whether the win came
        // through a skip.
        if (positive) {
            Map<String, Object> props = new ArrayMap<>();
            props.put("skipped", fromSkip);
            props.put("af_content_type", element.type);
            props.put("af_content_id", element.id_2);
            Base.trackAF("af_achievement_unlocked", props);
        }
    }
}
