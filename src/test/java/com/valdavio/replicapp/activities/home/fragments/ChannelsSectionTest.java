/*
 * Checks the channels section from a started app. The tests open the section, wait for the grid,
 * tap a cell to open a channel's items, and check what a tap on an item or its cover starts. Some
 * channels play audio through AudioPlayerDAO and others start VideoActivity or a web page. The
 * server runs once for the whole class. The playlist is emptied after each test because its
 * database lives on between tests.
 */
package com.valdavio.replicapp.activities.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.subactivities.VideoActivity;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.DatabaseManagerDAO;
import com.valdavio.replicapp.dao.reader.PlaylistDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Channels section "4": the grid, a channel's items, playing, sharing and my playlist, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelsSectionTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppScreens.stopServer();
    }

    /** The app's database outlives a test in this run: my playlist is left as a new install has it. */
    @After
    public void emptyMyPlaylist() {
        // Removing every playlist entry after each test keeps the counts checked in the first test
        // independent of test order.
        PlaylistDAO.getInstance().removeAllPlaylist();
    }

    @Test
    public void aChannelOfTheGridListsItsItemsWhichPlayShareAndGoToMyPlaylist() throws Exception {
        HomePageActivity home = AppScreens.start();
        // Cleared again once the app is up, so the counts asserted below start from an empty
        // playlist.
        emptyMyPlaylist();
        AppScreens.openSection(home, "4");
        // Waits up to 30 seconds until the grid fragment is shown and has at least one row.
        AppScreens.waitFor(() -> grid(home) != null && grid(home).getChildCount() > 0, 30);
        ViewGroup row = (ViewGroup) grid(home).getChildAt(0);
        // The sample channel list gives one grid row holding two cells; the second cell's texts
        // include the channel name.
        assertEquals(1, grid(home).getChildCount());
        assertEquals(2, row.getChildCount());
        assertTrue(texts(row.getChildAt(1)).contains("Alborada Clásicos"));

        // Tapping the first cell replaces the grid with that channel's detail list.
        row.getChildAt(0).performClick();
        AppScreens.waitFor(() -> items(home) != null && items(home).getCount() > 0, 30);
        ListView items = items(home);
        assertEquals(3, items.getCount());
        assertEquals("Alborada Pop", texts(AppScreens.shown(home, ChannelDetailSectionFragment.class).getView().findViewById(R.id.sectionTitle)));

        // Clicking position 1 plays the second item, whose track address the next assertion
        // checks.
        items.performItemClick(items.getChildAt(1), 1, 0);
        assertTrue(AppScreens.waitFor(() -> AudioPlayerDAO.getInstance().isPlayingAudio(), 10));
        assertEquals("http://localhost:8089/audio/camino.mp3", AudioPlayerDAO.getInstance().getNowPlayingTrack().getTrackUrl());

        // Option 1 on the first item's cover adds to my playlist. The same choice made twice takes
        // the stored count from one to three.
        chooseOnCover(home, 0, 1);
        assertEquals(1, DatabaseManagerDAO.getInstance().getAllPlaylistItems().size());
        chooseOnCover(home, 0, 1);
        assertEquals(3, DatabaseManagerDAO.getInstance().getAllPlaylistItems().size());

        chooseOnCover(home, 2, 0);
        // The share is started as a plain ACTION_SEND whose text is the third item's audio
        // address, not wrapped in a chooser.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://localhost:8089/audio/marea.mp3", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A cell tapped while a pull reloads the grid opens nothing. */
    @Test
    public void aCellTappedWhileAPullReloadsTheGridOpensNothing() throws Exception {
        HomePageActivity home = AppScreens.start();
        AppScreens.openSection(home, "4");
        AppScreens.waitFor(() -> grid(home) != null && grid(home).getChildCount() > 0, 30);
        View cell = ((ViewGroup) grid(home).getChildAt(0)).getChildAt(0);
        // Calling the pull-to-refresh callback directly puts the grid into reloading before the
        // tap; null stands for the pulled view, which is not used here.
        AppScreens.shown(home, ChannelsSectionFragment.class).onRefreshStarted(null);
        cell.performClick();
        // The looper idles one second so that any detail fragment the tap queued would be visible
        // before the null check.
        AppScreens.waitFor(() -> false, 1);
        assertNull(AppScreens.shown(home, ChannelDetailSectionFragment.class));
    }

    @Test
    public void aVideoChannelOpensTheItemsWebPageOrTheVideoScreen() throws Exception {
        HomePageActivity home = AppScreens.start();
        // The music station, whose channels are videos, picked as the countries screen does.
        RemoteConfigDAO.getInstance().changeSelectedApplication(RemoteConfigDAO.getInstance().getApplications().get(1));
        // The country changing to this value shows that the new station's configuration has loaded
        // before the section is opened.
        AppScreens.waitFor(() -> "Panamá".equals(RemoteConfigDAO.getInstance().getApplicationCountry()), 30);
        AppScreens.openSection(home, "4");
        AppScreens.waitFor(() -> grid(home) != null && grid(home).getChildCount() > 0, 30);
        assertTrue(texts(grid(home)).contains("Sesiones acústicas"));
        ((ViewGroup) grid(home).getChildAt(0)).getChildAt(0).performClick();
        AppScreens.waitFor(() -> items(home) != null && items(home).getCount() > 0, 30);
        ListView items = items(home);

        items.performItemClick(items.getChildAt(1), 1, 0);
        // A video item starts VideoActivity and passes its address in the "url" extra.
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost:8089/audio/camino.mp3", video.getStringExtra("url"));

        items.performItemClick(items.getChildAt(0), 0, 0);
        AppScreens.waitFor(() -> false, 1);
        // The web item's page is looked up by its fragment tag rather than through shown.
        ChannelDetailWebFragment page = (ChannelDetailWebFragment) home.getSupportFragmentManager().findFragmentByTag("CHANNEL_DETAIL_WEB");
        WebView web = page.getView().findViewById(R.id.webView);
        assertEquals("http://localhost:8089/video/luz.html", shadowOf(web).getLastLoadedUrl());
        home.findViewById(R.id.rightMenuButtonShare).performClick();
        // Unlike the channel cover's share, the menu's share button starts a chooser, so the
        // ACTION_SEND intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = String.valueOf(share.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(text, text.contains("http://localhost:8089/video/luz.html"));
    }

    /** Taps the cover of an item and picks an option of the dialog it opens. */
    private static void chooseOnCover(HomePageActivity home, int position, int option) throws Exception {
        items(home).getChildAt(position).findViewById(R.id.imageChannelDetail).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(option);
        // One 100 ms looper step lets the dialog's choice take effect before the caller checks the
        // result.
        AppScreens.waitFor(() -> false, 0);
    }

    private static ViewGroup grid(HomePageActivity home) {
        ChannelsSectionFragment section = AppScreens.shown(home, ChannelsSectionFragment.class);
        // Returns null until the grid fragment is visible, so the wait conditions can be polled
        // safely.
        return section == null ? null : (ViewGroup) section.getView().findViewById(R.id.channelsLayoutContent);
    }

    private static ListView items(HomePageActivity home) {
        ChannelDetailSectionFragment detail = AppScreens.shown(home, ChannelDetailSectionFragment.class);
        return detail == null ? null : (ListView) detail.getView().findViewById(R.id.channelsDetailListView);
    }

    /** Every text shown under a view. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            // String.valueOf keeps a null text from throwing.
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // A space goes after each child's text, so a contains check cannot match across
                // the boundary between two cells.
                all.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return all.toString();
    }
}
