package com.valdavio.replicapp.services.applink;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.ford.syncV4.proxy.rpc.Show;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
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
import com.valdavio.replicapp.dao.reader.AppLinkDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.services.applink.factory.AppLinkButtonFactory;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drives the AppLink home screen, buttons, commands and choice sets from the audio player, podcast
 * and grid data, and listens to all of them.
 */
public class AppLinkManager implements AudioPlayerDAO.StreamingPlayerListener,
		AudioPlayerDAO.NowPlayingTrackReaderListener,
		AudioPlayerDAO.AudioPlayerListener,
		AppLinkProxyManager.AppLinkProxyManagerListener, PodcastDAO.RequestPodcastsListener,
		PodcastDAO.RequestPodcastDetailsListener, GridDAO.RequestGridListener {

	private String TAG = "AppLinkManager";

	/**
	 * Seconds moved per seek step. SEEK_TIME_PRESS is the delay in milliseconds between repeated
	 * steps, so a repeating seek covers 30 s every second.
	 */
	private static final int SEEK_TIME_REAL = 30;
	private static final int SEEK_TIME_PRESS = 1000;

	private static final int NUM_MAX_ITEMS = 20;
	private static final int MAX_CHOICESET_ITEMS = 100;

	private static final int MAX_HELP_ALTERNATIVE_ITEMS = 2;
    private static final int MAX_HELP_PROGRAM_ITEMS = 2;

	private Context mContext;
	private ArrayList<AppLinkDefines.ApplinkSoftButton> softButtonsArray;

	private int currentChoiceSetId;

	private int currentSelectedItem;

	// Commands
	private ArrayList<AppLinkDefines.ApplinkCommand> commands;

	// Station
	private ArrayList<StationConfiguration> stationsConfiguration;
	private ArrayList<String> stationsConfigurationNames;

	// Country
	private ArrayList<ApplicationConfiguration> countries;
	private ArrayList<String> countriesNames;

	// Alternative Lives
	private ArrayList<LiveEvent> alternativeLivesList;
	private ArrayList<String> alternativeLivesListNames;

	// PlayList
	private ArrayList<PlaylistItem> playList;
	private ArrayList<String> playListNames;

	// Podcast Programs
	private ArrayList<PodcastProgram> programsList;
	private ArrayList<String> programsListNames;

	// Chapters
	private HashMap<Integer, ArrayList<PodcastDetail>> podcastDetails;
	private HashMap<Integer, ArrayList<String>> podcastDetailsNames;

	private ArrayList<Integer> stationsChoiceSetIdsArray;
	private ArrayList<Integer> programsChoiceSetIdsArray;

	private PodcastDetail currentPodcast;
	private PodcastProgram currentProgram;
	private StationConfiguration currentStationConfigurationChange;
	private ApplicationConfiguration currentCountryConfigurationChange;
	private LiveEvent currentLiveChange;
	private PlaylistItem currentPlayListItem;

	private AppLinkDefines.ApplinkActions currentAction;
	private AppLinkDefines.ApplinkActions pendingActionFromHMI;

	private boolean forceToPlayStreaming = false;
	private boolean playing = false;
	private boolean welcomeNotNeeded = false;
	private boolean currentSeek = false;
	private boolean errorSend = false;
	private boolean pendingAudible = false;
	private boolean changeAudio = false;
	private boolean isNotStreamingOnStop;
	private boolean audioPlayFail;

	private int currentChoiceSetPodcastId = 0;

	private Show homeMessage;
	private boolean homeIsNothing;

	private int numChoiceSetActive;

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

	private InteractionMode pendingInteractiveMode;
	private InteractionMode currentInteractionMode;

	private boolean updateGlobalPropertiesAdding;

	/**
	 * Each run moves SEEK_TIME_REAL seconds forward and reposts itself after SEEK_TIME_PRESS
	 * milliseconds, until the end of the item is reached.
	 */
	Runnable seekRightRunnable = new Runnable() {
		public void run() {
			int seconds = AudioPlayerDAO.getInstance()
					.getCurrentTrackPlayingSeconds();
			int secondsToJump = seconds + SEEK_TIME_REAL;

			if (isPodcastActive()) {
				// currentSelectedItem is 1-based, so the list index is one lower.
				PodcastDetail item = podcastDetails
						.get(getCurrentChoiceSetId()).get(
								currentSelectedItem - 1);
				// The duration string is read as whole seconds; Integer.valueOf throws
				// NumberFormatException when it is not numeric.
				int total_duration = Integer.valueOf(item.getiTunesDuration());
				if (secondsToJump > total_duration)
					secondsToJump = total_duration;

				int scrollable_duration = total_duration - secondsToJump;
				Log.d(TAG, "seekRightRunnable - Seconds: " + seconds
						+ " -SecondsToJump: " + secondsToJump
						+ "- totalDuration: " + total_duration
						+ " - duration: " + scrollable_duration);

				// At 80 s of 120 the jump goes to 110 and the clock shows 10. At 100 s the jump is
				// clamped to 120 and equals the total, so the repeat stops and the next item plays
				// instead.
				if (secondsToJump < total_duration) {
					AudioPlayerDAO.getInstance()
							.seekCurrentTrackToSeconds(secondsToJump);
					setClock(scrollable_duration);

					// delete() nulls the handler, and this check stops the runnable from reposting
					// itself after that.
					if (handlerSeekRight != null) {
						handlerSeekRight.postDelayed(seekRightRunnable,
                                SEEK_TIME_PRESS);
					}
				} else {
					if (handlerSeekRight != null) {
						handlerSeekRight.removeCallbacks(seekRightRunnable);
					}

					setCurrentSeek(false);
					setCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT);
					playNextPodcastItem();
				}

			} else if (isPlayListActive()) {
				// Uses the same 1-based index and clamping as the podcast branch, but takes the
				// duration directly from the playlist item.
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

					setCurrentSeek(false);
					setCurrentAction(AppLinkDefines.ApplinkActions.SEEK_SHORT_RIGHT);
					playNextPlayListItem();
				}
			}
		}
	};

	Runnable seekLeftRunnable = new Runnable() {
		public void run() {
			int seconds = AudioPlayerDAO.getInstance()
					.getCurrentTrackPlayingSeconds();
			// The jump back is clamped at the start of the track, so it never seeks to a negative
			// second.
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

				int audioDuration = Integer.valueOf(podcast.getiTunesDuration());
				if (audioDuration > 0) {
					// The remaining time is read back from the player after the seek, not worked
					// out from the requested value.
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

			// Repeating stops once the start is reached. At 50 s one step goes to 20 and reposts,
			// and the next goes to 0 and stops.
			if (seconds != 0 && handlerSeekLeft != null) {
				handlerSeekLeft.postDelayed(seekLeftRunnable, SEEK_TIME_PRESS);
			}
		}
	};

	/**
	 * new Handler() binds to the Looper of the thread that builds the manager, so both runnables
	 * run on that thread.
	 */
	Handler handlerSeekRight = new Handler();
	Handler handlerSeekLeft = new Handler();

	public AppLinkManager(Context context, boolean startFromAppLink) {
		this.mContext = context;
		initVars();

		AppLinkProxyManager.getInstance().addListener(this);
		Log.d(TAG, "AppLinkManager FromApplink: " + startFromAppLink);

		// When not started from AppLink, the proxy is only told it may connect. Otherwise the
		// proxy connects only if an activation is pending, and the configuration depends on
		// whether it is the first activation.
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
	 * Unlike delete(), this keeps the lists and handlers, so the manager can be configured again.
	 */
	public void reset() {
		homeMessage = null;
        setWelcomeNotNeeded(false);
        setPlaying(false);
        setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);

		removeListeners();
	}

	/**
	 * After this the lists, context and handlers are null, so the manager must not be configured
	 * again.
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

	private void configureAppLink() {
		Log.d(TAG, "configureAppLink");

		if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
			stopAudioPlayer();
		}

        setPlaying(false);

		configureListeners();
		setCurrentAction(AppLinkDefines.ApplinkActions.INIT);

		// Counters and the choice-set id are reset before any request is sent, because the replies
		// to those requests feed checkIfInitAudio.
		currentChoiceSetId = 0;
		checkIfInitAudio = 0;
		// getHomeScreen builds a new Show only when homeMessage is null, so clearing it first
		// forces a fresh loading screen.
		homeMessage = null;
		homeMessage = getHomeScreen();

		fillSoftButtons();
		homeMessage
				.setSoftButtons(AppLinkButtonFactory.getSoftButtons(mContext,
						softButtonsArray));
		AppLinkProxyManager.getInstance().sendRequest(homeMessage);

		setInitialButtons();

		setInitialCommands();

		setInitialChoiceSet();

		updateGlobalPropertiesAdding = true;
		// When this returns true the counter drops by one, so one more checkIfInitAudio call is
		// needed before streaming starts.
		if (updateGlobalProperties(false)) {
			checkIfInitAudio--;
		}
	}

	private void reConfigureAppLink() {
		Log.d(TAG, "reConfigureAppLink");

		// Listeners are removed before configureListeners adds them again, so this manager is not
		// registered twice.
		removeListeners();
        setWelcomeNotNeeded(false);

		if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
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

		refreshInitialButtons();

		refreshInitialCommands();

		// Reconfiguring always needs one extra count compared with a first configuration, because
		// this decrement is unconditional.
		checkIfInitAudio--;

		refreshInitialChoiceSet();

		updateGlobalPropertiesAdding = true;
		if (updateGlobalProperties(false)) {
			checkIfInitAudio--;
		}
	}

	private void refreshInitialButtons() {
		// If a seek button is still registered, both seek buttons are deleted. Otherwise no
		// deletion is sent, so the step is counted here to keep the total unchanged.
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

	private void setInitialButtons() {
		AppLinkProxyManager.getInstance().addButtons(fillInitialButtons());
	}

	private ArrayList<ButtonName> fillInitialButtons() {
		ArrayList<ButtonName> buttons = new ArrayList<>();
		buttons.add(ButtonName.OK);
		return buttons;
	}

	private void refreshInitialCommands() {
		setInitialCommands();

		// The podcast commands are deleted when any of home, back or next is active. Otherwise the
		// step is counted directly.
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

	private void refreshInitialChoiceSet() {
		AppLinkProxyManager.getInstance().deleteChoiceSet();
	}

	private void setInitialChoiceSet() {
		createStationsChoiceSet();
		createCountriesChoiceSet();
		createPlayListChoiceSet();
		createProgramChoiceSet();
	}

	// Requests streaming once every expected initialisation step has been counted
	private void checkIfInitAudio(String from) {
		// The counter is set to zero by configureAppLink and reConfigureAppLink before any request
		// is sent, and it only counts upward from there.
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

		// Streaming is requested only when the counter equals this target exactly, so calls past
		// it never request it again. Each id beyond the first in either choice-set id list raises
		// the target by one; 3 station ids and 2 program ids give 7 + 2 + 1 = 10.
		checkIvalue = 7 + aditionalStationsChoicesets + aditionalProgramsChoicesets;

		if (checkIfInitAudio == checkIvalue) {
			setPendingAudible(false);
			AudioPlayerDAO.getInstance().requestPlayStreaming();
		}
	}

	/**
	 * Resets the abort counter and marks a streaming failure, so the third
	 * checkIfAudioChangeFailAbort call sends the streaming error.
	 */
	private void initAudioAbort() {
		checkIfAudioChangeFailAbort = 0;

		setCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING);

		NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance()
				.getCurrentPlayingTrack();
		setHomeFromNowPlaying(nowPlaying, false, false);

		// Play commands are deleted before they are added again, so they are not registered twice.
		deletePlayCommands();
		addPlayCommands();
	}

	/**
	 * The error message is sent only on exactly the third call. Only initAudioAbort sets the
	 * counter back to zero, so later calls send nothing.
	 */
	public void checkIfAudioChangeFailAbort(String from) {
		checkIfAudioChangeFailAbort++;
		Log.d(TAG, "checkIfAudioChangeFailAbort: " + checkIfAudioChangeFailAbort + " - From: " + from);
		if (checkIfAudioChangeFailAbort == 3) {

			if (isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO)) {
				sendErrorMessage(mContext.getString(R.string.applink_message_error_audio), AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_AUDIO);
			} else if (isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING)) {
				sendErrorMessage(mContext.getString(R.string.applink_message_error_streaming), AppLinkDefines.ApplinkActions.FAIL_TO_STREAM_STREAMING);
			} else if ( isCurrentAction(AppLinkDefines.ApplinkActions.FAIL_TO_CONEXION)) {
				sendErrorMessage(mContext.getString(R.string.applink_message_error_conexion), AppLinkDefines.ApplinkActions.FAIL_TO_CONEXION);
			}

			// The action goes back to NO_ACTION even when the current action matched none of the
			// failure cases.
			setCurrentAction(AppLinkDefines.ApplinkActions.NO_ACTION);
		}
	}

	private void updateLockScreen() {
		// Establcemos el valor del lockscreen
		LockScreenStatus lockScreenStatus = LockScreenManager.checkLockScreen();
		AppLinkDAO.getInstance().updateLockScreen(lockScreenStatus);
	}

	/**
	 * Lists are cleared but kept, unlike in delete(), so a later configureAppLink can fill them
	 * again.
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

	private Show getHomeScreen() {

		if (homeMessage == null) {
			homeMessage = new Show();
			homeMessage.setMainField1("");
			homeMessage.setMainField2("");
			homeMessage.setMediaTrack("Cargando");
		}

		return homeMessage;
	}

	private void configureListeners() {
		Log.d(TAG, "configureListeners");

		AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);
		AudioPlayerDAO.getInstance().addNowPlayingTrackReaderListener(this);
		AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
		GridDAO.getInstance().addListener(this);
	}
}
