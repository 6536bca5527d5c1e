/*
 * Entry screen for a count-type run. After the base class loads the time from the arguments, it
 * inflates a single number picker. buildRun stores the time and the picker's current value in a
 * new Run.
 */
package com.zaldelin.pure_sweat.fragments.run_entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.models.Run;

public class QuantitativeRunEntryFragment extends RunEntryFragment {
    private NumberPicker mNumberPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_run_entry_quantitative, container, false);

        mNumberPicker = (NumberPicker) v.findViewById(R.id.number_picker);
        mNumberPicker.setMinValue(0);
        // Counts range from 0 to 200. buildRun must be called after this view exists, since it
        // reads mNumberPicker.
        mNumberPicker.setMaxValue(200);

        return v;
    }

    @Override
    public String getDatatype() {
        return RunEntryFragmentFactory.DATATYPE_QUANTITATIVE;
    }

    @Override
    public Run buildRun() {
        Run run = new Run();
        run.setTime((long) mTime);
        // The int picker value is widened to long for the Run's number field.
        run.setNumber((long) mNumberPicker.getValue());
        return run;
    }

    public static QuantitativeRunEntryFragment newInstance(int time) {
        QuantitativeRunEntryFragment frag = new QuantitativeRunEntryFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_TIME, time);
        frag.setArguments(args);

        return frag;
    }
}
