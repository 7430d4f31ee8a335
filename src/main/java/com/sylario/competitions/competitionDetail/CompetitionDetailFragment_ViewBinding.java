/*
 * Binds and clears the fragment's competition_detail_view field. The constructor looks the view up
 * in the given root and casts it, and unbind nulls the field again.
 */
package com.sylario.competitions.competitionDetail;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylario.R;

public class CompetitionDetailFragment_ViewBinding implements Unbinder {
  private CompetitionDetailFragment target;

  @UiThread
  public CompetitionDetailFragment_ViewBinding(CompetitionDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the layout lacks this id or the view has another class,
    // naming the field in the message.
    target.competition_detail_view = Utils.findRequiredViewAsType(source, R.id.competition_detail_view, "field 'competition_detail_view'", CompetitionDetailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompetitionDetailFragment target = this.target;
    // A second unbind is refused, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.competition_detail_view = null;
  }
}
