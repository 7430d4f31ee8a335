/*
 * Models a challenge between two users: each side's id and quotation, plus the jackpot, result and
 * stamp, parsed from JSON. The nested user objects are optional and become null when missing or
 * unparsable, while the plain ids are still read. getArray leaves null at entries that fail to
 * parse.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeElement extends Element {

    public UserElement challengedUser;
    public long challenged_id;
    public double challenged_quotation;
    public UserElement challengerUser;
    public long challenger_id;
    public double challenger_quotation;
    public long id;
    public double jackpot;
    public String result;
    public String stamp;

    public ChallengeElement(JSONObject json) throws JSONException {
        super(json);
        // A failure here does not abort the challenge. challengedUser becomes null and
        // challenged_id is still read below.
        try {
            challengedUser = new UserElement(json.getJSONObject("challengedUser"));
        } catch (Exception e) {
            challengedUser = null;
        }
        challenged_id = J.getLong(json, "challenged_id");
        challenged_quotation = J.getDouble(json, "challenged_quotation");
        try {
            challengerUser = new UserElement(json.getJSONObject("challengerUser"));
        } catch (Exception e) {
            challengerUser = null;
        }
        challenger_id = J.getLong(json, "challenger_id");
        challenger_quotation = J.getDouble(json, "challenger_quotation");
        id = J.getLong(json, "id");
        jackpot = J.getDouble(json, "jackpot");
        result = J.getString(json, "result");
        stamp = J.getString(json, "stamp");
    }

    /**
     * Each failed entry leaves a null slot at its index.
     */
    public static ChallengeElement[] getArray(JSONArray array) {
        ChallengeElement[] elements = new ChallengeElement[array.length()];
        for (int a = 0; a < elements.length; a++) {
            try {
                elements[a] = new ChallengeElement(array.getJSONObject(a));
            } catch (Exception e) {
            }
        }

        return elements;
    }
}
