/*
 * Models a bet slip made of one or more selections, together with the owner profile fields it
 * inherits, its social counters and its money values. A bet is either parsed from JSON or built
 * locally from a profile and selections. SingleBetElement holds one selection, and its playText
 * composes a display label from the quote name plus a suffix chosen by bet_category. Every
 * getArray helper here skips entries that fail to parse and leaves null slots, so callers must
 * check for null. The JSON constructor reads API.loggedUser to decide whether to override state.
 */
package com.sylario.objects;

import android.content.Context;

import com.sylario.R;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.J;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetElement extends UserfulElement {

    public long bet_id;
    public long user_id;
    public long original_bet_id;
    public String last_update;
    public String state;
    public long count_like;
    public long count_comment;
    public long count_copy;
    public boolean is_liked;
    public double cost;
    public double quotation;
    public double profit;
    public CommentElement last_comment;
    public boolean expanded;
    /**
     * Starts as an empty array so it is never null, even before parsing. The local constructor may
     * store an array that contains null entries.
     */
    public SingleBetElement[] single_bets = new SingleBetElement[0];

    /**
     * One selection within a bet. It is parsed through J helpers or built field by field by the
     * long constructor.
     */
    public static class SingleBetElement extends Element {
        public long id;
        public long bet_id;
        public String name;
        public String stamp_start;
        public String generic_result;
        public String bet_type;
        public String competition;
        public double quotation;
        public String status;
        public long game_id;
        public String bet_category;
        public String game_status;

        public SingleBetElement(long _id, long _bet_id, String _name, String _stamp_start, String _generic_result,
                                String _bet_type, String _competition, double _quotation, String _status, long _game_id,
                                String _bet_category,
                                String _game_status) {
            // The Element id is the numeric id turned into a string.
            super("" + _id);

            id = _id;
            bet_id = _bet_id;
            name = _name;
            stamp_start = _stamp_start;
            generic_result = _generic_result;
            bet_type = _bet_type;
            competition = _competition;
            quotation = _quotation;
            status = _status;
            game_id = _game_id;
            bet_category = _bet_category;
            game_status = _game_status;
        }

        public SingleBetElement(JSONObject json) throws JSONException {
            super(json);
            id = J.getInt(json, "id");
            bet_id = J.getInt(json, "bet_id");
            name = J.getString(json, "name");
            stamp_start = J.getString(json, "stamp_start");
            generic_result = J.getString(json, "generic_result");
            bet_type = J.getString(json, "bet_type");
            competition = J.getString(json, "competition");
            quotation = J.getDouble(json, "quotation");
            status = J.getString(json, "status");
            game_id = J.getLong(json, "game_id");
            bet_category = J.getString(json, "bet_category");
            game_status = J.getString(json, "game_status");
        }

        /**
         * A failed entry is swallowed, so its slot stays null and the array length still equals
         * the JSON length.
         */
        public static SingleBetElement[] getArray(JSONArray array) {
            SingleBetElement[] elements = new SingleBetElement[array.length()];
            for (int a = 0; a < elements.length; a++) {
                try {
                    elements[a] = new SingleBetElement(array.getJSONObject(a));
                } catch (Exception e) {
                }
            }
            return elements;
        }

        @Override
        protected String[] needed() {
            return new String[]{
                    "id",
                    "name",
                    "stamp_start",
                    "generic_result",
                    "bet_type",
                    "quotation",
                    "status",
                    "game_id",
                    "bet_category"
            };
        }

        public boolean tmpExclude = false;

        /**
         * The base text comes from the quote name for bet_type and bet_category. The switch then
         * appends a line or period suffix. For example, "UnderOver25" appends " 2.5", while
         * "Soccer_Combo_1X2_OU25_HT1" appends " 2,5" plus the first-half text. Categories not
         * listed keep only the base name.
         */
        public String playText() {
            Context ctx = Base.getApp();
            // bet_category must not be null: both contains() and the switch on it would throw.
            boolean combo = bet_category.contains("Soccer_Combo_");
            String halfStr = "";

            // Base
            String result;
            // Only combo categories get a half suffix. HT2 is checked after HT1, so it wins if
            // both appear. FT combos keep halfStr empty.
            if (combo) {
                if (bet_category.contains("HT1")) {
                    halfStr = " - " + ctx.getString(R.string.first_half);
                }
                if (bet_category.contains("HT2")) {
                    halfStr = " - " + ctx.getString(R.string.second_half);
                }
            }

            result = QuoteElement.SingleQuote.getQuoteName(bet_type, bet_category);

            // Params
            switch (bet_category) {
                case "UnderOver05":
                    result += " 0.5";
                    break;
                case "UnderOver15":
                    result += " 1.5";
                    break;
                case "UnderOver25":
                    result += " 2.5";
                    break;
                case "UnderOver35":
                    result += " 3.5";
                    break;
                case "UnderOver45":
                    result += " 4.5";
                    break;
                case "Handicap":
                    result += " " + Base.getApp().getString(R.string.with_handicap_1);
                    break;
                case "AwayTeamScore":
                    result += " " + Base.getApp().getString(R.string.away_team_score);
                    break;
                case "HomeTeamScore":
                    result += " " + Base.getApp().getString(R.string.home_team_score);
                    break;
                case "Basket1X2":
                    result += Base.getApp().getString(R.string.plus_6_points);
                    break;
                case "Set1Winner":
                    result += Base.getApp().getString(R.string.set1);
                    break;
                case "Set2CorrectScore":
                    result += Base.getApp().getString(R.string.set2);
                    break;
                case "Set1CorrectScore":
                    result += Base.getApp().getString(R.string.set1);
                    break;
                case "Soccer_1X2_HT1":
                    // The half resource is a format string filled with the half number.
                    result += " " + Base.getApp().getString(R.string.half, 1);
                    break;
                case "Soccer_1X2_HT2":
                    result += " " + Base.getApp().getString(R.string.half, 2);
                    break;
                case "Soccer_OddEven_HT1":
                    result += " " + Base.getApp().getString(R.string.half, 1);
                    break;
                case "Soccer_OddEven_HT2":
                    result += " " + Base.getApp().getString(R.string.half, 2);
                    break;
                // Combos without a goal line add only the half suffix, which is empty for the FT
                // variant.
                case "Soccer_Combo_1X2_GNG_FT":
                case "Soccer_Combo_1X2_GNG_HT1":
                case "Soccer_Combo_1X2_GNG_HT2":
                    result += halfStr;
                    break;
                case "Soccer_Combo_1X2_OU05_HT1":
                case "Soccer_Combo_1X2_OU05_HT2":
                case "Soccer_Combo_GNG_OU05_FT":
                case "Soccer_Combo_1X2_OU05_FT":
                    result += " 0,5" + halfStr;
                    break;
                case "Soccer_Combo_1X2_OU15_HT1":
                case "Soccer_Combo_1X2_OU15_HT2":
                case "Soccer_Combo_GNG_OU15_FT":
                case "Soccer_Combo_1X2_OU15_FT":
                    result += " 1,5" + halfStr;
                    break;
                case "Soccer_Combo_1X2_OU25_HT1":
                case "Soccer_Combo_1X2_OU25_HT2":
                case "Soccer_Combo_GNG_OU25_FT":
                case "Soccer_Combo_1X2_OU25_FT":
                    result += " 2,5" + halfStr;
                    break;
                case "Soccer_Combo_1X2_OU35_HT1":
                case "Soccer_Combo_1X2_OU35_HT2":
                case "Soccer_Combo_GNG_OU35_FT":
                case "Soccer_Combo_1X2_OU35_FT":
                    result += " 3,5" + halfStr;
                    break;
                case "Soccer_Combo_1X2_OU45_HT1":
                case "Soccer_Combo_1X2_OU45_HT2":
                case "Soccer_Combo_GNG_OU45_FT":
                case "Soccer_Combo_1X2_OU45_FT":
                    result += " 4,5" + halfStr;
                    break;
            }

            return result;
        }
    }

    /**
     * Scalar fields go through J helpers. The nested array and comment are read in their own try
     * blocks, so problems in either one do not abort the bet.
     */
    public BetElement(JSONObject json) throws JSONException {
        super(json, "bet");
        bet_id = J.getLong(json, "bet_id");
        user_id = J.getLong(json, "user_id");
        original_bet_id = J.getLong(json, "original_bet_id");
        last_update = J.getString(json, "last_update");
        state = J.getString(json, "state");
        count_like = J.getLong(json, "count_like");
        count_comment = J.getLong(json, "count_comment");
        count_copy = J.getLong(json, "count_copy");
        is_liked = J.getBool(json, "is_liked");
        cost = J.getDouble(json, "cost");
        quotation = J.getDouble(json, "quotation");
        profit = J.getDouble(json, "profit");
        // A missing or malformed single_bets value leaves an empty array, so single_bets is never
        // null after this constructor.
        try {
            single_bets = SingleBetElement.getArray(json.getJSONArray("single_bets"));
        } catch (Exception e) {
            single_bets = new SingleBetElement[0];
        }
        // last_comment is optional: it is null when absent or unparsable.
        try {
            last_comment = new CommentElement(json.getJSONObject("last_comment"));
        } catch (Exception e) {
            last_comment = null;
        }

        // Only for the logged-in user's own bets: if any selection's game_status is not one of the
        // four listed values, state is forced to "live". The scan stops at the first such
        // selection; null slots left by failed entries are skipped.
        boolean isOwn = API.loggedUser != null && user_id == API.loggedUser.id;
        if (isOwn) {
            for (SingleBetElement single : single_bets) {
                if (single != null && !single.game_status.equals("FT") && !single.game_status.equals("Not started") &&
                        !single.game_status.equals("Finished") && !single.game_status.equals("")) {
                    state = "live";
                    return;
                }
            }
        }
    }

    /**
     * Builds an unsaved bet locally for the given profile. The empty JSONObject goes to the
     * parent, and the profile fields are then copied by hand.
     */
    public BetElement(UserElement prof, SingleBetElement... _single_bets) throws JSONException {
        super(new JSONObject(), "bet");

        username = prof.username;
        first_name = prof.first_name;
        last_name = prof.last_name;
        photo = prof.photo;
        fb_id = prof.fb_id;
        position = prof.position;

        single_bets = _single_bets;

        // bet_id -1, original_bet_id 0 and state "wait" are the local defaults. original_bet_id 0
        // makes isCopied false.
        bet_id = -1;
        user_id = prof.user_id;
        original_bet_id = 0;
        // Stamps the bet with the current time.
        last_update = DateUtils.getDatetime((GregorianCalendar) GregorianCalendar.getInstance());
        state = "wait";
        count_like = 0;
        count_comment = 0;
        count_copy = 0;
        is_liked = false;
        cost = 0;
        // The total quotation is the product of the selection quotations, skipping nulls. For
        // example, 1.5 and 2.0 give 3.0, and no selections leave 1. With cost 0, profit is always
        // 0 here.
        quotation = 1;
        for (SingleBetElement s : _single_bets) {
            if (s != null)
                quotation *= s.quotation;
        }
        profit = cost * quotation;
    }

    /**
     * Failed bets are swallowed, so their slots stay null.
     */
    public static BetElement[] getArray(JSONArray array) {
        BetElement[] elements = new BetElement[array.length()];
        for (int a = 0; a < elements.length; a++) {
            try {
                elements[a] = new BetElement(array.getJSONObject(a));
            } catch (Exception e) {
            }
        }

        return elements;
    }

    /**
     * Keys specific to a bet record. last_comment is not listed, which matches its optional
     * handling in the constructor.
     */
    protected String[] neededPlus() {
        return new String[]{
                "bet_id",
                "user_id",
                "original_bet_id",
                "last_update",
                "state",
                "count_like",
                "count_comment",
                "count_copy",
                "is_liked",
                "cost",
                "quotation",
                "profit",
                "single_bets"
        };
    }

    /**
     * Builds a sample bet with every value stored as a string. bet_id is a random value from 0 to
     * 999, and profit 30.25 equals cost 5.5 times quotation 5.5.
     */
    public static JSONObject baseJSON() {
        Map<String, String> json = new HashMap<>();

        json.put("bet_id", "" + (int)(Math.random() * 1000));
        json.put("user_id", "1");
        json.put("original_bet_id", "0");

        json.put("username", "username");
        json.put("first_name", "Nome");
        json.put("last_name", "Cognome");
        json.put("photo", "c34a853c5e820f1768c804286cc9e6ce.jpg");
        json.put("fb_id", "0");

        json.put("last_update", "2014-07-04 12:42:25");
        json.put("state", "open");
        json.put("count_like", "1");
        json.put("count_comment", "2");
        json.put("count_copy", "3");
        json.put("count_congratulations", "4");
        json.put("is_liked", "0");
        json.put("cost", "5.5");
        json.put("quotation", "5.5");
        json.put("profit", "30.25");

        // "[]" is stored as a string, not a JSONArray. getJSONArray therefore throws when this is
        // parsed, and the constructor falls back to an empty single_bets.
        json.put("single_bets", "[]");

        return new JSONObject(json);
    }

    /**
     * A non-zero original_bet_id marks a bet copied from another one.
     */
    public boolean isCopied() {
        return original_bet_id != 0;
    }
}
