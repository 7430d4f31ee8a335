/*
 * Gson model of a ranking reply: status, message, a list of Competition entries, generation time
 * and server time. Fields use boxed types, so a key missing from the JSON leaves null rather than
 * zero. @Expose only takes effect when Gson is built to exclude unexposed fields.
 */
package com.sylario.competitions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankingServerResponse {


    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Stays null, not empty, when the reply has no "rankings" key, so callers must check before
     * iterating.
     */
    @SerializedName("rankings")
    @Expose
    private List<Competition> rankings = null;
    @SerializedName("generation_time")
    @Expose
    private Double generationTime;
    @SerializedName("server_time")
    @Expose
    private String serverTime;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Competition> getRankings() {
        return rankings;
    }

    public void setRankings(List<Competition> rankings) {
        this.rankings = rankings;
    }

    public Double getGenerationTime() {
        return generationTime;
    }

    public void setGenerationTime(Double generationTime) {
        this.generationTime = generationTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

}
