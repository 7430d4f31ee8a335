/*
 * RelativeLayout base that, from every constructor, inflates the subclass's layout into
 * getViewRoot and binds Butter Knife views on getButterKnifeBindTarget; setViewModel then connects
 * the view to its data.
 */
package com.sylario.utils.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public abstract class BaseView<VM> extends RelativeLayout {

  public BaseView(Context context) {
    this(context, null);
  }

  public BaseView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // init runs inside this constructor, so the abstract hooks run before any subclass field
    // initializers and must not depend on them.
    init();
  }

  private void init() {
    View view = inflate(getContext(), getLayoutId(), getViewRoot());
    // hook up to butterknife
    ButterKnife.bind(getButterKnifeBindTarget(), view);
  }

  protected abstract Object getButterKnifeBindTarget();

  protected abstract int getLayoutId();

  protected abstract ViewGroup getViewRoot();

  public abstract void setViewModel(VM viewModel);
}
