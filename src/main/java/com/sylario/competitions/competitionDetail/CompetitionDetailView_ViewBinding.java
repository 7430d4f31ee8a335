/*
 * Binds the three child views of CompetitionDetailView by id and clears them on unbind. The
 * one-argument constructor searches the view's own hierarchy.
 */
package com.sylario.competitions.competitionDetail;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylario.R;
import com.sylario.competitions.competitionDetail.list.UsersListView;

public class CompetitionDetailView_ViewBinding implements Unbinder {
  private CompetitionDetailView target;

  @UiThread
  public CompetitionDetailView_ViewBinding(CompetitionDetailView target) {
    this(target, target);
  }

  @UiThread
  public CompetitionDetailView_ViewBinding(CompetitionDetailView target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another class, naming the field in
    // the message; the lookups are independent, so their order does not matter.
    target.userList = Utils.findRequiredViewAsType(source, R.id.users_list, "field 'userList'", UsersListView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.competition_header, "field 'headerView'", CompetitionHeaderView.class);
    target.footerView = Utils.findRequiredViewAsType(source, R.id.competition_footer, "field 'footerView'", CompetitionFooterView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompetitionDetailView target = this.target;
    // Bindings can be cleared only once, since the target reference is gone afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code that still reads these fields, such as the setViewModel callback, would
    // throw NullPointerException.
    target.userList = null;
    target.headerView = null;
    target.footerView = null;
  }
}
