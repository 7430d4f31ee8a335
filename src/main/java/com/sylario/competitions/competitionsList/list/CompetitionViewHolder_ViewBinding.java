/*
 * Sets and clears the blockView field of a CompetitionViewHolder. The lookup throws if
 * competiton_block_view is missing from the row or is not a CompetitionBlockView. unbind nulls the
 * field once.
 */
package com.sylario.competitions.competitionsList.list;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylario.R;
import com.sylario.competitions.competitionsList.list.itemView.CompetitionBlockView;

public class CompetitionViewHolder_ViewBinding implements Unbinder {
  private CompetitionViewHolder target;

  @UiThread
  public CompetitionViewHolder_ViewBinding(CompetitionViewHolder target, View source) {
    this.target = target;

    target.blockView = Utils.findRequiredViewAsType(source, R.id.competiton_block_view, "field 'blockView'", CompetitionBlockView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompetitionViewHolder target = this.target;
    // target is null only after a first unbind, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blockView = null;
  }
}
