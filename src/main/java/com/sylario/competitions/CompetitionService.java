/*
 * Retrofit endpoints of the competition server. The two Observable methods run when subscribed,
 * while the two Call methods return raw bodies that the caller enqueues and parses itself.
 */
package com.sylario.competitions;

import com.sylario.competitions.model.CompetitionServerResponse;
import com.sylario.competitions.model.RankingServerResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface CompetitionService {

    /**
     * The type query is fixed in the path, so every call asks for the competitions ranking.
     */
    @GET("getRankings?type=competitions")
    Observable<RankingServerResponse> getCompetitions();

    @GET("getCompetitions")
    Observable<CompetitionServerResponse> getCompetition(@Query("competitionId") int competitionId);

    @GET("getLoggedUserInCompetition")
    Call<ResponseBody> getLoggedUsersInCompetition(@Query("competitionId") int competitionId);

    @GET("sendCompetitionRequest")
    Call<ResponseBody> sendCompetitionRequest(@Query("competitionId") int competitionId);

}
