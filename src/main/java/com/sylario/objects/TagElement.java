/*
 * Wraps a user parsed from JSON under the "tag" type so the tag editing widget can use it through
 * its Taggable interface. getArray leaves null slots for entries that fail to parse.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.utils.MathUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widgets.EditTagText;

public class TagElement extends UserfulElement implements EditTagText.Taggable {
	
	public TagElement(JSONObject e) throws JSONException {
		super(e, "tag");
	}
	
	public static TagElement[] getArray(JSONArray array) {
		TagElement[] toRet = new TagElement[array.length()];
		for (int i = 0; i < toRet.length; i++) {
			try {
				toRet[i] = new TagElement(array.getJSONObject(i));
			}
			catch (Exception ex) {}
		}
		return toRet;
	}

	@Override
	public long getId() {
		// The id is the inherited id_2 field converted with MathUtils.getLong.
		return MathUtils.getLong(id_2);
	}
	
}
