/*
 * Tests local stations section "10", which lists stations by name, by region and by distance. The
 * first test fakes a GPS fix before opening the section, switches tabs, checks ordering and the
 * tab indicator, then picks a station and expects it to be selected and played. The second test
 * follows the right menu's local-station entry into RadioStationsLocalActivity and picks a station
 * there.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.AppSections;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.subactivities.RadioStationsLocalActivity;
import com.valdavio.replicapp.dao.model.settings.StationConfiguration;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Section "10": local stations by name, region and distance, in the home screen and in the modal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RadioStationsLocalSectionFragmentTest {

    /**
     * Shared by both tests. It is started before the first and stopped after the last.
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
    public void theTabsSortTheStationsAndTheNearestOneIsChosen() throws Exception {
        HomePageActivity home = AppSections.startHome().get();
        // Coordinates near Barcelona. The GPS provider is enabled and given this last known
        // location before the section opens, so distance ordering has a location to use.
        Location barcelona = new Location(LocationManager.GPS_PROVIDER);
        barcelona.setLatitude(41.39);
        barcelona.setLongitude(2.17);
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, barcelona);
        View view = AppSections.open(home, "10").getView();
        ListView byName = view.findViewById(R.id.stationsList);
        // By name, Barcelona sorts before Madrid.
        assertEquals("Radio Alborada Barcelona", station(byName, 0).getName());
        assertEquals("Radio Alborada Madrid", station(byName, 1).getName());

        view.findViewById(R.id.regionTab).performClick();
        AppRunner.waitFor(() -> false, 1);
        ListView byRegion = view.findViewById(R.id.stationsRegionsList);
        assertEquals(View.VISIBLE, byRegion.getVisibility());
        // In the region tab the first header is "Cataluña".
        assertEquals("Cataluña", ((android.widget.TextView) byRegion.getChildAt(0).findViewById(R.id.header)).getText().toString());

        View distanceTab = view.findViewById(R.id.distanceTab);
        distanceTab.performClick();
        AppRunner.waitFor(() -> false, 1);
        assertTrue(distanceTab.isSelected());
        View indicator = view.findViewById(R.id.selectedTabImage);
        // The selection indicator is moved by setting its left margin to the selected tab's left
        // edge.
        assertEquals(distanceTab.getLeft(), ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).leftMargin);
        // By distance, Barcelona comes first for the faked location. The same stationsList is
        // reused for this tab.
        assertEquals("Radio Alborada Barcelona", station(byName, 0).getName());

        byName.getChildAt(0).performClick();
        // Choosing a row makes it the selected station and then starts playback, each awaited up
        // to 10.
        assertTrue(AppRunner.waitFor(() -> "Radio Alborada Barcelona".equals(RemoteConfigDAO.getInstance().getSelectedStation().getName()), 10));
        assertTrue(AppRunner.waitFor(() -> AudioPlayerDAO.getInstance().isPlayingAudio(), 10));
    }

    @Test
    public void theModalFromTheRightMenuChangesTheStation() throws Exception {
        HomePageActivity home = AppSections.startHome().get();
        home.getSlidingMenu().getSecondaryMenu().findViewById(R.id.localRadioStationContainer).performClick();
        // Robolectric records started activities instead of launching them. The test captures the
        // for-result intent and builds RadioStationsLocalActivity from it by hand.
        Intent modal = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RadioStationsLocalActivity.class.getName(), modal.getComponent().getClassName());
        RadioStationsLocalActivity activity = Robolectric.buildActivity(RadioStationsLocalActivity.class, modal).setup().get();
        AppRunner.waitFor(() -> false, 1);
        ListView byName = activity.findViewById(R.id.stationsList);

        byName.getChildAt(0).performClick();
        // A choice made in the modal changes the selected station just as the home section does.
        assertTrue(AppRunner.waitFor(() -> "Radio Alborada Barcelona".equals(RemoteConfigDAO.getInstance().getSelectedStation().getName()), 10));
    }

    private static StationConfiguration station(ListView list, int position) {
        return (StationConfiguration) list.getAdapter().getItem(position);
    }
}
