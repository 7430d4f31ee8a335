package com.brirenex.cavagrande.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gaussian-like blur done in Java: three box-blur passes each way, sized to match a Gaussian of
 * the given radius. Fit for a background thread.
 */
public class BlurUtils {

    /**
     * Returns a new blurred bitmap; src is left untouched. radius follows the platform blur
     * (up to 25).
     */
    public static Bitmap CreateBlurredImage(Context context, Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        // Three box passes of width d approximate a Gaussian of sigma when d^2 = 4 sigma^2 + 1;
        // sigma follows the platform's radius mapping.
        double sigma = radius * 0.4 + 0.6;
        int box = (int) Math.round((Math.sqrt(4 * sigma * sigma + 1) - 1) / 2);
        if (box > 0)
            for (int pass = 0; pass < 3; pass++) {
                blurTransposed(pixels, tmp, w, h, box);
                blurTransposed(tmp, pixels, h, w, box);
            }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Box-blurs each row of in (w by h) and writes it as a column of out (h by w), so two calls
     * blur both ways and restore the orientation. Edges repeat the border pixel.
     */
    private static void blurTransposed(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[row + Math.max(x - r, 0)];
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
