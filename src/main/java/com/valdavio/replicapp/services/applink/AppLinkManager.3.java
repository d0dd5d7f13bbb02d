package com.valdavio.replicapp.services.applink;

import android.content.Context;
import android.util.Log;
import com.ford.syncV4.proxy.rpc.PerformInteraction;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationConfiguration;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.LiveEventsDAO;
import com.valdavio.replicapp.dao.reader.PlaylistDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.services.applink.factory.AppLinkAlertFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkChoiceSetFactory;
import com.valdavio.replicapp.services.applink.utils.AppLinkUtils;
import java.util.ArrayList;

/**
 * Drives the SYNC AppLink menus for stations, countries, alternative lives and the playlist. Each
 * menu pairs a choice set id with a base choice id (301/13000, 401/14000, 501/15000, 701/17000). A
 * selected choice id minus its base is the index into the matching list. Each change flow resets a
 * counter and counts callbacks until it reaches exactly 7.
 */
public class AppLinkManager implements AudioPlayerDAO.StreamingPlayerListener,
        AudioPlayerDAO.NowPlayingTrackReaderListener, AudioPlayerDAO.AudioPlayerListener,
        AppLinkProxyManager.AppLinkProxyManagerListener, PodcastDAO.RequestPodcastsListener,
        PodcastDAO.RequestPodcastDetailsListener, GridDAO.RequestGridListener {

    private String TAG = "AppLinkManager";

    private Context mContext;
    private int checkIfAlternativeChange;
    private int checkIfStationChange;
    private int checkIfCountryChange;
    private int currentSelectedItem;
    private boolean audioPlayFail;
    private int checkIfAudioChangeFailAbort;
    private StationConfiguration currentStationConfigurationChange;
    private ApplicationConfiguration currentCountryConfigurationChange;
    private LiveEvent currentLiveChange;
    private ArrayList<Integer> stationsChoiceSetIdsArray;
    private ArrayList<StationConfiguration> stationsConfiguration;
    private ArrayList<String> stationsConfigurationNames;
    private ArrayList<ApplicationConfiguration> countries;
    private ArrayList<String> countriesNames;
    private ArrayList<LiveEvent> alternativeLivesList;
    private ArrayList<String> alternativeLivesListNames;
    private InteractionMode currentInteractionMode;
    private ArrayList<PlaylistItem> playList;
    private ArrayList<String> playListNames;

    private int checkIfPlaylistChange;

    private int checkIfInitAudio;

    private void createStationsChoiceSet() {
        Log.d(TAG, "createStationsChoiceSet");
        // The stations set is built only when choice set 301 is not already active. Calling this
        // again while it is active does nothing.
        if (!AppLinkProxyManager.getInstance().isChoiceActive(301)) {
            //Load stations
            reloadStations();
            //Station name
            String appName = "";
            // Any exception from the lookup is ignored, so the stations are still listed. appName
            // then keeps its initial value.
            try {
                appName = mContext.getString(R.string.applink_app_name);
            } catch (Exception e) {
            }
            //Choice set
            setCurrentChoiceSetId(301);
            if (stationsConfiguration.size() > 0) {
                //If there are too many stations, they are split in choice sets of 100 items
                if (stationsConfiguration.size() > 100) {
                    // Ceiling division. For example, 250 stations give 250 / 100 = 2 with
                    // remainder 50, so 3 choice sets.
                    int numberOfChoicesets = stationsConfiguration.size() / 100;
                    if (stationsConfiguration.size() % 100 != 0) {
                        numberOfChoicesets++;
                    }
                    //Usual stations values and station Names
                    ArrayList<StationConfiguration> stationsConfigurationAux = RemoteConfigDAO.getInstance().getLocalRadioStationsSortedByName();
                    Log.d(TAG, "stationsConfigurationAux: " + stationsConfigurationAux.size());
                    if (stationsChoiceSetIdsArray == null){
                        stationsChoiceSetIdsArray = new ArrayList<>();
                    }
                    stationsChoiceSetIdsArray.clear();
                    for (int i = 0; i < numberOfChoicesets; i++){
                        int choiceSetId = i + 301;
                        // Choice set i gets id 301 + i and choice ids starting at 13000 + i * 100.
                        // For example, set 302 holds choice ids 13100 to 13199, so choiceID -
                        // 13000 still gives a position in the whole sorted list.
                        int listFisrtChoiceId = i * 100 + 13000;

                        stationsChoiceSetIdsArray.add(choiceSetId);
                        // The names list is reused as a buffer for each chunk. After this loop it
                        // holds only the names of the last chunk.
                        stationsConfigurationNames.clear();
                        int minIndex = i * 100;
                        int maxIndex = Math.min((i + 1) * 100, stationsConfigurationAux.size());
                        for (int j = minIndex; j < maxIndex; j++){
                            StationConfiguration stationConfigurationAux = stationsConfigurationAux.get(j);
                            String title = AppLinkUtils.normalizeString(stationConfigurationAux.getName(), 70);
                            // A name equal to the app name, ignoring case, is listed with its
                            // spaces removed, so no choice carries exactly that text.
                            if (title.equalsIgnoreCase(appName)) {
                                title = title.replaceAll(" ", "");
                            }

                            stationsConfigurationNames.add(title);
                        }

                        createChoiceSet(choiceSetId, listFisrtChoiceId, stationsConfigurationNames);
                    }
                } else {
                    // A single set uses the deduplicated names from reloadStations, with choice
                    // ids 13000 plus the index.
                    createChoiceSet(301, 13000, stationsConfigurationNames);
                }
            } else {
                Log.e(TAG, "stationsButtonPressed:: There is no stations available");
                // With no stations no choice set is created, but the init-audio check still counts
                // this step.
                checkIfInitAudio("createStationsChoiceSet");
            }
        }
    }

    private void reloadStations(){

        stationsConfiguration.clear();
        stationsConfigurationNames.clear();

        //Station name
        String appName = "";
        try{
            appName = mContext.getString(R.string.applink_app_name);
        }catch (Exception e){
        }
        //Usual stations values and station Names
        ArrayList<StationConfiguration> stationsConfigurationAux = RemoteConfigDAO.getInstance().getLocalRadioStationsSortedByName();
        Log.d(TAG, "stationsConfigurationAux: " + stationsConfigurationAux.size());
        for (StationConfiguration program:stationsConfigurationAux) {
            String title = AppLinkUtils.normalizeString(program.getName(), 70);
            // Only the first item with a given normalized title is kept. Names and configurations
            // are added together, so the two lists stay index-aligned. The choice id offset
            // depends on that alignment.
            if (!stationsConfigurationNames.contains(title)){
                if (title.equalsIgnoreCase(appName)) {
                    title = title.replaceAll(" ", "");
                }

                stationsConfigurationNames.add(title);
                stationsConfiguration.add(program);
            }
        }
    }

    private void stationsButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "stationsButtonPressed");
        // The list is filled by createStationsChoiceSet. If it is empty, the driver gets an alert
        // instead of a menu.
        if (stationsConfiguration.size() > 0) {
            checkIfStationChange = 0;
            setCurrentChoiceSetId(301);
            String messageChoiceStation = mContext.getString(R.string.applink_message_choose_station);
            String messageChoiceHelpStation = mContext.getString(R.string.applink_message_help_station);
            PerformInteraction interaction;
            // When the list was split, all the split set ids are shown in one interaction.
            // Otherwise only set 301 is shown.
            if (stationsChoiceSetIdsArray != null && stationsChoiceSetIdsArray.size() > 0){
                interaction = AppLinkChoiceSetFactory.showChoiceSet(stationsChoiceSetIdsArray, messageChoiceStation, messageChoiceHelpStation, interactionMode, null);
            }else {
                interaction = AppLinkChoiceSetFactory.showChoiceSet(301, messageChoiceStation, messageChoiceHelpStation, interactionMode, null);
            }
            AppLinkProxyManager.getInstance().sendRequest(interaction);
        } else {
            Log.e(TAG, "stationsButtonPressed:: There is no station items available");
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_nostations)));
        }
    }

    private void changeToStationForPosition(int choiceID) {
        Log.d(TAG, "changeToStationForPosition " + getCurrentAction());
        // The offset maps back to the list index. For example, choice 13005 selects
        // stationsConfiguration.get(5).
        int idSelected = choiceID - 13000;
        playStation(stationsConfiguration.get(idSelected));
        // The station choice set is deleted after playback starts, so it is created again from
        // fresh data the next time.
        deleteChoiceSet(301);
    }

    private void playStation(StationConfiguration stationConfiguration) {
        Log.d(TAG, "playStation: " + stationConfiguration.getName());
        StationConfiguration currentStation = RemoteConfigDAO.getInstance().getSelectedStation();
        // Selecting the station already playing on the main stream does nothing, unless a forced
        // restart was requested.
        if(!isForceToPlayStreaming() && AudioPlayerDAO.getInstance().isPlayingMainStream() && stationConfiguration.equals(currentStation)){
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }else {
            currentStationConfigurationChange = stationConfiguration;
            Log.d(TAG, "playStation Change: " + stationConfiguration.getName());
            // The counter starts at 0 here. When updateGlobalProperties returns true it drops to
            // -1, so one extra callback is needed before it reaches 7.
            checkIfStationChange = 0;
            showLoadingView();
            setPendingAudible(false);
            setChangeAudio(true);
            RemoteConfigDAO.getInstance().changeSelectedStation(currentStationConfigurationChange);
            AppLinkProxyManager.getInstance().setClockStop();
            deletePendingChoiceSet();
            deletePodcastButtons();
            deletePodcastCommands(true);
            addPauseCommands();
            if (updateGlobalProperties(false)) {
                checkIfStationChange--;
            }
        }
    }

    public void checkIfStationChange(String from) {
        checkIfStationChange++;
        Log.d(TAG, "checkIsStationChange: " + checkIfStationChange + " - From: " + from);
        // The test is exact equality, so the finish runs once per reset. Further callbacks push
        // the counter past 7 and are ignored until the next change resets it.
        if (checkIfStationChange == 7) {
            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
            setForceToPlayStreaming(false);
            setChangeAudio(false);
            // A failed stream leaves the player stopped and puts the play commands back in place
            // of the pause commands added when the change started.
            if (audioPlayFail) {
                setPlaying(false);
                // Clears the abort counter so a later change starts its failure tracking from
                // zero.
                checkIfAudioChangeFailAbort = 0;
                setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING);
                setHomeFromNowPlaying(nowPlaying, false, false);
                deletePlayCommands();
                addPlayCommands();
            } else {
                setPlaying(true);
                setHomeFromNowPlaying(nowPlaying, true, true);
                setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            }
        }
    }

    private void createCountriesChoiceSet() {
        Log.d(TAG, "createCountriesChoiceSet");
        if (!AppLinkProxyManager.getInstance().isChoiceActive(401)) {
            reloadCountries();
            setCurrentChoiceSetId(401);

            if (countries.size() > 0) {
                // Country choice ids start at 14000, and changeToCountryForPosition subtracts the
                // same base.
                createChoiceSet(401, 14000, countriesNames);
            } else {
                Log.e(TAG, "createCountriesChoiceSet:: There is no countries available");
                checkIfInitAudio("createCountriesChoiceSet");
            }
        }
    }

    private void reloadCountries(){
        countries.clear();
        countriesNames.clear();

        //Countries values and country Names
        ArrayList<ApplicationConfiguration> aplicationsAux = RemoteConfigDAO.getInstance().getApplications();
        Log.d(TAG, "aplicationsAux: " + aplicationsAux.size());
        for (ApplicationConfiguration country:aplicationsAux) {
            String title = AppLinkUtils.normalizeString(country.getCountry(), 70);
            if (!countriesNames.contains(title)){
                countriesNames.add(title);
                countries.add(country);
            }
        }
    }

    private void countriesButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "countriesButtonPressed");
        if (countries.size() > 0) {
            setCurrentChoiceSetId(401);
            checkIfCountryChange = 0;
            String messageChoiceCountry = mContext.getString(R.string.applink_message_choose_countries);
            String messageChoiceHelpCountry = mContext.getString(R.string.applink_message_help_countries);
            PerformInteraction interaction = AppLinkChoiceSetFactory.showChoiceSet(401, messageChoiceCountry, messageChoiceHelpCountry, interactionMode, null);
            AppLinkProxyManager.getInstance().sendRequest(interaction);
        } else {
            Log.e(TAG, "countriesButtonPressed:: There is no countries items available");
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_nocountries)));
        }
    }

    private void changeToCountryForPosition(int choiceID) {
        Log.d(TAG, "changeToCountryForPosition: " + choiceID);
        int idSelected = choiceID - 14000;
        playCountry(countries.get(idSelected));
        deleteChoiceSet(401);
    }

    private void playCountry(ApplicationConfiguration application) {
        Log.d(TAG, "playCountry: " + application.getCountry());
        ApplicationConfiguration currentApplication = RemoteConfigDAO.getInstance().getSelectedApplication();
        // A country change happens only when a different application is chosen. There is no
        // forced-restart path here, unlike stations and alternative lives.
        if (!application.equals(currentApplication)){
            checkIfCountryChange = 0;
            currentCountryConfigurationChange=application;
            Log.d(TAG, "playCountry Change: " + application.getCountry());
            showLoadingView();
            setPendingAudible(false);
            setChangeAudio(true);
            RemoteConfigDAO.getInstance().changeSelectedApplication(currentCountryConfigurationChange);
            AppLinkProxyManager.getInstance().setClockStop();
            deletePendingChoiceSet();
            deletePodcastButtons();
            deletePodcastCommands(true);
            addPauseCommands();
            // This works the same as the station flow. A true result costs one extra callback
            // before the counter reaches 7.
            if (updateGlobalProperties(false)) {
                checkIfCountryChange--;
            }
        }else{
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    private void checkIfCountryChange(String from){
        checkIfCountryChange++;
        Log.d(TAG, "checkIfCountryChange: " + checkIfCountryChange + " - From: " + from);
        if (checkIfCountryChange == 7){
            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
            setForceToPlayStreaming(false);
            setChangeAudio(false);
            if (audioPlayFail) {
                setPlaying(false);
                checkIfAudioChangeFailAbort = 0;
                setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING);
                setHomeFromNowPlaying(nowPlaying, false, false);
                deletePlayCommands();
                addPlayCommands();
            } else {
                setPlaying(true);
                setHomeFromNowPlaying(nowPlaying, true, true);
                setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            }
        }
    }

    private void alternativeLivesButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "alternativeLivesButtonPressed");

        // Alternatives are reloaded on every press, so the list reflects the live events at that
        // moment.
        reloadAlternatives();
        if (alternativeLivesList.size() > 0 ) {
            checkIfAlternativeChange = 0;
            setCurrentChoiceSetId(501);
            // Kept for showAlternativeLivesChoiceSet, which sends the interaction later with this
            // mode.
            currentInteractionMode = interactionMode;
            // Unlike stations and countries, pressing this button creates the choice set instead
            // of showing it.
            createChoiceSet(getCurrentChoiceSetId(), 15000, alternativeLivesListNames);
        } else {
            Log.e(TAG, "alternativeLivesButtonPressed:: There is no alternative lives available");
            String messageNoAlternativelives = mContext.getString(R.string.applink_message_noalternativelives);
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageNoAlternativelives));
        }
    }

    private void reloadAlternatives(){
        alternativeLivesList.clear();
        alternativeLivesListNames.clear();
        //Alternative live values and names, only main streaming or currently live
        ArrayList<LiveEvent> alternativeLivesListAux = LiveEventsDAO.getInstance().getPlayerLiveEvents();
        Log.d(TAG, "alternativeLivesListAux: " + alternativeLivesListAux.size());
        for (LiveEvent live:alternativeLivesListAux) {
            String title =  AppLinkUtils.normalizeString(live.getDescription() + " " + live.getProgramComent(), 70);
            // Only main-stream or currently live events are offered, each title once.
            if (!alternativeLivesListNames.contains(title) && (live.isMainStreaming() || live.isCurrentlyLive())) {
                alternativeLivesListNames.add(title);
                alternativeLivesList.add(live);
            }
        }
    }


    private void showAlternativeLivesChoiceSet() {

        String messageChoiceAlternativeLives = mContext.getString(R.string.applink_message_choose_alternativelive);
        // The help prompt names at most the first two alternatives.
        int numItems = Math.min(alternativeLivesList.size(), 2);
        String alternativeLivesNames = "";
        // The guard keeps substring from getting a negative end index when there are no names.
        // With names "A" and "B" the result is "A, B".
        if (numItems > 0) {
            String comma = ", ";
            for (int i=0; i < numItems; i++){
                alternativeLivesNames += alternativeLivesListNames.get(i) + comma;
            }
            // Remove last comma from names
            alternativeLivesNames = alternativeLivesNames.substring(0, alternativeLivesNames.length() - comma.length());
        }

        PerformInteraction interaction = AppLinkChoiceSetFactory.showChoiceSet(
                getCurrentChoiceSetId(),
                messageChoiceAlternativeLives,
                String.format(mContext.getString(R.string.applink_message_help_alternativelive), alternativeLivesNames),
                currentInteractionMode, null);

        AppLinkProxyManager.getInstance().sendRequest(interaction);
    }

    private void changeToAlternativeLiveForPosition(int choiceID) {
        Log.d(TAG, "changeToAlternativeLiveForPosition ");
        int idSelected = choiceID - 15000;
        playAlternativeLiveEvents(alternativeLivesList.get(idSelected));
        deleteChoiceSet(501);
    }

    private void playAlternativeLiveEvents(LiveEvent live) {

        Log.d(TAG, "playAlternativeLiveEvents: " + live.getDescription() + " " + live.getProgramComent() + " isAudioContentType: " + live.isAudioContentType());
        String currentTrackUrl = AudioPlayerDAO.getInstance().getCurrentPlayingTrack().getTrackUrl();
        checkIfAlternativeChange = 0;

        // The same URL with no forced restart skips the reload. Starting the counter at 5 means
        // only two more callbacks finish the flow, instead of seven.
        if(!isForceToPlayStreaming() && currentTrackUrl.equalsIgnoreCase(live.getUrlHttp())){
            checkIfAlternativeChange = 5;
        }else {
            currentLiveChange = live;
            Log.d(TAG, "playAlternativeLiveEvents Change: " + live.getDescription());
            showLoadingView();
            setPendingAudible(false);
            setChangeAudio(true);
            // The main stream goes through the streaming request. Any other live event is played
            // as a track built from the event.
            if (currentLiveChange.isMainStreaming()){
                AudioPlayerDAO.getInstance().requestPlayStreaming();
            }else{
                AudioPlayerDAO.getInstance().requestPlayAudioWithTrack(new NowPlayingTrack(currentLiveChange));
            }
            AppLinkProxyManager.getInstance().setClockStop();
            addPauseCommands();
            deletePodcastButtons();
            deletePodcastCommands(true);
            if (updateGlobalProperties(false)) {
                checkIfAlternativeChange--;
            }
        }
        // Runs on both branches, so the preloaded alternative-lives choice set is always removed
        // after a selection.
        AppLinkProxyManager.getInstance().deletePendingChoiceSetPreloaded(501);
    }

    private void checkIfAlternativeChange(String from){
        checkIfAlternativeChange++;
        Log.d(TAG, "checkIfAlternativeChange: " + checkIfAlternativeChange + " - From: " + from);
        if (checkIfAlternativeChange == 7){
            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
            setForceToPlayStreaming(false);
            setChangeAudio(false);
            if (audioPlayFail) {
                setPlaying(false);
                checkIfAudioChangeFailAbort = 0;
                setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING);
                setHomeFromNowPlaying(nowPlaying, false, false);
                deletePlayCommands();
                addPlayCommands();
            } else {
                setPlaying(true);
                setHomeFromNowPlaying(nowPlaying, true, true);
                setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            }
        }
    }

    private void createPlayListChoiceSet(){
        Log.d(TAG, "createPlayListChoiceSet");
        // The playlist set is rebuilt only when 701 is not already active.
        if (!AppLinkProxyManager.getInstance().isChoiceActive(701)) {
            reloadPlayList();
            setCurrentChoiceSetId(701);

            if (playList.size() > 0) {
                createChoiceSetWithNumber(701, 17000, playListNames, 20);
            } else{
                Log.d(TAG, "createPlayListChoiceSet:: There is no playlist available");
                // An empty playlist creates no set but still counts toward the init-audio check.
                checkIfInitAudio("createPlayListChoiceSet");
            }
        }
    }

    private void reloadPlayList(){
        playList.clear();
        playListNames.clear();
        //Playlist items and their names
        ArrayList<PlaylistItem> playlistAux = PlaylistDAO.getInstance().getPlaylist();
        Log.d(TAG, "playlistAux: " + playlistAux.size());
        for (PlaylistItem item:playlistAux) {
            // Title and subtitle are joined with a space before normalizing. Items that normalize
            // to the same text are listed once.
            String title = AppLinkUtils.normalizeString(item.getTitle() + " " + item.getSubtitle(), 70);
            if (!playListNames.contains(title)){
                playListNames.add(title);
                playList.add(item);
            }
        }
    }

    private void playListButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "playListButtonPressed");
        if (isPlayListActive()) {
            setCurrentChoiceSetId(701);
            // Resetting here starts a fresh playlist change count for this selection.
            checkIfPlaylistChange = 0;
            String messageChoicePlayList = mContext.getString(R.string.applink_message_choose_playlist);
            String messageChoiceHelpPlayList = mContext.getString(R.string.applink_message_help_playList);
            PerformInteraction interaction = AppLinkChoiceSetFactory.showChoiceSet(701, messageChoicePlayList,
                    messageChoiceHelpPlayList, interactionMode, playListNames);
            AppLinkProxyManager.getInstance().sendRequest(interaction);
        } else {
            Log.e(TAG, "playListButtonPressed:: There is no playlist items available");
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_noplaylist)));
        }
    }

    private void changeToPlayListForPosition(int choiceID) {
        Log.d(TAG, "changeToPlayListForPosition: " + choiceID);
        int idSelected = choiceID - 17000;
        // The stored position is one-based. For example, choice 17000 gives index 0 and
        // currentSelectedItem 1.
        currentSelectedItem = idSelected + 1;
        playPlaylistItem(playList.get(idSelected));
        deleteChoiceSet(701);
    }

}
