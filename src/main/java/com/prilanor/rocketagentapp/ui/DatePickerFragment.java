/*
 * Shows a date picker for one EditText in the hosting activity, identified by the view id passed
 * to getInstance. The picker starts from the field's yyyy-MM-dd text when that text parses and
 * writes the chosen date back through the date string resource.
 */
package com.prilanor.rocketagentapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import com.prilanor.rocketagentapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_TEXT_RES_ID = "resource_id";

    /**
     * Used only to parse the field's current text. Because it is static, every instance shares it.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public static DatePickerFragment getInstance(int edit_text_resource_id) {
        DatePickerFragment frag = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TEXT_RES_ID, edit_text_resource_id);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the date in the text field, or else the current date, as the default date in the picker
        final Calendar c = Calendar.getInstance();

        // The field is looked up in the activity, not in the dialog, by the id stored in the
        // arguments. Empty or unparseable text throws, and the calendar is left at the current
        // date.
        EditText text = (EditText) getActivity().findViewById(getArguments().getInt(ARG_TEXT_RES_ID));
        try {
            Date date = format.parse(text.getText().toString().trim());
            c.setTime(date);
        } catch(Exception e) {}

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        try {
            EditText text = (EditText) getActivity().findViewById(getArguments().getInt(ARG_TEXT_RES_ID));
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            // DatePicker months are zero-based, so the third month arrives as 2 and is written as
            // 3.
            text.setText(String.format(getString(R.string.date), year, month + 1, day));
        } catch(Exception e) {}
    }
}
