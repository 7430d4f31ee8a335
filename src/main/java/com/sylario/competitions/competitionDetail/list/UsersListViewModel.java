/*
 * Serves a fixed list of users as a list view model. The list is kept by reference, so each
 * subscription walks whatever it holds at that moment.
 */
package com.sylario.competitions.competitionDetail.list;

import com.sylario.competitions.model.User;
import com.sylario.utils.v2.recyclerViewAdapter.ListViewModel;

import java.util.List;

import rx.Observable;

public class UsersListViewModel extends ListViewModel<User>{
    private List<User> users;

    public UsersListViewModel(List<User> users) {
        super();

        this.users = users;
    }

    @Override
    public Observable<User> getItems() {
        // Emits users in list order and then completes. An empty list completes at once, which
        // toList turns into an empty list.
        return Observable.from(users);
    }

    @Override
    public Observable<List<User>> getItemList() {
        return getItems().toList();
    }
}
