/*
 * Models a match with its start time, players and groups of bet quotes. A match is either parsed
 * from JSON, or built locally from a date and competition with a fixed table of placeholder
 * quotes. When parsed, its quotes come from a nested "all_bets" object or else a flat "bets"
 * array. all_bets starts as an empty array, so it is never null when neither source is present.
 * Static helpers parse arrays, optionally tagging each match with a category, and build random
 * sample JSON.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.J;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchElement extends Element{

    public String stamp_start, player_1, player_2, name, competition, original_competition, sport;
    public GregorianCalendar stampStart;
    /**
     * Stays empty if the JSON carries neither "all_bets" nor a non-empty "bets".
     */
    public QuoteElement[] all_bets = new QuoteElement[0];
    public int id;

    public String category;
    public String icon;

    /**
     * In local construction, stamp_start and the player fields stay null, only stampStart holds
     * the date, and the quotes come from tempInflateQuotes.
     */
    public MatchElement(GregorianCalendar date, String competition) {
        super("games");
        id = 0;
        name = "";
        stampStart = date;
        this.competition = competition;
        tempInflateQuotes();
    }

    public MatchElement(JSONObject object) throws JSONException {
        super(object);
        id = J.getInt(object, "id");
        name = J.getString(object, "name");
        stamp_start = J.getString(object, "stamp_start");
        // An empty start string leaves stampStart null instead of parsing it.
        if(!stamp_start.isEmpty()){
            stampStart = DateUtils.getGC(stamp_start);
        }
        competition = J.getString(object, "competition");
        original_competition = J.getString(object, "original_competition");
        player_1 = J.getString(object, "player_1");
        player_2 = J.getString(object, "player_2");
        sport = J.getString(object, "sport");

        // optJSONObject returns null when "all_bets" is absent or is not an object, and that
        // selects the fallback branch.
        JSONObject quotes = object.optJSONObject("all_bets");
        if(quotes != null){
            all_bets = QuoteElement.getArray(quotes);
        } else {
            try {
                // Fall back to a flat "bets" array grouped under the first bet's category
                QuoteElement.SingleQuote[] bets = QuoteElement.SingleQuote.getArray(object.getJSONArray("bets"));
                // An empty "bets" array, or a missing one (the exception is caught below), leaves
                // all_bets as the empty default.
                if(bets.length > 0){
                    QuoteElement quote = new QuoteElement(bets[0].category, bets[0].category, bets);
                    all_bets = new QuoteElement[]{quote};
                }
            } catch (Exception e){}
        }

    }

    public static MatchElement[] getArray(JSONArray array){
        MatchElement[] elements = new MatchElement[array.length()];
        for(int i=0; i<elements.length; i++){
            try {
                elements[i] = new MatchElement(array.getJSONObject(i));
            } catch (Exception e	) {}
        }
        return elements;
    }

    /**
     * Works like getArray but sets category on each parsed match. A failing entry throws before
     * the assignment and stays null.
     */
    public static MatchElement[] getArray(JSONArray array, String category){
        MatchElement[] elements = new MatchElement[array.length()];
        for(int i=0; i<elements.length; i++){
            try {
                elements[i] = new MatchElement(array.getJSONObject(i));
                elements[i].category = category;
            } catch (Exception e	) {}
        }
        return elements;
    }

    @Override
    protected String[] needed() {
        return new String[]{"id", "name", "stamp_start", "all_bets"};
    }

    /**
     * Odds derive from three bases: low 2.5, mid 1.5 and high 20.5. For example, "2" gets low +
     * 1.0 = 3.5. Among the 25 exact scores from 0 - 0 to 4 - 4, a score gets high - 10.0 = 10.5
     * when home goals are 0 or the goal total is even, and 20.5 otherwise.
     */
    private void tempInflateQuotes(){
        Double low = 2.5;
        Double mid = 1.5;
        Double high = 20.5;

        all_bets = new QuoteElement[]{

                new QuoteElement("Risultati", "1X2", new QuoteElement.SingleQuote[]{
                        new QuoteElement.SingleQuote("1", low),
                        new QuoteElement.SingleQuote("X", mid),
                        new QuoteElement.SingleQuote("2", low + 1.0),
                }),

                new QuoteElement("Doppia chance", "DoubleChance", new QuoteElement.SingleQuote[]{
                        new QuoteElement.SingleQuote("1X", low),
                        new QuoteElement.SingleQuote("X2", mid),
                        new QuoteElement.SingleQuote("12", low + 1.0),
                }),

                new QuoteElement("Goal - NoGoal", "GoalNoGoal", new QuoteElement.SingleQuote[]{
                        new QuoteElement.SingleQuote("Goal", mid),
                        new QuoteElement.SingleQuote("No Goal", low),
                }),

                new QuoteElement("Secco", "Sek", new QuoteElement.SingleQuote[]{
                        new QuoteElement.SingleQuote("0 - 0", high - 10.0),
                        new QuoteElement.SingleQuote("0 - 1", high - 10.0),
                        new QuoteElement.SingleQuote("0 - 2", high - 10.0),
                        new QuoteElement.SingleQuote("0 - 3", high - 10.0),
                        new QuoteElement.SingleQuote("0 - 4", high - 10.0),

                        new QuoteElement.SingleQuote("1 - 0", high),
                        new QuoteElement.SingleQuote("1 - 1", high - 10.0),
                        new QuoteElement.SingleQuote("1 - 2", high),
                        new QuoteElement.SingleQuote("1 - 3", high - 10.0),
                        new QuoteElement.SingleQuote("1 - 4", high),

                        new QuoteElement.SingleQuote("2 - 0", high - 10.0),
                        new QuoteElement.SingleQuote("2 - 1", high),
                        new QuoteElement.SingleQuote("2 - 2", high - 10.0),
                        new QuoteElement.SingleQuote("2 - 3", high),
                        new QuoteElement.SingleQuote("2 - 4", high - 10.0),

                        new QuoteElement.SingleQuote("3 - 0", high),
                        new QuoteElement.SingleQuote("3 - 1", high - 10.0),
                        new QuoteElement.SingleQuote("3 - 2", high),
                        new QuoteElement.SingleQuote("3 - 3", high - 10.0),
                        new QuoteElement.SingleQuote("3 - 4", high),

                        new QuoteElement.SingleQuote("4 - 0", high - 10.0),
                        new QuoteElement.SingleQuote("4 - 1", high),
                        new QuoteElement.SingleQuote("4 - 2", high - 10.0),
                        new QuoteElement.SingleQuote("4 - 3", high),
                        new QuoteElement.SingleQuote("4 - 4", high - 10.0),
                }),

        };
    }

    /**
     * The id is a random whole number from 0 to 999. For example, Math.random() of 0.4273 gives
     * "427" and the name "Partita 427". All values are Strings.
     */
    public static JSONObject baseJSON(){
        Map<String, String> params = new HashMap<String, String>();
        String id = ((int) (Math.random() * 1000)) + "";
        params.put("id", id);
        params.put("name", "Partita " + id);
        params.put("stamp_start", "2014-07-04 12:42:25");
        return new JSONObject(params);
    }

    /**
     * Each call to baseJSON draws a new random id, so ids in the array may repeat.
     */
    public static JSONArray baseJSON(int size){
        JSONArray array = new JSONArray();
        for(int i=0; i<size; i++){
            array.put(baseJSON());
        }
        return array;
    }

    /**
     * Sets icon and category together. getArray(array, category) sets only the category.
     */
    public void setCategory(String icon, String cat){
        this.icon = icon;
        category = cat;
    }
}
