/*
 * Plugs a UsersAdapter into BaseListView for a list of users, with UsersListViewModel as its view
 * model type. Each of the three constructors builds the adapter from the view's context, and
 * getAdapter returns that same instance on every call.
 */
package com.sylario.competitions.competitionDetail.list;

import android.content.Context;
import android.util.AttributeSet;

import com.sylario.competitions.model.User;
import com.sylario.utils.v2.BaseListView;
import com.sylario.utils.v2.recyclerViewAdapter.ListRecyclerViewAdapter;

public class UsersListView extends BaseListView<User, UsersListViewModel, UserViewHolder> {

    private UsersAdapter usersAdapter;

    public UsersListView(Context context) {
        super(context);
        // getContext works here because the superclass constructor has already stored the context.
        usersAdapter = new UsersAdapter(getContext());
    }

    public UsersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        usersAdapter = new UsersAdapter(getContext());
    }

    public UsersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        usersAdapter = new UsersAdapter(getContext());
    }

    @Override
    protected ListRecyclerViewAdapter<User, UserViewHolder> getAdapter() {
        return usersAdapter;
    }
}
