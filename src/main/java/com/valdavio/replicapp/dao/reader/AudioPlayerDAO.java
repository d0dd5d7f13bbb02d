/*
 * Coordinates all audio playback in the app through one shared instance: a TritonPlayer for
 * mount-based live streams and an AudioPlayer for on-demand tracks, .pls playlists and external
 * stream URLs. requestPlayStreaming either picks a low-delay mount or walks the selected station's
 * sources in the order MOUNT1, MOUNT2, EXTERNAL, MOUNT3. The players' state callbacks then update
 * the shared flags audioIsPlaying and mainStreamIsPlaying, notify the registered listener lists
 * and send PLAY_AUDIO and END_AUDIO events. On a stream error the same source may be replayed
 * within a window of about 120 seconds, after which the next source is tried on the UI thread.
 * Audio focus changes duck, stop or resume playback, and initialize must run before playback
 * starts, since it creates the listener lists and fetches the AudioManager.
 */
package com.valdavio.replicapp.dao.reader;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.player.AudioPlayer;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.player.StreamingPlayList;
import com.valdavio.replicapp.dao.model.settings.StationConfiguration;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncStreamingPlayListReader;
import com.valdavio.replicapp.services.RemoteControlReceiver;
import com.valdavio.replicapp.utils.CrashlyticsUtils;
import com.brivalor.player.MediaPlayer;
import com.brivalor.player.TritonPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the callback interfaces of its own AudioPlayer, the streaming player, platform audio
 * focus, the grid and station-change readers and the playlist reader, so every playback event
 * funnels into this one object. Most callbacks branch on mainStreamIsPlaying to decide whether
 * streaming or audio listeners are told.
 */
