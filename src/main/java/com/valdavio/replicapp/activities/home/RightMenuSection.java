/*
 * Drives the right-hand player panel of the home screen. The constructor binds the panel's views
 * once: track info, cover, play/pause, volume, seek bar, low-delay controls and a bottom list.
 * After that the panel follows the AudioPlayerDAO, GridDAO, LiveEventsDAO and RemoteConfigDAO
 * singletons through listener callbacks. Those callbacks and user clicks both write a few shared
 * flags (isLiveEventsShowing, playButtonIsShown, shouldReloadAlternativeLivesList,
 * shouldPlayMainStreaming, shouldUpdateTrackInfo), which decide the button's icon and which bottom
 * list is rebuilt. The bottom list shows either alternative live events or the stored playlist,
 * and both are built by inflating every adapter row straight into a LinearLayout.
 * configureListeners must be called before any callback arrives, and removeListeners (or
 * removeView) undoes it, because the singletons keep a reference to this section.
 */
package com.valdavio.replicapp.activities.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.fragments.LowDelayDialogFragment;
import com.valdavio.replicapp.activities.subactivities.VideoActivity;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.DatabaseManagerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.LiveEventsDAO;
import com.valdavio.replicapp.dao.reader.LowDelayDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.PlaylistDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.ImageUtils;
import com.valdavio.replicapp.utils.NetworkUtils;
import com.valdavio.replicapp.utils.SocialNetworkUtils;
import com.valdavio.replicapp.utils.image.ImageLoader;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Section in the right menu.
 */
