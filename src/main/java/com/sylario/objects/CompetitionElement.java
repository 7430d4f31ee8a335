/*
 * Parses a competition from JSON and turns a name that holds per-language translations into one
 * plain string. It also builds sample competition JSON. Status holds the string values a status
 * field can be compared with.
 */
package com.sylario.objects;

import com.sylario.utils.API;
import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionElement extends Element{

    public int id;
    public String category, stamp_end, status, name;
    public String[] prizes;

    public CompetitionElement(JSONObject object) throws JSONException {
        super(object);
        id = J.getInt(object, "id");
        category = J.getString(object, "category");
        stamp_end = J.getString(object, "stamp_end");
        prizes = J.getStringArray(object, "prizes");
        status = J.getString(object, "status");
        name = J.getString(object, "name");
        // name may itself be a JSON object of translations. With {"it":"Coppa","en":"Cup"} and
        // language "it" it becomes "Coppa", and with language "de" it falls back to "Cup". If name
        // is not JSON, or the chosen key is missing, the exception is swallowed and name keeps its
        // raw text.
        try {
            JSONObject name_obj = new JSONObject(name);
            if (name_obj.has(API.getLang())){
                name = name_obj.getString(API.getLang());
            } else {
                name = name_obj.getString("en");
            }
        } catch (JSONException e) {

        }
    }

    @Override
    protected String[] needed() {
        // Lists only four keys; status and name are read by the constructor but not listed.
        return new String[]{"id", "category", "stamp_end", "prizes"};
    }

    /**
     * A failed entry stays null at its index, and the length always matches the input.
     */
    public static CompetitionElement[] getArray(JSONArray array){
        CompetitionElement[] competitions = new CompetitionElement[array.length()];
        for(int i=0; i<competitions.length; i++){
            try {
                competitions[i] = new CompetitionElement(array.getJSONObject(i));
            } catch (Exception e) {}
        }
        return competitions;
    }

    /**
     * Every value is a String, so "prizes" is put as the text "[]" and "id" as the text "1", not
     * as an array and a number.
     */
    public static JSONObject baseJSON(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "1");
        params.put("category", "Categoria");
        params.put("stamp_end", "2014-07-04 12:42:25");
        params.put("prizes", "[]");
        return new JSONObject(params);
    }

    public static JSONArray baseJSON(int size){
        JSONArray array = new JSONArray();
        for(int i=0; i<size; i++){
            array.put(baseJSON());
        }
        return array;
    }

    public static class Status {
        public final static String OPEN = "open";
        public final static String REQUEST_SENT = "request_sent";
        public final static String CLOSED = "closed";
    }

}
