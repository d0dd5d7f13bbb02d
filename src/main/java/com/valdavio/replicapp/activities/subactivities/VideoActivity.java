/*
 * Plays one video full-screen from a URL given in the launch extras, with a spinning splash shown
 * until the player is prepared. Metadata from the extras is kept in fields and passed to two
 * analytics events: PLAY_VIDEO when playback is started and END_VIDEO on completion. onStart sets
 * up the VideoView and then loads it, while pause, resume and stop drive that same view. The
 * activity closes itself with RESULT_OK on completion or back, and with RESULT_CANCELED on a
 * player error.
 */
package com.valdavio.replicapp.activities.subactivities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.comscore.analytics.comScore;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;

public class VideoActivity extends Activity
{
	/**
	 * Assigned in configVideo on each onStart and set to null in onDestroy; onPause, onResume and
	 * onStop all rely on it.
	 */
	private VideoView currentVideo;
	private String urlVideo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_detail);
		
		// getExtras() must be non-null, so the launching intent has to carry extras, with "url"
		// holding the video address. Missing keys simply leave their fields null.
		urlVideo = getIntent().getExtras().getString("url");
		this.description = getIntent().getExtras().getString("description");
		this.programContent = getIntent().getExtras().getString("programContent");
		this.mode = getIntent().getExtras().getString("mode");
		this.duration = getIntent().getExtras().getString("duration");

		publiButton = (Button) findViewById(R.id.publiButton);
		
	}
	
	/**
	 * Values passed as they are into both analytics events; they may be null if the launcher left
	 * them out.
	 */
	private String description;
	private String programContent;
	private String mode;
	private String duration;
	private Button publiButton;

	/*
	 * onStart
	 */
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// configVideo must run first, since it finds the VideoView that loadVideo then uses.
		// Because this runs on every onStart, returning after onStop loads the URI again.
		configVideo();
		loadVideo();
	}
	
	/*
	* Pause Video
	*/
	
	protected void onPause(){
		super.onPause();
		currentVideo.pause();
		comScore.onExitForeground();
	}
	
	/*
	* Resume Video
	*/

	protected void onResume(){
		super.onResume();
		// Resumes playback paused by onPause. On first display it follows the start() already
		// issued by loadVideo.
		currentVideo.start();
		comScore.onEnterForeground();
	}
	
	/*
	* Stop Video
	*/
	
	protected void onStop(){
		super.onStop();
		// Releases playback resources; onStart loads the URI again if the activity becomes visible
		// once more.
		currentVideo.stopPlayback();
	}
	
	/*
	* Destroy
	*/
	
	protected void onDestroy(){
		super.onDestroy();
		currentVideo.destroyDrawingCache();
		currentVideo = null;
	}
	
	@Override
	public void onBackPressed(){
		
		onBackPressedOk();
	}
	
	private void onBackPressedOk()
	{
		// The result is set before super.onBackPressed so the code is in place when the activity
		// finishes.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	private void onBackPressedError()
	{
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	private void configVideo(){
		currentVideo = (VideoView) findViewById(R.id.video);
		//Set the video layout params
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);  
		currentVideo.setLayoutParams(param);
		//Set the media controller buttons
	
		MediaController mediacontroller;
		mediacontroller = new MediaController(this);
		mediacontroller.setAnchorView(currentVideo);
		// The controller is anchored to the VideoView so its playback controls are positioned over
		// the video.
		mediacontroller.setClickable(false);
		
		currentVideo.setMediaController(mediacontroller);
	}
	
	private void loadVideo(){
		
		// publiButton is hidden every time a video is loaded.
		publiButton.setVisibility(View.GONE);
		
		currentVideo.setVideoURI(Uri.parse(urlVideo));
		currentVideo.requestFocus();
		final RotateAnimation rotateAnimation = configureLoadingSplash();
		// Listeners are registered before start() so the prepare, completion and error callbacks
		// cannot be missed.
		currentVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				stopSplashAnimating(rotateAnimation);
			}
		});
	
		currentVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// BEGIN OMNITURE
				OmnitureDAO.sendStaticsForEventVideo("END_VIDEO",OmnitureDAO.getProperty("player"), "",VideoActivity.this.description, VideoActivity.this.mode,VideoActivity.this.programContent,"", OmnitureDAO.getOmnitureStreamingVideo(), VideoActivity.this.duration,"","anonimo");
				// END OMNITURE
				onBackPressedOk();
			}
		});
		
		currentVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		    @Override
		    public boolean onError(MediaPlayer mp, int what, int extra) {
		    	onBackPressedError();
		        // Returning true marks the error as handled, so MediaPlayer does not also call the
		        // completion listener, and no END_VIDEO event is sent for a failed video.
		        return true;
		    }
		});
		
		// BEGIN OMNITURE
		OmnitureDAO.sendStaticsForEventVideo("PLAY_VIDEO",OmnitureDAO.getProperty("player"), "",this.description, this.mode,this.programContent,"", OmnitureDAO.getOmnitureStreamingVideo(), this.duration,"","anonimo");
		// END OMNITURE
		
		currentVideo.setOnTouchListener(null);
		currentVideo.start();
		
	}
	
	/*
     * Splash
     */

    private RotateAnimation configureLoadingSplash() {
        ImageView splashIcon = (ImageView)findViewById(R.id.splashVideo);
        RotateAnimation rotateAnimation = null;
        if(splashIcon!=null){
            // Rotates one full turn around the view's centre (pivots at 0.5 of its own width and
            // height) every 1000 ms, at linear speed and without end, until stopSplashAnimating
            // cancels it.
            rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            splashIcon.setVisibility(View.VISIBLE);
            splashIcon.startAnimation(rotateAnimation);
        }

        // This is null when the layout has no splashVideo view, and stopSplashAnimating then skips
        // the cancel.
        return rotateAnimation;
    }

    private void stopSplashAnimating(RotateAnimation rotateAnimation) {
        ImageView splashIcon = (ImageView)findViewById(R.id.splashVideo);
        splashIcon.setVisibility(View.GONE);
        if(rotateAnimation!=null){
            rotateAnimation.cancel();
            splashIcon.clearAnimation();
        }
    }

}
