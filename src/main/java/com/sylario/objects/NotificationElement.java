/*
 * Parses a notification whose details sit in a nested "data" object. That object is passed to
 * UserfulElement, kept whole in data, and several of its keys are copied into fields. JSONObject
 * does not implement Serializable, so data is marked transient and saved and restored as JSON text
 * by custom writeObject and readObject.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.utils.J;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationElement extends UserfulElement{

    public transient JSONObject data;

    public int id, user_id, target_id, object_id, amount, diamonds;
    public String type, stamp, read, data_type, profit, game, bet_status;

    /**
     * Writes the normal fields first and then data as a string, the same order readObject reads
     * them back.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(data.toString());
    }

    /**
     * Text that is not valid JSON is logged and leaves data null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            data = new JSONObject((String) in.readObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Entries that fail to parse stay null.
     */
    public static NotificationElement[] getArray(JSONArray array){
        NotificationElement[] notifications = new NotificationElement[array.length()];
        for(int i=0; i<notifications.length; i++){
            try {
                notifications[i] = new NotificationElement(array.getJSONObject(i));
            } catch (Exception e	) {}
        }
        return notifications;
    }

    @Override
    protected String[] neededPlus() {
        return new String[] {"id", "user_id", "target_id", "object_id", "type", "stamp", "read", "data"};
    }

    /**
     * getJSONObject throws when "data" is missing or is not an object, so such a notification
     * fails at the super call and is never built.
     */
    public NotificationElement(JSONObject object) throws JSONException {
        super(object.getJSONObject("data"), "notification");
        data = object.optJSONObject("data");
        id = J.getInt(object, "id");
        user_id = J.getInt(object, "user_id");
        target_id = J.getInt(object, "target_id");
        object_id = J.getInt(object, "object_id");
        // amount, amount_diamonds, profit, game, bet_status and data_type come from inside data,
        // while type, stamp and read come from the outer object, so type and data_type can differ.
        amount = J.getInt(object.getJSONObject("data"), "amount");
        data_type = J.getString(object.getJSONObject("data"), "type");
        diamonds = J.getInt(object.getJSONObject("data"), "amount_diamonds");
        profit = J.getString(object.getJSONObject("data"), "profit");
        game = J.getString(object.getJSONObject("data"), "game");
        bet_status = J.getString(object.getJSONObject("data"), "bet_status");
        type = J.getString(object, "type");
        stamp = J.getString(object, "stamp");
        read = J.getString(object, "read");

    }

}
