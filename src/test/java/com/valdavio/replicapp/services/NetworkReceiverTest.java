/*
 * Checks that playback follows connectivity while the app plays from the content server. First the
 * active network is cleared in Robolectric's ConnectivityManager and a CONNECTIVITY_ACTION
 * broadcast is sent, after which playback must stop. Then the saved NetworkInfo is restored and
 * the broadcast sent again, after which playback must restart. The network state is always changed
 * before each broadcast.
 */
package com.valdavio.replicapp.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import contentserver.ContentServer;

import static com.valdavio.replicapp.AppRunner.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Losing the network stops the stream, and the next connection resumes it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    @Test
    public void networkLossStopsTheStreamAndReturnResumesIt() throws Exception {
        ContentServer server = AppRunner.startServer();
        try {
            HomePageActivity home = AppRunner.startApp();
            AudioPlayerDAO player = AudioPlayerDAO.getInstance();
            assertTrue(waitFor(player::isPlayingAudio, 15));

            ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
            ShadowConnectivityManager shadow = shadowOf(connectivity);
            // Kept so that the same network object can be restored for the second broadcast.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // With no active network, getActiveNetworkInfo returns null, which is how an offline
            // device looks to the app.
            shadow.setActiveNetworkInfo(null);
            home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(waitFor(() -> !player.isPlayingAudio(), 5));

            shadow.setActiveNetworkInfo(network);
            home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Resuming gets fifteen seconds, like the first start, since the stream is opened
            // again.
            assertTrue(waitFor(player::isPlayingAudio, 15));
        } finally {
            server.stop();
        }
    }
}
