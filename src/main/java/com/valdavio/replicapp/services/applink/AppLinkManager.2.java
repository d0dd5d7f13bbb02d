package com.valdavio.replicapp.services.applink;

import static com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkCommand.*;

import android.content.Context;
import android.util.Log;

import com.ford.syncV4.proxy.rpc.CreateInteractionChoiceSet;
import com.ford.syncV4.proxy.rpc.SoftButton;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkActions;
import com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkCommand;
import com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkSoftButton;
import com.valdavio.replicapp.services.applink.factory.AppLinkChoiceSetFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkCommandFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkGlobalSettingsSetFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkSpeaksFactory;
import com.valdavio.replicapp.services.applink.utils.AppLinkUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

// Drives the SYNC AppLink home screen, soft buttons, commands, choice sets and clock,
// reacting to home button presses and to changes in playback.
public class AppLinkManager implements AudioPlayerDAO.StreamingPlayerListener, AudioPlayerDAO.NowPlayingTrackReaderListener, AudioPlayerDAO.AudioPlayerListener,
										AppLinkProxyManager.AppLinkProxyManagerListener, PodcastDAO.RequestPodcastsListener, PodcastDAO.RequestPodcastDetailsListener,
										GridDAO.RequestGridListener {

    //Identificador
    private String TAG = "AppLinkManager";

    private boolean audioPlayFail;
    /**
     * Counts callbacks after a home press; see checkIfHomeChange.
     */
    private int checkIfHomeChange;

    private Context mContext;

    private int checkIfAudioChangeFailAbort;

    private boolean updateGlobalPropertiesAdding;

    private InteractionMode currentInteractionMode;
    private PlaylistItem currentPlayListItem;
    private PodcastDetail currentPodcast;
    private PodcastProgram currentProgram;
    private ArrayList<PlaylistItem> playList;
    private HashMap<Integer, ArrayList<PodcastDetail>> podcastDetails;

    /**
     * Detaches this manager from the audio player and grid sources.
     */
    private void removeListeners() {
        Log.d(TAG, "removeListeners");
        AudioPlayerDAO.getInstance().removeStreamingPlayerListener(this);
        AudioPlayerDAO.getInstance().removeNowPlayingTrackReaderListener(this);
        AudioPlayerDAO.getInstance().removeAudioPlayerListener(this);
        GridDAO.getInstance().removeListener(this);
    }

    private ArrayList<ApplinkSoftButton> softButtonsArray;
    private void fillSoftButtons() {
        softButtonsArray = new ArrayList<>();
        softButtonsArray.add(ApplinkSoftButton.SOFTBUTTONID_PAUSE);
        boolean stationsAvailable = false;
        if (RemoteConfigDAO.getInstance().isStationsAvailable()) {
            softButtonsArray.add(ApplinkSoftButton.SOFTBUTTONID_STATIONS);
            stationsAvailable = true;
        }
        // Stations and countries never share the soft button bar; countries shows only when
        // stations is unavailable.
        if (RemoteConfigDAO.getInstance().isCountriesAvailable() && !stationsAvailable) {
            softButtonsArray.add(ApplinkSoftButton.SOFTBUTTONID_COUNTRIES);
        }
        // Order matters for the bar: pause is always first and programs always last.
        softButtonsArray.add(ApplinkSoftButton.SOFTBUTTONID_PROGRAMS);
    }

    private ArrayList<ApplinkSoftButton> fillAlertProgramButtons() {
        ArrayList<ApplinkSoftButton> softButtonsIds = new ArrayList<>();
        // Alert buttons in order yes, no, then end program.
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PODCASTEND_YES);
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PODCASTEND_NO);
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PODCAST_END_PROGRAM);
        return softButtonsIds;
    }

    private ArrayList<ApplinkSoftButton> fillAlertPlaylistButtons() {
        ArrayList<ApplinkSoftButton> softButtonsIds = new ArrayList<>();
        // Same yes, no, end program order as the program alert.
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PLAYLISTEND_YES);
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PLAYLISTEND_NO);
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PLAYLIST_END_PROGRAM);
        return softButtonsIds;
    }

    private ArrayList<ApplinkCommand> commands;
    private void fillInitCommands() {
        commands = new ArrayList<>();

        // Unlike the soft buttons, the command menu may hold both stations and countries.
        if (RemoteConfigDAO.getInstance().isStationsAvailable()) commands.add(COMMANDID_STATIONS);

        if (RemoteConfigDAO.getInstance().isCountriesAvailable()) commands.add(COMMANDID_COUNTRIES);

        commands.add(COMMANDID_ALTERNATIVELIVES);

        commands.add(COMMANDID_PROGRAMS);

        commands.add(COMMANDID_PLAYLIST);

        commands.add(COMMANDID_PAUSE);
    }

    private ArrayList<ApplinkCommand> fillCommandToPodcast() {
        ArrayList<ApplinkCommand> commands = new ArrayList<>();
        commands.add(COMMANDID_HOME);
        commands.add(COMMANDID_NEXT);
        commands.add(COMMANDID_BACK);
        return commands;
    }

    private void setHomeFromNowPlaying(NowPlayingTrack nowPlaying, boolean playButton, boolean sound) {
        if (nowPlaying != null) {
            // The main stream takes precedence; a track that is neither on the main stream nor a
            // live event leaves the home screen unchanged.
            if (AudioPlayerDAO.getInstance().isPlayingMainStream()) {
                setHomeFromCurrentLiveStream(nowPlaying, playButton, sound);
            } else if (nowPlaying.isLiveEvent()) {
                setHomeFromAlternativeLiveStream(nowPlaying.getCueTitle(), nowPlaying.getTrackAlbumName(), playButton, sound);
            }
        } else {
            // With no track the play button is shown, because sound is false.
            setHomeFromNothing(false);
        }
    }

    public void setHomeFromCurrentLiveStream(NowPlayingTrack nowPlaying, boolean playButton, boolean sound) {
        if (nowPlaying != null) {
            Log.d(TAG, "setHomeFromNowPlaying" + nowPlaying.getCueTitle() + " isPlaying: " + isPlaying());
            String stationTitle = RemoteConfigDAO.getInstance().getStationTitle();
            getHomeScreen().setMainField1(nowPlaying.getCueTitle());
            getHomeScreen().setMainField2(stationTitle);
            getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_online));
            if (playButton) setPauseButtonActive();
            else setPlayButtonActive();

            AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
            // The spoken welcome names the station title.
            if (sound) sendWelcomeMessage(stationTitle);
        }
    }

    private void setHomeFromNothing(boolean sound) {
        Log.d(TAG, "setHomeFromNothing isPlaying: " + isPlaying());
        String appName = "";
        // If the app name cannot be read, field 1 is left as an empty string.
        try {
            appName = mContext.getString(R.string.applink_app_name);
        } catch (Exception e) {

        }
        getHomeScreen().setMainField1(appName);
        getHomeScreen().setMainField2("");
        getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_online));
        // Here the sound flag also selects the button: true shows pause, false shows play.
        if (sound) setPauseButtonActive();
        else setPlayButtonActive();

        AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
        setHomeIsNothing(true);
    }

    private void setHomeFromAlternativeLiveStream(String field1, String field2,
                                                  boolean playButton, boolean sound) {
        Log.d(TAG, "setHomeFromAlternativeLiveStream" + field1 + " isPlaying: " + isPlaying());
        getHomeScreen().setMainField1(field1);
        getHomeScreen().setMainField2(field2);
        getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_online));
        if (playButton) setPauseButtonActive();
        else setPlayButtonActive();
        AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
        if (sound) sendWelcomeMessage(field1);
    }

    private void setHomeFromPlayListItem(PlaylistItem item, int position,
                                         boolean playButton, boolean sound) {
        if (item != null) {
            Log.d(TAG, "setHomeFromPlayListItem" + item.getTitle() + " " + item.getSubtitle() +
                    " isPlaying: " + isPlaying());
            getHomeScreen().setMainField1(item.getSubtitle());
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            // Position and list size as "n/total", for example item 3 of 10 gives "3/10"; playList
            // must be non-null here.
            String trackingPosition = position + "/" + playList.size();
            if (item.getPubDate() != null) {
                String date = format.format(item.getPubDate());
                // The publication date, when present, goes before the position.
                getHomeScreen().setMainField2(date + " " + trackingPosition);
            } else {
                getHomeScreen().setMainField2(trackingPosition);
            }
            getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_playlist));

            if (playButton) {
                setPauseButtonActive();
                if (item.getDuration() > 0) {
                    // Remaining time, for example 300 seconds long with 120 played gives 180;
                    // setClock ignores zero or negative results.
                    int duration = item.getDuration() -
                            AudioPlayerDAO.getInstance().getCurrentTrackPlayingSeconds();
                    setClock(duration);
                }
            } else {
                setPlayButtonActive();
                // While paused the clock is stopped, not merely paused.
                AppLinkProxyManager.getInstance().setClockStop();
            }

            AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
            if (sound) sendWelcomeMessage(item.getTitle());
        }
    }

    private void setHomeFromPodcastDetail(PodcastDetail item, int position,
                                          boolean playButton, boolean sound) {
        if (item != null) {
            Log.d(TAG, "setHomeFromPodcastDetail" + item.getTitle() + " isPlaying: " + isPlaying());
            getHomeScreen().setMainField1(item.getTitle());
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            String date = format.format(item.getPubDate());
            // The total comes from the podcast list stored under the current choice set id, which
            // must have an entry.
            String trackingPosition = position + "/" + podcastDetails.get(getCurrentChoiceSetId()).size();
            getHomeScreen().setMainField2(date + " " + trackingPosition);
            getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_program));
            if (playButton) {
                setPauseButtonActive();
                int audioDuration = Integer.valueOf(item.getiTunesDuration());
                if (audioDuration > 0) {
                    int duration = audioDuration - AudioPlayerDAO.getInstance().
                            getCurrentTrackPlayingSeconds();
                    setClock(duration);
                }
            } else {
                setPlayButtonActive();
                AppLinkProxyManager.getInstance().setClockStop();
            }

            AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
            if (sound) sendWelcomeMessage(item.getTitle());
        }
    }

    private void showLoadingView() {
        Log.d(TAG, "showLoadingView");
        String message = mContext.getString(R.string.applink_message_loading);
        // Sends only when the loading message is not already shown, avoiding repeated identical
        // requests.
        if (!getHomeScreen().getMediaTrack().equalsIgnoreCase(message)) {
            getHomeScreen().setMainField1("");
            getHomeScreen().setMainField2("");
            getHomeScreen().setMediaTrack(message);
            AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
        }
    }

    private void setClock(int duration) {
        // A duration of zero or less sends nothing and leaves the clock as it was.
        if (duration > 0) {
            int hours = AppLinkUtils.getHourFromSeconds(duration);
            int min = AppLinkUtils.getMinsFromSeconds(duration, hours);
            int sec = AppLinkUtils.getSecondsFromSeconds(duration, hours);
            AppLinkProxyManager.getInstance().setClock(hours, min, sec);
        }
    }

    private void sendWelcomeMessage(String title) {
        // The welcome is spoken once; later calls are silent until the flag is cleared elsewhere.
        if (!isWelcomeNotNeeded()) {
            // The action is set to SPEAK before the request is sent.
            setCurrentAction(AppLinkDefines.ApplinkActions.SPEAK);
            AppLinkProxyManager.getInstance().sendRequest(
                    AppLinkSpeaksFactory.textToSpeech(String.format(
                            mContext.getString(R.string.applink_message_welcome),
                            mContext.getString(R.string.app_name), title)));
            setWelcomeNotNeeded(true);
        }
    }

    /**
     * Returns the first soft button with this id, or null when none matches or no buttons are set.
     */
    private SoftButton lookingForButton(int id) {
        SoftButton button = null;
        Vector<SoftButton> softButtons = getHomeScreen().getSoftButtons();
        if (softButtons != null) {
            for (int i = 0; i < softButtons.size(); i++) {
                if (softButtons.get(i).getSoftButtonID().intValue() == id) {
                    button = softButtons.get(i);
                    break;
                }
            }
        }
        return button;
    }

    private void createChoiceSet(int choiceId, int firstChoiceId, ArrayList<String> names) {
        // The set is registered with the proxy under choiceId.
        CreateInteractionChoiceSet choiceSet = AppLinkChoiceSetFactory.createChoiceSet(choiceId, firstChoiceId, names);
        AppLinkProxyManager.getInstance().addChoiceSet(choiceSet, choiceId);
    }

    private void createChoiceSetWithNumber(int choiceId, int firstChoiceId, ArrayList<String> names, int numMaxItems) {
        CreateInteractionChoiceSet choiceSet = AppLinkChoiceSetFactory.createChoiceSetWithNumber(choiceId, firstChoiceId, names, numMaxItems);
        AppLinkProxyManager.getInstance().addChoiceSet(choiceSet, choiceId);
    }

    private void deleteChoiceSet(int choiceId) {
        // Only local state is cleared; the mode and program must be set again before the next
        // interaction.
        currentInteractionMode = null;
        currentProgram = null;
    }

    private void homeButtonPressed() {
        Log.d(TAG, "homeButtonPressed");
        // Must be reset before the stream request below, whose callbacks advance this counter
        // through checkIfHomeChange.
        checkIfHomeChange = 0;
        // The loading view is shown first so the screen changes while the stream is still being
        // requested.
        showLoadingView();
        setPendingAudible(false);
        setChangeAudio(true);
        AudioPlayerDAO.getInstance().requestPlayStreaming();
        AppLinkProxyManager.getInstance().setClockStop();
        addPauseCommands();
        deletePodcastButtons();
        deletePodcastCommands(true);
        // updateGlobalProperties returns true only when it sent a request; the counter then starts
        // at -1 and needs six calls instead of five to reach 5.
        if (updateGlobalProperties(false)) checkIfHomeChange --;
    }

    private void checkIfHomeChange(String from) {
        checkIfHomeChange ++;
        Log.d(TAG, "checkIfHomeChange: " + checkIfHomeChange + " - From: " + from);
        // Acts only when the counter is exactly 5, so calls beyond the fifth change nothing until
        // homeButtonPressed resets it to 0.
        if (checkIfHomeChange == 5) {
            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
            setForceToPlayStreaming(false);
            setChangeAudio(false);
            // On failure the play button is shown and the pause command is swapped for the play
            // command, so the driver can retry.
            if (audioPlayFail) {
                setPlaying(false);
                checkIfAudioChangeFailAbort = 0;
                setCurrentAction(ApplinkActions.FAIL_TO_STREAM_STREAMING);
                setHomeFromNowPlaying(nowPlaying, false, false);
                deletePlayCommands();
                addPlayCommands();
            } else {
                setPlaying(true);
                setHomeFromNowPlaying(nowPlaying, true, true);
                setCurrentAction(ApplinkActions.NO_ACTION);
            }
        }
    }

    private void deletePodcastButtons() {
        ArrayList<ButtonName> buttons = new ArrayList<>();
        buttons.add(ButtonName.SEEKLEFT);
        buttons.add(ButtonName.SEEKRIGHT);
        // SEEKLEFT and SEEKRIGHT are used only in podcast mode, so leaving home mode removes them.
        AppLinkProxyManager.getInstance().deleteButtons(buttons);
    }

    private void deletePodcastCommands(boolean deletePlayToo) {
        // A fresh list is returned on every call, so appending here does not affect other callers.
        ArrayList<ApplinkCommand> commandsDelete = fillCommandToPodcast();
        if (deletePlayToo) {
            if (AppLinkProxyManager.getInstance().isCommandActive(COMMANDID_PLAY)) commandsDelete.add(COMMANDID_PLAY);
        } else {
            if (AppLinkProxyManager.getInstance().isCommandActive(COMMANDID_PLAY)) commandsDelete.add(COMMANDID_PAUSE);
        }
        AppLinkProxyManager.getInstance().deleteCommands(commandsDelete);
    }

    private void addPodcastButtons() {
        ArrayList<ButtonName> buttons = new ArrayList<>();
        buttons.add(ButtonName.SEEKLEFT);
        buttons.add(ButtonName.SEEKRIGHT);
        AppLinkProxyManager.getInstance().addButtons(buttons);
    }

    private void addPodcastCommands() {
        AppLinkProxyManager.getInstance().addCommands(fillCommandToPodcast());
    }

    private boolean pauseClockIfIsStarted() {
        // True only when a running clock was paused.
        boolean pauseClockIfIsStarted = false;
        if (AppLinkProxyManager.getInstance().isClockActive()) {
            AppLinkProxyManager.getInstance().setClockPause();
            pauseClockIfIsStarted = true;
        }
        return pauseClockIfIsStarted;
    }

    /**
     * When set, playClockIfIsStarted rebuilds the clock from the item duration instead of resuming
     * it.
     */
    private boolean isNotStreamingOnStop;
    private boolean playClockIfIsStarted() {
        boolean playClockIfIsStarted;
        // After a stop, the clock restarts from the full duration of the current podcast or
        // playlist item, not from where it paused.
        if (isNotStreamingOnStop) {
            int duration = 0;
            try {
                if (isPodcastActive()) {
                    duration = Integer.valueOf(currentPodcast.getiTunesDuration());
                } else if (isPlayListActive()) {
                    duration = Integer.valueOf(currentPlayListItem.getDuration());
                }
            } catch (Exception e) {

            }
            Log.d(TAG, "playClockIfIsStarted - isNotStreamingOnStop: " + isNotStreamingOnStop + " - duration: " + duration);
            if (duration > 0) {
                setClock(duration);
                playClockIfIsStarted = true;
            } else {
                playClockIfIsStarted = false;
            }
        } else if (AppLinkProxyManager.getInstance().isClockActive()) {
            AppLinkProxyManager.getInstance().setClockPlay();
            playClockIfIsStarted = true;
        } else {
            playClockIfIsStarted = false;
        }
        return playClockIfIsStarted;
    }

    private void addPlayCommands() {
        ArrayList<ApplinkCommand> commandsPlay = new ArrayList<>();
        commandsPlay.add(COMMANDID_PLAY);
        AppLinkProxyManager.getInstance().addCommands(commandsPlay);
    }

    private void deletePlayCommands() {
        Log.d(TAG, "deletePlayCommands: " + getCurrentAction());
        ArrayList<ApplinkCommand> commandsDelete = new ArrayList<>();
        // Removes the pause command; checkIfHomeChange relies on this before adding the play
        // command.
        commandsDelete.add(COMMANDID_PAUSE);
        AppLinkProxyManager.getInstance().deleteCommands(commandsDelete);
    }

    private void addPauseCommands() {
        ArrayList<ApplinkCommand> commandsPlay = new ArrayList<>();
        commandsPlay.add(COMMANDID_PAUSE);
        AppLinkProxyManager.getInstance().addCommands(commandsPlay);
    }

    private void deletePauseCommands() {
        Log.d(TAG, "deletePauseCommands: " + getCurrentAction());
        ArrayList<ApplinkCommand> commandsDelete = new ArrayList<>();
        // Removes the play command.
        commandsDelete.add(COMMANDID_PLAY);
        AppLinkProxyManager.getInstance().deleteCommands(commandsDelete);
    }

    private void deletePendingChoiceSet() {
        Log.d(TAG, "deletePendingChoiceSet");
        AppLinkProxyManager.getInstance().deletePendingChoiceSet();
    }

    private boolean updateGlobalProperties(boolean isAdding) {
        boolean updateGlobalProperties = false;
        // Sends only when the mode differs from the last one sent, so repeated calls with the same
        // value send nothing. The flag starts false, so a first call with false sends nothing.
        if (commands != null && updateGlobalPropertiesAdding != isAdding) {
            // The mode is recorded even if no request follows because the name list turns out
            // empty.
            updateGlobalPropertiesAdding = isAdding;
            ArrayList<String> names = new ArrayList<>();

            for (ApplinkCommand command : commands) {
                String name = AppLinkCommandFactory.getApplinkCommandLabelFromCommand(mContext, command);
                // Labels are deduplicated, so two commands sharing a label appear only once.
                if (!names.contains(name)) names.add(name);
            }
            if (isAdding) {
                for (ApplinkCommand command : fillCommandToPodcast()) {
                    String name = AppLinkCommandFactory.getApplinkCommandLabelFromCommand(mContext, command);
                    if (!names.contains(name)) names.add(name);
                }
            }
            Log.d(TAG, "updateGlobalProperties: " + names.size());
            if (names.size() > 0) {
                AppLinkProxyManager.getInstance().sendRequest(AppLinkGlobalSettingsSetFactory.
                        createGlobalSettings(mContext.getString(R.string.applink_app_name), names));
                updateGlobalProperties = true;
            }
        }
        // True only when a global-properties request was sent.
        return updateGlobalProperties;
    }


}
