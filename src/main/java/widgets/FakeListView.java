package widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list that is not a ListView: a vertical LinearLayout holding the header views, one row per
 * adapter item and the footer views, all laid out at their full height. Nothing is recycled while
 * scrolling and the view does not scroll itself, so rows that grow (expandable rows) simply push
 * the others down; put it in a ScrollView. The rows are rebuilt whenever the adapter's data
 * changes, handing the previous row at each position back to the adapter as convertView.
 */
public class FakeListView extends LinearLayout {

    private final ArrayList<View> headers = new ArrayList<>();
    private final ArrayList<View> footers = new ArrayList<>();
    private final ArrayList<View> rows = new ArrayList<>();
    private final ArrayList<Integer> rowTypes = new ArrayList<>();
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public FakeListView(Context context) {
        super(context);
        init();
    }

    public FakeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FakeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void addHeaderView(View v) {
        headers.add(v);
        rebuild();
    }

    public void addFooterView(View v) {
        footers.add(v);
        rebuild();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        rows.clear();
        rowTypes.clear();
        rebuild();
    }

    private void rebuild() {
        removeAllViews();

        for (View header : headers)
            addView(header);

        ArrayList<View> newRows = new ArrayList<>();
        ArrayList<Integer> newTypes = new ArrayList<>();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            // The old row at the same position is reused only if it was built for the same type.
            View convertView = i < rows.size() && rowTypes.get(i) == type ? rows.get(i) : null;
            View row = adapter.getView(i, convertView, this);
            newRows.add(row);
            newTypes.add(type);
            addView(row);
        }
        rows.clear();
        rows.addAll(newRows);
        rowTypes.clear();
        rowTypes.addAll(newTypes);

        for (View footer : footers)
            addView(footer);
    }
}
