/*
 * Reads a partner's name, url, logo and optional nested bet from JSON; getArray builds an array of
 * partners, leaving null at any index whose entry fails to build.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerElement extends Element {
    public BetElement bet;
    public String logo;
    public String name;
    public String url;

    public static PartnerElement[] getArray(JSONArray array) {
        PartnerElement[] elements = new PartnerElement[array.length()];
        for (int i = 0; i < elements.length; i++) {
            try {
                elements[i] = new PartnerElement(array.getJSONObject(i));
            } catch (Exception ignored) {
            }
        }
        return elements;
    }

    public PartnerElement(JSONObject object) throws JSONException {
        super(object);
        this.name = J.getString(object, "name");
        this.url = J.getString(object, "url");
        this.logo = J.getString(object, "logo");
        // A missing or failing "bet" object only sets bet to null; the partner itself still
        // builds.
        try {
            this.bet = new BetElement(object.getJSONObject("bet"));
        } catch (Exception e) {
            this.bet = null;
        }
    }

    @Override
    protected String[] needed() {
        // Lists the four keys this constructor reads, as this class's override of Element's
        // needed().
        return new String[]{"name", "url", "logo", "bet"};
    }
}
