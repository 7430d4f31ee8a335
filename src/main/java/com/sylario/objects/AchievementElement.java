/*
 * Models one achievement read from a JSON object, with two groups of string constants for its
 * category and for the action it counts. The JSON constructor needs action_type and type, while
 * every other field falls back to a default when absent. getColor turns the category into a
 * display color. getProgress turns progress and actionsReqs into a localized count of what is
 * left. Both read resources through Base.getApp(), so they need the app instance to be available.
 */
package com.sylario.objects;

import android.content.res.Resources;
import android.graphics.Color;
import android.widget.ImageView;

import com.sylario.R;
import com.sylario.utils.Base;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.objects.Element;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementElement extends Element {

    /**
     * Category values. getColor compares the type field against these.
     */
    public static class Type {
        public static final String SOCIAL = "SOCIAL";
        public static final String PLAY = "PLAY";
        public static final String HISTORY = "HISTORY";
        public static final String QUIZ = "QUIZ";
    }

    /**
     * Values matched against action_type. getProgress produces text for only some of them; the
     * others give an empty string.
     */
    public static class ActionType {
        public static final String COMPLETE_PROFILE = "COMPLETE_PROFILE";
        public static final String FB_CONNECT = "FACEBOOK_CONNECT";
        public static final String PLAY_BET = "PLAY_BET";
        public static final String COPY_BET = "COPY_BET";
        public static final String COPY_RECEIVED = "COPY_RECEIVED";
        public static final String LIKE_BET = "LIKE_BET";
        public static final String LIKE_RECEIVED = "LIKE_RECEIVED";
        public static final String COMMENT_BET = "COMMENT_BET";
        public static final String WIN_BET = "WIN_BET";
        public static final String JOIN_COMPETITION = "JOIN_COMPETITION";
        public static final String BUY_NEXTCOINS = "BUY_NEXTCOINS";
        public static final String HISTORY = "HISTORY";
        public static final String QUIZ = "QUIZ";
        public static final String SHARE_BET = "SHARE_BET";
        public static final String INVITE_FRIEND = "INVITE_FRIEND";
        public static final String FOLLOW_USER = "FOLLOW_USER";
        public static final String NEW_FOLLOWER = "NEW_FOLLOWER";
    }

    public String icon;
    public String name;
    public String description;
    public String actionType;
    public String type;
    public boolean completed;
    /**
     * The JSON constructor fills these three through optInt, so they are 0 when absent. The
     * id-only constructor leaves them null, so getProgress needs an object built from JSON.
     */
    public Integer skipCost;
    public Integer progress;
    public Integer actionsReqs;

    public AchievementElement(String id) {
        super(id);
    }

    public AchievementElement(JSONObject json) throws JSONException {
        super(json);
        icon = json.optString("icon");
        name = json.optString("name");
        description = json.optString("description");
        // getString throws JSONException when the key is missing, so the whole achievement fails
        // to parse without action_type or type.
        actionType = json.getString("action_type");
        type = json.getString("type");
        completed = json.optBoolean("completed");
        skipCost = json.optInt("skip_cost");
        progress = json.optInt("progress");
        actionsReqs = json.optInt("actions_reqs");
    }

    /**
     * Unlike the getArray helpers of the other elements, one malformed entry here throws out of
     * the loop and no array is returned.
     */
    public static AchievementElement[] getElems(JSONArray array) throws JSONException {
        AchievementElement[] elems = new AchievementElement[array.length()];
        for (int i = 0; i < elems.length; ++i) {
            elems[i] = new AchievementElement(array.getJSONObject(i));
        }
        return elems;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Cancelling the pending task and clearing the bitmap first keeps a reused view from briefly
     * showing, or later receiving, the icon of whatever it displayed before.
     */
    public void loadImage(final ImageView view) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.cancelDisplayTask(view);
        view.setImageBitmap(null);
        imageLoader.displayImage(icon, view);
    }

    public int getColor() {
        return getColor(type);
    }

    /**
     * Switching on a null type throws NullPointerException, and an unknown type gives white. PLAY
     * comes from a color resource; the other cases are ARGB literals with full alpha.
     */
    public static int getColor(String type) {
        int color;
        Resources res = Base.getApp().getResources();
        switch (type) {
            case AchievementElement.Type.PLAY:
                color = res.getColor(R.color.orange);
                break;
            case AchievementElement.Type.HISTORY:
                color = 0xFF19B0A5;
                break;
            case AchievementElement.Type.QUIZ:
                color = 0xFFA3A9B6;
                break;
            case AchievementElement.Type.SOCIAL:
                color = 0xFF74C784;
                break;
            default:
                color = Color.WHITE;
        }
        return color;
    }

    /**
     * For example, actionsReqs 10 and progress 3 give remaining 7, and the plural form for 7 is
     * chosen with 7 filled in. The result is empty when progress is 0 or the action type is not
     * listed.
     */
    public String getProgress() {
        int remaining = actionsReqs - progress;
        StringBuilder buf = new StringBuilder();
        Resources res = Base.getApp().getResources();

        if (progress > 0) {
            switch (actionType) {
                case AchievementElement.ActionType.COPY_BET:
                case AchievementElement.ActionType.COPY_RECEIVED:
                case AchievementElement.ActionType.PLAY_BET:
                case AchievementElement.ActionType.WIN_BET:
                case AchievementElement.ActionType.SHARE_BET:
                case AchievementElement.ActionType.COMMENT_BET:
                    buf.append(res.getQuantityString(R.plurals.bets, remaining, remaining));
                    break;
                case AchievementElement.ActionType.JOIN_COMPETITION:
                    buf.append(res.getQuantityString(R.plurals.competitions, remaining, remaining));
                    break;
                case AchievementElement.ActionType.INVITE_FRIEND:
                    buf.append(res.getQuantityString(R.plurals.friends, remaining, remaining));
                    break;
                case AchievementElement.ActionType.FOLLOW_USER:
                    buf.append(res.getQuantityString(R.plurals.nextwinners, remaining, remaining));
                    break;
            }
        }
        return buf.toString();
    }
}
