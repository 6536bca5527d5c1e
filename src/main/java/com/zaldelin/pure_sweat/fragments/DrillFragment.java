/*
 * Shows one drill's name and description from the drill content provider, with buttons for the
 * next drill, starting the workout and playing the video. The drill comes from the arguments set
 * in newInstance, or later from setDrill, which restarts loader 0. If the fragment is not attached
 * yet, mReload defers that restart to onAttach. onLoadFinished fills the text fields and keeps the
 * video id that playVideo sends to VideoActivity. The next-drill and start-workout actions go to
 * listeners set from outside, and a click does nothing while its listener is unset.
 */
package com.zaldelin.pure_sweat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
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
import com.zaldelin.pure_sweat.helpers.OnStartWorkoutListener;
import com.zaldelin.pure_sweat.providers.DrillProviderContract;

public class DrillFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_ALLOW_NEXT = "com.zaldelin.pure_sweat.EXTRA_ALLOW_NEXT";

    private static final double VID_RATIO = 1.77778;

    private OnNextDrillListener mOnNextDrillListener;
    private OnStartWorkoutListener mOnStartWorkoutListener;

    /**
     * Owned by the loader; onLoaderReset drops the reference when the loader lets it go.
     */
    private Cursor    mDrillCursor;

    private String    mDrillId;
    private String    mWorkoutPlanId;
    /**
     * Filled from the first row each time a load finishes, so it holds nothing before the first
     * load.
     */
    private String    mDrillVideoId;
    private boolean   mAllowNext;
    /**
     * Set by setDrill while the fragment is not added; onAttach clears it and runs the restart.
     */
    private boolean   mReload = false;

    private Button    mNextDrillButton;
    private Button    mStartWorkoutButton;
    private Button    mPlayVideoButton;

    private TextView  mDrillTitleText;
    private TextView  mDrillDescriptionText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_drill, container, false);

        mDrillTitleText = (TextView) v.findViewById(R.id.drill_title_text);
        mDrillDescriptionText = (TextView) v.findViewById(R.id.drill_description_text);

        mNextDrillButton = (Button) v.findViewById(R.id.next_drill_button);
        mNextDrillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNextDrillListener != null) {
                    mOnNextDrillListener.onNextDrill();
                }
            }
        });

        // On a first creation mAllowNext is still false here; the setDrill call below sets the
        // visibility again from the arguments.
        if (mAllowNext) {
            mNextDrillButton.setVisibility(View.VISIBLE);
        } else {
            mNextDrillButton.setVisibility(View.GONE);
        }

        mStartWorkoutButton = (Button) v.findViewById(R.id.start_workout_button);
        mStartWorkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStartWorkoutListener != null) {
                    // Sends the plan id held now, so after setDrill the newer plan is used.
                    mOnStartWorkoutListener.onStartWorkout(mWorkoutPlanId);
                }
            }
        });

        mPlayVideoButton = (Button) v.findViewById(R.id.play_video_button);
        mPlayVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        // Keys match the ones newInstance writes.
        Bundle args = getArguments();
        String workoutPlanId = args.getString("workout_plan_id");
        String drillId = args.getString(BaseColumns._ID);
        boolean allowNext = args.getBoolean(EXTRA_ALLOW_NEXT);
        // Only when no plan is held yet, so a drill set later by setDrill is not replaced by the
        // original arguments when the view is rebuilt.
        if (mWorkoutPlanId == null) {
            setDrill(workoutPlanId, drillId, allowNext);
        }

        return v;
    }

    /**
     * Touches mNextDrillButton, so the view must already be created.
     */
    public void setDrill(String workoutPlanId, String drillId, boolean allowNext) {
        mWorkoutPlanId = workoutPlanId;
        mDrillId = drillId;
        mAllowNext = allowNext;
        if (mAllowNext) {
            mNextDrillButton.setVisibility(View.VISIBLE);
        } else {
            mNextDrillButton.setVisibility(View.GONE);
        }
        // getLoaderManager needs an attached fragment; otherwise the restart waits for onAttach.
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            mReload = true;
        }
    }

    private void updateDrillFields() {
        // Indexes are looked up by the names asked for in onCreateLoader's projection.
        int titleIndex = mDrillCursor.getColumnIndex("name");
        int descriptionIndex = mDrillCursor.getColumnIndex("description");
        int videoIndex = mDrillCursor.getColumnIndex("video_id");
        // Only the first row is read.
        mDrillCursor.moveToFirst();
        mDrillTitleText.setText(mDrillCursor.getString(titleIndex));
        mDrillDescriptionText.setText(mDrillCursor.getString(descriptionIndex));
        mDrillVideoId = mDrillCursor.getString(videoIndex);
    }

    private void playVideo() {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        // mDrillVideoId comes from the last finished load.
        intent.putExtra("video_id", mDrillVideoId);
        startActivity(intent);
        // Called right after startActivity so the slide animations apply to this transition.
        getActivity().overridePendingTransition(
                R.anim.slide_left_enter,
                R.anim.slide_left_exit);
    }

    public void setOnStartWorkoutListener(OnStartWorkoutListener onStartWorkoutListener) {
        mOnStartWorkoutListener = onStartWorkoutListener;
    }

    public void setOnNextDrillListener(OnNextDrillListener onNextDrillListener) {
        mOnNextDrillListener = onNextDrillListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Clearing the flag first keeps a later attach from restarting the loader again.
        if (mReload) {
           mReload = false;
           getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String[] projection = { BaseColumns._ID
                              , "name"
                              , "description"
                              , "video_id"
                              , "category"
                              , "datatype"
                              , "duration" };

        // The drill id is appended as the last path segment, e.g. drill "42" gives CONTENT_URI/42.
        Uri uri = DrillProviderContract.CONTENT_URI.buildUpon().appendPath(mDrillId).build();
        return new CursorLoader(getActivity(), uri, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Kept so updateDrillFields can read it; the loader keeps ownership.
        mDrillCursor = cursor;
        updateDrillFields();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mDrillCursor = null;
    }

    /**
     * Stores the values under the keys onCreateView reads back.
     */
    public static DrillFragment newInstance(
            String workoutPlanId, String drillId, boolean allowNext) {
        DrillFragment fragment = new DrillFragment();
        Bundle args = new Bundle();
        args.putString(BaseColumns._ID, drillId);
        args.putString("workout_plan_id", workoutPlanId);
        args.putBoolean(EXTRA_ALLOW_NEXT, allowNext);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnNextDrillListener {
        public void onNextDrill();
    }

}
