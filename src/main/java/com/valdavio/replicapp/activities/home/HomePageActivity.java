/*
 * Runs the app's main screen: a two-sided sliding menu whose left list selects a section fragment
 * and whose right side holds the player built by RightMenuSection, plus a top bar, a bottom ad
 * banner and media notifications. configureView builds everything from the remote configuration in
 * RemoteConfigDAO, or first requests it and runs again from onSuccessRemoteConfig. Section changes
 * converge on loadSectionFragment, which instantiates the fragment class named by the StationItem,
 * tags it with the section title and, on its first run, starts the music and app-link services.
 * Fields such as selectedSectionIndex, currentSectionFragmentTag, adViewBanner and stateIsSaved
 * tie the menu, banner and lifecycle code together.
 */
package com.valdavio.replicapp.activities.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.comscore.analytics.comScore;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.nordetor.google_ads.ads.PBSDFPAdDAO;
import com.valdavio.replicapp.ApplicationStateIndicator;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.general.GeneralLoadingSlidingActivity;
import com.valdavio.replicapp.activities.home.fragments.GeneralFragment;
import com.valdavio.replicapp.activities.home.musicservice.MusicServiceManager;
import com.valdavio.replicapp.activities.subactivities.EditablePlaylistActivity;
import com.valdavio.replicapp.activities.subactivities.PushNotificationActivity;
import com.valdavio.replicapp.activities.subactivities.RadioStationsLocalActivity;
import com.valdavio.replicapp.activities.subactivities.VideoActivity;
import com.valdavio.replicapp.dao.model.grid.Program;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.AlarmClockDAO;
import com.valdavio.replicapp.dao.reader.AppLinkDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.DatabaseManagerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.LowDelayDAO;
import com.valdavio.replicapp.dao.reader.NotificationDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;
import com.valdavio.replicapp.services.MusicReceiver;
import com.valdavio.replicapp.services.NetworkReceiver;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.DateUtils;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.DimenUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.HeaderTransformer;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Implements the callbacks of RemoteConfigDAO, PBSDFPAdDAO, RightMenuSection and AudioPlayerDAO.
 * They are registered in configureListeners, loadRemoteSettings, displayBanner,
 * displayInterstitial and onCreate, and RightMenuSection receives this activity through its
 * constructor.
 */
public class HomePageActivity extends GeneralLoadingSlidingActivity implements RemoteConfigDAO.RequestChangeStationListener, PBSDFPAdDAO.AdDAOBannerListener, PBSDFPAdDAO.AdDAOInterstitialListener, RemoteConfigDAO.RemoteConfigDAOListener, RightMenuSection.OnFinishSetLowDelayValue, AudioPlayerDAO.StreamingPlayerFromUserInteractionListener {

    private static final String TAG = "HomePageActivity";

    /**
     * Minimum gap enforced by clickIsAvailable: a click 250 ms after the last recorded one is
     * refused, and one 300 ms after it is accepted.
     */
    private static final int MIN_TIME_BETWEEN_CLICKS = 300; // 300 ms
    /**
     * Index into the selected station's item list. It is used at start and after a station change,
     * and it is the fallback when a deep-link result carries no sectionIndex extra.
     */
    private static final int DEFAULT_SELECTED_SECTION = 0;

    private MenuSectionsAdapter menuSectionsAdapter;
    /**
     * Position of the highlighted left-menu row. MenuSectionsAdapter paints this row gray, and the
     * click handler compares against it so that a tap on the current section is ignored.
     */
    private int selectedSectionIndex = DEFAULT_SELECTED_SECTION;
    /**
     * Set when a different left-menu row is tapped. The menu's close listener loads the section
     * only while this is true and then clears it, so the load waits until the menu has finished
     * closing.
     */
    boolean sectionChanged = false;
    FragmentManager fragmentManager;
    /**
     * Title of the current section fragment, which loadSectionFragment also uses as its
     * transaction tag. It stays empty until the first section loads.
     */
    private String currentSectionFragmentTag = "";
    /**
     * Tag of a detail fragment shown over the section, set through setCurrentDetailFragmentTag.
     * When it is non-empty, banner adjustments go to that fragment instead of the section
     * fragment.
     */
    private String currentDetailFragmentTag = "";
    /**
     * Player menu created by configureRightMenu. It stays null until the remote configuration is
     * loaded, which is why several callers check it first.
     */
    private RightMenuSection rightMenuSection;
    private ListView sectionList;
    protected LinearLayout playlistView;
    protected LinearLayout alternativeDirectsList;
    protected boolean isShowingPlaylist = false;
    /**
     * Bitmask of the top-bar buttons currently shown, using the bit layout noted at
     * configureSectionButtons. It is compared with each requested mask to decide which buttons
     * animate.
     */
    private int selectedTopButtons = 0;
    /**
     * True when the activity was launched by the alarm clock. configureView clears it only after
     * the alarm section and the right menu have been configured.
     */
    private volatile boolean openAlarmClock = false;
    private String alarmClockAudioFile = "";

    /**
     * Program handed to the podcasts section by loadPodcastsScreen. It is set only around the
     * synchronous loadNewSection call and reaches the fragment as the podcastProgram argument.
     */
    private Program programToLoad = null;
    /**
     * Podcast built by loadSectionFragment for a single-item podcast section. The same call puts
     * it into the fragment arguments and then clears it.
     */
    private PodcastProgram podcastProgramToLoad = null;

    private Handler mHandler = new Handler();

    /**
     * Attacher created in configPullHeader and returned by getPullToRefreshAttacher. It is null
     * until the configuration has been applied.
     */
    private PullToRefreshAttacher mPullToRefreshAttacher;

    /**
     * Handler and runnable of the delayed streaming resume posted in onResume. onPause removes the
     * pending runnable and nulls both, so a resume cut short by pausing never starts playback.
     */
    private Handler continueStreamingHandler;
    private Runnable continueStreamingRunnable;
    public boolean forceOpenLowDelayDialog = false;

    RotateAnimation rotateAnimation;
    /**
     * True between onSaveInstanceState and the next onCreate or onResume. While it is set,
     * loadSectionFragment skips all fragment work.
     */
    private volatile boolean stateIsSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Bundle extras = getIntent().getExtras();
        stateIsSaved = false;
        // Registers this activity with the audio singleton before the view is built. onDestroy
        // later removes the listener and calls remove on the same singleton.
        AudioPlayerDAO.getInstance().setHomeActivity(this);
        setContentView(R.layout.activity_home_page);

        // The left menu sits behind the content and the right menu becomes the SlidingMenu
        // secondary menu. configureLeftMenu and configureRightMenu later find their views inside
        // these layouts.
        setBehindContentView(R.layout.left_menu);
        getSlidingMenu().setSecondaryMenu(R.layout.right_menu);

        // CookieSyncManager.getInstance, which onPause calls, requires createInstance to have run
        // first.
        CookieSyncManager.createInstance(this);

        fragmentManager = getSupportFragmentManager();

        // Top button bits: 1 left, 2 back, 4 right, 8 share, 16 birthday, 32 edit playlist
        selectedTopButtons = 5;

        if (extras != null) {

            // When openAlarmClock is true, the audio file is kept and the alarm DAO is marked as
            // playing before configureView runs. This lets configureDefaultSection and
            // configureRightMenu see the alarm state.
            openAlarmClock = extras.getBoolean("openAlarmClock");

            if (openAlarmClock){
                alarmClockAudioFile = extras.getString("alarmClockAudioFile");
                AlarmClockDAO.getInstance().setPlayingAlarm(true);
            }

            // A deep link opens PushNotificationActivity straight away. Passing true makes
            // checkIfDeepLinkAvailable switch autoplay off until that screen returns.
            deepLinkUrl = extras.getString("deepLinkUrl");
            checkIfDeepLinkAvailable(true);
        }

        AudioPlayerDAO.getInstance().addStreamingPlayerFromUserInteractionListener(this);

