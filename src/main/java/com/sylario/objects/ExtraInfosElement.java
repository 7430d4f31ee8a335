/*
 * Holds a user's extra personal details, filled from JSON or left empty by the no-argument
 * constructor. toJson writes the same six keys back out, so the object can round-trip.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInfosElement extends Element{

    public String gender, place_of_birth, zip_code, address, telephone, cf;

    /**
     * Every field stays null until the caller assigns it.
     */
    public ExtraInfosElement() {
        super("");
    }

    public ExtraInfosElement(JSONObject object) throws JSONException {
        super(object);
        gender = J.getString(object, "gender");
        place_of_birth = J.getString(object, "place_of_birth");
        zip_code = J.getString(object, "zip_code");
        address = J.getString(object, "address");
        telephone = J.getString(object, "telephone");
        cf = J.getString(object, "cf");
    }

    /**
     * Builds a fresh object with the same key names the JSON constructor reads, so toJson output
     * can be fed straight back into it.
     */
    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        J.put(object, "gender", gender);
        J.put(object, "place_of_birth", place_of_birth);
        J.put(object, "zip_code", zip_code);
        J.put(object, "address", address);
        J.put(object, "telephone", telephone);
        J.put(object, "cf", cf);
        return object;
    }

    /**
     * Entries that fail to parse are left null.
     */
    public static ExtraInfosElement[] getArray(JSONArray array){
        ExtraInfosElement[] ExtraInfos = new ExtraInfosElement[array.length()];
        for(int i=0; i<ExtraInfos.length; i++){
            try {
                ExtraInfos[i] = new ExtraInfosElement(array.getJSONObject(i));
            } catch (Exception e) {}
        }
        return ExtraInfos;
    }

}
