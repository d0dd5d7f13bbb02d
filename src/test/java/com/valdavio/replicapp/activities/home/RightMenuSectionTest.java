/*
 * Drives the streaming player in HomePageActivity's right sliding menu, both through its play
 * button and through the shared AudioPlayerDAO. Each test gets a new server and app from
 * startPlaying, which returns only once the player is playing, so every test begins from an active
 * stream. stopServer tears the server down after each test. The tests act through clicks, the
 * audio-focus listener captured by Robolectric's AudioManager shadow, and an active network set to
 * null. They check the button's drawable and enabled state, the song title, pausing and resuming,
 * and the move to the station's next mount, mostly through messages kept by ShadowLog.
 */
package com.valdavio.replicapp.activities.home;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import contentserver.ContentServer;

import static com.valdavio.replicapp.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The right menu's player plays the station's mount, shows loading, playing and the track
 * of the stream's cue point, and pauses; a mount that keeps failing without network gives way to
 * the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class RightMenuSectionTest {

    /**
     * All four are set again by startPlaying before each test; player is the singleton instance,
     * so its state carries over from the start-up into the test body.
     */
    private ContentServer server;
    private HomePageActivity home;
    private AudioPlayerDAO player;
    private View button;

    /** The player starts on its own when the menu is first built. */
    @Before
    public void startPlaying() throws Exception {
        server = AppRunner.startServer();
        home = AppRunner.startApp();
        player = AudioPlayerDAO.getInstance();
        button = home.getSlidingMenu().getSecondaryMenu().findViewById(R.id.playButton);
        // Allows up to fifteen seconds for the stream to start; the tests rely on it already
        // playing.
        assertTrue(waitFor(player::isPlayingAudio, 15));
    }

    @After
    public void stopServer() {
        // Each test has its own server, started in startPlaying.
        server.stop();
    }

    @Test
    public void playsTheStationMountAndPauses() throws Exception {
        // getCreatedFromResId tells which drawable resource the background was built from: the
        // pause image while the stream plays.
        assertEquals(R.drawable.button_player_pause, shadowOf(button.getBackground()).getCreatedFromResId());
        assertTrue(button.isEnabled());
        TextView songTitle = home.getSlidingMenu().getSecondaryMenu().findViewById(R.id.songTitle);
        // The title comes with the stream's cue point, some time after playback starts, hence the
        // ten-second poll.
        assertTrue(waitFor(() -> "Cielito lindo".equals(songTitle.getText().toString()), 10));

        button.performClick();
        assertTrue(waitFor(() -> !player.isPlayingAudio(), 5));
        assertEquals(R.drawable.button_player_play, shadowOf(button.getBackground()).getCreatedFromResId());

        // Right after the second click the button is selected and disabled while the stream loads;
        // it is enabled again only once audio plays.
        button.performClick();
        assertTrue(button.isSelected());
        assertFalse(button.isEnabled());

        assertTrue(waitFor(player::isPlayingAudio, 15));
        assertTrue(button.isEnabled());
    }

    /** A call takes the audio focus for a while: the radio pauses and plays again when it ends. */
    @Test
    public void aCallPausesTheRadioUntilTheFocusComesBack() throws Exception {
        AudioManager audio = (AudioManager) home.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener the app passed with its last focus request; calling it directly acts as the
        // system would during a call.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(waitFor(() -> !player.isPlayingAudio(), 5));
        // The app keeps its claim on the focus, so the system hands it back after the call.
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        // Gaining the focus back is enough to resume; no click is needed.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(waitFor(player::isPlayingAudio, 15));
    }

    @Test
    public void withoutNetworkTheRetriesEndOnTheNextMount() throws Exception {
        // Pausing first makes the request below start a new play attempt under the changed
        // network.
        button.performClick();
        assertTrue(waitFor(() -> !player.isPlayingAudio(), 5));

        // The player reports error 217 while there is no network; the code retries the mount
        // every two seconds inside its retry window, then moves to the station's second mount.
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored once the retries have run out.
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // A null active network is how the shadow reports that there is no connection.
        connectivity.setActiveNetworkInfo(null);
        player.requestPlayStreamingFromUserInteraction();
        // The method name in the log shows the retry path has started before the timer is driven
        // by hand.
        assertTrue(waitFor(() -> logged("AudioPlayerDAO", "updateRetryStreamingTimer"), 5));
        // Calls the timer update 120 times directly instead of waiting in real time, enough to run
        // it past the retry window.
        for (int second = 0; second < 120; second++) {
            player.updateRetryStreamingTimer();
        }
        assertTrue(waitFor(() -> logged("Crashlytics", "MOUNT=ALBORADA,"), 10));

        // With the network back, the 404 logged for ALBORADA_AAC shows the player is now
        // requesting the second mount.
        connectivity.setActiveNetworkInfo(network);
        assertTrue(waitFor(() -> logged("TritonPlayer", "ALBORADA_AAC: HTTP 404"), 10));
    }

    /**
     * Substring match over every message logged under the tag so far in the test.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
