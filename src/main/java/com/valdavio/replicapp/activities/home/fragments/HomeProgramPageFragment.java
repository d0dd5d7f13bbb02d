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
import com.valdavio.replicapp.dao.reader.LowDelayDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.NetworkUtils;
import com.valdavio.replicapp.utils.Utils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HomeProgramPageFragment
        extends GeneralFragment
        implements AudioPlayerDAO.StreamingPlayerListener, AudioPlayerDAO.NowPlayingTrackReaderListener, AudioPlayerDAO.AudioPlayerListener,
        GridDAO.RequestGridListener {

    private Context mContext;
    private boolean isMainStreaming = false;
    private boolean eventIsPlaying = false;
    private boolean isRequestingMainStreaming = false;
    private boolean isRequestingLiveEvent = false;
    private String alternativeLiveUrl;
    private int alternativeLiveIndex;
    private View generalView;
    private LiveEvent liveEvent;

    private ImageButton imageButton;

    //Low Delay ------------
    private ImageView backgroundLowDelay;
    private View lowDelayButton;
    private ImageButton playButton;
    private TextView quantityText;
    private View quantityContainer;

    /**
     * Opens the secondary menu, then triggers its low delay button. Like the other casts here,
     * this requires the fragment to be hosted by HomePageActivity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ((HomePageActivity) getActivity()).showSecondaryMenu();

            ((HomePageActivity) getActivity()).getRightMenuSection().lowDelayButtonPressed();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept here so the click handlers can use it for network checks, intents
        // and strings.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.home_program_page, container, false);

        // Low Delay mode --------------------------
        backgroundLowDelay = (ImageView) generalView.findViewById(R.id.background_lowdelay);
        lowDelayButton = generalView.findViewById(R.id.low_delay_pager_button);
        playButton = (ImageButton) generalView.findViewById(R.id.playButton);
        quantityContainer = generalView.findViewById(R.id.quantity_container);
        quantityText = (TextView) generalView.findViewById(R.id.quantity_low_delay_text);
        imageButton = (ImageButton) generalView.findViewById(R.id.image_button);

        return generalView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are registered only while the fragment is resumed and are removed in onPause,
        // so callbacks never arrive after the view is paused. The grid is requested only when it
        // has no show for now (a request clears it), and its success callback refreshes the cover.
        if (GridDAO.getInstance().nowPlayingShow() == null)
            GridDAO.getInstance().requestGrid();

        configureListeners();
    }

    @Override
    public void onPause() {
        super.onPause();

        removeListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The page is for the main stream exactly when no "alternativeLive" event was passed.
        // getArguments() must be non-null, and configureView must run after this because it reads
        // both fields.
        liveEvent = (LiveEvent) getArguments().getSerializable("alternativeLive");
        if (liveEvent == null) {
            isMainStreaming = true;
        } else {
            isMainStreaming = false;
        }

        configureView();
    }

    @Override
    public void configureActionBarButtons() {
    }

    private void configureListeners() {

        AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);
        AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
        AudioPlayerDAO.getInstance().addNowPlayingTrackReaderListener(this);
        GridDAO.getInstance().addListener(this);
    }

    public void removeListeners() {

        AudioPlayerDAO.getInstance().removeStreamingPlayerListener(this);
        AudioPlayerDAO.getInstance().removeAudioPlayerListener(this);
        AudioPlayerDAO.getInstance().removeNowPlayingTrackReaderListener(this);
        GridDAO.getInstance().removeListener(this);
    }

    private void configureView() {

        //Set Custom Fonts
        TextView titleLabel = (TextView) generalView.findViewById(R.id.titleLabel);
        FontUtils.setCustomfont(getActivity(), titleLabel, "RobotoBold");
        TextView programLabel = (TextView) generalView.findViewById(R.id.programLabel);
        FontUtils.setCustomfont(getActivity(), programLabel, "RobotoRegular");
        TextView descriptionLabel = (TextView) generalView.findViewById(R.id.descriptionLabel);
        FontUtils.setCustomfont(getActivity(), descriptionLabel, "RobotoRegular");

        //LowDelay layout adjustment
        backgroundLowDelay.setVisibility(View.GONE);
        lowDelayButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        playButton.setLayoutParams(lp);

        RecyclingImageView coverImage = (RecyclingImageView) generalView.findViewById(R.id.coverImage);
        ImageView coverImageFade = (ImageView) generalView.findViewById(R.id.coverImageFade);
        coverImageFade.setVisibility(View.GONE);

        RelativeLayout nowPlayingContainer = (RelativeLayout) generalView.findViewById(R.id.nowPlayingContainer);

        TextView nowPlayingLabel = (TextView) generalView.findViewById(R.id.nowPlayingLabel);
        FontUtils.setCustomfont(mContext, nowPlayingLabel, "RobotoRegular");
        nowPlayingLabel.setText(mContext.getString(R.string.now_playing_label));

        TextView nextLiveLabel = (TextView) generalView.findViewById(R.id.nextLiveLabel);
        FontUtils.setCustomfont(mContext, nextLiveLabel, "RobotoRegular");
        nextLiveLabel.setText(mContext.getString(R.string.next_live_label));
        nextLiveLabel.setVisibility(View.GONE);

        checkCurrentLiveEventPageIsPlaying();

        if (isMainStreaming) {

            updateMainStreamingDescription();

            // If main streaming is loading
            if (AudioPlayerDAO.getInstance().isRequestingMainStream()) {
                disablePauseButton();
            }

        } else {

            ImageDAO.getInstance().loadSmallImageWithMask(liveEvent.getUrlImg(), coverImage, R.drawable.artista_cancionsonando, R.drawable.artista_cancionsonando);

            // Set information of live event
            titleLabel.setText(liveEvent.getDescription());
            programLabel.setText(liveEvent.getProgramComent());

            if (liveEvent.getDate() != null) {

                // Example: a 5 March event from 09:05 to 11:00 gives "05 de " plus the month
                // abbreviation with only its first letter uppercased, then "de 09:05 a 11:00".
                // Month names follow the device's default locale.
                SimpleDateFormat dayFormatter = new SimpleDateFormat("dd 'de' ");
                String dayString = dayFormatter.format(liveEvent.getDate());
                SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM 'de' ");
                String monthString = monthFormatter.format(liveEvent.getDate());
                monthString = monthString.substring(0, 1).toUpperCase() + monthString.substring(1);

                // getStart() and getEnd() are treated as non-null whenever getDate() is, since
                // Calendar.setTime dereferences the date.
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(liveEvent.getStart());
                // %02d pads to two digits, so hour 9 becomes "09".
                String startHour = String.format("%02d", startCal.get(Calendar.HOUR_OF_DAY));
                String startMinutes = String.format("%02d", startCal.get(Calendar.MINUTE));
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(liveEvent.getEnd());
                String endHour = String.format("%02d", endCal.get(Calendar.HOUR_OF_DAY));
                String endMinutes = String.format("%02d", endCal.get(Calendar.MINUTE));

                descriptionLabel.setText(dayString + monthString + startHour + ":" + startMinutes + " a " + endHour + ":" + endMinutes);
            }

            if (liveEvent.isCurrentlyLive()) {
                nowPlayingContainer.setVisibility(View.VISIBLE);
                nextLiveLabel.setVisibility(View.GONE);
                coverImageFade.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the now playing area's space, so the layout
                // does not shift between live and upcoming events.
                nowPlayingContainer.setVisibility(View.INVISIBLE);
                nextLiveLabel.setVisibility(View.VISIBLE);
                coverImageFade.setVisibility(View.VISIBLE);
            }
        }

        //Set Listeners
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // eventIsPlaying is what makes this one button act as play or pause. Only
                // enablePlayButton and enablePauseButton change it, so while the button is
                // disabled for a pending request it keeps its previous meaning.
                if (!eventIsPlaying) {    // Should enable current live event

                    // Validate if is there internet connection
                    if (NetworkUtils.isNetworkAvailable(mContext)) {

                        if (isMainStreaming) {

                            // Start playing main streaming
                            isRequestingMainStreaming = true;
                            // The button stays disabled until a started or failure callback runs
                            // checkCurrentLiveEventPageIsPlaying, which blocks repeated taps
                            // during the request.
                            disablePauseButton();

                            ((HomePageActivity) getActivity()).getRightMenuSection().playStreamingOnPlayer();
                            // Low delay is switched on only when it is already mounted.
                            AudioPlayerDAO.getInstance().setAudioStoppedByUser(false);
                            if (LowDelayDAO.getInstance().isLowDelayMounted()) {
                                LowDelayDAO.getInstance().setActiveLowDelay(true);
                            }

                        } else if (liveEvent.isCurrentlyLive()) {

                            if (liveEvent.isAudioContentType()) {

                                // Start playing live event as an audio track
                                isRequestingLiveEvent = true;
                                disablePlayButton();
                                // liveEventIsPlaying later recognises this track by the event's
                                // URL, description and start time, so the track has to be built
                                // from the same LiveEvent.
                                NowPlayingTrack nowPlayingTrack = new NowPlayingTrack(liveEvent);
                                ((HomePageActivity) getActivity()).getRightMenuSection().playLiveEventWithTrack(nowPlayingTrack, false);
                                AudioPlayerDAO.getInstance().setAudioStoppedByUser(false);

                            } else {

                                ((HomePageActivity) getActivity()).getRightMenuSection().pausePlayingForPlayingVideo();

                                // Launch video activity
                                Intent intent = new Intent(mContext, VideoActivity.class);
                                intent.putExtra("url", liveEvent.getUrlHttp());
                                intent.putExtra("description", liveEvent.getDescription());
                                intent.putExtra("programContent", liveEvent.getProgramComent());
                                intent.putExtra("mode", "streaming");
                                ((HomePageActivity) getActivity()).startActivityForResult(intent, 3);
                                ((HomePageActivity) getActivity()).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            }

                        } else {

                            String title = getString(R.string.attention);
                            String message = getString(R.string.next_live_not_available_label);
                            AlertManager.showAlertErrorDialog(getActivity(), message, title);
                        }

                    } else {    // Network is not available

                        String alertTitle = ((HomePageActivity) getActivity()).getString(R.string.attention);
                        String alertMessage = ((HomePageActivity) getActivity()).getString(R.string.no_connection_streaming);
                        DialogUtils.showAlertDialog(((HomePageActivity) getActivity()), alertMessage, alertTitle);
                    }

                    if (LowDelayDAO.getInstance().shouldAppearLowDelay()) {
                        if (LowDelayDAO.getInstance().isLowDelayMounted()) {

                        }
                    }

                } else {

                    // The button is disabled until the player reports the pause. The audio is
                    // marked as stopped by the user, and low delay is turned off only where it is
                    // shown.
                    disablePauseButton();

                    ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                    AudioPlayerDAO.getInstance().setAudioStoppedByUser(true);
                    if (LowDelayDAO.getInstance().shouldAppearLowDelay()) {

                        LowDelayDAO.getInstance().setActiveLowDelay(false);
                    }
                }
            }
        });

        imageButton.setOnClickListener(clickListener);
    }

    public void showHideQuantityLowDelayContainer(boolean show) {

        try {

            // -1 means no low delay value is set, so the station's default is shown instead.
            // Example: 30 is displayed as "30'". Any exception is printed and the text is left
            // unchanged.
            if (LowDelayDAO.getInstance().getValueLowDelay() == -1) {

                quantityText.setText(RemoteConfigDAO.getInstance().getSelectedStationDetail().getDefaultLowDelayValue() + "'");

            } else {

                quantityText.setText(LowDelayDAO.getInstance().getValueLowDelay() + "'");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
      Ajusta la etiqueta y botones para ambos implementacion de lowdelay
     */
    public void setupHomeProgramForLowDelayView() {

        //LowDelay layout adjustment
        backgroundLowDelay.setVisibility(View.VISIBLE);
        lowDelayButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams lpPlayButton = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        RelativeLayout.LayoutParams lpLowDelayButton = (RelativeLayout.LayoutParams) lowDelayButton.getLayoutParams();

        // In low delay layout the play button moves to the left edge and the low delay button gets
        // the same 5.5dp margin on the right. configureView instead hides both low delay views and
        // centres the play button.
        lpPlayButton.setMargins(Utils.getPixelFromDp(mContext, 5.5f), 0, 0, 0);
        lpPlayButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpLowDelayButton.setMargins(0, 0, Utils.getPixelFromDp(mContext, 5.5f), 0);
        playButton.setLayoutParams(lpPlayButton);
        lowDelayButton.setLayoutParams(lpLowDelayButton);


        if (LowDelayDAO.getInstance().getIsActiveLowDelay()) {

        }
    }

    // only if is main streaming
    private void updateMainStreamingDescription() {

        TextView titleLabel = (TextView) generalView.findViewById(R.id.titleLabel);
        TextView programLabel = (TextView) generalView.findViewById(R.id.programLabel);
        TextView descriptionLabel = (TextView) generalView.findViewById(R.id.descriptionLabel);

        if (isMainStreaming) {

            NowPlayingTrack currentTrack = null;

            // The player's track is used only for the main stream, and only while audio plays or
            // the stream is still loading. Otherwise the grid's current show is used, and if both
            // are null the labels show the application and station titles.
            if (AudioPlayerDAO.getInstance().isPlayingMainStream()
                    && (AudioPlayerDAO.getInstance().isPlayingAudio() || AudioPlayerDAO.getInstance().isRequestingMainStream())) {

                currentTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
            }

            if (currentTrack == null) {

                currentTrack = GridDAO.getInstance().nowPlayingShow();
            }

            // 1. Update track label
            if (currentTrack != null) {

                // Labels fall back step by step. Example: cue "X", no album, artist "Y" gives
                // title "X", program "Y" and an empty description. The artist goes into the
                // description only when an album is present.
                if(currentTrack.getCueTitle() != null && !currentTrack.getCueTitle().equalsIgnoreCase("")){

                    titleLabel.setText(currentTrack.getCueTitle());

                    // 2. Update album label
                    if(currentTrack.getTrackAlbumName() != null && !currentTrack.getTrackAlbumName().equalsIgnoreCase("")){

                        programLabel.setText(currentTrack.getTrackAlbumName());

                        // 3. Update Artist label
                        if(currentTrack.getTrackArtistName() != null && !currentTrack.getTrackArtistName().equalsIgnoreCase("")){

                            descriptionLabel.setText(currentTrack.getTrackArtistName());

                        }else{

                            // 3. Update Artist label
                            descriptionLabel.setText("");
                        }

                    }else{

                        // 2. The artist acts as album label
                        if(currentTrack.getTrackArtistName() != null && !currentTrack.getTrackArtistName().equalsIgnoreCase("")){

                            programLabel.setText(currentTrack.getTrackArtistName());

                        }else{

                            programLabel.setText("");
                        }

                        // 3. Update Artist label
                        descriptionLabel.setText("");
                    }

                }else{  // There's no current track title

                    // With a track but no cue title, only the title changes. The program and
                    // description labels keep whatever they showed before.
                    titleLabel.setText(getArguments().getString("loading_station"));
                }

                // Update cover
                updateMainStreamingCover();

            } else {

                // This is the station label
                String applicationTitle = RemoteConfigDAO.getInstance().getApplicationTitle();
                String stationTitle = RemoteConfigDAO.getInstance().getStationTitle();
                titleLabel.setText(applicationTitle);
                programLabel.setText(stationTitle);
                descriptionLabel.setText("");
            }
        }
    }

    private void updateMainStreamingCover() {

        NowPlayingTrack currentTrack = null;

        // Unlike updateMainStreamingDescription, this does not accept a stream that is still
        // loading, so until audio actually plays the cover comes from the grid show.
        if (AudioPlayerDAO.getInstance().isPlayingMainStream()
                && (AudioPlayerDAO.getInstance().isPlayingAudio())) {

            currentTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
        }

        if (currentTrack == null) {

            currentTrack = GridDAO.getInstance().nowPlayingShow();
        }

        RecyclingImageView coverImage = (RecyclingImageView) generalView.findViewById(R.id.coverImage);

        if (currentTrack != null && currentTrack.getTrackCoverUrl() != null && !currentTrack.getTrackCoverUrl().equalsIgnoreCase("")) {

            ImageDAO.getInstance().loadSmallImageWithMask(currentTrack.getTrackCoverUrl(), coverImage, R.drawable.artista_cancionsonando, R.drawable.artista_cancionsonando);

        } else {

            // This is the default cover
            coverImage.setBackgroundResource(R.drawable.artista_cancionsonando);
        }
    }

    private void checkCurrentLiveEventPageIsPlaying() {

        if (isMainStreaming) {

            // The main stream counts as playing only if the player is on the main stream and audio
            // is actually playing. Otherwise the button offers play.
            if (AudioPlayerDAO.getInstance().isPlayingMainStream() && AudioPlayerDAO.getInstance().isPlayingAudio()) {
                enablePauseButton();

                if (LowDelayDAO.getInstance().shouldAppearLowDelay()) {
                    showHideQuantityLowDelayContainer(LowDelayDAO.getInstance().getIsActiveLowDelay());
                }
            } else {
                enablePlayButton();

                if (LowDelayDAO.getInstance().shouldAppearLowDelay()) {
                    if (LowDelayDAO.getInstance().getIsActiveLowDelay()) {
                        showHideQuantityLowDelayContainer(false);
                    }
                }
            }

        } else {

            boolean liveEventIsPlaying = liveEventIsPlaying(liveEvent);

            if (liveEventIsPlaying && AudioPlayerDAO.getInstance().isPlayingAudio()) {
                enablePauseButton();
            } else {
                enablePlayButton();
            }
        }
    }

    boolean liveEventIsPlaying(LiveEvent liveEvent) {

        boolean isPlaying = false;

        if (liveEvent != null) {

            NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();

            // With no current track, an empty NowPlayingTrack is compared instead. This assumes
            // its getters return non-null values, because the comparison below would throw on
            // null.
            if (nowPlayingTrack == null) {
                nowPlayingTrack = new NowPlayingTrack();
            }

            // All three must match: the track URL with the event URL, the cue title with the
            // description, and the cue start with the event start. A track from a different event
            // on the same URL therefore does not count as playing.
            if (nowPlayingTrack.getTrackUrl().equalsIgnoreCase(liveEvent.getUrlHttp()) &&
                    nowPlayingTrack.getCueTitle().equalsIgnoreCase(liveEvent.getDescription()) &&
                    nowPlayingTrack.getCueTimeStart().compareTo(liveEvent.getStart()) == 0)
                isPlaying = true;
        }

        return isPlaying;
    }

    private void enablePlayButton() {

        // These helpers do nothing before onCreateView has set generalView. Play and pause are the
        // same view and differ only in their background drawable.
        if (generalView != null) {

            eventIsPlaying = false;

            ImageButton playButton = (ImageButton) generalView.findViewById(R.id.playButton);
            if (playButton != null) {

                playButton.setBackgroundResource(R.drawable.button_home_play);
                playButton.setEnabled(true);
                playButton.setSelected(false);
            }
        }
    }

    private void disablePlayButton() {

        if (generalView != null) {

            ImageButton playButton = (ImageButton) generalView.findViewById(R.id.playButton);
            if (playButton != null) {

                playButton.setEnabled(false);
                playButton.setSelected(true);
            }
        }
    }

    private void enablePauseButton() {

        if (generalView != null) {

            eventIsPlaying = true;

            ImageButton pauseButton = (ImageButton) generalView.findViewById(R.id.playButton);
            if (pauseButton != null) {

                pauseButton.setBackgroundResource(R.drawable.button_home_pause);
                pauseButton.setEnabled(true);
                pauseButton.setSelected(false);
            }
        }
    }

    private void disablePauseButton() {

        if (generalView != null) {

            ImageButton pauseButton = (ImageButton) generalView.findViewById(R.id.playButton);
            if (pauseButton != null) {

                pauseButton.setEnabled(false);
                pauseButton.setSelected(true);
            }
        }
    }


//************************************* Streaming player listener *************************************

    public void onStartStreamingPlayerRequest() {

        disablePauseButton();
    }

    public void onSuccessStreamingPlayerStarted() {

        checkCurrentLiveEventPageIsPlaying();

        if (isMainStreaming)
            isRequestingMainStreaming = false;
    }

    public void onSuccessStreamingPlayerStopped() {

        // While a live event is being requested, a stopped main stream must not reset the button.
        // The description is still refreshed for the main stream page.
        if(!isRequestingLiveEvent){

            checkCurrentLiveEventPageIsPlaying();
        }

        if (isMainStreaming)
            updateMainStreamingDescription();
    }

    public void onFailureStreamingPlayerStarted() {

        isRequestingMainStreaming = false;
        checkCurrentLiveEventPageIsPlaying();
    }

    public void onFailureNoNetworkConnection() {

        isRequestingMainStreaming = false;
        checkCurrentLiveEventPageIsPlaying();
    }

// ************************************* Now playing track listener *************************************

    public void onSuccessUpdateNowPlayingTrack(NowPlayingTrack nowPlayingTrack){

        if (isMainStreaming) {
            updateMainStreamingDescription();
        }
    }


//************************************* Audio player listener *************************************

    public void onStartAudioPlayerRequest() {

    }

    public void onSuccessAudioPlayerStarted() {

        isRequestingLiveEvent = false;
        checkCurrentLiveEventPageIsPlaying();
    }

    public void onSuccessAudioPlayerPaused() {

        isRequestingLiveEvent = false;

        // A pause or stop caused by switching to the main stream is ignored until the streaming
        // callbacks report the result.
        if(!isRequestingMainStreaming) {

            checkCurrentLiveEventPageIsPlaying();
        }
    }

    public void onSuccessAudioPlayerStopped() {

        isRequestingLiveEvent = false;

        if(!isRequestingMainStreaming) {

            checkCurrentLiveEventPageIsPlaying();
        }
    }

    public void onFailureAudioPlayerStarted() {

        checkCurrentLiveEventPageIsPlaying();
    }

    public void onAudioPlayerCompleted() {

    }

//************************************* Grid listener *************************************

    public void onSuccessRequestGrid() {

        // A new grid refreshes only the cover. The labels are updated from the player callbacks.
        if (isMainStreaming) {
            updateMainStreamingCover();
        }
    }

    public void onSuccessRequestFullGrid() {

    }

    public void onFailureRequestGrid() {

    }

    public boolean getIsMainStreaming() {

        return isMainStreaming;
    }
}
