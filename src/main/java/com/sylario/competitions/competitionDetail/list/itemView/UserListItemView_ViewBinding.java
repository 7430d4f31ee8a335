/*
 * Connects the five child views of a user row to UserListItemView's fields and clears them on
 * unbind. The one-argument constructor searches the view itself, and the two-argument one searches
 * any given source. Each lookup throws if the id is missing or the view's class does not match.
 * unbind works once, nulling the same fields it set.
 */
package com.sylario.competitions.competitionDetail.list.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylario.R;

public class UserListItemView_ViewBinding implements Unbinder {
  private UserListItemView target;

  @UiThread
  public UserListItemView_ViewBinding(UserListItemView target) {
    // With the view as its own source, lookups run over the children it inflated.
    this(target, target);
  }

  @UiThread
  public UserListItemView_ViewBinding(UserListItemView target, View source) {
    this.target = target;

    target.background = Utils.findRequiredViewAsType(source, R.id.backgroundView, "field 'background'", ImageView.class);
    target.picture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'picture'", ImageView.class);
    target.prizeTextView = Utils.findRequiredViewAsType(source, R.id.prizeTextView, "field 'prizeTextView'", TextView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.positionText = Utils.findRequiredViewAsType(source, R.id.positionTextView, "field 'positionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserListItemView target = this.target;
    // After the first unbind, target is null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.picture = null;
    target.prizeTextView = null;
    target.nameTextView = null;
    target.positionText = null;
  }
}
