package com.brirenex.cavagrande.objects;

import android.content.SharedPreferences;
import android.view.View;

import com.brirenex.cavagrande.Cavagrande;
import com.brirenex.cavagrande.L;
import com.brirenex.cavagrande.adapters.ElementAdapter;
import com.brirenex.cavagrande.utils.J;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base model built from server JSON. id_2 keeps the server "id" as a string. The JSON itself is not
 * kept, so elements stay Serializable. Equality is object identity.
 */
public class Element implements Serializable {

    public String id_2;

    public Element(String id) {
        id_2 = id;
    }

    /**
     * Lenient: keys listed by needed() that are missing are only logged.
     */
    public Element(JSONObject json) throws JSONException {
        id_2 = J.getString(json, "id");
        if (Cavagrande.mLog)
            for (String key : needed())
                if (!json.has(key))
                    L.w(getClass().getSimpleName() + ": missing " + key);
    }

    public Element(SharedPreferences pref) {
        Object id = pref.getAll().get("id");
        id_2 = id == null ? "" : String.valueOf(id);
    }

    /**
     * Keys the server JSON is expected to hold.
     */
    protected String[] needed() {
        return new String[]{"id"};
    }

    /**
     * Sample JSON holding the keys of needed(); subclasses hide it with their own.
     */
    public static JSONObject baseJSON() {
        JSONObject base = new JSONObject();
        J.put(base, "id", "0");
        return base;
    }

    /**
     * Row layout used by ElementAdapter.
     */
    public int getLayout(int position) {
        return 0;
    }

    /**
     * Holder of the views of a row inflated from getLayout.
     */
    public Object getViewHolder(View view, int position) {
        return null;
    }

    /**
     * Binds this element into the holder made by getViewHolder.
     */
    public void setView(ElementAdapter<?> adapter, Object viewHolder, int position) {
    }
}
