/*
 * Checks my playlist, menu section "13". It is filled by adding a programme's three episodes from
 * the podcasts section. Play mode is then exercised in the home screen, and reordering, deleting
 * and clearing in EditablePlaylistActivity, which the test builds itself from the intent the edit
 * button starts. The playlist database and the audio player outlive each test, so both are reset
 * before and after every test. A second app start shows that order, deletions and the playlist
 * picture are kept in storage.
 */
package com.valdavio.replicapp.activities.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.subactivities.EditablePlaylistActivity;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.DatabaseManagerDAO;
import com.valdavio.replicapp.dao.reader.PlaylistDAO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** My playlist, section "13": play mode in the home screen and edit mode in its own screen, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditablePlaylistSectionTest {

    /**
     * Episode descriptions as the rows show them. Adding the programme stores them in this order:
     * MONDAY, FRIDAY, VIDEO.
     */
    private static final String MONDAY = "Buenos días, Alborada: programa del lunes";
    private static final String FRIDAY = "Buenos días, Alborada: programa del viernes";
    private static final String VIDEO = "Buenos días, Alborada: entrevista en vídeo";

    @BeforeClass
    public static void startServer() throws Exception {
        AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppScreens.stopServer();
    }

    /** The database and the player outlive a test here: each test starts as a first run would. */
    @Before
    @After
    public void emptyThePlaylist() {
        // Running both before and after means a test starts empty even after a test from another
        // class left entries behind.
        PlaylistDAO.getInstance().removeAllPlaylist();
        // The player is reset as well, so a track from an earlier test does not count as playing.
        AudioPlayerDAO.getInstance().resetPlayer();
    }

    @Test
    public void addedEpisodesAreListedAndATappedOnePlaysThenTheNext() throws Exception {
        HomePageActivity home = AppScreens.start();
        ListView rows = openPlaylist(home);
        assertEquals(3, rows.getCount());
        assertEquals(MONDAY, text(row(rows, 0), R.id.playlistItemDescription));
        // Before playback every row is enabled; the row that is playing is then disabled, as the
        // next assertions show.
        assertTrue(row(rows, 0).isEnabled());

        row(rows, 0).performClick();

        assertTrue(AppScreens.waitFor(() -> AudioPlayerDAO.getInstance().isPlayingAudio(), 2));
        // The track is read through getCurrentPlayingTrack here, while the channels test reads
        // getNowPlayingTrack.
        assertEquals("http://localhost:8089/audio/buenosdias/lunes.mp3", AudioPlayerDAO.getInstance().getCurrentPlayingTrack().getTrackUrl());
        assertEquals(MONDAY, text(home.getSlidingMenu().getSecondaryMenu(), R.id.songTitle));
        assertFalse(row(rows, 0).isEnabled());
        assertTrue(row(rows, 1).isEnabled());

        // At the end of the episode the next one plays.
        assertTrue(AppScreens.waitFor(() -> "http://localhost:8089/audio/buenosdias/viernes.mp3".equals(AudioPlayerDAO.getInstance().getCurrentPlayingTrack().getTrackUrl()), 8));
        assertTrue(AppScreens.waitFor(() -> AudioPlayerDAO.getInstance().isPlayingAudio(), 2));
        assertEquals(FRIDAY, text(home.getSlidingMenu().getSecondaryMenu(), R.id.songTitle));
    }

    @Test
    public void editModeReordersDeletesAndClearsAndThePictureIsStoredAcrossARestart() throws Exception {
        HomePageActivity home = AppScreens.start();
        openPlaylist(home);
        home.findViewById(R.id.right_menu_button_edit_playlist).performClick();
        // The edit button starts its screen for a result. Robolectric does not launch that screen,
        // so the test builds it from the captured intent.
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        EditablePlaylistActivity editor = Robolectric.buildActivity(EditablePlaylistActivity.class, edit).setup().get();
        // The editor hosts a single fragment, the editable playlist section.
        EditablePlaylistSectionFragment section = (EditablePlaylistSectionFragment) editor.getSupportFragmentManager().getFragments().get(0);
        ListView rows = section.getView().findViewById(R.id.editablePlaylist);
        // Waits for three rows because the list's children are only laid out after the looper
        // runs.
        assertTrue(AppScreens.waitFor(() -> rows.getChildCount() == 3, 2));

        Field drop = EditablePlaylistSectionFragment.class.getDeclaredField("onDrop");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(section)).drop(0, 2);
        AppScreens.waitFor(() -> false, 0);
        assertEquals(VIDEO, text(row(rows, 1), R.id.playlistItemDescription));
        // Deleting row 0 after the positive button confirms removes FRIDAY, which leaves VIDEO and
        // MONDAY.
        row(rows, 0).findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppScreens.waitFor(() -> false, 0);
        assertEquals(2, rows.getCount());

        // The right menu's playlist button comes first; its picture button then starts the image
        // picker.
        home.getSlidingMenu().getSecondaryMenu().findViewById(R.id.playListButton).performClick();
        home.getSlidingMenu().getSecondaryMenu().findViewById(R.id.bottomSectionRightImage).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes an 8×8 bitmap as PNG, so the resolver returns a real image for the chosen URI.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the chosen image to the home screen as the picker's OK result, which stores it
        // as the playlist picture.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        // A second start of the app. The stored order and the picture checked below come from the
        // database, because openPlaylist finds the list non-empty and adds nothing.
        HomePageActivity restarted = AppScreens.start();
        ListView stored = openPlaylist(restarted);
        assertEquals(2, stored.getCount());
        assertEquals(VIDEO, text(row(stored, 0), R.id.playlistItemDescription));
        assertEquals(MONDAY, text(row(stored, 1), R.id.playlistItemDescription));
        assertNotNull(DatabaseManagerDAO.getInstance().getPlaylistPicture());

        // The editor built earlier is still alive; its delete-all button, once confirmed, empties
        // both its list and the stored playlist.
        editor.findViewById(R.id.right_menu_button_delete_playlist).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppScreens.waitFor(() -> false, 0);
        assertEquals(0, rows.getCount());
        assertEquals(new ArrayList<PlaylistItem>(), DatabaseManagerDAO.getInstance().getAllPlaylistItems());
    }

    /** Adds the three episodes of the first programme from their menu, then opens the playlist section. */
    private static ListView openPlaylist(HomePageActivity home) throws Exception {
        // Episodes are added only when the playlist is empty. After a restart the stored entries
        // are kept, so a test can check what survived.
        if (DatabaseManagerDAO.getInstance().getAllPlaylistItems().isEmpty()) {
            // Uses PodcastsSectionTest's helpers: it opens the episodes of programme 1 and chooses
            // "add all to playlist" from the first episode's menu.
            ListView episodes = PodcastsSectionTest.openEpisodes(home, 1).getView().findViewById(R.id.podcastsList);
            PodcastsSectionTest.chooseInEpisodeMenu(episodes, 0, R.id.addToPlaylistAll);
        }
        AppScreens.openSection(home, "13");
        return AppScreens.shown(home, EditablePlaylistSectionFragment.class).getView().findViewById(R.id.editablePlaylist);
    }

    /** The row the adapter made, inside the list's drag-and-drop wrapper. */
    private static View row(ListView rows, int position) {
        // Each list child is a drag-and-drop wrapper whose first child is the adapter's row.
        return ((ViewGroup) rows.getChildAt(position)).getChildAt(0);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
