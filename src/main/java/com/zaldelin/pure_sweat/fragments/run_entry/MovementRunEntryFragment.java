/*
 * Movement entry fragment that adds no view of its own and builds a Run holding only the time
 * passed to newInstance through the EXTRA_TIME argument.
 */
package com.zaldelin.pure_sweat.fragments.run_entry;

import android.os.Bundle;

import com.zaldelin.pure_sweat.models.Run;

public class MovementRunEntryFragment extends RunEntryFragment {
    @Override
    public String getDatatype() {
        return RunEntryFragmentFactory.DATATYPE_MOVEMENT;
    }

    @Override
    public Run buildRun() {
        Run run = new Run();
        run.setTime((long) mTime);
        return run;
    }

    public static MovementRunEntryFragment newInstance(int time) {
        MovementRunEntryFragment frag = new MovementRunEntryFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_TIME, time);
        frag.setArguments(args);

        return frag;
    }
}
