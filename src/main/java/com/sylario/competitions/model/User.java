package com.sylario.competitions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a user in a competition's ranking. A key missing from the JSON leaves its field null.
 */
public class User {

    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("fb_id")
    @Expose
    private String fbId;
    @SerializedName("profit")
    @Expose
    private String profit;
    @SerializedName("position")
    @Expose
    private String position;
    @SerializedName("user_image")
    @Expose
    private String userImage;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The player id, as Nav.user takes it.
     */
    public String getUserId() {
        return userId;
    }

    public String getFbId() {
        return fbId;
    }

    public String getProfit() {
        return profit;
    }

    public String getPosition() {
        return position;
    }

    public String getUserImage() {
        return userImage;
    }

}
