package com.valdavio.replicapp.services.applink;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.ford.syncV4.proxy.rpc.Image;
import com.ford.syncV4.proxy.rpc.OnCommand;
import com.ford.syncV4.proxy.rpc.OnHMIStatus;
import com.ford.syncV4.proxy.rpc.SoftButton;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.applink.LockScreenManager;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.services.applink.factory.AppLinkAlertFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkButtonFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkSpeaksFactory;
import com.valdavio.replicapp.utils.Reachability;
import java.util.ArrayList;
import java.util.HashMap;

public class AppLinkManager
        implements
        AudioPlayerDAO.StreamingPlayerListener,
        AudioPlayerDAO.NowPlayingTrackReaderListener,
        AudioPlayerDAO.AudioPlayerListener,
        AppLinkProxyManager.AppLinkProxyManagerListener,
        PodcastDAO.RequestPodcastsListener,
        PodcastDAO.RequestPodcastDetailsListener,
        GridDAO.RequestGridListener {

    private String TAG = "AppLinkManager";

    private Context mContext;
    private ArrayList<PlaylistItem> playList;
    private HashMap<Integer, ArrayList<PodcastDetail>> podcastDetails;
    private int currentSelectedItem;

    /**
     * Completion counters. Each action finishes only after its counter, fed by Show responses and
     * player callbacks, reaches a set value: 4 for play, 3 for stop, 2 for the no-more alert.
     */
    private int checkIfStationChange;
    private int checkIfCountryChange;
    private int checkIfAlternativeChange;
    private int checkIfAudioChangeFailAbort;
    private int checkIfShowAlertNoMore;
    private int checkIfPlay, checkIfStop;
    private int checkIfPlaylistChange;
    private int checkIfInitAudio;
    private int checkIfHomeChange;
    private int checkIfPodcastChange;

    private boolean audioPlayFail;

    /**
     * An action deferred until the next HMI status notification, which replays it once and then
     * clears it.
     */
    private AppLinkDefines.ApplinkActions pendingActionFromHMI;
    private boolean isNotStreamingOnStop;

    /**
     * currentSelectedItem is 1-based. It is lowered first and then read at index minus one, e.g.
     * item 3 becomes 2 and plays list index 1.
     */
    private void playPrevPodcastItem() {
        currentSelectedItem--;

        Integer currentPodcastId = getCurrentChoiceSetId();
        ArrayList<PodcastDetail> tempArray = podcastDetails.get(currentPodcastId);
        PodcastDetail podcastDetail = tempArray.get(currentSelectedItem-1);
        playPodcast(podcastDetail);
    }

    private void seekShortRightButtonPressed(InteractionMode mode){
        Log.d(TAG, "seekShortRightButtonPressed: ");

        if(isPodcastActive()){
            // The end of the list is reached when currentSelectedItem equals the size, e.g. item 5
            // of 5 speaks the last-item message.
            if(podcastDetails.get(getCurrentChoiceSetId()).size() <= currentSelectedItem){
                setCurrentAction(AppLinkDefines.ApplinkActions.SPEAK);
                AppLinkProxyManager.getInstance().sendRequest(AppLinkSpeaksFactory.textToSpeech(mContext.getString(R.string.applink_message_lastitem)));
            } else {
                playNextPodcastItem();
            }

        } else if(isPlayListActive()){
            if(playList.size() <= currentSelectedItem){
                setCurrentAction(AppLinkDefines.ApplinkActions.SPEAK);
                AppLinkProxyManager.getInstance().sendRequest(AppLinkSpeaksFactory.textToSpeech(mContext.getString(R.string.applink_message_lastitem)));
            } else {
                playNextPlayListItem();
            }
        }

    }

    /**
     * Handler() binds to the looper of the thread that builds this object, and the seek runnable
     * runs there.
     */
    Handler handlerSeekRight = new Handler();
    private void seekLongRightButtonPressed(InteractionMode mode){
        Log.d(TAG, "seekLongRightButtonPressed");
        setCurrentSeek(true);
        // The long-seek runnable first runs 1000 ms after the press.
        handlerSeekRight.postDelayed(seekRightRunnable, 1000);
    }

    private void seekLongRightButtonUp(){
        Log.d(TAG, "seekLongRightButtonUp");
        // Releasing the button cancels any pending seek run and frees the action for new commands.
        handlerSeekRight.removeCallbacks(seekRightRunnable);
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        setCurrentSeek(false);
    }

    private void seekShortLeftButtonPressed(InteractionMode mode) {
        Log.d(TAG, "seekShortLeftButtonPressed");

        if(isPodcastActive()) {
            // currentSelectedItem 1 is the first item, so going back only speaks a message.
            if ((currentSelectedItem - 1) == 0) {
                setCurrentAction(AppLinkDefines.ApplinkActions.SPEAK);
                AppLinkProxyManager.getInstance().sendRequest(AppLinkSpeaksFactory.textToSpeech(mContext.getString(R.string.applink_message_firstitem)));
            } else {
                playPrevPodcastItem();
            }
        } else if(isPlayListActive()){
            if ((currentSelectedItem - 1) == 0) {
                setCurrentAction(AppLinkDefines.ApplinkActions.SPEAK);
                AppLinkProxyManager.getInstance().sendRequest(AppLinkSpeaksFactory.textToSpeech(mContext.getString(R.string.applink_message_firstitem)));
            } else {
                playPrevPlayListItem();
            }
        }
    }

    Handler handlerSeekLeft = new Handler();

    private void seekLongLeftButtonPressed(InteractionMode mode){
        Log.d(TAG, "seekLongLeftButtonPressed");

        setCurrentSeek(true);
        handlerSeekLeft.postDelayed(seekLeftRunnable, 1000);
    }

    private void seekLongLeftButtonUp(){
        Log.d(TAG, "seekLongLeftButtonUp");
        handlerSeekLeft.removeCallbacks(seekLeftRunnable);
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        setCurrentSeek(false);
    }

    private void playOrPauseButtonPressed() {
        Log.d(TAG, "playOrPauseButtonPressed: "+isPlaying());
        // When offline, no player call is made. sendErrorMessage sets the action it is given, so
        // the action ends as FAIL_TO_CONEXION.
        if(Reachability.isOnline(mContext)){
            if (isPlaying()) {
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PAUSE);
                stopPlaying();
            } else {
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PLAY);
                continuePlaying();
            }
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO);
            sendErrorMessage(mContext.getString(R.string.applink_message_error_audio), AppLinkDefines.ApplinkActions.FAIL_TO_CONEXION);
        }
    }

    private void continuePlaying() {
        Log.d(TAG, "continuePlaying");

        // Reiniciamos el contador de checkIfPlay
        checkIfPlay = 0;

        setPauseButtonActive();

        String loading = mContext.getString(R.string.applink_message_loading);
        getHomeScreen().setMediaTrack(loading);
        AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());

        boolean isPlayingAudio = AudioPlayerDAO.getInstance().isPlayingAudio();
        Log.d(TAG + "PLAYER", "CONTINUEPLAYING: isPlayingAudio: " + isPlayingAudio);
        if (!isPlayingAudio) {
            if (isForceToPlayStreaming()) {
                AudioPlayerDAO.getInstance().playStreamingPlayer();
            } else {
                AudioPlayerDAO.getInstance().continuePlaying();
            }
        } else {
            // When audio is already playing the player is not started again, so that step is
            // counted here instead.
            checkIfPlay++;
        }

        addPauseCommands();
        deletePauseCommands();
        // A restarted clock lowers the count by one, so one more call is needed to reach 4.
        if(playClockIfIsStarted()){
            checkIfPlay--;
        }

    }

    private void checkIfPlay(String from){
        checkIfPlay++;
        Log.d(TAG, "checkIfPlay: "+checkIfPlay+" - From: "+from);
        // Only the exact value 4 completes the play. Extra calls push the count past 4 and do
        // nothing.
        if(checkIfPlay == 4){

            setForceToPlayStreaming(false);

            setChangeAudio(false);

            isNotStreamingOnStop = false;

            // On failure the screen is reset and the play commands are put back, so the user can
            // try again.
            if (audioPlayFail) {
                setPlaying(false);
                checkIfAudioChangeFailAbort = 0;
                setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_CONEXION);
                getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_online));
                AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
                deletePlayCommands();
                addPlayCommands();
            } else{
                setPlaying(true);
                getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_online));
                AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
                setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            }
        }
    }

    private void setPauseButtonActive() {

        // Soft button 101 is looked up. If it is missing, nothing changes.
        SoftButton btn = lookingForButton(101);

        if(btn == null){
            return;
        }

        String pause = mContext.getString(R.string.applink_button_pause);

        if(!AppLinkProxyManager.getInstance().isGraphicSupported()){
            // Text is only written when it differs, ignoring case.
            if(!btn.getText().equalsIgnoreCase(pause)) {
                btn.setText(pause);
            }
        } else {
            // With graphics the image is preferred. Text is the fallback when no image is
            // returned.
            Image image = AppLinkButtonFactory.getImageButtonFromID(AppLinkDefines.ApplinkSoftButton.SOFTBUTTONID_PAUSE);
            if(image != null){
                btn.setImage(image);
            } else if(!btn.getText().equalsIgnoreCase(pause)) {
                btn.setText(pause);
            }
        }
    }

    private void stopPlaying() {
        Log.d(TAG, "stopPlaying");
        // Reiniciamos el contador de checkIfStop
        checkIfStop = 0;
        setPendingAudible(false);

        boolean isPlayingAudio = AudioPlayerDAO.getInstance().isPlayingAudio();
        Log.d(TAG + "PLAYER", "STOPPLAYING isPlayingAudio: " + isPlayingAudio);
        if (isPlayingAudio) {
            stopAudioPlayer();
        } else {
            // Nothing is playing, so the player stop step is counted here as done.
            checkIfStop++;
        }

        addPlayCommands();
        deletePlayCommands();

        // A changed play button means the home screen is sent again, and that send adds one
        // expected response.
        if(setPlayButtonActive()){
            Log.d(TAG, "stopPlaying: setPlayButtonActive");
            checkIfStop--;
            AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
        }

        if(pauseClockIfIsStarted()){
            checkIfStop--;
        }

    }

    private void checkIfStop(String from){
        checkIfStop++;
        Log.d(TAG, "checkIfStop: "+checkIfStop+" - From: "+from);
        // Only the exact value 3 completes the pause and frees onOnCommand for new commands.
        if(checkIfStop == 3){
            setPlaying(false);
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    private void stopPlayingButtons() {
        Log.d(TAG, "stopPlaying");

        // When the button did not change and no clock was paused, play commands are added instead.
        boolean isNeededUpdate = setPlayButtonActive();
        if(isNeededUpdate){
            AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
        } else {
            if(!pauseClockIfIsStarted()) {
                addPlayCommands();
            }
        }

    }

    /**
     * Returns true when the button was changed and the home screen must be sent again. With
     * graphics and a play image available this is always true, even if the image was already set.
     */
    private boolean setPlayButtonActive(){
        SoftButton btn = lookingForButton(101);
        boolean isNeededUpdate = false;

        if(btn == null){
            return isNeededUpdate;
        }

        String play = mContext.getString(R.string.applink_button_play);
        if(!AppLinkProxyManager.getInstance().isGraphicSupported()){
            if(!btn.getText().equalsIgnoreCase(play)) {
                isNeededUpdate = true;
                btn.setText(play);
            }
        } else {
            Image image = AppLinkButtonFactory.getImageButtonFromID(AppLinkDefines.ApplinkSoftButton.SOFTBUTTONID_PLAY);
            if(image != null){
                isNeededUpdate = true;
                btn.setImage(image);
            } else if (!btn.getText().equalsIgnoreCase(play)) {
                isNeededUpdate = true;
                btn.setText(play);
            }
        }

        return isNeededUpdate;
    }

    private void sendErrorMessage(String message, AppLinkDefines.ApplinkActions action){
        setCurrentAction(action);
        AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(message));
        setErrorSend(true);
    }

    private void showAlertNoMorePodcast(){
        AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_endpodcast1)
                , mContext.getString(R.string.applink_message_enditems)
        ,AppLinkButtonFactory.getSoftButtons(mContext, fillAlertProgramButtons())));
    }

    private void showAlertNoMorePlaylist(){
        AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_endplaylist1)
                        , mContext.getString(R.string.applink_message_enditems)
                ,AppLinkButtonFactory.getSoftButtons(mContext, fillAlertPlaylistButtons())));
    }

    public void checkIfShowAlertNoMore(String from){
        checkIfShowAlertNoMore++;
        Log.d(TAG, "checkIfShowAlertNoMore: "+checkIfShowAlertNoMore+" - From: "+from);
        // The alert is shown on the second call only. Which alert appears depends on the action
        // still set at that moment, so the action is cleared afterwards.
        if(checkIfShowAlertNoMore == 2){
            isNotStreamingOnStop = true;

            if(isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PLAYLIST)) {
                showAlertNoMorePlaylist();
            } else if(isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST)) {
                showAlertNoMorePodcast();
            }

            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);

        }
    }

    private void stopAudioPlayer() {
        // Stop failures are only logged, so callers such as disconnect still run their later
        // steps.
        try {
            AudioPlayerDAO.getInstance().stopPlaying();
        } catch (Exception e) {
            Log.e(TAG, "stopAudioPlayer. Error Stopping Audio: " + e.getMessage());
        }
    }

    @Override
    public void onReset() {
        reset();
    }

    @Override
    public void onConfigureAppLink(){
        configureAppLink();
    }

    @Override
    public void onReConfigureAppLink(){
        reConfigureAppLink();
    }

    @Override
    public void disconnect(OnHMIStatus notification) {
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);

        // The action is cleared first so that no pending counter completes while the connection is
        // closed.
        stopAudioPlayer();

        finishConexion();
    }

    @Override
    public void onOnHMIStatus(OnHMIStatus notification){
        LockScreenManager.setHMILevelState(notification.getHmiLevel());

        updateLockScreen();

        // The pending action is set as current before its handler runs, so the Show responses that
        // follow are counted against it.
        if(pendingActionFromHMI != null){
            setCurrentAction(pendingActionFromHMI);
            if(pendingActionFromHMI == AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT){
                programsButtonPressed(InteractionMode.MANUAL_ONLY);
            } else if(pendingActionFromHMI == AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT){
                playListButtonPressed(InteractionMode.MANUAL_ONLY);
            } else if(pendingActionFromHMI == AppLinkDefines.ApplinkActions.HOME_NOPLAYING){
                setForceToPlayStreaming(true);
                showLoadingView();
            } else if(pendingActionFromHMI == AppLinkDefines.ApplinkActions.HOME){
                homeButtonPressed();
            }
            pendingActionFromHMI = null;
        }
    }

    @Override
    public void onOnHMIStatusAudibleActive(){
        Log.d(TAG, "onOnHMIStatusAudibleActive - ActionButtons: "+getCurrentAction()+" - pendingAudible: "+isPendingAudible()
                +" - playing: "+isPlaying());
        // A pause in progress is completed here by the buttons alone, and no pending audible state
        // is kept.
        if(isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PAUSE)){
            stopPlayingButtons();
            setPlaying(false);
            setPendingAudible(false);
        } else if(!isCurrentAction(AppLinkDefines.ApplinkActions.INIT) && !isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
            // Playback resumes only if it was stopped because audio became inaudible and the app
            // is not marked as playing.
            if (isPendingAudible() && !isPlaying()) {
                Log.d(TAG, "onOnHMIStatusAudibleActive - continuePlaying");
                AudioPlayerDAO.getInstance().continuePlaying();
                playClockIfIsStarted();
            } else {
                setPendingAudible(false);
            }
        }
    }

    @Override
    public void onOnHMIStatusAudibleNotActive(){
        Log.d(TAG, "onOnHMIStatusAudibleNotActive - ActionButtons: "+getCurrentAction()+" - IsPlaying: "+isPlaying());
        if(!isCurrentAction(AppLinkDefines.ApplinkActions.INIT) && !isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
            // The playing flag is left true, and the pending flag lets a later audible-active
            // notification resume playback.
            if(isPlaying()){
                setPendingAudible(true);
                stopAudioPlayer();
                pauseClockIfIsStarted();
            }
        }
    }

    @Override
    public void onShowResponse(){
        Log.d(TAG, "onShowResponse - ActionButtons: "+getCurrentAction());
        if(isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)){
            checkIfInitAudio("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PAUSE)){
            checkIfStop("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PLAYLIST)
                || isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST)){
            checkIfShowAlertNoMore("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PLAY)) {
            checkIfPlay("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_STATION)) {
            checkIfStationChange("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_COUNTRY)){
            checkIfCountryChange("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_ALTERNATIVE)){
            checkIfAlternativeChange("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.HOME)){
            checkIfHomeChange("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.HOME_NOPLAYING)){
            // With nothing playing, the Show response only stops the clock, and the action is not
            // cleared here.
            AppLinkProxyManager.getInstance().setClockStop();
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL)
                || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL_FROM_ALERT)) {
            checkIfPodcastChange("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST)
                || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT)) {
            checkIfPlaylistChange("onShowResponse");
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_LEFT)
                || isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT)){
            // A short seek changes the item of whichever list is active, so it is counted as a
            // podcast change or a playlist change.
            if(isPodcastActive()){
                checkIfPodcastChange("onShowResponse");
            } else {
                checkIfPlaylistChange("onShowResponse");
            }
            return;
        } else if(isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING)
                || isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO)
                || isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_CONEXION)){
            checkIfAudioChangeFailAbort("onShowResponse");
            return;
        }
    }

    //** ON INTERACCIÓN USUARIO ***//
    @Override
    public void onOnCommand(final OnCommand notification, final InteractionMode mode) {
        Log.d(TAG, "onOnCommand: "+getCurrentAction());
        // Only one action runs at a time. Commands arriving before the current one completes are
        // dropped, not queued.
        if(!isCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION)){
            Log.d(TAG, "No se puede interactuar hasta que haya acabado la acción anterior: "+getCurrentAction());
            return;
        }
        // Clears the error state of the previous action before a new command starts.
        setErrorSend(false);
        switch (notification.getCmdID()) {
            case 200:
                setCurrentAction(AppLinkDefines.ApplinkActions.HOME);
                homeButtonPressed();
                break;
            case 201:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_STATION);
                stationsButtonPressed(mode);
                break;
            case 202:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_COUNTRY);
                countriesButtonPressed(mode);
                break;
            case 203:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_ALTERNATIVE);
                alternativeLivesButtonPressed(mode);
                break;
            case 204:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM);
                programsButtonPressed(mode);
                break;
            case 205:
                setCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_LEFT);
                seekShortLeftButtonPressed(mode);
                break;
            case 206:
                setCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT);
                seekShortRightButtonPressed(mode);
                break;
            case 207:
                Log.d(TAG, "programs was pressed");
                // Play is ignored while already playing, so the action stays NO_ACTION.
                if(isPlaying()){
                    return;
                }
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PLAY);
                continuePlaying();
                break;
            case 208:
                Log.d(TAG, "programs was pressed");
                // Pause is also allowed while playback is held for pending audible, even though
                // the app is not marked as playing.
                if(!isPlaying() && !isPendingAudible()){
                    return;
                }
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PAUSE);
                stopPlaying();
                break;
            case 209:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST);
                playListButtonPressed(mode);
                break;
            default:
                break;
        }
    }
}
