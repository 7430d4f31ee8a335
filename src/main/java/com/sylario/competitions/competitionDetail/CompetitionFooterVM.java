/*
 * Drives the footer button, whose label and color depend on whether the user is registered, and
 * whose tap tries to register. A tap goes into competitionSubject. observeButtonClick sends the
 * request, marks the competition registered on success and pushes it into competitionInfo. That
 * makes buttonText and getBackgroundColor emit the registered values. Both start with the
 * competition given to the constructor, so the footer shows the right state before any tap.
 */
package com.sylario.competitions.competitionDetail;

import com.sylario.competitions.CompetitionService;
import com.sylario.competitions.model.Competition;
import com.sylario.utils.API;
import com.sylario.utils.v2.Api;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class CompetitionFooterVM {
    /**
     * Tap events from clickButton; they lead to a request only while observeButtonClick has a
     * subscriber.
     */
    private Subject<Competition, Competition> competitionSubject = PublishSubject.create();

    /**
     * Receives each competition whose registration succeeded; its values follow the initial one in
     * the label and color streams.
     */
    private Subject<Competition, Competition> competitionInfo = PublishSubject.create();

    private final CompetitionService competitionService;
    private Competition competition;

    public CompetitionFooterVM(Competition competition) {
        competitionService = Api.getRetrofit().create(CompetitionService.class);
        this.competition = competition;
    }

    public Observable<String> buttonText() {
        // E.g. an unregistered competition first gives "Partecipa!", and a successful registration
        // then adds "Gioca!"; any error falls back to "Gioca!" and ends the stream.
        return competitionInfo.startWith(competition)
                .map(competition -> {
                    return competition.getRegistered() ? "Gioca!" : "Partecipa!";
                })
                .onErrorResumeNext(throwable -> Observable.just("Gioca!"));
    }

    public Observable<String> getBackgroundColor() {
        return competitionInfo.startWith(competition)
                .map(competition -> {
                    // Picks one of two color strings that the view parses with Color.parseColor;
                    // an error falls back to the registered one.
                    return competition.getRegistered() ? "#FF8A00" : "#99C932";
                })
                .onErrorResumeNext(throwable -> Observable.just("#FF8A00"));
    }

    /**
     * Requests are sent only while something subscribes. Only a reply with the ALL_FINE status
     * counts as registered; a refused or failed request emits nothing, and later taps still send
     * a new one.
     */
    public Observable<Competition> observeButtonClick() {
        // flatMap does not wait for one request before starting the next, so two taps before the
        // first reply each send a request; a failed request turns into an empty result, so the tap
        // stream stays alive.
        return competitionSubject.asObservable()
                .flatMap(competition -> registerUserToCompetition(competition)
                        .onErrorResumeNext(throwable -> Observable.empty()))
                .doOnNext(competition -> {
                    // Mutates the shared Competition object, which is also what the fragment
                    // receives; pushing it into competitionInfo updates label and color.
                    competition.setRegistered(true);
                    competitionInfo.onNext(competition);
                });
    }

    private Observable<Competition> registerUserToCompetition(Competition competition) {
        // Nothing is sent until subscription; an already registered competition is emitted
        // straight away without any request.
        return Observable.create(subscriber -> {
            if (!competition.getRegistered()) {
                competitionService.sendCompetitionRequest(competition.getId()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit calls this for any HTTP status, and the server tells a refusal
                        // by the status of its reply.
                        boolean registered = false;
                        try {
                            registered = response.isSuccessful() && new JSONObject(response.body().string()).getInt(API.STATUS_CODE) == API.StatusCode.ALL_FINE;
                        } catch (Exception e) {
                        }
                        if (registered) subscriber.onNext(competition);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure becomes an error here, which observeButtonClick turns
                        // into no emission for that tap.
                        subscriber.onError(t);
                    }
                });
            } else {
                subscriber.onNext(competition);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits the competition held since construction, the same object observeButtonClick marks
     * registered, so after a successful registration later taps skip the request.
     */
    public void clickButton() {
        competitionSubject.onNext(competition);
    }
}
