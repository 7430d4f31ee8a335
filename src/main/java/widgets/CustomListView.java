/*
 * Keeps a running vertical scroll total for a list. The view registers itself as its own scroll
 * listener, stores any listener that callers set in mListener, and forwards both callbacks to it.
 * On each onScroll it measures how far the first visible child has moved since the previous call
 * and adds that change to listScrollY, which getListScrollY returns.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    AbsListView.OnScrollListener mListener;

    public CustomListView(Context context) {
        super(context);
        init();
    }
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init() {
        // This calls super because the override below only stores its argument. Going through the
        // override would put this view into mListener and never register it with the list.
        super.setOnScrollListener(this);
    }
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Callers only replace the forwarding target. The view stays registered as the list's own
        // listener, so scroll tracking keeps running.
        mListener = l;
    }
    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mListener != null) {
            mListener.onScrollStateChanged(view, scrollState);
        }
    }
    int prevIndex = 0;
    int prevBottom;
    int prevTop;
    int prevOffset = -1;
    int listScrollY = 0;

    /**
     * Returns listScrollY, the vertical distance accumulated from every onScroll call.
     */
    public int getListScrollY(){
        return listScrollY;
    }
    @Override
    public void onScroll(AbsListView view, int first, int count, int total) {
        if (mListener != null) {
            mListener.onScroll(view, first, count, total);
        }

        int offset = 0, bottom = 0, top =0;
        View topView = this.getChildAt(0);
        if(topView != null) {
            // The offset is the first child's top minus the top padding at row 0, or minus the
            // divider height after that. For example, first=0, top=12 and paddingTop=8 give 4.
            offset = (first == 0?topView.getTop()-this.getPaddingTop():topView.getTop()-this.getDividerHeight());
            bottom = topView.getBottom();
            top = topView.getTop();
        }

        // When the first visible row changes, the old offset belongs to a different child. The old
        // child's bottom (scrolling down) or top (scrolling up) becomes the baseline instead. For
        // example, an old bottom of 5 and a new first child at top 5 with no divider add nothing,
        // so there is no jump.
        if(first != prevIndex) {
            if(first > prevIndex) prevOffset = prevBottom;
            else prevOffset = prevTop;
        }
        // Content moving up lowers the offset, so the total grows while scrolling down. An offset
        // going from 0 to -30 adds 30.
        listScrollY += prevOffset - offset;
        prevBottom = bottom;
        prevTop = top;
        prevOffset = offset;

        prevIndex = first;
    }
}
