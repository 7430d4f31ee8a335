/*
 * Animates a view's width by rewriting its layout params width on each frame and requesting a new
 * layout, moving linearly from a start width to a target width.
 */
package widgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeWidthAnimation extends Animation {
  private int mWidth;
  private int mStartWidth;
  private View mView;

  public ResizeWidthAnimation (View view, int width) {
    mView = view;
    mWidth = width;
    // The start width is the view's current width, which is 0 if the view has not been laid out
    // yet.
    mStartWidth = view.getWidth();
  }

    public ResizeWidthAnimation (View view, int fromWidth, int toWidth) {
        mView = view;
        mWidth = toWidth;
        mStartWidth = fromWidth;
    }

  @Override
  protected void applyTransformation (float interpolatedTime, Transformation t) {
    // Example: 100 to 300 at interpolated time 0.5 gives 200.
    int newWidth = mStartWidth
            + (int) ((mWidth - mStartWidth) * interpolatedTime);
    mView.getLayoutParams().width = newWidth;
    mView.requestLayout();
  }

  @Override
  public void initialize (int width, int height, int parentWidth,
                          int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
  }

  @Override
  public boolean willChangeBounds () {
    return true;
  }
}
