/*
 * Shows a date picker dialog whose starting date comes from arguments built by makeBundle, falling
 * back to today, and forwards the chosen date to a listener set with setOnDateListener.
 */
package com.brirenex.cavagrande.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener{
    DatePickerDialog.OnDateSetListener mListener;

    public void setOnDateListener(DatePickerDialog.OnDateSetListener listener){
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // An empty Bundle makes every getInt below fall back to today's date.
        final Bundle args = getArguments() !=null? getArguments() : new Bundle();
        int year = args.getInt("y", c.get(Calendar.YEAR));
        // The month is zero-based as in Calendar, so March is 2.
        int month = args.getInt("m", c.get(Calendar.MONTH));
        int day = args.getInt("d", c.get(Calendar.DAY_OF_MONTH));

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public static Bundle makeBundle(int y,int m,int d)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("y",y);
        bundle.putInt("m",m);
        bundle.putInt("d",d);
        return bundle;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // With no listener set, the chosen date is dropped.
        if(mListener!=null)
            mListener.onDateSet(view, year, month, day);
    }
}
