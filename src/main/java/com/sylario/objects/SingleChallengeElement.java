/*
 * Parses one challenge from JSON: the scalar fields, plus nested users and bets converted by
 * UserElement.getArray and BetElement.getArray. getArray builds an array of challenges with the
 * same length as its input.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleChallengeElement extends Element {

	//{ "id": "3", "jackpot": "10", "state": "finished", "winner_id": "2",
	//"challengers_number": "2", "challenger_id": "2",
	//"users": [ { "id": "2", "username": "",
	//"first_name": "",
	//"last_name": "", "points": "3", "photo": "", "fb_id": "" } ], 
	//"bets": [ { "id": "13", "c_a": "3", "c_b": "1", "score_a": "0", "score_b": "0", "confirm": "1", "number": "1" } ] }

	public long id;
	public double jackpot;
	public String state;
	public long winner_id;
	public long challengers_number;
	public long challenger_id;
	public UserElement[] users;
	public BetElement[] bets;

	public String type;

	public SingleChallengeElement(JSONObject e) throws JSONException {
		super(e);
		
		id = J.getLong(e, "id");
		jackpot = J.getDouble(e, "jackpot");
		state = J.getString(e, "state");
		winner_id = J.getLong(e, "winner_id");
		challengers_number = J.getLong(e, "challengers_number");
		challenger_id = J.getLong(e, "challenger_id");
		type = J.getString(e, "type");

		// A missing or malformed users array falls back to an empty array, so the rest of the
		// challenge still loads.
		try {
			users = UserElement.getArray(e.getJSONArray("users"));
		} catch (Exception ex) {
			users = new UserElement[0];
		}
		
		// The same fallback applies to bets: a bad or absent bets array becomes an empty array
		// instead of aborting construction.
		try {
			bets = BetElement.getArray(e.getJSONArray("bets"));
		} catch (Exception ex) {
			bets = new BetElement[0];
		}
	}

	/**
	 * A challenge whose constructor throws leaves a null slot, so the array length always matches
	 * the input and callers must skip nulls.
	 */
	public static SingleChallengeElement[] getArray(JSONArray array) {
		SingleChallengeElement[] toRet = new SingleChallengeElement[array.length()];
		for (int i = 0; i < toRet.length; i++) {
			try {
				toRet[i] = new SingleChallengeElement(array.getJSONObject(i));
			} catch (Exception ex) {
			}
		}
		return toRet;
	}

}
