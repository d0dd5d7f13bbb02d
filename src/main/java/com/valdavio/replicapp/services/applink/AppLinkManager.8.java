package com.valdavio.replicapp.services.applink;

import static com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkActions.*;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.applink.LockScreenManager;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkActions;
import com.valdavio.replicapp.utils.Reachability;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens to the streaming player, the now-playing track reader, the audio player, the proxy
 * manager and the podcast and grid requests. Each callback decides what to do from currentAction
 * plus the pendingAudible and changeAudio flags.
 */
public class AppLinkManager
        implements AudioPlayerDAO.StreamingPlayerListener,
        AudioPlayerDAO.NowPlayingTrackReaderListener,
        AudioPlayerDAO.AudioPlayerListener,  AppLinkProxyManager.AppLinkProxyManagerListener,
        PodcastDAO.RequestPodcastsListener, PodcastDAO.RequestPodcastDetailsListener, GridDAO.RequestGridListener {


    private String TAG = "AppLinkManager";

    private boolean playing = false;

    private Context mContext;

    //podcast
    private HashMap<Integer, ArrayList<PodcastDetail>> podcastDetails;
    private ArrayList<PlaylistItem> playList;

    private PodcastDetail currentPodcast;

    private int currentChoiceSetId;
    private int checkIfAlternativeChange;
    private int checkIfPlaylistChange;
    private int currentSelectedItem;
    private int checkIfPodcastChange;
    private int checkIfPlay;
    private int checkIfAudioChangeFailAbort;
    private int checkIfStop;
    private int checkIfShowAlertNoMore;

    private boolean forceToPlayStreaming = false;
    private boolean welcomeNotNeeded = false;
    private boolean currentSeek = false;
    private boolean errorSend = false;
    private boolean pendingAudible = false;
    private boolean changeAudio = false;

    private boolean audioPlayFail;
    private boolean homeIsNothing;

    /**
     * Starts as null, so until the first setCurrentAction every isCurrentAction check on a named
     * action is false.
     */
    private ApplinkActions currentAction;

    @Override
    public void onSuccessStreamingPlayerStopped() {

        Log.d(TAG, "onSuccessStreamingPlayerStopped -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction() + " + Error: " + isErrorSend());

        // Branch order matters here. A pending audible wins first, then an audio change, which is
        // left alone, then HOME, then the start-up and switch actions. The offline check at the
        // end runs whichever branch was taken.
        if (isPendingAudible()) {
            Log.d(TAG, "onSuccessStreamingPlayerStopped -  isPendingAudible");

            setPlaying(false);

        } else if (isChangeAudio()) {
            Log.d(TAG, "onSuccessStreamingPlayerStopped -  isChangeAudio");

        } else if (isCurrentAction(ApplinkActions.HOME)) {

            setHomeFromCurrentLiveStream(GridDAO.getInstance().nowPlayingShow(), false, false);

            setCurrentAction(NO_ACTION);

            setPlaying(false);

        } else if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)
                || isCurrentAction(CHANGE_STATION) || isCurrentAction(CHANGE_COUNTRY) || isCurrentAction(ApplinkActions.HOME)) {

            // Zeroed at the start of this failure path, before the action becomes
            // FAIL_TO_STREAM_STREAMING.
            checkIfAudioChangeFailAbort = 0;

            setCurrentAction(FAIL_TO_STREAM_STREAMING);

            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();

            // Play commands are removed and then added again, in that order, once the action is
            // the failure state.
            deletePlayCommands();

            addPlayCommands();

            // With no known track the abort check runs instead. A track that is neither the main
            // stream nor a live event leaves the home screen as it is.
            if (nowPlaying != null) {

                //SolicitaHome
                if (AudioPlayerDAO.getInstance().isPlayingMainStream()) {

                    setHomeFromCurrentLiveStream(nowPlaying, false, false);

                } else if (nowPlaying.isLiveEvent()) {
                    //Directo alternativo

                    setHomeFromAlternativeLiveStream(nowPlaying.getCueTitle(), nowPlaying.getTrackAlbumName(), false, false);

                }

            } else {
                this.checkIfAudioChangeFailAbort("onSuccessStreamingPlayerStopped");
            }

        } else if ((isCurrentAction(CHANGE_TO_PAUSE))) {
            checkIfStop("onSuccessStreamingPlayerStopped");
        }

        // Check if Streaming Error
        if (!Reachability.isOnline(mContext) && !this.isErrorSend()) {
            sendErrorMessage(this.mContext.getString(R.string.applink_message_error_streaming), FAIL_TO_STREAM_STREAMING);
        }

    }

    @Override
    public void onFailureNoNetworkConnection() {

        Log.e(TAG, "onFailureNoNetworkConnection");

        // For start-up and switch actions, the home screen is rebuilt from whatever track is still
        // known and playback is marked stopped.
        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)
                || isCurrentAction(CHANGE_STATION) || isCurrentAction(CHANGE_COUNTRY)) {

            setCurrentAction(FAIL_TO_CONEXION);

            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();

            if (nowPlaying != null) {

                //SolicitaHome
                if (AudioPlayerDAO.getInstance().isPlayingMainStream()) {

                    setHomeFromCurrentLiveStream(nowPlaying, false, false);

                } else if (nowPlaying.isLiveEvent()) {
                    //Directo alternativo

                    setHomeFromAlternativeLiveStream(nowPlaying.getCueTitle(), nowPlaying.getTrackAlbumName(), false, false);
                }
            }

            //Pause Home
            setPlaying(false);

        } else if ( (isCurrentAction(ApplinkActions.CHANGE_TO_PLAY) || isCurrentAction(ApplinkActions.NO_ACTION)) ) {

            // Set before checkIfPlay so that check sees the failed outcome.
            audioPlayFail = true;

            checkIfPlay("onFailureStreamingPlayerStarted");

        } else if (isCurrentAction(NO_ACTION)) {

            setCurrentAction(FAIL_TO_CONEXION);

            //set Play Button
            setPlayButtonActive();

            //set Text
            getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_online));

            AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());

            setPlaying(false);
        }
    }


    @Override
    public void onSuccessUpdateNowPlayingTrack(NowPlayingTrack nowPlayingTrack) {
        Log.d(TAG,"onSuccessUpdateNowPlayingTrack");

        // Only the INIT action suppresses the redraw. Every other action redraws home with the new
        // track and its flags set to true.
        if(isCurrentAction(ApplinkActions.INIT) && !isCurrentAction(ApplinkActions.REINIT)) {

        } else {

            setHomeFromCurrentLiveStream(nowPlayingTrack, true, true);
        }
    }

    @Override
    public void onStartAudioPlayerRequest() {
        Log.d(TAG,"onStartAudioPlayerRequest");
    }

    @Override
    public void onSuccessAudioPlayerStarted() {
        Log.d(TAG,"onSuccessAudioPlayerStarted -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction());

        // A pending audible is cleared before playing is set. INIT and REINIT starts are ignored
        // here.
        if (isPendingAudible()) {
            setPendingAudible(false);

            //Play
            setPlaying(true);

        } else if ((isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT))) {

        } else if ((isCurrentAction(CHANGE_TO_PLAY))) {

            audioPlayFail = false;

            checkIfPlay("onSuccessAudioPlayerStarted");

            // Podcast vuelve de alert.
        } else if ((isCurrentAction(CHANGE_PROGRAM_DETAIL) || isCurrentAction(CHANGE_PROGRAM_DETAIL_FROM_ALERT))) {

            audioPlayFail = false;

            checkIfPodcastChange("onSuccessAudioPlayerStarted");

        // Playlist vuelve de alert.
        } else if ((isCurrentAction(CHANGE_PLAYLIST) || isCurrentAction(CHANGE_PLAYLIST_FROM_ALERT))) {

            audioPlayFail = false;

            checkIfPlaylistChange("onSuccessAudioPlayerStarted");

            // Directo alternativo vuelve de alert.
        } else if ((isCurrentAction(CHANGE_ALTERNATIVE))) {

            audioPlayFail = false;

            checkIfAlternativeChange("onSuccessAudioPlayerStarted");

            // Seek Suceeded (for seek and rew)
        } else if ((isCurrentAction(SEEK_SHORT_LEFT)) || (isCurrentAction(SEEK_SHORT_RIGHT))) {

            audioPlayFail = false;

            // The seek is checked against the podcast list when the current choice set has
            // details, and against the playlist otherwise.
            if (isPodcastActive()) {
                checkIfPodcastChange("onSuccessAudioPlayerStarted");
            } else {
                checkIfPlaylistChange("onSuccessAudioPlayerStarted");
            }
        }
    }

    @Override
    public void onFailureAudioPlayerStarted() {

        Log.d(TAG,"onFailureAudioPlayerStarted -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction());

        // Podcast
        if (isCurrentAction(CHANGE_PROGRAM_DETAIL) || isCurrentAction(CHANGE_PROGRAM_DETAIL_FROM_ALERT)) {

            // Failure mirror of onSuccessAudioPlayerStarted: audioPlayFail is recorded before the
            // matching check runs.
            audioPlayFail = true;

            checkIfPodcastChange("onFailureAudioPlayerStarted");

            // Playlist
        } else if (isCurrentAction(CHANGE_PLAYLIST) || isCurrentAction(CHANGE_PLAYLIST_FROM_ALERT)) {

            audioPlayFail = true;

            checkIfPlaylistChange("onFailureAudioPlayerStarted");


            // Alternativo
        } else if (isCurrentAction(CHANGE_ALTERNATIVE)) {

            audioPlayFail = true;

            checkIfAlternativeChange("onSuccessAudioPlayerStarted");

            // Seek Failed (for seek and rew)
        } else if ((isCurrentAction(SEEK_SHORT_LEFT)) || (isCurrentAction(SEEK_SHORT_RIGHT))) {

            audioPlayFail = true;

            if (isPodcastActive()) {
                checkIfPodcastChange("onFailureAudioPlayerStarted");
            } else {
                checkIfPlaylistChange("onFailureAudioPlayerStarted");
            }
        } else if (isCurrentAction(CHANGE_TO_PLAY)) {

            audioPlayFail = true;

            checkIfPlay("onFailureAudioPlayerStarted");
        }
    }

    @Override
    public void onSuccessAudioPlayerPaused() {

        Log.d(TAG,"onSuccessAudioPlayerPaused -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction());

        // Playing is set to false for any action. HOME also redraws from the grid's current show
        // and clears the action.
        if (isCurrentAction(ApplinkActions.HOME)) {

            //NOWPLAYING
            setHomeFromCurrentLiveStream(GridDAO.getInstance().nowPlayingShow(), false, false);

            setCurrentAction(NO_ACTION);
        }

        setPlaying(false);
    }

    @Override
    public void onSuccessAudioPlayerStopped() {

        Log.d(TAG,"onSuccessAudioPlayerStopped -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction()
                + " + Error: " + isErrorSend());

        if (isPendingAudible()) {

            setPlaying(false);

        } else if (isChangeAudio()) {
            Log.d(TAG, "onSuccessStreamingPlayerStopped -  isChangeAudio");

        } else if (isCurrentAction(ApplinkActions.NO_ACTION)) {

            // A stop with no action pending is treated as a connection failure: the play button is
            // shown and the clock is paused.
            setCurrentAction(FAIL_TO_CONEXION);

            //set Play Button
            setPlayButtonActive();

            //Pause Clock
            AppLinkProxyManager.getInstance().setClockPause();

        } else if (isCurrentAction(ApplinkActions.HOME)) {

            //NOWPLAYING
            setHomeFromCurrentLiveStream(GridDAO.getInstance().nowPlayingShow(), false, false);
            setCurrentAction(NO_ACTION);

            setPlaying(false);

        } else if (isCurrentAction(CHANGE_PROGRAM_DETAIL) || isCurrentAction(CHANGE_PROGRAM_DETAIL_FROM_ALERT)) {

            // The home screen is redrawn on the selected podcast item first, then the action, the
            // streaming force and the audio-change flags are all cleared.
            setHomeFromPodcastDetail(currentPodcast, currentSelectedItem, true, true);

            setCurrentAction(NO_ACTION);

            setForceToPlayStreaming(false);
            setChangeAudio(false);
            setPlaying(false);

        } else if (isCurrentAction(ApplinkActions.CHANGE_TO_PAUSE)) {

            checkIfStop("onSuccessAudioPlayerStopped");

        } else if (isCurrentAction(ApplinkActions.NO_MORE_PODCAST) || isCurrentAction(ApplinkActions.NO_MORE_PLAYLIST)) {

            // Starts at 0 and drops by one for each message sent to the head unit. For example, a
            // clock stop plus a home screen request leaves it at -2.
            checkIfShowAlertNoMore = 0;


            addPauseCommands();

            deletePlayCommands();

            // The clock is stopped only at HMI full level and only while the clock is running.
            if (LockScreenManager.isHMIFULLLevel() && AppLinkProxyManager.getInstance().isClockActive()) {
                Log.d(TAG, "NO_MORE_PODCAST - setClockStop");
                checkIfShowAlertNoMore--;

                AppLinkProxyManager.getInstance().setClockStop();
            }

            // The home screen is resent only when setPlayButtonActive reports a change.
            boolean change = setPlayButtonActive();

            if (change) {

                AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
                checkIfShowAlertNoMore--;

            }
        }

        // Check Error
        if (!Reachability.isOnline(mContext) && !this.isErrorSend()) {
            sendErrorMessage(mContext.getString(R.string.applink_message_error_audio), FAIL_TO_STREAM_AUDIO);
        }
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * built on a thread that has one.
     */
    Handler handlerSeekRight = new Handler();

    @Override
    public void onAudioPlayerCompleted() {
        Log.d(TAG,"onAudioPlayerCompleted: " + getCurrentAction());

        //puede ser podcast forward continuo
        if ( (isCurrentAction(ApplinkActions.NO_ACTION)) || (isCurrentAction(ApplinkActions.SEEK_LONG_RIGHT)) ) {

            if ( handlerSeekRight != null ) {
                handlerSeekRight.removeCallbacks(seekRightRunnable);
            }

            // Podcast is checked before the playlist. If neither is active, the action is left
            // unchanged and nothing plays.
            if (isPodcastActive()) {
                setCurrentSeek(false);

                //Seek R Detail
                setCurrentAction(ApplinkActions.SEEK_SHORT_RIGHT);

                playNextPodcastItem();

                //Playlist
            } else if (isPlayListActive()) {
                setCurrentSeek(false);

                //Seek R Detail
                setCurrentAction(ApplinkActions.SEEK_SHORT_RIGHT);

                playNextPlayListItem();
            }
        }
    }

    //Methods------

    private boolean isPodcastActive() {
        Log.d(TAG, "isPodcastActive: " + getCurrentChoiceSetId());
        // True only when the map holds a non-empty list for the current choice set id. The map
        // itself must already be set.
        return (podcastDetails.get(getCurrentChoiceSetId()) != null && podcastDetails.get(getCurrentChoiceSetId()).size() > 0);
    }

    private boolean isPlayListActive() {
        // A null or empty playlist counts as inactive.
        return (playList != null && playList.size() > 0);
    }

    public boolean isPlaying() {
        Log.d(TAG, "isPlaying: " + playing);
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        Log.d(TAG, "setPlaying: " + playing);
    }


    public boolean isForceToPlayStreaming() {
        return forceToPlayStreaming;
    }

    public void setForceToPlayStreaming(boolean forceToPlayStreaming) {
        this.forceToPlayStreaming = forceToPlayStreaming;
    }


    public boolean isWelcomeNotNeeded() {
        Log.d(TAG, "isWelcomeNotNeeded: " + welcomeNotNeeded + " -- isPlaying: " + isPlaying());
        return welcomeNotNeeded;
    }

    public void setWelcomeNotNeeded(boolean welcomeNotNeeded) {
        this.welcomeNotNeeded = welcomeNotNeeded;
    }

    public int getCurrentChoiceSetId() { return currentChoiceSetId; }

    public void setCurrentChoiceSetId(int currentChoiceSetId) { this.currentChoiceSetId = currentChoiceSetId; }

    public boolean isPendingAudible() {
        return pendingAudible;
    }

    public void setPendingAudible(boolean pendingAudible) {
        Log.d(TAG, "setPendingAudible: " + pendingAudible);
        this.pendingAudible = pendingAudible;
    }

    public boolean isChangeAudio() {
        return changeAudio;
    }

    public void setChangeAudio(boolean changeAudio) {
        this.changeAudio = changeAudio;
    }

    public ApplinkActions getCurrentAction() {
        return currentAction;
    }

    public void setCurrentAction(ApplinkActions action) { Log.d(TAG, "setCurrentAction: " + action); this.currentAction = action; }


    private boolean isCurrentAction(ApplinkActions action) {

        boolean same;

        // Enum constants are compared by identity, so a null currentAction never matches a named
        // action.
        if ( currentAction == action ) {
            same = true;
        } else {
            same = false;
        }

        return same;

    }

    public boolean isCurrentSeek() {
        return currentSeek;
    }

    public void setCurrentSeek(boolean currentSeek) {
        this.currentSeek = currentSeek;
    }

    private boolean isErrorSend() {
        return errorSend;
    }

    public void setErrorSend(boolean errorSend) {
        this.errorSend = errorSend;
    }

    public boolean isHomeIsNothing() {
        Log.d(TAG, "isHomeIsNothing: " + homeIsNothing);
        return homeIsNothing;
    }

    public void setHomeIsNothing(boolean homeIsNothing) {
        Log.d(TAG, "setHomeIsNothing: " + homeIsNothing);
        this.homeIsNothing = homeIsNothing;
    }
}
