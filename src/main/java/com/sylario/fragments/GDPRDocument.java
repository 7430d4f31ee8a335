package com.sylario.fragments;

import com.brirenex.cavagrande.utils.J;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A privacy document the user has not accepted yet, as listed by getMissingDocuments. checked is the
 * user's choice in the dialog, sent back by documentsAcceptance; it starts unchecked.
 */
public class GDPRDocument {

    private int id;
    private String name;
    private String message;
    private String content;
    private int obligatory;
    private boolean checked;

    public GDPRDocument(JSONObject json) {
        id = J.getInt(json, "id");
        name = J.getString(json, "name");
        message = J.getString(json, "message");
        content = J.getString(json, "content");
        obligatory = J.getInt(json, "obligatory");
    }

    /**
     * Throws if an entry is not an object, so the result never holds a null slot.
     */
    public static GDPRDocument[] getArray(JSONArray array) throws JSONException {
        GDPRDocument[] documents = new GDPRDocument[array.length()];
        for (int i = 0; i < documents.length; i++)
            documents[i] = new GDPRDocument(array.getJSONObject(i));
        return documents;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The text of the document's check row.
     */
    public String getMessage() {
        return message;
    }

    /**
     * The full text of the document.
     */
    public String getContent() {
        return content;
    }

    /**
     * 1 when the document must be accepted.
     */
    public int getObligatory() {
        return obligatory;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
