/*
 * Checks that FakeListView lays out plain children: the header, one view per adapter item, then
 * the footer. It also checks that the rows are rebuilt when the ArrayAdapter's data changes or the
 * adapter is removed. The header is added before setAdapter and the footer after it, so both
 * orders are covered.
 */
package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The match screen's quote list: header, one row per item of the adapter, footer, in step with the data. */
@RunWith(AppTestRunner.class)
public class FakeListViewTest {

    static String rows(FakeListView list) {
        StringBuilder sb = new StringBuilder();
        // Joins the text of every child in order, each followed by "|", so header and footer count
        // as rows too.
        for (int i = 0; i < list.getChildCount(); i++) sb.append(((TextView) list.getChildAt(i)).getText()).append('|');
        return sb.toString();
    }

    @Test
    public void showsTheAdaptersRowsBetweenHeaderAndFooter() {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeListView list = new FakeListView(ctx);
        TextView header = new TextView(ctx), footer = new TextView(ctx);
        header.setText("head");
        footer.setText("foot");
        list.addHeaderView(header);
        // ArrayAdapter's add and remove change the list it was given, so the list must be
        // modifiable; Arrays.asList on its own is fixed-size and would throw.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("1X2", "U/O")));
        list.setAdapter(adapter);
        list.addFooterView(footer);
        assertEquals("head|1X2|U/O|foot|", rows(list));

        // the rows follow the data; the old ones are handed back to the adapter
        View first = list.getChildAt(1);
        // ArrayAdapter notifies its observers on add and remove by default, so no explicit
        // notifyDataSetChanged is needed.
        adapter.add("Gol");
        assertEquals("head|1X2|U/O|Gol|foot|", rows(list));
        // The same view object stays at index 1, so that existing row was kept and not built anew.
        assertSame(first, list.getChildAt(1));
        adapter.remove("1X2");
        assertEquals("head|U/O|Gol|foot|", rows(list));
        list.setAdapter(null);
        // With no adapter, only the header and the footer remain.
        assertEquals("head|foot|", rows(list));
    }
}
