package com.brirenex.cavagrande.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON getters: a missing key, a JSON null or a value of the wrong shape gives the default
 * instead of an exception. Numbers sent as strings ("12", "5.5") are parsed.
 */
public class J {

    private static Object get(JSONObject o, String key) {
        if (o == null || key == null || o.isNull(key))
            return null;
        return o.opt(key);
    }

    /**
     * "" when missing. Objects and arrays come back as their JSON text.
     */
    public static String getString(JSONObject o, String key) {
        return getString(o, key, "");
    }

    public static String getString(JSONObject o, String key, String def) {
        Object v = get(o, key);
        return v == null ? def : v.toString();
    }

    public static int getInt(JSONObject o, String key) {
        return (int) getLong(o, key);
    }

    public static long getLong(JSONObject o, String key) {
        Object v = get(o, key);
        if (v instanceof Number)
            return ((Number) v).longValue();
        return v == null ? 0 : MathUtils.getLong(v.toString());
    }

    public static double getDouble(JSONObject o, String key) {
        Object v = get(o, key);
        if (v instanceof Number)
            return ((Number) v).doubleValue();
        return v == null ? 0 : MathUtils.getDouble(v.toString());
    }

    /**
     * True for true, a non-zero number, "true" or a non-zero numeric string.
     */
    public static boolean getBool(JSONObject o, String key) {
        Object v = get(o, key);
        if (v instanceof Boolean)
            return (Boolean) v;
        if (v instanceof Number)
            return ((Number) v).doubleValue() != 0;
        return v != null && ("true".equalsIgnoreCase(v.toString()) || MathUtils.getDouble(v.toString()) != 0);
    }

    /**
     * Each item as a string (objects as their JSON text); empty when missing or not an array.
     */
    public static String[] getStringArray(JSONObject o, String key) {
        Object v = get(o, key);
        if (!(v instanceof JSONArray))
            return new String[0];
        JSONArray a = (JSONArray) v;
        String[] toRet = new String[a.length()];
        for (int i = 0; i < toRet.length; i++)
            toRet[i] = a.optString(i);
        return toRet;
    }

    public static int[] getIntArray(JSONObject o, String key) {
        Object v = get(o, key);
        if (!(v instanceof JSONArray))
            return new int[0];
        JSONArray a = (JSONArray) v;
        int[] toRet = new int[a.length()];
        for (int i = 0; i < toRet.length; i++) {
            Object item = a.opt(i);
            toRet[i] = item instanceof Number ? ((Number) item).intValue() : MathUtils.getInt(String.valueOf(item));
        }
        return toRet;
    }

    /**
     * A null value removes the key, as JSONObject.put does.
     */
    public static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
        }
    }

    /**
     * Appends every item of source to target, in place. A null source adds nothing.
     */
    public static JSONArray mergeJsonArray(JSONArray target, JSONArray source) {
        if (source != null)
            for (int i = 0; i < source.length(); i++)
                target.put(source.opt(i));
        return target;
    }
}
