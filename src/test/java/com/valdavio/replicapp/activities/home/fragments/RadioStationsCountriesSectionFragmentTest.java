/*
 * On a first start the home screen opens on the countries section "9" and is already playing
 * audio. Choosing Panamá must stop playback at once, then load that country's configuration. The
 * new configuration changes the station title, the selected application name and the left-menu
 * sections, then restarts the stream and activates the "panama" alert.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.AppSections;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.NotificationDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Section "9": the countries list that a first start opens, and choosing another country. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RadioStationsCountriesSectionFragmentTest {

    /**
     * Shared by all tests in the class. It is started before the first test and stopped after the
     * last.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void choosingACountryLoadsItsConfigurationMenuTitleAndStream() throws Exception {
        HomePageActivity home = AppSections.startHome().get();
        ListView list = AppSections.current(home).getView().findViewById(R.id.radioStationsList);
        assertEquals("España", text(list, 0));
        assertEquals("Panamá", text(list, 1));
        assertTrue(AudioPlayerDAO.getInstance().isPlayingAudio());

        list.getChildAt(1).findViewById(R.id.playButton).performClick();
        // Playback stops synchronously on the click, before the new configuration has loaded.
        assertFalse(AudioPlayerDAO.getInstance().isPlayingAudio());

        TextView stationTitle = home.findViewById(R.id.stationTitle);
        // The station title shows the country name in upper case once the configuration arrives.
        assertTrue(AppRunner.waitFor(() -> "PANAMÁ".equals(stationTitle.getText().toString()), 10));
        assertEquals("Alborada Música", RemoteConfigDAO.getInstance().getSelectedApplication().getName());
        ListView menu = home.getSlidingMenu().findViewById(R.id.sectionList);
        List<String> sections = new ArrayList<>();
        // Collects the titles of every left-menu section item, so the check covers the whole new
        // menu.
        for (int i = 0; i < menu.getCount(); i++) {
            sections.add(((StationItem) menu.getItemAtPosition(i)).getTitle());
        }
        assertTrue(sections.contains("Lista 40"));
        // The new menu has "Lista 40" but no longer lists "Emisoras".
        assertFalse(sections.contains("Emisoras"));
        assertTrue(AppRunner.waitFor(() -> AudioPlayerDAO.getInstance().isPlayingAudio(), 10));
        assertTrue(NotificationDAO.getInstance().isActiveAlert("panama"));
    }

    private static String text(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.radioStationTitle)).getText().toString();
    }
}
