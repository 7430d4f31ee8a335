/*
 * Rewrites each game's "all_bets" object in place, merging bet arrays spread over several keys
 * into one key per category. processGames walks the games, processGame takes "all_bets" and
 * processBets applies the five merge steps in a fixed order. Each step collects matching keys
 * while iterating, removes them only after the loop to avoid changing the key set mid-iteration,
 * and writes the merged array only if it is non-empty. The under/over and 1X2 under/over merges
 * are sorted by a two-digit number read from each bet's "category".
 */
package com.sylario.utils;

import com.brirenex.cavagrande.utils.J;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPreprocess {
    private static void processBets(JSONObject oggettoBet) throws JSONException {
        if(oggettoBet==null) return;

        // Must run before process1X2UnderOver: the keys that step writes ("1X2UnderOver…") contain
        // "UnderOver" and would otherwise be swallowed here.
        processUnderOver(oggettoBet);

        processOddEven(oggettoBet);

        process1X2UnderOver(oggettoBet);

        process1X2GolNoGol(oggettoBet);

        processGolNoGolUnderOver(oggettoBet);
    }

    public static void processGames(JSONArray arrayPartite) throws JSONException {
        for (int i = 0; i < arrayPartite.length(); i++) {
            processGame(arrayPartite.getJSONObject(i));
        }
    }

    public static void processGame(JSONObject oggettoPartita) throws JSONException {
        processBets(oggettoPartita.optJSONObject("all_bets"));
    }

    /**
     * Sorts ascending by the two digits at positions start and start+1 of "category"; with start
     * 9, categories carrying "35" and "15" there end up ordered 15 then 35. A missing category
     * compares as 0, but non-digits or a too-short string throw out of the sort.
     */
    private static JSONArray orderBets(JSONArray bets, final int start) {
        JSONArray array = new JSONArray();
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < bets.length(); i++) {
            jsons.add(bets.optJSONObject(i));
        }

        Collections.sort(jsons, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int valA = 0;
                int valB = 0;

                try {
                    String a_ = a.getString("category").substring(start, start + 2);
                    String b_ = b.getString("category").substring(start, start + 2);

                    valA = Integer.valueOf(a_);
                    valB = Integer.valueOf(b_);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                return valA-valB;
            }
        });

        for(int i = 0; i<jsons.size();i++){
            array.put(jsons.get(i));
        }

        return array;
    }

    public static void processUnderOver(JSONObject oggettoBet) throws JSONException {
        Iterator<String> iter = oggettoBet.keys();
        JSONArray newerCategory = new JSONArray();
        ArrayList<String> keysToRemove = new ArrayList<>();
        while(iter.hasNext()) {
            String key = iter.next();
            if (key.contains("UnderOver")) {
                keysToRemove.add(key);
                J.mergeJsonArray(newerCategory, oggettoBet.getJSONArray(key));
            }
        }
        for(String k : keysToRemove)
            oggettoBet.remove(k);

        if (newerCategory.length()>0)
            oggettoBet.put("UnderOver", orderBets(newerCategory, 9));

    }

    public static void process1X2UnderOver(JSONObject oggettoBet) throws JSONException {
        Iterator<String> iter = oggettoBet.keys();
        JSONArray newerCategoryFT = new JSONArray();
        JSONArray newerCategoryHT1 = new JSONArray();
        JSONArray newerCategoryHT2 = new JSONArray();
        ArrayList<String> keysToRemove = new ArrayList<>();
        while(iter.hasNext()) {
            String key = iter.next();
            if (key.contains("Soccer_Combo_1X2_OU")) {
                // FT is tested first, so a key containing both FT and HT1 goes to the full-time
                // group; matching keys with none of the three tags are left untouched.
                if(key.contains("FT")) {
                    keysToRemove.add(key);
                    J.mergeJsonArray(newerCategoryFT, oggettoBet.getJSONArray(key));
                }
                else if(key.contains("HT1")) {
                    keysToRemove.add(key);
                    J.mergeJsonArray(newerCategoryHT1, oggettoBet.getJSONArray(key));
                } else if(key.contains("HT2")) {
                    keysToRemove.add(key);
                    J.mergeJsonArray(newerCategoryHT2, oggettoBet.getJSONArray(key));
                }
            }
        }
        for(String k : keysToRemove)
            oggettoBet.remove(k);

        if (newerCategoryFT.length()>0)
            oggettoBet.put("1X2UnderOver", orderBets(newerCategoryFT, 19));
        if (newerCategoryHT1.length()>0)
            oggettoBet.put("1X2UnderOverHT1", orderBets(newerCategoryHT1, 19));
        if (newerCategoryHT2.length()>0)
            oggettoBet.put("1X2UnderOverHT2", orderBets(newerCategoryHT2, 19));
    }

    public static void processGolNoGolUnderOver(JSONObject oggettoBet) throws JSONException {
        Iterator<String> iter = oggettoBet.keys();
        JSONArray newerCategory = new JSONArray();
        ArrayList<String> keysToRemove = new ArrayList<>();
        while(iter.hasNext()) {
            String key = iter.next();
            if (key.contains("Soccer_Combo_GNG_OU")) {
                keysToRemove.add(key);
                J.mergeJsonArray(newerCategory, oggettoBet.getJSONArray(key));
            }
        }
        for(String k : keysToRemove)
            oggettoBet.remove(k);

        if (newerCategory.length()>0)
            oggettoBet.put("Soccer_Combo_GNG_OU", newerCategory);
    }

    public static void process1X2GolNoGol(JSONObject oggettoBet) throws JSONException {
        Iterator<String> iter = oggettoBet.keys();
        JSONArray newerCategory = new JSONArray();
        ArrayList<String> keysToRemove = new ArrayList<>();
        while(iter.hasNext()) {
            String key = iter.next();
            if (key.contains("Soccer_Combo_1X2_GNG")) {
                keysToRemove.add(key);
                J.mergeJsonArray(newerCategory, oggettoBet.getJSONArray(key));
            }
        }
        for(String k : keysToRemove)
            oggettoBet.remove(k);

        if (newerCategory.length()>0)
            oggettoBet.put("Soccer_Combo_1X2_GNG", newerCategory);
    }

    public static void processOddEven(JSONObject oggettoBet) throws JSONException {
        JSONArray HT1 = oggettoBet.optJSONArray("Soccer_OddEven_HT1");
        JSONArray HT2 = oggettoBet.optJSONArray("Soccer_OddEven_HT2");
        oggettoBet.remove("Soccer_OddEven_HT1");
        oggettoBet.remove("Soccer_OddEven_HT2");

        // An existing "ResultOddEven" array is extended in place with the half-time entries rather
        // than replaced.
        JSONArray OddEven = oggettoBet.optJSONArray("ResultOddEven");
        if (OddEven==null) OddEven = new JSONArray();

        J.mergeJsonArray(OddEven, HT1);
        J.mergeJsonArray(OddEven, HT2);

        // When nothing was merged and no array existed, no empty key is added.
        if(OddEven.length()!=0)
            oggettoBet.put("ResultOddEven", OddEven);
    }
}
