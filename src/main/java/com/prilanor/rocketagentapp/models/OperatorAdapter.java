package com.prilanor.rocketagentapp.models;

import android.content.Context;
import android.widget.ArrayAdapter;

/* Spinner adapter over a list of names; it shows them as given, so a position indexes the caller's list.
 */
public class OperatorAdapter extends ArrayAdapter<String> {

    public OperatorAdapter(Context context, String[] names) {
        super(context, android.R.layout.simple_spinner_item, names);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
