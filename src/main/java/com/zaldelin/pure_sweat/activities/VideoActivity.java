/*
 * Streams one video by appending the "video_id" intent extra to a fixed base URL and playing it in
 * a VideoView with media controls. A buffering dialog stays up until the player reports it is
 * prepared. Like the other activities, it listens for request result broadcasts while resumed and
 * returns to BootActivity on a 401 or 403 code.
 */
package com.zaldelin.pure_sweat.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

public class VideoActivity extends Activity {

	private MediaController mMediaController;
	private ProgressDialog mProgressDialog;
	private String mVideoId;
	private VideoView mVideoView;
	private BroadcastReceiver mRequestReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);
		
		mMediaController = new MediaController(this);
		mVideoId = getIntent().getStringExtra("video_id");
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setMediaController(mMediaController);
		// The dialog is cancelable, so the user can dismiss it if buffering stalls; onPrepared
		// dismisses it otherwise.
		mProgressDialog = ProgressDialog.show(VideoActivity.this, "", "Buffering Video...", false);
	    mProgressDialog.setCancelable(true);
	    getWindow().setFormat(PixelFormat.TRANSLUCENT);
		Uri video = Uri.parse("https://s3.amazonaws.com/PureSweat/Videos/" + mVideoId);
		// Any failure while setting up the player is swallowed, leaving the dialog up until it is
		// cancelled or the activity is destroyed.
		try {		
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

	            @Override
	            public void onPrepared(MediaPlayer mp) {
	            	// Playback starts only once the player is prepared, so the dialog covers the
	            	// whole buffering time.
	            	mProgressDialog.dismiss();
	            	mVideoView.start();
	            }
	        });
			mVideoView.setVisibility(View.VISIBLE);
			mVideoView.setVideoURI(video);
		} catch (Throwable t) {}
		
		mRequestReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int code = intent.getIntExtra(
						PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
				// Forbidden or unauthorized: back to login
				if ((code == 403)
						|| (code == 401)) {
					Intent nintent = new Intent(VideoActivity.this,
							BootActivity.class);
					startActivity(nintent);
					finish();
				}
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		// A video that never got ready leaves its buffering dialog up.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; the receiver is always created in onCreate
		// before this runs.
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

}