        // Builds the screen when the configuration is already loaded; otherwise it starts loading
        // it. In that case rightMenuSection is still null and the next block is skipped until
        // onSuccessRemoteConfig runs configureView again.
        configureView();

        if (rightMenuSection != null) {
            rightMenuSection.configureListeners();
        }

        // Must come after fragmentManager is assigned; the listener forwards every back-stack
        // change to the fragments.
        fragmentManager.addOnBackStackChangedListener(getListener());

        registerNetworkReceiver();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Below API 16, a restarting activity broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to dismiss
        // open system dialogs. Newer versions skip this step.
        if (Build.VERSION.SDK_INT < 16){
            Log.d("MusicReceiver", "onRestart: actionCall CloseSystemDialogs");
            Intent iCloseDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(iCloseDialogs);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void registerNetworkReceiver() {

        IntentFilter networkIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregisters any earlier receiver first, so repeated calls never leave two registered. An
        // IllegalArgumentException, thrown when the receiver was not registered, is only printed,
        // and the field is overwritten anyway.
        if (networkReceiver!=null)
        {
            try
            {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        networkReceiver = new NetworkReceiver();
        this.registerReceiver(networkReceiver, networkIntentFilter);
    }

    private void unregisterNetworkReceiver() {
        // Does nothing when no receiver is held. After a successful unregister the field is
        // nulled, so a second call also does nothing.
        if (networkReceiver!=null)
        {
            try
            {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener looks up the manager again on each change and visits every attached fragment.
     * Each GeneralFragment receives its isHidden state, so it can react to being covered or
     * uncovered by a back-stack entry.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {

            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    List<Fragment> fragments = manager.getFragments();
                    for (Fragment f : fragments) {
                        if (f instanceof GeneralFragment) {
                            ((GeneralFragment) f).onBackStackChanged(f.isHidden());
                        }
                    }

                }
            }
        };
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        // The banner, ApplicationStateIndicator and comScore calls here mirror those in onPause,
        // keeping each resume paired with a pause.
        if (adViewBanner != null) {
            adViewBanner.resume();
        }

        ApplicationStateIndicator.activityResumed();

        stateIsSaved = false;


        comScore.onEnterForeground();

        // onPause calls removeView on the right menu, so every resume reattaches its listeners and
        // refreshes its display.
        if (rightMenuSection != null) {
            rightMenuSection.configureListeners();
            rightMenuSection.updateRightMenu();

        }

        // Streaming resumes only when the player reports it should continue after losing audio
        // focus and the user did not stop it. The request runs 500 ms after onResume, with the
        // play button disabled first, and onPause cancels it if the activity pauses sooner.
        if (AudioPlayerDAO.getInstance().continueAfterFocusLost() && !AudioPlayerDAO.getInstance().isAudioStoppedByUser()){

            Log.d(TAG, "onResume create continue streaming!!!");

            // Resume streaming after a short delay
            continueStreamingHandler = new Handler();
            continueStreamingRunnable = new Runnable() {
                @Override
                public void run() {
                    rightMenuSection.disablePlayButton();
                    AudioPlayerDAO.getInstance().requestPlayStreaming();
                }
            };
            continueStreamingHandler.postDelayed(continueStreamingRunnable, 500);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls, such as the startFromAppLink check in
        // loadSectionFragment, see the new intent.
        setIntent(intent);

        if (getIntent().getExtras() != null) {
            deepLinkUrl = getIntent().getExtras().getString("deepLinkUrl");
            getIntent().getExtras().putString("deepLinkUrl", "");
            // False leaves autoplay unchanged for an already running activity, unlike the
            // cold-start path in onCreate.
            checkIfDeepLinkAvailable(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");

        // Cancels the delayed resume posted by onResume if it has not run yet.
        if (continueStreamingHandler != null && continueStreamingRunnable != null) {
            Log.d(TAG, "onPause remove continue streaming!!!");
            continueStreamingHandler.removeCallbacks(continueStreamingRunnable);
            continueStreamingHandler = null;
            continueStreamingRunnable = null;
        }

        if (adViewBanner != null) {
            adViewBanner.pause();
        }

        ApplicationStateIndicator.activityPaused();



        comScore.onExitForeground();

        // Stops cookie syncing while the activity is in the background.
        CookieSyncManager.getInstance().stopSync();

        if (rightMenuSection != null) {
            rightMenuSection.removeView();
        }

    }

    @Override
    protected void onDestroy() {
        // Teardown runs in this order: the banner, the ad listeners, the right menu, the audio
        // listener and player, the app link service, the network receiver, and finally the media
        // notification, which stopNotification ends with a finish broadcast.
        super.onDestroy();

        if (adViewBanner != null) {
            adViewBanner.destroy();
        }

        PBSDFPAdDAO.getInstance().removeBannerListener(this);
        PBSDFPAdDAO.getInstance().removeInterstitialListener(this);

        if (rightMenuSection != null) {
            rightMenuSection.removeView();
        }

        AudioPlayerDAO.getInstance().removeStreamingPlayerFromUserInteractionListener(this);
        AudioPlayerDAO.getInstance().remove();

        stopAppLinkService();

        unregisterNetworkReceiver();

        stopNotification();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // From here on, fragment commits could be lost, so loadSectionFragment checks this flag
        // before touching the back stack.
        stateIsSaved = true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Both image caches held by ImageDAO are emptied when the system reports low memory.
        ImageDAO.getInstance().clearCache();
        ImageDAO.getInstance().clearSmallImageCache();
    }

    @Override
    public void onBackPressed() {
        // Flushing pending transactions first makes getBackStackEntryCount include commits made
        // with commitAllowingStateLoss and pops still queued.
        fragmentManager.executePendingTransactions();

        if (fragmentManager.getBackStackEntryCount() > 0) {

            // With exactly one entry, the pop will reveal the section fragment, so that fragment
            // restores its top-bar buttons before the pop runs.
            if (fragmentManager.getBackStackEntryCount() == 1) {

                GeneralFragment generalFragment = (GeneralFragment) fragmentManager.findFragmentByTag(currentSectionFragmentTag);

                generalFragment.configureActionBarButtons();
            }
            fragmentManager.popBackStack();
        } else {
            // With an empty back stack a confirmation dialog is shown. Only its positive button
            // reaches customBack, which runs the inherited back handling.
            AlertManager.showAlertOkCancelDialog(this, getString(R.string.dismissapp_message), getString(R.string.dismissapp_title), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    HomePageActivity.this.customBack();
                }
            });
        }
    }

    /**
     * Gives the dialog listener a way to reach the inherited onBackPressed without passing through
     * this class's override.
     */
    protected void customBack(){
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes match the launches in this class: 2 from takePlaylistPictureFromDevice, 3
        // from both video methods, 4 from showRadioStationsModalScreen, 5 from
        // showEditablePlaylistModalScreen and DEEP_LINK_REQUEST from checkIfDeepLinkAvailable.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri chosenImageUri = intent.getData();
            Bitmap mBitmap;
            try {
                // Loads the picked image as a full Bitmap through the content resolver. A missing
                // file or read error is only printed, and the playlist picture stays unchanged.
                mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), chosenImageUri);
                if (mBitmap != null) {
                    rightMenuSection.updateBackgroundWithPlaylistImage(mBitmap);
                    DatabaseManagerDAO.getInstance().updatePlaylistPicture(mBitmap);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) { //Al cerrar videoActivity se llama a esta funcion

            // Pairs with the comScore.onUxActive call made when a video screen is launched.
            comScore.onUxInactive();

            // Result code 0 is RESULT_CANCELED, so a video screen that ends without RESULT_OK
            // shows the streaming error dialog.
            if (resultCode == 0) {
                AlertManager.showAlertErrorDialog(this, getString(R.string.error_video_streaming_message), getString(R.string.error_video_streaming_title));
            }
        } else if (requestCode == 4) {

            if (rightMenuSection != null) {
                rightMenuSection.updateCurrentStationInfo();
            }
        } else if (requestCode == 5) {

            if (rightMenuSection != null) {
                rightMenuSection.updatePlaylist();
            }

        }else if(requestCode==DEEP_LINK_REQUEST){
            // Autoplay is restored whatever the result, undoing the switch-off made before the
            // deep-link screen opened on cold start. A section loads only for RESULT_OK with data,
            // and falls back to the default index when sectionIndex is absent.
            AudioPlayerDAO.getInstance().setAutoPlay(true);
            if (resultCode == RESULT_OK && intent != null) {
                loadNewSection(intent.getIntExtra("sectionIndex", DEFAULT_SELECTED_SECTION));
            }
        }
    }


    /**
     * Pending deep link from the launching intent. checkIfDeepLinkAvailable consumes it and resets
     * it to null, so each link is handled once.
     */
    private String deepLinkUrl = null;
    /**
     * Request code that onActivityResult uses to recognise the deep-link screen's result.
     */
    private final int DEEP_LINK_REQUEST = 2001;

    private void checkIfDeepLinkAvailable(boolean comingFromCreate){

        if (deepLinkUrl != null){

            if (comingFromCreate){
                AudioPlayerDAO.getInstance().setAutoPlay(false);
            }

            // Hands the URL to PushNotificationActivity and waits for its result, from which
            // onActivityResult picks the section to show.
            Intent iPush = new Intent(this, PushNotificationActivity.class);
            iPush.putExtra("deepLinkUrl",deepLinkUrl);
            startActivityForResult(iPush, DEEP_LINK_REQUEST);
            deepLinkUrl = null;
        }
    }

    protected void configureListeners() {

        // Registers for station-change callbacks, which arrive as onSuccessChangeStation or
        // onFailureChangeStation.
        RemoteConfigDAO.getInstance().addChangeStationListener(this);
    }

    protected void configureView() {



        // Everything below reads the selected station from RemoteConfigDAO, so it runs only once
        // that configuration is loaded. Otherwise loadRemoteSettings requests it, and
        // onSuccessRemoteConfig calls this method again.
        if (RemoteConfigDAO.getInstance().remoteConfigIsLoaded()) {

            TextView sectionTitleView = (TextView) findViewById(R.id.loadingSectionTitle);
            FontUtils.setCustomfont(this, sectionTitleView, "RobotoLight");

            configureListeners();
            // Order matters. configureLeftMenu creates sectionList and menuSectionsAdapter, which
            // configureDefaultSection and the menu close listener use. The alarm branch of
            // configureDefaultSection reads the openAlarmClock field, which is cleared only
            // afterwards.
            configureActionBar();
            configPullHeader();
            configureMenuBehind();
            configureLeftMenu();

            configureDefaultSection(openAlarmClock);
            configureRightMenu(openAlarmClock);

            if (openAlarmClock){
                openAlarmClock = false;
            }

            // The local subscription check runs before the remote one. If the app is still
            // unsubscribed, notifications are enabled, and the notifications section and country
            // selection are both available, it subscribes to a tag normalised from the selected
            // application's country, but only after the first station selection is done.
            NotificationDAO.getInstance().checkIsSubscribedToNotificationsLocally();
            boolean isSubscribedToNotifications = NotificationDAO.getInstance().checkIsSubscribedToNotifications();

            if (!isSubscribedToNotifications)
            {
                boolean notificationsEnabled = NotificationDAO.getInstance().notificationsAreEnabled();
                boolean showNotificationsSection = RemoteConfigDAO.getInstance().isNotificationsAvailable();
                boolean showCountriesSelection = RemoteConfigDAO.getInstance().isCountriesAvailable();
                if (notificationsEnabled && showNotificationsSection && showCountriesSelection)
                {
                    boolean mustShowCountryPicker = RemoteConfigDAO.getInstance().isFirstStationSelection();
                    if (!mustShowCountryPicker) {

                        ApplicationConfiguration configuration = RemoteConfigDAO.getInstance().getSelectedApplication();
                        String tag = configuration.getCountry();
                        String normalizeTag = NotificationDAO.getInstance().normalizeTag(tag);
                        NotificationDAO.getInstance().updateTag(normalizeTag, true);


                    }
                }
            }


        } else {
            loadRemoteSettings();
        }
    }

    private void configureActionBar() {

        //Menu Principal (left)
        findViewById(R.id.leftMenuButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                System.out.println("leftMenuButton pressed");
                HomePageActivity.this.toggle();
            }
        });

        //Reproductor (right sidebar)
        findViewById(R.id.rightMenuButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the player menu and reports the player screen to OmnitureDAO, using the
                // same property as both page name and subsection.
                showSecondaryMenu();
                callToOmniture(OmnitureDAO.getProperty("omniture_player"), OmnitureDAO.getProperty("omniture_player"));
            }
        });

