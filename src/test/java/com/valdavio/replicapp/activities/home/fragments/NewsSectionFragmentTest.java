/*
 * Drives the news section from a real app launch: the splash, then a home activity built from the
 * intent the splash produces, then the section picked in the left menu as a user would. A server
 * started once for the class serves the feeds; one test stops and restarts it to provoke a read
 * error. Helpers open the list, tap a row into the article pager and read pager pages. Tests send
 * built-up touch sequences for pulls, swipes, a pinch and a link tap, then poll until the fragment
 * manager, adapters or player DAO show the result. Native graphics mode makes Robolectric lay out
 * text with the real graphics stack, which the pinch and the link tap measure.
 */
package com.valdavio.replicapp.activities.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.subactivities.VideoActivity;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.FragmentAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * The news section from the app's start: splash, home screen, the left menu's "Noticias" entry,
 * against the content server stand-in (stubs/content/feeds/es/noticias.xml).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsSectionFragmentTest {

    /**
     * Static, so the class-level start and stop and the error test's restart all act on the same
     * server; it is null after a stop.
     */
    private static ContentServer server;
    private ActivityController<HomePageActivity> controller;
    private HomePageActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        // The feeds name this port; wait while another run on the machine holds it.
        server = null;
        // AppRunner.startServer throws BindException while the port is taken. Attempts run one
        // second apart, 121 in all, and the last failure is rethrown.
        for (int i = 0; server == null; i++) {
            try {
                server = AppRunner.startServer();
            } catch (java.net.BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        // Also called in the middle of the error test, which restarts the server in its finally
        // block.
        server.stop();
        server = null;
    }

    /** A returning user (the first run opens the countries screen): splash, then the home section. */
    @Before
    public void startApp() throws Exception {
        // commit stores the flag synchronously, before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", 0).edit().putBoolean("firstRun", false).commit();
        // The home activity is built from the intent that the splash run produced, and setup takes
        // it through create, start and resume.
        controller = Robolectric.buildActivity(HomePageActivity.class, AppRunner.waitForHome(AppRunner.launchSplash())).setup();
        home = controller.get();
        // The condition never holds, so this only pauses for one second to let start-up work
        // settle before the test acts.
        waitFor(() -> false, 1);
    }

    @After
    public void closeApp() {
        // Takes the activity through the end of its lifecycle before the next test builds a new
        // one.
        controller.pause().stop().destroy();
    }

    /** Opens the section with the given object id as the left menu does. */
    private Fragment openSection(String objectId) throws Exception {
        // The selected station's items are the left menu's entries; the position found here is
        // used as the row to click.
        ArrayList<StationItem> items = RemoteConfigDAO.getInstance().getSelectedStationDetail().getItems();
        int index = 0;
        // The id must exist: an absent id walks past the end of the list and throws.
        while (!items.get(index).getObjectId().equals(objectId)) {
            index++;
        }
        String title = items.get(index).getTitle();
        home.getSlidingMenu().showMenu();
        ListView sections = home.getSlidingMenu().findViewById(R.id.sectionList);
        // The click is made at the item's position, with no row view passed.
        sections.performItemClick(null, index, index);
        // Sections are added under their title as tag; this wait's result is not asserted, so
        // assertNotNull checks the outcome below.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(title) != null, 5);
        Fragment section = home.getSupportFragmentManager().findFragmentByTag(title);
        assertNotNull(section);
        return section;
    }

    private static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        return AppRunner.waitFor(condition, seconds);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private ListView openNewsList() throws Exception {
        Fragment section = openSection("6");
        ListView list = section.getView().findViewById(R.id.contentNews);
        // Section "6" is the news section; the list counts as loaded once it has an adapter with
        // four rows.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10));
        return list;
    }

    /** Taps a row of the list and returns the detail pager that opens. */
    private ViewPager openArticle(ListView list, int row) throws Exception {
        // Pauses for a second, then builds the row's view afresh for the click.
        waitFor(() -> false, 1);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("NEWS_DETAIL") != null, 5));
        // The article pager sits inside the fragment added under NEWS_DETAIL.
        ViewPager pager = home.getSupportFragmentManager().findFragmentByTag("NEWS_DETAIL").getView()
                .findViewById(R.id.viewPager);
        // A second pause, so the pager has created its pages before callers read them.
        waitFor(() -> false, 1);
        return pager;
    }

    private static Fragment page(ViewPager pager, int position) {
        // The app's FragmentAdapter returns the page fragment at that position.
        return ((FragmentAdapter) pager.getAdapter()).getItem(position);
    }

    @Test
    public void anIndexSectionLoadsTheIndexThenTheFirstIndexNewsAndAPullReloadsIt() throws Exception {
        // The countries screen's choice: the Panamá station, whose news section is an index.
        for (ApplicationConfiguration application : RemoteConfigDAO.getInstance().getApplications()) {
            // Any application whose country is Panamá becomes selected; the wait below checks that
            // the change has taken effect.
            if (application.getCountry().equals("Panamá")) {
                RemoteConfigDAO.getInstance().changeSelectedApplication(application);
            }
        }
        assertTrue(waitFor(() -> RemoteConfigDAO.getInstance().getSelectedApplication().getCountry().equals("Panamá"), 10));
        ListView list = openNewsList();
        // The section is found under its title, Noticias, and its package-level newsIndexes field
        // must hold two indexes.
        assertEquals(2, ((NewsSectionFragment) home.getSupportFragmentManager().findFragmentByTag("Noticias")).newsIndexes.size());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("El Congreso aprueba la nueva ley de movilidad", text(row, R.id.title));
        // The date label shows day/month/year and hours:minutes, followed by a trailing separator.
        assertEquals("14/12/2026 09:15 - ", text(row, R.id.date));

        // A pull down from the top of the list reloads the feed into a new adapter.
        Object before = list.getAdapter();
        // Down at (100, 100), one move 1100 px lower to (100, 1200), then up there 100 ms after
        // the start: a fast downward drag from the top of the list.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 1200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 1200, 0));
        // Compared by identity, so only a new adapter instance, again with four rows, ends the
        // wait.
        assertTrue(waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 4, 10));
    }

    @Test
    public void aFeedThatCannotBeReadShowsTheErrorView() throws Exception {
        // Stopping the class's server makes every feed request fail while the section opens.
        stopServer();
        try {
            Fragment section = openSection("6");
            View error = section.getView().findViewById(R.id.errorView);
            assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE, 10));
            // The error view shows the generic unknown-error text.
            assertEquals(home.getString(R.string.error_unknown), text(error, R.id.ErrorMessage));
        } finally {
            // Restarts the server even when an assertion fails, so later tests still have their
            // feeds; the retry loop waits if the port is still held.
            startServer();
        }
    }

    @Test
    public void tappingARowOpensTheDetailPagerAndASwipeMovesToTheNextArticle() throws Exception {
        ViewPager pager = openArticle(openNewsList(), 2);
        // The pager opens at the position of the tapped row.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Llega la primera ola de frío del invierno", text(page(pager, 2).getView(), R.id.title));

        long now = SystemClock.uptimeMillis();
        // A leftward swipe: down at x 600, five moves of 100 px each 10 ms apart down to x 100,
        // and up at 60 ms. That is 500 px in all, which turns the pager to page 3.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 500, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 600 - i * 100, 500, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(waitFor(() -> pager.getCurrentItem() == 3, 5));
        assertEquals("Lúa Verde anuncia gira por América", text(page(pager, 3).getView(), R.id.title));
    }

    @Test
    public void aPinchResizesThePlainArticleBodyAndTheNextArticleOpensAtThatSize() throws Exception {
        ListView list = openNewsList();
        ViewPager pager = openArticle(list, 2);
        View article = page(pager, 2).getView();
        assertEquals("Llega la primera ola de frío del invierno", text(article, R.id.title));
        assertEquals("Las temperaturas bajarán hasta diez grados.", text(article, R.id.body));
        TextView body = article.findViewById(R.id.body);
        // The body's text size in pixels before the pinch.
        float before = body.getTextSize();

        // Two fingers move apart: the span goes from 400 to 600 px.
        long now = SystemClock.uptimeMillis();
        // Two pointers with ids 0 and 1; the first keeps the default id of 0.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        article.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // The second finger goes down as pointer index 1, shifted into the action's pointer-index
        // bits.
        article.dispatchTouchEvent(fingers(now, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 300, 700));
        // Each step moves the fingers 25 px further apart, for i from 0 to 4. At i=0 they are at y
        // 300 and 700, a 400 px span; at i=4 they are at 200 and 800, a 600 px span. That gives
        // the expected ratio of 1.5.
        for (int i = 0; i <= 4; i++) {
            article.dispatchTouchEvent(fingers(now, 20 + i * 10, MotionEvent.ACTION_MOVE, ids, 300 - i * 25, 700 + i * 25));
        }
        float after = body.getTextSize();
        // The size scales by the span ratio, within half a pixel, and the new size is also stored
        // in RemoteConfigDAO.
        assertEquals(before * 1.5f, after, 0.5f);
        assertEquals(after, RemoteConfigDAO.getInstance().getNewsDetailTextSize(), 0.01f);

        home.onBackPressed();
        waitFor(() -> false, 1);
        // A different article, opened after going back, reads the stored size.
        ViewPager next = openArticle(list, 3);
        assertEquals(after, ((TextView) page(next, 3).getView().findViewById(R.id.body)).getTextSize(), 0.01f);
    }

    @Test
    public void shareFromAnArticleOpensTheChooserWithItsTitleAndLink() throws Exception {
        openArticle(openNewsList(), 1);
        home.findViewById(R.id.rightMenuButtonShare).performClick();
        // Sharing starts a chooser activity, which is read back from the shadow activity.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("La selección golea en su último amistoso", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is styled; its first URLSpan carries the article's link.
        android.text.Spanned body = (android.text.Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        android.text.style.URLSpan[] links = body.getSpans(0, body.length(), android.text.style.URLSpan.class);
        assertEquals("http://localhost:8089/noticias/amistoso.html", links[0].getURL());
    }

    @Test
    public void aRichArticleShowsItsBlocksAndOpensTheirPlayerPicturesWebAndVideoPages() throws Exception {
        ViewPager pager = openArticle(openNewsList(), 0);
        ViewGroup blocks = page(pager, 0).getView().findViewById(R.id.contentNews);
        // The article's blocks are the children of its contentNews group.
        assertEquals("ACTUALIDAD", text(blocks, R.id.sectionText));
        assertEquals(11, blocks.getChildCount()); // header, then texto, imagen, publicidad, video, audio, fotogaleria

        // The audio block plays through the player as a podcast (the host knows the file as 125 s).
        String audio = "http://localhost:8089/audio/ministra.mp3";
        // Registers a 125000 ms duration with no preparation delay for this URL, so Robolectric's
        // media player can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(125000, 0));
        // The audio block is tagged with its file's URL.
        blocks.findViewWithTag(audio).performClick();
        assertTrue(waitFor(() -> AudioPlayerDAO.getInstance().isPlayingAudio(), 5));
        assertEquals(audio, AudioPlayerDAO.getInstance().getNowPlayingTrack().getTrackUrl());

        // The second gallery picture opens the picture pager there, with its caption.
        waitFor(() -> false, 1);
        ((ViewGroup) ((ViewGroup) blocks.getChildAt(10)).getChildAt(0)).getChildAt(1).performClick();
        // Child 10 is the gallery; the second view in its first child is picture index 1, so the
        // picture pager must open at item 1.
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("PICTURE_DETAIL") != null, 5));
        ViewPager pictures = home.getSupportFragmentManager().findFragmentByTag("PICTURE_DETAIL").getView().findViewById(R.id.viewPager);
        waitFor(() -> false, 1);
        assertEquals(1, pictures.getCurrentItem());
        assertEquals("El recuento", text(page(pictures, 1).getView(), R.id.pictureTitle));
        home.onBackPressed();
        waitFor(() -> false, 1);

        // A tap on the link inside the text opens the in-app web page.
        TextView paragraph = (TextView) ((ViewGroup) blocks.getChildAt(5)).getChildAt(0);
        android.text.Spanned spanned = (android.text.Spanned) paragraph.getText();
        // One character past the link's start, so the touch lands inside the link rather than on
        // its edge.
        int offset = spanned.getSpanStart(spanned.getSpans(0, spanned.length(), android.text.style.URLSpan.class)[0]) + 1;
        // Turns that offset into view coordinates: the padding plus the glyph's x, and the padding
        // plus its line's top, each nudged 1 px inward.
        float x = paragraph.getTotalPaddingLeft() + paragraph.getLayout().getPrimaryHorizontal(offset) + 1;
        float y = paragraph.getTotalPaddingTop() + paragraph.getLayout().getLineTop(paragraph.getLayout().getLineForOffset(offset)) + 1;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, count as a tap on the link.
        paragraph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        paragraph.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("NEWS_WEBVIEW") != null, 5));
        View web = home.getSupportFragmentManager().findFragmentByTag("NEWS_WEBVIEW").getView();
        // The in-app web page loads the link's target.
        assertEquals("http://localhost:8089/noticias/movilidad-claves.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        home.onBackPressed();
        waitFor(() -> false, 1);

        // A media video plays in VideoActivity; a web video opens VideoWebFragment.
        blocks.getChildAt(8).performClick();
        // VideoActivity is started for a result, so it is read from that queue; its url extra is
        // the block's video.
        Intent video = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost:8089/video/votacion.mp4", video.getStringExtra("url"));
        // Moves to the second article, whose child 6 is a web video that must open
        // VideoWebFragment under the NEWS_DETAIL tag.
        pager.setCurrentItem(1);
        waitFor(() -> false, 1);
        ViewGroup second = page(pager, 1).getView().findViewById(R.id.contentNews);
        second.getChildAt(6).performClick();
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("NEWS_DETAIL") instanceof VideoWebFragment, 5));
        View videoPage = home.getSupportFragmentManager().findFragmentByTag("NEWS_DETAIL").getView();
        assertEquals("http://localhost:8089/video/goles.html", shadowOf((WebView) videoPage.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static MotionEvent fingers(long down, int after, int action, MotionEvent.PointerProperties[] ids, float y0, float y1) {
        // Both fingers stay at x 300; only their y positions change.
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 300;
        at[0].y = y0;
        at[1].x = 300;
        at[1].y = y1;
        // Two pointers, with no meta or button state, a precision of 1, and device id, edge flags,
        // source and flags all set to 0.
        return MotionEvent.obtain(down, down + after, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