public class AudioPlayerDAO extends AbsSingleBase<AudioPlayerDAO> implements AudioPlayer.AudioPlayerListener, MediaPlayer.OnCuePointReceivedListener,
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnStateChangedListener, GridDAO.RequestGridListener,
        AsyncStreamingPlayListReader.AsyncStreamingPlayListReaderListener, RemoteConfigDAO.RequestChangeStationListener {

    private final static String TAG = "AudioPlayerDAO";
    /**
     * Held between requestPlsFile and its result callback; replaced on each new .pls request.
     */
    private AsyncStreamingPlayListReader asyncStreamingPlayListReader;

    /**
     * Callbacks about the live stream, whichever player carries it; external streams report here
     * through AudioPlayer events while mainStreamIsPlaying is true.
     */
    public interface StreamingPlayerListener {
        void onStartStreamingPlayerRequest();
        void onSuccessStreamingPlayerStarted();
        void onFailureStreamingPlayerStarted();
        void onSuccessStreamingPlayerStopped();
        void onFailureNoNetworkConnection();
    }

    /**
     * Mostly fired for on-demand playback; playStreamingPlayer also uses
     * onSuccessAudioPlayerStopped when audio focus is refused.
     */
    public interface AudioPlayerListener {
        void onStartAudioPlayerRequest();
        void onSuccessAudioPlayerStarted();
        void onSuccessAudioPlayerPaused();
        void onSuccessAudioPlayerStopped();
        void onFailureAudioPlayerStarted();
        void onAudioPlayerCompleted();

    }

    /**
     * Receives the elapsed seconds of the current on-demand track once per tick, on the Timer's
     * background thread.
     */
    public interface UpdatePlayingSeekBarListener {
        void onUpdateSeekBar(int seconds);
    }

    /**
     * Told when a track cue arrives or a main-stream AudioPlayer starts; the track passed may be
     * null when no usable metadata was found.
     */
    public interface NowPlayingTrackReaderListener {
        void onSuccessUpdateNowPlayingTrack(NowPlayingTrack nowPlayingTrack);
    }

    /**
     * Told ahead of a stream start or resume that the user asked for, before the request itself
     * runs.
     */
    public interface StreamingPlayerFromUserInteractionListener {
        void onUserRequestedStreaming();
    }

    /**
     * Identifies which source of the selected station is in use. The fallback order comes from
     * getNextStreamingWithCurrentStreaming, not from the order declared here: MOUNT3 is tried
     * after EXTERNAL.
     */
    public enum StreamingType {
        STREAMING_UNINITIALIZED,
        STREAMING_MOUNT1,
        STREAMING_MOUNT2,
        STREAMING_MOUNT3,
        STREAMING_EXTERNAL,
        NO_STREAMING_AVAILABLE
    }

    /**
     * Upper bound on timeSinceStartRetryingStreaming, which the retry timer raises once per
     * second, so error retries stop after roughly 120 seconds.
     */
    private static final int MAX_STREAMING_RETRY = 120;

    /**
     * Volume used while ducked for a transient focus loss; END_DUCK_VOLUME restores full volume.
     */
    private static final float START_DUCK_VOLUME = 0.5f;
    private static final float END_DUCK_VOLUME = 1.0f;

    /**
     * Lazily created by getInstance and cleared by remove.
     */
    private static AudioPlayerDAO INSTANCE = null;
    /**
     * Single background thread used for the delayed replay after a stream error, so replays run
     * off the UI thread and one at a time.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    /**
     * Player for mount-based streams; rebuilt for each mount and released in resetStreamingPlayer
     * or clearStreamingPlayer.
     */
    private TritonPlayer streamingPlayer;
    /**
     * Player for on-demand tracks and external streams; replaced on each initAudioPlayer call.
     */
    private AudioPlayer audioPlayer = null;
    private ArrayList<StreamingPlayerListener> streamingPlayerListeners;
    private ArrayList<AudioPlayerListener> audioPlayerListeners;
    private ArrayList<NowPlayingTrackReaderListener> nowPlayingTrackReaderListeners;
    private ArrayList<UpdatePlayingSeekBarListener> updatePlayingSeekBarListeners;
    private ArrayList<StreamingPlayerFromUserInteractionListener> streamingPlayerFromUserInteractionListeners;
    private AudioManager audioManager;
    private ComponentName mRemoteControlResponder;
    /**
     * Set when a duckable focus loss lowered the volume, so the next focus gain knows to restore
     * it.
     */
    private boolean playerIsDuck = false;
    /**
     * True while either player should be sounding; togglePlaying uses it alone to choose between
     * stop and resume.
     */
    public volatile boolean audioIsPlaying;
    /**
     * True when the live stream, not an on-demand track, owns playback; most callbacks branch on
     * it. It stays true after a stream is stopped, so continuePlaying resumes the stream rather
     * than a track.
     */
    public volatile boolean mainStreamIsPlaying;
    private volatile boolean isRequestingStreaming;
    private volatile boolean isChangingStation;
    private volatile boolean isExternalStreaming;
    /**
     * Set when playback stopped because of a focus loss or a refused focus request; the next
     * AUDIOFOCUS_GAIN resumes and clears it, and a fresh requestPlayStreaming also clears it.
     */
    private volatile boolean continueAfterFocusLost;
    /**
     * Lets the streaming PLAY_AUDIO event go out once per play session; playStreamingPlayer
     * re-arms it unless the call is a refresh, and the PLAYING state clears it after sending.
     */
    private volatile boolean shouldCallOmnitureStreamingInit;
    private boolean audioStoppedByUser = false;
    private boolean resetAudioPlayer = false;
    private boolean autoPlay = true;
    /**
     * Set by setShouldReloadPlayingTrack; getCurrentPlayingTrack then refetches from the grid
     * once, unless the track came from a cue point.
     */
    private volatile boolean shouldReloadCurrentTrack;
    /**
     * True when currentPlayingTrack came from stream cue-point metadata; such a track is not
     * replaced by a grid reload in getCurrentPlayingTrack.
     */
    private volatile boolean currentTrackIsCuePoint;
    /**
     * Set when the stream reached PLAYING before the grid was loaded; onSuccessRequestGrid sends
     * the deferred event and clears it.
     */
    private volatile boolean pendingStreamingOmnitureCall;
    /**
     * Becomes true on the first requestPlayStreaming; only initialize sets it back to false.
     */
    private boolean streamingPreviouslyStarted = false;
    /**
     * Counts retry seconds; null when no retry window is open, which is how the error handler
     * knows to start one.
     */
    private Timer retryStreamingTimer;
    private int timeSinceStartRetryingStreaming;
    /**
     * Set by shouldRetryStreaming once the window has run out; a pending delayed replay then
     * cancels the timer instead of playing.
     */
    private boolean retryStreamingReachedTimeout = false;
    /**
     * Set by stops and pauses so that late error callbacks do not retry; new streaming players and
     * streaming play calls clear it again.
     */
    private boolean retryStreamingCanceled = false;
    private Timer currentTrackPlayingTimer;
    /**
     * Elapsed seconds of the on-demand track, raised by the playing timer and overwritten by
     * seeks.
     */
    private int currentTrackPlayingSeconds;
    private int currentTrackMaxSeconds;
    /**
     * Source chosen by updateNextStreamingIdentifier for the selected station: a mount or an
     * external URL, or empty when none is chosen.
     */
    private String currentStreamingIdentifier;
    private String currentStreamingMountname;
    /**
     * Position in the source fallback chain; STREAMING_UNINITIALIZED means the next request starts
     * again from MOUNT1.
     */
    private StreamingType currentStreamingType;
    private NowPlayingTrack currentPlayingTrack;
    /**
     * Activity whose UI thread runs the switch to the next source once retries are spent, and
     * whose presence gates the on-demand PLAY_AUDIO event.
     */
    private HomePageActivity homeActivity;

    /**
     * Private so the only instance comes from getInstance.
     */
    private AudioPlayerDAO() {
    }

    /**
     * Creates the listener lists and fetches the AudioManager from the held context, so it must
     * run before any playback call; until then the add and remove methods silently do nothing
     * because the lists are null. It also resets all flags and the source chain and registers for
     * grid and station-change callbacks.
     */
    @Override
    public void initialize() {
        streamingPlayerListeners = new ArrayList<StreamingPlayerListener>();
        audioPlayerListeners = new ArrayList<AudioPlayerListener>();
        nowPlayingTrackReaderListeners = new ArrayList<NowPlayingTrackReaderListener>();
        updatePlayingSeekBarListeners = new ArrayList<UpdatePlayingSeekBarListener>();
        streamingPlayerFromUserInteractionListeners = new ArrayList<StreamingPlayerFromUserInteractionListener>();
        audioManager = (AudioManager) mWeakContext.get().getSystemService(Context.AUDIO_SERVICE);
        // Names the receiver class that media button events are routed to while this object holds
        // audio focus.
        mRemoteControlResponder = new ComponentName(mWeakContext.get().getPackageName(), RemoteControlReceiver.class.getName());
        isRequestingStreaming = false;
        isChangingStation = false;
        isExternalStreaming = false;
        continueAfterFocusLost = false;
        shouldCallOmnitureStreamingInit = true;
        shouldReloadCurrentTrack = false;
        currentTrackIsCuePoint = false;
        pendingStreamingOmnitureCall = false;
        streamingPreviouslyStarted = false;
        currentStreamingIdentifier = "";
        currentStreamingMountname = "";
        currentStreamingType = StreamingType.STREAMING_UNINITIALIZED;

        GridDAO.getInstance().addListener(this); // GridDAO add listener
        RemoteConfigDAO.getInstance().addChangeStationListener(this);// RemoteConfigDAO add listener change station
    }

    /**
     * Must be set before a stream error exhausts its retries, since the switch to the next source
     * runs on this activity's UI thread.
     */
    public void setHomeActivity(HomePageActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    /**
     * Creates the instance under the class lock on first call, without initializing it, so callers
     * still need initialize before playback. If construction throws, the error is logged and null
     * is returned.
     */
    public static AudioPlayerDAO getInstance() {
        synchronized (AudioPlayerDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new AudioPlayerDAO();
                } catch (Exception e) {
                    INSTANCE = null;
                    Log.e(TAG, "AudioPlayerDAO.getInstance() @ " + e.getMessage());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Lets callers check for an instance without creating one, as getInstance would.
     */
    public static boolean isInstanceInit() {
        return INSTANCE != null;
    }

    /**
     * Releases the streaming player and dismisses the audio player, then drops the instance so the
     * next getInstance builds a fresh, uninitialized one.
     */
    public void remove() {
        resetAudio();
        INSTANCE = null;
    }

    /**
     * Ignores duplicates, so each streaming listener hears each event once.
     */
    public void addStreamingPlayerListener(StreamingPlayerListener listener) {
        if (streamingPlayerListeners != null && !streamingPlayerListeners.contains(listener)) {
            streamingPlayerListeners.add(listener);
        }
    }

    public void removeStreamingPlayerListener(StreamingPlayerListener listener) {
        if (streamingPlayerListeners != null && streamingPlayerListeners.contains(listener)) {
            streamingPlayerListeners.remove(listener);
        }
    }

    /**
     * No duplicate check here; callers can use containsAudioPlayerListener first to avoid double
     * callbacks.
     */
    public void addAudioPlayerListener(AudioPlayerListener listener) {
        if (audioPlayerListeners != null) {
            audioPlayerListeners.add(listener);
        }
    }

    /**
     * False before initialize, when the list does not exist yet.
     */
    public boolean containsAudioPlayerListener(AudioPlayerListener listener) {
        return audioPlayerListeners != null ? audioPlayerListeners.contains(listener) : false;
    }

    public void removeAudioPlayerListener(AudioPlayerListener listener) {
        if (audioPlayerListeners != null && audioPlayerListeners.contains(listener)) {
            audioPlayerListeners.remove(listener);
        }
    }

    public void addNowPlayingTrackReaderListener(NowPlayingTrackReaderListener listener) {
        if (nowPlayingTrackReaderListeners != null) {
            nowPlayingTrackReaderListeners.add(listener);
        }
    }

    public void removeNowPlayingTrackReaderListener(NowPlayingTrackReaderListener listener) {
        if (nowPlayingTrackReaderListeners != null && nowPlayingTrackReaderListeners.contains(listener)) {
            nowPlayingTrackReaderListeners.remove(listener);
        }
    }

    public void addUpdatePlayingSeekBarListener(UpdatePlayingSeekBarListener listener) {
        if (updatePlayingSeekBarListeners != null) {
            updatePlayingSeekBarListeners.add(listener);
        }
    }

    public void removeUpdatePlayingSeekBarListener(UpdatePlayingSeekBarListener listener) {
        if (updatePlayingSeekBarListeners != null && updatePlayingSeekBarListeners.contains(listener)) {
            updatePlayingSeekBarListeners.remove(listener);
        }
    }

    public void addStreamingPlayerFromUserInteractionListener(StreamingPlayerFromUserInteractionListener listener) {
        if (streamingPlayerFromUserInteractionListeners != null) {
            streamingPlayerFromUserInteractionListeners.add(listener);
        }
    }

    public void removeStreamingPlayerFromUserInteractionListener(StreamingPlayerFromUserInteractionListener listener) {
        if (updatePlayingSeekBarListeners != null && streamingPlayerFromUserInteractionListeners.contains(listener)) {
            streamingPlayerFromUserInteractionListeners.remove(listener);
        }
    }

    /**
     * Same as requestPlayStreaming, but every user-interaction listener is told first, so the UI
     * can react before any streaming callback arrives.
     */
    public void requestPlayStreamingFromUserInteraction() {
        // Inform UI of user interaction which is starting streaming
        if (streamingPlayerFromUserInteractionListeners != null) {
            for (StreamingPlayerFromUserInteractionListener aListener : streamingPlayerFromUserInteractionListeners) {
                aListener.onUserRequestedStreaming();
            }
        }
        requestPlayStreaming(); // após a notificação ir para o request streaming
    }

    /**
     * Starts or confirms the live stream. An on-demand player is dismissed first; if the stream is
     * already the active, playing mode, listeners simply hear success again and no player is
     * rebuilt. Otherwise a low-delay mount is used when LowDelayDAO allows it, or the next station
     * source in the fallback chain is started, with failure reported when none is left.
     */
    public void requestPlayStreaming() {
        Log.d(TAG, "requestPlayStreaming");
        // A deliberate request supersedes any pending resume after a focus loss.
        continueAfterFocusLost = false;
        streamingPreviouslyStarted = true;
        // Coming from on-demand playback, the AudioPlayer is dismissed rather than paused, so its
        // track cannot resume alongside the stream.
        if (isPlayingMainStream() == false) {
            stopAudioPlayer(false, true);
        } else if (audioIsPlaying == true) {
            // Streaming is already playing
            if (isChangingStation == true) {
            }
            if (streamingPlayerListeners != null) {
                for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                    streamingPlayerListeners.get(i).onSuccessStreamingPlayerStarted();
                }
            }
            return;
        }

        // Requesting the Player
        currentPlayingTrack = null;
        // Set before the player is built so every state callback that follows is routed to the
        // streaming listeners.
        mainStreamIsPlaying = true;
        isRequestingStreaming = true;

        //Inject value delay
        RemoteConfigDAO.getInstance().getSelectedStation();
        // Low delay is used only when LowDelayDAO wants it shown, has a non-empty mount and the
        // user has not stopped it.
        if (LowDelayDAO.getInstance().shouldAppearLowDelay() && LowDelayDAO.getInstance().getLowDelayMount() != null && !LowDelayDAO.getInstance().getLowDelayMount().equalsIgnoreCase("") && !LowDelayDAO.getInstance().isStoppedByUser() ) {
            // Start streaming LowDelay

            isExternalStreaming = false;
            int valueDelay = LowDelayDAO.getInstance().getValueLowDelay();
            // -1 from LowDelayDAO means no value was chosen, so the station's default delay is
            // used; any other value, 0 included, is passed on unchanged.
            if (valueDelay == -1) {
                valueDelay = RemoteConfigDAO.getInstance().getSelectedStationDetail().getDefaultLowDelayValue();
            }
            // The same low-delay mount string serves as both mount and display name.
            String mount = LowDelayDAO.getInstance().getLowDelayMount();
            String mountName = LowDelayDAO.getInstance().getLowDelayMount();
            initStreamingDelayPlayer(mount, mountName, valueDelay);


            // Records that the low-delay mount is active; the standard mount branch below sets it
            // back to false.
            LowDelayDAO.getInstance().setIsLowDelayMounted(true);
        } else {

            // Start standard streaming
            String currentStreamingIdentifier = getCurrentStreamingIdentifier();
            // Read after getCurrentStreamingIdentifier on purpose: that call may advance the chain
            // and rewrite the mount-name field, so reading it first would pair a new mount with
            // the old name.
            String currentStreamingMountname = this.currentStreamingMountname;

            // NO_STREAMING_AVAILABLE means every source of the station was tried or empty;
            // listeners hear failure and the type is left as is, so later requests fail the same
            // way until a stop, success or station change resets the chain.
            if (currentStreamingType == StreamingType.NO_STREAMING_AVAILABLE) {
                if (streamingPlayerListeners != null) {
                    for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                        streamingPlayerListeners.get(i).onFailureStreamingPlayerStarted();
                    }
                }
            } else if (currentStreamingType == StreamingType.STREAMING_MOUNT1 || currentStreamingType == StreamingType.STREAMING_MOUNT2 || currentStreamingType == StreamingType.STREAMING_MOUNT3) {
                // Mount sources go through the streaming player; listeners hear that a request
                // started only after the player was built and asked to play.
                isExternalStreaming = false;
                LowDelayDAO.getInstance().setIsLowDelayMounted(false);
                initStreamingPlayer(currentStreamingIdentifier, currentStreamingMountname);

                if (streamingPlayerListeners != null) {
                    for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                        streamingPlayerListeners.get(i).onStartStreamingPlayerRequest();
                    }
                }
            } else if (currentStreamingType == StreamingType.STREAMING_EXTERNAL) {
                // External URLs are played by AudioPlayer; this flag makes stop, play and duck go
                // to that player while the main stream is active.
                isExternalStreaming = true;
                initExternalStreamingPlayer(currentStreamingIdentifier);
                if (streamingPlayerListeners != null) {
                    for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                        streamingPlayerListeners.get(i).onStartStreamingPlayerRequest();
                    }
                }
            } else {
                // Reached with STREAMING_UNINITIALIZED, which remains when no station is selected;
                // the chain is reset so the next request starts from the top.
                if (streamingPlayerListeners != null) {
                    for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                        streamingPlayerListeners.get(i).onFailureStreamingPlayerStarted();
                    }
                }
                clearCurrentStreamingType();
            }
        }
    }

    /**
     * Lets callers learn whether playback stopped for focus reasons and is waiting to come back on
     * the next focus gain.
     */
    public boolean continueAfterFocusLost() {
        return continueAfterFocusLost;
    }

    /**
     * Fetches and parses the playlist in the background; the result arrives through
     * onSuccessfulExecuteStreamingPlayListReader or onFailureExecuteStreamingPlayListReader.
     */
    public void requestPlsFile(String urlStreaming) {
        asyncStreamingPlayListReader = new AsyncStreamingPlayListReader(this, mWeakContext.get());
        asyncStreamingPlayListReader.execute(urlStreaming);
    }

    /**
     * Plays the first entry of the parsed playlist.
     */
    @Override
    public void onSuccessfulExecuteStreamingPlayListReader(StreamingPlayList streamingPlayList) {
        Log.d(TAG, "onSuccessfulExecuteStreamingPlayListReader");
        String urlStreaming = streamingPlayList.getFilesArray().get(0);
        // initAudioPlayer normally built the player already; one is created here if it was cleared
        // while the playlist loaded, as reloadPlayerForNewStation does, and only then is autoPlay
        // applied.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setAutoPlay(autoPlay);
            audioPlayer.addAudioPlayerListener(this);
        }

        audioPlayer.start(urlStreaming);
    }

    /**
     * A playlist that cannot be read goes through the same path as a player that failed to start,
     * so listeners and error reporting behave alike.
     */
    @Override
    public void onFailureExecuteStreamingPlayListReader() {
        Log.d(TAG, "onFailureExecuteStreamingPlayListReader");
        onFailureAudioPlayerStarted();
    }

    /**
     * Switches to on-demand playback of one track. Whatever plays now is stopped first, and the
     * flags are flipped before the player is built so its callbacks reach the audio listeners; a
     * track without a URL only resets audioIsPlaying.
     */
    public void requestPlayAudioWithTrack(NowPlayingTrack audioTrack) {
        Log.d(TAG, "requestPlayAudioWithTrack");

        if (audioIsPlaying == true) {
            if (isPlayingMainStream() == true) {
                stopStreamingPlayer();
            } else {
                stopAudioPlayer(false);
            }
        }

        mainStreamIsPlaying = false;
        audioIsPlaying = true;

        if (audioTrack != null && audioTrack.getTrackUrl() != null) {
            currentPlayingTrack = audioTrack;
            currentTrackIsCuePoint = false;
            initAudioPlayer(audioTrack.getTrackUrl());
            // The seek counter restarts from zero; the timer itself starts only when the player
            // reports it started.
            currentTrackPlayingSeconds = 0;
            currentTrackMaxSeconds = audioTrack.getDuration();
        } else {
            audioIsPlaying = false;
        }
    }

    /**
     * Decides by audioIsPlaying alone, for both the stream and on-demand tracks.
     */
    public void togglePlaying() {
        Log.d(TAG, "togglePlaying");
        if (isPlayingAudio() == true) {
            stopPlaying();
        } else {
            continuePlaying();
        }
    }

    /**
     * Stops without releasing the streaming player, so continuePlaying can restart it.
     */
    public void stopPlaying() {
        Log.d(TAG, "stopPlaying");
        stopPlayingAndClearPlayer(false);
    }

    /**
     * With didClearPlayer the streaming player is also released; on-demand audio is always only
     * paused.
     */
    public void stopPlayingAndClearPlayer(boolean didClearPlayer) {
        Log.d(TAG, "stopPlayingAndClearPlayer");
        audioIsPlaying = false;
        // Resetting the chain here makes the next requestPlayStreaming begin at MOUNT1 again.
        clearCurrentStreamingType();
        if (isPlayingMainStream() == true) {
            if (didClearPlayer == true) {
                clearStreamingPlayer();
            } else {
                stopStreamingPlayer();
            }
        } else {
            pauseAudioPlayer();
        }
    }

    /**
     * Detaches this object before releasing, so the old player cannot report states into the next
     * session; used right before a new player is built and by resetAudio.
     */
    private void resetStreamingPlayer() {
        Log.d(TAG, "resetStreamingPlayer");
        if (streamingPlayer != null) {
            streamingPlayer.setOnStateChangedListener(null);
            streamingPlayer.setOnCuePointReceivedListener(null);
            streamingPlayer.release();
            streamingPlayer = null;
        }
    }

    /**
     * Like continuePlaying, but first tells the user-interaction listeners when the stream is the
     * active mode; resuming a track tells them nothing.
     */
    public void continuePlayingFromUserInteraction() {
        // Inform UI of user interaction which is starting streaming
        if (isPlayingMainStream() == true && streamingPlayerFromUserInteractionListeners != null) {
            for (StreamingPlayerFromUserInteractionListener aListener : streamingPlayerFromUserInteractionListeners) {
                aListener.onUserRequestedStreaming();
            }
        }
        continuePlaying(false);
    }

    public void continuePlaying() {
        continuePlaying(false);
    }

    /**
     * Resumes whichever mode mainStreamIsPlaying names and tells the matching listeners a request
     * started. willRefreshStreamingPlayer is passed on so a refresh does not repeat the streaming
     * PLAY_AUDIO event.
     */
    public void continuePlaying(boolean willRefreshStreamingPlayer) {
        Log.d(TAG, "continuePlaying");
        if (isPlayingMainStream() == true) {
            if (streamingPlayerListeners != null) {
                for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                    streamingPlayerListeners.get(i).onStartStreamingPlayerRequest();
                }
            }
            playStreamingPlayer(willRefreshStreamingPlayer);
        } else {
            if (audioPlayerListeners != null) {
                for (int i = 0; i < audioPlayerListeners.size(); i++) {
                    (audioPlayerListeners.get(i)).onStartAudioPlayerRequest();
                }
            }
            playAudioPlayer();
        }
    }

    /**
     * Refetches from the grid when no track is known, or once after setShouldReloadPlayingTrack
     * while the stream plays a track not taken from a cue point. The reload flag is cleared even
     * when the grid returns nothing, so a failed reload is not repeated on the next call.
     */
    public NowPlayingTrack getCurrentPlayingTrack() {
        if (currentPlayingTrack == null || (shouldReloadCurrentTrack == true && currentTrackIsCuePoint == false && isPlayingMainStream() == true)) {
            NowPlayingTrack track = GridDAO.getInstance().nowPlayingShow();
            if (track != null) {
                currentPlayingTrack = track;
                currentTrackIsCuePoint = false;
            }
            shouldReloadCurrentTrack = false;
        }
        return currentPlayingTrack;
    }

    /**
     * Moves the seek counter too, so the playing timer continues from the new position; seeking to
     * 90 makes the next tick report 91.
     */
    public void seekCurrentTrackToSeconds(int seconds) {
        Log.d(TAG, "seekCurrentTrackToSeconds");
        currentTrackPlayingSeconds = seconds;
        if (audioPlayer != null) {
            audioPlayer.seekTo(seconds);
        }
    }

    /**
     * Fills in the grid show only when no track is known and the show has a non-empty album name;
     * an existing track is never replaced here.
     */
    public void updateNowPlayingTrack() {
        Log.d(TAG, "updateNowPlayingTrack");
        if (currentPlayingTrack == null) {
            NowPlayingTrack track = GridDAO.getInstance().nowPlayingShow();
            if (track != null && track.getTrackAlbumName() != null && !track.getTrackAlbumName().equalsIgnoreCase("")) {
                currentPlayingTrack = track;
                currentTrackIsCuePoint = false;
            }
        }
    }

    /**
     * Cancels any running timer first, so only one raises the counter. Ticks start after one
     * second and repeat every second on the Timer's own thread; three ticks after a start from
     * zero report 3.
     */
    public void startCurrentTrackPlayingTimer() {
        Log.d(TAG, "startCurrentTrackPlayingTimer");
        stopCurrentTrackPlayingTimer();
        currentTrackPlayingTimer = new Timer();
        currentTrackPlayingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handleCurrentTrackPlayingTimerUpdate();
            }
        }, 1000, 1000);
    }

    /**
     * The field keeps the cancelled timer; cancelling it again on the next start does no harm.
     */
    public void stopCurrentTrackPlayingTimer() {
        Log.d(TAG, "stopCurrentTrackPlayingTimer");
        if (currentTrackPlayingTimer != null) {
            currentTrackPlayingTimer.cancel();
        }
    }

    /**
     * Runs on the timer thread, so seek-bar listeners are called off the UI thread.
     */
    public void handleCurrentTrackPlayingTimerUpdate() {
        Log.d(TAG, "handleCurrentTrackPlayingTimerUpdate");
        currentTrackPlayingSeconds += 1;
        if (updatePlayingSeekBarListeners != null) {
            for (int i = 0; i < updatePlayingSeekBarListeners.size(); i++) {
                updatePlayingSeekBarListeners.get(i).onUpdateSeekBar(currentTrackPlayingSeconds);
            }
        }
    }

    // Triton listeners

    @Override
    public void onCuePointReceived(MediaPlayer player, Bundle cuePoint) {
        // Takes track metadata from the stream itself. Only cues of type track are used, and not
        // for talking-radio stations. A cue with an album name becomes the current track and is
        // marked as a cue point; otherwise the grid show is used if it has an album name.
        Log.d(TAG, "onCuePointReceived");
        if (cuePoint != null) {
            String type = cuePoint.getString("cue_type");
            if ("track".equals(type)) {
                boolean isTalkingRadio = SettingsDAO.getInstance().isTalkingRadio();
                if (isTalkingRadio == false) {
                    NowPlayingTrack newPlayingTrack = new NowPlayingTrack(cuePoint);
                    if (newPlayingTrack.getTrackAlbumName() != null && !newPlayingTrack.getTrackAlbumName().equalsIgnoreCase("")) {
                        currentPlayingTrack = newPlayingTrack;
                        currentTrackIsCuePoint = true;
                    } else {
                        NowPlayingTrack track = GridDAO.getInstance().nowPlayingShow();
                        if (track != null && track.getTrackAlbumName() != null && !track.getTrackAlbumName().equalsIgnoreCase("")) {
                            currentPlayingTrack = track;
                            currentTrackIsCuePoint = false;
                        }
                    }

                    // Listeners are told even when neither the cue nor the grid gave an album
                    // name, in which case they receive the previous track or null.
                    if (nowPlayingTrackReaderListeners != null) {
                        for (int i = 0; i < nowPlayingTrackReaderListeners.size(); i++) {
                            nowPlayingTrackReaderListeners.get(i).onSuccessUpdateNowPlayingTrack(currentPlayingTrack);
                        }
                    }

                }
            } else if ("ad".equals(type)) {
            } else if ("sweeper".equals(type)) {
            }
        }
    }

    /**
     * Maps the streaming player's states, as labelled in the branches below, onto the shared flags
     * and listeners: errors lead to timed retries and then to the next source, playing sends
     * events and closes the retry window, stopped informs listeners, and connecting clears the
     * track. Outside the main-stream mode, error, playing and stopped states only reset the
     * request flags.
     */
    @Override
    public void onStateChanged(MediaPlayer player, int playerState) {
        Log.d(TAG, "onMediaPlayerStateChanged");
        final MediaPlayer playerAux = player;
        // After an error any pending station change counts as finished.
        if (playerState == 202) {
            // ERROR !!!!
            Log.d("onPlayerStateChanged", "** ERROR STREAMING **");
            isRequestingStreaming = false;
            if (isChangingStation == true) {
                isChangingStation = false;
            }
            // No retry when on-demand audio owns playback or a stop or pause already cancelled
            // retries.
            if (isPlayingMainStream() == false || retryStreamingCanceled == true) {
                // Nothing to do
            } else {
                // The first error of a burst opens the retry window; later errors reuse it, so the
                // 120-second limit counts from the first failure.
                if (retryStreamingTimer == null) {
                    startRetryStreamingTimer();
                }
                // Should try to recreate streaming player
                if (shouldRetryStreaming() == true) {
                    // Must reconnect and start the player
                    Log.d("onPlayerStateChanged", "playerdidChangeState - Reconnecting");
                    // Only this error code triggers a delayed reconnection
                    if (player.getErrorCode() == 217) {
                        // Replays the same player after two seconds on the worker thread. By then
                        // the window may have timed out or a stop may have cancelled retries, and
                        // in that case the timer is closed instead of replaying.
                        Runnable r = new Runnable() {
                            public void run() {
                                if (retryStreamingReachedTimeout == false && retryStreamingCanceled == false) {
                                    playerAux.play();
                                } else {
                                    cancelRetryStreamingTimer();
                                }
                            }
                        };
                        worker.schedule(r, 2, TimeUnit.SECONDS);
                    }
                } else {
                    // if has more than one streaming url, it have to auto reconnect one of them.
                    Activity parentActivity = homeActivity;

                    // Runs once the window is spent. Example: the first error opens the window; an
                    // error arriving when the count has reached 120 fails shouldRetryStreaming, so
                    // the source is reported and the chain moves on, e.g. from MOUNT2 to EXTERNAL.
                    parentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // stopStreamingPlayer sets retryStreamingCanceled. initStreamingPlayer
                            // clears it again when the next source is built, so the new source
                            // gets its own retry window. The player reports its stop later,
                            // so the failed stream is marked stopped here, or requestPlayStreaming
                            // would take it for playing and build no player for the next source.
                            stopStreamingPlayer();
                            audioIsPlaying = false;
                            cancelRetryStreamingTimer();
                            // The mount error is reported only while a station is selected.
                            StationConfiguration currentStation = RemoteConfigDAO.getInstance().getSelectedStation();
                            if (currentStation != null) {
                                reportMountError(mWeakContext.get(), currentStreamingIdentifier, currentStreamingIdentifier);
                            }

                            // Advances the chain before requesting, so requestPlayStreaming builds
                            // the next source rather than the failed one; swapping these two calls
                            // would replay the failed source.
                            updateNextStreamingIdentifier();
                            requestPlayStreaming();
                        }
                    });

                }
            }
        } else if (playerState == 203) {
            // PLAYING !!
            Log.d("onPlayerStateChanged", "** PLAYING STREAMING **");
            isRequestingStreaming = false;
            if (isPlayingMainStream() == false) {
                // not main stream
            } else {
                audioIsPlaying = true;
                // Updating the player track
                if (currentPlayingTrack == null) {
                    // A track already known from a cue point or the grid is kept; the grid is
                    // asked only when none is set, and only a show with an album name is taken.
                    NowPlayingTrack track = GridDAO.getInstance().nowPlayingShow();
                    if (track != null && track.getTrackAlbumName() != null && !track.getTrackAlbumName().equalsIgnoreCase("")) {
                        currentPlayingTrack = track;
                        currentTrackIsCuePoint = false;
                    }
                }

                // The new station is now audible, so the change is complete.
                if (isChangingStation == true) {
                    isChangingStation = false;
                }

                boolean gridSectionIsEnabled = RemoteConfigDAO.getInstance().isGridAvailable();
                boolean isGridAvailable = GridDAO.getInstance().isGridAvailable();
                // With the grid section enabled but the grid not yet loaded, the event is deferred
                // to onSuccessRequestGrid, which first fills in the track from the grid.
                if (gridSectionIsEnabled == true && isGridAvailable == false) {
                    // Must wait for the grid to be available before sending the play event
                    pendingStreamingOmnitureCall = true;
                } else {
                    // Send the streaming play event
                    String trackName = "";
                    if (currentPlayingTrack != null) {
                        trackName = currentPlayingTrack.getCueTitle();
                    }
                    // Sent only while the held context still exists and is either the Application
                    // or an Activity; either way shouldCallOmnitureStreamingInit limits it to once
                    // per play session.
                    if (mWeakContext.get() != null) {
                        if (mWeakContext.get() instanceof Application) {
                            if (shouldCallOmnitureStreamingInit == true) {
                                OmnitureDAO.sendStaticsForEventAudio("PLAY_AUDIO", OmnitureDAO.getProperty("player"), "", trackName, "streaming", trackName, OmnitureDAO.getOmniturePlayer(), OmnitureDAO.getOmnitureStreamingAudio(), "0", "", "anonimo");

                                shouldCallOmnitureStreamingInit = false;
                            }
                        } else if (mWeakContext.get() instanceof Activity) {
                            if ((HomePageActivity) mWeakContext.get() != null) {
                                if (shouldCallOmnitureStreamingInit == true) {
                                    OmnitureDAO.sendStaticsForEventAudio("PLAY_AUDIO", OmnitureDAO.getProperty("player"), "", trackName, "streaming", trackName, OmnitureDAO.getOmniturePlayer(), OmnitureDAO.getOmnitureStreamingAudio(), "0", "", "anonimo");

                                    shouldCallOmnitureStreamingInit = false;
                                }
                            }
                        }
                    }
                }

                if (streamingPlayerListeners != null) {
                    for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                        streamingPlayerListeners.get(i).onSuccessStreamingPlayerStarted();
                    }
                }

                ////////////// Tracking Trust ///////////////
                LogTrustDAO logTrustDAO = LogTrustDAO.getInstance(mWeakContext.get());
                logTrustDAO.initTrack();
                ////////////// Tracking Apptentive ///////////////
                try {
                    // Errors from this tracker are swallowed so the retry timer is still closed
                    // and the chain reset below.
                    AppTentiveStreamDAO.getInstance(mWeakContext.get()).initTrack(homeActivity, false, false, "");
                } catch (Exception e) {
                }

                // Success closes the retry window and resets the chain, so a later failure starts
                // again at 0 seconds and a later request at MOUNT1.
                cancelRetryStreamingTimer();
                clearCurrentStreamingType();
            }
        } else if (playerState == 205) {
            // STOPPED !!!
            Log.d("onPlayerStateChanged", "*** STOPPED STREAMING ***");
            isRequestingStreaming = false;
            if (isPlayingMainStream() == false) {
                // not main stream
            } else {
                // A stop ends the session: listeners and trackers are told, and the chain restarts
                // from MOUNT1 on the next request.
                audioIsPlaying = false;

                if (streamingPlayerListeners != null) {
                    for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                        streamingPlayerListeners.get(i).onSuccessStreamingPlayerStopped();
                    }
                }

                ////////////// Tracking Trust ///////////////
                LogTrustDAO logTrustDAO = LogTrustDAO.getInstance(mWeakContext.get());
                logTrustDAO.stopTrack();

                ////////////// Tracking Apptentive ///////////////
                AppTentiveStreamDAO.getInstance(mWeakContext.get()).stopTrack();

                clearCurrentStreamingType();
            }
        } else if (playerState == 201) {
            // CONNECTING !!!
            currentPlayingTrack = null;
            // The track cleared on connecting makes the following PLAYING state fetch the current
            // grid show.
            Log.d("onPlayerStateChanged", "** CONNECTING STREAMING **");
        }
    }

    // Triton helpers

    public void initStreamingPlayer(String tritonmount, String tritonmountname) {
        // Builds a new streaming player for one mount and starts it. A missing name falls back to
        // the mount itself. The previous player is released first, and retryStreamingCanceled is
        // cleared so this mount gets its own retry window.
        Log.d(TAG, "initStreamingPlayer");
        if (tritonmountname == null || tritonmountname.isEmpty()) {
            tritonmountname = tritonmount;
        }

        // Extra targeting values passed with the stream request inside the settings bundle.
        HashMap<String, String> streamParamsExtra = new HashMap<String, String>();
        streamParamsExtra.put("csegid", "1010");

        Bundle settings = new Bundle();
        settings.putString("station_broadcaster", "Example Broadcaster");
        settings.putString("station_mount", tritonmount);
        settings.putString("station_name", tritonmountname);
        settings.putBoolean("targeting_location_tracking_enabled", true);
        settings.putSerializable("targeting_params", streamParamsExtra);
        resetStreamingPlayer();
        streamingPlayer = new TritonPlayer(mWeakContext.get(), settings);
        streamingPlayer.setOnCuePointReceivedListener(this);
        streamingPlayer.setOnStateChangedListener(this);
        retryStreamingCanceled = false;
        // playStreamingPlayer requests audio focus and only then calls play.
        playStreamingPlayer();
    }

    /**
     * Same as initStreamingPlayer, with the delay chosen in requestPlayStreaming added to the
     * settings under low_delay.
     */
    public void initStreamingDelayPlayer(String tritonmount, String tritonmountname, int delay) {
        Log.d(TAG, "refreshDelayStreamingPlayer");
        if (tritonmountname == null || tritonmountname.isEmpty()) {
            tritonmountname = tritonmount;
        }

        HashMap<String, String> streamParamsExtra = new HashMap<String, String>();
        streamParamsExtra.put("csegid", "1010");

        Bundle settings = new Bundle();
        settings.putString("station_broadcaster", "Example Broadcaster");
        settings.putString("station_mount", tritonmount);
        settings.putString("station_name", tritonmountname);
        settings.putBoolean("targeting_location_tracking_enabled", true);
        settings.putSerializable("targeting_params", streamParamsExtra);
        settings.putInt("low_delay", delay);
        resetStreamingPlayer();
        streamingPlayer = new TritonPlayer(mWeakContext.get(), settings);
        streamingPlayer.setOnCuePointReceivedListener(this);
        streamingPlayer.setOnStateChangedListener(this);
        retryStreamingCanceled = false;
        playStreamingPlayer();
    }

    /**
     * External URLs, including .pls playlists, go through AudioPlayer rather than the streaming
     * player.
     */
    public void initExternalStreamingPlayer(String streamingUrl) {
        Log.d(TAG, "initExternalStreamingPlayer");
        initAudioPlayer(streamingUrl);
    }

    public void playStreamingPlayer() {
        playStreamingPlayer(false);
    }

    /**
     * Plays the existing streaming player once audio focus is granted. Without a player, or for an
     * external stream, it falls back to requestPlayStreaming to build one. When focus is refused,
     * the audio listeners hear stopped, the player is stopped and continueAfterFocusLost is set so
     * the next focus gain tries again.
     */
    public void playStreamingPlayer(boolean willRefreshStreamingSession) {
        // A refresh keeps the PLAY_AUDIO event from being sent again; a normal play re-arms it.
        shouldCallOmnitureStreamingInit = !willRefreshStreamingSession;

        Log.d(TAG, "playStreamingPlayer");
        if (isExternalStreaming == false) {
            if (streamingPlayer == null) {
                requestPlayStreaming();
            } else {
                // Playing again reopens retries that an earlier stop had cancelled.
                retryStreamingCanceled = false;
                audioIsPlaying = true;
                mainStreamIsPlaying = true;
                int audioFocusRequestGranted = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (audioFocusRequestGranted == (AudioManager.AUDIOFOCUS_REQUEST_GRANTED)) {
                    streamingPlayer.play();
                    Log.d(TAG, "AUDIOFOCUS_REQUEST_GRANTED");
                } else {
                    Log.d(TAG, "AUDIOFOCUS_REQUEST_NOT_GRANTED");

                    if (audioPlayerListeners != null) {
                        for (int i = 0; i < audioPlayerListeners.size(); i++) {
                            Log.d(TAG, "onSuccessAudioPlayerStopped");
                            (audioPlayerListeners.get(i)).onSuccessAudioPlayerStopped();
                        }
                    }
                    streamingPlayer.stop();
                    continueAfterFocusLost = true;
                }
            }
        } else {
            // External streams go back through requestPlayStreaming, which only reports success if
            // the stream is already playing.
            requestPlayStreaming();
        }
    }

    /**
     * Stops the active stream without releasing anything. With no streaming player there will be
     * no STOPPED callback, so listeners are told directly. Clearing the track and cancelling
     * retries keeps late error callbacks from reconnecting.
     */
    public void stopStreamingPlayer() {
        Log.d(TAG, "stopStreamingPlayer");
        if (isExternalStreaming == false) {
            if (streamingPlayer != null) {
                streamingPlayer.stop();
            } else {
                if (streamingPlayerListeners != null) {
                    for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                        streamingPlayerListeners.get(i).onSuccessStreamingPlayerStopped();
                    }
                }
            }
        } else {
            // External streams live in AudioPlayer, which is paused with its clear flag set.
            stopAudioPlayer(true);
        }

        currentPlayingTrack = null;
        retryStreamingCanceled = true;
    }

    /**
     * Stops, then releases the streaming player, detaching listeners first so the released player
     * reports nothing more here. A later play finds no player and rebuilds one through
     * requestPlayStreaming.
     */
    public void clearStreamingPlayer() {
        Log.d(TAG, "clearStreamingPlayer");
        stopStreamingPlayer();
        if (streamingPlayer != null) {
            streamingPlayer.setOnStateChangedListener(null);
            streamingPlayer.setOnCuePointReceivedListener(null);
            streamingPlayer.release();
            streamingPlayer = null;
        }
    }

    /**
     * Builds a fresh AudioPlayer for a URL, but only when audio focus is granted; otherwise
     * nothing happens and no listener is told. The old player is dismissed and detached first, and
     * .pls URLs are fetched and parsed before playback starts.
     */
    public void initAudioPlayer(String urlStreaming) {
        Log.d(TAG, "initAudioPlayer");
        int audioFocusRequestGranted = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusRequestGranted == (AudioManager.AUDIOFOCUS_REQUEST_GRANTED)) {
            // Media buttons are routed to the app while it holds focus; a permanent focus loss
            // unregisters them.
            audioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
            stopAudioPlayer(false, true);
            if (audioPlayer != null) {
                audioPlayer.removeAudioPlayerListener(this);
                audioPlayer.dismiss();
                audioPlayer = null;
            }

            audioPlayer = new AudioPlayer();
            audioPlayer.addAudioPlayerListener(this);

            // A URL ending in .pls is a playlist; the AudioPlayer starts later with its first
            // entry.
            boolean shouldRequestPlsFile = urlStreaming.endsWith(".pls");
            if (shouldRequestPlsFile == true) {
                requestPlsFile(urlStreaming);
            } else {
                audioPlayer.start(urlStreaming);
            }
        }
    }


    /**
     * Resumes the existing AudioPlayer only with audio focus; with a refused request or no player,
     * state is left unchanged and no listener is told.
     */
    public void playAudioPlayer() {
        int audioFocusRequestGranted = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusRequestGranted == (AudioManager.AUDIOFOCUS_REQUEST_GRANTED)) {
            Log.d(TAG, "playAudioPlayer");
            if (audioPlayer != null) {
                audioPlayer.continuePlaying();
                audioIsPlaying = true;
            }
        }
    }

    /**
     * Pauses on-demand or external audio and stops the seek timer; the audio listeners and the
     * tracker are told here only for on-demand playback.
     */
    private void pauseAudioPlayer() {
        Log.d(TAG, "pauseAudioPlayer");
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        // Cancels retries as every stop does, so a late stream error after this pause does not
        // reconnect.
        retryStreamingCanceled = true;
        stopCurrentTrackPlayingTimer();
        audioIsPlaying = false;

        if (isPlayingMainStream() == false) {
            if (audioPlayerListeners != null) {
                for (int i = 0; i < audioPlayerListeners.size(); i++) {
                    (audioPlayerListeners.get(i)).onSuccessAudioPlayerStopped();
                }
            }
            ////////////// Tracking Apptentive ///////////////
            AppTentiveStreamDAO.getInstance(mWeakContext.get()).stopTrack();
        }
    }

    /**
     * Used by remove to free both players.
     */
    private void resetAudio() {
        resetStreamingPlayer();
        stopAudioPlayer(false, true);
    }

    public void stopAudioPlayer(boolean didClearPlayer) {
        Log.d(TAG, "stopAudioPlayer");
        stopAudioPlayer(didClearPlayer, false);
    }

    /**
     * shouldDismissPlayer dismisses the AudioPlayer outright; otherwise it is paused with
     * didClearPlayer passed on. Either way the seek timer stops and audioIsPlaying is cleared.
     */
    public void stopAudioPlayer(boolean didClearPlayer, boolean shouldDismissPlayer) {
        Log.d(TAG, "stopAudioPlayer");
        if (audioPlayer != null) {
            if (shouldDismissPlayer == true) {
                audioPlayer.dismiss();
            } else {
                audioPlayer.pause(didClearPlayer);
            }
        }
        stopCurrentTrackPlayingTimer();
        audioIsPlaying = false;
    }

    // android AudioFocus handler

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Reacts to platform focus changes: a duckable loss lowers the volume, a transient or
        // permanent loss stops playback and remembers to resume, and a gain resumes and restores
        // the volume.
        Log.d(TAG, "onAudioFocusChange");
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            // Ducking applies only while something plays, so a gain restores volume only when it
            // was lowered.
            boolean isPlaying = isPlayingAudio();
            if (isPlaying == true) {
                playerIsDuck = true;
                playerDuck(true);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
            boolean isPlaying = isPlayingAudio();
            if (isPlaying == true) {
                Log.d(TAG, "onAudioFocusChange: IS PLAYING");
                // Set before stopPlaying so the next AUDIOFOCUS_GAIN resumes what was playing.
                continueAfterFocusLost = true;
                stopPlaying();
            } else {
                Log.d(TAG, "onAudioFocusChange: IS NOT PLAYING");
            }
            // On a permanent loss, media buttons and focus are released even when nothing was playing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                audioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
                audioManager.abandonAudioFocus(this);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN");
            // Regaining focus routes media buttons back to the app.
            audioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
            if (continueAfterFocusLost == true) {
                // Resumes the mode named by mainStreamIsPlaying; the flag is cleared afterwards so
                // a later gain does not resume again.
                continuePlaying();
                Log.d(TAG, "onAudioFocusChange: CONTINUE AFTER FOCUS LOST");
                continueAfterFocusLost = false;
            }
            // Full volume returns only if this object lowered it.
            if (playerIsDuck == true) {
                playerIsDuck = false;
                playerDuck(false);
            }
        }
    }

    /**
     * Sets half volume when on and full volume when off. The streaming player is used only for
     * mount streams; external streams and on-demand tracks are ducked through AudioPlayer.
     */
    public synchronized void playerDuck(boolean on) {
        float diminishedVolume = (on == true) ? START_DUCK_VOLUME : END_DUCK_VOLUME;
        if (isPlayingMainStream() && !isExternalStreaming) {
            // Streaming Player
            if (streamingPlayer != null) {
                streamingPlayer.setVolume(diminishedVolume);
            }
        } else {
            // Audio Player
            if (audioPlayer != null) {
                audioPlayer.setVolume(diminishedVolume);
            }
        }
    }

    // audioPlayer listener handling

    public void onSuccessAudioPlayerStarted() {
        // Called by AudioPlayer for both on-demand tracks and external streams;
        // mainStreamIsPlaying decides which branch runs.
        Log.d(TAG, "onSuccessAudioPlayerStarted");

        audioIsPlaying = true;
        isRequestingStreaming = false;
        // On-demand: start the seek timer, send PLAY_AUDIO with the track's title, album and
        // duration only when homeActivity is set, and notify the audio listeners.
        if (mainStreamIsPlaying == false) {
            startCurrentTrackPlayingTimer();
            if(homeActivity != null) {
                OmnitureDAO.sendStaticsForEventAudio("PLAY_AUDIO", OmnitureDAO.getProperty("player"), "", currentPlayingTrack.getCueTitle(), "aod", currentPlayingTrack.getTrackAlbumName(), OmnitureDAO.getOmniturePlayer(), OmnitureDAO.getOmnitureStreamingAudio(), String.valueOf(currentPlayingTrack.getDuration()), "", "anonimo");
            }

            if (audioPlayerListeners != null) {
                for (int i = 0; i < audioPlayerListeners.size(); i++) {
                    audioPlayerListeners.get(i).onSuccessAudioPlayerStarted();
                }
            }
            ////////////// Tracking Trust ///////////////
            LogTrustDAO logTrustDAO = LogTrustDAO.getInstance(mWeakContext.get());
            logTrustDAO.initTrack();


        } else {
            // External main stream: the grid show becomes the current track, possibly null, and
            // the streaming and now-playing listeners are told.
            NowPlayingTrack track = GridDAO.getInstance().nowPlayingShow();
            currentPlayingTrack = track;
            currentTrackIsCuePoint = false;


            if (isChangingStation == true) {
                isChangingStation = false;
            }

            if (streamingPlayerListeners != null) {
                for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                    streamingPlayerListeners.get(i).onSuccessStreamingPlayerStarted();
                }
            }
            ////////////// Tracking Trust ///////////////
            LogTrustDAO logTrustDAO = LogTrustDAO.getInstance(mWeakContext.get());
            logTrustDAO.initTrack();

            if (nowPlayingTrackReaderListeners != null) {
                for (int i = 0; i < nowPlayingTrackReaderListeners.size(); i++) {
                    nowPlayingTrackReaderListeners.get(i).onSuccessUpdateNowPlayingTrack(currentPlayingTrack);
                }
            }
        }
    }

    /**
     * Pausing an external stream reaches streaming listeners as a stop; on-demand pauses reach
     * audio listeners as pauses.
     */
    public void onSuccessAudioPlayerPaused() {
        Log.d(TAG, "onSuccessAudioPlayerPaused");
        audioIsPlaying = false;
        if (isPlayingMainStream() == true) {
            if (streamingPlayerListeners != null) {
                for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                    streamingPlayerListeners.get(i).onSuccessStreamingPlayerStopped();
                }
            }
            ////////////// Tracking Trust ///////////////
            LogTrustDAO logTrustDAO = LogTrustDAO.getInstance(mWeakContext.get());
            logTrustDAO.stopTrack();
        } else {
            System.out.println("**** onSuccessAudioPlayerPaused ****");
            if (audioPlayerListeners != null) {
                for (int i = 0; i < audioPlayerListeners.size(); i++) {
                    audioPlayerListeners.get(i).onSuccessAudioPlayerPaused();
                }
            }
        }

        ////////////// Tracking Apptentive ///////////////
        AppTentiveStreamDAO.getInstance(mWeakContext.get()).stopTrack();
    }

    /**
     * Detaches this object from the player so it sends no further events here, then reports the
     * stop to the listeners of the active mode.
     */
    public void onSuccessAudioPlayerStopped() {
        Log.d(TAG, "onSuccessAudioPlayerStopped");
        audioIsPlaying = false;
        if (audioPlayer != null) {
            audioPlayer.removeAudioPlayerListener(this);
        }

        if (isPlayingMainStream() == true) {
            audioIsPlaying = false;
            if (streamingPlayerListeners != null) {
                for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                    streamingPlayerListeners.get(i).onSuccessStreamingPlayerStopped();
                }
            }
        } else {
            if (audioPlayerListeners != null) {
                for (int i = 0; i < audioPlayerListeners.size(); i++) {
                    audioPlayerListeners.get(i).onSuccessAudioPlayerStopped();
                }
            }
        }

        ////////////// Tracking Apptentive ///////////////
        AppTentiveStreamDAO.getInstance(mWeakContext.get()).stopTrack();

    }

    /**
     * Reports a failed start to the listeners of the active mode and sends an error report: the
     * track URL for on-demand playback, the station's external stream URL for the main stream. The
     * AudioPlayer is detached so it sends nothing more here.
     */
    public void onFailureAudioPlayerStarted() {
        Log.d(TAG, "onFailureAudioPlayerStarted");

        if (audioPlayer != null) {
            audioPlayer.removeAudioPlayerListener(this);
        }

        audioIsPlaying = false;
        isRequestingStreaming = false;

        // Keep the failed track to report its url
        NowPlayingTrack failedTrack = currentPlayingTrack;
        currentPlayingTrack = null;

        if (mainStreamIsPlaying == false) {
            if (audioPlayerListeners != null) {
                for (int i = 0; i < audioPlayerListeners.size(); i++) {
                    audioPlayerListeners.get(i).onFailureAudioPlayerStarted();
                }
            }
            if (failedTrack != null) {
                reportUrlError(mWeakContext.get(), failedTrack.getTrackUrl());
            }
        } else {
            if (streamingPlayerListeners != null) {
                for (int i = 0; i < streamingPlayerListeners.size(); i++) {
                    streamingPlayerListeners.get(i).onFailureStreamingPlayerStarted();
                }
            }
            // On the main stream only an external source reaches here, since mount streams use the
            // streaming player.
            StationConfiguration currentStation = RemoteConfigDAO.getInstance().getSelectedStation();
            if (currentStation != null) {
                reportStreamingUrlError(mWeakContext.get(), currentStation.getExternalStreaming());
            }
        }
    }

    /**
     * Ends an on-demand track: the seek timer stops, the position returns to 0 so a replay starts
     * from the beginning, END_AUDIO is sent with the track's details, or with empty values and a
     * duration of 0 when no track is known, and the audio listeners are told.
     */
    public void onAudioPlayerCompleted() {
        Log.d(TAG, "onAudioPlayerCompleted");
        stopCurrentTrackPlayingTimer();
        audioIsPlaying = false;
        seekCurrentTrackToSeconds(0);
        if (currentPlayingTrack != null) {
            OmnitureDAO.sendStaticsForEventAudio("END_AUDIO", OmnitureDAO.getProperty("player"), "", currentPlayingTrack.getCueTitle(), "aod", currentPlayingTrack.getTrackAlbumName(), OmnitureDAO.getOmniturePlayer(), OmnitureDAO.getOmnitureStreamingAudio(), String.valueOf(currentPlayingTrack.getDuration()), "", "anonimo");
        } else {
            OmnitureDAO.sendStaticsForEventAudio("END_AUDIO", OmnitureDAO.getProperty("player"), "", "", "aod", "", OmnitureDAO.getOmniturePlayer(), OmnitureDAO.getOmnitureStreamingAudio(), String.valueOf(0), "", "anonimo");
        }

        if (audioPlayerListeners != null) {
            for (int i = 0; i < audioPlayerListeners.size(); i++) {
                audioPlayerListeners.get(i).onAudioPlayerCompleted();
            }
        }
    }

    /**
     * Restarts playback on a newly selected station. isChangingStation stays set until the new
     * stream plays or fails. Both players are dropped so the next request builds new ones, and the
     * chain is reset so the new station starts from MOUNT1.
     */
    public void reloadPlayerForNewStation() {
        Log.d(TAG, "reloadPlayerForNewStation");
        this.isChangingStation = true;
        stopPlayingAndClearPlayer(true);
        this.streamingPlayer = null;
        this.audioPlayer = null;
        this.currentStreamingType = StreamingType.STREAMING_UNINITIALIZED;
        requestPlayStreaming();
    }

    public void cancelPreviousRequests() {
        Log.d(TAG, "cancelPreviousRequests");
    }

    // RequestGridListener
    @Override
    public void onSuccessRequestGrid() {
        // Once the grid arrives, fills in a missing track and sends any streaming PLAY_AUDIO event
        // that was deferred because the grid was missing when the stream started.
        Log.d(TAG, "onSuccessRequestGrid");
        if (currentPlayingTrack == null) {
            NowPlayingTrack track = GridDAO.getInstance().nowPlayingShow();
            if (track != null) {
                currentPlayingTrack = track;
                currentTrackIsCuePoint = false;
            }
        }

        if (pendingStreamingOmnitureCall == true) {
            // Send the pending streaming play event
            String trackName = "";
            if (currentPlayingTrack != null) {
                trackName = currentPlayingTrack.getCueTitle();
            }
            OmnitureDAO.sendStaticsForEventAudio("PLAY_AUDIO", OmnitureDAO.getProperty("player"), "", trackName, "streaming", trackName, OmnitureDAO.getOmniturePlayer(), OmnitureDAO.getOmnitureStreamingAudio(), "0", "", "anonimo");
            pendingStreamingOmnitureCall = false;

        }
    }

    @Override
    public void onSuccessRequestFullGrid() {

    }

    @Override
    public void onFailureRequestGrid() {
        Log.d(TAG, "onFailureRequestGrid");
    }

    // RequestChangeStationListener

    @Override
    public void onSuccessChangeStation() {
        // Clears the old station's track before reloading, so the first PLAYING state of the new
        // stream looks it up from the grid.
        Log.d(TAG, "onSuccessChangeStation");
        currentPlayingTrack = null;
        cancelPreviousRequests();
        reloadPlayerForNewStation();
    }

    public void onFailureChangeStation() {
        Log.d(TAG, "onFailureChangeStation");
    }

    /**
     * Forgets the track only; players and flags are left as they are.
     */
    public void resetPlayer() {
        currentPlayingTrack = null;
    }

    // Helper methods

    public void reportNoConnectionInterruption() {
        // Reports what a lost connection interrupted: for the stream, the station's first mount
        // when it is set, else its external URL; for on-demand audio, live events count as
        // streaming URLs and other tracks as plain track URLs.
        if (isPlayingMainStream() == true) {
            StationConfiguration currentStation = RemoteConfigDAO.getInstance().getSelectedStation();
            if (currentStation != null) {
                if (currentStation.getMount() != null && currentStation.getMount().equalsIgnoreCase("") == false) {
                    reportMountError(mWeakContext.get(), currentStation.getMount(), currentStation.getMount());
                } else {
                    reportStreamingUrlError(mWeakContext.get(), currentStation.getExternalStreaming());
                }
            }
        } else if (currentPlayingTrack != null) {
            if (currentPlayingTrack.isLiveEvent() == true) {
                reportStreamingUrlError(mWeakContext.get(), currentPlayingTrack.getTrackUrl());
            } else {
                reportUrlError(mWeakContext.get(), currentPlayingTrack.getTrackUrl());
            }
        }
    }

    /**
     * An empty mount is replaced by the name, and both are passed on with the name first.
     */
    private void reportMountError(Context context, String mount, String mountname) {
        if (TextUtils.isEmpty(mount)) {
            mount = mountname;
        }
        CrashlyticsUtils.reportTritonError(context, mountname, mount);
    }

    private void reportUrlError(Context context, String url) {
        CrashlyticsUtils.reportPlayerUrlError(context, url);
    }

    private void reportStreamingUrlError(Context context, String url) {
        CrashlyticsUtils.reportStreamingUrlError(context, url);
    }

    /**
     * Opens a fresh retry window: any old timer is cancelled, and the new one raises the count at
     * once and then every second, so the count reads 1 right away and reaches 120 after about 119
     * seconds, when shouldRetryStreaming turns false.
     */
    public void startRetryStreamingTimer() {
        cancelRetryStreamingTimer();
        retryStreamingReachedTimeout = false;
        timeSinceStartRetryingStreaming = 0;
        retryStreamingTimer = new Timer();

        retryStreamingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateRetryStreamingTimer();
            }
        }, 0, 1000);
    }

    /**
     * Closes the window and clears the timeout flag and count, so the next error opens a new
     * window.
     */
    public void cancelRetryStreamingTimer() {
        retryStreamingReachedTimeout = false;
        if (retryStreamingTimer != null) {
            retryStreamingTimer.cancel();
            retryStreamingTimer = null;
        }
        timeSinceStartRetryingStreaming = 0;
    }

    /**
     * Runs on the retry Timer's thread once per second.
     */
    public void updateRetryStreamingTimer() {
        Log.d(TAG, "updateRetryStreamingTimer - seconds:" + timeSinceStartRetryingStreaming);
        timeSinceStartRetryingStreaming++;
    }

    /**
     * True while the window is open and retries are not cancelled; otherwise marks the timeout,
     * which makes a pending delayed replay close the timer. A count of 119 allows a retry, 120
     * does not.
     */
    public boolean shouldRetryStreaming() {
        boolean shouldRetry = false;
        if (timeSinceStartRetryingStreaming < MAX_STREAMING_RETRY && retryStreamingCanceled == false) {
            shouldRetry = true;
        } else {
            retryStreamingReachedTimeout = true;
        }
        return shouldRetry;
    }

    // Streaming identifier

    private String getCurrentStreamingIdentifier() {
        // Only an untouched chain is advanced here, so repeated requests keep the chosen source
        // until an error moves it or a stop, success or station change resets it.
        StationConfiguration currentStation = RemoteConfigDAO.getInstance().getSelectedStation();
        if (currentStation != null && currentStreamingType == StreamingType.STREAMING_UNINITIALIZED) {
            updateNextStreamingIdentifier();
        }
        return currentStreamingIdentifier;
    }

    /**
     * Moves the chain one step and loads that source's mount and name from the selected station. A
     * null or empty source makes it call itself again, so empty sources are skipped: with MOUNT1
     * empty and MOUNT2 set, one call from STREAMING_UNINITIALIZED ends on MOUNT2. Reaching
     * NO_STREAMING_AVAILABLE ends it with an empty identifier.
     */
    private void updateNextStreamingIdentifier() {
        String newStreamingIdentifier = "";
        String newStreamingTitle = "";
        StationConfiguration currentStation = RemoteConfigDAO.getInstance().getSelectedStation();
        if (currentStation != null) {
            currentStreamingType = getNextStreamingWithCurrentStreaming(currentStreamingType);
            switch (currentStreamingType) {
                case STREAMING_MOUNT1:
                    newStreamingIdentifier = currentStation.getMount();
                    newStreamingTitle = currentStation.getMountname();
                    break;
                case STREAMING_MOUNT2:
                    newStreamingIdentifier = currentStation.getMount2();
                    newStreamingTitle = currentStation.getMountname2();
                    break;
                case STREAMING_MOUNT3:
                    newStreamingIdentifier = currentStation.getMount3();
                    newStreamingTitle = currentStation.getMountname3();
                    break;
                case STREAMING_EXTERNAL:
                    newStreamingIdentifier = currentStation.getExternalStreaming();
                    newStreamingTitle = "";
                    break;
            }
        }
        currentStreamingIdentifier = newStreamingIdentifier;
        currentStreamingMountname = newStreamingTitle;

        if ((currentStreamingIdentifier == null || currentStreamingIdentifier.isEmpty()) && currentStreamingType != StreamingType.NO_STREAMING_AVAILABLE) {
            updateNextStreamingIdentifier();
        }
    }

    /**
     * Fixed fallback order: MOUNT1, MOUNT2, EXTERNAL, MOUNT3, then NO_STREAMING_AVAILABLE;
     * NO_STREAMING_AVAILABLE maps to itself.
     */
    public StreamingType getNextStreamingWithCurrentStreaming(StreamingType currentStreaming) {
        StreamingType nextStreaming = StreamingType.NO_STREAMING_AVAILABLE;

        if (currentStreaming == StreamingType.STREAMING_UNINITIALIZED) {
            nextStreaming = StreamingType.STREAMING_MOUNT1;
        } else if (currentStreaming == StreamingType.STREAMING_MOUNT1) {
            nextStreaming = StreamingType.STREAMING_MOUNT2;
        } else if (currentStreaming == StreamingType.STREAMING_MOUNT2) {
            nextStreaming = StreamingType.STREAMING_EXTERNAL;
        } else if (currentStreaming == StreamingType.STREAMING_EXTERNAL) {
            nextStreaming = StreamingType.STREAMING_MOUNT3;
        } else if (currentStreaming == StreamingType.STREAMING_MOUNT3) {
            nextStreaming = StreamingType.NO_STREAMING_AVAILABLE;
        }

        return nextStreaming;
    }

    /**
     * Resets the chain so the next request starts at MOUNT1; the stored mount name is left alone
     * but is rewritten when the next source is chosen.
     */
    private void clearCurrentStreamingType() {
        currentStreamingType = StreamingType.STREAMING_UNINITIALIZED;
        currentStreamingIdentifier = "";
    }

    // getters...

    public boolean isPlayingAudio() {
        // True while either player should be sounding.
        return audioIsPlaying;
    }

    /**
     * Stays true after the stream stops; only requestPlayAudioWithTrack sets it to false.
     */
    public boolean isPlayingMainStream() {
        return mainStreamIsPlaying;
    }

    /**
     * True from a stream request until a state callback or AudioPlayer result arrives.
     */
    public boolean isRequestingMainStream() {
        return isRequestingStreaming;
    }

    /**
     * Returns the stored track with no grid lookup, unlike getCurrentPlayingTrack.
     */
    public NowPlayingTrack getNowPlayingTrack() {
        return currentPlayingTrack;
    }

    /**
     * Makes the next getCurrentPlayingTrack refetch from the grid while the stream plays a track
     * not taken from a cue point.
     */
    public void setShouldReloadPlayingTrack() {
        this.shouldReloadCurrentTrack = true;
    }

    /**
     * Seconds counted by the playing timer, or the value set by the last seek.
     */
    public int getCurrentTrackPlayingSeconds() {
        return currentTrackPlayingSeconds;
    }

    public boolean isStreamingPreviouslyStarted() {
        return streamingPreviouslyStarted;
    }

    public void setAudioStoppedByUser(boolean audioStopped) {
        this.audioStoppedByUser = audioStopped;
    }

    public boolean isAudioStoppedByUser() {
        return this.audioStoppedByUser;
    }

    public void forceResetAudioPlayerChangeMount(boolean chekMount) {
        this.resetAudioPlayer = chekMount;
    }

    public boolean getAutoPlay() {
        return this.autoPlay;
    }

    /**
     * Read when onSuccessfulExecuteStreamingPlayListReader has to create an AudioPlayer.
     */
    public void setAutoPlay(boolean auto) {
        this.autoPlay = auto;
    }

    public boolean getForceResetAudioPlayerChangeMount() {
        return this.resetAudioPlayer;
    }


}
