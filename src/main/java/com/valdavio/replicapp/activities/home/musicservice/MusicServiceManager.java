/*
 * Mirrors the audio and streaming player state held by the DAO singletons into the host activity's
 * notification. The constructor registers the instance as a listener on AudioPlayerDAO and
 * GridDAO, then shows the current track. Player events map to one of three activity notification
 * calls, while track data passes through updatePlayerInfo, which fills gaps from remote config and
 * posts the text on the UI thread. shouldUpdateTrackInfo records whether the shown info is a
 * fallback, so that a later grid load may replace it.
 */
package com.valdavio.replicapp.activities.home.musicservice;

import android.content.Context;

import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

public class MusicServiceManager implements

        AudioPlayerDAO.NowPlayingTrackReaderListener,
        AudioPlayerDAO.StreamingPlayerListener,
        AudioPlayerDAO.AudioPlayerListener,
        GridDAO.RequestGridListener{

    HomePageActivity mParentActivity;
    Context mContext = null;

    /**
     * True while fallback info is shown; grid loads refresh the text only while it is true.
     */
    protected boolean shouldUpdateTrackInfo = true;

    public MusicServiceManager(HomePageActivity parentActivity, Context context) {
        super();

        mParentActivity = parentActivity;
        mContext = context;

        // Listeners are registered here, so each new manager receives player events from
        // construction on.
        configureMusicManager();
    }

    public void configureMusicManager() {

        configureListeners();

        NowPlayingTrack nowPlayingTrack =  AudioPlayerDAO.getInstance().getCurrentPlayingTrack();

        updatePlayerInfo(nowPlayingTrack);
    }

    public void configureListeners()
    {
        AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);
        AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
        AudioPlayerDAO.getInstance().addNowPlayingTrackReaderListener(this);
        GridDAO.getInstance().addListener(this);

    }


    /**
     * Request events call playDisNotification, started events call pauseNotification, and pause,
     * stop, failure and completion call playNotification.
     */
    @Override
    public void onStartAudioPlayerRequest() {
        mParentActivity.playDisNotification();
    }

    @Override
    public void onSuccessAudioPlayerStarted() {
        mParentActivity.pauseNotification();

    }

    @Override
    public void onSuccessAudioPlayerPaused() {
        mParentActivity.playNotification();

    }

    @Override
    public void onSuccessAudioPlayerStopped() {
        mParentActivity.playNotification();

    }

    @Override
    public void onFailureAudioPlayerStarted() {
        mParentActivity.playNotification();

    }

    @Override
    public void onAudioPlayerCompleted() {
        mParentActivity.playNotification();

    }

    @Override
    public void onStartStreamingPlayerRequest() {
        mParentActivity.playDisNotification();

    }

    @Override
    public void onSuccessStreamingPlayerStarted() {
        mParentActivity.pauseNotification();

    }

    @Override
    public void onFailureStreamingPlayerStarted() {
        mParentActivity.playNotification();


    }

    @Override
    public void onSuccessStreamingPlayerStopped() {

        // When the main-stream flag is set after a stream stops, the track info comes from the
        // grid's current show rather than from the player.
        if(AudioPlayerDAO.getInstance().mainStreamIsPlaying){
            NowPlayingTrack nowPlayingTrack =  GridDAO.getInstance().nowPlayingShow();
            updatePlayerInfo(nowPlayingTrack);

        }

        mParentActivity.playNotification();

    }


    @Override
    public void onFailureNoNetworkConnection() {
        mParentActivity.playNotification();

    }


    @Override
    public void onSuccessUpdateNowPlayingTrack(NowPlayingTrack nowPlayingTrack) {

        updatePlayerInfo(nowPlayingTrack);
        // Set after the update, so even a null track leaves the flag false: updatePlayerInfo sets
        // it true for the fallback, then this line clears it.
        shouldUpdateTrackInfo = false;

    }


    @Override
    public void onSuccessRequestGrid() {

        // Refreshes only while the main stream plays and the shown info is a fallback.
        if (  AudioPlayerDAO.getInstance().isPlayingMainStream() && shouldUpdateTrackInfo ) {

            NowPlayingTrack nowPlayingTrack =  AudioPlayerDAO.getInstance().getCurrentPlayingTrack();

            updatePlayerInfo(nowPlayingTrack);
        }

    }

    @Override
    public void onSuccessRequestFullGrid() {
    }

    @Override
    public void onFailureRequestGrid() {
    }

    protected void updatePlayerInfo(NowPlayingTrack nowPlayingTrack) {

        // Always false here, so the five-argument overload always receives false.
        boolean shouldUpdateCover = false;

        // For a null track, a fallback uses the application title as title and the station title
        // as subtitle, and marks the info for a later refresh.
        if (nowPlayingTrack == null) {

            nowPlayingTrack = new NowPlayingTrack();
            String applicationTitle = RemoteConfigDAO.getInstance().getApplicationTitle();
            String stationTitle = RemoteConfigDAO.getInstance().getStationTitle();

            nowPlayingTrack.setCueTitle(applicationTitle);
            nowPlayingTrack.setTrackAlbumName(stationTitle);

            shouldUpdateTrackInfo = true;

        } else {

            shouldUpdateTrackInfo = false;

        }

        // Cue title becomes title, album name subtitle, artist name description.
        updatePlayerInfo(nowPlayingTrack.getCueTitle(), nowPlayingTrack.getTrackAlbumName(), nowPlayingTrack.getTrackArtistName(), nowPlayingTrack.getTrackCoverUrl(), shouldUpdateCover);

    }

    protected void updatePlayerInfo(final String title, final String subtitle, final String description, final String coverUrl,
                                    final boolean shouldUpdateCover) {

        // The text is built and sent inside a Runnable on the activity's UI thread.
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String songTitleText;
                String albumTitleText;
                String artistNameText;

                // An empty string counts as absent. With a title present, a missing subtitle lets
                // the description move into the album slot: title "A", subtitle null, description
                // "B" gives song "A", album "B", artist "".
                if (title != null && !title.equalsIgnoreCase("")) {
                    songTitleText = title;

                    if (subtitle != null && !subtitle.equalsIgnoreCase("")) {
                        albumTitleText = subtitle;

                        if (description != null && !description.equalsIgnoreCase("")) {
                            artistNameText = description;
                        } else {
                            artistNameText = "";
                        }

                    } else if (description != null && !description.equalsIgnoreCase("")) {
                        albumTitleText = description;
                        artistNameText = "";
                    } else {
                        albumTitleText = "";
                        artistNameText = "";
                    }

                } else {

                    //Si no hay título, ponemos el nombre de la estación
                    String stationTitle = RemoteConfigDAO.getInstance().getStationTitle();

                    if (stationTitle != null) {
                        songTitleText = stationTitle.toUpperCase();
                    } else {
                        songTitleText = "";
                    }
                    albumTitleText = "";
                    artistNameText = "";

                }

                // Arguments go in the order cover URL, artist, song, album.
                mParentActivity.updateNotification(coverUrl, artistNameText, songTitleText, albumTitleText);

            }
        });

    }

}
