/*
 * Holds the competition id and the service that loads it, and turns the header, footer and
 * user-list event streams into three streams of its own. The view subscribes to fetchCompetion
 * and, once data has arrived, passes each child's stream to a register method. The fragment
 * subscribes to the three output streams. They are PublishSubjects, so events emitted before a
 * subscriber attaches are not replayed.
 */
package com.sylario.competitions.competitionDetail;

import com.sylario.competitions.CompetitionService;
import com.sylario.competitions.model.Competition;
import com.sylario.competitions.model.CompetitionServerResponse;
import com.sylario.competitions.model.User;
import com.sylario.utils.v2.Api;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class CompetitionDetailVM {

    private int id;
    private CompetitionService competitionService;

    private Subject<Competition, Competition> competitionSubject = PublishSubject.create();
    private Subject<User, User> userSubject = PublishSubject.create();
    private Subject<Void, Void> onBackSubject = PublishSubject.create();

    public CompetitionDetailVM(int id) {
        this.id = id;
        // Service built from the shared Retrofit instance; the two-argument constructor accepts
        // any other implementation instead.
        competitionService = Api.getRetrofit().create(CompetitionService.class);
    }

    public CompetitionDetailVM(int id, CompetitionService service) {
        this.id = id;
        competitionService = service;
    }

    public Observable<CompetitionServerResponse> fetchCompetion() {
        // The request runs on a new thread and results arrive on the main thread, so subscribers
        // may touch views.
        return competitionService.getCompetition(id).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread());
    }

    public Observable<Competition> observeButtonClick() {
        return competitionSubject.asObservable();
    }

    public Observable<User> observeUserClick() {
        return userSubject.asObservable();
    }

    /**
     * An error from the source is forwarded and terminates competitionSubject, after which later
     * taps no longer reach observeButtonClick subscribers.
     */
    public void registerButtonClickObservable(Observable<Competition> observable) {
        observable.subscribe(competition -> {
            System.out.println("Tap");
            competitionSubject.onNext(competition);
        }, e -> competitionSubject.onError(e));
    }

    public void registerUserClickObservable(Observable<User> observable) {
        observable.subscribe(user -> userSubject.onNext(user), e -> userSubject.onError(e));
    }

    public Observable<Void> onBackObservable() {
        return onBackSubject.asObservable();
    }

    /**
     * Each call adds one more subscription, so registering the same source twice forwards every
     * back event twice.
     */
    public void registerOnBackObservable(Observable<Void> backObservable) {
        backObservable.subscribe(aVoid -> {
            onBackSubject.onNext(null);
        }, e -> onBackSubject.onError(e));
    }
}
