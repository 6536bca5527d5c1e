/*
 * Entry screen for a time-based run. It shows the time loaded by the base class as a
 * minutes:seconds clock and builds a Run holding only that time.
 */
package com.zaldelin.pure_sweat.fragments.run_entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.models.Run;

public class TimeBasedRunEntryFragment extends RunEntryFragment {
    private TextView mClockText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_run_entry_time_based, container, false);

        mClockText = (TextView) v.findViewById(R.id.clock_text);
        // formattedTime reads mTime, which is set only by the super call above; for example, 90
        // shows "01:30".
        mClockText.setText(formattedTime());

        return v;
    }

    @Override
    public String getDatatype() {
        return RunEntryFragmentFactory.DATATYPE_TIME_BASED;
    }

    @Override
    public Run buildRun() {
        Run run = new Run();
        // Only mTime is stored; the clock text is for display and is not read back.
        run.setTime((long) mTime);
        return run;
    }

    public static TimeBasedRunEntryFragment newInstance(int time) {
        TimeBasedRunEntryFragment frag = new TimeBasedRunEntryFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_TIME, time);
        frag.setArguments(args);

        return frag;
    }
}
