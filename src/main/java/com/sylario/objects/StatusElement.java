/*
 * Reads a status name and a color given as a hexadecimal string; for example, "FF0000" parses to
 * 16711680. A non-hex string, or a value too large for an int, throws NumberFormatException.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusElement extends Element {

	private static final String NAME = "name";
	private static final String COLOR = "color";

	public String name;
	public int color;

	public StatusElement(JSONObject e) throws JSONException {
		super(e);

		name = e.getString(NAME);
		color = Integer.parseInt(e.getString(COLOR), 16);

	}

}
