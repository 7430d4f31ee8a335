package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose computeVerticalScrollOffset is public and in pixels: how far the list's content,
 * headers included, has scrolled up. Rows above the first visible one count with the height they
 * had when last on screen.
 */
public class ScrollListView extends ListView {

    // Height of each position seen so far, divider included
    private final SparseIntArray heights = new SparseIntArray();

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int computeVerticalScrollOffset() {
        View first = getChildAt(0);
        if (first == null)
            return 0;

        int position = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++)
            heights.put(position + i, getChildAt(i).getHeight() + getDividerHeight());

        int offset = getPaddingTop() - first.getTop();
        for (int i = 0; i < position; i++)
            offset += heights.get(i);
        return offset;
    }
}
