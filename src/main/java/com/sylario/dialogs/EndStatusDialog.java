/*
 * Celebrates a move from one status to the next. The factory stores both StatusElement values as
 * arguments, and onViewCreated reads them, labels the old and new status, colours the new badge
 * and starts animate. animate runs a five-second timeline. A background gradient sweeps from the
 * previous status colour to the next one, and a light flash plays. The card shakes at 1.8 s, a
 * progress ring fills to 100%, and at 3.1 s the loading part is swapped for the completion part.
 * getColors and setColors share the cachedColors array and the gradient drawable created in
 * onViewCreated.
 */
package com.sylario.dialogs;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.mikephil.charting.utils.Utils;
import com.sylario.R;
import com.sylario.objects.StatusElement;
import com.sylario.utils.API;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class EndStatusDialog extends BaseDialogFragment {
    ViewGroup root;
    ViewGroup window;
    TextView oldStatus, newStatus, percentageTxt;
    View completeLay, loadingLay, close, share;
    DonutProgress donutProgress;
    ImageView imageViewResult, topLight;
    private static final String PREV = "prev";
    private static final String NEXT = "next";
    StatusElement prev, next;
    /**
     * One array of 50 colours is reused on every animation frame; its entries run from the top to
     * the bottom of the gradient.
     */
    int[] cachedColors = new int[50];
    View gradient;
    GradientDrawable gradientDrawable;


    // Makes the RGB status color fully opaque
    int getStatusColor(StatusElement status) {
        // A null status falls back to the fixed value, so a missing prev or next argument still
        // yields a colour.
        return (status != null ? status.color : 16698197) + 0xFF000000;
    }

    /**
     * Either status may be null; each place below that reads them checks for it.
     */
    public static EndStatusDialog newInstance(StatusElement prev, StatusElement next) {
        EndStatusDialog dialog = new EndStatusDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PREV, prev);
        bundle.putSerializable(NEXT, next);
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
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    private void superDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        AnimatorSet set = new AnimatorSet();
        // The same exit as a lost mission: the container fades and the card slides 100 dp down
        // over 150 ms.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(root, "alpha", 1, 0).setDuration(150);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(window, "translationY", Utils.convertDpToPixel(100)).setDuration(150);


        set.addListener(new Animator.AnimatorListener() {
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
        set.playTogether(alphaAnimator, translationAnimator);

        set.addListener(new Animator.AnimatorListener() {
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
        set.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.dialog_container, container, false);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        window = root.findViewById(R.id.window);
        // The flash image, center-cropped and scaled 2.5 times, fills the layer above the card;
        // the alpha animation in animate keeps it hidden except during the flash.
        topLight = new ImageView(root.getContext());
        topLight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topLight.setImageResource(R.drawable.light_explosion);
        topLight.setScaleX(2.5f);
        topLight.setScaleY(2.5f);
        ViewGroup topLayer = root.findViewById(R.id.topLayer);
        topLayer.addView(topLight, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View linearLayout = LayoutInflater.from(window.getContext()).inflate(R.layout.end_status_dialog, window, false);
        window.addView(linearLayout);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldStatus = view.findViewById(R.id.oldStatus);
        newStatus = view.findViewById(R.id.newStatus);
        donutProgress = view.findViewById(R.id.donut_progress);
        percentageTxt = view.findViewById(R.id.percentage_txt);
        loadingLay = view.findViewById(R.id.loadingLay);
        completeLay = view.findViewById(R.id.completeLay);
        share = view.findViewById(R.id.share);
        gradient = view.findViewById(R.id.gradient);

        // The drawable exists only on API 16 and above. setColors uses it under the same
        // condition, since SDK_INT > ICE_CREAM_SANDWICH_MR1 means JELLY_BEAN or more.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gradientDrawable = new GradientDrawable();
            gradient.setBackground(gradientDrawable);
        }

        close = view.findViewById(R.id.close);
        imageViewResult = view.findViewById(R.id.imageViewResult);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The arguments are read before the share handler and the labels that use them.
        prev = (StatusElement) getArguments().getSerializable(PREV);
        next = (StatusElement) getArguments().getSerializable(NEXT);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/plain")
                        .setText(API.BASE_URL + "/change-status/" + API.getID() + "/" + (next != null ? next.id_2 : ""))
                        .startChooser();
            }
        });

        oldStatus.setText(prev != null ? prev.name : "");
        newStatus.setText(next != null ? next.name : "");
        // The new status badge is an oval filled with the next status colour.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(getStatusColor(next));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newStatus.setBackground(shapeDrawable);
        } else {
            newStatus.setBackgroundDrawable(shapeDrawable);
        }
        // animate touches the views found above, so it must run after them.
        animate();
    }

    /**
     * For entry i the fraction is (1 - (time - i/49))^4, clamped to 0..1, blended from the next
     * colour (0) to the previous one (1). At time 0 every entry gets 1, so the strip is all
     * previous colour. At time 1 the top entry has delta 1 and gets the next colour while the
     * bottom one has delta 0 and keeps the previous one, so the next colour spreads downward. The
     * same cached array is returned and overwritten on every call.
     */
    public int[] getColors(float time) {
        for (int i = 0; i < cachedColors.length; i++) {
            float delta = time - i / (float) (cachedColors.length - 1);
            float value = (float) Math.pow(1 - delta, 4);
            if (value > 1)
                value = 1;
            if (value < 0)
                value = 0;
            cachedColors[i] = (int) new ArgbEvaluator().evaluate(value, getStatusColor(next), getStatusColor(prev));
        }
        return cachedColors;
    }

    /**
     * On API 16 and above, the single drawable set in onViewCreated is recoloured in place; older
     * versions get a new top-to-bottom drawable on every frame.
     */
    private void setColors(int[] colors) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            gradientDrawable.setColors(colors);
        } else {
            gradient.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        }
    }

    private void animate() {
        // The sweep runs past 1 up to 1.5 over 5000 ms so the bottom entries also turn: at 1.5 the
        // bottom entry's delta is 0.5, giving fraction 0.0625, almost the next colour.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.5f);
        animator.setDuration(5000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setColors(getColors((Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
        // Eleven keyframes split the run into ten equal steps of animation fraction. Alpha stays 0
        // up to fraction 0.5, is 1 at 0.6 and 0.7, and is back to 0 at 0.8, giving one flash.
        ObjectAnimator.ofFloat(topLight, "alpha", 0, 0f, 0, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 0f).setDuration(5000).start();


        // At 1800 ms the card shakes for one second through fixed pixel offsets that start and end
        // at 0, so it returns to its place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(window, "translationY", 0, 7, -3, -3, 6, 7, -3, 2, 6, 3, -19, 14, -20, -20, 13, -15, 0, 4, -3, 10, 19, 0).setDuration(1000).start();
                ObjectAnimator.ofFloat(window, "translationX", 0, 3, -13, 6, -3, -11, -6, 15, 16, 8, -18, -8, 6, 7, 0, 11, -6, 10, 3, 20, -3, 0).setDuration(1000).start();
            }
        }, 1800);

        // The keyframes 0, 1, 1 fill during the first half of 3100 ms and hold for the second
        // half. The progress is the value times 1000 and the percentage is progress / 10 in
        // integer division: a value of 0.5 gives 500 and "50%", and a value of 1 gives 1000 and
        // "100%".
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1, 1);
        progressAnimator.setDuration(3100);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) ((Float) animation.getAnimatedValue() * 1000);
                donutProgress.setProgress(progress);
                percentageTxt.setText((progress / 10) + "%");
            }
        });
        progressAnimator.start();


        // The delay matches the progress animation's duration, so the completion part appears once
        // the ring has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                completeLay.setVisibility(View.VISIBLE);
                loadingLay.setVisibility(View.GONE);
            }
        }, 3100);
    }
}
