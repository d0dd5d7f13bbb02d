package com.valdavio.replicapp.services.applink;

import android.content.Context;
import android.util.Log;
import com.ford.syncV4.proxy.rpc.PerformInteraction;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.services.applink.factory.AppLinkAlertFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkChoiceSetFactory;
import com.valdavio.replicapp.services.applink.utils.AppLinkUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the AppLink program and podcast choice sets. Programs use set ids from 601 and choice ids
 * from 16000. Details use set ids from 801 and choice ids from 18000 plus an offset.
 */
public class AppLinkManager implements AudioPlayerDAO.StreamingPlayerListener,
    AudioPlayerDAO.NowPlayingTrackReaderListener, AudioPlayerDAO.AudioPlayerListener,
    AppLinkProxyManager.AppLinkProxyManagerListener, PodcastDAO.RequestPodcastsListener,
    PodcastDAO.RequestPodcastDetailsListener, GridDAO.RequestGridListener {

    private String TAG                     = AppLinkManager.class.getSimpleName();
    private Context mContext;

    private boolean                      audioPlayFail;
    private int                          checkIfAudioChangeFailAbort;
    private int                          checkIfInitAudio;
    private int                          currentChoiceSetId;

    /********* Played Podcast Params *********/

    private PodcastProgram               currentProgram;
    private ArrayList<PodcastProgram>    programsList;
    private ArrayList<String>            programsListNames;
    /**
     * Keyed by detail choice set id, which is 801 + program index. podcastDetailsNames uses the
     * same keys.
     */
    private HashMap<Integer, ArrayList<PodcastDetail>>  podcastDetails;
    private HashMap<Integer, ArrayList<String>>        podcastDetailsNames;
    /**
     * Filled only when there are more than 100 programs. Otherwise the single set 601 is used.
     */
    private ArrayList<Integer>           programsChoiceSetIdsArray;
    private ArrayList<Integer>           stationsChoiceSetIdsArray;

    private PodcastDetail                currentPodcast;
    /**
     * 1-based position in the current list. 0 means nothing has been selected yet.
     */
    private int                          currentSelectedItem          = 0;
    /**
     * An index into programsList. The program's detail choice set id is this + 801.
     */
    private int                          currentChoiceSetPodcastId    = 0;               //current programer selected
    private InteractionMode              currentInteractionMode;
    private InteractionMode              pendingInteractiveMode;
    private int                          checkIfPodcastChange;

    /**
     * Counts the steps of a podcast change; on the fourth one the home screen and commands are updated
     * depending on whether the audio could be played.
     * @param from String To identify the method who call to this mehtod
     */
    private void checkIfPodcastChange(String from) {
        // The counter is zeroed by playPodcast and decremented there when updateGlobalProperties
        // returns true, so in that case one extra step is needed before the count reaches 4. Only
        // the exact value 4 acts; later calls pass it by and do nothing.
        checkIfPodcastChange += 1;
        Log.d(TAG, "checkIfPodcastChange: " + checkIfPodcastChange + " - From: " + from);
        if (checkIfPodcastChange == 4){
            setForceToPlayStreaming(false);
            setChangeAudio(false);
            if (audioPlayFail) {
                setPlaying(false);
                // Starts at 0, and goes to -1 when the clock was active and is paused here.
                checkIfAudioChangeFailAbort = 0;
                setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO);
                setHomeFromPodcastDetail(currentPodcast, currentSelectedItem, false, false);
                if (AppLinkProxyManager.getInstance().isClockActive()){
                    checkIfAudioChangeFailAbort -= 1;
                    AppLinkProxyManager.getInstance().setClockPause();
                }
                deletePlayCommands();
                addPlayCommands();
            } else {
                setPlaying(true);
                setHomeFromPodcastDetail(currentPodcast, currentSelectedItem, true, true);
                setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            }
        }
    }

    private int getIdPodcastDetailToStart() {
        int retorno = 0;
        // Sums the sizes of the detail lists of preloaded choice sets that come before the current
        // one, so each detail set gets its own run of choice ids after 18000. For example, if 801
        // holds 20 details and comes before the current 802, the result is 20 and 802 starts at
        // 18020. The result depends on the iteration order of the preloaded sets. If the current
        // id is not among them, every detail list is counted.
        for (int key : AppLinkProxyManager.getInstance().getChoiceSetPreloaded()) {
            boolean keyIsStationChoiceset = false;
            if (stationsChoiceSetIdsArray != null && stationsChoiceSetIdsArray.size() > 0) {
                for (Integer choiceSetId : stationsChoiceSetIdsArray) {
                    if (key == choiceSetId) {
                        keyIsStationChoiceset = true;
                        break;
                    }
                }
            }
            // These ids and the station sets hold no podcast details, so they add nothing to the
            // offset.
            if (key == 301 ||
                    key == 401 ||
                    key == 701 ||
                    key == 601 ||
                    keyIsStationChoiceset) {
                // not a podcast detail choice set, skip it
            }
            else if  (key == getCurrentChoiceSetId()) {
                break;
            }

            else {
                ArrayList<PodcastDetail> podcastDetailArray = podcastDetails.get(key);
                if (podcastDetailArray != null) {
                    retorno += podcastDetailArray.size();
                }
            }
        }
        return retorno;
    }


    private void playPodcast(PodcastDetail podcast) {
        Log.d(TAG, "playPodcast: " + podcast.getTitle());
        // A new podcast starts only when playback is forced or a seek or detail change is under
        // way. Otherwise the pending action is just cleared.
        if (!isForceToPlayStreaming() && !isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_LEFT) && !isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT)
            && !isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL) &&  !isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL_FROM_ALERT)){
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
        else if (podcast.getType() == null || podcast.getType().equalsIgnoreCase("") || podcast.getType().equalsIgnoreCase(("audio"))){

            Log.d(TAG, "playPodcast Change: " + podcast.getTitle());
            checkIfPodcastChange = 0;
            currentPodcast = podcast;
            showLoadingView();
            setPendingAudible(false);
            setChangeAudio(true);
            AudioPlayerDAO.getInstance().requestPlayAudioWithTrack(new NowPlayingTrack(currentPodcast));
            addPodcastButtons();
            addPodcastCommands();
            if (updateGlobalProperties(true)) {
                checkIfPodcastChange -= 1;
            }
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    private void playNextPodcastItem() {
        // currentSelectedItem is 1-based, so the list must be larger than it for a next item to
        // exist. For example, with size 3 and item 2, it moves to 3 and plays index 2. There must
        // be a detail list for the current choice set id.
        if (podcastDetails.get(getCurrentChoiceSetId()).size() > currentSelectedItem) {
            currentSelectedItem += 1;
            PodcastDetail podcast = podcastDetails.get(getCurrentChoiceSetId()).get(currentSelectedItem - 1);
            playPodcast(podcast);
        } else {
            //No more items in Podcast
            Log.e(TAG, "playNextPodcastItem NumPodcast: " + podcastDetails.get(getCurrentChoiceSetId()).size() + " ItemSelected: " + currentSelectedItem + "1");
            alertNoMorePodcast();
        }
    }

    private void alertNoMorePodcast() {
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST);
        stopAudioPlayer();
    }
    /************* PlayList Methods ********************/

    private PlaylistItem        currentPlayListItem;

    private ArrayList<PlaylistItem> playList;

    private int                 checkIfPlaylistChange;


    private void playPlaylistItem(PlaylistItem item) {
        Log.d(TAG, "playItemForPlayList: " +  item.getSubtitle());

        // The same rule as playPodcast, applied with the playlist change actions.
        if (!isForceToPlayStreaming() && !isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_LEFT) && !isCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT)
            && !isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST) && !isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT)){
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }

        else if (item.getType().equalsIgnoreCase("AUDIO")) {

            Log.d(TAG, "playItemForPlayList Change: " +  item.getSubtitle());
            currentPlayListItem = item;
            checkIfPlaylistChange = 0;
            showLoadingView();
            setPendingAudible(false);
            setChangeAudio(true);
            AudioPlayerDAO.getInstance().requestPlayAudioWithTrack(new NowPlayingTrack(currentPlayListItem));
            addPodcastButtons();
            addPodcastCommands();
            // The same adjustment as for podcasts: one more step is needed before the count
            // reaches 4.
            if (updateGlobalProperties(true)) {
                checkIfPlaylistChange -= 1;
            }

        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    /**
     * Trigger to notify a playlist change. On the fourth call the home screen is updated and,
     * in case there was an error on streaming, the play commands are restored.
     * @param from String
     */
    private void checkIfPlaylistChange(String from) {
        checkIfPlaylistChange += 1;
        Log.d(TAG, "checkIfPlaylistChange: " + checkIfPlaylistChange + " - From: " + from);

        // Counts playlist change steps exactly as checkIfPodcastChange does, and acts only on the
        // fourth.
        if (checkIfPlaylistChange == 4){
            setForceToPlayStreaming(false);
            setChangeAudio(false);
            if (audioPlayFail) {
                setPlaying(false);
                checkIfAudioChangeFailAbort = 0;
                setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO);
                if (AppLinkProxyManager.getInstance().isClockActive()){
                    checkIfAudioChangeFailAbort -= 1;
                    AppLinkProxyManager.getInstance().setClockPause();
                }
                setHomeFromPlayListItem(currentPlayListItem, currentSelectedItem, false, false);
                deletePlayCommands();
                addPlayCommands();
            } else {
                setPlaying(true);
                setHomeFromPlayListItem(currentPlayListItem, currentSelectedItem, true, true);
                setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            }
        }
    }
    private void playNextPlayListItem() {
        if ( playList.size() > currentSelectedItem) {
            currentSelectedItem += 1;
            PlaylistItem item = playList.get(currentSelectedItem -1);
            playPlaylistItem(item);
        } else {
            //No more items in playList
            Log.e(TAG, "playNextPlayListItem NumPlayList: " + playList.size() + " ItemSelected: " + currentSelectedItem + "1");
            alertNoMorePlaylist();
        }
    }

    private void playPrevPlayListItem() {
        // Expects currentSelectedItem to be 2 or more. It is 1-based, so moving from 2 to 1 plays
        // index 0.
        currentSelectedItem -= 1;
        PlaylistItem item = playList.get(currentSelectedItem -1);
        playPlaylistItem(item);
    }

    private void alertNoMorePlaylist() {
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PLAYLIST);
        stopAudioPlayer();
    }

    /********* Program Methods ********************/
    private void createProgramChoiceSet() {
        Log.d(TAG, "createProgramChoiceSet");
        // Builds the program set only if 601 is not already active. With no programs stored, it
        // fetches them from the podcast section's URL first.
        if (!AppLinkProxyManager.getInstance().isChoiceActive(601)) {
            if (PodcastDAO.getInstance(mContext).getPodcasts().size() > 0) {
                createProgramChoices();
            } else {
                Log.d(TAG, "createProgramChoiceSet:: There is no programs downloaded");
                int podcastsSectionIndex = RemoteConfigDAO.getInstance().getPodcastsSectionIndex();
                if (podcastsSectionIndex >= 0) {
                    StationItem podcastSection = (StationItem) RemoteConfigDAO.getInstance().getSelectedStationDetail()
                            .getItems().get(podcastsSectionIndex);
                    if (podcastSection != null) {
                        requestPodcastProgram(podcastSection.getUrl());
                    } else {
                        Log.e(TAG, "createProgramChoiceSet:: There is no selectedStation with id: " + podcastsSectionIndex);

                    }
                } else {
                    if (isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
                        // With no podcast section during INIT or REINIT, this still counts as an
                        // init step.
                        checkIfInitAudio("createProgramChoiceSet");
                    }else {
                        Log.e(TAG, "createProgramChoiceSet:: There is no selectedStation. No Id available");
                    }
                }
            }
        }
    }

    private void createProgramChoices() {
        reloadPrograms();
        if (programsList.size() > 0) {
            setCurrentChoiceSetId(601);
            if (programsList.size() > 100) {
                // Rounds up. For example, 250 programs make 2 full sets plus 1 partial set, which
                // gives 3.
                int numberOfChoicesets = programsList.size()/ 100;
                if ((programsList.size() % 100) != 0) {
                    numberOfChoicesets += 1;
                }
                ArrayList<PodcastProgram> programsListAux = new ArrayList<PodcastProgram>(programsList);
                Log.d(TAG, "programsListAux: " + programsListAux.size());
                String alertAppName = "";
                try {
                    alertAppName = mContext.getString(R.string.applink_app_name);
                } catch (Exception e) {}
                if (programsChoiceSetIdsArray == null) {
                    programsChoiceSetIdsArray = new ArrayList<Integer>();
                }
                programsChoiceSetIdsArray.clear();
                // split the programs into choice sets of at most 100 items each
                for (int i = 0; i < numberOfChoicesets; i++) {
                    // Set i gets id 601 + i and choice ids from 16000 + i * 100, so choice id
                    // minus 16000 is always the index in programsList. For example, 250 programs
                    // give 601 (16000–16099), 602 (16100–16199) and 603 (16200–16249).
                    int choiceSetId = i + 601;
                    int listFisrtChoiceId = (i * 100) + 16000;
                    programsChoiceSetIdsArray.add(choiceSetId);
                    // The same list is refilled for each chunk, so after the loop it holds only
                    // the last chunk's names.
                    programsListNames.clear();
                    int numItemsPreviousChoicesets = i * 100;
                    int numItemsToInclude = Math.min(((i + 1) * 100), programsListAux.size());
                    for (int j = numItemsPreviousChoicesets; j < numItemsToInclude; j++) {
                        PodcastProgram podcastProgramAux = programsListAux.get(j);
                        String title = AppLinkUtils.normalizeString(podcastProgramAux.getName(), 70);
                        // A title equal to the app name, ignoring case, loses its spaces, so no
                        // choice carries exactly that name.
                        if (title.equalsIgnoreCase(alertAppName)) {
                            title = title.replaceAll(" ", "");
                        }
                        programsListNames.add(title);
                    }
                    createChoiceSet(choiceSetId, listFisrtChoiceId, programsListNames);
                }
            } else {
                createChoiceSet(601, 16000, programsListNames);
            }
        } else {
            Log.e(TAG, "createProgramChoices:: There is no programs available");
            // With no programs, no program choice set is current.
            setCurrentChoiceSetId(0);
            checkIfInitAudio("createProgramChoices");
        }
    }

    private void reloadPrograms() {
        if (programsList == null) {
            programsList = new ArrayList<>();
        }
        if (programsListNames == null) {
            programsListNames = new ArrayList<>();
        }
        programsList.clear();
        programsListNames.clear();

        ArrayList<PodcastProgram> podcastAux = PodcastDAO.getInstance(mContext).getPodcasts();
        Log.d(TAG, "podcastAux: " + podcastAux.size());

        for (PodcastProgram item : podcastAux) {
            String title = AppLinkUtils.normalizeString(item.getName(),70);
            // Deduplicates by the title normalized to 70 characters, keeping the first program
            // with that title. Both lists grow together, so a name's index is its program's index.
            if (!programsListNames.contains(title)) {
                programsListNames.add(title);
                programsList.add(item);
            }
        }
    }

    private void programsButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "programsButtonPressed");
        setCurrentChoiceSetId(601);
        currentInteractionMode = interactionMode;
        if (!AppLinkProxyManager.getInstance().isChoiceActive(601)) {
            Log.e(TAG, "programsButtonPressed: Program ChoiceSet is not created. Creating...");
            // Keeps the requested mode while the program list is fetched.
            pendingInteractiveMode = interactionMode;
            int podcastsSectionIndex = RemoteConfigDAO.getInstance().getPodcastsSectionIndex();
            if (podcastsSectionIndex >= 0) {
                StationItem podcastSection = (StationItem) RemoteConfigDAO.getInstance().getSelectedStationDetail()
                        .getItems().get(podcastsSectionIndex);
                if (podcastSection != null) {
                    requestPodcastProgram(podcastSection.getUrl());
                } else {
                    Log.e(TAG, "createProgramChoiceSet:: Ther is no selectedStation with id: " + podcastsSectionIndex);
                    if (!isCurrentAction(AppLinkDefines.ApplinkActions.INIT) && !isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
                        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
                    }
                }
            } else {
                Log.e(TAG, "programsButtonPressed:: There is no programs available");
                String messageNoPrograms = mContext.getString(R.string.applink_message_noprograms);
                AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageNoPrograms));
            }
        } else if (programsList.size() > 0) {
            checkIfPodcastChange = 0;
            String messageChoicePlayList = mContext.getString(R.string.applink_message_choose_programlist);
            String programsNames = "";
            // The help text names at most two programs. For example, A, B and C give "A, B".
            int numItems = Math.min(programsListNames.size(), 2);
            if (numItems > 0) {
                String comma = ", ";
                for (int i = 0; i < numItems; i++) {
                    programsNames = programsNames + programsListNames.get(i) + comma;
                }
                // Removes the trailing ", " left by the loop.
                programsNames = programsNames.substring(0, programsNames.length() - comma.length());
            }

            PerformInteraction choiceSet;
            // When programs were split across several sets, all of them are shown together.
            if (programsChoiceSetIdsArray != null && programsChoiceSetIdsArray.size() > 0) {
                choiceSet = AppLinkChoiceSetFactory.showChoiceSet(programsChoiceSetIdsArray, messageChoicePlayList,
                        String.format(mContext.getString(R.string.applink_message_help_programList), programsNames), interactionMode, null);
            } else {
                choiceSet = AppLinkChoiceSetFactory.showChoiceSet(601, messageChoicePlayList,
                        String.format(mContext.getString(R.string.applink_message_help_programList), programsNames), interactionMode, null);
            }
            AppLinkProxyManager.getInstance().sendRequest(choiceSet);

        } else {
            int podcastsSectionIndex = RemoteConfigDAO.getInstance().getPodcastsSectionIndex();
            StationItem podcastSection = (StationItem) RemoteConfigDAO.getInstance().getSelectedStationDetail()
                    .getItems().get(podcastsSectionIndex);
            if (podcastSection != null) {
                requestPodcastProgram(podcastSection.getUrl());
            } else {
                Log.e(TAG, "playListButtonPressed:: There is no program items available");
                String messageNoPrograms = mContext.getString(R.string.applink_message_noprograms);
                AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageNoPrograms));
            }
        }
    }

    /**
     *
     * @param choicePosition SelectedItem choicePosition
     */
    private void changeToProgramsListForPosition(int choicePosition) {
        // Choice ids start at 16000, so this yields the index in programsList. The program's
        // detail set id is that index + 801. For example, 16002 gives index 2 and set 803.
        currentChoiceSetPodcastId = choicePosition - 16000;
        currentProgram = programsList.get(currentChoiceSetPodcastId);
        Log.d(TAG, "Selected Program: " + currentProgram.getTitle());
        if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL);
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL_FROM_ALERT);
        }
        // Reuses the detail set if it already exists; otherwise the details are fetched and the
        // set is built when they arrive.
        if (AppLinkProxyManager.getInstance().isChoiceActive(currentChoiceSetPodcastId + 801)) {
            setCurrentChoiceSetId(currentChoiceSetPodcastId + 801);
            showProgramsDetailsListChoiceSet();
        } else {
            requestPodcastDetail(currentProgram.getUrlXml());
        }
    }


    /********* Programs Details Methods ********************/
    private void createProgramDetailsChoices() {
        setCurrentChoiceSetId(currentChoiceSetPodcastId + 801);
        reloadDetailsProgram();
        if (isPodcastActive()) {
            checkIfPodcastChange = 0;
            // Detail choice ids start at 18000 plus the details already held by earlier preloaded
            // sets.
            createChoiceSetWithNumber(getCurrentChoiceSetId(), getIdPodcastDetailToStart() + 18000, podcastDetailsNames.get(getCurrentChoiceSetId()), 20);
        } else {
            Log.e(TAG, "createProgramDetailsChoices:: There is no podcast details available");
            // Assigned directly instead of through setCurrentChoiceSetId.
            currentChoiceSetId = 0;
            String messageNoAlternativelives = mContext.getString(R.string.applink_message_nopodcastdetails);
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageNoAlternativelives));
        }
    }

    private void reloadDetailsProgram() {
        // Reuses the existing lists for this choice set id by clearing them, so references to them
        // stay valid.
        if (podcastDetails.get(getCurrentChoiceSetId()) !=null) {
            podcastDetails.get(getCurrentChoiceSetId()).clear();
        } else {
            podcastDetails.put(getCurrentChoiceSetId(), new ArrayList<PodcastDetail>());
        }
        if (podcastDetailsNames.get(getCurrentChoiceSetId()) !=null) {
            podcastDetailsNames.get(getCurrentChoiceSetId()).clear();
        } else {
            podcastDetailsNames.put(getCurrentChoiceSetId(), new ArrayList<String>());
        }
        ArrayList<PodcastDetail> podcastDetailsAux = PodcastDAO.getInstance(mContext).getPodcastDetails();
        Log.d(TAG, "podcastDetailsAux: " + podcastDetailsAux.size());
        for (int i = 0, size = podcastDetailsAux.size(); i < size; i++) {
            PodcastDetail podcast = podcastDetailsAux.get(i);
            String title = AppLinkUtils.normalizeString(podcast.getTitle(), 70);
            // Keeps only the first detail for each normalized title, and links each kept detail to
            // the selected program.
            if (!podcastDetailsNames.get(getCurrentChoiceSetId()).contains(title)) {
                podcastDetailsNames.get(getCurrentChoiceSetId()).add(title);
                podcast.setPodcastProgram(currentProgram);
                podcastDetails.get(getCurrentChoiceSetId()).add(podcast);
            }
        }
    }


    private void showProgramsDetailsListChoiceSet() {
        String messageChoicePlayList = mContext.getString(R.string.applink_message_choose_programdetailslist);
        String messageChoicePlayHelpList = mContext.getString(R.string.applink_message_help_programdetailslist);
        PerformInteraction choiceSet = AppLinkChoiceSetFactory.showChoiceSet(getCurrentChoiceSetId(), messageChoicePlayList,
                messageChoicePlayHelpList, currentInteractionMode, podcastDetailsNames.get(getCurrentChoiceSetId()));
        AppLinkProxyManager.getInstance().sendRequest(choiceSet);
    }

    private void changeToProgramsDetailListForPosition(int choiceID) {
        // The offset must match the one used when this choice set was created; if the preloaded
        // sets have changed since then, idSelected points at the wrong detail. For example, with
        // an offset of 20, choice 18023 gives idSelected 3 and currentSelectedItem 4.
        int num = getIdPodcastDetailToStart() + 18000;
        Log.d(TAG, "changeToProgramsDetailListForPosition: " + choiceID + " Num: " + num + " - " + getCurrentAction());

        int idSelected = choiceID - num;
        // The position is stored 1-based, while idSelected is the 0-based list index.
        currentSelectedItem = idSelected + 1;
        playPodcast(podcastDetails.get(getCurrentChoiceSetId()).get(idSelected));
        deleteChoiceSet(801);
    }

}
