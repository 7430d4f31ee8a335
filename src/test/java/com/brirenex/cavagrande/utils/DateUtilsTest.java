/*
 * Checks DateUtils against the server's date strings and the counts built on them. getGC must
 * accept "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" and "yyyy-MM-dd", even with spaces around them.
 * It must return null for impossible dates, other layouts, trailing text, the empty string and
 * null.
 */
package com.brirenex.cavagrande.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The server's date formats, and the counts the screens show (time left, days apart, age). */
@RunWith(AppTestRunner.class)
public class DateUtilsTest {

    @Test
    public void readsTheServerFormatsStrictly() {
        assertEquals("2024-03-05 14:30:15", DateUtils.getDatetime(DateUtils.getGC("2024-03-05 14:30:15")));
        assertEquals("2024-03-05 14:30:00", DateUtils.getDatetime(DateUtils.getGC(" 2024-03-05 14:30 ")));
        assertEquals("2024-03-05 00:00:00", DateUtils.getDatetime(DateUtils.getGC("2024-03-05")));
        assertEquals("14:30", DateUtils.getSimpleTime(DateUtils.getGC("2024-03-05 14:30:15")));
        // Months here start at 0, as in Calendar, so (2024, 0, 31) is 31 January.
        assertEquals("2024-01-31", DateUtils.getDate(DateUtils.getGC(2024, 0, 31)));
        for (String bad : new String[]{"2024-13-05 10:00:00", "2024-02-30", "05/03/2024", "2024-03-05 14:30:15 extra", "", null})
            assertNull(bad, DateUtils.getGC(bad));
    }

    @Test
    public void countsTimeLeftDaysAndYears() {
        // the competition list's formats
        long now = System.currentTimeMillis(), min = 60000, hour = 60 * min;
        // 26 h 5 min gives 1 day and 2 hours, padded to "02" by %02d. The extra 30 s keeps the
        // count from dropping a unit while the call runs.
        assertEquals("1gg : 02h", DateUtils.timeTo(now + 26 * hour + 5 * min + 30000, "%sgg : %02dh", "%dh : %sm", "Finito"));
        // Under a day the second format is used, hours and minutes: 3 h 7 min gives "3h : 7m".
        assertEquals("3h : 7m", DateUtils.timeTo(now + 3 * hour + 7 * min + 30000, "%sgg : %02dh", "%dh : %sm", "Finito"));
        assertEquals("Finito", DateUtils.timeTo(now - min, "%sgg : %02dh", "%dh : %sm", "Finito"));

        // Days apart counts calendar dates, not 24-hour spans: 23:00 to 01:00 the next day is 1,
        // while 00:10 to 23:50 on one day is 0.
        assertEquals(1, DateUtils.daysDiff(DateUtils.getGC("2024-03-05 23:00:00"), DateUtils.getGC("2024-03-06 01:00:00")));
        assertEquals(0, DateUtils.daysDiff(DateUtils.getGC("2024-03-05 00:10:00"), DateUtils.getGC("2024-03-05 23:50:00")));
        assertEquals(7, DateUtils.daysDiff(DateUtils.getGC("2024-03-28"), DateUtils.getGC("2024-04-04")));
        // the 18-years check of the payment form
        assertEquals(17, DateUtils.yearsDiff(DateUtils.getGC("2006-06-30"), DateUtils.getGC("2024-06-29")));
        // One day short of the anniversary is still 17 years; 18 is reached on the date itself.
        assertEquals(18, DateUtils.yearsDiff(DateUtils.getGC("2006-06-30"), DateUtils.getGC("2024-06-30")));
    }
}
