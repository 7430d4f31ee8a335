package com.brirenex.cavagrande.utils;

/**
 * Lenient number parsing: null or text that is not a number gives 0.
 */
public class MathUtils {

    /**
     * Decimals are truncated, so "5.9" gives 5.
     */
    public static int getInt(String s) {
        return (int) getDouble(s);
    }

    public static long getLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return (long) getDouble(s);
        }
    }

    /**
     * Accepts a comma as decimal separator, so "2,5" gives 2.5.
     */
    public static double getDouble(String s) {
        if (s == null)
            return 0;
        try {
            double d = Double.parseDouble(s.trim().replace(',', '.'));
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
