/*
 * Parses a league from JSON with its display names, flag code and game count. It derives a flag
 * image address from the flag code and builds sample league JSON.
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

public class LeagueElement extends Element{

    public String flag, original_name, new_name, sport;
    public int games_count;

    public LeagueElement(JSONObject object) throws JSONException {
        super(object);
        new_name = J.getString(object, "new_name");
        original_name = J.getString(object, "original_name");
        flag = J.getString(object, "flag");
        games_count = J.getInt(object, "games_count");
    }

    /**
     * There is one slot per input entry, and an entry that throws while parsing is left null.
     */
    public static LeagueElement[] getArray(JSONArray array){
        LeagueElement[] elements = new LeagueElement[array.length()];
        for(int i=0; i<elements.length; i++){
            try {
                elements[i] = new LeagueElement(array.getJSONObject(i));
            } catch (Exception e	) {}
        }
        return elements;
    }
    @Override
    protected String[] needed() {
        return new String[]{"new_name", "original_name", "flag", "games_count"};
    }

    /**
     * With flag "it" the result is API.BASE_URL followed by "/assets/img/flags/flag-it.png". A
     * null flag gives "flag-null.png".
     */
    public String getIcon(){
        return API.BASE_URL + "/assets/img/flags/flag-" + flag + ".png";
    }

    /**
     * All values are Strings, so "games_count" is the text "10".
     */
    public static JSONObject baseJSON(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("new_name", "Nome");
        params.put("original_name", "Nome");
        params.put("flag", "it");
        params.put("games_count", "10");
        return new JSONObject(params);
    }

    /**
     * Each entry is a separate sample object, and size 0 gives an empty array.
     */
    public static JSONArray baseJSON(int size){
        JSONArray array = new JSONArray();
        for(int i=0; i<size; i++){
            array.put(baseJSON());
        }
        return array;
    }

}
