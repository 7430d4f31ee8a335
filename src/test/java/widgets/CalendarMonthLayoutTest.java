package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.brirenex.cavagrande.R;
import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The month grid: one week around a day, or the whole month in rows of seven. */
@RunWith(AppTestRunner.class)
public class CalendarMonthLayoutTest {

    @Test
    public void aMonthSetAfterADayShowsTheWholeMonthUnmarked() {
        CalendarMonthLayout calendar = new CalendarMonthLayout(RuntimeEnvironment.getApplication());
        calendar.setDay(new GregorianCalendar(2015, Calendar.MARCH, 18));
        assertEquals(1, calendar.getChildCount());

        // March 2015 starts on a Sunday: six weeks, the 18th in the fourth row, third column
        calendar.setMonth(Calendar.MARCH, 2015);
        calendar.notifyDataSetChanged();
        assertEquals(6, calendar.getChildCount());
        ViewGroup cell = (ViewGroup) ((ViewGroup) calendar.getChildAt(3)).getChildAt(2);
        assertEquals("18", ((TextView) cell.findViewById(R.id.day)).getText().toString());
        assertNull(cell.getBackground());
    }
}
