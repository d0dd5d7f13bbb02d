/*
 * Drives a home-page card with two playback panels: the main radio stream and one alternative live
 * event handed in through the fragment arguments. The fragment registers itself on the shared
 * AudioPlayerDAO and GridDAO singletons; their callbacks refresh the labels, the cover and the
 * state of the two play/pause buttons. Button state comes from the mainEventIsPlaying,
 * alternativeEventIsPlaying and isMainStreaming flags, which checkCurrentLiveEventPageIsPlaying
 * recomputes from the player after every callback. Clicks do not touch playback directly: they set
 * the flags, disable both buttons, and ask the activity's right menu section to play or pause. The
 * buttons come back when a player callback arrives.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.subactivities.VideoActivity;
import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.NetworkUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Class used to show the home page view
 */
public class HomeOutstandingProgramPageFragment extends GeneralFragment implements AudioPlayerDAO.StreamingPlayerListener,
        AudioPlayerDAO.NowPlayingTrackReaderListener, AudioPlayerDAO.AudioPlayerListener , GridDAO.RequestGridListener {

    //indicates if the playing is in the main streaming
    private boolean isMainStreaming = false;
    //indicates if the main event is playing
    private boolean mainEventIsPlaying = false;
    //indicates if the alternative event is playing
    private boolean alternativeEventIsPlaying = false;
    //indicates if is requesting the main streaming
    private boolean isRequestingMainStreaming = false;
    //indicates if is requesting the live event
    private boolean isRequestingLiveEvent = false;
    //the general view
    private View generalView;
    //the live event
    private LiveEvent liveEvent;
    //the context
    private Context mContext;

    /**
     * Keeps the host activity as mContext, which the click handlers later use for string lookups,
     * network checks and building the video Intent.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view itself. The
        // reference is kept so that every later findViewById, including those run from player
        // callbacks, looks inside this layout.
        generalView = inflater.inflate(R.layout.home_outstanding_program_page, container, false);
        return generalView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must hold a serializable LiveEvent under "alternativeLive". The
        // alternative panel and its click handler read liveEvent without a null check.
        liveEvent = (LiveEvent) getArguments().getSerializable("alternativeLive");
        // Starts with the main stream as the focused side, so the first button check draws the
        // main button from the player and resets the alternative one to play.
        isMainStreaming = true;
        // Listeners are registered before the views are set up. Both run here, after onCreateView,
        // so generalView is already inflated when either one runs.
        configureListeners();
        configureView();
    }

    @Override
    public void configureActionBarButtons() {
        //not used
    }

    /**
     * Method used to register this fragment on the player and grid listeners
     */
    private void configureListeners() {
        // The singletons hold this fragment as a listener until removeListeners takes it off
        // again. Each of the four add calls has a matching remove there.
        AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);
        AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
        AudioPlayerDAO.getInstance().addNowPlayingTrackReaderListener(this);
        GridDAO.getInstance().addListener(this);
    }

    @Override
    public void removeListeners() {
        // Mirrors configureListeners one for one. Leaving any of them out would keep callbacks
        // reaching this fragment and its view.
        AudioPlayerDAO.getInstance().removeStreamingPlayerListener(this);
        AudioPlayerDAO.getInstance().removeAudioPlayerListener(this);
        AudioPlayerDAO.getInstance().removeNowPlayingTrackReaderListener(this);
        GridDAO.getInstance().removeListener(this);
    }


    /**
     * Method used to set all the views of the home page
     */
    private void configureView() {

        // The main panel goes first because it can set isMainStreaming when a main-stream request
        // is pending. The button check runs last so that it reads the flags as they end up and
        // applies the final play or pause image to both buttons.
        configureMainStreamingView();
        configureAlternativeStreamingView();

        checkCurrentLiveEventPageIsPlaying();
    }

    /**
     * Method used to set the Main streaming view
     */
    private void configureMainStreamingView() {

        final TextView titleLabel = (TextView) generalView.findViewById(R.id.titleLabel);
        FontUtils.setCustomfont(getActivity(), titleLabel, "RobotoBold");

        final TextView programLabel = (TextView) generalView.findViewById(R.id.programLabel);
        FontUtils.setCustomfont(getActivity(), programLabel, "RobotoRegular");

        final TextView descriptionLabel = (TextView) generalView.findViewById(R.id.descriptionLabel);
        FontUtils.setCustomfont(getActivity(), descriptionLabel, "RobotoRegular");

        final ImageView coverImageFade = (ImageView) generalView.findViewById(R.id.coverImageFade);
        // The main cover never gets the fade overlay. Only the alternative panel toggles its fade,
        // based on whether the event is live.
        coverImageFade.setVisibility(View.GONE);

        final TextView nowPlayingLabel = (TextView) generalView.findViewById(R.id.nowPlayingLabel);
        FontUtils.setCustomfont(getActivity(), nowPlayingLabel, "RobotoRegular");
        // The "now playing" label is filled on each panel from the same string resource.
        nowPlayingLabel.setText(mContext.getString(R.string.now_playing_label));

        // Fills the labels and cover before the click handler is attached, so the panel shows
        // content from the start.
        updateMainStreamingDescription();

        // If the player already reports a main-stream request in progress, the main side gets the
        // focus and both buttons are greyed until a player callback arrives.
        if (AudioPlayerDAO.getInstance().isRequestingMainStream()) {
            isMainStreaming = true;
            disableMainPauseButtonAltPlayButton();
        }

        final ImageButton playButton = (ImageButton) generalView.findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mainEventIsPlaying is written only by checkCurrentLiveEventPageIsPlaying. False
                // means this tap starts the main stream; true means it pauses it.
                if (!mainEventIsPlaying) {
                    isMainStreaming = true;
                    isRequestingMainStreaming = true;
                    // Both buttons are disabled before the request goes out. This blocks further
                    // taps on either side until a success or failure callback redraws them.
                    disableMainPauseButtonAltPlayButton();
                    ((HomePageActivity) getActivity()).getRightMenuSection().playStreamingOnPlayer();
                } else {
                    // The pause path requires a network connection. Without one, only an alert is
                    // shown: no flag changes and the buttons stay enabled.
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        isMainStreaming = true;
                        isRequestingMainStreaming = true;
                        disableMainPauseButtonAltPlayButton();
                        ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                    } else {
                        final String titleError = ((HomePageActivity) getActivity()).getString(R.string.attention);
                        final String errorMessage = ((HomePageActivity) getActivity()).getString(
                                R.string.no_connection_streaming);
                        DialogUtils.showAlertDialog((HomePageActivity) getActivity(), errorMessage, titleError);
                    }
                }
            }
        });
    }

    /**
     * Method used to set the description for the now playing section information
     */
    private void updateMainStreamingDescription() {
        final TextView titleLabel = (TextView) generalView.findViewById(R.id.titleLabel);

        final TextView programLabel = (TextView) generalView.findViewById(R.id.programLabel);

        final TextView descriptionLabel = (TextView) generalView.findViewById(R.id.descriptionLabel);

        // Picks the track source. The player's current track is used only while the main stream is
        // selected in the player and is either playing or being requested; otherwise the grid's
        // scheduled show is used.
        NowPlayingTrack nowPlayingTrack = null;

        if (AudioPlayerDAO.getInstance().isPlayingMainStream()
                && (AudioPlayerDAO.getInstance().isPlayingAudio() || AudioPlayerDAO.getInstance()
                        .isRequestingMainStream())) {
            nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
        }

        if (nowPlayingTrack == null) {
            nowPlayingTrack = GridDAO.getInstance().nowPlayingShow();
        }

        // Labels cascade by which fields are filled. Example: cue title "A", empty album, artist
        // "B" gives title "A", program "B", description "". With album "C" as well, it gives "A",
        // "C", "B".
        if (nowPlayingTrack != null) {

            if (nowPlayingTrack.getCueTitle() != null && !nowPlayingTrack.getCueTitle().equalsIgnoreCase("")) {
                titleLabel.setText(nowPlayingTrack.getCueTitle());
                if (nowPlayingTrack.getTrackAlbumName() != null
                        && !nowPlayingTrack.getTrackAlbumName().equalsIgnoreCase("")) {
                    programLabel.setText(nowPlayingTrack.getTrackAlbumName());
                    if (nowPlayingTrack.getTrackArtistName() != null
                            && !nowPlayingTrack.getTrackArtistName().equalsIgnoreCase("")) {
                        descriptionLabel.setText(nowPlayingTrack.getTrackArtistName());
                    } else {
                        descriptionLabel.setText("");
                    }
                } else {
                    if (nowPlayingTrack.getTrackArtistName() != null
                            && !nowPlayingTrack.getTrackArtistName().equalsIgnoreCase("")) {
                        programLabel.setText(nowPlayingTrack.getTrackArtistName());
                    } else {
                        programLabel.setText("");
                    }
                    descriptionLabel.setText("");
                }
            } else {
                // With no cue title, only the title changes, to the "loading_station" argument.
                // The program and description labels keep whatever text they had before.
                titleLabel.setText(getArguments().getString("loading_station"));
            }
            // The cover is refreshed only when some track was found. The remote-config branch
            // below leaves the cover as it was.
            updateMainStreamingCover();
        } else {
            // When neither the player nor the grid yields a track, the panel falls back to the
            // application and station titles from the remote configuration.
            final String applicationTitle = RemoteConfigDAO.getInstance().getApplicationTitle();
            final String stationTitle = RemoteConfigDAO.getInstance().getStationTitle();

            titleLabel.setText(applicationTitle);
            programLabel.setText(stationTitle);
            descriptionLabel.setText("");
        }
    }

    /**
     * Method used to set the proper cover for the now playing
     */
    private void updateMainStreamingCover() {
        NowPlayingTrack nowPlayingTrack = null;

        // This condition is stricter than the one in updateMainStreamingDescription. While a
        // main-stream request is pending but audio is not yet playing, the cover comes from the
        // grid show rather than the player track.
        if (AudioPlayerDAO.getInstance().isPlayingMainStream() && AudioPlayerDAO.getInstance().isPlayingAudio()) {
            nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
        }

        if (nowPlayingTrack == null) {
            nowPlayingTrack = GridDAO.getInstance().nowPlayingShow();
        }

        final RecyclingImageView coverImage = (RecyclingImageView) generalView.findViewById(R.id.coverImage);

        // A null or empty cover URL leaves the image loader out and sets the default drawable as
        // the view background instead.
        if (nowPlayingTrack != null && nowPlayingTrack.getTrackCoverUrl() != null
                && !nowPlayingTrack.getTrackCoverUrl().equalsIgnoreCase("")) {
            // The same default drawable is passed for both drawable arguments of the loader.
            ImageDAO.getInstance().loadSmallImageWithMask(nowPlayingTrack.getTrackCoverUrl(), coverImage,
                    R.drawable.artista_cancionsonando02, R.drawable.artista_cancionsonando02);
        } else {
            coverImage.setBackgroundResource(R.drawable.artista_cancionsonando02);
        }
    }

    /**
     * Method used to set the alternative streaming view
     */
    private void configureAlternativeStreamingView() {
        final TextView titleLabelAlt = (TextView) generalView.findViewById(R.id.titleLabelAlt);
        FontUtils.setCustomfont(getActivity(), titleLabelAlt, "RobotoBold");

        final TextView programLabelAlt = (TextView) generalView.findViewById(R.id.programLabelAlt);
        FontUtils.setCustomfont(getActivity(), programLabelAlt, "RobotoRegular");

        final TextView descriptionLabelAlt = (TextView) generalView.findViewById(R.id.descriptionLabelAlt);
        FontUtils.setCustomfont(getActivity(), descriptionLabelAlt, "RobotoRegular");

        // RecyclingImageView is used for both cover images because ImageDAO loads into it.
        final RecyclingImageView coverImageAlt = (RecyclingImageView) generalView.findViewById(R.id.coverImageAlt);

        final RelativeLayout nowPlayingContainerAlt = (RelativeLayout) generalView
                .findViewById(R.id.nowPlayingContainerAlt);

        final TextView nowPlayingLabelAlt = (TextView) generalView.findViewById(R.id.nowPlayingLabelAlt);
        FontUtils.setCustomfont(getActivity(), nowPlayingLabelAlt, "RobotoRegular");
        nowPlayingLabelAlt.setText(mContext.getString(R.string.now_playing_label));

        // The event image goes through the same loader and default drawable as the main cover.
        ImageDAO.getInstance().loadSmallImageWithMask(liveEvent.getUrlImg(), coverImageAlt,
                R.drawable.artista_cancionsonando02, R.drawable.artista_cancionsonando02);

        titleLabelAlt.setText(liveEvent.getDescription());
        programLabelAlt.setText(liveEvent.getProgramComent());

        // The schedule line is written only when the event has a date. The start and end times are
        // then read without their own null checks.
        if (liveEvent.getDate() != null) {
            // The day is followed by a literal "de", and the month abbreviation by another.
            // Neither formatter is given a Locale, so the month text follows the device's default
            // locale.
            final SimpleDateFormat dayFormatter = new SimpleDateFormat("dd 'de' ");
            String dateString = dayFormatter.format(liveEvent.getDate());

            final SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM 'de' ");
            String monthString = monthFormatter.format(liveEvent.getDate());
            // Capitalizes only the first character of the month part. substring(0, 1) cannot fail
            // here because the format always adds the literal text.
            monthString = monthString.substring(0, 1).toUpperCase() + monthString.substring(1);

            final Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(liveEvent.getStart());

            // HOUR_OF_DAY yields 0 to 23 and "%02d" pads to two digits. A start of 9:05 and an end
            // of 11:30 end the line with "09:05 a 11:30".
            final String startHour = String.format("%02d", startCalendar.get(Calendar.HOUR_OF_DAY));
            final String startMinutes = String.format("%02d", startCalendar.get(Calendar.MINUTE));

            final Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(liveEvent.getEnd());

            final String endHour = String.format("%02d", endCalendar.get(Calendar.HOUR_OF_DAY));
            final String endMinutes = String.format("%02d", endCalendar.get(Calendar.MINUTE));

            descriptionLabelAlt.setText(dateString + monthString + startHour + ":" + startMinutes + " a " + endHour
                    + ":" + endMinutes);
        }

        // The fade overlay is found next to the container because the two toggle together.
        final ImageView coverImageFadeAlt = (ImageView) generalView.findViewById(R.id.coverImageFadeAlt);

        // A live event shows its now-playing container and drops the fade. Otherwise the container
        // becomes INVISIBLE, which keeps its layout space, and the fade covers the image.
        if (liveEvent.isCurrentlyLive()) {
            nowPlayingContainerAlt.setVisibility(View.VISIBLE);
            coverImageFadeAlt.setVisibility(View.GONE);
        } else {
            nowPlayingContainerAlt.setVisibility(View.INVISIBLE);
            coverImageFadeAlt.setVisibility(View.VISIBLE);
        }

        final ImageButton playButtonAlt = (ImageButton) generalView.findViewById(R.id.playButtonAlt);
        playButtonAlt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // alternativeEventIsPlaying is set only by checkCurrentLiveEventPageIsPlaying.
                // False starts the event if it is live; true pauses it.
                if (!alternativeEventIsPlaying) {
                    if (liveEvent.isCurrentlyLive()) {
                        // Audio events play through the in-app player. Any other content type
                        // opens the full-screen video activity instead.
                        if (liveEvent.isAudioContentType()) {
                            // The flags move the focus to the event before playback starts, so the
                            // callbacks that follow redraw the buttons for the alternative side.
                            isRequestingLiveEvent = true;
                            isMainStreaming = false;
                            disableMainPlayButtonAltPauseButton();
                            // The track is built from liveEvent. liveEventIsPlaying later matches
                            // the player's track against this same event by URL, cue title and
                            // start time.
                            final NowPlayingTrack currentPlayingTrack = new NowPlayingTrack(liveEvent);
                            ((HomePageActivity) getActivity()).getRightMenuSection().playLiveEventWithTrack(
                                    currentPlayingTrack, false);

                        } else {
                            ((HomePageActivity) getActivity()).getRightMenuSection().pausePlayingForPlayingVideo();
                            // The video activity receives the stream URL, description and program
                            // text, with mode "streaming". The in-app audio was paused just
                            // before.
                            final Intent videoActivity = new Intent(mContext, VideoActivity.class);
                            videoActivity.putExtra("url", liveEvent.getUrlHttp());
                            videoActivity.putExtra("description", liveEvent.getDescription());
                            videoActivity.putExtra("programContent", liveEvent.getProgramComent());
                            // The result is requested through the host activity with request code
                            // 3, so onActivityResult fires on HomePageActivity, not on this
                            // fragment.
                            videoActivity.putExtra("mode", "streaming");
                            ((HomePageActivity) getActivity()).startActivityForResult(videoActivity, 3);

                            ((HomePageActivity) getActivity()).overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_left_out);
                        }
                    } else {
                        // Tapping play on an event that is not live only shows an error alert; no
                        // flag or button changes.
                        final String titleError = getString(R.string.attention);
                        final String errorMessage = getString(R.string.next_live_not_available_label);
                        AlertManager.showAlertErrorDialog(getActivity(), errorMessage, titleError);
                    }
                } else {
                    // Pausing the event follows the same steps as pausing the main stream, but
                    // moves the focus to the alternative side.
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        isRequestingLiveEvent = true;
                        isMainStreaming = false;
                        disableMainPlayButtonAltPauseButton();
                        ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                    } else {
                        final String titleError = ((HomePageActivity) getActivity()).getString(R.string.attention);
                        final String errorMessage = ((HomePageActivity) getActivity()).getString(
                                R.string.no_connection_streaming);
                        DialogUtils.showAlertDialog((HomePageActivity) getActivity(), errorMessage, titleError);
                    }
                }
            }
        });
    }

    /**
     * Method used to enable the main streaming play button
     */
    private void enableMainPlayButton() {
        // Every button helper checks both generalView and the button for null and does nothing
        // when either is missing.
        if (generalView != null) {
            final ImageButton playButton = (ImageButton) generalView.findViewById(R.id.playButton);
            if (playButton != null) {
                // Play and pause are the same ImageButton. Only the background drawable changes
                // the icon, and enabled with selected false marks it as tappable.
                playButton.setBackgroundResource(R.drawable.button_home_play);
                playButton.setEnabled(true);
                playButton.setSelected(false);
            }
        }
    }

    /**
     * Method used to enable the alternative streaming play button
     */
    private void enableAltPlayButton() {
        if (generalView != null) {
            final ImageButton playButtonAlt = (ImageButton) generalView.findViewById(R.id.playButtonAlt);
            if (playButtonAlt != null) {
                playButtonAlt.setBackgroundResource(R.drawable.button_home_play);
                playButtonAlt.setEnabled(true);
                playButtonAlt.setSelected(false);
            }
        }
    }

    /**
     * Method used to enable the main streaming pause button
     */
    private void enableMainPauseButton() {
        if (generalView != null) {
            // Uses the playButton id: the "pause button" is the main button drawn with the pause
            // image.
            final ImageButton pauseButton = (ImageButton) generalView.findViewById(R.id.playButton);
            if (pauseButton != null) {
                pauseButton.setBackgroundResource(R.drawable.button_home_pause);
                pauseButton.setEnabled(true);
                pauseButton.setSelected(false);
            }
        }
    }

    /**
     * Method used to enable the alternative streaming pause button
     */
    private void enableAltPauseButton() {
        if (generalView != null) {
            final ImageButton pauseButtonAlt = (ImageButton) generalView.findViewById(R.id.playButtonAlt);
            if (pauseButtonAlt != null) {
                pauseButtonAlt.setBackgroundResource(R.drawable.button_home_pause);
                pauseButtonAlt.setEnabled(true);
                pauseButtonAlt.setSelected(false);
            }
        }
    }

    /**
     * Method used to disable the main streaming play button and the alternative streaming pause button
     */
    private void disableMainPlayButtonAltPauseButton() {
        // Used when the event side starts or pauses. Both buttons stay disabled until a callback
        // calls checkCurrentLiveEventPageIsPlaying.
        disableMainPlayButton();
        disableAltPauseButton();
    }

    /**
     * Method used to disable the main streaming play button
     */
    private void disableMainPlayButton() {
        if (generalView != null) {
            final ImageButton playButton = (ImageButton) generalView.findViewById(R.id.playButton);
            if (playButton != null) {
                // Disabling leaves the background as it was, so the button keeps its last play or
                // pause icon. setSelected(true) marks the disabled look.
                playButton.setEnabled(false);
                playButton.setSelected(true);
            }
        }
    }

    /**
     * Method used to disable the alternative streaming pause button
     */
    private void disableAltPauseButton() {
        if (generalView != null) {
            final ImageButton pauseButtonAlt = (ImageButton) generalView.findViewById(R.id.playButtonAlt);
            if (pauseButtonAlt != null) {
                pauseButtonAlt.setEnabled(false);
                pauseButtonAlt.setSelected(true);
            }
        }
    }

    /**
     * Method used to disable the main streaming pause button and the alternative streaming play button
     */
    private void disableMainPauseButtonAltPlayButton() {
        // Used when the main side starts or pauses. The name describes the icons each button
        // usually has; both helpers disable the button whatever image it shows.
        disableMainPauseButton();
        disableAltPlayButton();
    }

    /**
     * Method used to disable the alternative streaming play button
     */
    private void disableAltPlayButton() {
        if (generalView != null) {
            final ImageButton playButtonAlt = (ImageButton) generalView.findViewById(R.id.playButtonAlt);
            if (playButtonAlt != null) {
                playButtonAlt.setEnabled(false);
                playButtonAlt.setSelected(true);
            }
        }
    }

    /**
     * Method used to disable the main streaming pause button
     */
    private void disableMainPauseButton() {
        if (generalView != null) {
            final ImageButton pauseButton = (ImageButton) generalView.findViewById(R.id.playButton);
            if (pauseButton != null) {
                pauseButton.setEnabled(false);
                pauseButton.setSelected(true);
            }
        }
    }

    /**
     * Method used to check if the current Streaming is on the home page or if is in another section
     */
    private void checkCurrentLiveEventPageIsPlaying() {

        // Exactly one side can be marked playing: the focused side is read from the player, and
        // the other side is always reset to play and enabled.
        if (isMainStreaming) {

            // The main side counts as playing only when the player is on the main stream and audio
            // is actually playing. A pending request alone draws the play icon.
            if (AudioPlayerDAO.getInstance().isPlayingMainStream() && AudioPlayerDAO.getInstance().isPlayingAudio()) {
                mainEventIsPlaying = true;
                enableMainPauseButton();
            } else {
                mainEventIsPlaying = false;
                // and the play button
                enableMainPlayButton();
            }

            alternativeEventIsPlaying = false;
            enableAltPlayButton();

        } else if (!isMainStreaming) {
            // The event side counts as playing only when the player's track matches liveEvent and
            // audio is playing.
            final boolean eventIsPlaying = liveEventIsPlaying(liveEvent);
            if (eventIsPlaying && AudioPlayerDAO.getInstance().isPlayingAudio()) {
                alternativeEventIsPlaying = true;
                enableAltPauseButton();
            } else {
                alternativeEventIsPlaying = false;
                // and the play button
                enableAltPlayButton();
            }

            mainEventIsPlaying = false;
            enableMainPlayButton();
        }
    }

    /**
     * Method used to check if a LiveEvent is playing
     * 
     * @param event
     *            - the LiveEvent
     * @return true if the event is playing false otherwise
     */
    boolean liveEventIsPlaying(final LiveEvent event) {
        // Returns false for a null event. Otherwise all three of URL, cue title and start instant
        // must match the player's current track.
        boolean isPlaying = false;
        if (event != null) {
            NowPlayingTrack currentPLayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
            // With no current track, an empty NowPlayingTrack is compared instead, so the result
            // comes only from the three comparisons below.
            if (currentPLayingTrack == null) {
                currentPLayingTrack = new NowPlayingTrack();
            }
            // URL and title are compared ignoring case. The start time must be the exact same
            // instant, with compareTo returning 0.
            if (currentPLayingTrack.getTrackUrl().equalsIgnoreCase(event.getUrlHttp())
                    && currentPLayingTrack.getCueTitle().equalsIgnoreCase(event.getDescription())
                    && currentPLayingTrack.getCueTimeStart().compareTo(event.getStart()) == 0) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.StreamingPlayerListener#onStartStreamingPlayerRequest()
     */
    @Override
    public void onStartStreamingPlayerRequest() {
        //nothing to do here
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.StreamingPlayerListener#onSuccessStreamingPlayerStarted()
     */
    @Override
    public void onSuccessStreamingPlayerStarted() {
        // Once the stream has started, the buttons are redrawn and both request flags clear. The
        // main cover is reloaded because the player's track now takes priority over the grid show.
        checkCurrentLiveEventPageIsPlaying();
        isRequestingMainStreaming = false;
        isRequestingLiveEvent = false;
        if (isMainStreaming) {
            updateMainStreamingCover();
        }
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.StreamingPlayerListener#onSuccessStreamingPlayerStopped()
     */
    @Override
    public void onSuccessStreamingPlayerStopped() {
        // While a live-event request is pending, a stop of the stream leaves the buttons disabled.
        // The audio player callbacks for the event redraw them later.
        if (!isRequestingLiveEvent) {
            checkCurrentLiveEventPageIsPlaying();
        }
        if (isMainStreaming) {
            // The main labels are refreshed after a stop because the description logic may now
            // fall back to the grid show.
            updateMainStreamingDescription();
        }
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.StreamingPlayerListener#onFailureStreamingPlayerStarted()
     */
    @Override
    public void onFailureStreamingPlayerStarted() {
        // A failed start clears both request flags and re-enables the buttons from the player's
        // actual state.
        isRequestingMainStreaming = false;
        isRequestingLiveEvent = false;
        checkCurrentLiveEventPageIsPlaying();
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.StreamingPlayerListener#onFailureNoNetworkConnection()
     */
    @Override
    public void onFailureNoNetworkConnection() {
        // Handled the same way as a failed start: both request flags clear and the buttons are
        // redrawn from the player.
        isRequestingMainStreaming = false;
        isRequestingLiveEvent = false;
        checkCurrentLiveEventPageIsPlaying();
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.NowPlayingTrackReaderListener#onSuccessUpdateNowPlayingTrack(com.valdavio.replicapp.dao.model.player.NowPlayingTrack)
     */
    @Override
    public void onSuccessUpdateNowPlayingTrack(NowPlayingTrack nowPlayingTrack) {
        // Track metadata updates touch only the main panel. The event panel text comes from
        // liveEvent and is set once.
        if (isMainStreaming) {
            updateMainStreamingDescription();
        }

    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.AudioPlayerListener#onStartAudioPlayerRequest()
     */
    @Override
    public void onStartAudioPlayerRequest() {

    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.AudioPlayerListener#onSuccessAudioPlayerStarted()
     */
    @Override
    public void onSuccessAudioPlayerStarted() {
        // Clears both request flags, then redraws the buttons. When the event side has focus, the
        // parent fragment also updates its background; getParentFragment must be a
        // HomeSectionFragment.
        isRequestingLiveEvent = false;
        isRequestingMainStreaming = false;
        checkCurrentLiveEventPageIsPlaying();
        if (!isMainStreaming) {
            ((HomeSectionFragment) getParentFragment()).updateProgramBackground();
        }
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.AudioPlayerListener#onSuccessAudioPlayerPaused()
     */
    @Override
    public void onSuccessAudioPlayerPaused() {
        // A pause re-enables both buttons, with the focused side now drawn with the play icon.
        isRequestingLiveEvent = false;
        isRequestingMainStreaming = false;
        checkCurrentLiveEventPageIsPlaying();
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.AudioPlayerListener#onSuccessAudioPlayerStopped()
     */
    @Override
    public void onSuccessAudioPlayerStopped() {
        // Treated like a pause for the buttons. It also refreshes the parent background when the
        // event side has focus, as a start does.
        isRequestingLiveEvent = false;
        isRequestingMainStreaming = false;
        checkCurrentLiveEventPageIsPlaying();
        if (!isMainStreaming) {
            ((HomeSectionFragment) getParentFragment()).updateProgramBackground();
        }
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.AudioPlayerListener#onFailureAudioPlayerStarted()
     */
    @Override
    public void onFailureAudioPlayerStarted() {
        // Only redraws the buttons; the request flags are left as they were.
        checkCurrentLiveEventPageIsPlaying();
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.AudioPlayerDAO.AudioPlayerListener#onAudioPlayerCompleted()
     */
    @Override
    public void onAudioPlayerCompleted() {
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.GridDAO.RequestGridListener#onSuccessRequestGrid()
     */
    @Override
    public void onSuccessRequestGrid() {
        // A fresh grid can change the scheduled show, so the main labels and cover are reloaded.
        if (isMainStreaming) {
            updateMainStreamingDescription();
            updateMainStreamingCover();
        }
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.GridDAO.RequestGridListener#onSuccessRequestFullGrid()
     */
    @Override
    public void onSuccessRequestFullGrid() {
        //nothing to do
    }

    /* (non-Javadoc)
     * @see com.valdavio.replicapp.dao.reader.GridDAO.RequestGridListener#onFailureRequestGrid()
     */
    @Override
    public void onFailureRequestGrid() {
        //nothing to do
    }
    

}
