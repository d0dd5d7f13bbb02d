package com.valdavio.replicapp.services.applink;

import static com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkActions.*;

import android.util.Log;
import com.ford.syncV4.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.ford.syncV4.proxy.rpc.OnButtonEvent;
import com.ford.syncV4.proxy.rpc.OnButtonPress;
import com.ford.syncV4.proxy.rpc.PerformInteractionResponse;
import com.ford.syncV4.proxy.rpc.enums.ButtonPressMode;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import com.valdavio.replicapp.activities.applink.LockScreenManager;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkActions;

public class AppLinkManager implements AudioPlayerDAO.StreamingPlayerListener,
        AudioPlayerDAO.NowPlayingTrackReaderListener,
        AudioPlayerDAO.AudioPlayerListener,
        AppLinkProxyManager.AppLinkProxyManagerListener,
        PodcastDAO.RequestPodcastsListener,
        PodcastDAO.RequestPodcastDetailsListener,
        GridDAO.RequestGridListener {

    private int checkIfAlternativeChange;
    private int checkIfAudioChangeFailAbort;
    private int checkIfCountryChange;
    private int checkIfHomeChange;
    private int checkIfInitAudio;
    private int checkIfPlay;
    private int checkIfPlaylistChange;
    private int checkIfPodcastChange;
    private int checkIfShowAlertNoMore;
    private int checkIfStationChange;
    private int checkIfStop;

    private String TAG = "AppLinkManager";

    /**
     * 0 means no choice set is in progress; the failure and timeout paths reset it to 0.
     */
    private int currentChoiceSetId;
    private InteractionMode currentInteractionMode;
    private InteractionMode pendingInteractiveMode;

    /**
     * Alert answer stored when the HMI was not at FULL level at the time of the press.
     */
    private ApplinkActions pendingActionFromHMI;

    /**
     * Each proxy response moves the running action one step forward. The current action decides
     * which step comes next, and actions not listed here ignore the response.
     */
    @Override
    public void onAddCommandResponse() {
        Log.d(TAG, "onAddCommandResponse: " + getCurrentAction());
        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            checkIfInitAudio("onAddCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_TO_PAUSE)) {
            checkIfStop("onAddCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_TO_PLAY)) {
            checkIfPlay("onAddCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_STATION)) {
            checkIfStationChange("onAddCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_COUNTRY)) {
            checkIfCountryChange("onAddCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_ALTERNATIVE)) {
            checkIfAlternativeChange("onAddCommandResponse");

        } else if (isCurrentAction(CHANGE_PROGRAM_DETAIL) || isCurrentAction(CHANGE_PROGRAM_DETAIL_FROM_ALERT)) {
            checkIfPodcastChange("onAddCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_PLAYLIST) || isCurrentAction(ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT)) {
            checkIfPlaylistChange("onAddCommandResponse");

        } else if (isCurrentAction(SEEK_SHORT_LEFT) || isCurrentAction(SEEK_SHORT_RIGHT)) {
            if (isPodcastActive()) {
                checkIfPodcastChange("onAddCommandResponse");
            } else {
                checkIfPlaylistChange("onAddCommandResponse");
            }

        } else if (isCurrentAction(NO_MORE_PODCAST) || isCurrentAction(NO_MORE_PLAYLIST)) {
            checkIfShowAlertNoMore("onAddCommandResponse");

        } else if (isCurrentAction(ApplinkActions.HOME)) {
            checkIfHomeChange("onAddCommandResponse");

        } else if (isCurrentAction(ApplinkActions.HOME_NOPLAYING)) {
            setHomeFromCurrentLiveStream(GridDAO.getInstance().nowPlayingShow(), false, false);
            setCurrentAction(ApplinkActions.NO_ACTION);


        } else if (isCurrentAction(FAIL_TO_STREAM_STREAMING) || isCurrentAction(FAIL_TO_STREAM_AUDIO) || isCurrentAction(FAIL_TO_CONEXION)) {
            checkIfAudioChangeFailAbort("onAddCommandResponse");
        }
    }

    @Override
    public void onDeleteCommandResponse() {
        Log.d(TAG, "onDeleteCommandResponse - Action: " + getCurrentAction());
        // Initialization order: old commands are deleted before the initial ones are added.
        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            setInitialCommands();

        } else if (isCurrentAction(ApplinkActions.CHANGE_TO_PAUSE)) {
            checkIfStop("onDeleteCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_TO_PLAY)) {
            checkIfPlay("onDeleteCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_STATION)) {
            checkIfStationChange("onDeleteCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_COUNTRY)) {
            checkIfCountryChange("onDeleteCommandResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_ALTERNATIVE)) {
            checkIfAlternativeChange("onDeleteCommandResponse");

        } else if (isCurrentAction(ApplinkActions.HOME)) {
            checkIfHomeChange("onDeleteCommandResponse");


        } else if (isCurrentAction(HOME_NOPLAYING)) {
            addPlayCommands();

        } else if (isCurrentAction(NO_MORE_PODCAST) || isCurrentAction(NO_MORE_PLAYLIST)) {
            checkIfShowAlertNoMore("onDeleteCommandResponse");

        } else if (isCurrentAction(FAIL_TO_STREAM_STREAMING) || isCurrentAction(FAIL_TO_STREAM_AUDIO) || isCurrentAction(FAIL_TO_CONEXION)) {
            checkIfAudioChangeFailAbort("onDeleteCommandResponse");
        }
    }

    /**
     * Only initialization, program detail, playlist and short-seek actions react to a subscription
     * response; other actions ignore it.
     */
    @Override
    public void onSubscribeButtonResponse() {
        Log.d(TAG, "onSubscribeButtonResponse");
        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            checkIfInitAudio("onSubscribeButtonResponse");

        } else if (isCurrentAction(CHANGE_PROGRAM_DETAIL) || isCurrentAction(CHANGE_PROGRAM_DETAIL_FROM_ALERT)) {
            checkIfPodcastChange("onSubscribeButtonResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_PLAYLIST) || isCurrentAction(ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT)) {
            checkIfPlaylistChange("onSubscribeButtonResponse");

        } else if (isCurrentAction(SEEK_SHORT_LEFT) || isCurrentAction(SEEK_SHORT_RIGHT)) {
            if (isPodcastActive()) {
                checkIfPodcastChange("onSubscribeButtonResponse");
            } else {
                checkIfPlaylistChange("onSubscribeButtonResponse");
            }
        }
    }

    @Override
    public void onUnsubscribeButtonResponse() {
        Log.d(TAG, "onUnsubscribeButtonResponse: " + getCurrentAction());

        // Initialization order: buttons are unsubscribed before the initial buttons are
        // subscribed.
        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            setInitialButtons();

        } else if (isCurrentAction(ApplinkActions.CHANGE_STATION)) {
            checkIfStationChange("onUnsubscribeButtonResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_COUNTRY)) {
            checkIfCountryChange("onUnsubscribeButtonResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_ALTERNATIVE)) {
            checkIfAlternativeChange("onUnsubscribeButtonResponse");

        } else if (isCurrentAction(ApplinkActions.HOME)) {
            checkIfHomeChange("onUnsubscribeButtonResponse");

        } else if (isCurrentAction(HOME_NOPLAYING)) {
            deletePodcastCommands(false);
        }
    }

    @Override
    public void onOnButtonPress(OnButtonPress notification) {

        Log.d(TAG, "OnButtonPress: " + getCurrentAction());
        if (isCurrentAction(ApplinkActions.NO_ACTION)) {
            // The error-sent flag is cleared for each press accepted while idle.
            setErrorSend(false);
            switch (notification.getButtonName()) {
                case OK:
                    playOrPauseButtonPressed();
                    break;

                case CUSTOM_BUTTON:
                    Log.d(TAG, "onOnButtonPress custom: " + notification.getCustomButtonName());
                    try {
                        switch (notification.getCustomButtonName()) {
                            case 101: //Play/Pausa
                                Log.d(TAG, "playOrPause was pressed");
                                playOrPauseButtonPressed();
                                break;

                            case 102: //Listado de emisoras
                                Log.d(TAG, "stations was pressed");
                                setCurrentAction(ApplinkActions.CHANGE_STATION);
                                stationsButtonPressed(InteractionMode.MANUAL_ONLY);
                                break;

                            case 103: //Listado de regional/país
                                Log.d(TAG, "countries was pressed");
                                setCurrentAction(ApplinkActions.CHANGE_COUNTRY);
                                countriesButtonPressed(InteractionMode.MANUAL_ONLY);
                                break;

                            case 104: //Listado de programas
                                Log.d(TAG, "programs was pressed");
                                setCurrentAction(ApplinkActions.CHANGE_PROGRAM);
                                programsButtonPressed(InteractionMode.MANUAL_ONLY);
                                break;

                            case 111:  //podcastEnded='Yes'
                            case 114:  //playlistEnded='Yes'
                                Log.d(TAG, "podcastEnded Yes was pressed");
                                if (LockScreenManager.isHMIFULLLevel()) {
                                    setCurrentAction(ApplinkActions.HOME);
                                    homeButtonPressed();
                                } else {
                                    pendingActionFromHMI = ApplinkActions.HOME;
                                }
                                break;

                            case 112: //podcastEnded='No'
                            case 115: //playlistEnded='No'
                                Log.d(TAG, "podcastEnded No was pressed");
                                // "No" keeps playback on the live stream. The loading view is
                                // shown and the HOME_NOPLAYING chain continues through the proxy
                                // responses.
                                if (LockScreenManager.isHMIFULLLevel()) {
                                    setCurrentAction(ApplinkActions.HOME_NOPLAYING);
                                    setForceToPlayStreaming(true);
                                    showLoadingView();
                                } else {
                                    pendingActionFromHMI = ApplinkActions.HOME_NOPLAYING;
                                }
                                break;

                            case 113: //podcastEnded='ProgramList'

                                Log.d(TAG, "podcastEnded Program was pressed");
                                if (LockScreenManager.isHMIFULLLevel()) {
                                    setCurrentAction(ApplinkActions.CHANGE_PROGRAM_FROM_ALERT);
                                    programsButtonPressed(InteractionMode.MANUAL_ONLY);
                                } else {
                                    pendingActionFromHMI = ApplinkActions.CHANGE_PROGRAM_FROM_ALERT;
                                }
                                break;

                            case 116: //playlistEnded='ProgramList'
                                Log.d(TAG, "playlistEnded was pressed");
                                if (LockScreenManager.isHMIFULLLevel()) {
                                    setCurrentAction(ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT);
                                    playListButtonPressed(InteractionMode.MANUAL_ONLY);
                                } else {
                                    pendingActionFromHMI = ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT;
                                }
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onOnButtonPress--CUSTOM_BUTTON: " + e.getMessage());
                        setCurrentAction(ApplinkActions.NO_ACTION);
                    }
                    break;

                case SEEKLEFT:
                    // A short press opens a list. A long press starts a continuous seek, and only
                    // while playing; otherwise it is only logged.
                    if (notification.getButtonPressMode().equals(ButtonPressMode.SHORT)) {
                        setCurrentAction(SEEK_SHORT_LEFT);
                        seekShortLeftButtonPressed(InteractionMode.MANUAL_ONLY);

                    } else if (isPlaying()) {
                        setCurrentAction(SEEK_LONG_LEFT);
                        seekLongLeftButtonPressed(InteractionMode.MANUAL_ONLY);

                    } else {
                        Log.e(TAG, "seekLongLeftButtonPressed but is not playing");
                    }
                    break;

                case SEEKRIGHT:
                    if (notification.getButtonPressMode().equals(ButtonPressMode.SHORT)) {
                        setCurrentAction(SEEK_SHORT_RIGHT);
                        seekShortRightButtonPressed(InteractionMode.MANUAL_ONLY);

                    } else if (isPlaying()) {
                        setCurrentAction(SEEK_LONG_RIGHT);
                        seekLongRightButtonPressed(InteractionMode.MANUAL_ONLY);

                    } else {
                        Log.e(TAG, "seekLongRightButtonPressed but is not playing");
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A press is dropped, not queued, while any action is still running; only NO_ACTION
            // lets a new press through. A sequence that never returns to NO_ACTION therefore
            // blocks every later press.
            Log.d(TAG, "No se puede interactuar hasta que haya acabado la acción anterior: " + getCurrentAction());
        }
    }

    @Override
    public void onOnButtonEventDown(OnButtonEvent notification) {
        Log.d(TAG, "onOnButtonEventDown");
    }

    /**
     * A long seek ends on button release. Releases of other buttons, or any release when no seek
     * is running, are ignored.
     */
    @Override
    public void onOnButtonEventUp(OnButtonEvent notification) {
        Log.d(TAG, "onOnButtonEventUp");

        if (isCurrentSeek()) {
            switch (notification.getButtonName()) {
                case SEEKLEFT:
                    seekLongLeftButtonUp();
                    break;

                case SEEKRIGHT:
                    seekLongRightButtonUp();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response) {
        Log.d(TAG, "onCreateInteractionChoiceSetResponse - Action: " + getCurrentAction());
        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            checkIfInitAudio("onCreateInteractionChoiceSetResponse");

        } else if (isCurrentAction(ApplinkActions.CHANGE_PROGRAM)) {
            programsButtonPressed(pendingInteractiveMode);

        } else if (isCurrentAction(ApplinkActions.CHANGE_ALTERNATIVE)) {
            showAlternativeLivesChoiceSet();

        } else if (isCurrentAction(CHANGE_PROGRAM) || isCurrentAction(CHANGE_PROGRAM_FROM_ALERT)) {
            programsButtonPressed(currentInteractionMode);

        } else if (isCurrentAction(ApplinkActions.CHANGE_PROGRAM_DETAIL) || isCurrentAction(ApplinkActions.CHANGE_PROGRAM_DETAIL_FROM_ALERT)) {
            showProgramsDetailsListChoiceSet();
        }
    }

    @Override
    public void onCreateInteractionChoiceSetTimeOutResponse(CreateInteractionChoiceSetResponse response) {
        Log.d(TAG, "onCreateInteractionChoiceSetFailureResponse - Action: " + getCurrentAction());

        // During INIT or REINIT a timed-out choice set still advances initialization, so one slow
        // set does not stall the whole sequence.
        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            checkIfInitAudio("onCreateInteractionChoiceSetTimeOutResponse");

        } else {
            setCurrentAction(ApplinkActions.NO_ACTION);
            currentChoiceSetId = 0;
            currentInteractionMode = null;
        }

    }

    @Override
    public void onCreateInteractionChoiceSetFailureResponse(CreateInteractionChoiceSetResponse response) {
        Log.d(TAG, "onCreateInteractionChoiceSetFailureResponse - Action: " + getCurrentAction());

        // Same as the timeout path: a failure during initialization still moves initialization
        // forward.
        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            checkIfInitAudio("onCreateInteractionChoiceSetFailureResponse");

        } else {
            setCurrentAction(ApplinkActions.NO_ACTION);
            currentChoiceSetId = 0;
            currentInteractionMode = null;
        }
    }

    @Override
    public void onDeleteInteractionChoiceSetResponse() {
        Log.d(TAG, "onDeleteInteractionChoiceSetResponse: " + getCurrentAction());

        // Initialization order: the old choice set is deleted before the initial one is created.
        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            setInitialChoiceSet();
        } else if (isCurrentAction(ApplinkActions.CHANGE_ALTERNATIVE)) {
            checkIfAlternativeChange("onDeleteInteractionChoiceSetResponse");
        } else if (isCurrentAction(ApplinkActions.CHANGE_COUNTRY)) {
            checkIfCountryChange("onDeleteInteractionChoiceSetResponse");
        } else if (isCurrentAction(ApplinkActions.CHANGE_STATION)) {
            checkIfStationChange("onDeleteInteractionChoiceSetResponse");
        } else {
            setCurrentAction(ApplinkActions.NO_ACTION);
            currentChoiceSetId = 0;
            currentInteractionMode = null;
        }
    }

    @Override
    public void onPerformInteractionResponseSuccess(PerformInteractionResponse response) {
        int choicePosition = response.getChoiceID();
        Log.d(TAG, "onPerformInteractionResponseSuccess: " + choicePosition);

        // The choice ID range tells which list the selection came from
        if (choicePosition >= 13000 && choicePosition < 14000) {
            // The full choice ID is passed on, offset included; a pick of 13005 arrives as 13005,
            // not 5.
            changeToStationForPosition(choicePosition);
        } else if (choicePosition >= 14000 && choicePosition < 15000) {
            changeToCountryForPosition(choicePosition);
        } else if (choicePosition >= 15000 && choicePosition < 16000) {
            changeToAlternativeLiveForPosition(choicePosition);
        } else if (choicePosition >= 16000 && choicePosition < 17000) {
            changeToProgramsListForPosition(choicePosition);
        } else if (choicePosition >= 17000 && choicePosition < 18000) {
            changeToPlayListForPosition(choicePosition);
        } else if (choicePosition >= 18000) {
            changeToProgramsDetailListForPosition(choicePosition);
        }
    }

}
