/*
 * Holds one row of the competition's user list. The constructor binds the UserListItemView field
 * from the row view, and each bindItem call wraps the User in a fresh UserListItemViewModel, so a
 * recycled row shows the new user's text.
 */
package com.sylario.competitions.competitionDetail.list;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylario.R;
import com.sylario.competitions.competitionDetail.list.itemView.UserListItemView;
import com.sylario.competitions.competitionDetail.list.itemView.UserListItemViewModel;
import com.sylario.competitions.model.User;
import com.sylario.utils.v2.recyclerViewAdapter.ListItemViewHolder;

public class UserViewHolder extends ListItemViewHolder<User> {

    @BindView(R.id.userListItem)
    UserListItemView userListItem;


    public UserViewHolder(View itemView) {
        super(itemView);
        // Binding must happen here, before any bindItem, which dereferences userListItem.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindItem(User item) {
        userListItem.setViewModel(new UserListItemViewModel(item));
    }

}
