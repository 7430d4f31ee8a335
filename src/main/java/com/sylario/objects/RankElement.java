/*
 * Reads one ranking entry from JSON, with id, title, image, tot, job and nation, on top of what
 * UserfulElement takes from the same object when passed "user". getArray builds an array of
 * entries.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankElement extends UserfulElement {

    public int id;
    public String image;
    public String job;
    public String nation;
    public String title;
    public double tot;

    public static RankElement[] getArray(JSONArray array) {
        RankElement[] elements = new RankElement[array.length()];
        for (int i = 0; i < elements.length; i++) {
            try {
                // A failing entry leaves null at its index, so the array length always matches the
                // JSON array.
                elements[i] = new RankElement(array.getJSONObject(i));
            } catch (Exception ignored) {
            }
        }
        return elements;
    }

    public RankElement(JSONObject object) throws JSONException {
        super(object, "user");
        this.id = J.getInt(object, "id");
        this.title = J.getString(object, "title");
        this.image = J.getString(object, "image");
        // tot is read as a double, so fractional totals keep their decimals.
        this.tot = J.getDouble(object, "tot");
        this.job = J.getString(object, "job");
        this.nation = J.getString(object, "nation");
    }

    @Override
    protected String[] neededPlus() {
        // Lists the six keys this constructor reads, added through neededPlus rather than needed.
        return new String[]{"id", "title", "image", "tot", "job", "nation"};
    }
}
