/*
 * Checks the radio's music notification and headset control while the live stream plays from the
 * content server. The ongoing notification with id 1 must carry a custom view, and its play/pause
 * broadcast must pause playback once and for good. A headset-hook press sent to
 * RemoteControlReceiver must then resume playback. Robolectric only records started services, so
 * every waited condition first drains that queue into a single MusicService.
 */
package com.valdavio.replicapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import contentserver.ContentServer;

import static com.valdavio.replicapp.AppRunner.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ongoing music notification pauses the radio, and the headset button plays it again. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * Built from the first started-service intent and reused for later ones, so every command
     * reaches the same service instance.
     */
    private ServiceController<MusicService> service;

    @Test
    public void notificationPausesAndHeadsetButtonPlays() throws Exception {
        ContentServer server = AppRunner.startServer();
        try {
            HomePageActivity home = AppRunner.startApp();
            AudioPlayerDAO player = AudioPlayerDAO.getInstance();
            // runStartedServices always returns true and runs first on every poll, so the wait
            // still depends only on playback starting.
            assertTrue(waitFor(() -> runStartedServices(home) && player.isPlayingAudio(), 15));

            NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(waitFor(() -> runStartedServices(home) && shadowOf(manager).getNotification(1) != null
                    && shadowOf(manager).getNotification(1).contentView != null, 15));
            Notification notification = shadowOf(manager).getNotification(1);
            // Nonzero AND with FLAG_ONGOING_EVENT shows the flag is set, which keeps the
            // notification in place while the radio plays.
            assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);

            // The notification's play/pause button: the broadcast it was given.
            PendingIntent button = PendingIntent.getBroadcast(home, 0,
                    new Intent(home, MusicReceiver.class).setAction("pauseorplay"), PendingIntent.FLAG_NO_CREATE);
            // FLAG_NO_CREATE returns null unless a matching PendingIntent for this receiver and
            // action already exists, so non-null shows the notification's button was created.
            assertNotNull(button);
            button.send();
            // Playback must stop within five seconds of the button's broadcast.
            assertTrue(waitFor(() -> !player.isPlayingAudio(), 5));
            // delivered once: it stays paused
            assertFalse(waitFor(player::isPlayingAudio, 3));

            // Built like the system's media-button broadcast: addressed to the receiver component,
            // with a key-down of the headset-hook code in the key-event extra.
            Intent headset = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(home, RemoteControlReceiver.class))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            home.sendBroadcast(headset);
            assertTrue(waitFor(player::isPlayingAudio, 15));
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }

    /** The host's part: runs the service commands the app started (always true, for waitFor). */
    private boolean runStartedServices(HomePageActivity home) {
        ShadowApplication application = shadowOf(home.getApplication());
        Intent intent;
        // Drains every queued start in order; getNextStartedService returns null once the queue is
        // empty, which ends the loop.
        while ((intent = application.getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MusicService.class, intent).create();
            }
            // withIntent sets the intent the next onStartCommand sees, so each queued start is
            // delivered with its own extras.
            service.withIntent(intent).startCommand(0, 1);
        }
        return true;
    }
}
