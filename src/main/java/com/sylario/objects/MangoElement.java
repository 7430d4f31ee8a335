/*
 * Parses four card-registration strings from one JSON object into public fields: access key,
 * registration URL, preregistration data and return URL. getArray parses a list of them.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangoElement extends Element{

    public String AccessKey, CardRegistrationURL, PreregistrationData, returnUrl;

    public MangoElement(JSONObject object) throws JSONException {
        super(object);
        AccessKey = J.getString(object, "AccessKey");
        CardRegistrationURL = J.getString(object, "CardRegistrationURL");
        PreregistrationData = J.getString(object, "PreregistrationData");
        returnUrl = J.getString(object, "returnUrl");
    }

    /**
     * Entries that fail to parse stay null.
     */
    public static MangoElement[] getArray(JSONArray array){
        MangoElement[] mangoes = new MangoElement[array.length()];
        for(int i=0; i<mangoes.length; i++){
            try {
                mangoes[i] = new MangoElement(array.getJSONObject(i));
            } catch (Exception e) {}
        }
        return mangoes;
    }

    /**
     * returnUrl is read by the constructor but not listed here.
     */
    @Override
    protected String[] needed() {
        return new String[]{"AccessKey", "CardRegistrationURL", "PreregistrationData"};
    }
}
