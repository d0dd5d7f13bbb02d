/*
 * Tests podcasts section "5" against the server that AppScreens starts and stops. The tests cover
 * the programme list and its case- and accent-insensitive search, the error view when the server
 * is cut, episode rows with day headers and durations, playback in the right sliding menu, and the
 * per-episode menu. The helpers chain: openProgrammes opens the section and waits for programmes,
 * openEpisodes clicks a programme row and waits for the detail fragment, and chooseInEpisodeMenu
 * picks an item from a row's dialog. Each test starts its own home activity with
 * AppScreens.start().
 */
package com.valdavio.replicapp.activities.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.DatabaseManagerDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Podcasts section "5": programmes, episodes, on-demand audio and the episode menu, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PodcastsSectionTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppScreens.stopServer();
    }

    @Test
    public void programmesAreListedAndTheSearchIgnoresAccents() throws Exception {
        TalkRadioPodcastsSectionFragment section = openProgrammes(AppScreens.start());
        ListView list = section.getView().findViewById(R.id.podcastsList);
        // The search bar is found inside the list, so it counts as row 0. Four rows means the
        // search row plus three programmes, and adapter position 1 is the first programme.
        assertEquals(4, list.getCount());
        assertEquals("Buenos días, Alborada", title(list.getAdapter(), 1));

        ((EditText) list.findViewById(R.id.search_bar)).setText("FUTBOL");

        // "FUTBOL" still matches "fútbol": one programme plus the search row gives 2.
        assertEquals(2, list.getCount());
        assertEquals("Jornada de fútbol", title(list.getAdapter(), 1));
        ((EditText) list.findViewById(R.id.search_bar)).setText("ningún programa");
        // With no match, only the search row remains (count 1), and the search placeholder is
        // shown.
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, section.getView().findViewById(R.id.placeholder_search).getVisibility());
    }

    @Test
    public void programmesThatCannotBeReadShowTheErrorView() throws Exception {
        HomePageActivity home = AppScreens.start();
        // The server is cut before the section loads. The finally block restarts it so later tests
        // find it running.
        AppScreens.cutServer();
        try {
            AppScreens.openSection(home, "5");
            TalkRadioPodcastsSectionFragment section = AppScreens.shown(home, TalkRadioPodcastsSectionFragment.class);
            // Waits up to 10 for the failure to surface as the error view with the generic
            // unknown-error text, while the loading view is hidden.
            assertTrue(AppScreens.waitFor(() -> section.getView().findViewById(R.id.errorView).getVisibility() == View.VISIBLE, 10));
            assertEquals(home.getString(R.string.error_unknown), text(section.getView(), R.id.ErrorMessage));
            assertEquals(View.GONE, section.getView().findViewById(R.id.loadingView).getVisibility());
        } finally {
            AppScreens.startServer();
        }
    }

    @Test
    public void aProgrammeListsItsEpisodesUnderSpanishDayHeaders() throws Exception {
        HomePageActivity home = AppScreens.start();
        // Row 3 of the programme list, after the search row, is the third programme; its detail
        // list has four episode rows.
        PodcastsDetailFragment detail = openEpisodes(home, 3);
        ListView list = detail.getView().findViewById(R.id.podcastsList);
        assertEquals(4, list.getCount());

        View first = list.getAdapter().getView(0, null, list);
        // The header reads as the concatenation of the headerDay and header texts, here a Spanish
        // day with abbreviated month.
        assertEquals("14 de dic de 2026", header(first));
        assertEquals("Jornada de fútbol: programa del lunes", text(first, R.id.podcastDetailTitle));
        // Durations use hours and minutes ("1h 2min") or minutes and seconds ("58min 20s").
        assertEquals("1h 2min", text(first, R.id.podcastDurationText));
        assertEquals("58min 20s", text(list.getAdapter().getView(1, null, list), R.id.podcastDurationText));
        View undated = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, undated.findViewById(R.id.headerContainer).getVisibility());
        // An episode without a date still shows its header container, but both header texts are
        // empty.
        assertEquals("", header(undated));
    }

    @Test
    public void anEpisodePlaysInTheRightMenuPlayerPausesResumesAndEnds() throws Exception {
        HomePageActivity home = AppScreens.start();
        // Row 1 is "Buenos días, Alborada", whose first episode is the Monday one shown in the
        // player title.
        PodcastsDetailFragment detail = openEpisodes(home, 1);
        ListView list = detail.getView().findViewById(R.id.podcastsList);
        View row = list.getChildAt(0);
        View play = row.findViewById(R.id.playButton);

        play.performClick();
        assertTrue(AppScreens.waitFor(() -> AudioPlayerDAO.getInstance().isPlayingAudio(), 1));
        View player = home.getSlidingMenu().getSecondaryMenu();
        assertEquals("Buenos días, Alborada: programa del lunes", text(player, R.id.songTitle));
        // Real time must pass for the stream to advance. The zero-limit wait then lets pending UI
        // updates reach the seek bar, which must reach at least 1.
        Thread.sleep(1500);
        AppScreens.waitFor(() -> false, 0);
        SeekBar seekBar = player.findViewById(R.id.playingSeekBar);
        assertTrue(seekBar.getProgress() >= 1);

        // The same play button toggles: a second click pauses, and a third resumes.
        play.performClick();
        AppScreens.waitFor(() -> false, 0);
        assertFalse(AudioPlayerDAO.getInstance().isPlayingAudio());
        play.performClick();
        assertTrue(AppScreens.waitFor(() -> AudioPlayerDAO.getInstance().isPlayingAudio(), 1));

        // Waits up to 10 for the episode to end by itself. At the end the seek bar is reset to 0.
        assertTrue(AppScreens.waitFor(() -> !AudioPlayerDAO.getInstance().isPlayingAudio(), 10));
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void theEpisodeMenuSharesAndAddsTheRowsEpisodeEvenWhileFiltered() throws Exception {
        HomePageActivity home = AppScreens.start();
        PodcastsDetailFragment detail = openEpisodes(home, 1);
        ListView list = detail.getView().findViewById(R.id.podcastsList);
        ((EditText) detail.getView().findViewById(R.id.search_bar)).setText("viernes");
        AppScreens.waitFor(() -> false, 0);
        // After filtering by "viernes" only one episode row is left, so row 0 no longer matches
        // row 0 of the unfiltered list.
        assertEquals(1, list.getCount());

        chooseInEpisodeMenu(list, 0, R.id.addToPlaylist);
        ArrayList<PlaylistItem> stored = DatabaseManagerDAO.getInstance().getAllPlaylistItems();
        assertEquals(1, stored.size());
        // The stored item is the filtered row's Friday episode, not the first episode of the full
        // list.
        assertEquals("Buenos días, Alborada: programa del viernes", stored.get(0).getSubtitle());

        chooseInEpisodeMenu(list, 0, R.id.addToPlaylistAll);
        // "Add all" brings the stored playlist total to 3, counting the item added just before.
        assertEquals(3, DatabaseManagerDAO.getInstance().getAllPlaylistItems().size());

        chooseInEpisodeMenu(list, 0, R.id.share);
        // Sharing starts a chooser. The actual ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = String.valueOf(share.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(text, text.contains("programa del viernes"));
    }

    static TalkRadioPodcastsSectionFragment openProgrammes(HomePageActivity home) throws Exception {
        AppScreens.openSection(home, "5");
        AppScreens.waitFor(() -> {
            TalkRadioPodcastsSectionFragment f = AppScreens.shown(home, TalkRadioPodcastsSectionFragment.class);
            // A count above 1 means at least one programme row beyond the search row has loaded.
            return f != null && ((ListView) f.getView().findViewById(R.id.podcastsList)).getCount() > 1;
        }, 10);
        return AppScreens.shown(home, TalkRadioPodcastsSectionFragment.class);
    }

    static PodcastsDetailFragment openEpisodes(HomePageActivity home, int programmeRow) throws Exception {
        ListView programmes = openProgrammes(home).getView().findViewById(R.id.podcastsList);
        // Position and id are both the row index, so the programme at that visible row is opened.
        programmes.performItemClick(programmes.getChildAt(programmeRow), programmeRow, programmeRow);
        AppScreens.waitFor(() -> {
            PodcastsDetailFragment f = AppScreens.shown(home, PodcastsDetailFragment.class);
            return f != null && ((ListView) f.getView().findViewById(R.id.podcastsList)).getCount() > 0;
        }, 10);
        return AppScreens.shown(home, PodcastsDetailFragment.class);
    }

    /** Opens the row's menu with its "+" button and picks the item with this id. */
    static void chooseInEpisodeMenu(ListView list, int row, int itemId) throws Exception {
        // The row's "+" button opens an AlertDialog. The zero-limit wait lets it show before
        // ShadowDialog fetches the latest one.
        list.getChildAt(row).findViewById(R.id.addToPlaylistButton).performClick();
        AppScreens.waitFor(() -> false, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Dialog items are matched by menu item id. If no id matches, nothing is clicked.
            if (((android.view.MenuItem) items.getItem(i)).getItemId() == itemId) {
                menu.getListView().performItemClick(null, i, i);
            }
        }
        AppScreens.waitFor(() -> false, 0);
    }

    private static String title(ListAdapter adapter, int position) {
        // Adapter items of the programme list are PodcastProgram objects.
        return ((PodcastProgram) adapter.getItem(position)).getTitle();
    }

    private static String header(View row) {
        // Both texts are joined, so an undated header yields an empty string.
        return text(row, R.id.headerDay) + text(row, R.id.header);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
