/*
 * Checks that AudioPlayer turns a data source the media player cannot open into one failed-start
 * event. The listener writes each callback as a word into events, so the final string shows which
 * callbacks ran and in what order.
 */
package com.valdavio.replicapp.dao.model.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioPlayerTest {

    private final StringBuilder events = new StringBuilder();

    private final AudioPlayer.AudioPlayerListener listener = new AudioPlayer.AudioPlayerListener() {
        public void onSuccessAudioPlayerStarted() { events.append("started "); }
        public void onFailureAudioPlayerStarted() { events.append("failed "); }
        public void onSuccessAudioPlayerPaused() { events.append("paused "); }
        public void onSuccessAudioPlayerStopped() { events.append("stopped "); }
        public void onAudioPlayerCompleted() { events.append("completed "); }
    };

    @Test
    public void anAudioThatCannotBeOpenedIsReportedAsAFailedStartAndResumeDoesNothing() {
        String url = "http://localhost:8089/audio/missing.mp3";
        // Robolectric's shadow media player throws this IOException when it is given exactly this
        // URL, so opening fails without any network.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("404"));
        AudioPlayer player = new AudioPlayer();
        player.addAudioPlayerListener(listener);

        player.start(url);
        // Runs the callbacks posted to the main looper, so the failure is reported before
        // continuePlaying. The expected string then shows that resuming after a failed start adds
        // no event.
        shadowOf(Looper.getMainLooper()).idle();
        player.continuePlaying();

        assertEquals("failed ", events.toString());
    }
}
