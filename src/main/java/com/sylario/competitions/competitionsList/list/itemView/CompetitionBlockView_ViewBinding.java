/*
 * Fills the four view fields of a CompetitionBlockView by looking each one up by id, and clears
 * them again on unbind. Each lookup is required and type-checked, so a missing id or a view of the
 * wrong class fails while the binding is being constructed.
 */
package com.sylario.competitions.competitionsList.list.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylario.R;

public class CompetitionBlockView_ViewBinding implements Unbinder {
  private CompetitionBlockView target;

  @UiThread
  public CompetitionBlockView_ViewBinding(CompetitionBlockView target) {
    // The view is its own layout root, so it serves as both the target and the lookup source.
    this(target, target);
  }

  @UiThread
  public CompetitionBlockView_ViewBinding(CompetitionBlockView target, View source) {
    this.target = target;

    target.background = Utils.findRequiredViewAsType(source, R.id.backgroundView, "field 'background'", ImageView.class);
    target.prizeTextView = Utils.findRequiredViewAsType(source, R.id.prizeTextView, "field 'prizeTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.logoView = Utils.findRequiredViewAsType(source, R.id.logoView, "field 'logoView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompetitionBlockView target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.prizeTextView = null;
    target.timeTextView = null;
    target.logoView = null;
  }
}
