package com.sylario.objects;

import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user: the logged user's full profile (login, me), another player's profile, or a row of a
 * ranking, follower or competition list. Keys missing from the JSON leave the defaults of J.
 */
public class UserElement extends UserfulElement {

    public int id;
    /**
     * Follower and competition rows carry the user's id here, with "id" being the row's; a full
     * profile has only "id", which is then copied here.
     */
    public int user_id;
    public String token, email;
    public int real_position;
    public String city, birthday, favourite_team, avg_real_bet;
    public ExtraInfosElement extra_infos;
    public double coin;
    public int diamond;
    public double point, monthly_point, weekly_point, point_yesterday, point_before_yesterday;
    public double profit, roe, chances;
    public int follower, following;
    public boolean is_following;
    public int level;
    public Double exp;
    public StatusElement title, nextTitle;
    public int bet_count, achievements_count;
    public String level_reached_at, registration_time;

    public UserElement(JSONObject json) throws JSONException {
        super(json, "user");
        id = J.getInt(json, "id");
        user_id = json.isNull("user_id") ? id : J.getInt(json, "user_id");
        token = J.getString(json, "token");
        email = J.getString(json, "email");
        real_position = J.getInt(json, "real_position");
        city = J.getString(json, "city");
        birthday = J.getString(json, "birthday");
        favourite_team = J.getString(json, "favourite_team");
        avg_real_bet = J.getString(json, "avg_real_bet");
        coin = J.getDouble(json, "coin");
        diamond = J.getInt(json, "diamond");
        point = J.getDouble(json, "point");
        monthly_point = J.getDouble(json, "monthly_point");
        weekly_point = J.getDouble(json, "weekly_point");
        point_yesterday = J.getDouble(json, "point_yesterday");
        point_before_yesterday = J.getDouble(json, "point_before_yesterday");
        profit = J.getDouble(json, "profit");
        roe = J.getDouble(json, "roe");
        chances = J.getDouble(json, "chances");
        follower = J.getInt(json, "follower");
        following = J.getInt(json, "following");
        is_following = J.getBool(json, "is_following");
        level = J.getInt(json, "level");
        exp = J.getDouble(json, "exp");
        bet_count = J.getInt(json, "bet_count");
        achievements_count = J.getInt(json, "achievements_count");
        level_reached_at = J.getString(json, "level_reached_at");
        registration_time = J.getString(json, "registration_time");
        // The nested objects are null when missing or malformed.
        try {
            extra_infos = new ExtraInfosElement(json.getJSONObject("extra_infos"));
        } catch (Exception e) {
            extra_infos = null;
        }
        try {
            title = new StatusElement(json.getJSONObject("title"));
        } catch (Exception e) {
            title = null;
        }
        try {
            nextTitle = new StatusElement(json.getJSONObject("next_title"));
        } catch (Exception e) {
            nextTitle = null;
        }
    }

    /**
     * Return on equity as a rounded percentage: 0.1234 gives "12%".
     */
    public String getRoe() {
        return Math.round(roe * 100.0) + "%";
    }

    /**
     * The fields the profile screens edit, as sent in editUserInfo's "newInfo". A null field is left
     * out.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        J.put(object, "first_name", first_name);
        J.put(object, "last_name", last_name);
        J.put(object, "city", city);
        J.put(object, "birthday", birthday);
        J.put(object, "favourite_team", favourite_team);
        J.put(object, "avg_real_bet", avg_real_bet);
        if (extra_infos != null)
            J.put(object, "extra_infos", extra_infos.toJson());
        return object;
    }

    /**
     * An entry that fails to parse leaves a null slot.
     */
    public static UserElement[] getArray(JSONArray array) {
        UserElement[] elements = new UserElement[array.length()];
        for (int a = 0; a < elements.length; a++) {
            try {
                elements[a] = new UserElement(array.getJSONObject(a));
            } catch (Exception e) {
            }
        }
        return elements;
    }

    @Override
    protected String[] neededPlus() {
        return new String[] {"id"};
    }
}