        //Back button
        findViewById(R.id.backMenuButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Records left (1) and right (4) as the visible buttons, 1 + 4 = 5, so the next
        // configureSectionButtons diff starts from that state.
        selectedTopButtons = 5;

        //Titulo de la emisora
        TextView stationTitle = (TextView) findViewById(R.id.stationTitle);
        FontUtils.setCustomfont(this, stationTitle, "RobotoRegular");

        updateStationTitle();
        updateStationSpecialIcon();
    }

    private void updateStationSpecialIcon() {
        // Lowercases the country and replaces ñ with n so the result can form a drawable name. For
        // example, "España" becomes "espana", and if the special-logo setting includes it,
        // drawable logo_home_espana is loaded through an android.resource URI.
        String simpleCountry = RemoteConfigDAO.getInstance().getApplicationCountry().toLowerCase().replace("\u00f1", "n");
        String countryToCheck = SettingsDAO.getInstance().getSpecialLogoCountry();
        if (countryToCheck == null || simpleCountry == null)
        {
            Picasso.with(this).load(R.drawable.logo_home).into((ImageView)findViewById(R.id.logoImage));
        } else{
            // contains is a substring test on the whole setting string, so the country only needs
            // to appear somewhere inside it.
            if (!countryToCheck.contains(simpleCountry)) {
                Picasso.with(this).load(R.drawable.logo_home).into((ImageView)findViewById(R.id.logoImage));
            } else
            {
                Uri imageUri = Uri.parse("android.resource://" + this.getPackageName() + "/drawable/logo_home_" + simpleCountry);

                Picasso.with(this).load(imageUri).into((ImageView)findViewById(R.id.logoImage));
            }
        }
    }

    private void callToOmniture(String pageName, String subSection) {
        // Sends a screen event with the given page and subsection, the configured OmnitureDAO type
        // and the fixed value "anonimo".
        OmnitureDAO.sendStaticsWithScreen(pageName, null, null,
                OmnitureDAO.getOmnitureType(), subSection, null, "anonimo");
    }

    private void configPullHeader() {


        // Options set the custom header layout and transformer and a refresh scroll distance of
        // 0.25. The progress colour comes from a string resource, and Color.parseColor throws
        // IllegalArgumentException if that string is not a valid colour.
        PullToRefreshAttacher.Options ptrOptions = new PullToRefreshAttacher.Options();
        ptrOptions.headerLayout = R.layout.pull_header;
        float dpi = DimenUtils.getRegularPixelFromDp(HomePageActivity.this, 0);
        ptrOptions.headerTransformer = new HeaderTransformer((int) dpi);
        ptrOptions.refreshScrollDistance = 0.25f;

        mPullToRefreshAttacher = PullToRefreshAttacher.get(this, ptrOptions);

        String colorToParse = getResources().getString(R.string.pull_to_refresh_color);
        ((HeaderTransformer) mPullToRefreshAttacher.getHeaderTransformer()).setProgressBarColor(Color.parseColor(colorToParse));


        // Takes the header view from the transformer so its ptr_text label can receive the custom
        // font.
        View header = ((HeaderTransformer) mPullToRefreshAttacher.getHeaderTransformer()).getHeaderView();
        View ptrTextView = header.findViewById(R.id.ptr_text);
        FontUtils.setCustomfont(this, ptrTextView, "RobotoRegular");

    }

