/*
 * Parses a user comment from JSON on top of UserfulElement, and builds sample comment JSON with
 * fixed placeholder values, either singly or as an array.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentElement extends UserfulElement{

    public int id, user_id;
    public String text, stamp;

    public CommentElement(JSONObject object) throws JSONException {
        super(object, "comment");
        id = J.getInt(object, "id");
        user_id = J.getInt(object, "user_id");
        text = J.getString(object, "text");
        stamp = J.getString(object, "stamp");
    }

    /**
     * Builds one element per entry, in order. An entry that fails to parse is left null, so the
     * result always has the input's length.
     */
    public static CommentElement[] getArray(JSONArray array){
        CommentElement[] comments = new CommentElement[array.length()];
        for(int i=0; i<comments.length; i++){
            try {
                comments[i] = new CommentElement(array.getJSONObject(i));
            } catch (Exception e) {}
        }
        return comments;
    }

    @Override
    protected String[] neededPlus() {
        return new String[] {"id", "user_id", "text", "stamp"};
    }

    /**
     * accumulate turns a key that is already present into an array, so these sample keys must not
     * already be in the base object.
     */
    public static JSONObject baseJSON(){
        JSONObject base = UserfulElement.baseJSON();

        try {
            base.accumulate("id", "1");
            base.accumulate("user_id", "7");
            base.accumulate("text", "Ciaooooo!");
            base.accumulate("stamp", "2014-07-04 12:42:25");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return base;

    }

    /**
     * Size 3 gives three separate, identical sample objects. Size 0 or less gives an empty array.
     */
    public static JSONArray baseJSON(int size){
        JSONArray array = new JSONArray();
        for(int i=0; i<size; i++){
            array.put(baseJSON());
        }
        return array;
    }

}
