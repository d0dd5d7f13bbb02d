/*
 * Keeps an AppLink head unit in step with the app's audio player. It builds the home screen, soft
 * buttons, commands and choice sets for stations, countries, alternative lives, the playlist,
 * podcast programs and their episodes, and turns head-unit presses and menu selections into player
 * requests. Each user flow first sets currentAction and then sends several proxy requests. The
 * proxy and player callbacks check currentAction and feed a per-flow counter method, which
 * finishes the flow by updating the home screen and the play/pause commands once the expected
 * number of responses has arrived. Commands and button presses are ignored until the action is
 * back to NO_ACTION. The pendingAudible, changeAudio and errorSend flags tell the start and stop
 * callbacks whether a stop came from losing audibility, from a deliberate switch or from a
 * failure.
 */
package com.valdavio.replicapp.services.applink;

import static com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkActions.*;
import static com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkCommand.*;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.ford.syncV4.proxy.rpc.CreateInteractionChoiceSet;
import com.ford.syncV4.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.ford.syncV4.proxy.rpc.Image;
import com.ford.syncV4.proxy.rpc.OnButtonEvent;
import com.ford.syncV4.proxy.rpc.OnButtonPress;
import com.ford.syncV4.proxy.rpc.OnCommand;
import com.ford.syncV4.proxy.rpc.OnHMIStatus;
import com.ford.syncV4.proxy.rpc.PerformInteraction;
import com.ford.syncV4.proxy.rpc.PerformInteractionResponse;
import com.ford.syncV4.proxy.rpc.Show;
import com.ford.syncV4.proxy.rpc.SoftButton;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.ButtonPressMode;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.applink.LockScreenManager;
import com.valdavio.replicapp.activities.applink.LockScreenStatus;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.AppLinkDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.LiveEventsDAO;
import com.valdavio.replicapp.dao.reader.PlaylistDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkActions;
import com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkCommand;
import com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkSoftButton;
import com.valdavio.replicapp.services.applink.factory.AppLinkAlertFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkButtonFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkChoiceSetFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkCommandFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkGlobalSettingsSetFactory;
import com.valdavio.replicapp.services.applink.factory.AppLinkSpeaksFactory;
import com.valdavio.replicapp.services.applink.utils.AppLinkUtils;
import com.valdavio.replicapp.utils.Reachability;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Drives the AppLink home screen, buttons, commands and choice sets from the audio player, podcast
 * and grid data, and listens to all of them.
 * <p>
 * Drives the SYNC AppLink home screen, soft buttons, commands, choice sets and clock,
 * reacting to home button presses and to changes in playback.
 * <p>
 * Drives the SYNC AppLink menus for stations, countries, alternative lives and the playlist. Each
 * menu pairs a choice set id with a base choice id (301/13000, 401/14000, 501/15000, 701/17000). A
 * selected choice id minus its base is the index into the matching list. Each change flow resets a
 * counter and counts callbacks until it reaches exactly 7.
 * <p>
 * Builds the AppLink program and podcast choice sets. Programs use set ids from 601 and choice ids
 * from 16000. Details use set ids from 801 and choice ids from 18000 plus an offset.
 * <p>
 * Coordinates the AppLink screens with the player and the podcast and grid loaders. Each callback
 * checks the current action and passes control to the matching checkIf step, so the outcome of a
 * callback depends on which action is set when it arrives.
 * <p>
 * Listens to the streaming player, the now-playing track reader, the audio player, the proxy
 * manager and the podcast and grid requests. Each callback decides what to do from currentAction
 * plus the pendingAudible and changeAudio flags.
 */
