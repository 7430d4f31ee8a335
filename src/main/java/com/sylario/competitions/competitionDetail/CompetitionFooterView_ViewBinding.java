/*
 * Looks up the footer's label and background views by id when bound and nulls both on unbind.
 */
package com.sylario.competitions.competitionDetail;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylario.R;

public class CompetitionFooterView_ViewBinding implements Unbinder {
  private CompetitionFooterView target;

  @UiThread
  public CompetitionFooterView_ViewBinding(CompetitionFooterView target) {
    this(target, target);
  }

  @UiThread
  public CompetitionFooterView_ViewBinding(CompetitionFooterView target, View source) {
    this.target = target;

    target.buttonText = Utils.findRequiredViewAsType(source, R.id.buttonTextView, "field 'buttonText'", TextView.class);
    // The background is bound as a plain View, so any view class with this id is accepted; the
    // label must be a TextView or the lookup throws.
    target.background = Utils.findRequiredView(source, R.id.backgroundView, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CompetitionFooterView target = this.target;
    // A second unbind throws, as the first one already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonText = null;
    target.background = null;
  }
}
