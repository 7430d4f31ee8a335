/*
 * Groups matches under one category and date as a parent row of an expandable list. The list
 * library reads the children through getChildItemList, and each group starts expanded.
 */
package com.sylario.objects;

import android.content.SharedPreferences;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.brirenex.cavagrande.objects.Element;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchGroupElement extends Element implements ParentListItem {

    public String category;
    public GregorianCalendar date;
    /**
     * getChildItemList returns this list itself, so adding to it changes what the list shows.
     */
    public List<MatchElement> elements = new ArrayList<MatchElement>();

    /**
     * This constructor and the JSON one leave category and date null; only the third constructor
     * sets them.
     */
    public MatchGroupElement(SharedPreferences pref) {
        super(pref);
    }

    public MatchGroupElement(JSONObject object) throws JSONException {
        super(object);
    }

    public MatchGroupElement(String cat, GregorianCalendar date) {
        super(cat);
        this.category = cat;
        this.date = date;
    }

    /**
     * Maps the stored category to its display name through QuoteElement.playType.
     */
    public String getCategoryName(){
        return QuoteElement.playType(category);
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }

    @Override
    public List<MatchElement> getChildItemList() {
        return this.elements;
    }
}
