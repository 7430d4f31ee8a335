/*
 * Parses a single conversation message on top of UserfulElement, which receives the
 * "single_message" tag. getArray converts a JSON array of messages.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleMessageElement extends UserfulElement {
	
	//{"id":"3032","user_id":"17542","message":"Messaggio conversazione 1",
	//"stamp":"2015-01-26 10:18:40"}

	public int id, user_id;
	public String message, stamp;

	@Override
	protected String[] neededPlus() {
		// The keys listed here are the ones this constructor reads.
		return new String[] { "id", "user_id", "message", "stamp" };
	}

	public SingleMessageElement(JSONObject e) throws JSONException {

		super(e, "single_message");

		id = J.getInt(e, "id");
		user_id = J.getInt(e, "user_id");
		message = J.getString(e, "message");
		stamp = J.getString(e, "stamp");

	}

	/**
	 * Messages that fail to parse leave null entries at their index.
	 */
	public static SingleMessageElement[] getArray(JSONArray array) {
		SingleMessageElement[] toRet = new SingleMessageElement[array.length()];
		for (int i = 0; i < toRet.length; i++) {
			try {
				toRet[i] = new SingleMessageElement(array.getJSONObject(i));
			}
			catch (Exception ex) {}
		} return toRet;
	}

}
