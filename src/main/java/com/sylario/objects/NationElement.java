/*
 * Parses a nation's id, name and code from JSON. Its string form is just the name.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NationElement extends Element{

	public int id;
    public String name, code;
	
	public NationElement(JSONObject object) throws JSONException {
		super(object);
		id = J.getInt(object, "id");
		name = J.getString(object, "name");
        code = J.getString(object, "code");
	}
	
	/**
	 * Entries that fail to parse stay null in the returned array.
	 */
	public static NationElement[] getArray(JSONArray array){
		NationElement[] nations = new NationElement[array.length()];
		for(int i=0; i<nations.length; i++){
			try {
				nations[i] = new NationElement(array.getJSONObject(i));
			} catch (Exception e) {}
		}
		return nations;
	}

    /**
     * Returns name alone, without id or code.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
	protected String[] needed() {
		return new String[]{"id", "name", "code"};
	}
	
}
