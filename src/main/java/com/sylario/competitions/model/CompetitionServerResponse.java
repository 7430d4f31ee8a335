package com.sylario.competitions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a getCompetitions reply: the competition asked for and its users.
 * An absent users list reads as empty.
 */
public class CompetitionServerResponse {

    @SerializedName("competitions")
    @Expose
    private List<Competition> competitions = null;
    @SerializedName("users")
    @Expose
    private List<User> users = null;

    public List<Competition> getCompetitions() {
        return competitions;
    }

    public List<User> getUsers() {
        return users != null ? users : new java.util.ArrayList<>();
    }

}
