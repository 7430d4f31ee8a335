/*
 * Reads a sport's name, code and icon with optString, so missing keys give empty strings instead
 * of throwing. getArray leaves a null slot wherever construction fails.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportElement extends Element {

	public String name, code, icon;

	public SportElement(JSONObject e) throws JSONException {
		super(e);
		name = e.optString("name");
		code = e.optString("code");
		icon = e.optString("icon");
	}

	public static SportElement[] getArray(JSONArray array) {
		SportElement[] toRet = new SportElement[array.length()];
		for (int i = 0; i < toRet.length; i++) {
			try {
				toRet[i] = new SportElement(array.getJSONObject(i));
			} catch (Exception ex) {
			}
		}
		return toRet;
	}
}
