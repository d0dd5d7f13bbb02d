package com.valdavio.replicapp.services.applink;

import android.content.Context;
import android.util.Log;
import com.ford.syncV4.proxy.rpc.PerformInteractionResponse;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.services.applink.factory.AppLinkAlertFactory;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Coordinates the AppLink screens with the player and the podcast and grid loaders. Each callback
 * checks the current action and passes control to the matching checkIf step, so the outcome of a
 * callback depends on which action is set when it arrives.
 */
public class AppLinkManager implements AudioPlayerDAO.StreamingPlayerListener,
        AudioPlayerDAO.NowPlayingTrackReaderListener, AudioPlayerDAO.AudioPlayerListener,
        AppLinkProxyManager.AppLinkProxyManagerListener,
        PodcastDAO.RequestPodcastsListener, PodcastDAO.RequestPodcastDetailsListener,
        GridDAO.RequestGridListener {

    private String TAG = "AppLinkManager";

    // Variables
    private boolean audioPlayFail;
    /**
     * Together with currentPodcast, used to rebuild home from a podcast after a failed stream.
     */
    private int currentSelectedItem;
    private PodcastDetail currentPodcast;

    // Switch action variables
    private int checkIfInitAudio;
    private int checkIfAudioChangeFailAbort;
    private int checkIfShowAlertNoMore;
    private int checkIfHomeChange;
    private int checkIfStationChange;
    private int checkIfCountryChange;
    private int checkIfAlternativeChange;
    private int checkIfPlaylistChange;
    private int checkIfPodcastChange;
    private int checkIfPlay;
    private int checkIfStop;

    // DataStructures
    private ArrayList<Integer> stationsChoiceSetIdsArray;
    private ArrayList<Integer> programsChoiceSetIdsArray;
    private HashMap<Integer, ArrayList<PodcastDetail>> podcastDetails;

    // Context
    private Context mContext;

    // Button actions
    @Override
    public void onPerformInteractionResponseTimeOut(PerformInteractionResponse response) {

        Log.d(TAG, "onPerformInteractionResponseTimeOut: " + getCurrentAction());
        // A timeout during an alert-driven change is treated as the No answer: playback goes back
        // to streaming from home and a loading view is shown.
        if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL_FROM_ALERT) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT)) {
            Log.d(TAG, "podcastEnded No was pressed");
            setCurrentAction(AppLinkDefines.ApplinkActions.HOME_NOPLAYING);
            setForceToPlayStreaming(true);
            showLoadingView();
        } else {
            // Otherwise the action is cleared and the choice set shown for it is removed.
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            deleteChoiceSet(getCurrentChoiceSetId());
        }
    }

    @Override
    public void onPerformInteractionResponseAborted(PerformInteractionResponse response) {

        Log.d(TAG, "onPerformInteractionResponseAborted: " + getCurrentAction());
        // Same handling as a timeout, so an aborted alert also falls back to streaming.
        if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL_FROM_ALERT) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT)) {
            Log.d(TAG, "podcastEnded No was pressed");
            setCurrentAction(AppLinkDefines.ApplinkActions.HOME_NOPLAYING);
            setForceToPlayStreaming(true);
            showLoadingView();
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            deleteChoiceSet(getCurrentChoiceSetId());
        }
    }

    @Override
    public void onPerformInteractionResponseFailure(PerformInteractionResponse response) {

        Log.d(TAG, "onPerformInteractionResponseFailure: " + getCurrentAction());
        if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL_FROM_ALERT) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT)) {
            // podcastEndedAlert No button pressed
            Log.d(TAG, "podcastEnded No was pressed");
            setCurrentAction(AppLinkDefines.ApplinkActions.HOME_NOPLAYING);
            setForceToPlayStreaming(true);
            showLoadingView();
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST)) {
            deleteChoiceSet(getCurrentChoiceSetId());
            String messageError = mContext.getString(R.string.applink_message_error_generic);
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageError));
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            deleteChoiceSet(getCurrentChoiceSetId());
        }
    }

    @Override
    public void onSetMediaClockTimerResponse() {

        Log.d(TAG, "onSetMediaClockTimerResponse: " + getCurrentAction());
        // While an audible start is pending, a clock timer response only gets logged and does not
        // advance any action.
        if (isPendingAudible()) {
            Log.d(TAG, "onSetMediaClockTimerResponse isPendingAudible: " + isPendingAudible());
        } else {
            if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_STATION)) {
                checkIfStationChange("onSetMediaClockTimerResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_COUNTRY)) {
                checkIfCountryChange("onSetMediaClockTimerResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_ALTERNATIVE)) {
                checkIfAlternativeChange("onSetMediaClockTimerResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.HOME)) {
                checkIfHomeChange("onSetMediaClockTimerResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.HOME_NOPLAYING)) {
                deletePodcastButtons();
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PLAY)) {
                checkIfPlay("onSetMediaClockTimerResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PAUSE)) {
                checkIfStop("onSetMediaClockTimerResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST) || isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PLAYLIST)) {
                checkIfShowAlertNoMore("onSetMediaClockTimerResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING)) {
                checkIfAudioChangeFailAbort("onSetMediaClockTimerResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_CONEXION) || isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO)) {
                // After a connection or audio failure the home screen track text falls back to the
                // program message and the screen is sent again.
                getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_program));
                AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
            }
        }
    }

    @Override
    public void onAlertResponseSuccess() {

        Log.d(TAG, "onAlertResponseSuccess: " + getCurrentAction());
        // No-more-podcast alerts end the action once shown.
        if (isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST) || isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.HOME) || isCurrentAction(AppLinkDefines.ApplinkActions.HOME_NOPLAYING) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT)) {
            if (isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO) || isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING)) {
                setPlaying(false);
                // Reset so a later failed-stream sequence counts from zero.
                checkIfAudioChangeFailAbort = 0;
                // Rebuilds home from the podcast and item last selected, then replaces the play
                // commands so they match the stopped state.
                setHomeFromPodcastDetail(currentPodcast, currentSelectedItem, false, false);
                deletePlayCommands();
                addPlayCommands();
            }
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    @Override
    public void onAlertResponseError() {

        Log.d(TAG, "onAlertResponseError: " + getCurrentAction());
        if (isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST) || isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        } else if (!isCurrentAction(AppLinkDefines.ApplinkActions.HOME) && !isCurrentAction(AppLinkDefines.ApplinkActions.HOME_NOPLAYING) && !isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT)
                && !isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_LEFT) && !isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT) && !isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    @Override
    public void onSpeakResponse() {

        Log.d(TAG, "onSpeakResponse: " + getCurrentAction());
        // Only a SPEAK action is ended by a speak response.
        if (isCurrentAction(AppLinkDefines.ApplinkActions.SPEAK)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    @Override
    public void onSetGlobalPropertiesResponse() {

        Log.d(TAG, "onSetGlobalPropertiesResponse: " + getCurrentAction());
        // Init and reinit count this response as one init step.
        if (isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
            checkIfInitAudio("onSetGlobalPropertiesResponse");
        } else if (!isCurrentAction(AppLinkDefines.ApplinkActions.HOME) && !isCurrentAction(AppLinkDefines.ApplinkActions.HOME_NOPLAYING)) {
            if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_ALTERNATIVE)) {
                checkIfAlternativeChange("onSetGlobalPropertiesResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_STATION)) {
                checkIfStationChange("onSetGlobalPropertiesResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_COUNTRY)) {
                checkIfCountryChange("onSetGlobalPropertiesResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT)) {
                checkIfPlaylistChange("onSetGlobalPropertiesResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL_FROM_ALERT)) {
                checkIfPodcastChange("onSetGlobalPropertiesResponse");
            } else if (isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_LEFT) || isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT)) {
                // A short seek is routed by the active content, checking podcast before playlist;
                // if neither is active nothing happens.
                if (isPodcastActive()) {
                    checkIfPodcastChange("onSetGlobalPropertiesResponse");
                } else if (isPlayListActive()) {
                    checkIfPlaylistChange("onSetGlobalPropertiesResponse");
                }
            }
        } else {
            checkIfHomeChange("onSetGlobalPropertiesResponse");
        }
    }


    // Requests -> Programs / Content from programs.
    private void requestPodcastProgram(String url) {
        // The listener is registered before the request is issued so the callback is in place for
        // the response.
        PodcastDAO.getInstance(mContext).addRequestPodcastsListener(this);
        PodcastDAO.getInstance(mContext).requestPodcasts(url);
    }


    @Override
    public void onSuccessRequestPodcasts(ArrayList<PodcastProgram> podcastPrograms) {
        Log.d(TAG, "onSuccessRequestPodcasts");
        // The listener is removed on success and on every failure path, so each request is
        // answered once.
        PodcastDAO.getInstance(mContext).removeRequestPodcastsListener(this);
        createProgramChoices();
    }

    @Override
    public void onFailureRequestPodcasts() {
        Log.e(TAG, "onSuccessRequestPodcasts");
        PodcastDAO.getInstance(mContext).removeRequestPodcastsListener(this);
        String messageError = mContext.getString(R.string.applink_message_error_program);
        AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageError));
        // During init, a program load failure aborts audio init instead of just clearing the
        // action.
        if (isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
            initAudioAbort();
        }
        // from a program change: drop the programs choice set (id 601)
        else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT)) {
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_noprograms)));
            deleteChoiceSet(601);
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    @Override
    public void onFailureNoNetwork() {
        Log.e(TAG, "onSuccessRequestPodcasts");
        PodcastDAO.getInstance(mContext).removeRequestPodcastsListener(this);
        String messageError = mContext.getString(R.string.applink_message_error_program);
        AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageError));
        if (isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
            initAudioAbort();
        }
        // from a program change: drop the programs choice set (id 601)
        else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT)) {
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_noprograms)));
            deleteChoiceSet(601);
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }



    // Requests for podcast Details
    private void requestPodcastDetail(String url) {
        PodcastDAO.getInstance(mContext).addRequestPodcastDetailsListener(this);
        PodcastDAO.getInstance(mContext).requestPodcastDetails(url);
    }

    /**
     * The parameter shadows the podcastDetails field, and this method does not assign the field.
     */
    @Override
    public void onSuccessRequestPodcastDetails(ArrayList<PodcastDetail> podcastDetails) {
        Log.d(TAG, "onSuccessRequestPodcastDetails");
        PodcastDAO.getInstance(mContext).removeReadPodcastDetailsListener(this);
        createProgramDetailsChoices();
    }

    /**
     * The current action is left unchanged here; only an error alert is sent.
     */
    @Override
    public void onFailureRequestPodcastDetails() {
        Log.e(TAG, "onFailureRequestPodcastDetails");
        PodcastDAO.getInstance(mContext).removeReadPodcastDetailsListener(this);
        String messageError = mContext.getString(R.string.applink_message_error_podcast);
        AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageError));
    }


    // Listeners
    @Override
    public void onSuccessRequestGrid() {

        // The flag is cleared before the home screen is rebuilt, so only the first grid success
        // after it was set rebuilds home.
        boolean isNothingActive = isHomeIsNothing();
        Log.d(TAG, "onSuccessRequestGrid: " + isNothingActive);
        if (isNothingActive) {
            setHomeIsNothing(false);
            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
            setHomeFromNowPlaying(nowPlaying, true, false);
        }
    }

    @Override
    public void onSuccessRequestFullGrid() {
    }

    @Override
    public void onFailureRequestGrid() {
    }

    @Override
    public void onStartStreamingPlayerRequest() {
    }

    @Override
    public void onSuccessStreamingPlayerStarted() {

        Log.d(TAG, "onSuccessStreamingPlayerStarted -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction());
        // A pending audible start takes precedence over the current action: the flag is cleared
        // and playback marked on, while the action is left as it was.
        if (isPendingAudible()) {
            setPendingAudible(false);
            setPlaying(true);
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {

            // Only choice sets beyond the first of each list raise the init target; a null or
            // empty list adds nothing.
            int aditionalStationsChoicesets = 0;
            if (stationsChoiceSetIdsArray != null && stationsChoiceSetIdsArray.size() > 0) {
                aditionalStationsChoicesets += stationsChoiceSetIdsArray.size() - 1;
            }
            int aditionalProgramsChoicesets = 0;
            if (programsChoiceSetIdsArray != null && programsChoiceSetIdsArray.size() > 0) {
                aditionalProgramsChoicesets += programsChoiceSetIdsArray.size() - 1;
            }
            // Init finishes once every expected init step, plus each extra choice set, has been counted
            if (checkIfInitAudio == 7 + aditionalStationsChoicesets + aditionalProgramsChoicesets) {
                // Flags are set before the home screen is built from the now-playing track, and
                // the action is reset last, so the home update still runs under INIT or REINIT.
                setForceToPlayStreaming(false);
                setChangeAudio(false);
                setPlaying(true);
                NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
                setHomeFromNowPlaying(nowPlaying, true, true);
                setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            }
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_STATION)) {
            // Cleared before the helper runs, because an earlier failed start may have left it
            // true and the helper is handed the outcome through this field.
            audioPlayFail = false;
            checkIfStationChange("onSuccessStreamingPlayerStarted");
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.HOME)) {
            audioPlayFail = false;
            checkIfHomeChange("onSuccessStreamingPlayerStarted");
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_COUNTRY)) {
            audioPlayFail = false;
            checkIfCountryChange("onSuccessStreamingPlayerStarted");
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_ALTERNATIVE)) {
            audioPlayFail = false;
            checkIfAlternativeChange("onSuccessStreamingPlayerStarted");
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PLAY)) {
            audioPlayFail = false;
            checkIfPlay("onSuccessStreamingPlayerStarted");
        }
    }

    @Override
    public void onFailureStreamingPlayerStarted() {

        Log.d(TAG, "onFailureStreamingPlayerStarted");
        // A failed start during init aborts the whole init sequence.
        if (isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
            initAudioAbort();
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_STATION)) {
            // Set before the helper runs so the helper sees the failure.
            audioPlayFail = true;
            checkIfStationChange("onFailureStreamingPlayerStarted");
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.HOME)) {
            audioPlayFail = true;
            checkIfHomeChange("onFailureStreamingPlayerStarted");
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_COUNTRY)) {
            audioPlayFail = true;
            checkIfCountryChange("onSuccessStreamingPlayerStarted");
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_ALTERNATIVE)) {
            audioPlayFail = true;
            checkIfAlternativeChange("onSuccessStreamingPlayerStarted");
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PLAY)) {
            audioPlayFail = true;
            checkIfPlay("onFailureStreamingPlayerStarted");
        }

        // Runs for every action, including after an init abort and for actions no branch matched.
        setPlaying(false);
    }
}
