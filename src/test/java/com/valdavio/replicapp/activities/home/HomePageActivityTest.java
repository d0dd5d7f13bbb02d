/*
 * Starts the content server on a copy of the station with one item line stripped out, launches the
 * app into HomePageActivity and checks the home screen from start to exit. The checks cover the
 * station title, the left sliding menu's section list and its first row, the section opened by
 * default, and the playlist section opened through a menu click. The last check is that back asks
 * for confirmation before the activity finishes. The server is stopped in a finally block, so a
 * failed assertion does not leave it running for later tests.
 */
package com.valdavio.replicapp.activities.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.fragments.EditablePlaylistSectionFragment;
import com.valdavio.replicapp.activities.home.fragments.RadioStationsLocalSectionFragment;
import com.valdavio.replicapp.dao.model.settings.StationItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServer;

import static com.valdavio.replicapp.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen with the station's title, its sections in the left menu, the default section and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    /**
     * Gives stationVariant a fresh directory for each test, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsStationSectionsLoadsThemAndAsksBeforeLeaving() throws Exception {
        // Without the countries section, the first run opens the local stations section.
        ContentServer server = AppRunner.startServer(
                AppRunner.stationVariant(folder.newFolder(), station -> station.replaceAll("<item object_id=\"9\">.*\n", "")));
        // The try starts right after the server is up, so even a failure while starting the app
        // still reaches server.stop.
        try {
            HomePageActivity home = AppRunner.startApp();
            assertEquals("RADIO ALBORADA MADRID", ((TextView) home.findViewById(R.id.stationTitle)).getText().toString());

            ListView sections = home.getSlidingMenu().findViewById(R.id.sectionList);
            // The expected count of twelve rows holds for the station as edited above, not for the
            // unedited one.
            assertEquals(12, sections.getAdapter().getCount());
            View row = sections.getAdapter().getView(0, null, sections);
            assertEquals("Inicio", ((TextView) row.findViewById(R.id.sectionTitle)).getText().toString());
            // Only checks that some icon drawable was set on the row, not which one.
            assertNotNull(row.findViewById(R.id.sectionIcon).getBackground());
            assertTrue(home.getSupportFragmentManager().findFragmentByTag("Emisoras") instanceof RadioStationsLocalSectionFragment);

            // The row index is checked through getItem, which returns the StationItem behind the
            // row, before it is used for the click.
            int playlist = 9;
            assertEquals("Mi playlist", ((StationItem) sections.getAdapter().getItem(playlist)).getTitle());
            home.getSlidingMenu().showMenu();
            // A condition that never holds makes waitFor simply let a second pass, giving the menu
            // time to open before the click.
            waitFor(() -> false, 1);
            // A fresh row view from the adapter is passed as the clicked view; the position, 9, is
            // what picks the section.
            sections.performItemClick(sections.getAdapter().getView(playlist, null, sections), playlist, 0);
            // The fragment is swapped after the click rather than during it, so the test polls for
            // up to five seconds.
            assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Mi playlist") instanceof EditablePlaylistSectionFragment, 5));

            home.onBackPressed();
            // ShadowAlertDialog keeps the last dialog shown, which is the one back just raised.
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(home.getString(R.string.dismissapp_title), shadowOf(exit).getTitle());
            // The positive button confirms leaving, and isFinishing turns true shortly after.
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(home::isFinishing, 1));
        } finally {
            server.stop();
        }
    }
}