public class AppLinkManager implements AudioPlayerDAO.StreamingPlayerListener,
		AudioPlayerDAO.NowPlayingTrackReaderListener,
		AudioPlayerDAO.AudioPlayerListener,
		AppLinkProxyManager.AppLinkProxyManagerListener, PodcastDAO.RequestPodcastsListener,
		PodcastDAO.RequestPodcastDetailsListener, GridDAO.RequestGridListener {

	private String TAG = "AppLinkManager";

	/**
	 * Each long-press seek step moves playback by this many seconds: forward in seekRightRunnable,
	 * backward in seekLeftRunnable.
	 */
	private static final int SEEK_TIME_REAL = 30;
	/**
	 * Delay in milliseconds between repeated seek steps while a seek button is held. The first
	 * step is posted by the long-press handlers with a literal 1000 instead.
	 */
	private static final int SEEK_TIME_PRESS = 1000;

	/**
	 * Item cap passed to createChoiceSetWithNumber for the playlist and podcast detail choice
	 * sets. How the cap is applied is decided by AppLinkChoiceSetFactory.
	 */
	private static final int NUM_MAX_ITEMS = 20;
	/**
	 * Largest number of stations or programs placed in one choice set. Longer lists are split into
	 * consecutive sets of this size, each with its own id and its own range of choice ids.
	 */
	private static final int MAX_CHOICESET_ITEMS = 100;

	/**
	 * How many alternative live names are read out in the help prompt of the alternative lives
	 * choice set.
	 */
	private static final int MAX_HELP_ALTERNATIVE_ITEMS = 2;
    /**
     * How many program names are read out in the help prompt of the programs choice set.
     */
    private static final int MAX_HELP_PROGRAM_ITEMS = 2;

	private Context mContext;
	/**
	 * Soft button ids shown on the home screen. fillSoftButtons rebuilds it on each configure or
	 * reconfigure, and the factory turns it into the buttons attached to homeMessage.
	 */
	private ArrayList<AppLinkDefines.ApplinkSoftButton> softButtonsArray;

	/**
	 * Choice set whose list is current. isPodcastActive, the podcast detail maps and the detail
	 * choice id arithmetic all key off this value, so every menu press overwrites it. 0 means no
	 * choice set.
	 */
	private int currentChoiceSetId;

    /**
     * 1-based position in the current list. 0 means nothing has been selected yet.
     * Together with currentPodcast, used to rebuild home from a podcast after a failed stream.
     */
	private int currentSelectedItem;

	// Commands
	private ArrayList<AppLinkDefines.ApplinkCommand> commands;

	// Station
	private ArrayList<StationConfiguration> stationsConfiguration;
	/**
	 * Display titles parallel to stationsConfiguration: index i of one names index i of the other,
	 * which is how a selected choice id is turned back into a station.
	 */
	private ArrayList<String> stationsConfigurationNames;

	// Country
	private ArrayList<ApplicationConfiguration> countries;
	/**
	 * Country titles, parallel to countries by index, so a choice id minus its base picks both the
	 * title shown and the configuration applied.
	 */
	private ArrayList<String> countriesNames;

	// Alternative Lives
	private ArrayList<LiveEvent> alternativeLivesList;
	/**
	 * Alternative live titles, parallel to alternativeLivesList. reloadAlternatives rebuilds both
	 * each time the menu is opened.
	 */
	private ArrayList<String> alternativeLivesListNames;

	// PlayList
	private ArrayList<PlaylistItem> playList;
	/**
	 * Playlist titles, parallel to playList. playListButtonPressed also passes this list when it
	 * shows the choice set.
	 */
	private ArrayList<String> playListNames;

	// Podcast Programs
	private ArrayList<PodcastProgram> programsList;
	/**
	 * Program titles, parallel to programsList while the programs fit in one set. When the list is
	 * split, createProgramChoices reuses it to hold one chunk at a time.
	 */
	private ArrayList<String> programsListNames;

	// Chapters
	private HashMap<Integer, ArrayList<PodcastDetail>> podcastDetails;
	/**
	 * Episode titles per detail choice set id, parallel to the lists in podcastDetails under the
	 * same key.
	 */
	private HashMap<Integer, ArrayList<String>> podcastDetailsNames;

	/**
	 * Ids of the station choice sets, filled only when the station list was split. When it is
	 * empty, the single set with the stations title id holds every station.
	 */
	private ArrayList<Integer> stationsChoiceSetIdsArray;
	/**
	 * Ids of the program choice sets, filled only when the program list was split; otherwise the
	 * single programs title set is used.
	 */
	private ArrayList<Integer> programsChoiceSetIdsArray;

	/**
	 * Episode being played. checkIfPodcastChange, playClockIfIsStarted and the stop callback read
	 * it to rebuild the home screen and the clock.
	 */
	private PodcastDetail currentPodcast;
	/**
	 * Program chosen in the programs menu. Episodes loaded for its detail set are tagged with it,
	 * and deleteChoiceSet clears it.
	 */
	private PodcastProgram currentProgram;
	/**
	 * Target of the last station, country or alternative live change. The play methods store them
	 * before asking RemoteConfigDAO or the player to switch.
	 */
	private StationConfiguration currentStationConfigurationChange;
	private ApplicationConfiguration currentCountryConfigurationChange;
	private LiveEvent currentLiveChange;
	/**
	 * Playlist item being played, read by checkIfPlaylistChange and playClockIfIsStarted.
	 */
	private PlaylistItem currentPlayListItem;

	/**
	 * Flow in progress. It is set before a flow sends its requests, so the callbacks route each
	 * response to the matching counter. NO_ACTION is the only state in which onOnCommand and
	 * onOnButtonPress act.
	 */
	private AppLinkDefines.ApplinkActions currentAction;
    /**
     * An action deferred until the next HMI status notification, which replays it once and then
     * clears it.
     * Alert answer stored when the HMI was not at FULL level at the time of the press.
     */
	private AppLinkDefines.ApplinkActions pendingActionFromHMI;

	/**
	 * When true, playback must go back to the live stream even if the same content is selected. It
	 * bypasses the same-station and same-URL shortcuts, lets playPodcast and playPlaylistItem
	 * proceed, and makes continuePlaying start the streaming player instead of resuming.
	 */
	private boolean forceToPlayStreaming = false;
	/**
	 * Local record of whether audio is playing. It decides between pause and play on the OK button
	 * and is changed only by flow completions and player callbacks.
	 */
	private boolean playing = false;
	/**
	 * After the welcome speech has been sent this stays true, so later home updates stay silent
	 * until reset, reConfigureAppLink or finishConexion clears it.
	 */
	private boolean welcomeNotNeeded = false;
	/**
	 * True while a seek button is held, so the button-up event knows to cancel the repeating seek.
	 */
	private boolean currentSeek = false;
	/**
	 * Set after an error alert, so the offline checks in the stop callbacks do not send a second
	 * one. Each accepted command or button press clears it.
	 */
	private boolean errorSend = false;
	/**
	 * Set when audio was stopped because the head unit made the app not audible. The stop and
	 * start callbacks then only update playing, and onOnHMIStatusAudibleActive resumes playback.
	 */
	private boolean pendingAudible = false;
	/**
	 * Set during a deliberate switch of audio, so the stop callbacks treat the stop as expected
	 * rather than as a stream failure. The counter methods clear it when the switch ends.
	 */
	private boolean changeAudio = false;
	/**
	 * Set by the end-of-list alert. playClockIfIsStarted then restarts the clock from the current
	 * item's full duration instead of resuming it, and checkIfPlay clears it.
	 */
	private boolean isNotStreamingOnStop;
	/**
	 * Result of the last player start seen by a change flow. The counter methods read it when they
	 * reach their target to choose between the playing and the failed home screen.
	 */
	private boolean audioPlayFail;

	/**
	 * Index of the selected program in programsList. Added to the detail title id, it gives that
	 * program's detail choice set id.
	 */
	private int currentChoiceSetPodcastId = 0;

	/**
	 * The single Show message behind the home screen. The setHomeFrom methods edit its fields and
	 * resend it, and the play/pause soft button is changed in place inside it.
	 */
	private Show homeMessage;
	/**
	 * True after setHomeFromNothing, so the next successful grid request rebuilds the home screen
	 * from the now-playing track.
	 */
	private boolean homeIsNothing;

	private int numChoiceSetActive;

	/**
	 * Callback counters, one per flow. Each is reset when its flow starts, counted up by the
	 * callbacks that match the current action, and lowered in advance when a flow sends an extra
	 * request; the flow finishes only on the exact target value.
	 */
	private int checkIfInitAudio;
	private int checkIfAudioChangeFailAbort;
	private int checkIfStop;
	private int checkIfStationChange;
	private int checkIfCountryChange;
	private int checkIfAlternativeChange;
	private int checkIfPlaylistChange;
	private int checkIfPodcastChange;
	private int checkIfShowAlertNoMore;
	private int checkIfHomeChange;
	private int checkIfPlay;

	/**
	 * Interaction mode saved when the programs choice set must be created first, so the creation
	 * response can show it with the mode of the original press.
	 */
	private InteractionMode pendingInteractiveMode;
	/**
	 * Mode reused when a choice set is shown only after an asynchronous step, as for alternative
	 * lives and program details. deleteChoiceSet and the failure callbacks clear it.
	 */
	private InteractionMode currentInteractionMode;

	/**
	 * Whether the last global properties sent included the podcast commands.
	 * updateGlobalProperties resends only when the requested state differs from this one.
	 */
	private boolean updateGlobalPropertiesAdding;

	/**
	 * One forward step of a held seek-right button. Each run seeks 30 seconds ahead, shows the
	 * remaining time on the clock and posts itself again a second later. At 100 s of an 1800 s
	 * episode it seeks to 130 and shows 1670 s left; near the end it stops repeating and moves to
	 * the next item.
	 */
	Runnable seekRightRunnable = new Runnable() {
		public void run() {
			int seconds = AudioPlayerDAO.getInstance()
					.getCurrentTrackPlayingSeconds();
			int secondsToJump = seconds + SEEK_TIME_REAL;

			// Podcast is checked before playlist, as in the short seek handlers, because
			// isPlayListActive stays true whenever any playlist is loaded.
			if (isPodcastActive()) {
				// currentSelectedItem is 1-based, so one is subtracted to get the list index.
				PodcastDetail item = podcastDetails
						.get(getCurrentChoiceSetId()).get(
								currentSelectedItem - 1);
				// The episode duration is stored as text and parsed here; a non-numeric value
				// throws NumberFormatException.
				int total_duration = Integer.valueOf(item.getiTunesDuration());
				// Clamp so the seek never passes the end: at 1790 s, 1790 + 30 = 1820 becomes 1800
				// and the remaining time becomes 0.
				if (secondsToJump > total_duration)
					secondsToJump = total_duration;

				int scrollable_duration = total_duration - secondsToJump;
				Log.d(TAG, "seekRightRunnable - Seconds: " + seconds
						+ " -SecondsToJump: " + secondsToJump
						+ "- totalDuration: " + total_duration
						+ " - duration: " + scrollable_duration);

				// Only a jump that lands before the end keeps seeking; a jump clamped to the total
				// ends the hold.
				if (secondsToJump < total_duration) {
					AudioPlayerDAO.getInstance()
							.seekCurrentTrackToSeconds(secondsToJump);
					setClock(scrollable_duration);

					// Repost only while the handler exists: delete() sets it to null, so a pending
					// step cannot reschedule itself afterwards.
					if (handlerSeekRight != null) {
						handlerSeekRight.postDelayed(seekRightRunnable,
                                SEEK_TIME_PRESS);
					}
				} else {
					if (handlerSeekRight != null) {
						handlerSeekRight.removeCallbacks(seekRightRunnable);
					}

					// Reaching the end is treated as a skip. The action is set to SEEK_SHORT_RIGHT
					// before moving on, so that playPodcast accepts the change and its callbacks
					// feed the podcast counter.
					setCurrentSeek(false);
					setCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT);
					playNextPodcastItem();
				}

			} else if (isPlayListActive()) {
				// Same stepping as for an episode, using the playlist item's integer duration.
				PlaylistItem item = playList.get(currentSelectedItem - 1);
				if (secondsToJump > item.getDuration())
					secondsToJump = item.getDuration();

				int scrollable_duration = item.getDuration() - secondsToJump;
				Log.d(TAG, "seekRightRunnable - Seconds: " + secondsToJump
						+ " - " + item.getDuration() + " - duration: "
						+ scrollable_duration);

				if (secondsToJump < item.getDuration()) {
					AudioPlayerDAO.getInstance()
							.seekCurrentTrackToSeconds(secondsToJump);
					setClock(scrollable_duration);

					if (handlerSeekRight != null) {
						handlerSeekRight.postDelayed(seekRightRunnable,
                                SEEK_TIME_PRESS);
					}
				} else {
					if (handlerSeekRight != null) {
						handlerSeekRight.removeCallbacks(seekRightRunnable);
					}

					// As at the end of an episode: the hold ends and the next playlist item starts
					// under SEEK_SHORT_RIGHT.
					setCurrentSeek(false);
					setCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT);
					playNextPlayListItem();
				}
			}
		}
	};

	/**
	 * One backward step of a held seek-left button. It seeks 30 seconds back, clamped at 0,
	 * refreshes the clock with the remaining time and reposts itself a second later until the
	 * start is reached.
	 */
	Runnable seekLeftRunnable = new Runnable() {
		public void run() {
			int seconds = AudioPlayerDAO.getInstance()
					.getCurrentTrackPlayingSeconds();
			// At 100 s the step lands on 70; at 20 s, 20 - 30 = -10 is clamped to 0.
			seconds -= SEEK_TIME_REAL;
			if (seconds < 0) {
				seconds = 0;
			}

			Log.d(TAG, "seekLeftRunnable: " + seconds);
			AudioPlayerDAO.getInstance().seekCurrentTrackToSeconds(seconds);

			if (isPodcastActive()) {
				PodcastDetail podcast = podcastDetails
						.get(getCurrentChoiceSetId()).get(
								currentSelectedItem - 1);

				// The remaining time is read back from the player after the seek, so the clock
				// shows duration minus the new position.
				int audioDuration = Integer.valueOf(podcast.getiTunesDuration());
				if (audioDuration > 0) {
					int duration = audioDuration
							- AudioPlayerDAO.getInstance()
									.getCurrentTrackPlayingSeconds();
					setClock(duration);
				}
			} else if (isPlayListActive()) {
				PlaylistItem item = playList.get(currentSelectedItem - 1);
				if (item.getDuration() > 0) {
					int duration = item.getDuration()
							- AudioPlayerDAO.getInstance()
									.getCurrentTrackPlayingSeconds();
					setClock(duration);
				}
			}

			// Once the start has been reached (seconds is 0) no further step is posted; a null
			// handler after delete() also ends the repeat.
			if (seconds != 0 && handlerSeekLeft != null) {
				handlerSeekLeft.postDelayed(seekLeftRunnable, SEEK_TIME_PRESS);
			}
		}
	};

	/**
	 * Both handlers use the looper of the thread that builds this object, so the seek runnables
	 * run there. delete() removes pending runs and clears them.
	 */
	Handler handlerSeekRight = new Handler();
	Handler handlerSeekLeft = new Handler();

	/**
	 * Registers with the proxy manager first, so that the configure callbacks reach this object.
	 * Started outside AppLink, it only tells the proxy it is ready to connect. Started from
	 * AppLink with a pending activation, it connects and configures at once: a first activation
	 * builds everything, a later one reconfigures.
	 */
	public AppLinkManager(Context context, boolean startFromAppLink) {
		this.mContext = context;
		initVars();

		AppLinkProxyManager.getInstance().addListener(this);
		Log.d(TAG, "AppLinkManager FromApplink: " + startFromAppLink);

		if (!startFromAppLink) {
			AppLinkProxyManager.getInstance().readyToConnect();
		} else {
			AppLinkDefines.ApplinkPendingActivation pendingActivation = AppLinkProxyManager
					.getInstance().getPendingActivation();
			if (pendingActivation != null) {

				AppLinkProxyManager.getInstance().connectProxy();
				if (pendingActivation == AppLinkDefines.ApplinkPendingActivation.FIRST_TIME) {
					configureAppLink();
				} else if (pendingActivation == AppLinkDefines.ApplinkPendingActivation.OTHERS_TIME) {
					reConfigureAppLink();
				}
			}
		}
	}

	/**
	 * Forgets the home screen and the playback state and stops listening to the player and grid,
	 * but keeps the loaded lists and the proxy listener.
	 */
	public void reset() {
		homeMessage = null;
        setWelcomeNotNeeded(false);
        setPlaying(false);
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);

		removeListeners();
	}

	/**
	 * Full teardown: listeners, pending seek runs, handlers, context and every list are dropped,
	 * and this object is removed from the proxy manager. The seek runnables check the handlers for
	 * null, so clearing them also stops any repeat already queued.
	 */
	public void delete() {
		removeListeners();
		if (homeMessage != null) {
			homeMessage.setSoftButtons(null);
			homeMessage = null;
		}
		if (handlerSeekLeft != null) {
			handlerSeekLeft.removeCallbacks(seekLeftRunnable);
			handlerSeekLeft = null;
		}
		if (handlerSeekRight != null) {
			handlerSeekRight.removeCallbacks(seekRightRunnable);
			handlerSeekRight = null;
		}

		mContext = null;
        if (softButtonsArray != null) {
            softButtonsArray.clear();
            softButtonsArray = null;
        }
        if (commands != null) {
            commands.clear();
            commands = null;
        }
        homeMessage = null;
        setWelcomeNotNeeded(false);
        if (stationsConfiguration != null) {
            stationsConfiguration.clear();
            stationsConfiguration = null;
        }
        if (stationsConfigurationNames != null) {
            stationsConfigurationNames.clear();
            stationsConfigurationNames = null;
        }
        if (countries != null) {
            countries.clear();
            countries = null;
        }
        if (countriesNames != null) {
            countriesNames.clear();
            countriesNames = null;
        }
        if (alternativeLivesList != null) {
            alternativeLivesList.clear();
            alternativeLivesList = null;
        }
        if (alternativeLivesListNames != null) {
            alternativeLivesListNames.clear();
            alternativeLivesListNames = null;
        }
        if (playList != null) {
            playList.clear();
            playList = null;
        }
        if (playListNames != null) {
            playListNames.clear();
            playListNames = null;
        }
        if (programsList != null) {
            programsList.clear();
            programsList = null;
        }
        if (programsListNames != null) {
            programsListNames.clear();
            programsListNames = null;
        }
        if (podcastDetails != null) {
            podcastDetails.clear();
            podcastDetails = null;
        }
        if (podcastDetailsNames != null) {
            podcastDetailsNames.clear();
            podcastDetailsNames = null;
        }
        if (stationsChoiceSetIdsArray != null) {
            stationsChoiceSetIdsArray.clear();
            stationsChoiceSetIdsArray = null;
        }
        if (programsChoiceSetIdsArray != null) {
            programsChoiceSetIdsArray.clear();
            programsChoiceSetIdsArray = null;
        }
        setPlaying(false);
        setPendingAudible(false);
        setForceToPlayStreaming(false);
        setErrorSend(false);

		AppLinkProxyManager.getInstance().removeListener();
	}

	/**
	 * Creates empty lists and maps, so the reload and create methods can clear and fill them
	 * without null checks, and starts with no action.
	 */
	private void initVars() {
		this.stationsConfiguration = new ArrayList<>();
		this.stationsConfigurationNames = new ArrayList<>();
		this.countries = new ArrayList<>();
		this.countriesNames = new ArrayList<>();
		this.alternativeLivesList = new ArrayList<>();
		this.alternativeLivesListNames = new ArrayList<>();
		this.playList = new ArrayList<>();
		this.playListNames = new ArrayList<>();
		this.programsList = new ArrayList<>();
		this.programsListNames = new ArrayList<>();
		this.podcastDetails = new HashMap<>();
		this.podcastDetailsNames = new HashMap<>();

		this.stationsChoiceSetIdsArray = new ArrayList<>();
		this.programsChoiceSetIdsArray = new ArrayList<>();

		setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
	}

	/**
	 * First-time setup of the head unit. While the action is INIT it sends the home screen with
	 * its soft buttons, subscribes the OK button, adds the initial commands, creates the choice
	 * sets and sets the global properties. The responses are counted by checkIfInitAudio, which
	 * requests the live stream once all have arrived.
	 */
	private void configureAppLink() {
		Log.d(TAG, "configureAppLink");

		if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
			// The player reports this stop later, once listened to: it is not a failed stream.
			setChangeAudio(true);
			stopAudioPlayer();
		}

        setPlaying(false);

		configureListeners();
		setCurrentAction(AppLinkDefines.ApplinkActions.INIT);

		// Counting starts at zero here; each response below, or a direct call for a list with
		// nothing to show, adds one.
		currentChoiceSetId = 0;
		checkIfInitAudio = 0;
		homeMessage = null;
		// homeMessage is nulled first, so getHomeScreen builds a new Show instead of reusing the
		// last session's fields and buttons.
		homeMessage = getHomeScreen();

		fillSoftButtons();
		homeMessage
				.setSoftButtons(AppLinkButtonFactory.getSoftButtons(mContext,
						softButtonsArray));
		AppLinkProxyManager.getInstance().sendRequest(homeMessage);

		setInitialButtons();

		setInitialCommands();

		setInitialChoiceSet();

		// Forcing the flag to true makes the following call with false differ from it, so the
		// global properties are always sent during setup. The decrement when they are sent makes
		// their response cancel out, so the target stays at 7.
		updateGlobalPropertiesAdding = true;
		if (updateGlobalProperties(false)) {
			checkIfInitAudio--;
		}
	}

	/**
	 * Setup for a later activation, when items from an earlier session may still exist on the head
	 * unit. Seek buttons, podcast commands and choice sets are deleted first; while the action is
	 * REINIT, the delete responses re-add the initial buttons, commands and choice sets. The count
	 * toward checkIfInitAudio then reaches the same target as a first setup.
	 */
	private void reConfigureAppLink() {
		Log.d(TAG, "reConfigureAppLink");

		removeListeners();
        setWelcomeNotNeeded(false);

		if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
			// The player reports this stop later, once listened to: it is not a failed stream.
			setChangeAudio(true);
			stopAudioPlayer();
		}

        setPlaying(false);

		configureListeners();
		setCurrentAction(AppLinkDefines.ApplinkActions.REINIT);

		currentChoiceSetId = 0;
		checkIfInitAudio = 0;

		homeMessage = null;
		homeMessage = getHomeScreen();

		fillSoftButtons();
		homeMessage
				.setSoftButtons(AppLinkButtonFactory.getSoftButtons(mContext,
						softButtonsArray));
		AppLinkProxyManager.getInstance().sendRequest(homeMessage);

		// Yields one count either way: a direct call when no seek button is active, or the
		// unsubscribe, re-subscribe and subscribe-response sequence driven by
		// onUnsubscribeButtonResponse.
		refreshInitialButtons();

		refreshInitialCommands();

		// The commands step yields two counts: the response to the initial add, plus either a
		// direct call or a second add after the podcast commands are deleted. One is taken back
		// here so the total matches a first setup.
		checkIfInitAudio--;

		// The deletion's response, while REINIT is set, calls setInitialChoiceSet, whose create
		// responses then count as in a first setup.
		refreshInitialChoiceSet();

		updateGlobalPropertiesAdding = true;
		if (updateGlobalProperties(false)) {
			checkIfInitAudio--;
		}
	}

	/**
	 * Deletes the seek buttons if either is still subscribed; otherwise nothing needs doing and
	 * the step is counted at once.
	 */
	private void refreshInitialButtons() {
		if (AppLinkProxyManager.getInstance().isButtonActive(ButtonName.SEEKLEFT)
				|| AppLinkProxyManager.getInstance().isButtonActive(ButtonName.SEEKRIGHT)) {
			ArrayList<ButtonName> buttons = new ArrayList<>();
			buttons.add(ButtonName.SEEKLEFT);
			buttons.add(ButtonName.SEEKRIGHT);

			AppLinkProxyManager.getInstance().deleteButtons(buttons);
		} else {
			checkIfInitAudio("refreshInitialButtons");
		}
	}

	/**
	 * Only the OK button is subscribed at start; the seek buttons are added when a podcast or
	 * playlist item plays.
	 */
	private void setInitialButtons() {
		AppLinkProxyManager.getInstance().addButtons(fillInitialButtons());
	}

	private ArrayList<ButtonName> fillInitialButtons() {
		ArrayList<ButtonName> buttons = new ArrayList<>();
		buttons.add(ButtonName.OK);
		return buttons;
	}

	/**
	 * Adds the initial commands, then deletes home, next and back if any of them is still active.
	 * With none active the missing delete step is counted directly.
	 */
	private void refreshInitialCommands() {
		setInitialCommands();

		if( AppLinkProxyManager.getInstance().isCommandActive(AppLinkDefines.ApplinkCommand.COMMANDID_HOME) ||
				AppLinkProxyManager.getInstance().isCommandActive(AppLinkDefines.ApplinkCommand.COMMANDID_BACK) ||
				AppLinkProxyManager.getInstance().isCommandActive(AppLinkDefines.ApplinkCommand.COMMANDID_NEXT) ) {

			AppLinkProxyManager.getInstance().deleteCommands(fillCommandToPodcast());
		} else {
			checkIfInitAudio("refreshInitialCommands");
		}
	}

	private void setInitialCommands() {
		fillInitCommands();
		AppLinkProxyManager.getInstance().addCommands(commands);
	}

	/**
	 * The choice sets are rebuilt only after the delete response arrives, in
	 * onDeleteInteractionChoiceSetResponse.
	 */
	private void refreshInitialChoiceSet() {
		AppLinkProxyManager.getInstance().deleteChoiceSet();
	}

	/**
	 * The order decides which id is left in currentChoiceSetId: each create method overwrites it,
	 * and createProgramChoices sets it to 0 when no program is available.
	 */
	private void setInitialChoiceSet() {
		createStationsChoiceSet();
		createCountriesChoiceSet();
		createPlayListChoiceSet();
		createProgramChoiceSet();
	}

	// Requests streaming once every expected initialisation step has been counted
	private void checkIfInitAudio(String from) {
		checkIfInitAudio++;
		Log.d(TAG, "checkIfInitAudio: " + checkIfInitAudio + " - From: "
				+ from);
		int checkIvalue = 0;

		int aditionalStationsChoicesets = 0;
		if (stationsChoiceSetIdsArray != null && stationsChoiceSetIdsArray.size() > 0) {
			aditionalStationsChoicesets = aditionalStationsChoicesets + (stationsChoiceSetIdsArray.size() - 1);
		}

		int aditionalProgramsChoicesets = 0;
		if (programsChoiceSetIdsArray != null && programsChoiceSetIdsArray.size() > 0) {
			aditionalStationsChoicesets = aditionalStationsChoicesets + (programsChoiceSetIdsArray.size() - 1);
		}

		// The target is 7 plus one for each station or program choice set beyond the first, since
		// each extra set brings its own create response. With 250 stations split into three sets
		// and one program set, streaming starts on the ninth count.
		checkIvalue = 7 + aditionalStationsChoicesets + aditionalProgramsChoicesets;

		// Exact equality: streaming is requested once, by the call that reaches the total; later
		// counts pass it by. onSuccessStreamingPlayerStarted checks the same total before it ends
		// the init flow.
		if (checkIfInitAudio == checkIvalue) {
			setPendingAudible(false);
			AudioPlayerDAO.getInstance().requestPlayStreaming();
		}
	}

	/**
	 * Ends an init that cannot reach playback. The fail counter restarts and the action becomes
	 * FAIL_TO_STREAM_STREAMING; the home screen shows the current track without playing, and PAUSE
	 * is swapped for PLAY. The three responses to these requests bring checkIfAudioChangeFailAbort
	 * to 3, which sends the error alert.
	 */
	private void initAudioAbort() {
		checkIfAudioChangeFailAbort = 0;

		setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING);

		NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance()
				.getCurrentPlayingTrack();
		setHomeFromNowPlaying(nowPlaying, false, false);

		deletePlayCommands();
		addPlayCommands();
	}

	/**
	 * Counts responses after a playback failure. On the third it shows the alert that matches the
	 * failure kind and releases the lock on user input. Callers that send an extra request, such
	 * as a clock pause, lower the counter in advance.
	 */
	public void checkIfAudioChangeFailAbort(String from) {
		checkIfAudioChangeFailAbort++;
		Log.d(TAG, "checkIfAudioChangeFailAbort: " + checkIfAudioChangeFailAbort + " - From: " + from);
		// Three is the home screen update, the command delete and the command add sent when a flow
		// falls back to the failed state.
		if (checkIfAudioChangeFailAbort == 3) {

			if (isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO)) {
				sendErrorMessage(mContext.getString(R.string.applink_message_error_audio), AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO);
			} else if (isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING)) {
				sendErrorMessage(mContext.getString(R.string.applink_message_error_streaming), AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING);
			} else if ( isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_CONEXION)) {
				sendErrorMessage(mContext.getString(R.string.applink_message_error_conexion), AppLinkDefines.ApplinkActions.FAIL_TO_CONEXION);
			}

			// sendErrorMessage has just set the action to the failure kind; it is reset so that
			// commands are accepted again.
			setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
		}
	}

	/**
	 * Pushes the lock screen state derived from the last HMI level to AppLinkDAO.
	 */
	private void updateLockScreen() {
		// Establcemos el valor del lockscreen
		LockScreenStatus lockScreenStatus = LockScreenManager.checkLockScreen();
		AppLinkDAO.getInstance().updateLockScreen(lockScreenStatus);
	}

	/**
	 * Called on disconnect. Clears the home screen and every flag, stops listening to the player
	 * and grid, updates the lock screen and empties the id lists; the list objects are kept, so a
	 * later configure can fill them again.
	 */
	private void finishConexion() {
		if (homeMessage != null) {
			homeMessage.setSoftButtons(null);
			homeMessage = null;
		}
        setWelcomeNotNeeded(false);
        setPlaying(false);
        setPendingAudible(false);
        setForceToPlayStreaming(false);
        setErrorSend(false);
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
		currentChoiceSetId = 0;
		removeListeners();
		updateLockScreen();

		softButtonsArray.clear();
		commands.clear();
		stationsChoiceSetIdsArray.clear();
		programsChoiceSetIdsArray.clear();
	}

	/**
	 * Builds the Show lazily, with empty main fields and a placeholder media track, the first time
	 * it is needed after a reset. Every later call returns the same object, so changes made
	 * through it accumulate until it is sent.
	 */
	private Show getHomeScreen() {

		if (homeMessage == null) {
			homeMessage = new Show();
			homeMessage.setMainField1("");
			homeMessage.setMainField2("");
			homeMessage.setMediaTrack("Cargando");
		}

		return homeMessage;
	}

	/**
	 * Listens to the streaming player, the now-playing reader, the audio player and the grid.
	 * Podcast listeners are added per request instead, in requestPodcastProgram and
	 * requestPodcastDetail.
	 */
	private void configureListeners() {
		Log.d(TAG, "configureListeners");

		AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);
		AudioPlayerDAO.getInstance().addNowPlayingTrackReaderListener(this);
		AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
		GridDAO.getInstance().addListener(this);
	}

    private void removeListeners() {
        Log.d(TAG, "removeListeners");
        AudioPlayerDAO.getInstance().removeStreamingPlayerListener(this);
        AudioPlayerDAO.getInstance().removeNowPlayingTrackReaderListener(this);
        AudioPlayerDAO.getInstance().removeAudioPlayerListener(this);
        GridDAO.getInstance().removeListener(this);
    }

    /**
     * PAUSE is always first and PROGRAMS always last. STATIONS is added when stations are
     * available, and COUNTRIES only when stations are not, so the home screen shows three buttons
     * when either list is available and two otherwise.
     */
    private void fillSoftButtons() {
        softButtonsArray = new ArrayList<>();
        softButtonsArray.add(ApplinkSoftButton.SOFTBUTTONID_PAUSE);
        boolean stationsAvailable = false;
        if (RemoteConfigDAO.getInstance().isStationsAvailable()) {
            softButtonsArray.add(ApplinkSoftButton.SOFTBUTTONID_STATIONS);
            stationsAvailable = true;
        }
        if (RemoteConfigDAO.getInstance().isCountriesAvailable() && !stationsAvailable) {
            softButtonsArray.add(ApplinkSoftButton.SOFTBUTTONID_COUNTRIES);
        }
        softButtonsArray.add(ApplinkSoftButton.SOFTBUTTONID_PROGRAMS);
    }

    /**
     * Buttons of the end-of-podcast alert. Their custom ids come back through onOnButtonPress.
     */
    private ArrayList<ApplinkSoftButton> fillAlertProgramButtons() {
        ArrayList<ApplinkSoftButton> softButtonsIds = new ArrayList<>();
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PODCASTEND_YES);
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PODCASTEND_NO);
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PODCAST_END_PROGRAM);
        return softButtonsIds;
    }

    /**
     * Buttons of the end-of-playlist alert, handled in onOnButtonPress like the podcast ones.
     */
    private ArrayList<ApplinkSoftButton> fillAlertPlaylistButtons() {
        ArrayList<ApplinkSoftButton> softButtonsIds = new ArrayList<>();
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PLAYLISTEND_YES);
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PLAYLISTEND_NO);
        softButtonsIds.add(ApplinkSoftButton.SOFTBUTTONID_PLAYLIST_END_PROGRAM);
        return softButtonsIds;
    }

    /**
     * Stations and countries commands depend on the remote configuration; alternative lives,
     * programs, playlist and pause are always added. The list is also what updateGlobalProperties
     * reads labels from.
     */
    private void fillInitCommands() {
        commands = new ArrayList<>();

        if (RemoteConfigDAO.getInstance().isStationsAvailable()) commands.add(COMMANDID_STATIONS);

        if (RemoteConfigDAO.getInstance().isCountriesAvailable()) commands.add(COMMANDID_COUNTRIES);

        commands.add(COMMANDID_ALTERNATIVELIVES);

        commands.add(COMMANDID_PROGRAMS);

        commands.add(COMMANDID_PLAYLIST);

        commands.add(COMMANDID_PAUSE);
    }

    /**
     * Home, next and back: the commands that exist only while a podcast or playlist item is
     * playing.
     */
    private ArrayList<ApplinkCommand> fillCommandToPodcast() {
        ArrayList<ApplinkCommand> commands = new ArrayList<>();
        commands.add(COMMANDID_HOME);
        commands.add(COMMANDID_NEXT);
        commands.add(COMMANDID_BACK);
        return commands;
    }

    /**
     * Chooses the home layout from what is playing: the main stream, an alternative live event, or
     * nothing. A track that is neither leaves the screen untouched.
     */
    private void setHomeFromNowPlaying(NowPlayingTrack nowPlaying, boolean playButton, boolean sound) {
        if (nowPlaying != null) {
            if (AudioPlayerDAO.getInstance().isPlayingMainStream()) {
                setHomeFromCurrentLiveStream(nowPlaying, playButton, sound);
            } else if (nowPlaying.isLiveEvent()) {
                setHomeFromAlternativeLiveStream(nowPlaying.getCueTitle(), nowPlaying.getTrackAlbumName(), playButton, sound);
            }
        } else {
            setHomeFromNothing(false);
        }
    }

    /**
     * Live stream layout: the cue title, the station title and the online media text. playButton
     * true shows the pause control, since audio is playing. When sound is true and no welcome has
     * been given yet, the station title is spoken.
     */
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
            if (sound) sendWelcomeMessage(stationTitle);
        }
    }

    /**
     * Fallback layout with only the app name. A failed string lookup leaves the name empty instead
     * of throwing. Here the flag picks the pause control when true, and homeIsNothing is set so
     * that the next grid update replaces this screen.
     */
    private void setHomeFromNothing(boolean sound) {
        Log.d(TAG, "setHomeFromNothing isPlaying: " + isPlaying());
        String appName = "";
        try {
            appName = mContext.getString(R.string.applink_app_name);
        } catch (Exception e) {

        }
        getHomeScreen().setMainField1(appName);
        getHomeScreen().setMainField2("");
        getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_online));
        if (sound) setPauseButtonActive();
        else setPlayButtonActive();

        AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
        setHomeIsNothing(true);
    }

    /**
     * Alternative live layout: the cue title and album name from the track. The control and the
     * welcome follow the same flags as the live stream layout.
     */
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

    /**
     * Playlist layout. It shows the subtitle, then the publication date and the item's position,
     * and starts the clock with the time left when playing or stops it when paused. A null item
     * leaves the screen untouched.
     */
    private void setHomeFromPlayListItem(PlaylistItem item, int position,
                                         boolean playButton, boolean sound) {
        if (item != null) {
            Log.d(TAG, "setHomeFromPlayListItem" + item.getTitle() + " " + item.getSubtitle() +
                    " isPlaying: " + isPlaying());
            getHomeScreen().setMainField1(item.getSubtitle());
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            // With position 2 in a playlist of seven items this gives 2/7; with a publication
            // date, the field becomes the day/month/year date, a space, then 2/7.
            String trackingPosition = position + "/" + playList.size();
            if (item.getPubDate() != null) {
                String date = format.format(item.getPubDate());
                getHomeScreen().setMainField2(date + " " + trackingPosition);
            } else {
                getHomeScreen().setMainField2(trackingPosition);
            }
            getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_playlist));

            // When playing, a positive duration starts the clock at the duration minus the current
            // position; items without a duration leave the clock as it is.
            if (playButton) {
                setPauseButtonActive();
                if (item.getDuration() > 0) {
                    int duration = item.getDuration() -
                            AudioPlayerDAO.getInstance().getCurrentTrackPlayingSeconds();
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

    /**
     * Podcast layout, like the playlist one, but with the episode title, its position in the
     * current detail set and its text duration parsed to seconds. Unlike the playlist version, the
     * publication date is formatted without a null check.
     */
    private void setHomeFromPodcastDetail(PodcastDetail item, int position,
                                          boolean playButton, boolean sound) {
        if (item != null) {
            Log.d(TAG, "setHomeFromPodcastDetail" + item.getTitle() + " isPlaying: " + isPlaying());
            getHomeScreen().setMainField1(item.getTitle());
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            String date = format.format(item.getPubDate());
            String trackingPosition = position + "/" + podcastDetails.get(getCurrentChoiceSetId()).size();
            getHomeScreen().setMainField2(date + " " + trackingPosition);
            getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_program));
            if (playButton) {
                setPauseButtonActive();
                // Episode durations are stored as text; a non-numeric value throws
                // NumberFormatException here.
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

    /**
     * Blanks the main fields and shows the loading text. The Show is sent only when the loading
     * text is not already displayed, so a second call during the same flow sends nothing and
     * produces no show response.
     */
    private void showLoadingView() {
        Log.d(TAG, "showLoadingView");
        String message = mContext.getString(R.string.applink_message_loading);
        if (!getHomeScreen().getMediaTrack().equalsIgnoreCase(message)) {
            getHomeScreen().setMainField1("");
            getHomeScreen().setMainField2("");
            getHomeScreen().setMediaTrack(message);
            AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
        }
    }

    /**
     * Starts the head-unit clock with the time split into hours, minutes and seconds by
     * AppLinkUtils. A zero or negative duration leaves the clock unchanged.
     */
    private void setClock(int duration) {
        if (duration > 0) {
            int hours = AppLinkUtils.getHourFromSeconds(duration);
            int min = AppLinkUtils.getMinsFromSeconds(duration, hours);
            int sec = AppLinkUtils.getSecondsFromSeconds(duration, hours);
            AppLinkProxyManager.getInstance().setClock(hours, min, sec);
        }
    }

    /**
     * Speaks the welcome with the app name and the given title the first time only. The action is
     * set to SPEAK so that onSpeakResponse can release it; callers that set another action
     * afterwards replace it.
     */
    private void sendWelcomeMessage(String title) {
        if (!isWelcomeNotNeeded()) {
            setCurrentAction(AppLinkDefines.ApplinkActions.SPEAK);
            AppLinkProxyManager.getInstance().sendRequest(
                    AppLinkSpeaksFactory.textToSpeech(String.format(
                            mContext.getString(R.string.applink_message_welcome),
                            mContext.getString(R.string.app_name), title)));
            setWelcomeNotNeeded(true);
        }
    }

    /**
     * Finds a soft button on the home Show by id. Returns null if the Show has no buttons or none
     * matches, which the play/pause setters treat as nothing to change.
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

    /**
     * Both helpers build the set with the factory and hand it to the proxy manager under its id.
     * The first choice id fixes the range that onPerformInteractionResponseSuccess maps back to a
     * list.
     */
    private void createChoiceSet(int choiceId, int firstChoiceId, ArrayList<String> names) {
        CreateInteractionChoiceSet choiceSet = AppLinkChoiceSetFactory.createChoiceSet(choiceId, firstChoiceId, names);
        AppLinkProxyManager.getInstance().addChoiceSet(choiceSet, choiceId);
    }

    private void createChoiceSetWithNumber(int choiceId, int firstChoiceId, ArrayList<String> names, int numMaxItems) {
        CreateInteractionChoiceSet choiceSet = AppLinkChoiceSetFactory.createChoiceSetWithNumber(choiceId, firstChoiceId, names, numMaxItems);
        AppLinkProxyManager.getInstance().addChoiceSet(choiceSet, choiceId);
    }

    /**
     * Nothing is sent to the head unit: only the interaction mode and the selected program are
     * cleared, whatever id is passed.
     */
    private void deleteChoiceSet(int choiceId) {
        currentInteractionMode = null;
        currentProgram = null;
    }

    /**
     * Returns to the live stream. With the action HOME, the loading screen, stream request, clock
     * stop, PAUSE command, seek button removal, podcast command removal and global properties all
     * send responses that are counted by checkIfHomeChange.
     */
    private void homeButtonPressed() {
        Log.d(TAG, "homeButtonPressed");
        checkIfHomeChange = 0;
        showLoadingView();
        setPendingAudible(false);
        setChangeAudio(true);
        AudioPlayerDAO.getInstance().requestPlayStreaming();
        AppLinkProxyManager.getInstance().setClockStop();
        addPauseCommands();
        deletePodcastButtons();
        deletePodcastCommands(true);
        // The global properties switch back to the commands without podcast entries. When they are
        // actually sent, the counter starts one lower to absorb their response.
        if (updateGlobalProperties(false)) checkIfHomeChange --;
    }

    /**
     * Completes the home flow on the fifth counted callback. A failed stream start shows the
     * stream without playing and swaps PAUSE for PLAY under FAIL_TO_STREAM_STREAMING; otherwise it
     * shows the stream as playing, speaks the welcome if still due, and releases the action.
     */
    private void checkIfHomeChange(String from) {
        checkIfHomeChange ++;
        Log.d(TAG, "checkIfHomeChange: " + checkIfHomeChange + " - From: " + from);
        if (checkIfHomeChange == 5) {
            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
            setForceToPlayStreaming(false);
            setChangeAudio(false);
            // audioPlayFail was set by the streaming start callback, which is one of the callbacks
            // counted toward the target.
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

    /**
     * Unsubscribes both seek buttons; the response comes back through onUnsubscribeButtonResponse.
     */
    private void deletePodcastButtons() {
        ArrayList<ButtonName> buttons = new ArrayList<>();
        buttons.add(ButtonName.SEEKLEFT);
        buttons.add(ButtonName.SEEKRIGHT);
        AppLinkProxyManager.getInstance().deleteButtons(buttons);
    }

    /**
     * Always removes home, next and back. With true it also removes PLAY when PLAY is active. With
     * false it adds PAUSE instead, still only when PLAY is active; the HOME_NOPLAYING chain uses
     * this form.
     */
    private void deletePodcastCommands(boolean deletePlayToo) {
        ArrayList<ApplinkCommand> commandsDelete = fillCommandToPodcast();
        if (deletePlayToo) {
            if (AppLinkProxyManager.getInstance().isCommandActive(COMMANDID_PLAY)) commandsDelete.add(COMMANDID_PLAY);
        } else {
            if (AppLinkProxyManager.getInstance().isCommandActive(COMMANDID_PLAY)) commandsDelete.add(COMMANDID_PAUSE);
        }
        AppLinkProxyManager.getInstance().deleteCommands(commandsDelete);
    }

    /**
     * Subscribes the seek buttons used while a podcast or playlist item plays; the response is
     * counted by the podcast and playlist counters.
     */
    private void addPodcastButtons() {
        ArrayList<ButtonName> buttons = new ArrayList<>();
        buttons.add(ButtonName.SEEKLEFT);
        buttons.add(ButtonName.SEEKRIGHT);
        AppLinkProxyManager.getInstance().addButtons(buttons);
    }

    private void addPodcastCommands() {
        AppLinkProxyManager.getInstance().addCommands(fillCommandToPodcast());
    }

    /**
     * Pauses the clock only if the proxy reports it as running. A true result tells the caller
     * that a clock response will follow, so it can lower its counter.
     */
    private boolean pauseClockIfIsStarted() {
        boolean pauseClockIfIsStarted = false;
        if (AppLinkProxyManager.getInstance().isClockActive()) {
            AppLinkProxyManager.getInstance().setClockPause();
            pauseClockIfIsStarted = true;
        }
        return pauseClockIfIsStarted;
    }

    /**
     * Restarts or resumes the clock and reports whether a request was sent. After an end-of-list
     * alert the clock starts over from the current item's full duration. Otherwise a running clock
     * is resumed, and with no clock nothing is sent.
     */
    private boolean playClockIfIsStarted() {
        boolean playClockIfIsStarted;
        if (isNotStreamingOnStop) {
            int duration = 0;
            // A missing current item or a non-numeric duration falls into the catch and leaves the
            // duration at 0, so no clock is set.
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

    /**
     * The four helpers below each send one command change: PLAY is added, PAUSE removed, PAUSE
     * added, or PLAY removed. Pausing adds PLAY and removes PAUSE, and resuming does the reverse,
     * so the menu always offers the opposite of the current state.
     */
    private void addPlayCommands() {
        ArrayList<ApplinkCommand> commandsPlay = new ArrayList<>();
        commandsPlay.add(COMMANDID_PLAY);
        AppLinkProxyManager.getInstance().addCommands(commandsPlay);
    }

    private void deletePlayCommands() {
        Log.d(TAG, "deletePlayCommands: " + getCurrentAction());
        ArrayList<ApplinkCommand> commandsDelete = new ArrayList<>();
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
        commandsDelete.add(COMMANDID_PLAY);
        AppLinkProxyManager.getInstance().deleteCommands(commandsDelete);
    }

    /**
     * Asks the proxy manager to drop a choice set it has queued; flows that switch audio call it
     * before they go on.
     */
    private void deletePendingChoiceSet() {
        Log.d(TAG, "deletePendingChoiceSet");
        AppLinkProxyManager.getInstance().deletePendingChoiceSet();
    }

    /**
     * Sends the global properties with the app name and the deduplicated command labels, but only
     * when isAdding differs from the last state sent. Returns whether a request was sent, so
     * callers can lower their counters for the extra response.
     */
    private boolean updateGlobalProperties(boolean isAdding) {
        boolean updateGlobalProperties = false;
        // Example: after a station change the flag is false. Playing an episode calls with true,
        // which differs, so the labels are sent; the next episode calls with true again, nothing
        // is sent and false is returned.
        if (commands != null && updateGlobalPropertiesAdding != isAdding) {
            updateGlobalPropertiesAdding = isAdding;
            ArrayList<String> names = new ArrayList<>();

            for (ApplinkCommand command : commands) {
                String name = AppLinkCommandFactory.getApplinkCommandLabelFromCommand(mContext, command);
                // Labels are compared as text, so two commands that share a label are listed once.
                if (!names.contains(name)) names.add(name);
            }
            // While a podcast or playlist item plays, the home, next and back labels are appended
            // to the base commands.
            if (isAdding) {
                for (ApplinkCommand command : fillCommandToPodcast()) {
                    String name = AppLinkCommandFactory.getApplinkCommandLabelFromCommand(mContext, command);
                    if (!names.contains(name)) names.add(name);
                }
            }
            Log.d(TAG, "updateGlobalProperties: " + names.size());
            // With no commands, nothing is sent, but the flag has already been updated.
            if (names.size() > 0) {
                AppLinkProxyManager.getInstance().sendRequest(AppLinkGlobalSettingsSetFactory.
                        createGlobalSettings(mContext.getString(R.string.applink_app_name), names));
                updateGlobalProperties = true;
            }
        }
        return updateGlobalProperties;
    }

    /**
     * Builds the station menu unless the proxy already reports it active. A long list is split
     * into several sets. With no stations there is no create response, so the init step is counted
     * directly instead.
     */
    private void createStationsChoiceSet() {
        Log.d(TAG, "createStationsChoiceSet");
        if (!AppLinkProxyManager.getInstance().isChoiceActive(AppLinkDefines.CHOICE_STATIONS_ID_TITLE)) {
            //Load stations
            reloadStations();
            //Station name
            String appName = "";
            try {
                appName = mContext.getString(R.string.applink_app_name);
            } catch (Exception e) {
            }
            //Choice set
            setCurrentChoiceSetId(AppLinkDefines.CHOICE_STATIONS_ID_TITLE);
            // The check uses the list just reloaded, which already holds one entry per distinct
            // normalised title.
            if (stationsConfiguration.size() > 0) {
                //If there are too many stations, they are split in choice sets of 100 items
                if (stationsConfiguration.size() > MAX_CHOICESET_ITEMS) {
                    // Ceiling division: 250 stations give 250 / 100 = 2 with remainder 50, so
                    // three sets holding items 0-99, 100-199 and 200-249.
                    int numberOfChoicesets = stationsConfiguration.size() / MAX_CHOICESET_ITEMS;
                    if (stationsConfiguration.size() % MAX_CHOICESET_ITEMS != 0) {
                        numberOfChoicesets++;
                    }
                    //Usual stations values and station Names
                    ArrayList<StationConfiguration> stationsConfigurationAux = new ArrayList<>(stationsConfiguration);
                    Log.d(TAG, "stationsConfigurationAux: " + stationsConfigurationAux.size());
                    if (stationsChoiceSetIdsArray == null){
                        stationsChoiceSetIdsArray = new ArrayList<>();
                    }
                    stationsChoiceSetIdsArray.clear();
                    for (int i = 0; i < numberOfChoicesets; i++){
                        // Set ids are consecutive from the stations title id: the third set gets
                        // the title id plus 2.
                        int choiceSetId = i + AppLinkDefines.CHOICE_STATIONS_ID_TITLE;
                        // The first choice id of set i is the base plus i times 100, so station
                        // 150 gets the base plus 150, and changeToStationForPosition recovers
                        // index 150 by subtracting the base.
                        int listFisrtChoiceId = i * MAX_CHOICESET_ITEMS + AppLinkDefines.STATIONS_LIST_FIRST_CHOICE_ID;

                        stationsChoiceSetIdsArray.add(choiceSetId);
                        // The names list is reused for each chunk and holds only the chunk being
                        // sent; after the loop it contains the last chunk.
                        stationsConfigurationNames.clear();
                        int minIndex = i * MAX_CHOICESET_ITEMS;
                        int maxIndex = Math.min((i + 1) * MAX_CHOICESET_ITEMS, stationsConfigurationAux.size());
                        for (int j = minIndex; j < maxIndex; j++){
                            StationConfiguration stationConfigurationAux = stationsConfigurationAux.get(j);
                            String title = AppLinkUtils.normalizeString(stationConfigurationAux.getName(), 70);
                            // A title equal to the app name, ignoring case, has its spaces
                            // removed, so a station named "A B" appears as "AB".
                            if (title.equalsIgnoreCase(appName)) {
                                title = title.replaceAll(" ", "");
                            }

                            stationsConfigurationNames.add(title);
                        }

                        createChoiceSet(choiceSetId, listFisrtChoiceId, stationsConfigurationNames);
                    }
                } else {
                    // A list that fits in one set uses the names already prepared by
                    // reloadStations.
                    createChoiceSet(AppLinkDefines.CHOICE_STATIONS_ID_TITLE, AppLinkDefines.STATIONS_LIST_FIRST_CHOICE_ID, stationsConfigurationNames);
                }
            } else {
                Log.e(TAG, "stationsButtonPressed:: There is no stations available");
                checkIfInitAudio("createStationsChoiceSet");
            }
        }
    }

    /**
     * Refills both station lists from the remote configuration, sorted by name. Stations whose
     * normalised title repeats an earlier one are dropped from both lists, which keeps the two
     * lists aligned by index. A null source leaves both empty.
     */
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
        if (stationsConfigurationAux == null)
            return;
        Log.d(TAG, "stationsConfigurationAux: " + stationsConfigurationAux.size());
        for (StationConfiguration program:stationsConfigurationAux) {
            String title = AppLinkUtils.normalizeString(program.getName(), 70);
            // The duplicate check runs before the app-name rename, so the stored title may differ
            // from the one compared.
            if (!stationsConfigurationNames.contains(title)){
                if (title.equalsIgnoreCase(appName)) {
                    title = title.replaceAll(" ", "");
                }

                stationsConfigurationNames.add(title);
                stationsConfiguration.add(program);
            }
        }
    }

    /**
     * Opens the station menu, showing every split set when there is more than one. With no
     * stations it sends an alert, and the CHANGE_STATION action set by the caller is not reset
     * here.
     */
    private void stationsButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "stationsButtonPressed");
        if (stationsConfiguration.size() > 0) {
            checkIfStationChange = 0;
            setCurrentChoiceSetId(AppLinkDefines.CHOICE_STATIONS_ID_TITLE);
            String messageChoiceStation = mContext.getString(R.string.applink_message_choose_station);
            String messageChoiceHelpStation = mContext.getString(R.string.applink_message_help_station);
            PerformInteraction interaction;
            if (stationsChoiceSetIdsArray != null && stationsChoiceSetIdsArray.size() > 0){
                interaction = AppLinkChoiceSetFactory.showChoiceSet(stationsChoiceSetIdsArray, messageChoiceStation, messageChoiceHelpStation, interactionMode, null);
            }else {
                interaction = AppLinkChoiceSetFactory.showChoiceSet(AppLinkDefines.CHOICE_STATIONS_ID_TITLE, messageChoiceStation, messageChoiceHelpStation, interactionMode, null);
            }
            AppLinkProxyManager.getInstance().sendRequest(interaction);
        } else {
            Log.e(TAG, "stationsButtonPressed:: There is no station items available");
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_nostations)));
        }
    }

    /**
     * Example: with base B, choice B + 7 selects stationsConfiguration index 7. The index is not
     * range-checked.
     */
    private void changeToStationForPosition(int choiceID) {
        Log.d(TAG, "changeToStationForPosition " + getCurrentAction());
        int idSelected = choiceID - AppLinkDefines.STATIONS_LIST_FIRST_CHOICE_ID;
        playStation(stationsConfiguration.get(idSelected));
        deleteChoiceSet(AppLinkDefines.CHOICE_STATIONS_ID_TITLE);
    }

    /**
     * Switches to another station. Choosing the station already playing on the main stream
     * releases the action without doing anything, unless a return to streaming is being forced. A
     * real change sends seven requests whose responses, together with the stream start, are
     * counted by checkIfStationChange.
     */
    private void playStation(StationConfiguration stationConfiguration) {
        Log.d(TAG, "playStation: " + stationConfiguration.getName());
        StationConfiguration currentStation = RemoteConfigDAO.getInstance().getSelectedStation();
        if(!isForceToPlayStreaming() && AudioPlayerDAO.getInstance().isPlayingMainStream() && stationConfiguration.equals(currentStation)){
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }else {
            currentStationConfigurationChange = stationConfiguration;
            Log.d(TAG, "playStation Change: " + stationConfiguration.getName());
            checkIfStationChange = 0;
            showLoadingView();
            setPendingAudible(false);
            setChangeAudio(true);
            // Changing the selected station in RemoteConfigDAO is what triggers the new stream;
            // its start or failure arrives through the streaming player callbacks.
            RemoteConfigDAO.getInstance().changeSelectedStation(currentStationConfigurationChange);
            AppLinkProxyManager.getInstance().setClockStop();
            deletePendingChoiceSet();
            deletePodcastButtons();
            deletePodcastCommands(true);
            addPauseCommands();
            // When global properties are sent, the counter starts at -1, so their response only
            // brings it back to where it would otherwise stand.
            if (updateGlobalProperties(false)) {
                checkIfStationChange--;
            }
        }
    }

    /**
     * Completes a station change on the seventh counted callback: the loading screen, add and
     * delete command, seek unsubscribe, choice set delete and clock responses plus the stream
     * start. The outcome then depends on audioPlayFail, exactly as in the home flow.
     */
    public void checkIfStationChange(String from) {
        checkIfStationChange++;
        Log.d(TAG, "checkIsStationChange: " + checkIfStationChange + " - From: " + from);
        if (checkIfStationChange == 7) {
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

    /**
     * Builds the country menu from the remote configuration unless it is already active. With no
     * countries, the init step is counted directly because no create response will come.
     */
    private void createCountriesChoiceSet() {
        Log.d(TAG, "createCountriesChoiceSet");
        if (!AppLinkProxyManager.getInstance().isChoiceActive(AppLinkDefines.CHOICE_COUNTRIES_ID_TITLE)) {
            reloadCountries();
            setCurrentChoiceSetId(AppLinkDefines.CHOICE_COUNTRIES_ID_TITLE);

            if (countries.size() > 0) {
                createChoiceSet(AppLinkDefines.CHOICE_COUNTRIES_ID_TITLE, AppLinkDefines.COUNTRIES_LIST_FIRST_CHOICE_ID, countriesNames);
            } else {
                Log.e(TAG, "createCountriesChoiceSet:: There is no countries available");
                checkIfInitAudio("createCountriesChoiceSet");
            }
        }
    }

    /**
     * Refills the country lists, dropping entries whose normalised country name was already taken,
     * so both lists stay aligned by index.
     */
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

    /**
     * Opens the country menu, or sends an alert when there are no countries.
     */
    private void countriesButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "countriesButtonPressed");
        if (countries.size() > 0) {
            setCurrentChoiceSetId(AppLinkDefines.CHOICE_COUNTRIES_ID_TITLE);
            checkIfCountryChange = 0;
            String messageChoiceCountry = mContext.getString(R.string.applink_message_choose_countries);
            String messageChoiceHelpCountry = mContext.getString(R.string.applink_message_help_countries);
            PerformInteraction interaction = AppLinkChoiceSetFactory.showChoiceSet(AppLinkDefines.CHOICE_COUNTRIES_ID_TITLE, messageChoiceCountry, messageChoiceHelpCountry, interactionMode, null);
            AppLinkProxyManager.getInstance().sendRequest(interaction);
        } else {
            Log.e(TAG, "countriesButtonPressed:: There is no countries items available");
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_nocountries)));
        }
    }

    /**
     * Example: with base B, choice B + 2 selects countries index 2.
     */
    private void changeToCountryForPosition(int choiceID) {
        Log.d(TAG, "changeToCountryForPosition: " + choiceID);
        int idSelected = choiceID - AppLinkDefines.COUNTRIES_LIST_FIRST_CHOICE_ID;
        playCountry(countries.get(idSelected));
        deleteChoiceSet(AppLinkDefines.CHOICE_COUNTRIES_ID_TITLE);
    }

    /**
     * Switches the selected application, which brings in another stream. Picking the one already
     * selected releases the action without changes. Otherwise the same requests as a station
     * change are sent and counted by checkIfCountryChange.
     */
    private void playCountry(ApplicationConfiguration application) {
        Log.d(TAG, "playCountry: " + application.getCountry());
        ApplicationConfiguration currentApplication = RemoteConfigDAO.getInstance().getSelectedApplication();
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
            if (updateGlobalProperties(false)) {
                checkIfCountryChange--;
            }
        }else{
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    /**
     * Completes a country change on the seventh counted callback, with the same outcome rules as
     * the station change.
     */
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

    /**
     * The alternative lives choice set is rebuilt on every press. Its creation response, while
     * CHANGE_ALTERNATIVE is set, shows it with the mode saved here. With nothing live, an alert is
     * sent instead.
     */
    private void alternativeLivesButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "alternativeLivesButtonPressed");

        reloadAlternatives();
        if (alternativeLivesList.size() > 0 ) {
            checkIfAlternativeChange = 0;
            setCurrentChoiceSetId(AppLinkDefines.CHOICE_ALTERNATIVELIVES_ID_TITLE);
            currentInteractionMode = interactionMode;
            createChoiceSet(getCurrentChoiceSetId(), AppLinkDefines.ALTERNATIVELIST_FIRST_CHOICE_ID, alternativeLivesListNames);
        } else {
            Log.e(TAG, "alternativeLivesButtonPressed:: There is no alternative lives available");
            String messageNoAlternativelives = mContext.getString(R.string.applink_message_noalternativelives);
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageNoAlternativelives));
        }
    }

    /**
     * Keeps only events that are the main stream or live at the moment, and drops repeated titles,
     * so that index i names the same event in both lists.
     */
    private void reloadAlternatives(){
        alternativeLivesList.clear();
        alternativeLivesListNames.clear();
        //Alternative live values and names, only main streaming or currently live
        ArrayList<LiveEvent> alternativeLivesListAux = LiveEventsDAO.getInstance().getPlayerLiveEvents();
        Log.d(TAG, "alternativeLivesListAux: " + alternativeLivesListAux.size());
        for (LiveEvent live:alternativeLivesListAux) {
            String title =  AppLinkUtils.normalizeString(live.getDescription() + " " + live.getProgramComent(), 70);
            if (!alternativeLivesListNames.contains(title) && (live.isMainStreaming() || live.isCurrentlyLive())) {
                alternativeLivesListNames.add(title);
                alternativeLivesList.add(live);
            }
        }
    }

    /**
     * Shows the alternative lives set, with a help prompt listing at most two names. With lives A,
     * B and C the prompt is built from "A, B": each name is followed by ", " and the last
     * separator is cut off.
     */
    private void showAlternativeLivesChoiceSet() {

        String messageChoiceAlternativeLives = mContext.getString(R.string.applink_message_choose_alternativelive);
        int numItems = Math.min(alternativeLivesList.size(), MAX_HELP_ALTERNATIVE_ITEMS);
        String alternativeLivesNames = "";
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

    /**
     * Example: with base B, choice B + 1 plays alternativeLivesList index 1.
     */
    private void changeToAlternativeLiveForPosition(int choiceID) {
        Log.d(TAG, "changeToAlternativeLiveForPosition ");
        int idSelected = choiceID - AppLinkDefines.ALTERNATIVELIST_FIRST_CHOICE_ID;
        playAlternativeLiveEvents(alternativeLivesList.get(idSelected));
        deleteChoiceSet(AppLinkDefines.CHOICE_ALTERNATIVELIVES_ID_TITLE);
    }

    /**
     * Plays an alternative live or the main stream. If the chosen URL is already playing, the
     * counter jumps ahead to 5 and nothing is switched. Otherwise the loading screen, player
     * request, clock stop, command and button changes and global properties are sent and counted
     * by checkIfAlternativeChange. In both cases the preloaded alternative set is dropped.
     */
    private void playAlternativeLiveEvents(LiveEvent live) {

        Log.d(TAG, "playAlternativeLiveEvents: " + live.getDescription() + " " + live.getProgramComent() + " isAudioContentType: " + live.isAudioContentType());
        String currentTrackUrl = AudioPlayerDAO.getInstance().getCurrentPlayingTrack().getTrackUrl();
        checkIfAlternativeChange = 0;

        // Compares URLs ignoring case; the current track is read from the player without a null
        // check.
        if(!isForceToPlayStreaming() && currentTrackUrl.equalsIgnoreCase(live.getUrlHttp())){
            checkIfAlternativeChange = 5;
        }else {
            currentLiveChange = live;
            Log.d(TAG, "playAlternativeLiveEvents Change: " + live.getDescription());
            showLoadingView();
            setPendingAudible(false);
            setChangeAudio(true);
            // The main stream goes through the streaming player, so its start arrives via the
            // streaming callbacks; any other event goes through the audio player callbacks.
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
        AppLinkProxyManager.getInstance().deletePendingChoiceSetPreloaded(AppLinkDefines.CHOICE_ALTERNATIVELIVES_ID_TITLE);
    }

    /**
     * Completes an alternative live change on the seventh counted callback. Success shows the
     * track as playing and may speak the welcome; failure shows it stopped and swaps PAUSE for
     * PLAY.
     */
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

    /**
     * Builds the playlist menu, capped by NUM_MAX_ITEMS, unless it is already active. An empty
     * playlist counts its init step directly.
     */
    private void createPlayListChoiceSet(){
        Log.d(TAG, "createPlayListChoiceSet");
        if (!AppLinkProxyManager.getInstance().isChoiceActive(AppLinkDefines.CHOICE_PLAYLIST_ID_TITLE)) {
            reloadPlayList();
            setCurrentChoiceSetId(AppLinkDefines.CHOICE_PLAYLIST_ID_TITLE);

            if (playList.size() > 0) {
                createChoiceSetWithNumber(AppLinkDefines.CHOICE_PLAYLIST_ID_TITLE, AppLinkDefines.PLAYLIST_LIST_FIRST_CHOICE_ID, playListNames, NUM_MAX_ITEMS);
            } else{
                Log.d(TAG, "createPlayListChoiceSet:: There is no playlist available");
                checkIfInitAudio("createPlayListChoiceSet");
            }
        }
    }

    /**
     * Refills the playlist from PlaylistDAO. Entries whose normalised title and subtitle repeat an
     * earlier one are dropped, so that both lists stay aligned.
     */
    private void reloadPlayList(){
        playList.clear();
        playListNames.clear();
        //Playlist items and their names
        ArrayList<PlaylistItem> playlistAux = PlaylistDAO.getInstance().getPlaylist();
        Log.d(TAG, "playlistAux: " + playlistAux.size());
        for (PlaylistItem item:playlistAux) {
            String title = AppLinkUtils.normalizeString(item.getTitle() + " " + item.getSubtitle(), 70);
            if (!playListNames.contains(title)){
                playListNames.add(title);
                playList.add(item);
            }
        }
    }

    /**
     * Opens the playlist menu when the playlist has items, or sends an alert otherwise. The names
     * are passed along with the set id.
     */
    private void playListButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "playListButtonPressed");
        if (isPlayListActive()) {
            setCurrentChoiceSetId(AppLinkDefines.CHOICE_PLAYLIST_ID_TITLE);
            checkIfPlaylistChange = 0;
            String messageChoicePlayList = mContext.getString(R.string.applink_message_choose_playlist);
            String messageChoiceHelpPlayList = mContext.getString(R.string.applink_message_help_playList);
            PerformInteraction interaction = AppLinkChoiceSetFactory.showChoiceSet(AppLinkDefines.CHOICE_PLAYLIST_ID_TITLE, messageChoicePlayList,
                    messageChoiceHelpPlayList, interactionMode, playListNames);
            AppLinkProxyManager.getInstance().sendRequest(interaction);
        } else {
            Log.e(TAG, "playListButtonPressed:: There is no playlist items available");
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(mContext.getString(R.string.applink_message_noplaylist)));
        }
    }

    private void changeToPlayListForPosition(int choiceID) {
        Log.d(TAG, "changeToPlayListForPosition: " + choiceID);
        int idSelected = choiceID - AppLinkDefines.PLAYLIST_LIST_FIRST_CHOICE_ID;
        // Stored 1-based: choice B + 0 is item 1, which the next and previous handlers and the
        // home position text rely on.
        currentSelectedItem = idSelected + 1;
        playPlaylistItem(playList.get(idSelected));
        deleteChoiceSet(AppLinkDefines.CHOICE_PLAYLIST_ID_TITLE);
    }

    /********* Played Podcast Params *********/

    /**
     * Counts the steps of a podcast change; on the fourth one the home screen and commands are updated
     * depending on whether the audio could be played.
     * @param from String To identify the method who call to this mehtod
     */
    private void checkIfPodcastChange(String from) {
        checkIfPodcastChange += 1;
        Log.d(TAG, "checkIfPodcastChange: " + checkIfPodcastChange + " - From: " + from);
        if (checkIfPodcastChange == 4){
            setForceToPlayStreaming(false);
            setChangeAudio(false);
            if (audioPlayFail) {
                setPlaying(false);
                checkIfAudioChangeFailAbort = 0;
                setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO);
                setHomeFromPodcastDetail(currentPodcast, currentSelectedItem, false, false);
                // A running clock will answer the pause, and that response is counted by
                // checkIfAudioChangeFailAbort, so the counter starts one lower.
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

    /**
     * Computes where the current detail set's choice ids start, so episodes from different
     * programs never share a choice id. It walks the preloaded choice set ids in the order the
     * proxy manager returns them, skips the non-detail sets, stops at the current set and adds up
     * the sizes of the detail sets before it. Example: earlier detail sets with 5 and 8 episodes
     * give an offset of 13.
     */
    private int getIdPodcastDetailToStart() {
        int retorno = 0;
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
            if (key == AppLinkDefines.CHOICE_STATIONS_ID_TITLE ||
                    key == AppLinkDefines.CHOICE_COUNTRIES_ID_TITLE ||
                    key == AppLinkDefines.CHOICE_PLAYLIST_ID_TITLE ||
                    key == AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE ||
                    keyIsStationChoiceset) {
                // not a podcast detail choice set, skip it
            }
            else if  (key == getCurrentChoiceSetId()) {
                break;
            }

            else {
                // Split program sets beyond the first are not skipped above, but they have no
                // entry in podcastDetails, so they add nothing.
                ArrayList<PodcastDetail> podcastDetailArray = podcastDetails.get(key);
                if (podcastDetailArray != null) {
                    retorno += podcastDetailArray.size();
                }
            }
        }
        return retorno;
    }

    /**
     * Plays an episode only inside a flow that expects it: a forced return, a short seek, or a
     * detail choice. Any other action is simply released. Episodes typed as audio, or with no
     * type, are requested from the audio player; the responses are counted by
     * checkIfPodcastChange. Other types release the action.
     */
    private void playPodcast(PodcastDetail podcast) {
        Log.d(TAG, "playPodcast: " + podcast.getTitle());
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
            // Seek buttons, podcast commands and, if they change, the global properties are added,
            // so that next, back and seeking work while the episode plays.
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

    /**
     * Moves to the next episode of the current detail set. With five episodes and item 5 selected,
     * 5 > 5 fails and the end-of-list stop begins instead.
     */
    private void playNextPodcastItem() {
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

    /**
     * Marks the end of the episodes and stops the player; the stop callback then drives the alert
     * through checkIfShowAlertNoMore.
     */
    private void alertNoMorePodcast() {
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST);
        stopAudioPlayer();
    }
    /************* PlayList Methods ********************/

    private void playPlaylistItem(PlaylistItem item) {
        Log.d(TAG, "playItemForPlayList: " +  item.getSubtitle());

        // Same gate as playPodcast, but for the playlist actions. The item type must be AUDIO,
        // ignoring case; it is read without a null check.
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
            // Starting the item through the audio player leads to onSuccessAudioPlayerStarted or
            // onFailureAudioPlayerStarted, which count toward checkIfPlaylistChange.
            AudioPlayerDAO.getInstance().requestPlayAudioWithTrack(new NowPlayingTrack(currentPlayListItem));
            addPodcastButtons();
            addPodcastCommands();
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

        if (checkIfPlaylistChange == 4){
            setForceToPlayStreaming(false);
            setChangeAudio(false);
            if (audioPlayFail) {
                setPlaying(false);
                checkIfAudioChangeFailAbort = 0;
                setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO);
                // As for podcasts, a running clock is paused and its response absorbed by starting
                // the fail counter one lower.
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
    /**
     * Advances within the playlist while items remain; at the last one it stops the player under
     * NO_MORE_PLAYLIST.
     */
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

    /**
     * Steps back one item. The caller checks that the current item is not the first, since item 1
     * would index -1.
     */
    private void playPrevPlayListItem() {
        currentSelectedItem -= 1;
        PlaylistItem item = playList.get(currentSelectedItem -1);
        playPlaylistItem(item);
    }

    /**
     * Same as alertNoMorePodcast, with the playlist end action.
     */
    private void alertNoMorePlaylist() {
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PLAYLIST);
        stopAudioPlayer();
    }

    /********* Program Methods ********************/
    private void createProgramChoiceSet() {
        // Builds the programs menu during setup. Programs already downloaded are used directly.
        // Otherwise they are requested from the podcasts section of the selected station, and
        // onSuccessRequestPodcasts builds the menu. With no podcasts section, the init step is
        // counted directly during INIT or REINIT.
        Log.d(TAG, "createProgramChoiceSet");
        if (!AppLinkProxyManager.getInstance().isChoiceActive(AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE)) {
            if (PodcastDAO.getInstance(mContext).getPodcasts().size() > 0) {
                createProgramChoices();
            } else {
                Log.d(TAG, "createProgramChoiceSet:: There is no programs downloaded");
                // A negative index means the selected station has no podcasts section.
                int podcastsSectionIndex = RemoteConfigDAO.getInstance().getPodcastsSectionIndex();
                if (podcastsSectionIndex >= 0) {
                    StationItem podcastSection = RemoteConfigDAO.getInstance().getSelectedStationDetail()
                            .getItems().get(podcastsSectionIndex);
                    if (podcastSection != null) {
                        requestPodcastProgram(podcastSection.getUrl());
                    } else {
                        Log.e(TAG, "createProgramChoiceSet:: There is no selectedStation with id: " + podcastsSectionIndex);

                    }
                } else {
                    if (isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
                        checkIfInitAudio("createProgramChoiceSet");
                    }else {
                        Log.e(TAG, "createProgramChoiceSet:: There is no selectedStation. No Id available");
                    }
                }
            }
        }
    }

    /**
     * Turns the downloaded programs into one or more choice sets, using the same splitting and id
     * scheme as the stations. With no programs, the current set id becomes 0 and, during setup,
     * the step is counted directly; outside setup that call changes a counter that is no longer
     * watched.
     */
    private void createProgramChoices() {
        reloadPrograms();
        if (programsList.size() > 0) {
            setCurrentChoiceSetId(AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE);
            if (programsList.size() > MAX_CHOICESET_ITEMS) {
                int numberOfChoicesets = programsList.size()/ MAX_CHOICESET_ITEMS;
                if ((programsList.size() % MAX_CHOICESET_ITEMS) != 0) {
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
                    // Set i takes the programs title id plus i and choice ids from the programs
                    // base plus i times 100. Program 230 therefore gets the base plus 230 in the
                    // third set.
                    int choiceSetId = i + AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE;
                    int listFisrtChoiceId = (i * MAX_CHOICESET_ITEMS) + AppLinkDefines.PROGRAMS_PODCASTS_FIRST_CHOICE_ID;
                    programsChoiceSetIdsArray.add(choiceSetId);
                    programsListNames.clear();
                    int numItemsPreviousChoicesets = i * MAX_CHOICESET_ITEMS;
                    int numItemsToInclude = Math.min(((i + 1) * MAX_CHOICESET_ITEMS), programsListAux.size());
                    for (int j = numItemsPreviousChoicesets; j < numItemsToInclude; j++) {
                        PodcastProgram podcastProgramAux = programsListAux.get(j);
                        String title = AppLinkUtils.normalizeString(podcastProgramAux.getName(), 70);
                        if (title.equalsIgnoreCase(alertAppName)) {
                            title = title.replaceAll(" ", "");
                        }
                        programsListNames.add(title);
                    }
                    createChoiceSet(choiceSetId, listFisrtChoiceId, programsListNames);
                }
            } else {
                createChoiceSet(AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE, AppLinkDefines.PROGRAMS_PODCASTS_FIRST_CHOICE_ID, programsListNames);
            }
        } else {
            Log.e(TAG, "createProgramChoices:: There is no programs available");
            setCurrentChoiceSetId(0);
            checkIfInitAudio("createProgramChoices");
        }
    }

    /**
     * Refills the program lists from PodcastDAO, recreating them if delete() has cleared them, and
     * drops repeated normalised names so that both lists stay aligned.
     */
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
            if (!programsListNames.contains(title)) {
                programsListNames.add(title);
                programsList.add(item);
            }
        }
    }

    /**
     * Opens the programs menu. If its set is not on the head unit yet, the programs are requested
     * and the mode is saved, so the creation response can call back in and show it. An active set
     * with loaded programs is shown with a help prompt of up to two names. An active set without
     * programs requests them again.
     */
    private void programsButtonPressed(InteractionMode interactionMode) {
        Log.d(TAG, "programsButtonPressed");
        setCurrentChoiceSetId(AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE);
        currentInteractionMode = interactionMode;
        if (!AppLinkProxyManager.getInstance().isChoiceActive(AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE)) {
            Log.e(TAG, "programsButtonPressed: Program ChoiceSet is not created. Creating...");
            pendingInteractiveMode = interactionMode;
            int podcastsSectionIndex = RemoteConfigDAO.getInstance().getPodcastsSectionIndex();
            // No podcasts section at all ends in an alert; a section index pointing to no item
            // leaves the action set only during setup.
            if (podcastsSectionIndex >= 0) {
                StationItem podcastSection = RemoteConfigDAO.getInstance().getSelectedStationDetail()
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
            // Help prompt built like the alternative lives one: the first two names joined by ",
            // ".
            int numItems = Math.min(programsListNames.size(), MAX_HELP_PROGRAM_ITEMS);
            if (numItems > 0) {
                String comma = ", ";
                for (int i = 0; i < numItems; i++) {
                    programsNames = programsNames + programsListNames.get(i) + comma;
                }
                programsNames = programsNames.substring(0, programsNames.length() - comma.length());
            }

            PerformInteraction choiceSet;
            // A split list is shown as all its sets together; otherwise the single programs set is
            // shown.
            if (programsChoiceSetIdsArray != null && programsChoiceSetIdsArray.size() > 0) {
                choiceSet = AppLinkChoiceSetFactory.showChoiceSet(programsChoiceSetIdsArray, messageChoicePlayList,
                        String.format(mContext.getString(R.string.applink_message_help_programList), programsNames), interactionMode, null);
            } else {
                choiceSet = AppLinkChoiceSetFactory.showChoiceSet(AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE, messageChoicePlayList,
                        String.format(mContext.getString(R.string.applink_message_help_programList), programsNames), interactionMode, null);
            }
            AppLinkProxyManager.getInstance().sendRequest(choiceSet);

        } else {
            // This branch reads the section index without checking it for a negative value.
            int podcastsSectionIndex = RemoteConfigDAO.getInstance().getPodcastsSectionIndex();
            StationItem podcastSection = RemoteConfigDAO.getInstance().getSelectedStationDetail()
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
        // Example: with programs base P, choice P + 4 picks programsList index 4, and that
        // program's detail set id is the detail title id plus 4.
        currentChoiceSetPodcastId = choicePosition - AppLinkDefines.PROGRAMS_PODCASTS_FIRST_CHOICE_ID;
        currentProgram = programsList.get(currentChoiceSetPodcastId);
        Log.d(TAG, "Selected Program: " + currentProgram.getTitle());
        // The action moves to its detail form, so that the episode creation response shows the
        // episodes and the later player callbacks feed checkIfPodcastChange.
        if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL);
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_DETAIL_FROM_ALERT);
        }
        // Episodes already loaded for this program are shown at once; otherwise they are
        // downloaded and onSuccessRequestPodcastDetails builds the set.
        if (AppLinkProxyManager.getInstance().isChoiceActive(currentChoiceSetPodcastId + AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_DETAIL_ID_TITLE)) {
            setCurrentChoiceSetId(currentChoiceSetPodcastId + AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_DETAIL_ID_TITLE);
            showProgramsDetailsListChoiceSet();
        } else {
            requestPodcastDetail(currentProgram.getUrlXml());
        }
    }

    /********* Programs Details Methods ********************/
    private void createProgramDetailsChoices() {
        // Builds the detail set for the selected program from the last episodes PodcastDAO
        // returned. The set's choice ids start at the detail base plus the offset from
        // getIdPodcastDetailToStart. With no episodes, an alert is sent and the current set id is
        // reset.
        setCurrentChoiceSetId(currentChoiceSetPodcastId + AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_DETAIL_ID_TITLE);
        reloadDetailsProgram();
        if (isPodcastActive()) {
            checkIfPodcastChange = 0;
            createChoiceSetWithNumber(getCurrentChoiceSetId(), getIdPodcastDetailToStart() + AppLinkDefines.PROGRAMS_PODCASTSDETAIL_FIRST_CHOICE_ID, podcastDetailsNames.get(getCurrentChoiceSetId()), NUM_MAX_ITEMS);
        } else {
            Log.e(TAG, "createProgramDetailsChoices:: There is no podcast details available");
            currentChoiceSetId = 0;
            String messageNoAlternativelives = mContext.getString(R.string.applink_message_nopodcastdetails);
            AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(messageNoAlternativelives));
        }
    }

    /**
     * Clears or creates the episode lists for the current detail set id, then fills them. Episodes
     * with a repeated normalised title are dropped, and each kept episode is tagged with the
     * selected program.
     */
    private void reloadDetailsProgram() {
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
            if (!podcastDetailsNames.get(getCurrentChoiceSetId()).contains(title)) {
                podcastDetailsNames.get(getCurrentChoiceSetId()).add(title);
                podcast.setPodcastProgram(currentProgram);
                podcastDetails.get(getCurrentChoiceSetId()).add(podcast);
            }
        }
    }

    /**
     * Shows the current detail set with its titles passed along, using the mode saved when the
     * program was chosen.
     */
    private void showProgramsDetailsListChoiceSet() {
        String messageChoicePlayList = mContext.getString(R.string.applink_message_choose_programdetailslist);
        String messageChoicePlayHelpList = mContext.getString(R.string.applink_message_help_programdetailslist);
        PerformInteraction choiceSet = AppLinkChoiceSetFactory.showChoiceSet(getCurrentChoiceSetId(), messageChoicePlayList,
                messageChoicePlayHelpList, currentInteractionMode, podcastDetailsNames.get(getCurrentChoiceSetId()));
        AppLinkProxyManager.getInstance().sendRequest(choiceSet);
    }

    /**
     * Reverses the offset used when the set was created. Example: offset 13, base D, choice D + 15
     * gives index 2, stored as item 3.
     */
    private void changeToProgramsDetailListForPosition(int choiceID) {
        int num = getIdPodcastDetailToStart() + AppLinkDefines.PROGRAMS_PODCASTSDETAIL_FIRST_CHOICE_ID;
        Log.d(TAG, "changeToProgramsDetailListForPosition: " + choiceID + " Num: " + num + " - " + getCurrentAction());

        int idSelected = choiceID - num;
        currentSelectedItem = idSelected + 1;
        playPodcast(podcastDetails.get(getCurrentChoiceSetId()).get(idSelected));
        deleteChoiceSet(AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_DETAIL_ID_TITLE);
    }

    /**
     * Steps back one episode in the current detail set. The caller checks that the current episode
     * is not the first.
     */
    private void playPrevPodcastItem() {
        currentSelectedItem--;

        Integer currentPodcastId = getCurrentChoiceSetId();
        ArrayList<PodcastDetail> tempArray = podcastDetails.get(currentPodcastId);
        PodcastDetail podcastDetail = tempArray.get(currentSelectedItem-1);
        playPodcast(podcastDetail);
    }

    /**
     * Next item for podcast or playlist. At the last item the head unit speaks a message instead,
     * and SPEAK keeps the input locked until onSpeakResponse. If neither list is active, the
     * action set by the caller stays in place.
     */
    private void seekShortRightButtonPressed(InteractionMode mode){
        Log.d(TAG, "seekShortRightButtonPressed: ");

        if(isPodcastActive()){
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
     * Starts the repeating forward seek after a second; seekLongRightButtonUp or the end of the
     * track stops it.
     */
    private void seekLongRightButtonPressed(InteractionMode mode){
        Log.d(TAG, "seekLongRightButtonPressed");
        setCurrentSeek(true);
        handlerSeekRight.postDelayed(seekRightRunnable, 1000);
    }

    /**
     * Releasing the button cancels the next step and releases the input lock.
     */
    private void seekLongRightButtonUp(){
        Log.d(TAG, "seekLongRightButtonUp");
        handlerSeekRight.removeCallbacks(seekRightRunnable);
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        setCurrentSeek(false);
    }

    /**
     * Previous item for podcast or playlist. Item 1 speaks the first-item message instead of
     * stepping back.
     */
    private void seekShortLeftButtonPressed(InteractionMode mode) {
        Log.d(TAG, "seekShortLeftButtonPressed");

        if(isPodcastActive()) {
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

    /**
     * Starts the repeating backward seek after a second, as the forward one does.
     */
    private void seekLongLeftButtonPressed(InteractionMode mode){
        Log.d(TAG, "seekLongLeftButtonPressed");

        setCurrentSeek(true);
        handlerSeekLeft.postDelayed(seekLeftRunnable, 1000);
    }

    /**
     * Releasing the button cancels the next backward step and releases the input lock.
     */
    private void seekLongLeftButtonUp(){
        Log.d(TAG, "seekLongLeftButtonUp");
        handlerSeekLeft.removeCallbacks(seekLeftRunnable);
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        setCurrentSeek(false);
    }

    /**
     * Toggles playback from the OK or play/pause button. While offline, no player request is made
     * and an error alert is sent; sendErrorMessage leaves the action at FAIL_TO_CONEXION, which
     * the alert and fail callbacks then handle.
     */
    private void playOrPauseButtonPressed() {
        Log.d(TAG, "playOrPauseButtonPressed: "+isPlaying());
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

    /**
     * Resumes playback. checkIfPlay counts the home screen show, the player start, the PAUSE add
     * and the PLAY delete, and finishes on the fourth. When audio is already playing, no start
     * callback will come, so the step is counted at once. A clock request adds one more response,
     * absorbed by lowering the counter.
     */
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
            // A forced return goes to the live stream, while a normal resume continues whatever
            // the player was playing.
            if (isForceToPlayStreaming()) {
                AudioPlayerDAO.getInstance().playStreamingPlayer();
            } else {
                AudioPlayerDAO.getInstance().continuePlaying();
            }
        } else {
            checkIfPlay++;
        }

        addPauseCommands();
        deletePauseCommands();
        if(playClockIfIsStarted()){
            checkIfPlay--;
        }

    }

    /**
     * Completes a resume on the fourth counted callback. A failed start shows the online text with
     * PLAY offered again under FAIL_TO_CONEXION; success marks playback and releases the action.
     */
    private void checkIfPlay(String from){
        checkIfPlay++;
        Log.d(TAG, "checkIfPlay: "+checkIfPlay+" - From: "+from);
        if(checkIfPlay == 4){

            setForceToPlayStreaming(false);

            setChangeAudio(false);

            // Playback has resumed normally, so the clock goes back to resuming instead of
            // restarting from the full duration.
            isNotStreamingOnStop = false;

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

    /**
     * Turns the PAUSE-id soft button into a pause control: an image when graphics are supported
     * and one exists, otherwise its text. The Show is not sent here, so callers send it
     * afterwards.
     */
    private void setPauseButtonActive() {

        SoftButton btn = lookingForButton(AppLinkDefines.SOFTBUTTONID_PAUSE);

        if(btn == null){
            return;
        }

        String pause = mContext.getString(R.string.applink_button_pause);

        if(!AppLinkProxyManager.getInstance().isGraphicSupported()){
            if(!btn.getText().equalsIgnoreCase(pause)) {
                btn.setText(pause);
            }
        } else {
            Image image = AppLinkButtonFactory.getImageButtonFromID(AppLinkDefines.ApplinkSoftButton.SOFTBUTTONID_PAUSE);
            if(image != null){
                btn.setImage(image);
            } else if(!btn.getText().equalsIgnoreCase(pause)) {
                btn.setText(pause);
            }
        }
    }

    /**
     * Pauses playback. checkIfStop counts the player stop, the PLAY add and the PAUSE delete, and
     * finishes on the third. When no audio is playing, the stop step is counted at once. A changed
     * button or a running clock each add a response, absorbed by lowering the counter.
     */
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
            checkIfStop++;
        }

        addPlayCommands();
        deletePlayCommands();

        if(setPlayButtonActive()){
            Log.d(TAG, "stopPlaying: setPlayButtonActive");
            checkIfStop--;
            AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
        }

        if(pauseClockIfIsStarted()){
            checkIfStop--;
        }

    }

    /**
     * Completes a pause on the third counted callback: playback is marked stopped and input is
     * accepted again.
     */
    private void checkIfStop(String from){
        checkIfStop++;
        Log.d(TAG, "checkIfStop: "+checkIfStop+" - From: "+from);
        if(checkIfStop == 3){
            setPlaying(false);
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    /**
     * Shows the play control after the app became audible again during a pause. When the button
     * was already in that state and no clock is running, PLAY is added to the commands instead.
     */
    private void stopPlayingButtons() {
        Log.d(TAG, "stopPlaying");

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
     * Turns the PAUSE-id soft button into a play control and reports whether it changed. With
     * graphics supported and an image available it always reports true. With text only, it reports
     * true just when the text differs from the play label.
     */
    private boolean setPlayButtonActive(){
        SoftButton btn = lookingForButton(AppLinkDefines.SOFTBUTTONID_PAUSE);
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

    /**
     * Sets the given action, sends the alert and marks an error as sent, so the offline checks in
     * the stop callbacks do not repeat it.
     */
    private void sendErrorMessage(String message, AppLinkDefines.ApplinkActions action){
        setCurrentAction(action);
        AppLinkProxyManager.getInstance().sendRequest(AppLinkAlertFactory.createAlert(message));
        setErrorSend(true);
    }

    /**
     * End-of-episodes alert with yes, no and program list buttons; the answers arrive as custom
     * button presses.
     */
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

    /**
     * Completes the end-of-list stop on the second counted callback. It marks the next resume to
     * restart the clock from the full duration, shows the alert for the list that ended and
     * releases the action, so that the alert's buttons are accepted.
     */
    public void checkIfShowAlertNoMore(String from){
        checkIfShowAlertNoMore++;
        Log.d(TAG, "checkIfShowAlertNoMore: "+checkIfShowAlertNoMore+" - From: "+from);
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

    /**
     * Any exception from the player is logged and swallowed, so teardown and state changes can go
     * on.
     */
    private void stopAudioPlayer() {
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

    /**
     * Stops audio and clears the session state when the head unit disconnects.
     */
    @Override
    public void disconnect(OnHMIStatus notification) {
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);

        stopAudioPlayer();

        finishConexion();
    }

    /**
     * Updates the lock screen for the new HMI level, then replays once an alert answer that
     * arrived while the head unit was not at FULL level.
     */
    @Override
    public void onOnHMIStatus(OnHMIStatus notification){
        LockScreenManager.setHMILevelState(notification.getHmiLevel());

        updateLockScreen();

        // Each replay sets the stored action first, so the flow it starts routes its callbacks the
        // same way as a direct press.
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

    /**
     * The app became audible again. During a pause it only fixes the buttons. Outside setup,
     * playback is resumed if it was stopped for losing audibility; otherwise the pending flag is
     * cleared.
     */
    @Override
    public void onOnHMIStatusAudibleActive(){
        Log.d(TAG, "onOnHMIStatusAudibleActive - ActionButtons: "+getCurrentAction()+" - pendingAudible: "+isPendingAudible()
                +" - playing: "+isPlaying());
        if(isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PAUSE)){
            stopPlayingButtons();
            setPlaying(false);
            setPendingAudible(false);
        } else if(!isCurrentAction(AppLinkDefines.ApplinkActions.INIT) && !isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
            if (isPendingAudible() && !isPlaying()) {
                Log.d(TAG, "onOnHMIStatusAudibleActive - continuePlaying");
                AudioPlayerDAO.getInstance().continuePlaying();
                playClockIfIsStarted();
            } else {
                setPendingAudible(false);
            }
        }
    }

    /**
     * The app is no longer audible. Outside setup, playing audio is stopped and marked pending, so
     * that the stop callback does not treat it as a failure and the next audible callback resumes
     * it.
     */
    @Override
    public void onOnHMIStatusAudibleNotActive(){
        Log.d(TAG, "onOnHMIStatusAudibleNotActive - ActionButtons: "+getCurrentAction()+" - IsPlaying: "+isPlaying());
        if(!isCurrentAction(AppLinkDefines.ApplinkActions.INIT) && !isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
            if(isPlaying()){
                setPendingAudible(true);
                stopAudioPlayer();
                pauseClockIfIsStarted();
            }
        }
    }

    /**
     * Routes each show response to the counter of the current flow. Under HOME_NOPLAYING it stops
     * the clock, which starts the chain that ends on the live stream screen.
     */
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
        // One flow at a time: a command arriving during another action is dropped, not queued.
        if(!isCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION)){
            Log.d(TAG, "No se puede interactuar hasta que haya acabado la acción anterior: "+getCurrentAction());
            return;
        }
        setErrorSend(false);
        switch (notification.getCmdID()) {
            case AppLinkDefines.COMMANDID_HOME:
                setCurrentAction(AppLinkDefines.ApplinkActions.HOME);
                homeButtonPressed();
                break;
            case AppLinkDefines.COMMANDID_STATIONS:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_STATION);
                stationsButtonPressed(mode);
                break;
            case AppLinkDefines.COMMANDID_COUNTRIES:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_COUNTRY);
                countriesButtonPressed(mode);
                break;
            case AppLinkDefines.COMMANDID_ALTERNATIVELIVES:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_ALTERNATIVE);
                alternativeLivesButtonPressed(mode);
                break;
            case AppLinkDefines.COMMANDID_PROGRAMS:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM);
                programsButtonPressed(mode);
                break;
            case AppLinkDefines.COMMANDID_BACK:
                setCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_LEFT);
                seekShortLeftButtonPressed(mode);
                break;
            case AppLinkDefines.COMMANDID_NEXT:
                setCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT);
                seekShortRightButtonPressed(mode);
                break;
            case AppLinkDefines.COMMANDID_PLAY:
                Log.d(TAG, "programs was pressed");
                // PLAY is ignored while already playing, and PAUSE while neither playing nor
                // waiting to become audible again.
                if(isPlaying()){
                    return;
                }
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PLAY);
                continuePlaying();
                break;
            case AppLinkDefines.COMMANDID_PAUSE:
                Log.d(TAG, "programs was pressed");
                if(!isPlaying() && !isPendingAudible()){
                    return;
                }
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_TO_PAUSE);
                stopPlaying();
                break;
            case AppLinkDefines.COMMANDID_PLAYLIST:
                setCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST);
                playListButtonPressed(mode);
                break;
            default:
                break;
        }
    }

    /**
     * Routes add-command responses. Under HOME_NOPLAYING this is the last step of its chain: the
     * grid's current show fills the home screen and the action is released.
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

    /**
     * Routes delete-command responses. During setup the initial commands are added again after the
     * podcast commands are removed; under HOME_NOPLAYING the PLAY command is added next.
     */
    @Override
    public void onDeleteCommandResponse() {
        Log.d(TAG, "onDeleteCommandResponse - Action: " + getCurrentAction());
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
     * Routes subscribe responses to the init, podcast or playlist counters.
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

    /**
     * Routes unsubscribe responses. During setup the OK button is subscribed again; under
     * HOME_NOPLAYING the chain continues by deleting the podcast commands.
     */
    @Override
    public void onUnsubscribeButtonResponse() {
        Log.d(TAG, "onUnsubscribeButtonResponse: " + getCurrentAction());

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

    /**
     * Handles hardware and soft buttons, but only while no action is running. Alert answers act at
     * once at FULL HMI level and are otherwise stored for onOnHMIStatus to replay.
     */
    @Override
    public void onOnButtonPress(OnButtonPress notification) {

        Log.d(TAG, "OnButtonPress: " + getCurrentAction());
        if (isCurrentAction(ApplinkActions.NO_ACTION)) {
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
                                // Yes on an end alert returns to the live stream.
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
                                // No on an end alert goes back to the stream without playing,
                                // through the HOME_NOPLAYING chain started by the loading screen's
                                // show response.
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
            Log.d(TAG, "No se puede interactuar hasta que haya acabado la acción anterior: " + getCurrentAction());
        }
    }

    /**
     * Button-down events need no handling; long presses come through onOnButtonPress.
     */
    @Override
    public void onOnButtonEventDown(OnButtonEvent notification) {
        Log.d(TAG, "onOnButtonEventDown");
    }

    /**
     * Stops a held seek only if one is running, so button-up events from short presses do nothing.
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

    /**
     * Routes choice set creation responses. During setup each counts toward streaming; otherwise
     * the set just created is shown for the flow that asked for it.
     */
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

    /**
     * A timed-out creation still counts during setup, so setup cannot stall on it; otherwise the
     * flow is abandoned and input is accepted again.
     */
    @Override
    public void onCreateInteractionChoiceSetTimeOutResponse(CreateInteractionChoiceSetResponse response) {
        Log.d(TAG, "onCreateInteractionChoiceSetFailureResponse - Action: " + getCurrentAction());

        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            checkIfInitAudio("onCreateInteractionChoiceSetTimeOutResponse");

        } else {
            setCurrentAction(ApplinkActions.NO_ACTION);
            currentChoiceSetId = 0;
            currentInteractionMode = null;
        }

    }

    /**
     * Handled like the timeout: counted during setup, otherwise the flow is dropped.
     */
    @Override
    public void onCreateInteractionChoiceSetFailureResponse(CreateInteractionChoiceSetResponse response) {
        Log.d(TAG, "onCreateInteractionChoiceSetFailureResponse - Action: " + getCurrentAction());

        if (isCurrentAction(ApplinkActions.INIT) || isCurrentAction(ApplinkActions.REINIT)) {
            checkIfInitAudio("onCreateInteractionChoiceSetFailureResponse");

        } else {
            setCurrentAction(ApplinkActions.NO_ACTION);
            currentChoiceSetId = 0;
            currentInteractionMode = null;
        }
    }

    /**
     * During setup, the deletion of the old choice sets triggers their recreation; in change flows
     * the response is counted; otherwise the flow ends.
     */
    @Override
    public void onDeleteInteractionChoiceSetResponse() {
        Log.d(TAG, "onDeleteInteractionChoiceSetResponse: " + getCurrentAction());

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

    /**
     * Maps a selected choice id back to its list by range. The ranges are tested in this order, so
     * each list's base must lie below the next one's.
     */
    @Override
    public void onPerformInteractionResponseSuccess(PerformInteractionResponse response) {
        int choicePosition = response.getChoiceID();
        Log.d(TAG, "onPerformInteractionResponseSuccess: " + choicePosition);

        // The choice ID range tells which list the selection came from
        if (choicePosition >= AppLinkDefines.STATIONS_LIST_FIRST_CHOICE_ID && choicePosition < AppLinkDefines.COUNTRIES_LIST_FIRST_CHOICE_ID) {
            changeToStationForPosition(choicePosition);
        } else if (choicePosition >= AppLinkDefines.COUNTRIES_LIST_FIRST_CHOICE_ID && choicePosition < AppLinkDefines.ALTERNATIVELIST_FIRST_CHOICE_ID) {
            changeToCountryForPosition(choicePosition);
        } else if (choicePosition >= AppLinkDefines.ALTERNATIVELIST_FIRST_CHOICE_ID && choicePosition < AppLinkDefines.PROGRAMS_PODCASTS_FIRST_CHOICE_ID) {
            changeToAlternativeLiveForPosition(choicePosition);
        } else if (choicePosition >= AppLinkDefines.PROGRAMS_PODCASTS_FIRST_CHOICE_ID && choicePosition < AppLinkDefines.PLAYLIST_LIST_FIRST_CHOICE_ID) {
            changeToProgramsListForPosition(choicePosition);
        } else if (choicePosition >= AppLinkDefines.PLAYLIST_LIST_FIRST_CHOICE_ID && choicePosition < AppLinkDefines.PROGRAMS_PODCASTSDETAIL_FIRST_CHOICE_ID) {
            changeToPlayListForPosition(choicePosition);
        } else if (choicePosition >= AppLinkDefines.PROGRAMS_PODCASTSDETAIL_FIRST_CHOICE_ID) {
            changeToProgramsDetailListForPosition(choicePosition);
        }
    }

    // Button actions
    @Override
    public void onPerformInteractionResponseTimeOut(PerformInteractionResponse response) {

        // A menu opened from an end alert that times out falls back to the stream without playing;
        // any other timeout just releases the action.
        Log.d(TAG, "onPerformInteractionResponseTimeOut: " + getCurrentAction());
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

    /**
     * Aborted menus are handled exactly like timed-out ones.
     */
    @Override
    public void onPerformInteractionResponseAborted(PerformInteractionResponse response) {

        Log.d(TAG, "onPerformInteractionResponseAborted: " + getCurrentAction());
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

    /**
     * Failures of menus opened from an alert fall back like a timeout. Detail and playlist
     * failures send a generic error alert but keep their action set.
     */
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

    /**
     * Clock responses are ignored while audibility is pending, because the clock was paused by
     * that path and no flow expects the response.
     */
    @Override
    public void onSetMediaClockTimerResponse() {

        Log.d(TAG, "onSetMediaClockTimerResponse: " + getCurrentAction());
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
                // In the HOME_NOPLAYING chain, the clock stop is followed by removing the seek
                // buttons.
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
                // After a connection or audio failure, the clock response triggers a home update
                // with the program text; its show response is counted by the fail counter.
                getHomeScreen().setMediaTrack(mContext.getString(R.string.applink_message_program));
                AppLinkProxyManager.getInstance().sendRequest(getHomeScreen());
            }
        }
    }

    /**
     * An alert closing during the end-of-podcast action releases it. During HOME, HOME_NOPLAYING
     * and the menus opened from an alert the action is left unchanged, so that those flows
     * continue. Any other action is released.
     */
    @Override
    public void onAlertResponseSuccess() {

        Log.d(TAG, "onAlertResponseSuccess: " + getCurrentAction());
        if (isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST) || isCurrentAction(AppLinkDefines.ApplinkActions.NO_MORE_PODCAST)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.HOME) || isCurrentAction(AppLinkDefines.ApplinkActions.HOME_NOPLAYING) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PLAYLIST_FROM_ALERT) || isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_PROGRAM_FROM_ALERT)) {
            if (isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO) || isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING)) {
                setPlaying(false);
                checkIfAudioChangeFailAbort = 0;
                setHomeFromPodcastDetail(currentPodcast, currentSelectedItem, false, false);
                deletePlayCommands();
                addPlayCommands();
            }
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    /**
     * An alert error releases the end-of-podcast action and any action other than the home,
     * alert-menu and short seek flows, which keep running.
     */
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

    /**
     * Ends the SPEAK state set by the welcome or the first/last item messages.
     */
    @Override
    public void onSpeakResponse() {

        Log.d(TAG, "onSpeakResponse: " + getCurrentAction());
        if (isCurrentAction(AppLinkDefines.ApplinkActions.SPEAK)) {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    /**
     * Routes global properties responses. HOME and HOME_NOPLAYING both go to the home counter; the
     * other flows go to their own counters.
     */
    @Override
    public void onSetGlobalPropertiesResponse() {

        Log.d(TAG, "onSetGlobalPropertiesResponse: " + getCurrentAction());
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
        // The listener is added before the request, so a fast response is not missed; both result
        // callbacks remove it.
        PodcastDAO.getInstance(mContext).addRequestPodcastsListener(this);
        PodcastDAO.getInstance(mContext).requestPodcasts(url);
    }

    /**
     * Downloaded programs are read back from PodcastDAO by createProgramChoices, not from the
     * argument.
     */
    @Override
    public void onSuccessRequestPodcasts(ArrayList<PodcastProgram> podcastPrograms) {
        Log.d(TAG, "onSuccessRequestPodcasts");
        PodcastDAO.getInstance(mContext).removeRequestPodcastsListener(this);
        createProgramChoices();
    }

    /**
     * A failed download shows an error. During setup, init is aborted. During a program menu, a
     * no-programs alert is added and the selection state cleared. Otherwise the action is
     * released.
     */
    @Override
    public void onFailureRequestPodcasts() {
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
            deleteChoiceSet(AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE);
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    /**
     * No network is handled like a failed download.
     */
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
            deleteChoiceSet(AppLinkDefines.CHOICE_PROGRAMS_PODCASTS_ID_TITLE);
        } else {
            setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
        }
    }

    // Requests for podcast Details
    private void requestPodcastDetail(String url) {
        // Registered before the request, like the programs listener; the result callbacks remove
        // it.
        PodcastDAO.getInstance(mContext).addRequestPodcastDetailsListener(this);
        PodcastDAO.getInstance(mContext).requestPodcastDetails(url);
    }

    /**
     * The episodes are read back from PodcastDAO by createProgramDetailsChoices, and the creation
     * response then shows them.
     */
    @Override
    public void onSuccessRequestPodcastDetails(ArrayList<PodcastDetail> podcastDetails) {
        Log.d(TAG, "onSuccessRequestPodcastDetails");
        PodcastDAO.getInstance(mContext).removeReadPodcastDetailsListener(this);
        createProgramDetailsChoices();
    }

    /**
     * Shows an error alert; the current action is not changed here.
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

        // Only a home screen left in the fallback state is refreshed, with the play control shown
        // and no speech.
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

    /**
     * The live stream started. After a pause for audibility it only marks playback. During setup
     * it finishes init when every init step has been counted. In change flows it records success
     * and counts toward the flow's target.
     */
    @Override
    public void onSuccessStreamingPlayerStarted() {

        Log.d(TAG, "onSuccessStreamingPlayerStarted -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction());
        if (isPendingAudible()) {
            setPendingAudible(false);
            setPlaying(true);
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {

            // Same target as checkIfInitAudio: 7 plus the extra station and program sets.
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
                setForceToPlayStreaming(false);
                setChangeAudio(false);
                setPlaying(true);
                NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
                setHomeFromNowPlaying(nowPlaying, true, true);
                setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
            }
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_STATION)) {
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

    /**
     * The live stream failed to start. During setup, init is aborted; in change flows the failure
     * is recorded and counted, so that the flow ends in the failed state. Playback is marked
     * stopped in every case.
     */
    @Override
    public void onFailureStreamingPlayerStarted() {

        Log.d(TAG, "onFailureStreamingPlayerStarted");
        if (isCurrentAction(AppLinkDefines.ApplinkActions.INIT) || isCurrentAction(AppLinkDefines.ApplinkActions.REINIT)) {
            initAudioAbort();
        } else if (isCurrentAction(AppLinkDefines.ApplinkActions.CHANGE_STATION)) {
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

        setPlaying(false);
    }

    /**
     * Decides what a stream stop means. After losing audibility it only marks playback as stopped;
     * during a switch it is expected and ignored. Under HOME it shows the live stream as stopped.
     * During setup or a station or country change it becomes a streaming failure. During a pause
     * it counts toward the stop. Whatever the case, being offline with no error shown yet sends
     * one.
     */
    @Override
    public void onSuccessStreamingPlayerStopped() {

        Log.d(TAG, "onSuccessStreamingPlayerStopped -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction() + " + Error: " + isErrorSend());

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

            // The fallback counts the delete and add responses and the home screen show toward the
            // error alert; with no track to show, the missing show step is counted directly.
            checkIfAudioChangeFailAbort = 0;

            setCurrentAction(FAIL_TO_STREAM_STREAMING);

            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();

            deletePlayCommands();

            addPlayCommands();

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

    /**
     * No network while starting the stream. During setup or a change, the current track is shown
     * stopped under FAIL_TO_CONEXION. A resume is counted as failed. When idle, the play control
     * and online text are shown.
     */
    @Override
    public void onFailureNoNetworkConnection() {

        Log.e(TAG, "onFailureNoNetworkConnection");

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

        } else if (isCurrentAction(ApplinkActions.CHANGE_TO_PLAY)) {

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

        // Only the INIT action skips the update; every other action, REINIT included, refreshes
        // the live stream screen and may speak the welcome.
        if(isCurrentAction(ApplinkActions.INIT) && !isCurrentAction(ApplinkActions.REINIT)) {

        } else {

            setHomeFromCurrentLiveStream(nowPlayingTrack, true, true);
        }
    }

    @Override
    public void onStartAudioPlayerRequest() {
        Log.d(TAG,"onStartAudioPlayerRequest");
    }

    /**
     * Audio player start, used for episodes, playlist items and alternative lives. After lost
     * audibility it only marks playback. During setup nothing is done. Otherwise success is
     * recorded and counted toward the current flow.
     */
    @Override
    public void onSuccessAudioPlayerStarted() {
        Log.d(TAG,"onSuccessAudioPlayerStarted -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction());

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

            if (isPodcastActive()) {
                checkIfPodcastChange("onSuccessAudioPlayerStarted");
            } else {
                checkIfPlaylistChange("onSuccessAudioPlayerStarted");
            }
        }
    }

    /**
     * Audio player start failed: the failure is recorded and counted, so the flow ends showing the
     * item stopped and offering PLAY.
     */
    @Override
    public void onFailureAudioPlayerStarted() {

        Log.d(TAG,"onFailureAudioPlayerStarted -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction());

        // Podcast
        if (isCurrentAction(CHANGE_PROGRAM_DETAIL) || isCurrentAction(CHANGE_PROGRAM_DETAIL_FROM_ALERT)) {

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

    /**
     * A pause during HOME shows the live stream screen and releases the action; playback is marked
     * stopped in every case.
     */
    @Override
    public void onSuccessAudioPlayerPaused() {

        Log.d(TAG,"onSuccessAudioPlayerPaused -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction());

        if (isCurrentAction(ApplinkActions.HOME)) {

            //NOWPLAYING
            setHomeFromCurrentLiveStream(GridDAO.getInstance().nowPlayingShow(), false, false);

            setCurrentAction(NO_ACTION);
        }

        setPlaying(false);
    }

    /**
     * Decides what an audio player stop means, like the streaming version. An unexpected stop
     * while idle is shown as a connection failure. An end of list starts counting toward the
     * alert. Being offline with no error shown yet sends one.
     */
    @Override
    public void onSuccessAudioPlayerStopped() {

        Log.d(TAG,"onSuccessAudioPlayerStopped -  PendingAudible: " + isPendingAudible() + " + Action: " + getCurrentAction()
                + " + Error: " + isErrorSend());

        if (isPendingAudible()) {

            setPlaying(false);

        } else if (isChangeAudio()) {
            Log.d(TAG, "onSuccessStreamingPlayerStopped -  isChangeAudio");

        } else if (isCurrentAction(ApplinkActions.NO_ACTION)) {

            // The action stays at FAIL_TO_CONEXION, so new commands are ignored until an alert or
            // clock callback releases it.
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

            // A stop during an episode change shows that episode as playing and ends the flow.
            setHomeFromPodcastDetail(currentPodcast, currentSelectedItem, true, true);

            setCurrentAction(NO_ACTION);

            setForceToPlayStreaming(false);
            setChangeAudio(false);
            setPlaying(false);

        } else if (isCurrentAction(ApplinkActions.CHANGE_TO_PAUSE)) {

            checkIfStop("onSuccessAudioPlayerStopped");

        } else if (isCurrentAction(ApplinkActions.NO_MORE_PODCAST) || isCurrentAction(ApplinkActions.NO_MORE_PLAYLIST)) {

            // Counts the PLAY add and PAUSE delete toward the alert. A clock stop and a changed
            // button each add a response, absorbed by lowering the counter first.
            checkIfShowAlertNoMore = 0;

            addPlayCommands();

            deletePlayCommands();

            if (LockScreenManager.isHMIFULLLevel() && AppLinkProxyManager.getInstance().isClockActive()) {
                Log.d(TAG, "NO_MORE_PODCAST - setClockStop");
                checkIfShowAlertNoMore--;

                AppLinkProxyManager.getInstance().setClockStop();
            }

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
     * A track finished. When idle, or while a forward seek is held, the next podcast or playlist
     * item starts under SEEK_SHORT_RIGHT; for the last item this ends in the end-of-list alert.
     */
    @Override
    public void onAudioPlayerCompleted() {
        Log.d(TAG,"onAudioPlayerCompleted: " + getCurrentAction());

        //puede ser podcast forward continuo
        if ( (isCurrentAction(ApplinkActions.NO_ACTION)) || (isCurrentAction(ApplinkActions.SEEK_LONG_RIGHT)) ) {

            // Stops any forward step still queued, so it does not seek in the next item.
            if ( handlerSeekRight != null ) {
                handlerSeekRight.removeCallbacks(seekRightRunnable);
            }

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
        // A podcast counts as active only when the current choice set id has a non-empty episode
        // list, so opening any other menu changes the answer.
        Log.d(TAG, "isPodcastActive: " + getCurrentChoiceSetId());
        return (podcastDetails.get(getCurrentChoiceSetId()) != null && podcastDetails.get(getCurrentChoiceSetId()).size() > 0);
    }

    /**
     * True whenever a playlist is loaded, whatever is playing; callers test podcasts first for
     * that reason.
     */
    private boolean isPlayListActive() {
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

    /**
     * Every change of action is logged, which traces the flows through their callbacks.
     */
    public void setCurrentAction(ApplinkActions action) { Log.d(TAG, "setCurrentAction: " + action); this.currentAction = action; }

    /**
     * Plain identity comparison of enum constants.
     */
    private boolean isCurrentAction(ApplinkActions action) {

        boolean same;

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
