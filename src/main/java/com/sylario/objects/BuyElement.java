/*
 * Models one purchasable store pack, either diamonds or nextcoins. It is parsed from JSON or built
 * from explicit values. getImage picks a bundled drawable URI from the pack's type and android_id
 * for display. baseJSON builds randomized sample records, and getArray leaves null at entries that
 * fail to parse.
 */
package com.sylario.objects;

import com.sylario.R;
import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyElement extends Element {

    public static class Type {
        public static final String DIAMOND = "diamond";
        public static final String NEXTCOIN = "nextcoin";
    }

    public int id;
    public String android_id;
    public String type;
    public String name;
    public String description;
    public String image;
    public double nextcoins;
    public double diamonds;
    public double price;
    public double fixed_discount;
    public double original_price;

    @Override
    protected String[] needed() {
        return new String[]{
                "id",
                "android_id",
                "name",
                "description",
                "image",
                "nextcoins",
                "price"
        };
    }

    /**
     * This constructor leaves type null and diamonds 0, so isDiamond and getImage need an object
     * from the JSON constructor.
     */
    public BuyElement(int _id, String _android_id, String _name, String _description, String _image,
                      double _nextcoins, double _price, double _fixed_discount, double _original_price) {
        super("" + _id);

        id = _id;
        android_id = _android_id;
        name = _name;
        description = _description;
        image = _image;
        nextcoins = _nextcoins;
        price = _price;
        fixed_discount = _fixed_discount;
        original_price = _original_price;
    }

    public BuyElement(JSONObject json) throws JSONException {
        super(json);
        id = J.getInt(json, "id");
        android_id = J.getString(json, "android_id");
        type = J.getString(json, "type");
        name = J.getString(json, "name");
        description = J.getString(json, "description");
        image = J.getString(json, "image");
        nextcoins = J.getDouble(json, "nextcoins");
        diamonds = J.getDouble(json, "diamonds");
        price = J.getDouble(json, "price");
        fixed_discount = J.getDouble(json, "fixed_discount");
        original_price = J.getDouble(json, "original_price");
    }

    public static JSONObject baseJSON() {
        Map<String, String> json = new HashMap<>();

        json.put("id", "1");
        // Math.random() * 1000.0 % 4 truncates to an index from 0 to 3. For example, 0.5 gives
        // 500.0 % 4 = 0.0, which picks "Bronzo".
        json.put("name", "Pacchetto " + (new String[] {
                "Bronzo",
                "Argento",
                "Oro",
                "Platino"
        })[(int)(Math.random() * 1000.0 % 4)]);
        json.put("description", "Maecenas faucibus mollis.");
        json.put("image", "");
        // nextcoins is random up to 15000, and the prices are random between 0 and 1, all stored
        // as strings.
        json.put("nextcoins", "" + Math.random() * 15000.0);
        json.put("price", "" + Math.random());
        json.put("fixed_discount", "" + Math.random());
        json.put("original_price", "" + Math.random());

        return new JSONObject(json);
    }

    /**
     * Repeats the single sample num times, so 0 gives an empty array.
     */
    public static JSONArray baseJSON(int num) {
        JSONArray array = new JSONArray();

        for (int a = 0; a < num; a++) {
            array.put(baseJSON());
        }

        return array;
    }

    public static BuyElement[] getArray(JSONArray array) {
        BuyElement[] elements = new BuyElement[array.length()];
        for (int a = 0; a < elements.length; a++) {
            try {
                elements[a] = new BuyElement(array.getJSONObject(a));
            } catch (Exception e) {
            }
        }

        return elements;
    }

    public boolean isDiamond() {
        return type.equals(Type.DIAMOND);
    }

    public String getImage() {
        if (isDiamond()) {
            if (android_id.equals("3d"))
                return "drawable://" + R.drawable.diamante1;
            else if (android_id.equals("11d"))
                return "drawable://" + R.drawable.diamante2;
            else if (android_id.equals("25d"))
                return "drawable://" + R.drawable.diamante3;
            else if (android_id.equals("25dp"))
                return "drawable://" + R.drawable.diamante4;
            else
                return "drawable://" + R.drawable.diamante1;
        } else {
            // Only "s" is an exact match. The rest test prefixes in order m, l, xl, xxl, so
            // "l_pack" gives pacchetto_l and anything unmatched gives pacchetto_xxl.
            if (android_id.equals("s"))
                return "drawable://" + R.drawable.pacchetto_s;
            else if (android_id.startsWith("m"))
                return "drawable://" + R.drawable.pacchetto_m;
            else if (android_id.startsWith("l"))
                return "drawable://" + R.drawable.pacchetto_l;
            else if (android_id.startsWith("xl"))
                return "drawable://" + R.drawable.pacchetto_xl;
            else if (android_id.startsWith("xxl"))
                return "drawable://" + R.drawable.pacchetto_xxl;
            else
                return "drawable://" + R.drawable.pacchetto_xxl;
        }
    }

}
