/*
 * Gson model of a server reply carrying a status, a message, a list of rankings of type T, a
 * generation time and a server time, each with a getter and setter.
 */
package com.sylario.utils.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerResponse<T> {

  @SerializedName("status")
  @Expose
  private Integer status;

  @SerializedName("message")
  @Expose
  private String message;

  @SerializedName("rankings")
  @Expose
  private List<T> rankings = null;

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

  public List<T> getRankings() {
    return rankings;
  }

  public void setRankings(List<T> rankings) {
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
