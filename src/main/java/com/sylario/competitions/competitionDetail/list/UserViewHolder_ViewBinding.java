/*
 * Sets and clears the userListItem field of a UserViewHolder. Only the two-argument constructor
 * exists, so the caller always supplies the row view to search. The lookup throws if the id is
 * absent or not a UserListItemView.
 */
package com.sylario.competitions.competitionDetail.list;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylario.R;
import com.sylario.competitions.competitionDetail.list.itemView.UserListItemView;

public class UserViewHolder_ViewBinding implements Unbinder {
  private UserViewHolder target;

  @UiThread
  public UserViewHolder_ViewBinding(UserViewHolder target, View source) {
    this.target = target;

    target.userListItem = Utils.findRequiredViewAsType(source, R.id.userListItem, "field 'userListItem'", UserListItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserViewHolder target = this.target;
    // A null target means unbind already ran, so a repeat call throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userListItem = null;
  }
}
