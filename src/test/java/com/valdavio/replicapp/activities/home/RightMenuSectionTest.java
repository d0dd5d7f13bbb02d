package com.valdavio.replicapp.activities.home;

import android.view.View;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

import static com.valdavio.replicapp.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the right menu's player plays the station's mount, shows loading then playing, and pauses. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuSectionTest {

    @Test
    public void playsTheStationMountAndPauses() throws Exception {
        ContentServer server = AppRunner.startServer();
        try {
            HomePageActivity home = AppRunner.startApp();
            AudioPlayerDAO player = AudioPlayerDAO.getInstance();
            View button = home.getSlidingMenu().getSecondaryMenu().findViewById(R.id.playButton);

            // The player starts on its own when the menu is first built.
            assertTrue(waitFor(player::isPlayingAudio, 15));
            assertEquals(R.drawable.button_player_pause, shadowOf(button.getBackground()).getCreatedFromResId());
            assertTrue(button.isEnabled());

            button.performClick();
            assertTrue(waitFor(() -> !player.isPlayingAudio(), 5));
            assertEquals(R.drawable.button_player_play, shadowOf(button.getBackground()).getCreatedFromResId());

            button.performClick();
            assertTrue(button.isSelected());
            assertFalse(button.isEnabled());

            assertTrue(waitFor(player::isPlayingAudio, 15));
            assertTrue(button.isEnabled());
        } finally {
            server.stop();
        }
    }
}
