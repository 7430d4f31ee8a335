/*
 * Checks HeaderFooterRecyclerView, which shows header views, then the rows of the adapter it is
 * given, then footer views, all in one list. Three cases are covered. Changes notified by the
 * adapter land below the header, and a replaced adapter loses its observer. A header made in code
 * with no layout params gets its content's height, and with the class's own GridLayoutManager the
 * header takes a whole row while the items fill two columns. Each list is set as the activity's
 * content and the main looper is idled before its rows are read.
 */
package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list of the feeds and the challenge: headers, the adapter's rows, footers, in step with the data. */
@RunWith(AppTestRunner.class)
public class HeaderFooterRecyclerViewTest {

    /**
     * A started activity gives the list a window, so it gets measured and laid out.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A minimal adapter of text rows; words is left open so the tests can change it and then
     * notify by hand.
     */
    static class Words extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> words;

        Words(String... words) {
            this.words = new ArrayList<>(Arrays.asList(words));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(words.get(position));
        }

        @Override
        public int getItemCount() {
            return words.size();
        }
    }

    HeaderFooterRecyclerView shown(RecyclerView.LayoutManager layout, RecyclerView.Adapter<?> adapter) {
        HeaderFooterRecyclerView list = new HeaderFooterRecyclerView(activity);
        // With no item animator, changes are applied at once, so each reading of the rows sees
        // only the final children.
        list.setItemAnimator(null);
        // A null adapter is skipped, leaving the list with whatever adapter it starts with.
        if (adapter != null) list.setAdapter(adapter);
        list.setLayoutManager(layout);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    TextView label(String text) {
        TextView t = new TextView(activity);
        t.setText(text);
        return t;
    }

    /** The rows on screen, top to bottom. */
    static String rows(RecyclerView list) {
        // Idles first, so that notified changes have been laid out before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A header or footer may come back inside a wrapping ViewGroup, so its first child is
            // read; adapter rows are the TextViews themselves.
            sb.append(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0))).getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * Matches only children that are TextViews themselves, so a wrapped header or footer is never
     * returned.
     */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void headersFootersAndTheAdaptersChangesShowInPlace() {
        Words words = new Words("a", "b");
        HeaderFooterRecyclerView list = shown(new LinearLayoutManager(activity), words);
        assertEquals("a|b|", rows(list));
        TextView head = label("head");
        // MATCH_PARENT width, so the header spans the list.
        head.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addHeader(head);
        assertEquals("head|a|b|", rows(list));

        // the adapter's changes land below the header
        words.words.set(0, "A");
        // The adapter notifies in its own positions, with no header counted; the row that changes
        // is the second child on screen.
        words.notifyItemChanged(0);
        assertEquals("head|A|b|", rows(list));
        words.words.add(0, "z");
        // An insert at adapter position 0 must appear under the header, not above it.
        words.notifyItemInserted(0);
        assertEquals("head|z|A|b|", rows(list));

        // a new adapter takes over; the old one is let go
        list.setAdapter(new Words("x"));
        assertEquals("head|x|", rows(list));
        // False shows that the list unregistered from the old adapter when it took the new one.
        assertFalse(words.hasObservers());
        words.words.add("c");
        // This insert reaches no observer, so what is shown must not change.
        words.notifyItemInserted(3);
        assertEquals("head|x|", rows(list));

        TextView foot = label("foot");
        foot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addFooter(foot);
        // Footers go after the last adapter row.
        assertEquals("head|x|foot|", rows(list));
        list.removeHeader(head);
        // Removing the header leaves the adapter rows and the footer in place.
        assertEquals("x|foot|", rows(list));
        list.removeFooter(foot);
        assertEquals("x|", rows(list));
    }

    @Test
    public void aHeaderMadeInCodeTakesItsOwnHeight() {
        // label gives a TextView with no layout params; the list must still give it its content's
        // height, checked here as less than half the list's height.
        HeaderFooterRecyclerView list = shown(new LinearLayoutManager(activity), new Words("a", "b"));
        list.addHeader(label("head"));
        assertEquals("head|a|b|", rows(list));
        View header = list.getChildAt(0);
        assertTrue(header.getHeight() < list.getHeight() / 2);
    }

    @Test
    public void aGridPutsTheRowsAfterAFullWidthHeader() {
        // the adapter comes before the grid
        HeaderFooterRecyclerView list = shown(new HeaderFooterRecyclerView.GridLayoutManager(activity, 2), new Words("a", "b", "c"));
        assertEquals("a|b|c|", rows(list));
        list.addHeader(label("head"));
        assertEquals("head|a|b|c|", rows(list));
        // Rows are found by their text, because the header shifts the child indexes.
        View a = row(list, "a"), b = row(list, "b"), c = row(list, "c");
        assertEquals(0, a.getLeft());
        // b starts at half the list's width, in the second column of the same row as a.
        assertEquals(list.getWidth() / 2, b.getLeft());
        assertEquals(a.getTop(), b.getTop());
        assertEquals(0, c.getLeft());
        // With two columns, c wraps to the next row's first column; a and b share the first row,
        // so the header took a row of its own.
        assertTrue(c.getTop() > a.getTop());
    }
}
