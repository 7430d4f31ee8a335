package com.brirenex.cavagrande.utils;

import android.content.Context;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.brirenex.cavagrande.Cavagrande;

/**
 * Screen and view helpers; the metrics come from Cavagrande's context.
 */
public class Utils {

    /**
     * A process-unique id for views made in code.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Rounded to whole pixels.
     */
    public static int convertDpToPixel(float dp) {
        return convertDpToPixel(dp, Cavagrande.getContext());
    }

    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float dpToPixelFloat(float dp) {
        return dp * metrics().density;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Animates the next layout change of v (or of its parent when v is not a group), such as a
     * visibility or size change made right after this call.
     */
    public static void animate(View v) {
        ViewGroup group = v instanceof ViewGroup ? (ViewGroup) v : (ViewGroup) v.getParent();
        if (group != null)
            TransitionManager.beginDelayedTransition(group);
    }

    private static DisplayMetrics metrics() {
        return Cavagrande.getContext().getResources().getDisplayMetrics();
    }
}
