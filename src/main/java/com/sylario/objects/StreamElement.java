/*
 * Parses one activity-feed entry involving two users on top of UserfulElement, which receives the
 * "news" tag. The constructor reads user B's details, an optional other_info object and an
 * optional nested bet. getNameB, getPhotoB and getThumbB pass user B's fields to the parent's
 * getName and getThumb helpers. getArray converts a JSON array of entries.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamElement extends UserfulElement {

	//{ "id": 1, "user_a": "17542", "user_b": 0, "target_id": 0, "action": "tag_win", "username_b": "",
	//"first_name_b": "", "last_name_b": "", "photo_b": "", "fb_id_b": "", "stamp": "2015-03-30 09:11:30",
	//"state": 1, "other_info": { "last_bet_id": "49", "comment_id": "0", "comment_text": "" }, "bet": "" },
	public int id, user_a, user_b;
	public long target_id;
	public String action;
	public String username_b;

	@Override
	protected String[] neededPlus() {
		return new String[] { "id", "user_a", "user_b", "target_id", "action", "username_b", "first_name_b", "last_name_b", "photo_b", "fb_id_b", "stamp", "state", "other_info", "bet" };
	}


	public String first_name_b, last_name_b, photo_b, fb_id_b;
	public String stamp;
	public String state;
	public String last_bet_id;
	public long comment_id;
	public String comment_text;

	public BetElement bet;
	public long bet_id;

	public StreamElement(JSONObject e) throws JSONException {

		super(e, "news");

		id = J.getInt(e, "id");
		user_a = J.getInt(e, "user_a");
		user_b = J.getInt(e, "user_b");
		target_id = J.getLong(e, "target_id");
		action = J.getString(e, "action");
		username_b = J.getString(e, "username_b");
		first_name_b = J.getString(e, "first_name_b");
		last_name_b = J.getString(e, "last_name_b");
		photo_b = J.getString(e, "photo_b");
		// Uses "0" as the default when fb_id_b is absent.
		fb_id_b = J.getString(e, "fb_id_b", "0");
		stamp = J.getString(e, "stamp");
		state = J.getString(e, "state");

		// When there is no other_info object, only comment_text is set, to an empty string;
		// last_bet_id stays null and comment_id stays 0.
		if ((e.optJSONObject("other_info")) != null) {

			JSONObject other_info = e.optJSONObject("other_info");

			last_bet_id = J.getString(other_info, "last_bet_id");
			comment_id = J.getLong(other_info, "comment_id");
			comment_text = J.getString(other_info, "comment_text");

		} else {
			comment_text = "";
		}
		
		// Any failure while building the nested bet leaves bet null. That includes a missing bet
		// or a non-object value such as an empty string.
		try {
			bet = new BetElement(e.getJSONObject("bet"));
		}
		catch (Exception ex) {
			bet = null;
		}
		// bet_id comes from the parsed bet when there is one, and otherwise from a top-level
		// bet_id key.
		bet_id = bet != null ? bet.bet_id : J.getLong(e, "bet_id");

	}

	public String getNameB() {
		return getName(first_name_b, last_name_b, username_b);
	}

	/**
	 * Uses the same source fields as getThumbB, but asks getThumb for the "960" size instead of
	 * "150".
	 */
	public String getPhotoB() {
		return getThumb(photo_b, fb_id_b, "960");
	}

	public String getThumbB() {
		return getThumb(photo_b, fb_id_b, "150");
	}

	/**
	 * An entry that fails to parse leaves a null slot at its index.
	 */
	public static StreamElement[] getArray(JSONArray array) {
		StreamElement[] toRet = new StreamElement[array.length()];
		for (int i = 0; i < toRet.length; i++) {
			try {
				toRet[i] = new StreamElement(array.getJSONObject(i));
			} catch (Exception ex) {
			}
		}
		return toRet;
	}
}
