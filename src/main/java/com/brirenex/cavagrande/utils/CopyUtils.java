package com.brirenex.cavagrande.utils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Number and text formatting for display, in the default locale.
 */
public class CopyUtils {

    /**
     * Grouped, at most two decimals, trailing zeros dropped: 1234.5 gives "1,234.5" (en) or
     * "1.234,5" (it).
     */
    public static String getVal(double v) {
        return new DecimalFormat("#,##0.##").format(v);
    }

    public static String getVal(double v, String unit) {
        return getVal(v) + " " + unit;
    }

    /**
     * Whole number with thousands separators, then suffix.
     */
    public static String getSep(double v, String suffix) {
        return new DecimalFormat("#,##0").format(v) + suffix;
    }

    /**
     * True when Integer.parseInt would accept s.
     */
    public static boolean isNum(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String capitalizeFirst(String s) {
        if (s == null || s.isEmpty())
            return s;
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }
}
