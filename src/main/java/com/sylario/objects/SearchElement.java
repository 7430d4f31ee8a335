/*
 * Models search results and section headers as a single element type. Parsed results get a type of
 * "search_" plus the JSON type. A header built from a title alone gets "search_header".
 * getSearchElems reads each entry's own type key.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchElement extends Element {

	public int id;
	public String type, title, image;

	public SearchElement(JSONObject e, String type) throws JSONException {
		super(e);
		id = J.getInt(e, "id");
		this.type = "search_" + type;
		title = J.getString(e, "title");
		image = J.getString(e, "image");
	}

	/**
	 * Gives the parent a minimal JSON holding only an id, so a header needs no server data.
	 */
	public SearchElement(String t) throws JSONException {
		super(new JSONObject("{ \"id\": \"0\" }"));
		id = 0;
		type = "search_header";
		title = t;
		image = "";
	}

	/**
	 * A header JSON from this method has type "header", which getSearchElems turns into
	 * "search_header", the same type the title constructor sets.
	 */
	public static JSONObject composeJson(String t) throws JSONException {
		JSONObject toRet = new JSONObject();
		toRet.put("id", 0);
		toRet.put("type", "header");
		toRet.put("title", t);
		toRet.put("image", "");
		return toRet;
	}
	
	/**
	 * Returns null instead of throwing when building the header fails.
	 */
	public static SearchElement get(String t) {
		try {
			return new SearchElement(t);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An entry without a type, or one that fails to parse, leaves a null slot at its index.
	 */
	public static SearchElement[] getSearchElems(JSONArray array) {
		SearchElement[] toRet = new SearchElement[array.length()];
		for (int i = 0; i < toRet.length; i++) {
			try {
				toRet[i] = new SearchElement(array.getJSONObject(i), array.getJSONObject(i).getString("type"));
			} catch (Exception ex) {
			}
		}
		return toRet;
	}

	@Override
	protected String[] needed() {
		return new String[] { "id", "title", "image" };
	}

}
