/*
 * Reads an order from a JSON object into public fields, taking android_id from the nested
 * data.package object; getArray turns a JSON array into orders.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderElement extends Element {
    public int completed;
    public int id;
    public String android_id;
    public int package_id;

    public OrderElement(JSONObject object) throws JSONException {
        super(object);
        this.id = J.getInt(object, "id");
        this.package_id = J.getInt(object, "package_id");
        this.completed = J.getInt(object, "completed");
        // getJSONObject throws when data or data.package is absent, so such an order fails to
        // build.
        this.android_id = J.getString(object.getJSONObject("data").getJSONObject("package"), "android_id");
    }

    public static OrderElement[] getArray(JSONArray array) {
        OrderElement[] elements = new OrderElement[array.length()];
        for (int i = 0; i < elements.length; i++) {
            try {
                // A failing entry leaves null at its index, so the result always has
                // array.length() slots.
                elements[i] = new OrderElement(array.getJSONObject(i));
            } catch (Exception ignored) {
            }
        }
        return elements;
    }
}
