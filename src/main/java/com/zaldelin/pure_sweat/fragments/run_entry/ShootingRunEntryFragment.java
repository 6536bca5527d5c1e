/*
 * Entry screen for a shooting run. After the base class reads the time, it inflates two pickers,
 * one stored as number and one as makes. buildRun copies the time and both values into a new Run.
 */
package com.zaldelin.pure_sweat.fragments.run_entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.models.Run;

public class ShootingRunEntryFragment extends RunEntryFragment {
    private NumberPicker mNumberPicker;
    private NumberPicker mMakesPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_run_entry_shooting, container, false);

        mNumberPicker = (NumberPicker) v.findViewById(R.id.number_picker);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(200);

        mMakesPicker = (NumberPicker) v.findViewById(R.id.makes_picker);
        mMakesPicker.setMinValue(0);
        // Both pickers span 0 to 200 and are set independently of each other.
        mMakesPicker.setMaxValue(200);

        return v;
    }

    @Override
    public Run buildRun() {
        Run run = new Run();
        // mTime and both picker values are widened to long. The pickers are null until
        // onCreateView has run, so buildRun depends on it.
        run.setTime((long) mTime);
        run.setNumber((long) mNumberPicker.getValue());
        run.setMakes((long) mMakesPicker.getValue());
        return run;
    }

    @Override
    public String getDatatype() {
        return RunEntryFragmentFactory.DATATYPE_SHOOTING;
    }

    public static ShootingRunEntryFragment newInstance(int time) {
        ShootingRunEntryFragment frag = new ShootingRunEntryFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_TIME, time);
        frag.setArguments(args);

        return frag;
    }
}
