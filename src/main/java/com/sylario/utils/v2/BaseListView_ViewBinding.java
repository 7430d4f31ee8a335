/*
 * Butter Knife binding for BaseListView: the constructor finds the RecyclerView with id
 * base_list_view under the source view and stores it in the field, and unbind clears it.
 */
package com.sylario.utils.v2;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylario.R;

public class BaseListView_ViewBinding implements Unbinder {
  private BaseListView target;

  @UiThread public BaseListView_ViewBinding(BaseListView target) {
    this(target, target);
  }

  @UiThread public BaseListView_ViewBinding(BaseListView target, View source) {
    this.target = target;

    // Throws when the layout lacks that id or the view is not a RecyclerView.
    target.base_list_view = Utils.findRequiredViewAsType(source, R.id.base_list_view, "field 'base_list_view'", RecyclerView.class);
  }

  @Override @CallSuper public void unbind() {
    BaseListView target = this.target;
    // A second unbind throws, because the first one drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.base_list_view = null;
  }
}
