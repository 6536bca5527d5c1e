/*
 * Runs a timed workout. It loads the drills of one workout plan through a loader, counts down five
 * seconds before each drill, then times the drill up to its duration and shows a run-entry child
 * fragment, whose values are saved as a run. Control flows from onCreateView through startWorkout
 * and loadCursors to onLoadFinished, then from startCountdown to startDrill, and from the next or
 * end button to measureRun; the save button then either counts down into the next drill or records
 * the workout and tells the listener. One Timer field serves both the countdown and the drill
 * clock: pausing cancels it and resuming builds a new one. Each tick is posted to the UI thread
 * before it touches views or counters.
 */
package com.zaldelin.pure_sweat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.activities.VideoActivity;
import com.zaldelin.pure_sweat.fragments.run_entry.RunEntryFragment;
import com.zaldelin.pure_sweat.fragments.run_entry.RunEntryFragmentFactory;
import com.zaldelin.pure_sweat.models.Run;
import com.zaldelin.pure_sweat.models.Workout;
import com.zaldelin.pure_sweat.providers.DrillProviderContract;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as the loader callbacks for the drill cursor and handles the back button so the workout is
 * not left by accident.
 */
public class WorkoutFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, BackOverrideFragment {
    /**
     * Arguments key, written by newInstance and read in onCreateView.
     */
    private static final String WORKOUT_PLAN_ID = "workout_plan_id";

    /**
     * The cursor's current row is the current drill, and every column read in this class depends
     * on it; it is null until onLoadFinished runs.
     */
    private Cursor mDrillListCursor;
    private PuresweatServiceHelper mPuresweatServiceHelper;

    private TextView mDrillTitleText;
    private TextView mClockLabel;
    private TextView mClockText;
    private Button mPauseDrillButton;
    private Button mNextDrillButton;
    private Button mSaveRunButton;
    private Button mEndWorkoutButton;
    private Button mViewVideoButton;
    /**
     * True while the run entry is shown, from measureRun until the run is saved or retried;
     * onBackPressed uses it to choose a dialog.
     */
    private boolean mMeasuringRun = false;

    private View mDrillControls;
    private View mRunControls;
    private View mDrillMonitor;
    private View mRunEntry;

    private long mWorkoutCreateTaskId;
    private String mWorkoutPlanId;
    private String mWorkoutId;
    /**
     * Index of the current drill in the cursor: reset to 0 on each load and raised by the
     * next-drill save listener.
     */
    private int mCurrentDrill;
    private boolean mWorkoutCursorLoaded;
    private boolean mDrillListCursorLoaded;
    /**
     * True from startCountdown until startDrill; resumeTimer uses it to pick which timer to
     * restart.
     */
    private boolean mCountdownStarted;

