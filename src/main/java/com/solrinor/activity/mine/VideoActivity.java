/*
 * Shows a guide image that, when tapped, is hidden and replaced by a VideoView playing a video
 * packaged in the app's raw resources. Completion or an error stops playback and brings the guide
 * image back. onPause stores the playback position in mSeekPosition, and the prepared listener
 * seeks to it before starting again, then clears it. The two screen conversion methods switch the
 * window's fullscreen flag, the requested orientation and the video view's layout parameters, and
 * record the result in screenState.
 */
package com.solrinor.activity.mine;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;

public class VideoActivity extends BaseActivity {
	/**
	 * Assigned by VideoActivity_ViewBinding, which writes these package-private fields directly.
	 */
	ImageView guide_img;
	VideoView mVideoView;

	private MediaController mediaController;

	private int PORT_SCREEN = 0;
	private int LAND_SCREEN = 1;
	/**
	 * Holds PORT_SCREEN (0) or LAND_SCREEN (1) and is updated at the end of each conversion
	 * method.
	 */
	private int screenState = PORT_SCREEN;

	/**
	 * Milliseconds into the video, saved by onPause; the listeners treat zero as no position to
	 * restore.
	 */
	private int mSeekPosition = 0;

	@Override
	protected void getBundleExtras(Bundle bd) {
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_video;
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void initViewsAndEvents() {
		guide_img.setVisibility(View.VISIBLE);
		guide_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guide_img.setVisibility(View.GONE);
				mVideoView.setVisibility(View.VISIBLE);
				
				try {
					// Builds an android.resource URI from the package name and the numeric id of
					// the raw prompt resource; setting it on the VideoView leads to preparation,
					// which ends in mOnPreparedListener.
					Uri uri = Uri
							.parse("android.resource://" + mContext.getPackageName()+"/raw/"+R.raw.prompt);
					mVideoView.setVideoURI(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		setupVideo();
		// The controller is used only by stopPlaybackVideo, which shows it from the completion and
		// error listeners.
		mediaController = new MediaController(mContext);
		setupVideo();
	}
	
	private void convertToPortScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		RelativeLayout.LayoutParams paramsVideoView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		mVideoView.setLayoutParams(paramsVideoView);

		screenState = PORT_SCREEN;
	}

	private void convertToLandScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = manager.getDefaultDisplay();

		Point realSize = new Point();

		// Below Jelly Bean MR1 getRealSize is not available, so getSize is used there; it excludes
		// system decoration areas.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			disp.getSize(realSize);
		} else {
			disp.getRealSize(realSize);
		}
		// The axes are crossed: a display that reports 1080 by 1920 gives the view a height of
		// 1920 and a width of 1080.
		int useWidth = realSize.y;
		int useHeight = realSize.x;

		RelativeLayout.LayoutParams paramsVideoView = (RelativeLayout.LayoutParams) mVideoView
				.getLayoutParams();
		paramsVideoView.height = useWidth;
		paramsVideoView.width = useHeight;
		// Margins are cleared so the view fills the measured size edge to edge.
		paramsVideoView.setMargins(0, 0, 0, 0);

		mVideoView.setLayoutParams(paramsVideoView);

		screenState = LAND_SCREEN;
	}
	
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mediaplayer) {
			// When the player is not playing, any saved position is applied once and cleared
			// before start, so a later preparation starts from the beginning.
			if (!mediaplayer.isPlaying()) {
				if(mSeekPosition != 0){
					// resume at the saved position
					mediaplayer.seekTo(mSeekPosition);
					mSeekPosition = 0;
				}
				mediaplayer.start();
			} else {
				// When already playing, an info listener is installed instead; for info code 3
				// with a saved position it seeks, starts and then pauses, and it reports code 3 as
				// handled. This branch does not clear mSeekPosition.
				mediaplayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					public boolean onInfo(MediaPlayer mediaplayer, int i, int j) {
						if (i == 3) {
							if(mSeekPosition != 0){
								mediaplayer.seekTo(mSeekPosition);
								mediaplayer.start();
								mediaplayer.pause();
							}
							return true;
						}
						return false;
					}
				});
			}

		}
	};
	
	private void setupVideo() {
		mVideoView.setOnPreparedListener(mOnPreparedListener);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Same teardown as the error listener: stop playback, show the controller, and
				// swap the video view back for the guide image.
				stopPlaybackVideo();
				guide_img.setVisibility(View.VISIBLE);
				mVideoView.setVisibility(View.GONE);
			}
		});

	
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopPlaybackVideo();
				guide_img.setVisibility(View.VISIBLE);
				mVideoView.setVisibility(View.GONE);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not go on to call the completion listener.
				return true;
			}
		});
	}
	
	
	private void stopPlaybackVideo() {
		// Exceptions from stopPlayback or show are printed and swallowed, so the listeners still
		// go on to restore the guide image.
		try {
			mVideoView.stopPlayback();
			mediaController.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The position is saved only when the VideoView can pause; otherwise mSeekPosition keeps
		// its previous value.
		if (mVideoView.canPause()) {
			mSeekPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

}
