/*
 * Renders a month calendar as a vertical LinearLayout of horizontal seven-cell rows with weeks
 * starting on Monday. It shows either the whole month or only the week that holds one chosen day.
 * setMonth and setDay both rebuild the grid. populateMonth fills mItems with trailing
 * previous-month days, the month's days and leading next-month days, and records the counts that
 * getDate uses to turn a cell position back into a date. getView reuses or inflates a cached cell
 * per position, and bindDay styles it; clicks report the cell's date to OnDayClickListener.
 */
package widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.utils.CopyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarMonthLayout extends LinearLayout {

    private final String[] mDays = {"L", "M", "M", "G", "V", "S", "D"};
    /**
     * Lengths indexed by the 0-based Calendar month; February holds 28 and daysInMonth adds one in
     * leap years.
     */
    private final int[] mDaysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
            30, 31};
    /**
     * Base time in seconds for setCalendarHeader, which multiplies it by 1000 to get milliseconds
     * and adds one A_DAY per header column.
     */
    private static final long MONDAY_DAY = 1442215436;
    /**
     * Milliseconds in 24 hours: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private static final long A_DAY = 1000 * 60 * 60 * 24;

    /**
     * Filled by populateMonth: leading previous-month cells here, total cells in mDaysShown
     * (always a multiple of 7), and one more than the trailing next-month cells in mDaysNextMonth;
     * getDate depends on all three.
     */
    private int mDaysLastMonth;
    private int mDaysNextMonth;
    private int mDaysShown;
    private GregorianCalendar mCalendar;
    /**
     * Captured at each rebuild, so isToday compares against the time of the last setMonth or
     * setDay, not the time of drawing.
     */
    private Calendar mCalendarToday;
    private int mMonth;
    private int mYear;
    private List<String> mItems;

    OnDayClickListener mListener;
    /**
     * Unavailable dates, matched by year, month and day of month in getView; null means none.
     */
    GregorianCalendar[] selected;

    public CalendarMonthLayout(Context context) {
        super(context);
        init();
    }

    public CalendarMonthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CalendarMonthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalendarMonthLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * month is 0-based, as in Calendar. Cells are added in rows of 7. The whole month is shown from
     * now on, with no day marked.
     */
    public void setMonth(int month, int year) {
        // Drops the old rows; cached cell views stay inside those rows until getView detaches each
        // one.
        removeAllViews();

        mMonth = month;
        mYear = year;
        // -1 makes notifyDataSetChanged rebuild through setMonth instead of setDay.
        mDay = -1;
        mCalendar = new GregorianCalendar(mYear, mMonth, 1);
        mCalendarToday = Calendar.getInstance();

        populateMonth();

        LinearLayout current = null;
        for (int i=0 ; i<mItems.size() ; i++) {
            // A new row starts at every seventh cell; populateMonth pads mItems to a multiple of
            // 7, so the last row is full.
            if (i%7 == 0) {
                current = new LinearLayout(getContext());
                current.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                current.setOrientation(LinearLayout.HORIZONTAL);
                addView(current);
            }


            View v = getView(i);
            v.setOnClickListener(clickListener);
            // The position tag lets clickListener recompute the tapped cell's date.
            v.setTag(R.id.position, i);

            current.addView(v);
        }
    }

    /**
     * Shows only the week row containing date, with that day marked special; mDay is kept so
     * notifyDataSetChanged redraws the same week.
     */
    public void setDay(GregorianCalendar date) {
        removeAllViews();

        mMonth = date.get(Calendar.MONTH);
        mYear = date.get(Calendar.YEAR);
        mDay= date.get(Calendar.DAY_OF_MONTH);
        mCalendar = new GregorianCalendar(mYear, mMonth, 1);
        mCalendarToday = Calendar.getInstance();

        populateMonth();

        LinearLayout current = new LinearLayout(getContext());
        current.setOrientation(HORIZONTAL);
        addView(current);

        int firstPositionWeek = 0;


        // Remembers the start of the current row and stops at the cell equal to mDay. Example: a
        // month starting on Wednesday has two leading cells, so the 10th sits at position 11 and
        // its row starts at 7.
        for (int i=0 ; i<mItems.size() ; i++) {
            if (i%7 == 0)
                firstPositionWeek = i;
            GregorianCalendar d = getDate(i);
            if (d.get(Calendar.YEAR) == mYear && d.get(Calendar.MONTH) == mMonth && d.get(Calendar.DAY_OF_MONTH) == mDay)
                break;
        }

        // Exactly seven cells from the row start; populateMonth's padding guarantees these
        // positions exist.
        for (int i=firstPositionWeek ; i<firstPositionWeek+7 ; i++) {
            View v = getView(i);
            v.setOnClickListener(clickListener);
            v.setTag(R.id.position, i);
            current.addView(v);
        }
    }

    public void setUnavailabilityDates(GregorianCalendar[] dates) {
        selected = dates;
    }

    public void setOnDayClickListener(OnDayClickListener lis) {
        mListener = lis;
    }



    /**
     * Example: a 30-day month starting on Wednesday after a 31-day month gives n = 2, items 30 and
     * 31, then 1 to 30 for 32 cells, then 1, 2, 3 to reach 35, leaving mDaysNextMonth at 4.
     */
    private void populateMonth() {
        mDaysLastMonth = 0;
        mDaysNextMonth = 0;
        mDaysShown = 0;

        mItems = new ArrayList<String>();

        // n is how many cells precede the 1st in a Monday-first row, 0 when the month starts on
        // Monday.
        int n = getDay(mCalendar.get(GregorianCalendar.DAY_OF_WEEK));

        // First previous-month day shown, chosen so the n leading cells end on that month's last
        // day; January looks back to December.
        int numPrevDay;
        if (mMonth == Calendar.JANUARY) {
            numPrevDay = daysInMonth(Calendar.DECEMBER) - n + 1;
        }
        else
            numPrevDay = daysInMonth(mMonth - 1) - n + 1;

        for (int i=0 ; i<n ; i++) {
            mItems.add(String.valueOf(numPrevDay+i));
            mDaysLastMonth++;
            mDaysShown++;
        }

        int daysInMonth = daysInMonth(mMonth);
        for (int i=1 ; i<=daysInMonth ; i++) {
            mItems.add(String.valueOf(i));
            mDaysShown++;
        }

        // ends one past the number of next-month days added
        mDaysNextMonth = 1;
        while (mDaysShown % 7 != 0) {
            mItems.add(String.valueOf(mDaysNextMonth));
            mDaysShown++;
            mDaysNextMonth++;
        }
    }

    /**
     * month must be 0 to 11; the leap-year test uses mYear and only affects February.
     */
    private int daysInMonth(int month) {
        int daysInMonth = mDaysInMonth[month];
        if (month == Calendar.FEBRUARY && mCalendar.isLeapYear(mYear))
            daysInMonth ++;
        return daysInMonth;
    }

    /**
     * Compares year, month and day of month only, ignoring the time of day.
     */
    private boolean isToday(GregorianCalendar day) {
        return mCalendarToday.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                && mCalendarToday.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && mCalendarToday.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Leading and trailing cells take their number from mItems and the neighbouring month,
     * wrapping the year at January and December. Middle cells compute position - mDaysLastMonth +
     * 1. In the Wednesday example, positions 2 to 31 give days 1 to 30, and position 32 falls to
     * the next month because 35 - 4 = 31.
     */
    private GregorianCalendar getDate(int position) {
        int posData[] = new int[] {0,0,0}; //day, month, year
        if (position < mDaysLastMonth) {
            posData[0] = Integer.parseInt(mItems.get(position));
            if (mMonth == Calendar.JANUARY) {
                posData[1] = Calendar.DECEMBER;
                posData[2] = mYear-1;
            }
            else {
                posData[1] = mMonth-1;
                posData[2] = mYear;
            }
        }
        else if (position <= mDaysShown-mDaysNextMonth) {
            posData[0] = position-(mDaysLastMonth-1);
            posData[1] = mMonth;
            posData[2] = mYear;
        }
        else {
            posData[0] = Integer.parseInt(mItems.get(position));
            if (mMonth == Calendar.DECEMBER) {
                posData[1] = Calendar.JANUARY;
                posData[2] = mYear+1;
            }
            else {
                posData[1] = mMonth+1;
                posData[2] = mYear;
            }
        }

        GregorianCalendar gc = new GregorianCalendar();
        // Sets date, hour 23 and minute 59 on a calendar created now, so seconds and milliseconds
        // keep the current time's values.
        gc.set(posData[2], posData[1], posData[0], 23, 59);
        return gc;
    }

    /**
     * setUnavailabilityDates does not redraw, so this rebuild is what applies new dates to the
     * cells.
     */
    public void notifyDataSetChanged() {
        if (mDay != -1)
            setDay(new GregorianCalendar(mYear, mMonth, mDay));
        else
            setMonth(mMonth, mYear);
    }

    /**
     * bindViewHolder expects this layout to contain a TextView with id day.
     */
    public int getDayLayoutRes() {
        return R.layout.item_day_calendar;
    }

    public class ViewHolderDay {
        public View root;
    }

    public class DefaultViewHolderDay extends ViewHolderDay {
        public TextView day;

    }

    /**
     * A subclass that overrides newViewHolder must also override this and bindDay, because both
     * cast the holder to DefaultViewHolderDay.
     */
    protected void bindViewHolder(View view, ViewHolderDay holder) {
        DefaultViewHolderDay dh = (DefaultViewHolderDay) holder;
        dh.day = view.findViewById(R.id.day);
    }

    protected ViewHolderDay newViewHolder() {
        return new DefaultViewHolderDay();
    }

    /**
     * Cells are reused, so text colour and both backgrounds are reset first. Later steps win:
     * selected and specialDay set the root background, today colours only the text view, and grey
     * hides the cell while keeping its space in the row.
     */
    protected void bindDay(ViewHolderDay viewHolder, GregorianCalendar date, String name, boolean today, boolean selected, boolean grey, boolean specialDay) {
        DefaultViewHolderDay dh = (DefaultViewHolderDay) viewHolder;
        dh.day.setText(name);


        dh.day.setTextColor(Color.BLACK);

        View root = viewHolder.root;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            root.setBackground(null);
            dh.day.setBackground(null);
        }
        else
        {
            root.setBackgroundDrawable(null);
            dh.day.setBackgroundDrawable(null);
        }

        if (today) {
            dh.day.setTextColor(Color.WHITE);
            dh.day.setBackgroundResource(R.color.actionbar_color);
        }

        if (selected) {
            dh.day.setTextColor(Color.WHITE);
            root.setBackgroundResource(R.color.red_calendar);
        }

        //non mostro il giorno se non è nel mese considerato
        if (grey)
            root.setVisibility(INVISIBLE);
        else
            root.setVisibility(VISIBLE);

        if (specialDay)
            root.setBackgroundResource(R.color.red_calendar);

    }

    protected boolean isSameDay(GregorianCalendar selectedDay, GregorianCalendar day) {
        return day.get(GregorianCalendar.DAY_OF_MONTH) == selectedDay.get(GregorianCalendar.DAY_OF_MONTH) &&
                day.get(GregorianCalendar.YEAR) == selectedDay.get(GregorianCalendar.YEAR) &&
                day.get(GregorianCalendar.MONTH) == selectedDay.get(GregorianCalendar.MONTH);
    }

    /**
     * Cell cache indexed by position; it only grows, and the view at an index is rebound on every
     * build.
     */
    private List<View> views = new ArrayList<View>();
    public View getView(int position) {
        View v = null;
        ViewHolderDay holder = null;

        // A cached view already carries its holder in the default tag.
        if (position < views.size()) {
            v = views.get(position);
            holder = (ViewHolderDay) v.getTag();
        }
        else {
            v = LayoutInflater.from(getContext()).inflate(getDayLayoutRes(), this, false);
            holder = newViewHolder();
            bindViewHolder(v, holder);
            holder.root = v;
            v.setTag(holder);
            views.add(v);
        }


        GregorianCalendar day = getDate(position);

        if (day != null) {
            boolean selectedDay = false;
            if (selected != null) {
                for (GregorianCalendar selectedDate : selected)
                    if (isSameDay(selectedDate, day))
                        selectedDay = true;
            }

            boolean isGrey = false;

            boolean specialDay = false;

            // Days outside mMonth are grey; otherwise a day is special only when it equals mDay,
            // which -1 never matches.
            if (day.get(GregorianCalendar.MONTH) != mMonth)
                isGrey = true;
            else if (day.get(GregorianCalendar.DAY_OF_MONTH) == mDay && day.get(GregorianCalendar.MONTH) == mMonth && day.get(GregorianCalendar.YEAR) == mYear) {
                specialDay = true;
                isGrey = false;
            }


            bindDay(holder, getDate(position), mItems.get(position), isToday(day), selectedDay, isGrey, specialDay);
        }

        // Detaches the cell from the row of an earlier build, since addView rejects a child that
        // already has a parent.
        if (v.getParent() != null)
            ((ViewGroup) v.getParent()).removeView(v);
        return v;
    }



    /**
     * Reports the date at 23:59 for the tapped position, only when a listener is set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position =  (int) v.getTag(R.id.position);

            GregorianCalendar date = getDate(position);
            if (mListener != null)
                mListener.onDayClick(date);
        }
    };

    /**
     * Header's first seven children must be TextViews; column i gets the default-locale weekday
     * abbreviation of the base time plus i days, passed through CopyUtils.capitalizeFirst.
     */
    public static void setCalendarHeader(ViewGroup header) {
        for (int i=0 ; i<7 ; i++) {
            TextView tv = (TextView) header.getChildAt(i);
            SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
            Date date = new Date();
            date.setTime(MONDAY_DAY * 1000 + A_DAY * i);
            String result = sdf.format(date);
            result = CopyUtils.capitalizeFirst(result);
            tv.setText(result);
        }
    }

    public interface OnDayClickListener {
        void onDayClick(GregorianCalendar date);
    }

    // maps Calendar.DAY_OF_WEEK to a Monday-based index
    private int getDay(int dayOfWeek) {
        // Values outside SUNDAY to SATURDAY match no case and return 0.
        int day=0;

        switch(dayOfWeek) {
            case Calendar.SUNDAY: day = 6;
                break;
            case Calendar.MONDAY: day = 0;
                break;
            case Calendar.TUESDAY: day = 1;
                break;
            case Calendar.WEDNESDAY: day = 2;
                break;
            case Calendar.THURSDAY: day = 3;
                break;
            case Calendar.FRIDAY: day = 4;
                break;
            case Calendar.SATURDAY: day =5;
                break;
        }

        return day;
    }

    /**
     * Chosen day of month, or -1 when the whole month is shown; set by setMonth and setDay.
     */
    int mDay = -1;
}
