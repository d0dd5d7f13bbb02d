/*
 * Loads a two-level remote configuration and keeps the current application, station and station
 * detail as shared state for the rest of the app. A first asynchronous read returns the list of
 * applications, and one is picked: the id stored in the "UserPreferences" preferences if it
 * matches, otherwise the first. A second asynchronous read then fetches the station detail, whose
 * URL comes from getSecondLevelURL. Results reach registered listeners. Changing application or
 * station sets a flag and a pending target, and the pending target becomes the selection only when
 * the second read succeeds. The flag also decides whether change-station or remote-config
 * listeners hear the outcome. Query methods search the loaded detail's items by object id, sort
 * the selected application's stations, and read or write assorted user preferences.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Pair;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.alarm.AlarmClockAudio;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationConfigurationDetail;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.asyncparsers.AlarmClockAudiosParser;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncRemoteConfigReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncSecondLevelConfigFileReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.TwitterAccountsParser;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the callback target for both configuration readers, so the result of the first read can
 * start the second read from within the same object.
 */
public class RemoteConfigDAO extends AbsSingleBase<RemoteConfigDAO> implements AsyncRemoteConfigReader
        .AsyncRemoteConfigReaderListener, AsyncSecondLevelConfigFileReader.AsyncSecondLevelConfigFileReaderListener {

    private static final String TAG = "RemoteConfigDAO";
    /**
     * Created lazily by getInstance; if construction throws it stays null, and the next call tries
     * again.
     */
    private static RemoteConfigDAO INSTANCE = null;

    public enum OperationUpdate {
        FORCE,
        ASK,
        NOTHING
    }

    /**
     * onSuccessRemoteConfig fires only after a second-level load succeeds while no change is in
     * progress. onFailureRemoteConfig fires when either level fails outside a change.
     */
    public interface RemoteConfigDAOListener {
        void onSuccessRemoteConfig();
        void onFailureRemoteConfig();
    }

    /**
     * Notified only while isChangingSelectedStation is true, so only loads started by
     * changeSelectedApplication or changeSelectedStation reach these listeners.
     */
    public interface RequestChangeStationListener {
        void onSuccessChangeStation();
        void onFailureChangeStation();
    }
    /**
     * Both listener lists stay null until initialize runs; until then, adds and removes are
     * silently ignored.
     */
    private ArrayList<RemoteConfigDAOListener> remoteConfigListeners;
    private ArrayList<RequestChangeStationListener> changeStationListeners;
    private AsyncRemoteConfigReader asyncRemoteConfigReader;
    private AsyncSecondLevelConfigFileReader asyncSecondLevelConfigFileReader;

    /**
     * Replaced as a whole by each accepted first-level result, and null before the first one.
     */
    private ArrayList<ApplicationConfiguration> applications;
    /**
     * Keyed by StationItem object id and rebuilt on each non-null second-level result. Items with
     * a null URL get no entry, so a lookup for them returns null.
     */
    private HashMap<String, String> servicesUrls;
    /**
     * Country name to account, filled from the appconfig.xml asset by
     * readLocalAuxiliaryConfigFile.
     */
    private HashMap<String, String> twitterAccounts;

    private ApplicationConfiguration selectedApplication;
    private StationConfiguration selectedStation;
    /**
     * Once set, it is never put back to null in this class, so remoteConfigIsLoaded stays true
     * after the first non-null detail arrives.
     */
    private StationConfigurationDetail selectedStationDetail; // corresponds to the second level configuration

    private HashMap<String, ArrayList<AlarmClockAudio>> alarmClockAudios;

    /**
     * Read by getSecondLevelURL before the selected application, so a pending change builds its
     * URL from the target. It is cleared on both the success and failure paths.
     */
    private ApplicationConfiguration applicationToChange;   // this is necessary for charge a new selected application
    private StationConfiguration stationToChange;           // this is necessary for charge a new selected station

    /**
     * Set by the two change methods before the load starts. It is reset after change listeners are
     * told of success, or in the failure handler, so a later plain load reports to the
     * remote-config listeners again.
     */
    private boolean isChangingSelectedStation;
    /**
     * Written by getLocalRadioStationsSortedByDistance just before sorting and read by
     * RadioStationsDistanceComparator. Both stay 0.0 until a location has been found.
     */
    private double deviceLatitude = 0.0;
    private double deviceLongitude = 0.0;

    /**
     * Index into selectedStationDetail's items. It is set without any range check by
     * updateSelectedSectionIndex.
     */
    private int selectedSectionIndex = 0;

    /**
     * Offset in milliseconds, because TimeZone offsets are in milliseconds.
     */
    private int gmtOffset = 0;

    private boolean isFirstStationSelection = false;


    private String currentCookieHost = "";


    /**
     * Set to true before the detail's items are checked, so it is true even when that load is then
     * reported as a failure.
     */
    private boolean mConfigLoaded = false;
    /**
     * Mirrors the "newsDetailTextSize" preference and is 0 when that preference has never been
     * stored.
     */
    private float newsDetailTextSize = 0;


    /**
     * Creates the collections that the listener and lookup methods rely on, loads the stored text
     * size, and computes the current GMT offset once.
     */
    @Override
    public void initialize() {

        remoteConfigListeners = new ArrayList<>();
        changeStationListeners = new ArrayList<>();
        servicesUrls = new HashMap<>();
        alarmClockAudios = new HashMap<>();
        twitterAccounts = new HashMap<>();

        // Every preference method in this class uses this same file in mode 0, which is
        // Context.MODE_PRIVATE.
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));
        if(preferences != null)
            newsDetailTextSize = preferences.getFloat("newsDetailTextSize", 0);
        // ACTUALIZAMOS La informacion del offset del estado "mTimeZone.inDaylightTime(new Date())"
        updateCurrentGMFOffset();
    }

    /**
     * Locking on the class object means two threads calling this at the same time still get one
     * instance. If construction fails, the error is logged and null is returned.
     */
    public static RemoteConfigDAO getInstance() {
        synchronized (RemoteConfigDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new RemoteConfigDAO();
                } catch (Exception e) {
                    INSTANCE = null;
                    Log.e(TAG, "AudioPlayerDAO.getInstance()" + " @ " + e.getMessage());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Duplicates are not filtered, so a listener added twice receives every callback twice.
     */
    public void addRemoteConfigListener(RemoteConfigDAOListener listener) {
        if (remoteConfigListeners != null)
            remoteConfigListeners.add(listener);
    }

    /**
     * ArrayList.remove removes only the first occurrence, so a listener added twice needs two
     * removals.
     */
    public void removeRemoteConfigListener(RemoteConfigDAOListener listener) {
        if (remoteConfigListeners != null && INSTANCE.remoteConfigListeners.contains(listener))
            INSTANCE.remoteConfigListeners.remove(listener);
    }

    public void addChangeStationListener(RequestChangeStationListener listener) {
        if (changeStationListeners != null)
            changeStationListeners.add(listener);
    }

    public void removeChangeStationListener(RequestChangeStationListener listener) {
        if (changeStationListeners != null && INSTANCE.changeStationListeners.contains(listener))
            INSTANCE.changeStationListeners.remove(listener);
    }

    /**
     * The remote URL comes from the R.string.url_settings resource. The local asset is parsed in
     * this same call, whatever the remote read later reports.
     */
    public void requestLoadRemoteConfig() {

        String feedUrl = mWeakContext.get().getString(R.string.url_settings);

        asyncRemoteConfigReader = new AsyncRemoteConfigReader(this, mWeakContext.get());
        asyncRemoteConfigReader.execute(feedUrl);

        // read local auxiliary data (alarm clock audios and twitter accounts)
        readLocalAuxiliaryConfigFile();
    }

    /**
     * Chooses the application. The first entry is the default, and a stored id overrides it when
     * it matches a product id ignoring case. For example, with apps [A, B] and a stored "b", B is
     * chosen and its id is written back. With a stored "z", A is chosen and "z" is overwritten
     * with A's id.
     */
    @Override  // from AsyncRemoteConfigReader
    public void onSuccessfulExecuteRequestLoadRemoteConfig(ArrayList<ApplicationConfiguration> apps) {

        // Both a null list and an empty list are reported through the first-level failure path.
        if (apps!= null) {
            applications = apps;

            if(applications != null && applications.size() > 0) {
                selectedApplication = applications.get(0);

                String selectedApplicationId = retrieveSelectedApplicationId();
                if (selectedApplicationId != null && !selectedApplicationId.equalsIgnoreCase("")) {
                    // find application by id
                    for (ApplicationConfiguration app : applications) {
                        if (app.getProductId().equalsIgnoreCase(selectedApplicationId)) {
                            selectedApplication = app;
                            break;
                        }
                    }
                }

                // Writing the chosen id back keeps the preference pointing at an existing
                // application, so a stale id is replaced rather than retried on the next launch.
                storeSelectedApplicationId(selectedApplication.getProductId());
                // The second step is reading the file of the station by selection

                if (selectedApplication != null && selectedApplication.getStations().size() > 0) {

                    saveLatestMainAppsConfigData("");
                    requestLoadRemoteSecondLevelConfig(); // made in sequential way (based on AsyncSecondLevelConfigFileReader result)
                } else {
                    getLatestMainAppsConfigData();
                }

            } else {
                onFailureExecuteRequestLoadRemoteConfig();
            }
        }else {
            onFailureExecuteRequestLoadRemoteConfig();
        }
    }

    /**
     * Also called directly from the success handler when the list is null or empty, so listeners
     * cannot tell the two causes apart.
     */
    @Override  // from AsyncRemoteConfigReader
    public void onFailureExecuteRequestLoadRemoteConfig() {
        if (remoteConfigListeners != null) {
            for (int i = 0; i< remoteConfigListeners.size(); i++) {
                remoteConfigListeners.get(i).onFailureRemoteConfig();
            }
        }

    }

    /**
     * When offline, the failure handler runs at once, before this method returns, and routes the
     * failure by isChangingSelectedStation. getSecondLevelURL must run before the reader is
     * created, because it may also set selectedStation.
     */
    public void requestLoadRemoteSecondLevelConfig() {
        if(Reachability.isOnline(mWeakContext.get()) ) {

            String feedUrl = getSecondLevelURL();
            asyncSecondLevelConfigFileReader = new AsyncSecondLevelConfigFileReader(this, mWeakContext.get());
            asyncSecondLevelConfigFileReader.execute(feedUrl);
        } else {
            onFailureExecuteRequestLoadRemoteSecondLevelConfig();
        }
    }


    /**
     * Accepts the station detail, rebuilds the service URL map, and then either commits a pending
     * change or reports a completed initial load. A detail with no items is treated as a failure.
     */
    @Override  // from AsyncSecondLevelConfigFileReader
    public void onSuccessfulExecuteRequestLoadRemoteSecondLevelConfig(StationConfigurationDetail detail) {

        if (detail!= null) {

            mConfigLoaded = true;

            // The new detail replaces the previous one before validation, so even a detail whose
            // empty items end up reported as a failure becomes the current one.
            selectedStationDetail = detail;

            // map section identifiers to their service URLs
            servicesUrls.clear();
            // HashMap.put keeps the last URL for a repeated object id. For example, two items with
            // id "6" leave only the second item's URL.
            for (StationItem obj : selectedStationDetail.getItems()) {
                if (obj.getUrl() != null) {
                    servicesUrls.put(obj.getObjectId(), obj.getUrl());
                }
            }

            if (selectedStationDetail != null && selectedStationDetail.getItems().size() > 0) {

                // A pending application is committed first: its first station becomes selected and
                // its product id is stored. A pending station, if set, then overrides the station
                // and stores its id. An application with no stations is reported as a failure and
                // leaves the old selection in place.
                if (isChangingSelectedStation)
                {
                    if(applicationToChange != null)
                    {
                        if (applicationToChange.getStations().size() > 0) {
                            // Only the application id is persisted on this branch; the stored
                            // station id is left as it was.
                            selectedStation = applicationToChange.getStations().get(0);
                            storeSelectedApplicationId(applicationToChange.getProductId());

                            selectedApplication = applicationToChange;
                            applicationToChange = null;
                        } else {
                            applicationToChange = null;
                            onFailureExecuteRequestLoadRemoteSecondLevelConfig();
                            return;
                        }
                    }

                    if(stationToChange != null)
                    {
                        storeSelectedStationId(stationToChange.getIdentifier());

                        selectedStation = stationToChange;
                        stationToChange = null;
                    }

                    if (changeStationListeners != null) {
                        for (int i = 0; i< changeStationListeners.size(); i++) {
                            changeStationListeners.get(i).onSuccessChangeStation();
                        }
                    }

                    // Listeners run while the flag is still true, and it is reset only after all
                    // of them have been notified.
                    isChangingSelectedStation = false;

                }else if (remoteConfigListeners != null) {
                        // Reached only for loads not started by a change, which is the path taken
                        // on startup through requestLoadRemoteConfig.
                        for (int i = 0; i < remoteConfigListeners.size(); i++) {
                            remoteConfigListeners.get(i).onSuccessRemoteConfig();
                        }
                    }
            } else {
                // Forgetting the stored station makes the next getSecondLevelURL fall back to the
                // first station instead of asking for the same empty detail again.
                deleteSelectedStationId();

                onFailureExecuteRequestLoadRemoteSecondLevelConfig();
            }
        }
        else {
            // A null detail is reported through the second-level failure path.
            onFailureExecuteRequestLoadRemoteSecondLevelConfig();
        }
    }

    /**
     * Drops both pending targets so the current selection stays unchanged, then notifies the
     * listener group picked by the flag.
     */
    @Override  // from AsyncSecondLevelConfigFileReader
    public void onFailureExecuteRequestLoadRemoteSecondLevelConfig() {
        if (isChangingSelectedStation) {
            applicationToChange = null;
            stationToChange = null;

            if (changeStationListeners != null) {
                for (int i = 0; i< changeStationListeners.size(); i++) {
                    changeStationListeners.get(i).onFailureChangeStation();
                }
            }
        } else {
            if (remoteConfigListeners != null) {
                for (int i = 0; i < remoteConfigListeners.size(); i++) {
                    remoteConfigListeners.get(i).onFailureRemoteConfig();
                }
            }
        }
        // Resetting here, rather than inside the branch, also covers the offline and empty-items
        // paths that arrive during a change.
        isChangingSelectedStation = false;
    }

    public void readLocalGeneralConfigFile() {
    }

    public void readLocalGeneralSecondLevelConfigFile() {
    }

    /**
     * Both parsers read the same asset, and each one gets its own freshly opened stream. If the
     * first parse throws, neither map is replaced. If the second throws, only the alarm-clock
     * audios are updated. Errors are printed and not passed on.
     */
    public void readLocalAuxiliaryConfigFile() {
        InputStream inputStream = null;
        // read audios of alarm clock
        try {
            inputStream = mWeakContext.get().getAssets().open("appconfig.xml");
            AlarmClockAudiosParser alarmClockAudiosParser = new AlarmClockAudiosParser();
            alarmClockAudios = alarmClockAudiosParser.parse(inputStream);

            // read twitter accounts assigned to countries
            inputStream = mWeakContext.get().getAssets().open("appconfig.xml");

            // A second stream is used because the first one has already been read by
            // AlarmClockAudiosParser.
            TwitterAccountsParser twitterAccountsParser = new TwitterAccountsParser();
            twitterAccounts = twitterAccountsParser.parse(inputStream);


        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    public void saveLatestMainAppsConfigData(String data) {
    }

    public String getLatestMainAppsConfigData() {
        return "";
    }

    /**
     * Chooses the URL for the second-level read. An application without stations yields its own
     * URL. Without a change in progress, the stored station id, if any, picks the station and its
     * URL. A stored id that matches no station is deleted, and the application URL is returned.
     * During a change, a pending station supplies its URL; otherwise the application URL is used.
     */
    public String getSecondLevelURL() {

        // A pending application takes priority, so a change builds its URL from the target
        // application and not from the current one.
        ApplicationConfiguration application = applicationToChange != null ? applicationToChange : selectedApplication;
        String stationURLConfig = application.getUrlConfig();

        if(application.getStations() == null || application.getStations().size() <= 0)
            return stationURLConfig;

        // The first station is selected as a side effect even when no station id is stored, and in
        // that case the returned URL stays the application's URL.
        if (isChangingSelectedStation == false) {
            selectedStation = application.getStations().get(0);

            String selectedStationId = retrieveSelectedStationId();
            if (selectedStationId != null && !selectedStationId.equalsIgnoreCase("")) {
                // find station by id
                boolean stationFound = false;
                for (StationConfiguration station : application.getStations()) {
                    if (station.getIdentifier().equalsIgnoreCase(selectedStationId)) {
                        selectedStation = station;
                        storeSelectedStationId(selectedStation.getIdentifier());
                        stationFound = true;
                        break;
                    }
                }
                // For example, stored "x" with stations [s1, s2] deletes the preference, leaves s1
                // selected and returns the application URL.
                if (!stationFound) {
                    deleteSelectedStationId();
                    return stationURLConfig;
                }
                stationURLConfig = selectedStation.getUrlConfig();
            }

        } else if (stationToChange != null) {
            // During a change that sets only applicationToChange, this branch is skipped and the
            // application URL from above is returned.
            stationURLConfig = stationToChange.getUrlConfig();
        }

        return stationURLConfig;
    }


    public boolean isDefaultURLThumbnail(String photoURL)
    {
    	return false;
    }

    /**
     * Returns "" before any detail is loaded; after that it returns whatever the detail holds,
     * which may itself be empty.
     */
    public String getLiveEventsURL()
    {
        String url = "";
        if (selectedStationDetail != null)
            url = selectedStationDetail.getLiveEventsURL();
        return url;
    }

    public String getLowDelayEventsUrl() {
        String url = "";
        if (selectedStationDetail != null)
            url = selectedStationDetail.getLowDelayUrl();
        return url;
    }

    /**
     * A null id is ignored. commit writes to disk synchronously before returning.
     */
    public void storeSelectedApplicationId(String selectedApplication) {
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));

        if (selectedApplication != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("USER_APPLICATION_SELECTED_IDENTIFIER", selectedApplication);
            editor.commit();
        }
    }
    /**
     * Returns "" when nothing is stored, and callers treat "" as having no stored choice.
     */
    public String retrieveSelectedApplicationId() {
        SharedPreferences prefs = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        return prefs.getString("USER_APPLICATION_SELECTED_IDENTIFIER", "");
    }
    public void deleteSelectedApplicationId() {
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("USER_APPLICATION_SELECTED_IDENTIFIER");
        editor.commit();
    }

    /**
     * Same null guard as storeSelectedApplicationId; the station id is read back by
     * getSecondLevelURL.
     */
    public void storeSelectedStationId(String selectedStation) {
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));

        if (selectedStation != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("USER_STATION_SELECTED_IDENTIFIER", selectedStation);
            editor.commit();
        }
    }

    /**
     * Almacena la ultima version leida al pulsar actualizar desde el dialog.
     */
    public void storeLastVersionChecked(String lastVersionKey) {
        // There is no null check here. Per the SharedPreferences.Editor contract, putting null
        // removes the key, so a later read returns "".
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("USER_VERSION_DIALOG_SHOWN", lastVersionKey);
        editor.commit();
    }

    public String getStoreLastVersionChecked() {
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));
        return preferences.getString("USER_VERSION_DIALOG_SHOWN", "");
    }

    /**
     * Almacena la ultimo NUMERO de version instalada.
     */
    public void storeLastVersionCodeApp(String lastVersionCode) {
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LAST_VERSION_APP", lastVersionCode);
        editor.commit();
    }

    public String getLastVersionCodeApp() {
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));
        return preferences.getString("LAST_VERSION_APP", "");
    }


    /**
     * Informa si se ha mostrado ya la recomendacion
     */
    public void setRecommendShown(boolean recomendShown) {
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("DIALOG_RECOMMEND_SHOWED", recomendShown);
        editor.commit();
    }

    /**
     * Defaults to false until setRecommendShown has been called.
     */
    public boolean getRecommendShown() {
        SharedPreferences prefs = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        return prefs.getBoolean("DIALOG_RECOMMEND_SHOWED", false);
    }

    /**
     * getSecondLevelURL skips the station lookup when this returns the default "".
     */
    public String retrieveSelectedStationId() {
        SharedPreferences prefs = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        return prefs.getString("USER_STATION_SELECTED_IDENTIFIER", "");
    }
    public void deleteSelectedStationId() {
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("USER_STATION_SELECTED_IDENTIFIER");
        editor.commit();
    }

    /**
     * Returns the position of the first item whose object id equals "0", ignoring case. It returns
     * -1 when nothing is loaded or no item matches. The position indexes the same list as
     * selectedSectionIndex; for example, items with ids ["2","0","6"] give 1.
     */
    public int getHomeSectionIndex() {
        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("0")) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Same search as getHomeSectionIndex for id "6"; items ["2","0","6"] give 2.
     */
    public int getNewsSectionIndex() {
        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("6")) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Same search for id "5"; unlike isPodcastsIndexAvailable, it ignores the element type.
     */
    public int getPodcastsSectionIndex() {
        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("5")) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Same search for id "9", which is the id isCountriesAvailable tests.
     */
    public int getOtherCountriesSectionIndex() {
        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("9")) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Same search for id "10", which is the id isStationsAvailable tests.
     */
    public int getOtherLocalStationsSectionIndex() {
        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("10")) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Same search for id "12"; returns -1 until a detail is loaded.
     */
    public int getAlarmClockSectionIndex() {
        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("12")) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * The flag and the target are set before the load starts, so getSecondLevelURL and both result
     * handlers see the change. The selection itself moves only if the load succeeds, and playback
     * is stopped even if it then fails.
     */
    public void changeSelectedApplication(ApplicationConfiguration application) {

        isChangingSelectedStation = true;
        applicationToChange = application;

        //stop music to avoid continue  playing with another station
        AudioPlayerDAO.getInstance().stopPlayingAndClearPlayer(true);

        requestLoadRemoteSecondLevelConfig();
    }

    /**
     * Works like changeSelectedApplication, except that the URL comes from the station and the
     * station id is persisted on success.
     */
    public void changeSelectedStation(StationConfiguration station) {

        isChangingSelectedStation = true;
        stationToChange = station;

        //stop music to avoid continue playing with another station
        AudioPlayerDAO.getInstance().stopPlayingAndClearPlayer(true);

        requestLoadRemoteSecondLevelConfig();
    }

    /**
     * Null until a non-empty application list has been accepted.
     */
    public ArrayList<ApplicationConfiguration> getApplications() {
        return applications;
    }

    public ApplicationConfiguration getSelectedApplication() {
        return selectedApplication;
    }

    /**
     * Null until getSecondLevelURL or a successful change has chosen a station.
     */
    public StationConfiguration getSelectedStation() {
        return selectedStation;
    }

    public StationConfigurationDetail getSelectedStationDetail() {
        return selectedStationDetail;
    }

    /**
     * Returns null for an unknown section id and for items that had no URL.
     */
    public String getServiceUrlForSection(String sectionId) {
        return servicesUrls.get(sectionId);
    }

    /**
     * Tracks the same moment as isConfigLoaded, because both values are set together on the first
     * non-null detail.
     */
    public boolean remoteConfigIsLoaded() {
        return selectedStationDetail != null;
    }

    // Order by name (sorts the selected application's station list in place)
    public ArrayList<StationConfiguration> getLocalRadioStationsSortedByName() {
        // Returns the application's own list sorted in place, not a copy, so getSecondLevelURL
        // later takes the alphabetically first station as its default. Returns null when there is
        // no application or it has no stations.
        ArrayList<StationConfiguration> copy = null;
        if(selectedApplication != null && selectedApplication.getStations() != null && selectedApplication.getStations().size() > 0) {

            copy = selectedApplication.getStations();

            Collections.sort(copy, new RadioStationsNameComparator());
        }
        return copy;
    }

    /*
    Returns the stations grouped by region
    @return List of pairs (region, stations of that region)
*/
    public List<Pair<String,List<StationConfiguration>>> getLocalRadioStationsSortedByRegion()
    {
        // Each region from getSortedRadioStationRegions becomes one group holding its stations in
        // name order. Stations with an empty region fall into no group. With no stations the
        // region list is empty, so the null station list is never iterated.
        List<Pair<String,List<StationConfiguration>>> res = new ArrayList<>();

        ArrayList<String> regions = RemoteConfigDAO.getInstance().getSortedRadioStationRegions();
        ArrayList<StationConfiguration> sortedStations = getLocalRadioStationsSortedByName();

        for (String region : regions)
        {
            ArrayList<StationConfiguration> stationSection = new ArrayList<>();
            // search for stations in the section
            for (StationConfiguration radioStation : sortedStations)
            {
                String stationRegion = radioStation.getRegion();
                if (stationRegion.equalsIgnoreCase(region))
                    stationSection.add(radioStation);
            }
            res.add(new Pair<String, List<StationConfiguration>>(region, stationSection));
        }
        return res;
    }

    /**
     * Collator.getInstance follows the default locale, so names are ordered by language rules
     * rather than by raw character codes as regions are. A new collator is fetched for every
     * comparison.
     */
    public class RadioStationsNameComparator implements Comparator<StationConfiguration> {
        @Override
        public int compare(StationConfiguration r1, StationConfiguration r2) {

            Collator c = Collator.getInstance();
            return c.compare(r1.getName(), r2.getName());
        }
    }

    // Order by distance
    public ArrayList<StationConfiguration> getLocalRadioStationsSortedByDistance() {
        // Assumes selectedApplication is non-null, because it is read here without a check.
        // Returns null when it has no stations.
        ArrayList<StationConfiguration> copy = null;

        boolean hasStations = (selectedApplication.getStations() != null) && (selectedApplication.getStations().size() > 0);

        if(hasStations) {
            // clone gives a shallow copy, so this sort leaves the application's list, and the name
            // order other methods depend on, untouched.
            copy = (ArrayList<StationConfiguration>) selectedApplication.getStations().clone();

            // Without a location, the copy is returned in its current order and the stored device
            // coordinates are not changed.
            Location loc = getLastKnownLocation();
            if(loc != null) {
                deviceLatitude = loc.getLatitude();
                deviceLongitude = loc.getLongitude();

                Collections.sort(copy, new RadioStationsDistanceComparator());

            }
        }

        return copy;
    }

    /**
     * Returns the most precise last known fix across all enabled providers, or null when there is
     * none or no provider is enabled.
     */
    public Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) mWeakContext.get().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            // The permissions do not depend on the provider, so when neither fine nor coarse
            // location is granted the loop stops at the first provider and returns null.
            if(ActivityCompat.checkSelfPermission(mWeakContext.get(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mWeakContext.get(),
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                bestLocation = null;
                break;

            } else {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // getAccuracy is a radius in metres, so smaller is better; for example, a 20 m fix
                // replaces a 500 m fix.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {

                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }

    /**
     * A station with an empty or missing latitude or longitude is placed at 0,0. Commas are
     * read as decimal points, so "40,4168" becomes 40.4168. The value passes through float before
     * being widened, and an unparsable value throws NumberFormatException out of the sort.
     * Distances are in metres.
     */
    public class RadioStationsDistanceComparator implements Comparator<StationConfiguration> {
        @Override
        public int compare(StationConfiguration r1, StationConfiguration r2) {

            double rLat1 = 0f;
            double rLng1 = 0f;
            double rLat2 = 0f;
            double rLng2 = 0f;

            // Three Location objects are built per comparison; the provider strings only label
            // them.
            Location loc = new Location("current");
            Location location1 = new Location("r1");
            Location location2 = new Location("r2");

            if(r1.getGpsLatitud() != null && !r1.getGpsLatitud().equalsIgnoreCase("") && r1.getGpsLongitud() != null && !r1.getGpsLongitud().equalsIgnoreCase("")) {

                rLat1 = Float.valueOf(r1.getGpsLatitud().replace(",", ".")); // accept comma as decimal separator
                rLng1 = Float.valueOf(r1.getGpsLongitud().replace(",", ".")); // accept comma as decimal separator
            }

            if(r2.getGpsLatitud() != null && !r2.getGpsLatitud().equalsIgnoreCase("") && r2.getGpsLongitud() != null && !r2.getGpsLongitud().equalsIgnoreCase("")) {

                rLat2 = Float.valueOf(r2.getGpsLatitud().replace(",", ".")); // accept comma as decimal separator
                rLng2 = Float.valueOf(r2.getGpsLongitud().replace(",", ".")); // accept comma as decimal separator
            }

            // Uses the fields set just before sorting, so the comparator must not be used before
            // getLocalRadioStationsSortedByDistance has stored a location.
            loc.setLatitude(deviceLatitude);
            loc.setLongitude(deviceLongitude);

            location1.setLatitude(rLat1);
            location1.setLongitude(rLng1);

            location2.setLatitude(rLat2);
            location2.setLongitude(rLng2);

            float distance1 = loc.distanceTo(location1);
            float distance2 = loc.distanceTo(location2);

            // Returns the sign directly. Casting the float difference to int would turn gaps under
            // one metre into 0; for example, 1200.5 against 800 returns 1, which puts r2 first.
            return distance1 < distance2 ? -1 : distance1 > distance2 ? 1 : 0;
        }
    }

    /**
     * Collects each distinct non-empty region string, with exact-case matching, and sorts them.
     * This also sorts the station list in place through getLocalRadioStationsSortedByName. With no
     * stations it returns an empty list.
     */
    public ArrayList<String> getSortedRadioStationRegions() {

        ArrayList<StationConfiguration> sortedRadioStations = getLocalRadioStationsSortedByName();

        ArrayList<String> regions = new ArrayList<String>();
        if (sortedRadioStations == null)
            return regions;
        for (StationConfiguration radioStation : sortedRadioStations) {
            String currentRegion = radioStation.getRegion();
            // contains is case-sensitive, so "North" and "north" are kept as two entries.
            if (!regions.contains(currentRegion) && !currentRegion.equalsIgnoreCase(""))
                regions.add(currentRegion);
        }
        // now sort sections
        Collections.sort(regions, new RadioStationsRegionComparator());

        return regions;
    }

    public class RadioStationsRegionComparator implements Comparator<String> {

        @Override
        public int compare(String s1, String s2) {

            // String.compareTo orders by character code, so uppercase comes before lowercase; for
            // example, "Zona" sorts before "andes".
            return s1.compareTo(s2);
        }
    }

    public StationItem getRadioStationsSection() {
        return null;
    }

    public StationItem getEditablePlaylistSection() {
        return null;
    }

    public float getNewsDetailTextSize() {
        return newsDetailTextSize;
    }

    /**
     * The field and the preference are updated together, so the value read back by initialize
     * matches what is returned here.
     */
    public void setNewsDetailTextSize(float newsDetailTextSize) {
        this.newsDetailTextSize = newsDetailTextSize;
        SharedPreferences preferences = (mWeakContext.get().getSharedPreferences("UserPreferences", 0));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("newsDetailTextSize", this.newsDetailTextSize);
        editor.commit();
    }

    /**
     * Delegates entirely to SettingsDAO.
     */
    public boolean isTalkingRadio() {
        boolean res = false;
        res = SettingsDAO.getInstance().isTalkingRadio();
        return res;
    }

    public String getFirstTextColor() {
        String res;
        res = "#000000";
        return res;
    }

    public String getSecondTextColor() {
        String res;
        res = "#000000";
        return res;
    }

    public String getThirdTextColor() {
        String res;
        res = "#000000";
        return res;
    }

    /**
     * TimeZone.getDefault is static, so this uses the default zone and not the calendar's. The DST
     * saving is added only when the current instant is in daylight time. For example, a raw offset
     * of 3,600,000 with a one-hour saving in summer gives 7,200,000. The value is not refreshed
     * when DST later starts or ends.
     */
    public void updateCurrentGMFOffset() {
        Calendar cal = new GregorianCalendar();
        TimeZone mTimeZone = cal.getTimeZone().getDefault();

        if(mTimeZone.inDaylightTime(new Date()))
        {
            gmtOffset = mTimeZone.getRawOffset() + mTimeZone.getDSTSavings();
        } else{
            gmtOffset = mTimeZone.getRawOffset();
        }
    }

    /**
     * Any value is accepted; getTitleForSelectedSection checks only the upper end.
     */
    public void updateSelectedSectionIndex(int sectionIndex) {
        selectedSectionIndex = sectionIndex;
    }

    /**
     * Needs a loaded detail, because selectedStationDetail is read without a null check. It
     * returns null when the index is past the end; for example, with 3 items and index 3, 3 < 4
     * holds, so the result is null.
     */
    public String getTitleForSelectedSection() {
        String title;
        // sanity check if we can get item properly, else return null
        if(selectedStationDetail.getItems().size() < (selectedSectionIndex + 1))
            title = null;
        else {
            StationItem selectedSection = selectedStationDetail.getItems().get(selectedSectionIndex);
            title = selectedSection.getTitle();
        }

        return title;
    }

    /**
     * The first call returns true and flips "firstRun" to false, and every later call returns
     * false. The result is also cached for isFirstStationSelection.
     */
    public boolean checkIsFirstExecution() {

        SharedPreferences prefs = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        isFirstStationSelection  = prefs.getBoolean("firstRun", true);

        if (isFirstStationSelection) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.commit();
        }

        return isFirstStationSelection;
    }

    public HashMap<String, ArrayList<AlarmClockAudio>> getAlarmClockAudios() {
        return alarmClockAudios;
    }

    public int getGmtOffset() {
        return gmtOffset;
    }

    /**
     * The value set here lasts until updateCurrentGMFOffset runs again.
     */
    public void setGmtOffset(int gmtOffset) {
        this.gmtOffset = gmtOffset;
    }

    public boolean isFirstStationSelection() {
        return isFirstStationSelection;
    }

    public void setFirstStationSelection(boolean firstStationSelection) {
        this.isFirstStationSelection = firstStationSelection;
    }

    /**
     * Returns "" until an application has been selected.
     */
    public String getApplicationTitle() {
        String applicationTitle = "";
        if(selectedApplication != null)
            applicationTitle = selectedApplication.getName();

        return applicationTitle;
    }

    public String getApplicationCountry() {
        String applicationCountry = "";
        if(selectedApplication != null)
            applicationCountry = selectedApplication.getCountry();

        return applicationCountry;
    }

    /**
     * The station name is used when the id "10" section exists, the country when the id "9"
     * section exists, and "" otherwise. The first branch assumes a station has already been
     * selected.
     */
    public String getStationTitle() {

        String stationTitle = "";
        if(isStationsAvailable()) {
            stationTitle = getSelectedStation().getName();
        }
        else if (isCountriesAvailable()) {
            stationTitle = getSelectedApplication().getCountry();
        }

        return stationTitle;
    }

    /**
     * Keys are compared with the country after both pass through StringUtils.removeAccents and
     * Spanish-locale lowercasing. HashMap order decides which key wins if several match. Without a
     * match, or for a null country, the "Default" entry is used, and "" is returned if that is
     * missing too.
     */
    public String getTwitterAccount(String countryName) {

        String twitterAccount = "";

        String accountName = "Default";
        Locale spanishlocale = new Locale("es", "ES");

        if(countryName != null) {
            for (Map.Entry<String, String> entry : twitterAccounts.entrySet()) {
                String auxCountryKey = StringUtils.removeAccents(entry.getKey()).toLowerCase(spanishlocale); // compare country names ignoring accents
                String auxCountryName = StringUtils.removeAccents(countryName).toLowerCase(spanishlocale);

                if(auxCountryKey.equalsIgnoreCase(auxCountryName)) {
                    accountName = entry.getKey();
                    break;
                }
            }
        }

        // accountName is either a real key found in the loop or "Default", so this lookup covers
        // both the matched case and the fallback.
        if (twitterAccounts.containsKey(accountName)) {
            twitterAccount = twitterAccounts.get(accountName);
        }

        return twitterAccount;
    }

    /**
     * True when any loaded item has object id "2"; false before any detail is loaded.
     */
    public boolean isGridAvailable() {

        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("2")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests the same id "10" that getOtherLocalStationsSectionIndex searches for.
     */
    public boolean isStationsAvailable() {

        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("10")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests the same id "9" that getOtherCountriesSectionIndex searches for.
     */
    public boolean isCountriesAvailable() {

        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("9")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPodcastsIndexAvailable() {

        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                // Both conditions must hold on the same item, so an id "5" item of another element
                // type does not count.
                if (section.getObjectId().equalsIgnoreCase("5") && section.getElementType().equalsIgnoreCase("Index")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any item has object id "19".
     */
    public boolean isNotificationsAvailable() {

        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("19")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any item has object id "13".
     */
    public boolean isPlaylistAvailable() {

        if(selectedStationDetail != null) {
            ArrayList<StationItem> selectedStationSections = selectedStationDetail.getItems();

            for (int i = 0; i < selectedStationSections.size(); i++) {
                StationItem section = selectedStationSections.get(i);
                if (section.getObjectId().equalsIgnoreCase("13")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stored as given, with no parsing; only getCurrentCookieHostUrl reads it.
     */
    public void setCurrentCookieHost(String url) {
        currentCookieHost = url;
    }


    public String getCurrentCookieHostUrl() {
        return currentCookieHost;
    }


    /**
     * Stays true after the first non-null second-level result, including one that is then reported
     * as a failure.
     */
    public boolean isConfigLoaded() {
        return mConfigLoaded;
    }
}
