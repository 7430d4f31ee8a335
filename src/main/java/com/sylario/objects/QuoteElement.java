/*
 * Groups betting quotes under one bet type for an expandable list: each QuoteElement holds a
 * title, a category and an array of SingleQuote rows, and hands those rows out as its children.
 * The static getArray methods build groups from JSON, either from an array of arrays with empty
 * titles or from an object whose keys become the titles. Lookups find a row by bet type or by id,
 * and two static helpers turn raw bet type and outcome keys into display text through the app's
 * string resources.
 */
package com.sylario.objects;

import android.content.Context;
import android.content.res.Resources;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.sylario.R;
import com.sylario.utils.Base;
import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteElement extends Element implements ParentListItem {
    /**
     * The JSONArray constructor sets this to the same value as title; only the three-argument
     * constructor can give the two fields different values.
     */
    public String category;
    public SingleQuote[] quotes;
    /**
     * Only selectQuote writes this field; nothing in this class reads it or checks it against the
     * ids held in quotes.
     */
    public long selectedQuote;
    /**
     * Bet type key that playType() maps to a display name; it is empty for groups built by
     * getArray(JSONArray).
     */
    public String title;

    public static QuoteElement[] getArray(JSONArray array) {
        QuoteElement[] elements = new QuoteElement[array.length()];
        for (int i = 0; i < elements.length; i++) {
            try {
                // Each element must itself be a JSON array; the group gets an empty title and
                // category. A failing entry leaves null at that index.
                elements[i] = new QuoteElement(array.getJSONArray(i), "");
            } catch (Exception ignored) {
            }
        }
        return elements;
    }

    @Override
    protected String[] needed() {
        // Returns no keys, unlike the partner element, which lists the fields its constructor
        // reads.
        return new String[0];
    }

    /**
     * One outcome of a bet: bet_type names the outcome, quotation holds its value, and the other
     * fields tie it to a game, its players and a start stamp. Every field type here is
     * serializable, so a whole row can be written with Java serialization.
     */
    public static class SingleQuote implements Serializable {
        public String bet_type;
        public String category;
        public long game_id;
        public long id;
        public String player_1;
        public String player_2;
        public Double quotation;
        public String stamp_start;

        /**
         * Builds a bare quote with only an outcome and a value; id and game_id stay 0 and the
         * other strings null, so getQuoteName gets a null category and adds no half suffix.
         */
        public SingleQuote(String bet_type, Double quotation) {
            this.bet_type = bet_type;
            this.quotation = quotation;
        }

        /**
         * Reads every field through the J helpers, so unlike the getJSONObject-based constructors
         * in this document it declares no JSONException.
         */
        public SingleQuote(JSONObject object) {
            this.id = J.getLong(object, "id");
            this.game_id = J.getLong(object, "game_id");
            this.bet_type = J.getString(object, "bet_type");
            this.quotation = J.getDouble(object, "quotation");
            this.player_1 = J.getString(object, "player_1");
            this.player_2 = J.getString(object, "player_2");
            this.stamp_start = J.getString(object, "stamp_start");
            this.category = J.getString(object, "category");
        }

        public static SingleQuote[] getArray(JSONArray array) {
            SingleQuote[] quotes = new SingleQuote[array.length()];
            for (int i = 0; i < quotes.length; i++) {
                try {
                    // An entry that fails to convert leaves null, so callers must skip null slots
                    // the way getQuote and getQuoteById do.
                    quotes[i] = new SingleQuote(array.getJSONObject(i));
                } catch (Exception ignored) {
                }
            }
            return quotes;
        }

        public String getQuoteName() {
            return getQuoteName(this.bet_type, this.category);
        }

        // Localizes yes/no/even/odd outcomes and appends the half for odd/even bets
        public static String getQuoteName(String name, String category) {
            Resources resources = Base.getAct().getResources();
            int choice = -1;
            // The numeric comparisons only narrow the search; each branch then confirms with
            // equals. So choice is set only for the exact, case-sensitive words Si (0), No (1),
            // Pari (2) and Dispari (3), and stays -1 for anything else. name must not be null,
            // because hashCode is called on it.
            int hashCode = name.hashCode();
            if (hashCode != -958559914) {
                if (hashCode != 2529) {
                    if (hashCode != 2678) {
                        if (hashCode == 2480136 && name.equals("Pari")) {
                            choice = 2;
                        }
                    } else if (name.equals("Si")) {
                        choice = 0;
                    }
                } else if (name.equals("No")) {
                    choice = 1;
                }
            } else if (name.equals("Dispari")) {
                choice = 3;
            }
            // When choice is still -1, the raw name passes through untranslated; for example, a
            // bet type of "1" stays "1".
            if (choice == 0) {
                name = resources.getString(R.string.yes);
            } else if (choice == 1) {
                name = resources.getString(R.string.no);
            } else if (choice == 2) {
                name = resources.getString(R.string.even);
            } else if (choice == 3) {
                name = resources.getString(R.string.odd);
            }
            // The half suffix applies only to categories starting with Soccer_OddEven_; a null
            // category returns the name without a suffix.
            if (category == null || !category.startsWith("Soccer_OddEven_")) {
                return name;
            }
            // HT1 is tested first, so a category holding both HT1 and HT2 gets the first-half
            // text. Example: Pari with Soccer_OddEven_HT2 gives the even string, a space, then the
            // second-half string, while Soccer_OddEven_FT gets no suffix.
            if (category.contains("HT1")) {
                return name + " " + resources.getString(R.string.first_half);
            } else if (!category.contains("HT2")) {
                return name;
            } else {
                return name + " " + resources.getString(R.string.second_half);
            }
        }
    }

    @Override
    public List<?> getChildItemList() {
        // Arrays.asList gives a fixed-size view over quotes, so the expandable list's children are
        // the rows themselves, including any null slots left by failed entries, and later writes
        // to the array show in the list.
        return Arrays.asList(this.quotes);
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every group starts collapsed in the expandable list.
        return false;
    }

    public static QuoteElement[] getArray(JSONObject object) {
        // object.length() counts the keys, and each index i takes the i-th name from names(), so
        // the result follows the order names() reports rather than any order chosen here.
        QuoteElement[] elements = new QuoteElement[object.length()];
        for (int i = 0; i < elements.length; i++) {
            try {
                String key = object.names().getString(i);
                // The key becomes both title and category, so playType() on the result maps that
                // key. A key whose value is not an array leaves null at that index.
                elements[i] = new QuoteElement(object.getJSONArray(key), key);
            } catch (Exception ignored) {
            }
        }
        return elements;
    }

    public QuoteElement(JSONArray array, String title) throws JSONException {
        // No server object is passed in; the superclass gets Element.baseJSON() instead.
        super(Element.baseJSON());
        this.title = title;
        this.category = title;
        if (array != null) {
            // One slot per array entry; a slot stays null where the entry is not an object or
            // fails to parse, and a null array leaves quotes null.
            this.quotes = new SingleQuote[array.length()];
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject quoteObject = array.getJSONObject(i);
                    if (quoteObject != null) {
                        this.quotes[i] = new SingleQuote(quoteObject);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public QuoteElement(String title, String category, SingleQuote[] quotes) {
        // Builds a group directly from parts, passing the type "quote" to Element; quotes is
        // stored as the same array reference, not copied.
        super("quote");
        this.title = title;
        this.category = category;
        this.quotes = quotes;
    }

    public void selectQuote(long selectedQuote) {
        this.selectedQuote = selectedQuote;
    }

    /**
     * Returns the first row whose bet_type equals betType, skipping null slots, or null when no
     * row matches.
     */
    public SingleQuote getQuote(String betType) {
        for (SingleQuote singleQuote : this.quotes) {
            if (singleQuote != null && singleQuote.bet_type.equals(betType)) {
                return singleQuote;
            }
        }
        return null;
    }

    /**
     * Uses the same scan by numeric id. Bare quotes from the two-argument constructor all have id
     * 0, so asking for id 0 returns the first of them.
     */
    public SingleQuote getQuoteById(long id) {
        for (SingleQuote singleQuote : this.quotes) {
            if (singleQuote != null && id == singleQuote.id) {
                return singleQuote;
            }
        }
        return null;
    }

    public String playType() {
        // Maps this group's title; groups built by getArray(JSONObject) carry their JSON key here.
        return playType(this.title);
    }

    // Maps a bet type key to its localized display name; unknown keys are returned unchanged
    public static String playType(String type) {
        // Both half strings are fetched on every call, even for keys that do not use them. type
        // must not be null, since every test calls type.equals on it.
        Context app = Base.getApp();
        String firstHalf = app.getString(R.string.first_half);
        String secondHalf = app.getString(R.string.second_half);
        // Keys are matched exactly and case-sensitively, in the order written, and the first match
        // returns.
        if (type.equals("1X2UnderOver")) {
            return app.getString(R.string.new_soccer_combo_1x2_ou);
        }
        if (type.equals("1X2UnderOverHT1")) {
            return app.getString(R.string.new_soccer_combo_1x2_ou) + " " + firstHalf;
        }
        if (type.equals("1X2UnderOverHT2")) {
            return app.getString(R.string.new_soccer_combo_1x2_ou) + " " + secondHalf;
        }
        if (type.equals("Soccer_Combo_GNG_OU")) {
            // This plain key passes an empty string as the line argument, where the _OU05_FT to
            // _OU45_FT keys below pass a value such as 2,5.
            return app.getString(R.string.soccer_combo_gng_ou, "");
        }
        if (type.equals("Soccer_Combo_1X2_GNG")) {
            return app.getString(R.string.soccer_combo_1x2_gng);
        }
        if (type.equals("AutoMoto_WinnerName")) {
            return Base.getApp().getString(R.string.winner);
        }
        if (type.equals("AutoMoto_Winner")) {
            return Base.getApp().getString(R.string.headhead);
        }
        if (type.equals("AutoMoto_ClassifiedYesNo")) {
            return Base.getApp().getString(R.string.classified_yes_no);
        }
        if (type.equals("AutoMoto_PodiumYesNo")) {
            return Base.getApp().getString(R.string.podium_yes_no);
        }
        if (type.equals("Handicap")) {
            // Handicap is the only key that puts fixed text in front of a resource string.
            return "1X2 " + Base.getApp().getString(R.string.with_handicap_1);
        }
        if (type.equals("UnderOver05")) {
            // The Under/Over lines are fixed text with a dot, the same in every language, while
            // the combo keys below pass the line with a comma into a resource string.
            return "Under/Over 0.5";
        }
        if (type.equals("UnderOver15")) {
            return "Under/Over 1.5";
        }
        if (type.equals("UnderOver25")) {
            return "Under/Over 2.5";
        }
        if (type.equals("UnderOver35")) {
            return "Under/Over 3.5";
        }
        if (type.equals("UnderOver45")) {
            return "Under/Over 4.5";
        }
        if (type.equals("HomeTeamScore")) {
            return Base.getApp().getString(R.string.home_team_score);
        }
        if (type.equals("AwayTeamScore")) {
            return Base.getApp().getString(R.string.away_team_score);
        }
        if (type.equals("GoalNoGoal")) {
            return Base.getApp().getString(R.string.goal_nogoal);
        }
        if (type.equals("ResultOddEven")) {
            return Base.getApp().getString(R.string.odd_even);
        }
        if (type.equals("WinningMargin")) {
            return Base.getApp().getString(R.string.winning_margin);
        }
        if (type.equals("GoalsNumber")) {
            return Base.getApp().getString(R.string.goals_number);
        }
        if (type.equals("DoubleChance")) {
            return Base.getApp().getString(R.string.double_chance);
        }
        if (type.equals("CorrectScore")) {
            return Base.getApp().getString(R.string.correct_score);
        }
        if (type.equals("Soccer_1X2_HT1")) {
            // score_half and odd_even_half receive the half as the integer 1 or 2, while the 1X2
            // and goal combos receive the localized half text.
            return Base.getApp().getString(R.string.score_half, 1);
        }
        if (type.equals("Soccer_1X2_HT2")) {
            return Base.getApp().getString(R.string.score_half, 2);
        }
        if (type.equals("Soccer_OddEven_HT1")) {
            return Base.getApp().getString(R.string.odd_even_half, 1);
        }
        if (type.equals("Soccer_OddEven_HT2")) {
            return Base.getApp().getString(R.string.odd_even_half, 2);
        }
        if (type.equals("SetTotal")) {
            return Base.getApp().getString(R.string.set_total);
        }
        if (type.equals("Set1Winner")) {
            return Base.getApp().getString(R.string.set1winner);
        }
        if (type.equals("Set1CorrectScore")) {
            return Base.getApp().getString(R.string.set1correct);
        }
        if (type.equals("Set2CorrectScore")) {
            return Base.getApp().getString(R.string.set2correct);
        }
        if (type.equals("Basket1X2")) {
            return "1X2";
        }
        if (type.equals("Soccer_Combo_1X2_GNG_FT")) {
            return app.getString(R.string.soccer_combo_1x2_gng_ft);
        }
        if (type.equals("Soccer_Combo_1X2_GNG_HT1")) {
            return app.getString(R.string.soccer_combo_1x2_gng_ht, firstHalf);
        }
        if (type.equals("Soccer_Combo_1X2_GNG_HT2")) {
            return app.getString(R.string.soccer_combo_1x2_gng_ht, secondHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU05_FT")) {
            // Full-time combos pass an empty half argument. Example: Soccer_Combo_1X2_OU25_HT1
            // formats soccer_combo_1x2_ou with 2,5 and the first-half string.
            return app.getString(R.string.soccer_combo_1x2_ou, "0,5", "");
        }
        if (type.equals("Soccer_Combo_1X2_OU15_FT")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "1,5", "");
        }
        if (type.equals("Soccer_Combo_1X2_OU25_FT")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "2,5", "");
        }
        if (type.equals("Soccer_Combo_1X2_OU35_FT")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "3,5", "");
        }
        if (type.equals("Soccer_Combo_1X2_OU45_FT")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "4,5", "");
        }
        if (type.equals("Soccer_Combo_1X2_OU05_HT1")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "0,5", firstHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU15_HT1")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "1,5", firstHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU25_HT1")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "2,5", firstHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU35_HT1")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "3,5", firstHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU45_HT1")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "4,5", firstHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU05_HT2")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "0,5", secondHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU15_HT2")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "1,5", secondHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU25_HT2")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "2,5", secondHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU35_HT2")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "3,5", secondHalf);
        }
        if (type.equals("Soccer_Combo_1X2_OU45_HT2")) {
            return app.getString(R.string.soccer_combo_1x2_ou, "4,5", secondHalf);
        }
        if (type.equals("Soccer_Combo_GNG_OU05_FT")) {
            // The goal/no-goal Under/Over combos take only the line, and only full-time keys exist
            // for them here.
            return app.getString(R.string.soccer_combo_gng_ou, "0,5");
        }
        if (type.equals("Soccer_Combo_GNG_OU15_FT")) {
            return app.getString(R.string.soccer_combo_gng_ou, "1,5");
        }
        if (type.equals("Soccer_Combo_GNG_OU25_FT")) {
            return app.getString(R.string.soccer_combo_gng_ou, "2,5");
        }
        if (type.equals("Soccer_Combo_GNG_OU35_FT")) {
            return app.getString(R.string.soccer_combo_gng_ou, "3,5");
        }
        if (type.equals("Soccer_Combo_GNG_OU45_FT")) {
            return app.getString(R.string.soccer_combo_gng_ou, "4,5");
        }
        return type;
    }
}
