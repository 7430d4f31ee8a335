/*
 * Gson model pairing the nested objects read from the "single_bets" and "quotation" JSON keys;
 * either one stays null when its key is absent.
 */
package com.sylario.competitions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Criterion {

@SerializedName("single_bets")
@Expose
private SingleBets singleBets;
@SerializedName("quotation")
@Expose
private Quotation quotation;

public SingleBets getSingleBets() {
return singleBets;
}

public void setSingleBets(SingleBets singleBets) {
this.singleBets = singleBets;
}

public Quotation getQuotation() {
return quotation;
}

public void setQuotation(Quotation quotation) {
this.quotation = quotation;
}

}
