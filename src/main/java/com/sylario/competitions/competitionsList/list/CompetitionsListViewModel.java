/*
 * Loads competitions from the remote service and exposes them either one by one or as a single
 * list. The service can be passed in or built from the shared Retrofit instance. Either way,
 * getItems requests the server response, takes its rankings list and emits each entry.
 */
package com.sylario.competitions.competitionsList.list;

import com.sylario.competitions.CompetitionService;
import com.sylario.competitions.model.Competition;
import com.sylario.competitions.model.RankingServerResponse;
import com.sylario.utils.v2.Api;
import com.sylario.utils.v2.recyclerViewAdapter.ListViewModel;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class CompetitionsListViewModel extends ListViewModel<Competition> {

    private CompetitionService competitionService;

    public CompetitionsListViewModel(CompetitionService competitionService) {
        this.competitionService = competitionService;
    }

    public CompetitionsListViewModel() {
        // The service is built from whatever Retrofit instance Api.getRetrofit returns at
        // construction time.
        this.competitionService = Api.getRetrofit().create(CompetitionService.class);
    }

    @Override
    public Observable<Competition> getItems() {
        return competitionService
                .getCompetitions()
                .subscribeOn(Schedulers.newThread())
                .map(RankingServerResponse::getRankings)
                .flatMap(Observable::from);

    }

    @Override
    public Observable<List<Competition>> getItemList() {
        // toList waits for completion and emits one list. If the request fails, the error reaches
        // the subscriber and no list is emitted.
        return getItems().toList();
    }
}