    /**
     * Seconds left before the drill starts, set to 5 by startCountdown.
     */
    private int mCountdownTime;
    /**
     * Seconds counted by ticks rather than read from the clock, so paused time is not counted.
     */
    private int mDrillTime;
    /**
     * Drill length in seconds, read from the duration column.
     */
    private long mDrillTimeLimit;
    private String mCurrentRunId;
    /**
     * Seconds since the epoch, the same unit recordRun uses for the finish time.
     */
    private long mCurrentRunStartedAt;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so every start builds a new one.
     */
    private Timer mDrillTimer;
    private TimerTask mCountdownTask;
    private TimerTask mDrillTimeTask;
    private boolean mTimerPaused;
    private OnWorkoutCompleteListener mOnWorkoutCompleteListener;
    /**
     * Set when startWorkout runs before the fragment is attached; onAttach then performs the
     * deferred load.
     */
    private boolean mReload;
    /**
     * Kept between drills and reused while the datatype stays the same.
     */
    private RunEntryFragment mRunEntryFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workout, container, false);

        mDrillTitleText = (TextView) v.findViewById(R.id.drill_title_text);
        mClockLabel = (TextView) v.findViewById(R.id.clock_label);
        mClockText = (TextView) v.findViewById(R.id.clock_text);
        mPauseDrillButton = (Button) v.findViewById(R.id.pause_drill_button);
        mDrillControls = v.findViewById(R.id.drill_controls);
        mNextDrillButton = (Button) v.findViewById(R.id.next_drill_button);
        mRunEntry = v.findViewById(R.id.run_entry);
        mRunControls = v.findViewById(R.id.run_controls);
        mSaveRunButton = (Button) v.findViewById(R.id.save_run_button);
        mDrillMonitor = v.findViewById(R.id.drill_monitor);
        mViewVideoButton = (Button) v.findViewById(R.id.view_video_button);

        mViewVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor was moved to the current drill in startCountdown, so this is that
                // drill's video.
                String drillVideoId = mDrillListCursor.getString(mDrillListCursor.getColumnIndex("video_id"));
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("video_id", drillVideoId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        });

        // The save button uses this after the next-drill button: it stops the clock, stores the
        // run for the drill still under the cursor, and only then advances the index and counts
        // down.
        final View.OnClickListener nextDrillClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseTimer();
                mMeasuringRun = false;
                recordRun();

                mCurrentDrill++;

                startCountdown();
            }
        };
        // The save button uses this after the end button or the last drill's time-out: it stores
        // the final run, then the workout's finish time, then notifies the listener.
        final View.OnClickListener endWorkoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseTimer();
                mMeasuringRun = false;
                recordRun();
                recordWorkout();
                endWorkout();
            }
        };

        // The next and end buttons both open the run entry; they differ only in which listener the
        // save button gets, so this choice decides what saving does.
        mNextDrillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSaveRunButton.setOnClickListener(nextDrillClickListener);
                measureRun();
            }
        });
        mEndWorkoutButton = (Button) v.findViewById(R.id.end_workout_button);

        mEndWorkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSaveRunButton.setOnClickListener(endWorkoutClickListener);
                measureRun();
            }
        });

        mPauseDrillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimerPaused) {
                    resumeTimer();
                }
                else {
                    pauseTimer();
                }
            }
        });

        mPuresweatServiceHelper = PuresweatServiceHelper.getInstance(getActivity());

        // Assumes the fragment was built by newInstance, which supplies the arguments.
        String workoutPlanId = getArguments().getString(WORKOUT_PLAN_ID);

        // A recreated view keeps the workout that this fragment already started.
        if (mWorkoutId == null) {
            startWorkout(workoutPlanId);
        }

        return v;
    }

    private void resumeTimer() {
        mPauseDrillButton.setText(getResources().getString(R.string.pause_drill_button));
        // The video button is offered only while paused.
        mViewVideoButton.setVisibility(View.GONE);

        // The counters are kept while paused, so the chosen timer continues from where it stopped;
        // the new timer's first tick comes a full second later.
        if (mCountdownStarted) {
            startCountdownTimer();
        } else {
            startDrillTimer();
        }

        mTimerPaused = false;
    }

    private void pauseTimer() {
        mPauseDrillButton.setText(getResources().getString(R.string.resume_drill_button));
        mViewVideoButton.setVisibility(View.VISIBLE);
        // Before the drills load no timer has been started.
        if (mDrillTimer != null) {
            // Cancel stops further ticks; purge drops the cancelled tasks from the timer's queue.
            mDrillTimer.cancel();
            mDrillTimer.purge();
        }

        mTimerPaused = true;
    }

    private void recordRun() {
        // The child fragment holds the user's entries, so measureRun must have created it first.
        Run run = mRunEntryFragment.buildRun();

        run.setId(mCurrentRunId);
        run.setDrillId(mDrillListCursor.getString(mDrillListCursor.getColumnIndex("_id")));
        run.setWorkoutId(mWorkoutId);
        run.setStartedAt(mCurrentRunStartedAt);
        run.setFinishedAt(System.currentTimeMillis() / 1000);
        // Ticked seconds, which may be less than the finish time minus the start time if the drill
        // was paused.
        run.setTime((long)mDrillTime);

        mPuresweatServiceHelper.createRun(run);
    }

    private void recordWorkout() {
        Workout workout = new Workout();
        workout.setId(mWorkoutId);
        // Only the id and the finish time are set on the workout that is passed on.
        workout.setFinishedAt(System.currentTimeMillis() / 1000);

        mPuresweatServiceHelper.persistWorkout(workout);
    }

    private void endWorkout() {
        // Without a listener the workout is still recorded, but nothing else happens.
        if (mOnWorkoutCompleteListener != null) {
            mOnWorkoutCompleteListener.onWorkoutComplete(mWorkoutId);
        }
    }

    private void measureRun() {
        mDrillControls.setVisibility(View.GONE);
        mRunControls.setVisibility(View.VISIBLE);
        mMeasuringRun = true;

        // Freezes mDrillTime while the user enters the run; if the timer is already paused, the
        // call is skipped.
        if (!mTimerPaused) {
            pauseTimer();
        }

        FragmentManager fm = this.getChildFragmentManager();

        // The entry fragment is rebuilt only when the drill's datatype differs from the one it was
        // made for; otherwise only its time is updated.
        if (mRunEntryFragment == null ||
                !mRunEntryFragment.getDatatype().equals(mDrillListCursor.getString(mDrillListCursor.getColumnIndex("datatype")))) {
            mRunEntryFragment = RunEntryFragmentFactory.getFragment(
                    mDrillListCursor.getString(mDrillListCursor.getColumnIndex("datatype")),
                    mDrillTime);
        } else {
            mRunEntryFragment.setTime(mDrillTime);
        }

        // Replaced in both cases, so the entry view shows the current fragment.
        fm.beginTransaction().replace(R.id.run_entry, mRunEntryFragment)
                .commit();

        mDrillMonitor.setVisibility(View.GONE);
        mRunEntry.setVisibility(View.VISIBLE);
    }

    public void startWorkout(String workoutPlanId) {
        mWorkoutPlanId = workoutPlanId;
        // A new id for each start; recordRun and recordWorkout tie the runs and the finish time to
        // it.
        mWorkoutId = UUID.randomUUID().toString();
        // Loaders need an attached fragment, so before attachment the load waits for onAttach.
        if (isAdded()) {
            loadCursors();
        } else {
            mReload = true;
        }
    }

    private void loadCursors() {
        // Load drills and initialize workout

        mWorkoutCursorLoaded = false;
        // Reset so a reload starts from a clean state.
        mDrillListCursorLoaded = false;
        mCountdownStarted = false;

        // Loader id 0; if a loader with this id already exists it is reused rather than created
        // again.
        getLoaderManager().initLoader(0, null, this);

        // The workout is created through the service helper while the drills load; the returned
        // task id is stored.
        mWorkoutCreateTaskId = mPuresweatServiceHelper.createWorkout(mWorkoutPlanId, mWorkoutId);
    }

    private void startCountdown() {
        mCountdownStarted = true;
        mTimerPaused = false;

        mRunControls.setVisibility(View.GONE);
        mDrillControls.setVisibility(View.GONE);
        mRunEntry.setVisibility(View.GONE);
        mDrillMonitor.setVisibility(View.VISIBLE);

        // Moving the cursor here makes this drill's row the one that later column reads see.
        mDrillListCursor.moveToPosition(mCurrentDrill);

        mDrillTitleText.setText(mDrillListCursor.getString(mDrillListCursor.getColumnIndex("name")));
        mClockLabel.setText(getResources().getString(R.string.drill_countdown_label));
        mPauseDrillButton.setText(getResources().getString(R.string.pause_drill_button));

        // Ticks show 4, 3, 2, 1, and the fifth tick reaches 0 and calls startDrill, so the drill
        // begins about five seconds after this.
        mCountdownTime = 5;
        mClockText.setText(Integer.valueOf(mCountdownTime).toString());

        startCountdownTimer();
    }

    private void startCountdownTimer() {
        mDrillTimer = new Timer();

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                mCountdownTime--;

                if (mCountdownTime > 0) {
                    mClockText.setText(Integer.valueOf(mCountdownTime).toString());
                } else {
                    startDrill();
                }
            }
        };

        mCountdownTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the countdown work is posted to the
                // UI thread, where views may be changed.
                getActivity().runOnUiThread(task);
            }
        };

        mDrillTimer.schedule(mCountdownTask, 1000, 1000);
    }

    private String getFormattedDrillTime() {
        // Shows the time remaining: for example, a limit of 90 and 25 elapsed seconds give a
        // difference of 65, shown as 01:05.
        long diff = mDrillTimeLimit - mDrillTime;
        long minutes = diff / 60;
        long seconds = diff % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }

    private void startDrill() {
        // On the last drill only the end button is left, so saving ends the workout.
        if (mCurrentDrill == (mDrillListCursor.getCount() - 1)) {
            mNextDrillButton.setVisibility(View.GONE);
        }

        mCurrentRunId = UUID.randomUUID().toString();
        mCurrentRunStartedAt = System.currentTimeMillis() / 1000;

        mClockLabel.setText(getResources().getString(R.string.time));
        mDrillControls.setVisibility(View.VISIBLE);
        mDrillTimeLimit = mDrillListCursor.getLong(mDrillListCursor.getColumnIndex("duration"));

        mCountdownStarted = false;
        mCountdownTask = null;

        mDrillTime = 0;
        mClockText.setText(getFormattedDrillTime());

        // The countdown timer is still scheduled when this runs, so it is cancelled before the
        // drill timer replaces it.
        if (mDrillTimer != null) {
            mTimerPaused = false;
            mDrillTimer.cancel();
            mDrillTimer.purge();
        }

        startDrillTimer();

    }

    private void startDrillTimer() {
        mDrillTimer = new Timer();

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                mDrillTime++;
                mClockText.setText(getFormattedDrillTime());

                // After the sound, the automatic click goes through measureRun, which pauses the
                // timer, so ticking stops once the limit is reached.
                if (mDrillTime >= mDrillTimeLimit) {
                    //play sound

                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), notification);
                    ringtone.play();

                    // Uses the same last-drill test as startDrill, so the click goes to whichever
                    // button is still meant for this drill.
                    if (mCurrentDrill < ((mDrillListCursor.getCount() - 1) )) {
                        mNextDrillButton.performClick();
                    } else {
                        mEndWorkoutButton.performClick();
                    }
                }
            }
        };

        mDrillTimeTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(task);
            }
        };

        mDrillTimer.schedule(mDrillTimeTask, 1000, 1000);
    }

    public void setOnWorkoutCompleteListener(OnWorkoutCompleteListener onWorkoutCompleteListener) {
        mOnWorkoutCompleteListener = onWorkoutCompleteListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Completes a load that startWorkout deferred because the fragment was not attached yet.
        if (mReload) {
            mReload = false;
            loadCursors();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Each column named here is read by name elsewhere in this class.
        String[] projection = {
                "_id",
                "name",
                "category",
                "datatype",
                "duration",
                "video_id"
        };
        // Limits the drills to those of the plan that startWorkout stored.
        Uri drillsUri = DrillProviderContract.buildScopedUri(mWorkoutPlanId);
        return new CursorLoader(getActivity(),
                drillsUri,
                projection,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Each delivery restarts from the first drill and begins a countdown, even when earlier
        // drills are done.
        mDrillListCursor = cursor;
        mDrillListCursorLoaded = true;
        mCurrentDrill = 0;
        startCountdown();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onBackPressed() {
        // Three cases: during the countdown, while a run is being entered, or otherwise while a
        // drill runs or before the drills have loaded.
        if (mCountdownStarted) {
            pauseTimer();
            new AlertDialog.Builder(getActivity())
                    .setMessage("Are you sure you want to end this workout?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Ending from here stores the workout's finish time but no run
                                    // for the current drill.
                                    recordWorkout();
                                    endWorkout();
                                }
                            })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            resumeTimer();
                        }
                    }).show();
        } else if (mMeasuringRun) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Do you want to retry this drill?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retry keeps mCurrentDrill, so the same drill counts down
                                    // again; startDrill gives it a new run id and start time.
                                    mMeasuringRun = false;
                                    startCountdown();
                                }
                            })
                    .setNegativeButton("No", null).show();
        } else {
            pauseTimer();
            new AlertDialog.Builder(getActivity())
                    .setMessage("Are you sure you want to end this workout?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    recordWorkout();
                                    endWorkout();
                                }
                            })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Before the drills load there is no drill to go on with.
                            if (mDrillListCursorLoaded) {
                                resumeTimer();
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onDestroy() {
        // The timer's thread would go on ticking into an activity that is gone.
        if (mDrillTimer != null) {
            mDrillTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The plan id travels in the arguments, which the fragment keeps when it is recreated, rather
     * than in a field.
     */
    public static WorkoutFragment newInstance(String workoutPlanId) {
        WorkoutFragment fragment = new WorkoutFragment();
        Bundle args = new Bundle();
        args.putString(WORKOUT_PLAN_ID, workoutPlanId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host receives the workout id after the finish time has been sent to the service helper.
     */
    public interface OnWorkoutCompleteListener {
        public void onWorkoutComplete(String workoutId);
    }
}
