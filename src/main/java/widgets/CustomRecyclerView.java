/*
 * Keeps running horizontal and vertical scroll totals by adding up each dx and dy passed to
 * onScrolled. The getters return these sums as absolute positions.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;

public class CustomRecyclerView extends HeaderFooterRecyclerView {
    public CustomRecyclerView(Context context) {
        super(context);
        init();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyledAttr) {
        super(context, attrs, defStyledAttr);
        init();
    }

    void init() {
    }

    private int mTotalY, mTotalX;

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Totals start at 0 and only accumulate. For example, dy values of 10, 25 and -5 make
        // getRecyclerScrollY return 30.
        mTotalY += dy;
        mTotalX += dx;
    }

    public int getRecyclerScrollY() {
        return mTotalY;
    }

    public int getRecyclerScrollX() {
        return mTotalX;
    }
}