public class RightMenuSection implements
									AudioPlayerDAO.NowPlayingTrackReaderListener,
									AudioPlayerDAO.StreamingPlayerListener,
									AudioPlayerDAO.AudioPlayerListener, 
									AudioPlayerDAO.UpdatePlayingSeekBarListener,
									GridDAO.RequestGridListener, 
									LiveEventsDAO.RequestLiveEventsListener, 
									RemoteConfigDAO.RequestChangeStationListener {

	/**
	 * Callback pair for reporting a chosen delay value, or that the delay was stopped.
	 */
	public static interface OnFinishSetLowDelayValue {
		void onSetDelayValue( int delayValue );
		void onStopDelayValue();
	}

	
	ImageLoader imageLoader;
	Context mContext = null;
	protected View mView;
	/**
	 * Set by startPlaying and by pausePlayingForPlayingVideo, and read and cleared by
	 * continuePlayingAfterPlayingVideo, which resumes audio after a video only while it is true.
	 */
	protected boolean shouldContinuePlayingAfterVideo = false;
	/**
	 * Selects the bottom list: true means alternative live events, false means the playlist.
	 * configureRightMenuPlayer sets it to true before configureRightMenuBottomSection reads it
	 * during construction.
	 */
	protected boolean isLiveEventsShowing;
	/**
	 * Looked up lazily the first time configurePlaylist runs, so it stays null until then; that is
	 * why other methods null-check it before hiding it.
	 */
	protected LinearLayout playlistView;
	/**
	 * Looked up lazily by configureAlternativeLivesList and null until then;
	 * enable/disableAlternativeLivesList do nothing while it is null.
	 */
	protected LinearLayout alternativeLivesListView;
	protected AlternativeLivesAdapter alternativeLivesAdapter;
	protected PlayistAdapter playistAdapter;
	// Formatters
	DateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat hourFormatter = new SimpleDateFormat("HH:mm");
    RotateAnimation rotateAnimation;
    // Other
    protected boolean isSeeking;
    HomePageActivity mParentActivity;
	/**
	 * Seek position in seconds, written both by the seek bar's onProgressChanged and by
	 * onUpdateSeekBar from the player. When the user releases the thumb, it is the value sent to
	 * seekCurrentTrackToSeconds.
	 */
	private int currentTrackPlayingSeconds;
	/**
	 * Upper bound used by updateSeekBarToCurrentTime to clamp the position; set by
	 * updateSeekBarMaxPlayingTime.
	 */
	private int currentTrackMaxSeconds = 0;
	protected boolean isPlayingPodcast = false;
	protected boolean seekBarIsShown;
	protected boolean shouldPlayMainStreaming;
	/**
	 * True while the player shows the app/station placeholder because no track was available, so
	 * onSuccessRequestGrid and onSuccessRequestLiveEvents may replace it with real track info.
	 */
	protected boolean shouldUpdateTrackInfo = true;
	/**
	 * Set when playback is switched from this panel. The next start, stop or failure callback
	 * rebuilds the alternative lives list and clears it.
	 */
	protected boolean shouldReloadAlternativeLivesList = false;
	/**
	 * Tracks which icon the shared play/pause button shows, not whether it is enabled: true for
	 * the play icon, false for the pause icon. playButtonPressed reads it to choose between
	 * starting and pausing.
	 */
	private boolean playButtonIsShown = true;
	private boolean isPlayingAlarm = false;
	
	/**
	 * Whether the last live-events result was empty. bottomContainer visibility changes only when
	 * this flips, and configureAlternativeLivesList does nothing while it is true.
	 */
	private boolean noLiveEvents = false;
	private int valueDelay = 0;
	
	/**
	 * Builds the whole panel right away through configureRightMenu, which can auto-start the main
	 * stream. Listener registration is separate: call configureListeners afterwards.
	 */
	public RightMenuSection(HomePageActivity parent, Context context, View view, boolean isPlayingAlarm) {
		mParentActivity = parent;
        mContext = context;
        this.mView = view;
        // Assigned before configureRightMenu because configureRightMenuPlayer reads it to decide
        // whether auto-play may start the stream.
        this.isPlayingAlarm = isPlayingAlarm;
        configureRightMenu();
	}
	
	/**
	 * Registers this section with seven listener lists on four singletons. Pair it with
	 * removeListeners so the singletons stop calling back into a panel that is gone.
	 */
	public void configureListeners(){
		// Add listeners
		AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);
		AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
		AudioPlayerDAO.getInstance().addNowPlayingTrackReaderListener(this);
		AudioPlayerDAO.getInstance().addUpdatePlayingSeekBarListener(this);
		GridDAO.getInstance().addListener(this);
		LiveEventsDAO.getInstance().addRequestLiveEventsListener(this);
		RemoteConfigDAO.getInstance().addChangeStationListener(this);
	}
	
	/**
	 * Updates the right menu with the player status.
	 */
	public void updateRightMenu() {
		// Re-syncs the panel with the player's current state. A track that is neither the main
		// stream nor a live event is treated as a podcast: updatePodcastInPlayer shows it,
		// switches to playlist mode and arms shouldPlayMainStreaming.
		NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
		if (nowPlayingTrack != null) {
			if (!AudioPlayerDAO.getInstance().isPlayingMainStream() && !nowPlayingTrack.isLiveEvent()) {
				// Playing a podcast
				updatePodcastInPlayer(nowPlayingTrack);
			} else{
				// Playing main streaming
				updatePlayerInfo(nowPlayingTrack);
			}
		}
		boolean isPlayingAudio = AudioPlayerDAO.getInstance().isPlayingAudio();
		// A pending main-stream request takes precedence over the playing state. It shows a
		// disabled pause icon and leaves the low-delay button untouched, so the user cannot tap
		// until a start or failure callback re-enables the button.
		if (AudioPlayerDAO.getInstance().isRequestingMainStream()) {
			disablePauseButton();
		} else if (isPlayingAudio) {
			enablePauseButton();
			enableDisableLowDelayButton( true );
		} else {
			enablePlayButton();
			enableDisableLowDelayButton( true );
		}
	}
	
	/**
	 * Mirror of configureListeners; removes this section from the same seven lists.
	 */
	public void removeListeners(){
		// Remove listeners
		AudioPlayerDAO.getInstance().removeStreamingPlayerListener(this);
		AudioPlayerDAO.getInstance().removeAudioPlayerListener(this);
		AudioPlayerDAO.getInstance().removeNowPlayingTrackReaderListener(this);
		AudioPlayerDAO.getInstance().removeUpdatePlayingSeekBarListener(this);
		GridDAO.getInstance().removeListener(this);
		LiveEventsDAO.getInstance().removeRequestLiveEventsListener(this);
		RemoteConfigDAO.getInstance().removeChangeStationListener(this);
	}
	
	/**
	 * Configures the right menu.
	 */
	protected void configureRightMenu() {
		// The player part runs first because it sets isLiveEventsShowing and starts the loading
		// spinner, and configureRightMenuBottomSection depends on both.
		configureRightMenuTopButtons();
		configureRightMenuPlayer();
		configureRightMenuBottomSection();
	}
	
	/**
	 * Only unregisters listeners; the views themselves are left as they are.
	 */
	public void removeView(){
		removeListeners();
	}
	
	/**
	 * Configures the top buttons of the right menu: the playlist toggle
	 * button and the share button.
	 */
	void configureRightMenuTopButtons() {
		ImageButton playListButton = (ImageButton)mView.findViewById(R.id.playListButton);
		playListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				togglePlayerMode();
			}
		});
		// Hidden when remote config disables the playlist. showLiveEventsMode repeats this check,
		// while showPlaylistMode makes the button visible again.
		if (!RemoteConfigDAO.getInstance().isPlaylistAvailable()) {
			playListButton.setVisibility(View.GONE);
		}
		ImageButton shareButton = (ImageButton)mView.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shares whatever the player reports at click time, which may differ from what is
				// displayed; with no current track the click does nothing.
				NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
				if (nowPlayingTrack != null) {
					ShareItem item = new ShareItem(mContext, nowPlayingTrack);
					// The analytics share event is sent before the item is handed to
					// SocialNetworkUtils, using the same message text.
					OmnitureDAO.sendShareRRSS(item.getMessage(), null, "anonimo");
					SocialNetworkUtils.shareContent(mContext, item);
				}
			}
		});
	}
	
	/**
	 * Configures the player in the right menu.
	 */
	void configureRightMenuPlayer() {
		// Song title
		final TextView songTitle = (TextView)mView.findViewById(R.id.songTitle);
		FontUtils.setCustomfont(mContext, songTitle, "RobotoRegular");
		String color = RemoteConfigDAO.getInstance().getSelectedStationDetail().getPlayerTextColor1();
		if ((color != null) && (! color.equalsIgnoreCase(""))) {
		}
		// Album name
		final TextView albumTitle = (TextView)mView.findViewById(R.id.albumTitle);
		FontUtils.setCustomfont(mContext, albumTitle, "RobotoLight");
		if ((color != null) && (! color.equalsIgnoreCase(""))){
		}
		// Seekbar
		final TextView playingTimeLabel = (TextView)mView.findViewById(R.id.playingTimeLabel);
		FontUtils.setCustomfont(mContext, playingTimeLabel, "RobotoRegular");
		TextView minPlayingTimeLabel = (TextView)mView.findViewById(R.id.minPlayingTimeLabel);
		FontUtils.setCustomfont(mContext, minPlayingTimeLabel, "RobotoRegular");
		TextView maxPlayingTimeLabel = (TextView)mView.findViewById(R.id.maxPlayingTimeLabel);
		FontUtils.setCustomfont(mContext, maxPlayingTimeLabel, "RobotoRegular");
		// Artist name
		final TextView artistName = (TextView)mView.findViewById(R.id.artistName);
		FontUtils.setCustomfont(mContext, artistName, "RobotoLight");
		color = RemoteConfigDAO.getInstance().getSelectedStationDetail().getPlayerTextColor2();
		if ((color != null) && (! color.equalsIgnoreCase(""))){
		}
		// Configuration for the Seek bar 
		final SeekBar seekBar = (SeekBar)mView.findViewById(R.id.playingSeekBar);
    	// Max and progress start at 0 until a track with a nonzero duration calls
    	// updateSeekBarMaxPlayingTime.
    	seekBar.setMax(0);
    	seekBar.setProgress(0);
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	// Fires for user drags and for programmatic setProgress calls from
		    	// updateSeekBarToCurrentTime, so the label and currentTrackPlayingSeconds follow
		    	// both.
		    	updateSeekBarPlayingTimeLabel(playingTimeLabel, progress);
		    	currentTrackPlayingSeconds = progress;
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	System.out.println("******* onStartTrackingTouch *******");
		    	// While true, onUpdateSeekBar ignores player updates so the thumb does not jump
		    	// under the user's finger.
		    	isSeeking = true;
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	System.out.println("******* onStopTrackingTouch *******");
		    	isSeeking = false;
		    	// The seek is sent only on release, using the last position written by
		    	// onProgressChanged.
		    	AudioPlayerDAO.getInstance().seekCurrentTrackToSeconds(currentTrackPlayingSeconds);
		    }
    	});
    	// With max still 0, the clamp in updateSeekBarToCurrentTime gives position 0, so both the
    	// bar and its label read "00:00".
    	resetSeekBar();
    	// Update player info with current playing track or default
    	NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
    	// A null track here shows the placeholder built from the app and station titles (see
    	// updatePlayerInfo).
    	updatePlayerInfo(nowPlayingTrack);
		// Player paused and stopped controls
		ImageButton playButton = (ImageButton)mView.findViewById(R.id.playButton);
		playButton.setEnabled(true);
		playButton.setSelected(false);
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playButtonPressed();
			}
		});
		// Low delay controls
		quantityContainer	= mView.findViewById( R.id.quantity_container );
		quantityLowDelayText= (TextView) mView.findViewById( R.id.quantity_low_delay_text );
		normalPlayBackground= mView.findViewById( R.id.normal_play_background );
		lowDelayButton		= (ImageView)mView.findViewById(R.id.lowDelayButton);
		lowDelayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lowDelayButtonPressed();
			}
		});
		// Vol controls
		final AudioManager audioManager = (AudioManager)((Activity)mContext).getSystemService(Context.AUDIO_SERVICE);
		final SeekBar soundSeekBar = (SeekBar)mView.findViewById(R.id.soundSeekBar);
		ImageButton volumeDownButton = (ImageButton)mView.findViewById(R.id.volumeDownButton);
		volumeDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				decreaseVolume();
			}
		});
		ImageButton volumeUpButton = (ImageButton)mView.findViewById(R.id.volumeUpButton);
		volumeUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				increaseVolume();
			}
		});
		// The volume bar mirrors the device's music-stream range; for example, max 15 and current
		// 7 put the thumb at step 7 of 15.
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundSeekBar.setMax(max);
		soundSeekBar.setProgress(curVolume);
		soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				System.out.println("SeekBar value is " + progress);
				// This also fires when increaseVolume or decreaseVolume call setProgress, which
				// then sets the same volume a second time.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 1);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		// Local radio station data container
		final View localRadioStationContainer = mView.findViewById(R.id.localRadioStationContainer);
		localRadioStationContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mParentActivity.showRadioStationsModalScreen();
			}
		});
		final TextView radioStationTitle = (TextView)mView.findViewById(R.id.radioStationTitle);
		FontUtils.setCustomfont(mContext, radioStationTitle, "RobotoLight");
		color = RemoteConfigDAO.getInstance().getSelectedStationDetail().getPlayerTextColor3();
		if ((color != null) && (! color.equalsIgnoreCase(""))) {
			// Only null and empty strings are filtered out; Color.parseColor throws
			// IllegalArgumentException for any other string it cannot parse.
			radioStationTitle.setTextColor(Color.parseColor(color));
		}
		// Set loading list spinner animation
		startLoadingListSpinner();
		// Update radio station info
		updateCurrentStationInfo();
		// Configure player
		RemoteConfigDAO.getInstance().isFirstStationSelection();
		// Counts as playing the stream only when the player is on the main stream and audio is
		// actually playing.
		boolean isPlayingStreaming = 
				AudioPlayerDAO.getInstance().isPlayingMainStream() && 
				AudioPlayerDAO.getInstance().audioIsPlaying;
				
		boolean isStreamingActiveReceiver = AudioPlayerDAO.getInstance().isStreamingPreviouslyStarted();
		final boolean istAlarm = this.isPlayingAlarm;
		// Traces of this branch: with no pending request and auto-play on, a playing stream shows
		// an enabled pause button; otherwise the stream is started unless this launch came from an
		// alarm or streaming was already started earlier. With a pending request or auto-play off,
		// a disabled pause icon is shown. With auto-play on, nothing playing, and an alarm or
		// earlier start, the button keeps the enabled state set above.
		if ((!AudioPlayerDAO.getInstance().isRequestingMainStream()) && ((AudioPlayerDAO.getInstance().getAutoPlay()))) {
			if (isPlayingStreaming) {
				enablePauseButton();
				enableDisableLowDelayButton( true );
			} else if( !istAlarm  && !isStreamingActiveReceiver){
				// Calls pausePlaying(false), which updates only the UI, then requests the main
				// stream. The play and low-delay buttons stay disabled until a player callback
				// re-enables them.
				playStreamingOnPlayer();
			}
		} else {
			disablePauseButton();
		}
		// Check current showing list
		currentPlayingTrack = null;
		isLiveEventsShowing = true;
		isPlayingPodcast = false;

		// isPlayingPodcast was just cleared, so during configuration this hides the seek bar
		// container.
		if (isPlayingPodcast) {
			showSeekBarView();
		} else {
			hideSeekBarView();
		}
		isSeeking = false;
		
		// Low delay container
		lowDelayContainer 	= mView.findViewById( R.id.low_delay_container );
		checkIfShouldShowLowDelayControls();
	}
	
	/**
	 * When LowDelayDAO allows low delay, shows the low-delay container and button and hides the
	 * normal play background; otherwise it does the reverse. The label is the stored value
	 * followed by an apostrophe (5 gives "5'"), and a stored -1 falls back to the station's
	 * default value.
	 */
	public void checkIfShouldShowLowDelayControls(){
		if( LowDelayDAO.getInstance().shouldAppearLowDelay() ){
			lowDelayContainer.setVisibility( View.VISIBLE );
			lowDelayButton.setVisibility( View.VISIBLE );
			normalPlayBackground.setVisibility( View.INVISIBLE );
			// Any exception while reading the values is printed, and the label keeps its previous
			// text.
			try{
				if( LowDelayDAO.getInstance().getValueLowDelay() == -1 ){
					quantityLowDelayText.setText(
							  String.valueOf( 
									RemoteConfigDAO.getInstance().
										getSelectedStationDetail().
											getDefaultLowDelayValue() ) + "'" );
				}else{
					quantityLowDelayText.setText( String.valueOf( LowDelayDAO.getInstance().getValueLowDelay() )  + "'"  );
				}
			}catch( Exception ex ){
				ex.printStackTrace();
			}
		}else{
			lowDelayContainer.setVisibility( View.GONE );
			normalPlayBackground.setVisibility( View.VISIBLE );
		}
		if( LowDelayDAO.getInstance().shouldAppearLowDelay() && LowDelayDAO.getInstance().getIsActiveLowDelay() ){
		}
	}

	private View 			quantityContainer;
	private TextView 		quantityLowDelayText;	
	private View			lowDelayContainer;
	private ImageView		lowDelayButton;
	private View		normalPlayBackground;
	
	
	
	public void setVisibleInvisibleQuantityContainerLowDelay( boolean show ){
	}
	
	/**
	 * Same label rule as checkIfShouldShowLowDelayControls (-1 means use the station default) but
	 * leaves visibility alone; call it after the stored delay value changes.
	 */
	public void updateLowDelayIndicatorValue(){
		try{
			if( LowDelayDAO.getInstance().getValueLowDelay() == -1 ){
				quantityLowDelayText.setText(
						  String.valueOf( 
								RemoteConfigDAO.getInstance().
									getSelectedStationDetail().
										getDefaultLowDelayValue() ) + "'" );
			}else{
				quantityLowDelayText.setText( String.valueOf( LowDelayDAO.getInstance().getValueLowDelay() )  + "'"  );
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Configures the container in the bottom of the right menu.
	 */
	void configureRightMenuBottomSection() {
		// Builds the active list and hides the other one if that one has already been created.
		if (isLiveEventsShowing) {
			// Alternative lives list view
			configureAlternativeLivesList();
			if (playlistView != null) {
				playlistView.setVisibility(View.INVISIBLE);
			}
		} else {
			// Playlist
			configurePlaylist();
			if (alternativeLivesListView != null) {
				alternativeLivesListView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Changes bottomContainer visibility only when the empty/non-empty state flips. Starting from
	 * noLiveEvents false, a first empty result hides the container; a later non-empty result shows
	 * it again. A first non-empty result leaves the layout's own visibility unchanged.
	 */
	void configureAlternativeLivesView(ArrayList<LiveEvent> liveEvents) {
		LinearLayout bottomContainer = (LinearLayout)mView.findViewById(R.id.bottomContainer);
		
		if((liveEvents != null && liveEvents.size()!= 0)){
			if (bottomContainer != null && noLiveEvents) {
				bottomContainer.setVisibility(View.VISIBLE);
			}
			noLiveEvents = false;
		}else{
			if (bottomContainer != null && !noLiveEvents) {
				bottomContainer.setVisibility(View.GONE);
			}
			noLiveEvents = true;
		}
		
	}
	
	/**
	 * Hides the container again when the last result was empty; togglePlayerMode calls it because
	 * showPlaylistMode may have made the container visible.
	 */
	void configureAlternativeLivesView() {
		LinearLayout bottomContainer = (LinearLayout)mView.findViewById(R.id.bottomContainer);
		if (bottomContainer != null && noLiveEvents) {
			bottomContainer.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * A disabled low-delay button stays visible but drawn at 75% opacity.
	 */
	public void enableDisableLowDelayButton( boolean isEnable ){
		lowDelayButton.setEnabled( isEnable );
		lowDelayButton.setAlpha( isEnable?1:0.75f );
	}

	/**
	 * Configures the playlist section.
	 */
	protected void configurePlaylist() {
		// Title
		final TextView bottomSectionTitle = (TextView)mView.findViewById(R.id.bottomSectionTitle);
		FontUtils.setCustomfont(mContext, bottomSectionTitle, "RobotoRegular");
		String color = RemoteConfigDAO.getInstance().getSelectedStationDetail().getPlayerTextColor3();
		if ((color != null) && (! color.equalsIgnoreCase(""))) {
			bottomSectionTitle.setTextColor(Color.parseColor(color));
		}
		bottomSectionTitle.setText(mContext.getString(R.string.playlist_title));
		// Icon
		ImageView bottomSectionIcon = (ImageView)mView.findViewById(R.id.bottomSectionIcon);
		bottomSectionIcon.setBackgroundResource(R.drawable.icn_playlist_menustreaming02);
		// Edit button
		final ImageButton bottomSectionEditPlaylist = (ImageButton)mView.findViewById(R.id.bottomSectionEditPlaylist);
		bottomSectionEditPlaylist.setVisibility(View.VISIBLE);
		bottomSectionEditPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mParentActivity.showEditablePlaylistModalScreen();
			}
		});
		// Picture button: the picked image becomes the playlist picture (HomePageActivity.onActivityResult)
		ImageButton bottomSectionRightImage = (ImageButton)mView.findViewById(R.id.bottomSectionRightImage);
		bottomSectionRightImage.setVisibility(View.VISIBLE);
		bottomSectionRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mParentActivity.takePlaylistPictureFromDevice();
			}
		});
		// Get playlist
		ArrayList<PlaylistItem> podcasts = PlaylistDAO.getInstance().getPlaylist();
		// A null or empty playlist shows the no-content placeholder and hides the edit button.
		// Otherwise rows are rebuilt from scratch (removeAllViews, then one inflated row per
		// item), so repeated calls do not duplicate rows.
		if ((podcasts == null) || (podcasts.size() <= 0)) {
			// Looked up here too so the empty branch can hide the list even when it has never been
			// filled.
			if (playlistView == null) {
				playlistView = (LinearLayout)mView.findViewById(R.id.playlist);
			}
			playlistView.setVisibility(View.GONE);
			bottomSectionEditPlaylist.setVisibility(View.INVISIBLE);
			RelativeLayout noContentView = (RelativeLayout)mView.findViewById(R.id.noContentView);
			noContentView.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView)mView.findViewById(R.id.noContentImageView);
			imageView.setBackgroundResource(R.drawable.icn_noplaylist);
			TextView noContentTitle = (TextView)mView.findViewById(R.id.noContentTitle);
			FontUtils.setCustomfont(mContext, noContentTitle, "RobotoRegular");
			noContentTitle.setText(mContext.getResources().getString(R.string.no_playlist_title));
		} else {
			mView.findViewById(R.id.noContentView).setVisibility(View.GONE);
			// The view
			if (playlistView == null) {
				playlistView = (LinearLayout)mView.findViewById(R.id.playlist);
			}
			playlistView.removeAllViews();
			playlistView.setVisibility(View.VISIBLE);
		    playistAdapter = new PlayistAdapter(mContext, podcasts);
			for (int i = 0; i < playistAdapter.getCount(); i++) {
		        // A null convertView makes the adapter inflate a fresh row for each item; nothing
		        // is recycled, because the rows go straight into a LinearLayout.
		        View item = playistAdapter.getView(i, null, null);
		        playlistView.addView(item);
		    }
			// Update background image with last playlist picture used
			Bitmap lastPlaylistPicture = DatabaseManagerDAO.getInstance().getPlaylistPicture();
			if (lastPlaylistPicture != null) {
				updateBackgroundWithPlaylistImage(lastPlaylistPicture);
			}
		}
		// Runs in both branches, so the spinner stops even when the playlist is empty.
		stopLoadingListSpinner();
	}
	
	/**
	 * Does nothing while live events are showing; the playlist is rebuilt when showPlaylistMode
	 * next runs.
	 */
	public void updatePlaylist() {
		if (!isLiveEventsShowing) {
			configurePlaylist();
		}
	}
	
	/**
	 * Configures the list of alternative lives.
	 */
	protected void configureAlternativeLivesList() {
		// Skipped entirely while the last live-events result was empty, leaving the views as
		// configureAlternativeLivesView set them. The spinner is not stopped here; callers such as
		// onSuccessRequestLiveEvents stop it.
		if(!noLiveEvents){
			// Title
			final TextView bottomSectionTitle = (TextView)mView.findViewById(R.id.bottomSectionTitle);
			FontUtils.setCustomfont(mContext, bottomSectionTitle, "RobotoRegular");
			String color = RemoteConfigDAO.getInstance().getSelectedStationDetail().getPlayerTextColor3();
			if ((color != null) && (! color.equalsIgnoreCase(""))) {
				bottomSectionTitle.setTextColor(Color.parseColor(color));
			}
			bottomSectionTitle.setText(mContext.getString(R.string.alternative_lives_title));
			// Icon
			ImageView bottomSectionIcon = (ImageView)mView.findViewById(R.id.bottomSectionIcon);
			bottomSectionIcon.setBackgroundResource(R.drawable.icn_directos_alternativos);
			// Edit button
			ImageButton bottomSectionEditPlaylist = (ImageButton)mView.findViewById(R.id.bottomSectionEditPlaylist);
			bottomSectionEditPlaylist.setVisibility(View.INVISIBLE);
			ImageButton bottomSectionRightImage = (ImageButton)mView.findViewById(R.id.bottomSectionRightImage);
			bottomSectionRightImage.setVisibility(View.GONE);
			// Get alternative lives
			ArrayList<LiveEvent> alternativeLivesList = LiveEventsDAO.getInstance().getPlayerLiveEvents();
			if ((alternativeLivesList == null) || (alternativeLivesList.size() <= 0)) {
				if (alternativeLivesListView == null) {
					alternativeLivesListView = (LinearLayout)mView.findViewById(R.id.alternativeLivesList);
				}
				// Cleared in both branches so rows from an earlier result never remain next to the
				// placeholder.
				alternativeLivesListView.removeAllViews();
				alternativeLivesListView.setVisibility(View.GONE);
				RelativeLayout noContentView = (RelativeLayout)mView.findViewById(R.id.noContentView);
				noContentView.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView)mView.findViewById(R.id.noContentImageView);
				imageView.setBackgroundResource(R.drawable.icn_nodirectoalternativo);
				TextView noContentTitle = (TextView)mView.findViewById(R.id.noContentTitle);
				FontUtils.setCustomfont(mContext, noContentTitle, "RobotoRegular");
				noContentTitle.setText(mContext.getResources().getString(R.string.no_alternative_lives_title));
			} else {
				mView.findViewById(R.id.noContentView).setVisibility(View.GONE);
				// The view
				if (alternativeLivesListView == null) {
					alternativeLivesListView = (LinearLayout)mView.findViewById(R.id.alternativeLivesList);
				}
				alternativeLivesListView.removeAllViews();
				alternativeLivesListView.setVisibility(View.VISIBLE);
			    // A new adapter is built on every call, so its rows reflect the current list and,
			    // through their click listeners, the current events.
			    alternativeLivesAdapter = new AlternativeLivesAdapter(mContext, alternativeLivesList);
				for (int i = 0; i < alternativeLivesAdapter.getCount(); i++) {
			        View item = alternativeLivesAdapter.getView(i, null, null);
			        alternativeLivesListView.addView(item);
			    }
			}
		}				
	}
	
	/**
	 * Updates the time label value of the seek bar for the
	 * selected seek bar view.
	 * @param seconds The current position, in seconds.
	 */
	private void updateSeekBarPlayingTimeLabel(final TextView playingTimeLabel, final int seconds) {
		// Set through runOnUiThread, which runs the change immediately when the caller is already
		// on the UI thread and posts it otherwise.
		mParentActivity.runOnUiThread(new Runnable() { public void run() {
				final String value = getTimeLabelValueForSeconds(seconds);
    			playingTimeLabel.setText(value);
				}
		});
	}
	
	/**
	 * Updates the seekbar max playing time.
	 * @param seconds The max time, in seconds.
	 */
	private void updateSeekBarMaxPlayingTime(int seconds) {
    	// For example, 185 seconds sets the bar max to 185 and the max label to "03:05"; the field
    	// keeps 185 for clamping.
    	SeekBar playingSeekBar = (SeekBar)mView.findViewById(R.id.playingSeekBar);
    	playingSeekBar.setMax(seconds);
    	currentTrackMaxSeconds = seconds;
    	updateSeekBarMaxPlayingTimeLabel(seconds);
	}
	
	/**
	 * Updates the max playing time label of the seek bar.
	 * @param seconds The max time, in seconds.
	 */
	private void updateSeekBarMaxPlayingTimeLabel(int seconds) {
		// Max playing time label
		TextView maxPlayingTimeLabel = (TextView)mView.findViewById(R.id.maxPlayingTimeLabel);
		String value = getTimeLabelValueForSeconds(seconds);
		maxPlayingTimeLabel.setText(value);
	}
	
	/**
	 * Updates the current seek bar to set it in the current time.
	 */
	private void updateSeekBarToCurrentTime() {
		// Clamps to the track length: with max 185 and a reported 200, the bar sits at 185; after
		// a reset with max 0, it sits at 0.
		int timeToPosition = Math.min(currentTrackMaxSeconds, currentTrackPlayingSeconds);
    	SeekBar playingSeekBar = (SeekBar)mView.findViewById(R.id.playingSeekBar);
    	playingSeekBar.setProgress(timeToPosition);
    	TextView playingTimeLabel = (TextView)mView.findViewById(R.id.playingTimeLabel);
    	updateSeekBarPlayingTimeLabel(playingTimeLabel, timeToPosition);
	}
	
	/**
	 * Resets the seek bar, with the default values.
	 */
	private void resetSeekBar() {
		// Zeroes the position; the clamp and label update follow from updateSeekBarToCurrentTime.
		currentTrackPlayingSeconds = 0;
		updateSeekBarToCurrentTime();
	}
	
	/**
	 * Shows the seekBar view.
	 */
	private void showSeekBarView() {
		// The visibility change is posted, but seekBarIsShown changes at once, so later checks in
		// the same call see the new state.
		mParentActivity.runOnUiThread(new Runnable() { public void run() {
				mView.findViewById(R.id.seekBarContainer).setVisibility(View.VISIBLE);
				}
		});
		seekBarIsShown = true;
	}
	
	/**
	 * Hides the seekBar view.
	 */
	private void hideSeekBarView() {
		mParentActivity.runOnUiThread(new Runnable() { public void run() {
				mView.findViewById(R.id.seekBarContainer).setVisibility(View.GONE);
				}
		});
		seekBarIsShown = false;
	}
	
	/**
	 * Gets the time label value for the provided seconds.
	 * @param seconds Total time in seconds.
	 * @return The time label.
	 */
	String getTimeLabelValueForSeconds(int seconds) {
    	// Minutes are not wrapped into hours: 185 gives "03:05", and 3600 gives "60:00".
    	int labelMinutes = seconds / 60;
    	int labelSeconds = seconds % 60;
    	return String.format("%02d:%02d", labelMinutes, labelSeconds);
    }
	
	/**
	 * Starts the animation of the circular loading list spinner.
	 */
	protected void startLoadingListSpinner() {
		// noContentView is hidden at once, while the spinner starts inside the runnable. Each call
		// replaces loadingListRotateAnimation with a new animation.
		mView.findViewById(R.id.noContentView).setVisibility(View.GONE);
		mParentActivity.runOnUiThread(new Runnable() { public void run() {
				ImageView loadingListImageView = (ImageView)mView.findViewById(R.id.loadingListImageView);
				if (loadingListImageView != null) {
					// Spins around its own centre (pivot 0.5, 0.5), one full turn per 1000 ms, at
					// linear speed, repeating without end.
					loadingListRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					loadingListRotateAnimation.setInterpolator(new LinearInterpolator());
					loadingListRotateAnimation.setDuration(1000);
					loadingListRotateAnimation.setFillAfter(true);
					loadingListRotateAnimation.setFillEnabled(true);
					loadingListRotateAnimation.setRepeatCount(Animation.INFINITE);
					loadingListRotateAnimation.setRepeatMode(Animation.RESTART);
					mView.findViewById(R.id.loadingListView).setVisibility(View.VISIBLE);
	            	loadingListImageView.startAnimation(loadingListRotateAnimation);
				}
				}
		});
	}
	private RotateAnimation loadingListRotateAnimation;
	
	/**
	 * Stops the animation of the circular loading indicator view.
	 */
	protected void stopLoadingListSpinner() {
		// The animation is cancelled only if one was ever created, but loadingListView is hidden
		// either way.
		if (loadingListRotateAnimation != null) {
			loadingListRotateAnimation.cancel();
		}
		mView.findViewById(R.id.loadingListView).setVisibility(View.GONE);
	}
	
	/**
	 * Toggles the showing list.
	 */
	protected void togglePlayerMode() {
		// Flips the mode. Going to live events first re-hides an empty container, then
		// showLiveEventsMode(true) asks for fresh live events; going to the playlist calls
		// showPlaylistMode.
		isLiveEventsShowing = !isLiveEventsShowing;
		if (isLiveEventsShowing) {
			configureAlternativeLivesView();
			showLiveEventsMode(true);
		} else {
			showPlaylistMode();
		}
	}
	
	/**
	 * Switches the toggle to its playlist icon and shows the alternative lives list. The reload
	 * flag decides whether a new live-events request (with spinner) is sent.
	 */
	private void showLiveEventsMode(boolean reloadLiveEvents) {
		isLiveEventsShowing = true;
		// Update the playListButton icon
		ImageButton playListButton = (ImageButton)mView.findViewById(R.id.playListButton);
		playListButton.setBackgroundResource(R.drawable.button_right_menu_playlist);
		if (!RemoteConfigDAO.getInstance().isPlaylistAvailable()) {
			playListButton.setVisibility(View.GONE);
		}
		// Update the bottom section
		configureAlternativeLivesList();
		if (playlistView != null) {
			playlistView.setVisibility(View.GONE);
		}
		// Update player
		if (shouldPlayMainStreaming) {
			// shouldPlayMainStreaming is armed when a podcast was played from the playlist, so
			// returning to live events switches playback back to the main stream and shows the
			// grid's current show. The flag is cleared below in either case.
			playStreamingOnPlayer();
			NowPlayingTrack nowPlayingTrack = GridDAO.getInstance().nowPlayingShow();
			updatePlayerInfo(nowPlayingTrack);
		}
		shouldPlayMainStreaming = false;
		if (reloadLiveEvents) {
			requestLiveEvents();
		}
	}
	
	/**
	 * The toggle is forced visible with its streaming icon even when the playlist is unavailable,
	 * so the user can always get back. The list itself is built only when remote config allows the
	 * playlist.
	 */
	private void showPlaylistMode() {
		isLiveEventsShowing = false;
		// Update the playListButton icon
		ImageButton playListButton = (ImageButton)mView.findViewById(R.id.playListButton);
		playListButton.setVisibility(View.VISIBLE);
		playListButton.setBackgroundResource(R.drawable.button_right_menu_streaming);
		if (RemoteConfigDAO.getInstance().isPlaylistAvailable()) {
			// Re-shows the container that an empty live-events result had hidden, so the playlist
			// has room to appear.
			LinearLayout bottomContainer = (LinearLayout)mView.findViewById(R.id.bottomContainer);
			if (bottomContainer != null && noLiveEvents) {
				bottomContainer.setVisibility(View.VISIBLE);
			}
			configurePlaylist();
		}
		// Update the bottom section
		if (alternativeLivesListView != null) {
			alternativeLivesListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Raises the volume by one step unless it is already at max; for example, 7 of 15 becomes 8,
	 * and the bar is moved to match.
	 */
	public void increaseVolume() {
		final AudioManager audioManager = (AudioManager)((Activity)mContext).getSystemService(Context.AUDIO_SERVICE); 
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (curVolume != max) {
			SeekBar soundSeekBar = (SeekBar)mView.findViewById(R.id.soundSeekBar);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume + 1, 1);
			soundSeekBar.setProgress(curVolume + 1);
		}
	}
	
	/**
	 * Lowers the volume by one step unless it is already 0; the bar is moved to match.
	 */
	public void decreaseVolume() {
		final AudioManager audioManager = (AudioManager)((Activity)mContext).getSystemService(Context.AUDIO_SERVICE); 
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (curVolume != 0) {
			SeekBar soundSeekBar = (SeekBar)mView.findViewById(R.id.soundSeekBar);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume - 1, 1);
			soundSeekBar.setProgress(curVolume - 1);
		}
	}
	
	private void startAnimatingPlayer() {
	}
	
	private void stopAnimatingPlayer() {
	}
	
	/* Actions */
	
	public void playButtonPressed() {
		// Clearing the remembered track makes the next updatePlayerInfo reload the cover. With the
		// play icon shown, this starts playback after a network check; with the pause icon shown,
		// it pauses and switches low delay off.
		currentPlayingTrack = null;
		if (playButtonIsShown) {
			// Without a network, only an alert is shown and the button state is left unchanged.
			if( !NetworkUtils.isNetworkAvailable( mContext ) ){
				String alertTitle = mParentActivity.getString( R.string.attention );
				String alertMessage = mParentActivity.getString(R.string.no_connection_streaming);
				DialogUtils.showAlertDialog(mParentActivity, alertMessage, alertTitle);
			}else {
				if( LowDelayDAO.getInstance().isLowDelayMounted() ){
					
				}
				startPlaying();
			}
		} else {
			pausePlaying();
			LowDelayDAO.getInstance().setActiveLowDelay( false );
		}
	}
	
	
	
	public void lowDelayButtonPressed() {
		// mContext must be a HomePageActivity for this cast; the dialog is shown with an empty
		// tag.
		FragmentManager fm = ((HomePageActivity) mContext ).getSupportFragmentManager();
		LowDelayDialogFragment lowDelayDialogFragment = new LowDelayDialogFragment();
		lowDelayDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0 );
		lowDelayDialogFragment.show(fm, "");
	}
	
	/**
	 * Disables play and low delay until a player callback re-enables them. Depending on
	 * getForceResetAudioPlayerChangeMount, it either continues the existing player or requests a
	 * fresh stream. shouldContinuePlayingAfterVideo is armed either way.
	 */
	public void startPlaying() {
		disablePlayButton();
		enableDisableLowDelayButton( false );
		if( !AudioPlayerDAO.getInstance().getForceResetAudioPlayerChangeMount() ){	
			AudioPlayerDAO.getInstance().continuePlayingFromUserInteraction();
		}else{
			AudioPlayerDAO.getInstance().requestPlayStreamingFromUserInteraction();
		}
		shouldContinuePlayingAfterVideo = true;
	}
	
	/**
	 * Like startPlaying, but asks the player to play the streaming player directly, and does not
	 * touch shouldContinuePlayingAfterVideo.
	 */
	public void startPlayingStreaming() {
		disablePlayButton();
		enableDisableLowDelayButton( false );
		AudioPlayerDAO.getInstance().playStreamingPlayer();
	}
	
	public void pausePlaying() {
		pausePlaying( true );
	}
	
	/**
	 * Disables the button until a player callback arrives. If the main stream is playing, it shows
	 * the grid's current show. With shouldPause false only the UI changes and the player is not
	 * told to stop.
	 */
	public void pausePlaying( boolean shouldPause ) {
		disablePauseButton();
		if (AudioPlayerDAO.getInstance().mainStreamIsPlaying) {
			NowPlayingTrack nowPlayingTrack = GridDAO.getInstance().nowPlayingShow();
			updatePlayerInfo(nowPlayingTrack);
		}
		if( shouldPause )
			AudioPlayerDAO.getInstance().stopPlaying();
	}
	
	/**
	 * Arms the resume flag and pauses only when audio is playing, so a video opened while silent
	 * does not start audio afterwards.
	 */
	public void pausePlayingForPlayingVideo() {
		if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
			shouldContinuePlayingAfterVideo = true;
			pausePlaying();
		}
	}
	
	/**
	 * The flag is cleared before startPlaying, which sets it to true again; that way it is
	 * re-armed for the next video.
	 */
	public void continuePlayingAfterPlayingVideo() {
		if (shouldContinuePlayingAfterVideo) {
			shouldContinuePlayingAfterVideo = false;
			startPlaying();
		}
	}
	
	/**
	 * One ImageButton serves as both play and pause. The background picks the icon, and
	 * enabled/selected decide whether it can be tapped; the four methods below cover the four
	 * combinations.
	 */
	protected void enablePlayButton() {
		ImageButton playButton = (ImageButton)mView.findViewById(R.id.playButton);
		playButton.setBackgroundResource(R.drawable.button_player_play);
		playButton.setEnabled(true);
		playButton.setSelected(false);
		playButtonIsShown = true;
	}
	
	protected void disablePlayButton() {
		ImageButton playButton = (ImageButton)mView.findViewById(R.id.playButton);
		playButton.setBackgroundResource(R.drawable.button_player_play);
		playButton.setEnabled(false);
		playButton.setSelected(true);
		playButtonIsShown = true;
	}
	
	protected void enablePauseButton() {
		ImageButton pauseButton = (ImageButton)mView.findViewById(R.id.playButton);
		pauseButton.setBackgroundResource(R.drawable.button_player_pause);
		pauseButton.setEnabled(true);
		pauseButton.setSelected(false);
		playButtonIsShown = false;
	}
	
	protected void disablePauseButton() {
		ImageButton pauseButton = (ImageButton)mView.findViewById(R.id.playButton);
		pauseButton.setBackgroundResource(R.drawable.button_player_pause);
		pauseButton.setEnabled(false);
		pauseButton.setSelected(true);
		playButtonIsShown = false;
	}
	
	/**
	 * The list is dimmed and disabled while a playback switch is pending, and the player callbacks
	 * below restore it.
	 */
	protected void enableAlternativeLivesList() {
		if (alternativeLivesListView != null) { 
			System.out.println("******* List enabled *******");
			alternativeLivesListView.setVisibility(View.VISIBLE);
			alternativeLivesListView.setEnabled(true);
		}
	}
	
	protected void disableAlternativeLivesList() {
		if (alternativeLivesListView != null) {
			System.out.println("******* List disabled *******");
			alternativeLivesListView.setVisibility(View.INVISIBLE);
			alternativeLivesListView.setEnabled(false);
		}
	}

	/** Updates the player to play the main stream and its info
	*/
	public void playStreamingOnPlayer(){
		playStreamingOnPlayer( false );
	}

	/**
	 * Pauses (UI-only by default), disables the controls, then requests the main stream. It also
	 * marks the live list for a rebuild on the next player callback and hides the seek bar, since
	 * the stream has no duration.
	 */
	public void playStreamingOnPlayer( boolean shoudPausePlaying ) {
		pausePlaying( shoudPausePlaying );
		disablePlayButton();
		enableDisableLowDelayButton( false );
		shouldReloadAlternativeLivesList = true;
		AudioPlayerDAO.getInstance().requestPlayStreamingFromUserInteraction();
		disableAlternativeLivesList();
		updateCurrentStationInfo();
		if (seekBarIsShown) {
			hideSeekBarView();
		}
	}
	
	/** Updates the player to play a live event, its track info
	*/
	public void playLiveEventWithTrack(NowPlayingTrack liveEventAsTrack) {
        playLiveEventWithTrack(liveEventAsTrack, false);
	}
	
	/**
	 * shouldPlayMainStreaming is cleared before showLiveEventsMode so that method does not replace
	 * the live event with the main stream. The list is disabled last because
	 * configureAlternativeLivesList inside showLiveEventsMode may have made it visible.
	 */
	public void playLiveEventWithTrack(NowPlayingTrack liveEventAsTrack, boolean reloadLiveEvents) {
		shouldReloadAlternativeLivesList = true;
		playTrackInPlayer(liveEventAsTrack);
		shouldPlayMainStreaming = false;
		showLiveEventsMode(reloadLiveEvents);
		disableAlternativeLivesList();
	}
	
	/** Updates the player to play a podcast, its track info
	*/
	public void updatePodcastInPlayer(NowPlayingTrack podcast) {
		// Updates only the UI for a track already playing; no new play request is made. The flag
		// is set after showPlaylistMode so that returning to live events restarts the main stream.
		updateTrackInPlayer(podcast);
		showPlaylistMode();
		shouldPlayMainStreaming = true;
	}
	/**
	 * For a track that is not a live event, a zero duration hides the seek bar and a nonzero
	 * duration shows it, then the position is reset. The max is set again below for every track,
	 * live events included.
	 */
	private void updateTrackInPlayer(NowPlayingTrack nowPlayingTrack) {
		if (nowPlayingTrack != null) {
			if (!nowPlayingTrack.isLiveEvent()) {
				// Update UI
				if (nowPlayingTrack.getDuration() != 0) {
					updateSeekBarMaxPlayingTime(nowPlayingTrack.getDuration());
					if (!seekBarIsShown) {
						showSeekBarView();
					}
				} else if (seekBarIsShown) {
					hideSeekBarView();
				}
				resetSeekBar();
				isPlayingPodcast = true;
			}
			// Sets the seek bar max and label from this track's duration.
			int trackMaxSeconds = nowPlayingTrack.getDuration();
			updateSeekBarMaxPlayingTime(trackMaxSeconds);
			updatePlayerInfo(nowPlayingTrack);
		}
	}
	
	/** Updates the player to play a podcast, its track info
	*/
	public void playPodcastInPlayer(NowPlayingTrack podcast) {
		// Same as updatePodcastInPlayer, but starts playback of the track as well.
		playTrackInPlayer(podcast);
		showPlaylistMode();
		shouldPlayMainStreaming = true;
	}
	/**
	 * Same UI steps as updateTrackInPlayer, plus stopping current audio before requesting playback
	 * of this track.
	 */
	private void playTrackInPlayer(NowPlayingTrack nowPlayingTrack) {
		if (nowPlayingTrack != null) {
			if (!nowPlayingTrack.isLiveEvent()) {
				// Update UI
				if (nowPlayingTrack.getDuration() != 0) {
					updateSeekBarMaxPlayingTime(nowPlayingTrack.getDuration());
					if (!seekBarIsShown) {
						showSeekBarView();
					}
				} else if (seekBarIsShown) {
					hideSeekBarView();
				}
				resetSeekBar();
				isPlayingPodcast = true;
			}
			// Stops the current audio first, so the request below starts from a stopped player.
			pausePlaying();
			AudioPlayerDAO.getInstance().requestPlayAudioWithTrack(nowPlayingTrack);
			int trackMaxSeconds = nowPlayingTrack.getDuration();
			updateSeekBarMaxPlayingTime(trackMaxSeconds);
			updatePlayerInfo(nowPlayingTrack);
		}
	}

	/**
	 * Last track shown by updatePlayerInfo; null forces the next call to reload the cover and
	 * background.
	 */
	NowPlayingTrack currentPlayingTrack = null;

	/**
	 * Updates the player with the provided track.
	 * @param nowPlayingTrack The track to show info.
	 */
	protected void updatePlayerInfo(NowPlayingTrack nowPlayingTrack) {
		// A null track is replaced by a placeholder: the app title as the cue title and the
		// station title as the album. shouldUpdateTrackInfo is then true, so later grid or
		// live-events results can replace it.
		if (nowPlayingTrack == null) {
			nowPlayingTrack = new NowPlayingTrack();
			String appTitle = RemoteConfigDAO.getInstance().getApplicationTitle();
			String stationTitle = RemoteConfigDAO.getInstance().getStationTitle();
			nowPlayingTrack.setCueTitle(appTitle);
			nowPlayingTrack.setTrackAlbumName(stationTitle);
			shouldUpdateTrackInfo = true;
		} else {
			shouldUpdateTrackInfo = false;
		}
		// The cover is reloaded when nothing was shown since the last reset or when the cover URL
		// check below differs.
		boolean shouldUpdateCover = false;
		if (currentPlayingTrack == null) {
			shouldUpdateCover = true;
		} else if (currentPlayingTrack.getTrackCoverUrl() != nowPlayingTrack.getTrackCoverUrl()) {
			shouldUpdateCover = true;
		}
		currentPlayingTrack = nowPlayingTrack;
		updatePlayerInfo(nowPlayingTrack.getCueTitle(), 
						 nowPlayingTrack.getTrackAlbumName(), 
						 nowPlayingTrack.getTrackArtistName(), 
						 nowPlayingTrack.getTrackCoverUrl(), 
						 shouldUpdateCover);
    }
	
	/**
	 * Fallbacks: with a title, an empty subtitle moves the description onto the album line and
	 * leaves the artist line blank. For example, ("News", "", "Host") shows "News" / "Host" / "".
	 * With no title, the upper-cased station title is shown alone.
	 */
	protected void updatePlayerInfo(final String title, final String subtitle, final String description, 
			final String coverUrl, final boolean shouldUpdateCover) {
		mParentActivity.runOnUiThread(new Runnable() { public void run() {
				// Update values
				final TextView songTitle = (TextView)mView.findViewById(R.id.songTitle);
				final TextView albumTitle = (TextView)mView.findViewById(R.id.albumTitle);
				final TextView artistName = (TextView)mView.findViewById(R.id.artistName);
				String titleToShow = "";
				String subtitleToShow = "";
				String descriptionToShow = "";
				// Song title
				if ((title != null) && (!title.equalsIgnoreCase(""))) {
					titleToShow = title;
					// Album title
					if ((subtitle != null) && (!subtitle.equalsIgnoreCase(""))){
						subtitleToShow = subtitle;
						// Artist name
						if ((description != null) && (!description.equalsIgnoreCase(""))){
							descriptionToShow = description;
						}
					}
					else{
						if ((description != null) && (!description.equalsIgnoreCase(""))){
							subtitleToShow = description;
						}
					}
				} else {
					String stationTitle = RemoteConfigDAO.getInstance().getStationTitle().toUpperCase();
					if (stationTitle != null) {
						titleToShow = stationTitle;
					}
				}
				artistName.setText(descriptionToShow);
				songTitle.setText(titleToShow);
				albumTitle.setText(subtitleToShow);
				// Update the notification
				mParentActivity.updateNotification(coverUrl, descriptionToShow, titleToShow, subtitleToShow);
				// Update cover with mask if needed
				if (shouldUpdateCover) {
					// The cover gets a masked small image, or the loading drawable when there is
					// no URL.
					RecyclingImageView coverImage = (RecyclingImageView)mView.findViewById(R.id.coverImage);
					if ((coverUrl != null) && (!coverUrl.equalsIgnoreCase(""))) { 
						ImageDAO.getInstance().loadSmallImageWithMask(coverUrl, coverImage, R.drawable.img_playing_mask, R.drawable.img_playing_loading02, false); 
					} else {
						coverImage.setImageResource(R.drawable.img_playing_loading02);
					}
					// Update background image with blur
					RecyclingImageView backgroundImage = (RecyclingImageView)mView.findViewById(R.id.background);
					// The background is the same URL blurred with value 3; without a URL the
					// loading drawable is blurred locally.
					if ((coverUrl != null) && (!coverUrl.equalsIgnoreCase(""))) { 
						ImageDAO.getInstance().loadImageWithBlur(coverUrl, backgroundImage, 3, R.drawable.img_playing_loading, true); 
					} else {
						Bitmap blurImage = ImageUtils.getBlurImage(mContext, R.drawable.img_playing_loading, 3);
						backgroundImage.setImageBitmap(blurImage);
					}
				}
			}
		});
	}
	
	/**
	 * Updates the current radio station info in the player.
	 */
	public void updateCurrentStationInfo() {
		// Hides the station container.
		View localRadioStationContainer = mView.findViewById(R.id.localRadioStationContainer);
		localRadioStationContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Updates the background with the provided playlist image and applying a blur algorithm.
	 * @param playlistBitmap The playlist bitmap.
	 */
	public void updateBackgroundWithPlaylistImage(Bitmap playlistBitmap) {
		// Cover
		RecyclingImageView coverImage = (RecyclingImageView)mView.findViewById(R.id.coverImage);
		// Uses the same mask as track covers, while the background blur value is 5 instead of the
		// 3 used for track covers.
		ImageUtils.maskImage(mContext, coverImage, playlistBitmap, R.drawable.img_playing_mask);
		// Background
		RecyclingImageView backgroundImage = (RecyclingImageView)mView.findViewById(R.id.background);
		Bitmap blurBackgroundBitmap = ImageUtils.getBlurImage(playlistBitmap, 5);
		backgroundImage.setImageBitmap(blurBackgroundBitmap);
	}
	
	public void updateBackgroundWithDefaultImage() {
		// Cover
		RecyclingImageView coverImage = (RecyclingImageView)mView.findViewById(R.id.coverImage);
		// Resets the cover and background to drawables, without blur.
		coverImage.setImageResource(R.drawable.img_playing_generica02);
		// Background
		RecyclingImageView backgroundImage = (RecyclingImageView)mView.findViewById(R.id.background);
		backgroundImage.setImageResource(R.drawable.img_playing_loading);
	}

	
	/* Now Playing Reader Listener */
	
	@Override
	public void onSuccessUpdateNowPlayingTrack(NowPlayingTrack nowPlayingTrack) {
		// Track updates count only while the main stream plays. The flag is cleared afterwards
		// even when the track was null, so grid results stop replacing the placeholder.
		if (AudioPlayerDAO.getInstance().isPlayingMainStream()) {
			updatePlayerInfo(nowPlayingTrack);
			shouldUpdateTrackInfo = false;
		}
	}
	
	/* Player Listener */
	
	// Streaming Player
	@Override
	public void onStartStreamingPlayerRequest() {
	}
	
	/**
	 * Re-enables the controls. In live mode it restores the list and rebuilds it only when
	 * flagged; in playlist mode it rebuilds the playlist, which refreshes the highlighted row.
	 * Then it clears the flag, stops the spinner and shows the player's current track.
	 */
	@Override
	public void onSuccessStreamingPlayerStarted() {
		comScore.onUxActive();
		startAnimatingPlayer();
		enablePauseButton();
		enableDisableLowDelayButton( true );
		if (isLiveEventsShowing) {
			enableAlternativeLivesList();
			if (shouldReloadAlternativeLivesList) {
				configureAlternativeLivesList();
			}
		} else {
			configurePlaylist();
		}
		shouldReloadAlternativeLivesList = false;
		stopLoadingListSpinner();
		// Update UI
		NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
		updatePlayerInfo(nowPlayingTrack);
	}
	
	/**
	 * Unlike the started callback, the reload flag is checked whichever list is showing.
	 */
	@Override
	public void onSuccessStreamingPlayerStopped() {
		comScore.onUxInactive();
		stopAnimatingPlayer();
		enablePlayButton();
		enableDisableLowDelayButton( true );
		if (isLiveEventsShowing) {
			enableAlternativeLivesList();
		}
		if (shouldReloadAlternativeLivesList) {
			shouldReloadAlternativeLivesList = false;
			configureAlternativeLivesList();
		}
	}
	
	/**
	 * Same recovery as a stop, without the analytics call, so the user can try again.
	 */
	@Override
	public void onFailureStreamingPlayerStarted() {
		stopAnimatingPlayer();
		enablePlayButton();
		enableDisableLowDelayButton( true );
		if (isLiveEventsShowing) {
			enableAlternativeLivesList();
		}
		if (shouldReloadAlternativeLivesList) {
			shouldReloadAlternativeLivesList = false;
			configureAlternativeLivesList();
		}
	}
	
	/**
	 * Same recovery as a start failure, followed by the no-connection alert.
	 */
	@Override
	public void onFailureNoNetworkConnection() {
		stopAnimatingPlayer();
		enablePlayButton();
		enableDisableLowDelayButton( true );
		if (isLiveEventsShowing) {
			enableAlternativeLivesList();
		}
		if (shouldReloadAlternativeLivesList) {
			shouldReloadAlternativeLivesList = false;
			configureAlternativeLivesList();
		}
		String alertTitle = mParentActivity.getString( R.string.attention );
		String alertMessage = mParentActivity.getString(R.string.no_connection_streaming);
		DialogUtils.showAlertDialog(mParentActivity, alertMessage, alertTitle);
	}
	
	// Audio Player
	@Override
	public void onStartAudioPlayerRequest() {
	}
	
	/**
	 * The reload flag is handled only in live mode; in playlist mode it stays set for a later
	 * callback.
	 */
	@Override
	public void onSuccessAudioPlayerStarted() {
		comScore.onUxActive();
		startAnimatingPlayer();
		enablePauseButton();
		enableDisableLowDelayButton( true );
		if (isLiveEventsShowing) {
			enableAlternativeLivesList();
			if (shouldReloadAlternativeLivesList) {
				shouldReloadAlternativeLivesList = false;
				configureAlternativeLivesList();
			}
		}
	}
	
	/**
	 * Returns to an enabled play icon; the lists are left as they are.
	 */
	@Override
	public void onSuccessAudioPlayerPaused() {
		comScore.onUxInactive();
		stopAnimatingPlayer();
		enablePlayButton();
		enableDisableLowDelayButton( true );
	}
	
	@Override
	public void onSuccessAudioPlayerStopped() {
		comScore.onUxInactive();
		stopAnimatingPlayer();
		enablePlayButton();
		enableDisableLowDelayButton( true );
	}
	
	@Override
	public void onFailureAudioPlayerStarted() {
		stopAnimatingPlayer();
		enablePlayButton();
		enableDisableLowDelayButton( true );
		if (isLiveEventsShowing) {
			enableAlternativeLivesList();
		}
	}
	
	/**
	 * Also rewinds the seek bar to 0 once a track finishes.
	 */
	@Override
	public void onAudioPlayerCompleted() {
		comScore.onUxInactive();
		stopAnimatingPlayer();
		enablePlayButton();
		enableDisableLowDelayButton( true );
		resetSeekBar();
	}
	
	
	/* Grid Listener */
	
	@Override
	public void onSuccessRequestGrid() {
		// Replaces info only while the main stream plays and the placeholder is still showing.
		if ((AudioPlayerDAO.getInstance().isPlayingMainStream()) && (shouldUpdateTrackInfo)) {
			NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
			updatePlayerInfo(nowPlayingTrack);
		}
	}
	
	@Override
	public void onSuccessRequestFullGrid() {
	}
	
	@Override
	public void onFailureRequestGrid() {
	}
	
	
	/* Alternative Live Events List */
	
	public void requestLiveEvents() {
		// The spinner started here is stopped by onSuccessRequestLiveEvents or
		// onFailureRequestLiveEvents.
		startLoadingListSpinner();
		LiveEventsDAO.getInstance().requestLiveEvents();
	}
	
	@Override
	public void onSuccessRequestLiveEvents(ArrayList<LiveEvent> liveEvents) {
		// configureAlternativeLivesView runs first because it updates noLiveEvents, which decides
		// whether configureAlternativeLivesList does anything. The spinner stops in either mode.
		if (isLiveEventsShowing) {
			configureAlternativeLivesView(liveEvents);
			configureAlternativeLivesList();
		}
		stopLoadingListSpinner();
		if (shouldUpdateTrackInfo) {
			NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
			if (nowPlayingTrack != null) {
				updatePlayerInfo(nowPlayingTrack);
			}
		}
	}
	
	@Override
	public void onFailureRequestLiveEvents() {
		if (isLiveEventsShowing) {
			// A failed request is handled like an empty result.
			configureAlternativeLivesView(null);
			configureAlternativeLivesList();
		}
		stopLoadingListSpinner();
	}
	
	@Override
	public void onFailureNoNetwork() {
	}
	
	/**
	 * Row builder for live events; rows are added by hand to a LinearLayout. getCount uses the
	 * list's size, so it needs a non-null list, which configureAlternativeLivesList supplies.
	 */
	private class AlternativeLivesAdapter extends BaseAdapter {
		private ArrayList<LiveEvent> mData = new ArrayList<LiveEvent>();
	    private LayoutInflater mInflater;
    	private Context ctx;
			    
		public AlternativeLivesAdapter(Context ctx, ArrayList<LiveEvent> liveEvents) {
			this.ctx = ctx;
			mData = liveEvents;
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}
		
		@Override
		public LiveEvent getItem(int position) {
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The click listener is attached only when a row is inflated; because callers pass a null
		 * convertView, every row gets a listener bound to its own event.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LiveEvent liveEvent = getItem(position);
			final boolean isMainStreaming = liveEvent.isMainStreaming();
	        
	        // Default initialization of the views
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.alternative_live_cell, null);
	    		// Set listener
	    		convertView.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
						// Order of cases: the main-streaming row switches to the main stream. A
						// live event that is not audio pauses audio (armed to resume) and opens
						// VideoActivity. A live audio event plays as a track. An event that is not
						// live shows an alert.
						if (isMainStreaming) { 
							playStreamingOnPlayer();
						}
						else if( liveEvent.isCurrentlyLive() ){
			            	if(!liveEvent.isAudioContentType() ){
			            		pausePlayingForPlayingVideo();
								Intent intent = new Intent( mContext , VideoActivity.class );
								intent.putExtra("url", liveEvent.getUrlHttp() );
		   						intent.putExtra("description", liveEvent.getDescription() );
		   						intent.putExtra("programContent", liveEvent.getProgramComent() );
		   						intent.putExtra("mode", "streaming" );
								mParentActivity.startActivityForResult(intent, 3 );
								mParentActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			    			}else{
			    				NowPlayingTrack liveAsTrack = new NowPlayingTrack(liveEvent);
			    				playLiveEventWithTrack(liveAsTrack);
			    			}
						}else{
							String title = mContext.getString( R.string.attention );
							String message = mContext.getString( R.string.next_live_not_available_label );
							AlertManager.showAlertErrorDialog( mParentActivity, message, title );
						}
					}
				});
	        }
	        // Configure the views
	        RecyclingImageView alternativeLiveImage = (RecyclingImageView)convertView.findViewById(R.id.alternativeLiveImage);
	        
    		TextView alternativeLiveTitle = (TextView)convertView.findViewById(R.id.alternativeLiveTitle);
    		FontUtils.setCustomfont(ctx, alternativeLiveTitle, "RobotoRegular");
    		TextView alternativeLiveDescription = (TextView)convertView.findViewById(R.id.alternativeLiveDescription);
    		FontUtils.setCustomfont(ctx, alternativeLiveDescription, "RobotoRegular");
    		TextView alternativeLiveHour = (TextView)convertView.findViewById(R.id.alternativeLiveHour);
    		FontUtils.setCustomfont(ctx, alternativeLiveHour, "RobotoRegular");
    		// Image loaded by URL, with a loading drawable shown meanwhile.
    		ImageDAO.getInstance().loadSmallImage(liveEvent.getUrlImg(), 
					alternativeLiveImage, 
					R.drawable.programacion_loading);
    		alternativeLiveTitle.setText(liveEvent.getDescription());
    		alternativeLiveDescription.setText(liveEvent.getProgramComent());
    		// Without a date, the hour label keeps the text from the freshly inflated layout.
    		if( liveEvent.getDate() != null ){
    			
    			SimpleDateFormat dayformat = new SimpleDateFormat("dd 'de' ");
    			String dayDate = dayformat.format( liveEvent.getDate() );
    			
    			SimpleDateFormat monthformat = new SimpleDateFormat( "MMM 'de' ");
    			String monthDate = monthformat.format( liveEvent.getDate() );
    			// Only the first character is upper-cased; the rest keeps the default locale's
    			// month abbreviation.
    			monthDate = ( monthDate.substring(0,1).toUpperCase() ) + monthDate.substring( 1 );
    			
    			// With a start time, the label joins day, month, start "HH:mm", the literal " a "
    			// and end "HH:mm"; for example, 10:00 to 12:30 ends with "10:00 a 12:30". Without
    			// a start time, the raw date string is shown if there is one.
    			if ( liveEvent.getStart() != null ){
        			Calendar calendarStart = Calendar.getInstance();
        			calendarStart.setTime( liveEvent.getStart() );
        			// "%02d" pads single digits, so hour 9 becomes "09".
        			String horaInicio = String.format("%02d", calendarStart.get( Calendar.HOUR_OF_DAY ) );
        			String minutosInicio = String.format("%02d",  calendarStart.get( Calendar.MINUTE ) );
        			Calendar calendarEnd = Calendar.getInstance();
        			calendarEnd.setTime( liveEvent.getEnd() );
        			String horaFin = String.format("%02d",  calendarEnd.get( Calendar.HOUR_OF_DAY ) );
        			String minutosFin = String.format("%02d",  calendarEnd.get( Calendar.MINUTE ) );
    	    		alternativeLiveHour.setText( 
    	    				dayDate
    	    				+ monthDate
    	    				+ horaInicio
    	    				+ ":"
    	    				+ minutosInicio
    	    				+ " a "
    	    				+ horaFin
    	    				+ ":"
    	    				+ minutosFin );
        		}else{
        			if ( liveEvent.getStringDate() != null){
        				alternativeLiveHour.setText( liveEvent.getStringDate() );
        			}
        		}
    		}
	        return convertView;
	    }
		
	}
	
	/* Change Station Listener */
	
	@Override
	public void onSuccessChangeStation() {
		// Rebuilds the player part for the new station: colours, click listeners, auto-play and
		// the reset to live-events mode. Then it asks for that station's live events.
		configureRightMenuPlayer();
		requestLiveEvents();
	}
	
	@Override
	public void onFailureChangeStation() {
		// Rebuilds the live list from LiveEventsDAO's current data so it does not stay
		// half-configured.
		if (isLiveEventsShowing) {
			configureAlternativeLivesList();
		}
	}
	
	/* Seek Bar Listener */
	
	@Override
	public void onUpdateSeekBar(int seconds) {
		// Player position updates are ignored while the user drags, so the drag position is not
		// overwritten.
		if (!isSeeking) {
			currentTrackPlayingSeconds = seconds;
			updateSeekBarToCurrentTime();
		}
	}
	
	/**
	 * Row builder for playlist items; like the live adapter, its rows are added by hand to a
	 * LinearLayout.
	 */
	private class PlayistAdapter extends BaseAdapter {
		private ArrayList<PlaylistItem> mData = new ArrayList<PlaylistItem>();
	    private LayoutInflater mInflater;
    	private Context ctx;
			    
		public PlayistAdapter(Context ctx, ArrayList<PlaylistItem> playlist) {
			this.ctx = ctx;
			mData = playlist;
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}
		
		@Override
		public PlaylistItem getItem(int position) {
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PlaylistItem playlistItem = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.playlist_cell, null);
	        }
			ImageView playlistItemIcon = (ImageView)convertView.findViewById(R.id.playlistItemIcon);
    		// "VIDEO" gets the video icon; "AUDIO" and any other type get the music icon.
    		if (playlistItem.getType().equalsIgnoreCase("AUDIO")) {
    			playlistItemIcon.setBackgroundResource(R.drawable.icon_playlist_music);
    		} else if (playlistItem.getType().equalsIgnoreCase("VIDEO")) {
    			playlistItemIcon.setBackgroundResource(R.drawable.icon_playlist_video);
    		} else {
    			playlistItemIcon.setBackgroundResource(R.drawable.icon_playlist_music);
    		}
    		TextView playlistItemTitle = (TextView)convertView.findViewById(R.id.playlistItemTitle);
    		FontUtils.setCustomfont(mContext, playlistItemTitle, "RobotoRegular");
    		playlistItemTitle.setText(playlistItem.getTitle());
    		TextView playlistItemDescription = (TextView)convertView.findViewById(R.id.playlistItemDescription);
    		FontUtils.setCustomfont(mContext, playlistItemDescription, "RobotoRegular");
    		playlistItemDescription.setText(playlistItem.getSubtitle());
    		// One colour is applied to both the title and the description.
    		String color = RemoteConfigDAO.getInstance().getSelectedStationDetail().getPlayerTextColor1();
    		if ((color != null) && (! color.equalsIgnoreCase(""))){
    			playlistItemTitle.setTextColor(Color.parseColor(color));
    			playlistItemDescription.setTextColor(Color.parseColor(color));
    		}
    		// A row whose podcast URL matches the current track's URL (ignoring case) is
    		// highlighted and disabled, so tapping it does not restart it; otherwise it is
    		// transparent and enabled.
    		NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
    		// Highlight the item currently playing, if any
    		if (nowPlayingTrack == null || !nowPlayingTrack.getTrackUrl().equalsIgnoreCase(playlistItem.getPodcastUrl())) {
    			convertView.findViewById(R.id.playlistCellContent).setBackgroundColor(mParentActivity.getResources().getColor(R.color.transparent));
    			convertView.setEnabled(true);
    		} else {
    			convertView.findViewById(R.id.playlistCellContent).setBackgroundColor(mParentActivity.getResources().getColor(R.color.selected_color));
    			convertView.setEnabled(false);
    		}
    		// Set listener
    		convertView.setOnClickListener(new View.OnClickListener() {
    			@Override
				public void onClick(View v) {
    				// "AUDIO" items play in the panel's player. Every other type, including
    				// unknown ones shown with the music icon, pauses audio and opens the parent's
    				// video player in "vod" mode.
    				if (playlistItem.getType().equalsIgnoreCase("AUDIO")) {
    					NowPlayingTrack playableTrack = new NowPlayingTrack(playlistItem);
        				playPodcastInPlayer(playableTrack);
    				} else {
    					pausePlaying();
    					mParentActivity.playVideoWithUrl(playlistItem.getPodcastUrl(), playlistItem.getTitle(), playlistItem.getSubtitle(), "vod", null);
    				}
					// The row is disabled right after the tap to stop repeat taps until
					// configurePlaylist rebuilds the list.
					v.setEnabled(false);
				}
			});
	        return convertView;
	    }
		
	}
	
}
