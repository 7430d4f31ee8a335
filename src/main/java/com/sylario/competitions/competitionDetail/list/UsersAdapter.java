/*
 * Supplies view holders for the user list. Each new holder inflates
 * competitions_users_list_item_view under the parent and wraps it in a UserViewHolder, while
 * storing and binding items is left to ListRecyclerViewAdapter.
 */
package com.sylario.competitions.competitionDetail.list;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sylario.R;
import com.sylario.competitions.model.User;
import com.sylario.utils.v2.recyclerViewAdapter.ListRecyclerViewAdapter;

public class UsersAdapter extends ListRecyclerViewAdapter<User, UserViewHolder> {
    public UsersAdapter(Context context) {
        super(context);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflateView(R.layout.competitions_users_list_item_view, parent);
        // This runs once per holder created, not per item bound, because RecyclerView reuses
        // holders.
        Log.d("LIST", "ITEM ADDED");
        return new UserViewHolder(itemView);
    }
}
