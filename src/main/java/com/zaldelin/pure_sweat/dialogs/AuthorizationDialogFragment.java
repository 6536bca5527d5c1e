/*
 * Shows a non-cancelable dialog that asks for a workout plan's password and sends it through
 * PuresweatServiceHelper.authorizeWorkoutPlan, keeping the returned request id. Results arrive as
 * broadcasts, which are received only between onResume and onPause and matched against that id. A
 * 403 result shows an invalid password message and leaves the dialog open. A 201 result notifies
 * the listener, marks the dialog authorized and dismisses it. Cancelling before authorization
 * finishes the hosting activity.
 */
package com.zaldelin.pure_sweat.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

/**
 * This dialog prompts the user for a workout plan password. The dialog is kept from
 * closing automatically by attaching the positive button's click listener in the
 * AlertDialog's OnShowListener.
 */

public class AuthorizationDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {
    private static final String ARG_WORKOUT_PLAN_ID = "workout_plan_id";

    private OnAuthorizationChangeListener mOnAuthorizationChangeListener;
    private EditText mPasswordField;
    private TextView mErrorText;
    private String mWorkoutPlanId;
    private PuresweatServiceHelper mPuresweatServiceHelper;
    /**
     * Zero until the first submit. The receiver treats zero as meaning no request has been sent
     * yet.
     */
    private long mRequestId;
    /**
     * onCancel reads this to decide whether a cancel should finish the activity.
     */
    private boolean mAuthorized;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_authorization, null);
        mPasswordField = (EditText) v.findViewById(R.id.password_field);
        mErrorText = (TextView) v.findViewById(R.id.error_text);
        builder.setView(v)
                .setPositiveButton(R.string.authorize_button, null);
        AlertDialog dialog = builder.create();
        // Back presses and touches outside the dialog do not close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(this);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0. That never matches, because the check also requires
                // mRequestId to be nonzero.
                long resultRequestId = intent.getLongExtra(PuresweatServiceHelper.EXTRA_REQUEST_ID, 0L);
                if (mRequestId != 0 && resultRequestId == mRequestId) {
                    // result belongs to this dialog's authorization request, once one was sent
                    int resultCode = intent.getIntExtra(PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
                    // Result codes other than 403 and 201 are ignored, leaving the dialog open and
                    // the error text unchanged.
                    if (resultCode == 403) {
                        mErrorText.setText(getResources().getString(R.string.invalid_password_error));
                    }
                    else if (resultCode == 201) {
                        if (mOnAuthorizationChangeListener != null) {
                            mOnAuthorizationChangeListener.onAuthorizationSuccess(mWorkoutPlanId);
                        }
                        mAuthorized = true;
                        AuthorizationDialogFragment.this.dismiss();
                    }
                }
            }
        };

        return dialog;
    }

    @Override
    public void onResume()
    {
        // Registering here and unregistering in onPause pairs each registration with one removal.
        // Results broadcast while the fragment is paused are not seen.
        IntentFilter intentFilter = new IntentFilter(PuresweatServiceHelper.ACTION_REQUEST_RESULT);
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        mPuresweatServiceHelper = PuresweatServiceHelper.getInstance(getActivity());
        // The plan id comes from the arguments that getInstance sets. A fragment built without
        // them has nothing to read here.
        mWorkoutPlanId = getArguments().getString(ARG_WORKOUT_PLAN_ID);
        Button positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = mPasswordField.getText().toString();
                // An empty password shows the presence error and sends nothing. Each non-empty
                // submit replaces mRequestId, so only the latest request's result is acted on.
                if (password.length() > 0) {
                    mRequestId = mPuresweatServiceHelper.authorizeWorkoutPlan(mWorkoutPlanId,
                            mPasswordField.getText().toString());
                }
                else {
                    mErrorText.setText(getResources().getString(R.string.presence_error));
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // if the dialog hasn't been authorized, and a user is trying to cancel
        // the dialog, finish the parent activity. This effectively makes this
        // dialog modal
        if (!mAuthorized) {
            getActivity().finish();
        }
    }

    public void setOnAuthorizationChangeListener(OnAuthorizationChangeListener onAuthorizationChangeListener) {
        this.mOnAuthorizationChangeListener = onAuthorizationChangeListener;
    }

    /**
     * Stores the workout plan id in the fragment arguments, which Android keeps when it re-creates
     * the fragment.
     */
    public static AuthorizationDialogFragment getInstance(String workoutPlanId) {
        AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WORKOUT_PLAN_ID, workoutPlanId);
        authorizationDialogFragment.setArguments(args);
        return authorizationDialogFragment;
    }

    public interface OnAuthorizationChangeListener {

        public void onAuthorizationSuccess(String workoutPlanId);

        public void onAuthorizationFailure(String workoutPlanId);
    }
}