    private void configureMenuBehind() {

        /*
         * The following are used to customize the behavior of the
         * SlidingMenu object.
         */
        getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
        // TOUCHMODE_MARGIN opens the menus only by swiping from the screen edge, leaving swipes
        // elsewhere to the content.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The behind width is 86.25% of the screen width, truncated: a 1080-pixel-wide screen
        // gives 931.5, stored as 931 pixels.
        getSlidingMenu().setBehindWidth((int) (metrics.widthPixels * 0.8625));

        getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {

            public void onOpen() {


                callToOmniture(OmnitureDAO.getProperty("omniture_menu"), OmnitureDAO.getProperty("omniture_menu"));

            }
        });

        getSlidingMenu().setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {

            public void onOpen() {

                // Each time the right menu opens, it decides whether to show the low-delay
                // controls.
                rightMenuSection.checkIfShouldShowLowDelayControls();

            }

        });

        getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                // Loads the section tapped in the left menu only after the menu has closed. The
                // item comes from sectionList at selectedSectionIndex, and the flag is cleared so
                // later closes do nothing.
                if (sectionChanged) {
                    StationItem sectionToLoad = (StationItem) sectionList.getItemAtPosition(selectedSectionIndex);

                    loadSectionFragment(sectionToLoad, selectedSectionIndex);
                    sectionChanged = false;
                }

            }
        });

    }

    private void configureLeftMenu() {

        // The adapter keeps this same list object, and the click handler indexes it by row
        // position, so menu rows and sections line up one to one.
        final ArrayList<StationItem> menuSections = RemoteConfigDAO.getInstance().getSelectedStationDetail().getItems();

        sectionList = (ListView) getSlidingMenu().findViewById(R.id.sectionList);
        sectionList.setDivider(null);
        sectionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        sectionList.setItemsCanFocus(true);
        sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current row just closes the menu. A different row is accepted only
                // while a section fragment exists: its title updates at once and a loading view
                // appears, while the actual load waits for the close listener.
                if (selectedSectionIndex == position) {
                    sectionChanged = false;
                } else {

                    GeneralFragment currentFragment = (GeneralFragment) fragmentManager.findFragmentByTag(currentSectionFragmentTag);

                    if (currentFragment != null) {

                        StationItem sectionToLoad = menuSections.get(position);

                        if (sectionToLoad != null) {

                            // Sections whose controller is UnknownViewController cannot be shown,
                            // so the user is offered the share_app_url link instead. The return
                            // skips the toggle, leaving the menu open and the selection unchanged.
                            if (sectionToLoad.getControllerName().equalsIgnoreCase("UnknownViewController")) {
                                AlertManager.showAlertOkCancelDialog(HomePageActivity.this, getString(R.string.need_to_update_app), getString(R.string.attention), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        String SHARE_APP_URL = getString(R.string.share_app_url);
                                        Uri uriName = Uri.parse(SHARE_APP_URL);
                                        Intent myIntent = new Intent(Intent.ACTION_VIEW, uriName);
                                        startActivity(myIntent);
                                    }
                                });
                                return;
                            } else if (sectionToLoad.getObjectId().equalsIgnoreCase("0")) {
                                currentFragment.updateSectionTitle("",true);
                            } else {
                                currentFragment.updateSectionTitle(sectionToLoad.getTitle());
                            }

                        } else {
                            currentFragment.updateSectionTitle("", true);
                        }

                        currentFragment.showLoadingView();
                        sectionChanged = true;
                        selectedSectionIndex = position;
                        menuSectionsAdapter.notifyDataSetChanged();

                    }
                }
                // Runs for every tap except the UnknownViewController case. Toggling closes the
                // open menu, which fires the close listener.
                HomePageActivity.this.toggle();
            }
        });

        menuSectionsAdapter = new MenuSectionsAdapter();

        menuSectionsAdapter.addItems(menuSections);

        sectionList.setAdapter(menuSectionsAdapter);
    }

    /**
     * Loads a section immediately rather than waiting for the menu to close, and clears
     * sectionChanged so a later close does not load it again. Nothing happens while no section
     * fragment exists, and an index outside the item list throws IndexOutOfBoundsException.
     */
    public void loadNewSection(int sectionIndex) {

        final ArrayList<StationItem> menuSections = RemoteConfigDAO.getInstance().getSelectedStationDetail().getItems();


        GeneralFragment currentFragment = (GeneralFragment) fragmentManager.findFragmentByTag(currentSectionFragmentTag);

        if (currentFragment != null) {
            StationItem sectionToLoad = menuSections.get(sectionIndex);
            if (sectionToLoad.getObjectId().equalsIgnoreCase("0")) {
                currentFragment.updateSectionTitle("",true);
            } else {
                currentFragment.updateSectionTitle(sectionToLoad.getTitle());
            }
            currentFragment.showLoadingView();
            sectionChanged = false;
            selectedSectionIndex = sectionIndex;
            menuSectionsAdapter.notifyDataSetChanged();

            loadSectionFragment(sectionToLoad, selectedSectionIndex);
        }
    }

    private void configureDefaultSection() {
        configureDefaultSection(false);
    }

    /**
     * Chooses the first section to show. On a first execution it prefers the other-countries
     * section, then the other-local-stations section, and otherwise the default index. Otherwise,
     * when the openAlarmClock field is set, it loads the first item with objectId "12" at the
     * index RemoteConfigDAO reports and passes the alarm audio file. The final bounds check stops
     * a configured index from reaching past the list.
     */
    private void configureDefaultSection(boolean openAlarmClock) {

        final ArrayList<StationItem> menuSections = RemoteConfigDAO.getInstance().getSelectedStationDetail().getItems();

        if (menuSections != null && menuSections.size() > 0) {

            int indexToLoad = DEFAULT_SELECTED_SECTION;

            // Comprobamos si es una primera ejecucion de la aplicacion para el usuario
            boolean firstExecution = RemoteConfigDAO.getInstance().checkIsFirstExecution();

            if (firstExecution) {
                if (RemoteConfigDAO.getInstance().getOtherCountriesSectionIndex() != -1) {

                    indexToLoad = RemoteConfigDAO.getInstance().getOtherCountriesSectionIndex();
                }
                else if (RemoteConfigDAO.getInstance().getOtherLocalStationsSectionIndex() != -1) {

                    indexToLoad = RemoteConfigDAO.getInstance().getOtherLocalStationsSectionIndex();
                }
                if (indexToLoad == -1){
                    indexToLoad = 0;
                    RemoteConfigDAO.getInstance().setFirstStationSelection(false);
                }
            }
            else {

                if (this.openAlarmClock) {

                    // "12" is the alarm clock section
                    for (StationItem nItem : menuSections) {
                        if (nItem.getObjectId().equalsIgnoreCase("12")) {
                            int alarmClockSectionIndex = RemoteConfigDAO.getInstance().getAlarmClockSectionIndex();
                            selectedSectionIndex = alarmClockSectionIndex;
                            // Highlights the alarm row, then returns early after loading, so the
                            // default load below is skipped.
                            menuSectionsAdapter.notifyDataSetChanged();

                            StationItem sectionToLoad = nItem;

                            loadSectionFragment(sectionToLoad, alarmClockSectionIndex, alarmClockAudioFile);
                            return;
                        }
                    }
                }

            }

            if (indexToLoad >= 0 && indexToLoad < menuSections.size()){

                StationItem sectionToLoad = menuSections.get(indexToLoad);

                loadSectionFragment(sectionToLoad, indexToLoad);

            }

        }
    }

    private void updateStationTitle() {

        TextView stationTitle = (TextView) findViewById(R.id.stationTitle);

        String stationName = RemoteConfigDAO.getInstance().getStationTitle().toUpperCase();

        if (stationTitle != null && stationName != null) {
            stationTitle.setText(stationName);
        }

    }

    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    // Top button bits: 1 left, 2 back, 4 right, 8 share, 16 birthday, 32 edit playlist
    public void configureSectionButtons(final int topButtonsStatus) {
        // The work is posted with runOnUiThread, so this method can be called from any thread
        // while the views still change on the UI thread.
        runOnUiThread(new Runnable() {

            public void run() {

                // For each bit, a button shown now but missing from the request goes into
                // buttonsToHide, and one hidden now but requested goes into buttonsToShow.
                // Example: current 5 (left, right) and request 6 (back, right) give hide 1 and
                // show 2, and the right button is left alone.
                int buttonsToHide = 0;
                int buttonsToShow = 0;

                if ((selectedTopButtons & 1) == 1) {
                    if ((topButtonsStatus & 1) != 1) {
                        buttonsToHide = buttonsToHide | 1;
                    }
                } else {
                    if ((topButtonsStatus & 1) == 1) {
                        buttonsToShow = buttonsToShow | 1;
                    }
                }

                if ((selectedTopButtons & 4) == 4) {
                    if ((topButtonsStatus & 4) != 4) {
                        buttonsToHide = buttonsToHide | 4;
                    }
                } else {
                    if ((topButtonsStatus & 4) == 4) {
                        buttonsToShow = buttonsToShow | 4;
                    }
                }

                if ((selectedTopButtons & 2) == 2) {
                    if ((topButtonsStatus & 2) != 2) {
                        buttonsToHide = buttonsToHide | 2;
                    }
                } else {
                    if ((topButtonsStatus & 2) == 2) {
                        buttonsToShow = buttonsToShow | 2;
                    }
                }

                if ((selectedTopButtons & 8) == 8) {
                    if ((topButtonsStatus & 8) != 8) {
                        buttonsToHide = buttonsToHide | 8;
                    }
                } else {
                    if ((topButtonsStatus & 8) == 8) {
                        buttonsToShow = buttonsToShow | 8;
                    }
                }

                // The birthday bit (16) is compared only while the birthday setting is on;
                // otherwise it never animates.
                if (SettingsDAO.getInstance().isBirthdayEnabled()) {
                    if ((selectedTopButtons & 16) == 16) {
                        if ((topButtonsStatus & 16) != 16) {
                            buttonsToHide = buttonsToHide | 16;
                        }
                    } else {
                        if ((topButtonsStatus & 16) == 16) {
                            buttonsToShow = buttonsToShow | 16;
                        }
                    }
                }

                if ((selectedTopButtons & 32) == 32) {
                    if ((topButtonsStatus & 32) != 32) {
                        buttonsToHide = buttonsToHide | 32;
                    }
                } else {
                    if ((topButtonsStatus & 32) == 32) {
                        buttonsToShow = buttonsToShow | 32;
                    }
                }

                animateTopButtonsOut(buttonsToHide, buttonsToShow);

                // The requested mask becomes current at once, before any animation ends, so the
                // next call diffs against it.
                selectedTopButtons = topButtonsStatus;

            }

        });

    }

    /**
     * Only the first button that actually animates out starts the show animations when it ends;
     * the others animate out alone. If nothing is hidden, buttons are shown at once, so incoming
     * buttons appear only after the first outgoing one has left.
     */
    public void animateTopButtonsOut(int buttonsToHide, int buttonsToShow) {
        boolean animateInApproved = true;

        if ((buttonsToHide & 1) == 1) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.leftMenuButton);
            // A button missing from the layout is skipped without using up the permission to start
            // the show animations.
            if (buttonToAnimate != null) {
                animateTopButtonOut(buttonToAnimate, animateInApproved, buttonsToShow);
                animateInApproved = false;
            }
        }

        if ((buttonsToHide & 4) == 4) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.rightMenuButton);
            if (buttonToAnimate != null) {

                animateTopButtonOut(buttonToAnimate, animateInApproved, buttonsToShow);
                animateInApproved = false;
            }
        }

        if ((buttonsToHide & 2) == 2) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.backMenuButton);
            if (buttonToAnimate != null) {
                animateTopButtonOut(buttonToAnimate, animateInApproved, buttonsToShow);
                animateInApproved = false;
            }
        }

        if ((buttonsToHide & 8) == 8) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.rightMenuButtonShare);
            if (buttonToAnimate != null) {
                animateTopButtonOut(buttonToAnimate, animateInApproved, buttonsToShow);
                animateInApproved = false;
            }
        }

        if (SettingsDAO.getInstance().isBirthdayEnabled()) {
            if ((buttonsToHide & 16) == 16) {
                RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.rightMenuButtonBirthDay);
                if (buttonToAnimate != null) {
                    animateTopButtonOut(buttonToAnimate, animateInApproved, buttonsToShow);
                    animateInApproved = false;
                }
            }
        }

        if ((buttonsToHide & 32) == 32) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.rightMenuButtonEditPlaylist);
            if (buttonToAnimate != null) {
                animateTopButtonOut(buttonToAnimate, animateInApproved, buttonsToShow);
                animateInApproved = false;
            }
        }

        if (animateInApproved) {
            animateTopButtonsIn(buttonsToShow);
        }
    }

    /**
     * Each requested button is made visible and slides in; the birthday button again requires its
     * setting.
     */
    public void animateTopButtonsIn(int buttonsToShow) {
        if ((buttonsToShow & 1) == 1) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.leftMenuButton);
            if (buttonToAnimate != null) {
                animateTopButtonIn(buttonToAnimate);
            }
        }

        if ((buttonsToShow & 4) == 4) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.rightMenuButton);
            if (buttonToAnimate != null) {
                animateTopButtonIn(buttonToAnimate);
            }
        }

        if ((buttonsToShow & 2) == 2) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.backMenuButton);
            if (buttonToAnimate != null) {
                animateTopButtonIn(buttonToAnimate);
            }
        }

        if ((buttonsToShow & 8) == 8) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.rightMenuButtonShare);
            if (buttonToAnimate != null) {
                animateTopButtonIn(buttonToAnimate);
            }
        }

        if (SettingsDAO.getInstance().isBirthdayEnabled()) {
            if ((buttonsToShow & 16) == 16) {
                RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.rightMenuButtonBirthDay);
                if (buttonToAnimate != null) {
                    animateTopButtonIn(buttonToAnimate);
                }
            }
        }

        if ((buttonsToShow & 32) == 32) {
            RelativeLayout buttonToAnimate = (RelativeLayout) findViewById(R.id.rightMenuButtonEditPlaylist);
            if (buttonToAnimate != null) {
                animateTopButtonIn(buttonToAnimate);
            }
        }
    }

    public void animateTopButtonOut(final View btnToAnimate, final boolean playAnimateInOnFinish, final int newButtonsToShow) {
        if (btnToAnimate != null) {
            // The button turns INVISIBLE only when slide_out_up ends, so it keeps its space in the
            // layout.
            Animation animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
            Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {

                public void onAnimationEnd(Animation animation) {
                    btnToAnimate.setVisibility(View.INVISIBLE);
                    if (playAnimateInOnFinish) {
                        animateTopButtonsIn(newButtonsToShow);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {

                }
            };
            animOut.setAnimationListener(animationOutListener);
            btnToAnimate.startAnimation(animOut);
        }
    }

    public void animateTopButtonIn(final View btnToAnimate) {
        if (btnToAnimate != null) {
            Animation animIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
            // The button is made visible before slide_in_up starts, so the animation is drawn.
            btnToAnimate.setVisibility(View.VISIBLE);
            btnToAnimate.startAnimation(animIn);
        }
    }

    /**
     * Replaces the section content with the fragment for sectionToLoad and records it as current,
     * doing nothing while the instance state is saved. The class is resolved by name from the
     * item's controller name in the fragments package, so each name must match a GeneralFragment
     * subclass with a public no-argument constructor. A failed lookup or construction is only
     * printed and no fragment is added, though the title is still recorded.
     */
    private void loadSectionFragment(StationItem sectionToLoad, int index, String audioAlarmClockFileToPlay) {

        try {
            if (!stateIsSaved) {
                // Any banner from the previous section is destroyed and detached before the
                // switch.
                if (adViewBanner != null) {
                    adViewBanner.destroy();
                    ViewGroup mAdView = (ViewGroup) findViewById(R.id.bannerLayout);
                    mAdView.removeView(adViewBanner);
                }
                // The chosen index is stored in RemoteConfigDAO, and then the outgoing fragment
                // drops its listeners before it is replaced.
                RemoteConfigDAO.getInstance().updateSelectedSectionIndex(index);

                GeneralFragment currentFragment = (GeneralFragment) fragmentManager.findFragmentByTag(currentSectionFragmentTag);

                if (currentFragment != null) {
                    currentFragment.removeListeners();
                }

                // popBackStack is asynchronous and pops only the top entry, so a detail fragment
                // on top is removed when the section changes.
                fragmentManager.popBackStack();

                System.out.println("loadSection homeactivity: " + fragmentManager.getBackStackEntryCount());


                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                String className = "com.valdavio.replicapp.activities.home.fragments." + sectionToLoad.getControllerName();

                // This return leaves the method entirely, so it also skips the one-time service
                // start below.
                if (sectionToLoad.getControllerName().equalsIgnoreCase("UnknownViewController")) {
                    // Don't load any fragment
                    return;
                }else if(sectionToLoad.getControllerName().equalsIgnoreCase("TalkRadioPodcastsSectionFragment") && sectionToLoad.getElementType().equalsIgnoreCase("Item")) {

                    // A podcasts section of element type Item opens the podcast detail fragment
                    // directly, with the item's URL used as the podcast XML address.
                    className = "com.valdavio.replicapp.activities.home.fragments.PodcastsDetailFragment";

                    PodcastProgram program = new PodcastProgram();

                    program.setUrlXml(sectionToLoad.getUrl());

                    podcastProgramToLoad = program;
                }

                GeneralFragment fragmentStation = null;
                if (className != null) {
                    try {
                        fragmentStation = (GeneralFragment) Class.forName(className).newInstance();

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                Bundle args = new Bundle();
                args.putSerializable("stationItem", sectionToLoad);

                if (audioAlarmClockFileToPlay != null){
                    args.putSerializable("alarmClockAudioFile", audioAlarmClockFileToPlay);
                }

                // Both podcast sources use the key podcastProgram. When both are set, the later
                // put of podcastProgramToLoad wins.
                if (programToLoad != null)
                    args.putSerializable("podcastProgram", programToLoad);

                if (podcastProgramToLoad != null){
                    args.putSerializable("podcastProgram", podcastProgramToLoad);
                    podcastProgramToLoad = null;
                }

                // Items of element type Index get isIndex set to true; for other types the key is
                // absent.
                if (sectionToLoad.getElementType().equalsIgnoreCase("Index")){
                    args.putBoolean("isIndex", true);
                }

                if (fragmentStation != null) {

                    fragmentStation.setArguments(args);
                    // The section title becomes the fragment tag that other methods pass to
                    // findFragmentByTag. commitAllowingStateLoss lets the commit go through
                    // without throwing for state loss.
                    fragmentTransaction.replace(R.id.section_fragment, fragmentStation, sectionToLoad.getTitle());

                    fragmentTransaction.commitAllowingStateLoss();
                }
                currentSectionFragmentTag = sectionToLoad.getTitle();
            }
        } catch (java.lang.IllegalStateException e) {
        }

        // An IllegalStateException from the fragment work is caught without action, and execution
        // continues here. Services start once per activity. With app link enabled, a launch
        // carrying startFromAppLink true sends the music service "stop" and starts the app link
        // service with its skip flag set; otherwise the music service is sent "init".
        if (!serviceInit) {
            Log.d(TAG, "Init Services");
            serviceInit = true;
            // INIT services here!!!
            if (SettingsDAO.getInstance().isAppLinkEnabled()) {

                boolean skipAppLinkService = false;
                if (getIntent()!=null && getIntent().getExtras()!=null) {
                    if (getIntent().getExtras().containsKey("startFromAppLink")) {
                        skipAppLinkService = getIntent().getExtras().getBoolean("startFromAppLink");
                    }
                }

                configureMusicService(!skipAppLinkService);

                configureAppLinkService(skipAppLinkService);

            } else {
                configureMusicService(true);
            }
        }
    }

    private void loadSectionFragment(StationItem sectionToLoad, int index) {

        loadSectionFragment(sectionToLoad,index,null);

    }

    /**
     * Lets the user pick any image type through ACTION_GET_CONTENT; the result arrives in
     * onActivityResult under request code 2.
     */
    public void takePlaylistPictureFromDevice() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 2);
    }

    /**
     * Opens VideoActivity activity for play a video
     *
     * @param url
     * @param description
     * @param programContent
     * @param mode
     * @param duration
     */
    public void playVideoWithUrl(String url, String description, String programContent, String mode, String duration) {
        // Null or empty URLs are ignored. Otherwise the radio is paused through the right menu
        // before VideoActivity opens for request 3, and comScore marks the user active until that
        // result returns.
        if (url != null && !url.equalsIgnoreCase("")) {
            rightMenuSection.pausePlayingForPlayingVideo();
            Intent i = new Intent(HomePageActivity.this, VideoActivity.class);
            i.putExtra("url", url);
            i.putExtra("description", description);
            i.putExtra("programContent", programContent);
            i.putExtra("mode", mode);
            i.putExtra("duration", duration);
            startActivityForResult(i, 3);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

            comScore.onUxActive();
        }
    }

    /**
     * Plays a video using default Intent with only Video Url
     *
     * @param url
     */
    public void playVideoWithVideoUrl(String url) {
        // Uses a generic ACTION_VIEW intent on the URL, so any installed handler may open it.
        // Unlike playVideoWithUrl, it leaves the radio as it is.
        if (url != null && !url.equalsIgnoreCase("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivityForResult(intent, 3);

            comScore.onUxActive();
        }
    }

    // Ads
    @Override
    public void onShowBanner(PublisherAdView adView) {
        // Banner callbacks from PBSDFPAdDAO: a banner ready to show is attached and the fragment
        // is padded for it, and a hidden banner is detached.
        showBanner();
    }

    @Override
    public void onHideBanner(PublisherAdView adView) {
        hideBanner();
    }

    @Override
    public void onAlertBanner(PublisherAdView adView, String message) {

    }

    @Override
    public void onSetDelayValue(int delay) {
        // Stores the chosen delay and marks the low-delay mount as active and not stopped by the
        // user. Streaming restarts on the player only when audio is already playing, so an idle
        // player stays silent.
        LowDelayDAO lowDelayDAO = LowDelayDAO.getInstance();
        lowDelayDAO.setValueLowDelay(delay);
        LowDelayDAO.getInstance().setStoppedByUser(false);
        rightMenuSection.updateLowDelayIndicatorValue();
        LowDelayDAO.getInstance().setIsLowDelayMounted(true);
        if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
            rightMenuSection.playStreamingOnPlayer(true);
            LowDelayDAO.getInstance().setActiveLowDelay(true);
            rightMenuSection.setVisibleInvisibleQuantityContainerLowDelay(true);
        }
    }

    @Override
    public void onStopDelayValue() {
        // Reverses onSetDelayValue: low delay is deactivated, the player is reset through
        // forceResetAudioPlayerChangeMount(true), the user stop is recorded, and audio that is
        // playing restarts.
        LowDelayDAO.getInstance().setActiveLowDelay(false);
        AudioPlayerDAO.getInstance().forceResetAudioPlayerChangeMount(true);
        LowDelayDAO.getInstance().setStoppedByUser(true);
        LowDelayDAO.getInstance().setIsLowDelayMounted(false);
        rightMenuSection.setVisibleInvisibleQuantityContainerLowDelay(false);
        if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
            rightMenuSection.playStreamingOnPlayer(true);
        }
    }

    protected void configureRightMenu(boolean alarmIsPlaying) {

        // Created after the default section has loaded. It receives the secondary menu view and
        // the alarm state from the launch extras.
        this.rightMenuSection = new RightMenuSection(this,this, getSlidingMenu().getSecondaryMenu(), alarmIsPlaying);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        int action = event.getAction();
        // Volume keys are consumed on both down and up, so they never reach the default dispatch.
        // Only the down event changes the volume, through the right menu when it exists; all other
        // keys go to the default dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN && rightMenuSection != null) {
                    rightMenuSection.increaseVolume();
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN && rightMenuSection != null) {
                    rightMenuSection.decreaseVolume();
                }
                handled = true;
                break;
            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

    public void changeToNewStation() {
        // Drops everything tied to the old station (image caches, grid and player state) before
        // rebuilding the left menu and loading the default section of the new one.
        ImageDAO.getInstance().clearCache();
        ImageDAO.getInstance().clearSmallImageCache();
        GridDAO.getInstance().resetGrid();
        AudioPlayerDAO.getInstance().resetPlayer();

        selectedSectionIndex = DEFAULT_SELECTED_SECTION;
        configureLeftMenu();
        configureDefaultSection();
    }

    public void showRadioStationsModalScreen() {
        Intent intent = new Intent(HomePageActivity.this, RadioStationsLocalActivity.class);
        // The result returns under request code 4 and refreshes the right menu's station info.
        startActivityForResult(intent, 4);

        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void trackInitApp() {
        // Sends one of two Apptentive events, depending on whether today is a weekend day.
        if (DateUtils.isWeekend()) {
            Apptentive.engage(this, "Apertura App - Fin de Semana");
        } else {
            Apptentive.engage(this, "Apertura App - Diario");
        }
    }

    public void showEditablePlaylistModalScreen() {
        Intent intent = new Intent(HomePageActivity.this, EditablePlaylistActivity.class);
        // The result returns under request code 5 and refreshes the right menu's playlist.
        startActivityForResult(intent, 5);

        overridePendingTransition(R.anim.push_down_in, R.anim.push_up_out);
    }

    public void loadPodcastsScreen(Program program) {
        // A value of -1 means the configuration has no podcasts section, and then nothing happens.
        // programToLoad is read synchronously inside loadNewSection and cleared right after, so
        // later section loads do not carry it.
        int podcastViewIndex = RemoteConfigDAO.getInstance().getPodcastsSectionIndex();
        if (podcastViewIndex != -1) {
            programToLoad = program;
            loadNewSection(podcastViewIndex);
            programToLoad = null;
        }
    }

    /**
     * After a successful station change, the sections are rebuilt first, and then the title and
     * logo of the new station are shown.
     */
    public void onSuccessChangeStation() {
        changeToNewStation();
        updateStationTitle();
        updateStationSpecialIcon();
    }

    public void onFailureChangeStation() {

    }

    public RightMenuSection getRightMenuSection() {
        return rightMenuSection;
    }

    /**
     * Left-menu adapter that keeps the list passed to addItems by reference. It highlights the row
     * at selectedSectionIndex and looks up each row's icon by drawable name.
     */
    class MenuSectionsAdapter extends BaseAdapter {

        private ArrayList<StationItem> items = new ArrayList<StationItem>();

        public MenuSectionsAdapter() {
        }

        public void addItems(ArrayList<StationItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public StationItem getItem(int position) {

            return items.get(position);
        }

        /**
         * The click handler works with positions rather than ids, so every row reports 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            StationItem item = items.get(position);

            // New rows are inflated and given their font once; recycled rows only have their icon,
            // background and title reset.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.left_menu_section, null);

                FontUtils.setCustomfont(HomePageActivity.this, convertView.findViewById(R.id.sectionTitle), "RobotoLight");
            }

            ImageView sectionIcon = (ImageView) convertView.findViewById(R.id.sectionIcon);

            // getIdentifier returns 0 for an unknown icon name, and setBackgroundResource(0)
            // removes the background, leaving the icon blank.
            sectionIcon.setBackgroundResource(getResources().getIdentifier(item.getMenuIcon(), "drawable", getPackageName()));

            // Both branches set a colour, so a recycled row that was highlighted does not keep its
            // gray.
            if (position == selectedSectionIndex) {
                convertView.setBackgroundColor(getResources().getColor(R.color.gray_menu_left));
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            TextView sectionName = (TextView) convertView.findViewById(R.id.sectionTitle);

            sectionName.setText(item.getTitle());

            return convertView;
        }

    }

    private void loadRemoteSettings() {
        // The listener is added before the request is made, and both result callbacks remove it
        // again.
        RemoteConfigDAO.getInstance().addRemoteConfigListener(this);
        RemoteConfigDAO.getInstance().requestLoadRemoteConfig();
    }

    public void onSuccessRemoteConfig() {
        RemoteConfigDAO.getInstance().removeRemoteConfigListener(this);

        GridDAO.getInstance();

        configureView();
    }

    public void onFailureRemoteConfig() {
        RemoteConfigDAO.getInstance().removeRemoteConfigListener(this);

        // Without a configuration the screen cannot be built, so an exit dialog from DialogUtils
        // is shown instead.
        DialogUtils.showAlertDialogExitApp(this, getResources().getString(R.string.dialog_description_error_config), getResources().getString(R.string.dialog_title_error_config));
    }

    // PUBLICIDAD SDFP
    private String section;

    /**
     * Stores the section so that hideInterstitial can later request a banner for it. A detalle
     * value of true requests an interstitial; false requests a banner.
     */
    public void launchAdserver(String section, boolean detalle) {

        this.section = section;

        if (detalle)
            displayInterstitial(section);
        else
            displayBanner(section);
    }

    private void displayBanner(String tag) {

        // Only one banner is held at a time: the previous one is destroyed before PBSDFPAdDAO
        // creates the next, and onShowBanner or onHideBanner later report its outcome.
        if (adViewBanner != null) {
            adViewBanner.destroy();
            adViewBanner = null;
        }

        PBSDFPAdDAO.getInstance().addBannerListener(this);

        adViewBanner = PBSDFPAdDAO.getInstance().createBanner(tag, AdSize.BANNER);
    }

    private void showBanner() {

        if (adViewBanner != null) {

            ViewGroup mAdView = (ViewGroup) findViewById(R.id.bannerLayout);

            if (mAdView != null) {

                // Removing the view first means a repeated show does not add it twice, which
                // addView rejects with IllegalStateException. The banner is pinned to the bottom
                // at full width.
                mAdView.removeView(adViewBanner);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mAdView.addView(adViewBanner, params);

                GeneralFragment generalFragment = null;

                // The detail fragment gets the adjustment when a detail tag is set; otherwise the
                // current section fragment does.
                if (currentDetailFragmentTag!=null && !currentDetailFragmentTag.equalsIgnoreCase("")) {

                    generalFragment = (GeneralFragment) fragmentManager.findFragmentByTag(currentDetailFragmentTag);
                } else {

                    if (currentSectionFragmentTag!=null && !currentSectionFragmentTag.equalsIgnoreCase("")) {
                        generalFragment = (GeneralFragment) fragmentManager.findFragmentByTag(currentSectionFragmentTag);
                    }
                }

                if (generalFragment != null) {
                    // The height is in pixels, taken from the banner's AdSize; a 50 dp tall ad at
                    // density 2.0 gives 100 pixels.
                    int bannerHeight = getBannerHeight();

                    generalFragment.adjustViewToBanner(true, bannerHeight);
                }

            }
        }
    }

    /**
     * Destroys and detaches the banner, then tells the visible fragment to drop its banner spacing
     * with height 0, using the same detail-first lookup as showBanner.
     */
    public void hideBanner() {

        if (adViewBanner != null) {
            adViewBanner.destroy();

            ViewGroup mAdView = (ViewGroup) findViewById(R.id.bannerLayout);

            if (mAdView != null) {
                mAdView.removeView(adViewBanner);
            }

        }

        GeneralFragment generalFragment = null;

        if (currentDetailFragmentTag!= null && !currentDetailFragmentTag.equalsIgnoreCase("")) {

            generalFragment = (GeneralFragment) fragmentManager.findFragmentByTag(currentDetailFragmentTag);
        } else {

            if (currentSectionFragmentTag!=null && !currentSectionFragmentTag.equalsIgnoreCase("")) {
                generalFragment = (GeneralFragment) fragmentManager.findFragmentByTag(currentSectionFragmentTag);
            }
        }

        if (generalFragment != null) {
            generalFragment.adjustViewToBanner(false,0);
        }
    }

    /**
     * The banner and interstitial currently in use. displayBanner, displayInterstitial,
     * hideInterstitial and the lifecycle methods replace, destroy or drop them.
     */
    protected PublisherAdView adViewBanner;
    protected PublisherInterstitialAd adInterstitial;

    private void displayInterstitial(String tag) {
        PBSDFPAdDAO.getInstance().addInterstitialListener(this);

        adInterstitial = PBSDFPAdDAO.getInstance().createInterstitial(tag);
    }

    private void showInterstitial() {

        // Shows the interstitial only once it has finished loading; otherwise the call just logs.
        if (adInterstitial!=null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        } else {
            Log.d("HOMAPAGEACTIVITY", "Interstitial ad was not ready to be shown.");
        }

    }

    /**
     * After an interstitial closes, the reference is dropped and a banner is requested for the
     * section saved by launchAdserver.
     */
    private void hideInterstitial() {

        if (adInterstitial!=null) {
            adInterstitial = null;
        }

        displayBanner(section);
    }

    public void onShowInterstitial() {
        showInterstitial();
    }

    public void onHideInterstitial() {
        hideInterstitial();
    }

    public void onAlertInterstitial(String message) {
        Toast.makeText(HomePageActivity.this, "Interstitial onAlertInterstitial: " + message, Toast.LENGTH_SHORT);
    }

    public void showActionBar() {
        findViewById(R.id.ActionBar).setVisibility(View.VISIBLE);
    }

    public void hideActionBar() {
        findViewById(R.id.ActionBar).setVisibility(View.GONE);
    }

    public boolean isShowingActionBar() {
        View actionBar = findViewById(R.id.ActionBar);
        return actionBar.getVisibility() == View.VISIBLE;
    }



    /**
     * Plays the given animation resource and, when it ends, sets the view to the visibility passed
     * in, such as View.GONE.
     */
    private void animBar(final View view, int anim, final int gone) {
        Animation animOut = AnimationUtils.loadAnimation(this, anim);
        Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                view.setVisibility(gone);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {

            }
        };
        animOut.setAnimationListener(animationOutListener);
        view.startAnimation(animOut);
    }

    /**
     * Elapsed-realtime value of the last recorded click, changed only through updateLastClickTime.
     */
    private long lastClickTime = 0;

    /**
     * Checks the gap since the last recorded click without recording this one, so callers must
     * call updateLastClickTime after acting. Example: a last click at 10,000 ms and a current time
     * of 10,250 ms give 250 < 300, so the click is refused. elapsedRealtime is not affected by
     * wall-clock changes.
     */
    public boolean clickIsAvailable() {
        boolean clickAvailable = true;
        long clickTimeDiff = SystemClock.elapsedRealtime() - lastClickTime;
        if (clickTimeDiff < MIN_TIME_BETWEEN_CLICKS) clickAvailable = false;
        Log.d(TAG, "clickIsAvailable - " + clickAvailable);
        return clickAvailable;
    }

    public void updateLastClickTime() {
        lastClickTime = SystemClock.elapsedRealtime();
    }




    /**
     * Non-null from configureMusicService until stopNotification. The notification methods treat
     * it as the sign that the music service was set up.
     */
    private MusicReceiver musicReceiver = null;
    private NetworkReceiver networkReceiver = null;

    /**
     * Set on the first loadSectionFragment call, so services start once per activity instance.
     */
    private boolean serviceInit = false;

    private MusicServiceManager musicServiceManager;

    /**
     * Sends an explicit broadcast to MusicReceiver with the action "init" or "stop", then creates
     * the MusicServiceManager for this activity.
     */
    private void configureMusicService(boolean isActive) {

        musicReceiver = new MusicReceiver();

        Intent i = new Intent(this,MusicReceiver.class);

        if (isActive)
            i.setAction("init");
        else
            i.setAction("stop");

        sendBroadcast(i);

        musicServiceManager = new MusicServiceManager(this,this);

    }

    public void playDisNotification(){

        // The notification methods broadcast to MusicReceiver only while the music service is
        // configured and no app link is active.
        if(musicReceiver!=null && !AppLinkDAO.getInstance().isAppLinkActive()){

            Intent i = new Intent(this, MusicReceiver.class);

            i.setAction("dis_play");

            sendBroadcast(i);

        }
    }

    public void playNotification(){
        if(musicReceiver!=null && !AppLinkDAO.getInstance().isAppLinkActive()){

            Intent i = new Intent(this, MusicReceiver.class);

            i.setAction("play");

            sendBroadcast(i);

        }
    }

    public void pauseDisNotification(){
        if(musicReceiver!=null && !AppLinkDAO.getInstance().isAppLinkActive()){

            Intent i = new Intent(this, MusicReceiver.class);

            i.setAction("dis_pause");

            sendBroadcast(i);

        }
    }

    public void pauseNotification(){
        if(musicReceiver!=null && !AppLinkDAO.getInstance().isAppLinkActive()){

            Intent i = new Intent(this, MusicReceiver.class);

            i.setAction("pause");

            sendBroadcast(i);

        }
    }

    /**
     * With autoplay off, no notification is sent and the audio player is stopped instead.
     * Otherwise the track metadata goes to MusicReceiver under the action "update", behind the
     * same guard as the play and pause methods.
     */
    public void updateNotification(String coverUrl, String artistNameText, String songTitleText, String albumTitleText)
    {


        boolean permitPlay = AudioPlayerDAO.getInstance().getAutoPlay();

        if (permitPlay) {
            if (musicReceiver != null && !AppLinkDAO.getInstance().isAppLinkActive()) {
                Intent i = new Intent(this, MusicReceiver.class);
                i.putExtra("coverUrl", coverUrl);
                i.putExtra("artistNameText", artistNameText);
                i.putExtra("songTitleText", songTitleText);
                i.putExtra("albumTitleText", albumTitleText);
                i.setAction("update");

                sendBroadcast(i);
            }
        }else{
            AudioPlayerDAO.getInstance().stopAudioPlayer(true);
        }

    }

    public void stopNotification(){
        Log.d("MusicService","stopNotification");

        // "finish" is sent before the music service is marked as unconfigured.
        Intent i = new Intent(this,MusicReceiver.class);

        i.setAction("finish");

        sendBroadcast(i);


        if(musicReceiver!=null){
            musicReceiver = null;
        }

    }

    @Override
    public void onUserRequestedStreaming() {

    }

    /**
     * The skip flag is passed to startService before createService runs; the log line is written
     * only when the service is skipped.
     */
    private void configureAppLinkService(boolean skipService) {
        if (skipService) {
            Log.d("AppLinkService", "configureAppLinkService1: " + skipService);
        }
        AppLinkDAO.getInstance().startService(skipService);
        AppLinkDAO.getInstance().createService();
    }

    /**
     * Called from onDestroy; the service is deleted through AppLinkDAO.
     */
    public void stopAppLinkService() {
        Log.d("AppLinkService", "stopAppLinkService");
        AppLinkDAO.getInstance().deleteService();
    }

    /**
     * Returns 0 when no banner is held; showBanner passes this value to the visible fragment.
     */
    public int getBannerHeight() {

        int bannerHeight = 0;

        if (adViewBanner != null) {
            AdSize bannerSize = adViewBanner.getAdSize();
            bannerHeight = bannerSize.getHeightInPixels(this);

        }

        return bannerHeight;
    }

    /**
     * Set by detail screens. A null or empty tag makes banner adjustments go to the section
     * fragment.
     */
    public void setCurrentDetailFragmentTag(String tag){

        currentDetailFragmentTag = tag;

    }

}
