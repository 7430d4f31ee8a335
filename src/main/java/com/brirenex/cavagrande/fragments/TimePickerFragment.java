/*
 * Shows a 24-hour time picker dialog preset from the "h" and "m" arguments, falling back to the
 * current hour and minute for whichever key is missing; makeBundle builds those arguments. A
 * picked time goes to the empty onTimeSet, so nothing happens with it.
 */
package com.brirenex.cavagrande.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        Bundle bundle = getArguments();
        if (bundle == null){
            bundle = new Bundle();
        }
        // Use the current time as the default values for the picker
        int minute = bundle.getInt("m",c.get(Calendar.MINUTE));
        int hour = bundle.getInt("h",c.get(Calendar.HOUR_OF_DAY));

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    /**
     * The minute comes first, unlike the dialog's hour-then-minute order; makeBundle(30, 14) opens
     * the picker at 14:30.
     */
    public static Bundle makeBundle(int m, int h){
        Bundle bundle = new Bundle();
        bundle.putInt("m",m);
        bundle.putInt("h",h);
        return bundle;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }
}
