package com.sylario.objects;

import com.sylario.utils.API;
import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An element carrying the block of a user: the author of a bet, comment, message or news item, or
 * the user itself. The user keys sit at the top level of the JSON given, next to the element's own.
 */
public class UserfulElement extends Element {

    private static final String[] USER_KEYS = new String[] {"username", "first_name", "last_name", "photo", "fb_id"};
    /**
     * Uploaded avatars are served under this path of API.HOST; "photo" holds the file name.
     */
    private static final String AVATARS = "/uploads/avatars/";

    public String username, first_name, last_name, photo, fb_id;
    /**
     * Rank of the user; -1 (unranked) when the JSON has none.
     */
    public int position;

    /**
     * @param tag the kind of element the user block belongs to (API.USER, API.BET, API.NEWS...).
     */
    public UserfulElement(JSONObject json, String tag) throws JSONException {
        super(json);
        username = J.getString(json, "username");
        first_name = J.getString(json, "first_name");
        last_name = J.getString(json, "last_name");
        photo = J.getString(json, "photo");
        // "0" means no Facebook account, as for fb_id_b in StreamElement.
        fb_id = J.getString(json, "fb_id", "0");
        position = json.isNull("position") ? -1 : J.getInt(json, "position");
    }

    /**
     * The user keys followed by the subclass's own keys.
     */
    @Override
    protected String[] needed() {
        String[] plus = neededPlus();
        String[] keys = Arrays.copyOf(USER_KEYS, USER_KEYS.length + plus.length);
        System.arraycopy(plus, 0, keys, USER_KEYS.length, plus.length);
        return keys;
    }

    protected String[] neededPlus() {
        return new String[0];
    }

    public String getName() {
        return getName(first_name, last_name, username);
    }

    /**
     * Small avatar.
     */
    public String getThumb() {
        return getThumb(photo, fb_id, "150");
    }

    /**
     * Large avatar.
     */
    public String getPhoto() {
        return getThumb(photo, fb_id, "960");
    }

    /**
     * First and last name; the username when both are empty.
     */
    protected String getName(String first, String last, String user) {
        String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        return name.isEmpty() ? user : name;
    }

    /**
     * The uploaded photo (a file name, or a full URL), else the Facebook picture at size x size,
     * else "".
     */
    protected String getThumb(String photo, String fbId, String size) {
        if (photo != null && !photo.isEmpty())
            return photo.startsWith("http") ? photo : API.HOST + AVATARS + photo;
        if (fbId != null && !fbId.isEmpty() && !fbId.equals("0"))
            return "https://graph.facebook.com/" + fbId + "/picture?width=" + size + "&height=" + size;
        return "";
    }

    /**
     * Sample JSON holding the user keys only, so subclasses can add "id" without it turning into an
     * array.
     */
    public static JSONObject baseJSON() {
        JSONObject base = new JSONObject();
        J.put(base, "username", "username");
        J.put(base, "first_name", "Nome");
        J.put(base, "last_name", "Cognome");
        J.put(base, "photo", "c34a853c5e820f1768c804286cc9e6ce.jpg");
        J.put(base, "fb_id", "0");
        return base;
    }

    /**
     * Entries that fail to parse are left out, so no slot is null.
     */
    public static UserfulElement[] getArray(JSONArray array, String tag) {
        ArrayList<UserfulElement> elements = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                elements.add(new UserfulElement(array.getJSONObject(i), tag));
            } catch (Exception e) {
            }
        }
        return elements.toArray(new UserfulElement[0]);
    }
}
