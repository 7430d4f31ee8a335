/*
 * A date field that takes no typing. A tap or gaining focus opens a DatePickerFragment, and the
 * chosen date is stored as year, zero-based month and day, then shown as localized text. setGC and
 * setStringDate fill the same fields from code. Outside edit mode it needs a FragmentActivity,
 * because the picker is shown through that activity's support fragment manager.
 */
package widgets;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brirenex.cavagrande.fragments.DatePickerFragment;
import com.brirenex.cavagrande.utils.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Gestiona un campo EditText para fechas.
 *
 */
public class DateText extends EditText {
    /**
     * All three start at -1, a sum of -3, which the getters read as "no date".
     */
    private int gcy = -1;
    private int gcm = -1;
    private int gcd = -1;

    public DateText(Context context) {
        super(context);
        init();
    }

    public DateText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateText(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DateText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        // The edit-mode check lets the layout preview render without a FragmentActivity.
        if (!isInEditMode() && !(getContext() instanceof FragmentActivity))
            throw new UnsupportedOperationException("You need a FragmentActivity for using DateText.");
        setCursorVisible(false);
        // No input type, no cursor and no long click mean the text changes only through the picker
        // or setGC.
        setInputType(InputType.TYPE_NULL);
        setLongClickable(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg) {
                showDatePickerDialog();
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) showDatePickerDialog();
            }
        });

    }

    public void showDatePickerDialog() {
        DatePickerFragment f = new DatePickerFragment();
        f.setOnDateListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                // Picking a date clears any error message shown on the field.
                setError(null);
                gcy = y;
                gcm = m;
                gcd = d;
                setText(com.brirenex.cavagrande.utils.DateUtils.getLocalizedDate(com.brirenex.cavagrande.utils.DateUtils.getGC(y, m, d).getTime()));
            }
        });
        // Once a date is set the sum is positive, for example 2020+0+1=2021, so the picker opens
        // on that date. While unset the sum is -3 and the fragment gets no arguments.
        if (gcy + gcm + gcd > 0) {
            f.setArguments(DatePickerFragment.makeBundle(gcy, gcm, gcd));
        }

        f.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "datePicker");
    }

    public boolean isDateSet() {
        // The unset state sums to -3, so this is false until a date is stored.
        return gcy + gcm + gcd >= 0;
    }

    public String getStringDate() {
        return DateUtils.getDate(DateUtils.getGC(gcy, gcm, gcd));
    }

    public void setStringDate(String dateString) {
        // A string in an invalid format is ignored, and the previous date and text stay.
        if(DateUtils.validFormat(dateString)) {
            setGC(DateUtils.getGC(dateString));
        }
    }

    public void setGC(GregorianCalendar c) {
        gcy = c.get(Calendar.YEAR);
        gcm = c.get(Calendar.MONTH);
        gcd = c.get(Calendar.DAY_OF_MONTH);
        setText(DateUtils.getLocalizedDate(c.getTime()));
    }

    @Nullable
    public GregorianCalendar getGC() {
        // Returns null while the fields are still at their initial -1 values.
        if (gcm + gcy + gcd < 0) return null;
        return DateUtils.getGC(gcy, gcm, gcd);
    }

    public int getYear() {
        return gcy;
    }

    public int getMonth() {
        // Zero-based, as DatePicker and Calendar.MONTH use, so January is 0.
        return gcm;
    }

    public int getDay() {
        return gcd;
    }
}
