/*
 * Plays the video at the "url" string from the launch bundle in landscape and closes the screen
 * once playback completes. onCreate wires the VideoView, its media controller and this class as
 * completion and error listener. onStart loads the URI and starts playing. onPause saves the
 * current position and stops playback, and onResume reloads the URI, seeks to the saved position
 * and resumes. mPositionWhenPaused carries the position between those two callbacks.
 */
package com.meltavex.driving_school.ui;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

public class PlayVideo extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener{
	private VideoView mVideoView;
	private MediaController mMediaController;
	private Uri mUri;
	/**
	 * -1 means no saved position; onPause sets it and onResume uses it once, then resets it to -1.
	 */
	private int mPositionWhenPaused = -1;

	public static final String TAG = "VideoPlayer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mVideoView = (VideoView) findViewById(R.id.videoview);
		String url = super.getBundle().getString("url");
		mUri = Uri.parse(url);
		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);

	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LQUIHelper.println("onError");
		LQUIHelper.println("what==>"+what);
		// Returning false leaves the error to VideoView's own handling, which then calls
		// onCompletion, so a failed video also closes the screen.
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		LQUIHelper.println("onCompletion");
		this.finish();
	}
	@Override
	public void onStart() {
		// Runs on every start, not only the first; after a restart onResume then reloads the URI
		// again and seeks back to the saved position.
		mVideoView.setVideoURI(mUri);
		mVideoView.start();
		super.onStart();
	}
	@Override
	public void onPause() {
		// Read the position before stopPlayback, because stopping releases the player and the
		// position is lost after that.
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		Log.d(TAG,"OnStop: mPositionWhenPaused = " + mPositionWhenPaused);
		Log.d(TAG,"OnStop: getDuration  = " + mVideoView.getDuration());
		super.onPause();
	}
	@Override
	public void onResume() {

		if(mPositionWhenPaused>=0){
			// onPause released the player: open the video again and play on from there
			mVideoView.setVideoURI(mUri);
			mVideoView.seekTo(mPositionWhenPaused);
			mVideoView.start();
			mPositionWhenPaused=-1;
		}
		super.onResume();
	}
}
