/*
 * Decides where a launch goes: it shows the boot fragment, registers the consumer through the
 * service helper if the AuthorizationManager says it is not registered, then shows the login
 * fragment or opens MainActivity depending on whether a user is logged in. Requests run in the
 * background and report back as ACTION_REQUEST_RESULT broadcasts carrying a request ID and result
 * code. The activity keeps the ID of each request it sent and matches incoming broadcasts against
 * those IDs. A 201 code moves the flow one step forward.
 */
package com.zaldelin.pure_sweat.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat.fragments.BootFragment;
import com.zaldelin.pure_sweat.fragments.LoginFragment;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

public class BootActivity extends FragmentActivity {

	public final static String TAG = "BootActivity";
	
	private BroadcastReceiver mRequestReceiver;
	private LoginFragment mLoginFragment;
	private BootFragment mBootFragment;
	/**
	 * IDs returned by the service helper, or null before any request is sent; they tie result
	 * broadcasts back to the request and prevent a second request while one is still pending.
	 */
	private Long mConsumerRequestId, mUserRequestId;

	private PuresweatServiceHelper mPuresweatServiceHelper;
	private AuthorizationManager mAuthorizationManager;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);
		FragmentManager fm = getSupportFragmentManager();

		if (mBootFragment == null) {
			mBootFragment = BootFragment.newInstance();
		}

		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			fm.beginTransaction().add(R.id.fragment_container, mBootFragment)
					.commit();
		}

		mPuresweatServiceHelper = PuresweatServiceHelper.getInstance(this);
		mAuthorizationManager = AuthorizationManager
				.getInstance(getApplicationContext());
		// This only creates the receiver; onResume registers it, and onResume always runs after
		// onCreate, so the result of the registration request sent by checkConsumer is heard once
		// the activity is resumed.
		registerReceivers();
		checkConsumer();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; results broadcast while the activity is paused
		// are not received.
		unregisterReceiver(mRequestReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mRequestReceiver != null) {
			IntentFilter filter = new IntentFilter(PuresweatServiceHelper.ACTION_REQUEST_RESULT);
			registerReceiver(mRequestReceiver, filter);
		}
		super.onResume();
	}
	
	private void checkConsumer() {
		// A registered consumer goes straight to the user check; otherwise a registration is sent
		// only if no earlier one is still pending.
		if (mAuthorizationManager.registered()) {
			checkUser();
		} else if (mConsumerRequestId == null
				|| !mPuresweatServiceHelper.isRequestPending(mConsumerRequestId)) {
			mConsumerRequestId = mPuresweatServiceHelper.registerConsumer();
		}
	}

	private void checkUser() {
		if (!mAuthorizationManager.loggedIn()) {
			showLogin();
		} else {
			goToApp();
		}
	}

	private void loginUser(String email, String password) {
		if (mUserRequestId == null
				|| !mPuresweatServiceHelper.isRequestPending(mUserRequestId)) {
			mUserRequestId = mPuresweatServiceHelper.logInUser(email, password);
		}
	}

	private void registerReceivers() {
		// Intent Filter Set Up
		IntentFilter filter = new IntentFilter(PuresweatServiceHelper.ACTION_REQUEST_RESULT);
		// Create a Broadcast Receiver
		mRequestReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// == Check for the intent id
				long resultRequestId = intent.getLongExtra(
						PuresweatServiceHelper.EXTRA_REQUEST_ID, 0);
				Log.d(TAG, "Received intent " + intent.getAction()
						+ ", request ID " + resultRequestId);

				// The null check must come first: comparing a long with a null Long unboxes it and
				// would throw.
				if ((mConsumerRequestId != null)
						&& (resultRequestId == mConsumerRequestId)) {
					int code = intent.getIntExtra(
							PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
					Log.d(TAG, "Result code = " + code);
					// Any code other than 201 leaves the boot screen as it is, with no retry.
					if (code == 201) {
						checkUser();
					}
				} else if ((mUserRequestId != null)
						&& (resultRequestId == mUserRequestId)) {
					int code = intent.getIntExtra(
							PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
					Log.d(TAG, "Result code = " + code);
					if (code == 201) {
						goToApp();
					} else {
						// mLoginFragment is set here because mUserRequestId is only assigned from
						// the login listener that showLogin installs.
						mLoginFragment.setError(R.string.login_error_text);
					}
				}
			}
		};
	}

	private void showLogin() {
		FragmentManager fm = getSupportFragmentManager();

		// The fragment and its listener are created once and reused on later calls, so the
		// listener keeps the same duplicate-request guard as checkConsumer.
		if (mLoginFragment == null) {
			mLoginFragment = LoginFragment.newInstance();
			mLoginFragment.setOnLoginListener(new LoginFragment.OnLoginListener() {

				@Override
				public void onLogin(String email, String password) {
					if (mUserRequestId == null
							|| !mPuresweatServiceHelper
									.isRequestPending(mUserRequestId)) {
						mUserRequestId = mPuresweatServiceHelper.logInUser(
								email, password);
					}
				}
			});
		}

		// Replace removes the boot fragment from the container instead of stacking the login
		// fragment over it.
		fm.beginTransaction().replace(R.id.fragment_container, mLoginFragment)
				.commit();
	}

	private void goToApp() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		// Must follow startActivity to apply the slide animation to this transition.
		overridePendingTransition(R.anim.slide_down_enter,
				R.anim.slide_down_exit);
		// Finishing takes the boot screen off the task, so back from MainActivity does not return
		// here.
		finish();
	}

}
