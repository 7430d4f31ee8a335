/*
 * Reads display values for the header from one Competition. Back-button taps are relayed through a
 * PublishSubject that the parent view model subscribes to.
 */
package com.sylario.competitions.competitionDetail;

import com.sylario.competitions.model.Competition;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class CompetitionHeaderVM {

    private Competition competition;
    private Subject<Void, Void> onBackSubject = PublishSubject.create();

    public CompetitionHeaderVM(Competition competition) {
        this.competition = competition;
    }

    public String time() {
        return competition.getStampEnd();
    }

    public String logo() {
        return competition.getLogoUrl();
    }

    public String background() {
        return competition.getBackgroundUrl();
    }

    /**
     * Joins championship names, each followed by the platform line separator; e.g. ["A","B"] on
     * Android gives "A\nB\n", and a null list gives "".
     */
    public String type() {
        List<String> types = competition.getChampionships();
        StringBuilder builder = new StringBuilder();
        if(types != null) {
            for (String type : types) {
                builder.append(type);
                builder.append(System.getProperty("line.separator"));
            }
        }
        return builder.toString();
    }

    public void onBack() {
        // The event value is null; subscribers only react to the event itself.
        onBackSubject.onNext(null);
    }

    public Observable<Void> observeOnBack() {
        return onBackSubject.asObservable();
    }

    public String prize() {
        return competition.getPrize();
    }

    public String quote() {
        // Prefixes "x" to the minimum quotation, e.g. 1.5 gives "x1.5".
        return "x" + competition.getMinQuotation();
    }

}
