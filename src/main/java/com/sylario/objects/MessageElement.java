/*
 * Parses a message from JSON on top of UserfulElement, with the message body parsed from the
 * nested "single_message" object.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageElement extends UserfulElement{

	public int id, user_id;
    public SingleMessageElement message;
	
	public MessageElement(JSONObject object) throws JSONException {
		super(object, "message");
		id = J.getInt(object, "id");
		user_id = J.getInt(object, "user_id");
        // Any failure, including a missing "single_message", sets message to null while the rest
        // of the element still parses, so readers must check message for null.
        try {
            message = new SingleMessageElement(object.getJSONObject("single_message"));
        } catch (Exception e) {
            message = null;
        }
	}
	
	/**
	 * Entries that fail to parse are left null.
	 */
	public static MessageElement[] getArray(JSONArray array){
		MessageElement[] messages = new MessageElement[array.length()];
		for(int i=0; i<messages.length; i++){
			try {
				messages[i] = new MessageElement(array.getJSONObject(i));
			} catch (Exception e	) {}
		}
		return messages;
	}

	@Override
	protected String[] neededPlus() {
		return new String[]{"id", "user_id", "message"};
	}

}
