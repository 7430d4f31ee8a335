/*
 * Holds one competition exactly as Gson fills it from the server's JSON through the annotated
 * fields. The getters hand back the stored values without conversion, and setRegistered is the
 * only way to change a value afterwards.
 */
package com.sylario.competitions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a competition, as listed by getRankings?type=competitions and getCompetitions.
 * A key missing from the JSON leaves its field null, except registered, which stays false.
 */
public class Competition {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("prize")
    @Expose
    private String prize;
    /**
     * Kept as the raw string from the JSON; nothing here parses it into a time.
     */
    @SerializedName("stamp_end")
    @Expose
    private String stampEnd;
    @SerializedName("logo_url")
    @Expose
    private String logoUrl;
    @SerializedName("background_url")
    @Expose
    private String backgroundUrl;
    @SerializedName("championships")
    @Expose
    private List<String> championships = null;
    @SerializedName("min_quotation")
    @Expose
    private Integer minQuotation;
    /**
     * The false default only covers an absent key: an explicit JSON null is written through as
     * null.
     */
    @SerializedName("registered")
    @Expose
    private Boolean registered = false;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrize() {
        return prize;
    }

    public String getStampEnd() {
        return stampEnd;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public List<String> getChampionships() {
        return championships;
    }

    public Integer getMinQuotation() {
        return minQuotation;
    }

    /**
     * Unboxing the result into a boolean throws when the JSON held null.
     */
    public Boolean getRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    @Override
    public String toString() {
        // Prize, image URLs, championships and minQuotation are left out of this text.
        return "Competition{id=" + id + ", title=" + title + ", stampEnd=" + stampEnd + ", registered=" + registered + "}";
    }

}
