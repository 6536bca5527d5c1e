/*
 * Entry screen for a lifting run. The base class reads the time from the arguments, then this
 * class inflates three pickers for weight, sets and reps. buildRun copies the time and the picker
 * values into a new Run. buildRun reads the pickers, so onCreateView must have run first.
 */
package com.zaldelin.pure_sweat.fragments.run_entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.models.Run;

public class LiftingRunEntryFragment extends RunEntryFragment {
    private NumberPicker mWeightPicker;
    private NumberPicker mSetsPicker;
    private NumberPicker mRepsPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base call returns null and only loads mTime, so the view used is the one inflated
        // here.
        View v = inflater.inflate(R.layout.fragment_run_entry_lifting, container, false);

        // Each step of the weight picker stands for 5 lbs
        mWeightPicker = (NumberPicker) v.findViewById(R.id.weight_picker);
        mWeightPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // For example, picker value 27 is displayed as "135 lbs".
                return i * 5 + " lbs";
            }
        });
        mWeightPicker.setMinValue(0);
        // With 60 as the top step, the weight spans 0 to 300 lbs.
        mWeightPicker.setMaxValue(60);

        mSetsPicker = (NumberPicker) v.findViewById(R.id.sets_picker);
        mSetsPicker.setMinValue(0);
        mSetsPicker.setMaxValue(100);

        mRepsPicker = (NumberPicker) v.findViewById(R.id.reps_picker);
        mRepsPicker.setMinValue(0);
        mRepsPicker.setMaxValue(100);

        return v;
    }

    @Override
    public String getDatatype() {
        return RunEntryFragmentFactory.DATATYPE_LIFTING;
    }

    @Override
    public Run buildRun() {
        Run run = new Run();
        run.setTime((long) mTime);
        // Undoes the step scaling so the stored weight matches the label; for example, step 27
        // becomes 135.0.
        run.setWeight((double) mWeightPicker.getValue() * 5);
        run.setSets((long) mSetsPicker.getValue());
        run.setReps((long) mRepsPicker.getValue());
        return run;
    }

    public static LiftingRunEntryFragment newInstance(int time) {
        LiftingRunEntryFragment frag = new LiftingRunEntryFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_TIME, time);
        frag.setArguments(args);

        return frag;
    }
}
