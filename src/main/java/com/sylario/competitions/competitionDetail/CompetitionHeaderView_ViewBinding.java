/*
 * Wires the child views of a CompetitionHeaderView layout into the view's fields and later clears
 * them. The constructor looks up each view by id under the source view and casts it to the field's
 * type. unbind nulls the same seven fields. The two must run in that order, and unbind can succeed
 * only once per binding.
 */
package com.sylario.competitions.competitionDetail;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylario.R;

public class CompetitionHeaderView_ViewBinding implements Unbinder {
  private CompetitionHeaderView target;

  @UiThread
  public CompetitionHeaderView_ViewBinding(CompetitionHeaderView target) {
    // With no separate source, the header view itself is searched, so its own inflated children
    // must already hold every id below.
    this(target, target);
  }

  @UiThread
  public CompetitionHeaderView_ViewBinding(CompetitionHeaderView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another class, so the constructor stops at the first bad lookup.
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'back'", ImageButton.class);
    target.quoteTextView = Utils.findRequiredViewAsType(source, R.id.quoteTextView, "field 'quoteTextView'", TextView.class);
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.logoImageVIew, "field 'logoImageView'", ImageView.class);
    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.backgroundView, "field 'backgroundView'", ImageView.class);
    target.typeTextView = Utils.findRequiredViewAsType(source, R.id.typeTextView, "field 'typeTextView'", TextView.class);
    target.prizeTextView = Utils.findRequiredViewAsType(source, R.id.prizeTextView, "field 'prizeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompetitionHeaderView target = this.target;
    // target doubles as the bound flag: after the first unbind it is null, so a second call throws
    // here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeTextView = null;
    target.back = null;
    target.quoteTextView = null;
    target.logoImageView = null;
    target.backgroundView = null;
    target.typeTextView = null;
    target.prizeTextView = null;
  }
}
