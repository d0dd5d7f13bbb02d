/*
 * Copies the sample content into a temporary folder for each test, edits it, serves it from a
 * content server on a free port, and starts the app as a returning user so the home section opens.
 * The JVM's HTTP proxy properties send requests for the sample's host to that server, and those
 * properties are cleared when the server stops after each test. The tests then check the
 * live-event pager, the featured tiles beneath it, the player and the low-delay setting, and edit
 * the copied feeds during a test wherever a reload should show new content. The helpers find the
 * section, its pager and its tiles through the fragment manager and poll with one 30-unit wait.
 */
package com.valdavio.replicapp.activities.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.subactivities.VideoActivity;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.LowDelayDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import contentserver.ContentServer;

/**
 * The home section from the app's start, against the content server stand-in: a returning user
 * (past the first run's station choice) lands on section "0". The sample's video event is made
 * live all day here, so that its page can be played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeSectionFragmentTest {

    /**
     * A fresh folder for each test, so feed edits made in one test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentServer server;
    private Path copy;
    private HomePageActivity home;

    @Before
    public void startApp() throws Exception {
        Path content = Paths.get("stubs/content");
        copy = folder.getRoot().toPath();
        // Files.walk lists a directory before its contents, so each directory is copied before its
        // files; the first entry is the content root itself, which resolves to the folder's
        // existing root, and REPLACE_EXISTING covers that.
        try (Stream<Path> files = Files.walk(content)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(content.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The event that ended one minute after midnight now ends just before midnight instead, so
        // it counts as live at whatever hour the test runs.
        replace(copy.resolve("feeds/es/eventos_yyyymmdd.xml"), "fin=\"00:01:00\"", "fin=\"23:59:00\"");
        // Two more tiles: a free item that is a video, and a special that is a store link
        replace(copy.resolve("feeds/comun/destacados.xml"), "  </Elementos>",
                "<Destacado><Tipo>Libre</Tipo><Titulo>El vídeo del concierto</Titulo><Link>http://localhost:8089/video/concierto.mp4</Link></Destacado>"
                + "<Destacado><Tipo>Especiales</Tipo><Titulo>La app del festival</Titulo><Link>http://localhost:8089/feeds/comun/especiales/app.xml</Link></Destacado></Elementos>");
        // The extra special starts as a copy of the festival special; changing its type to
        // MarketPlace and filling its Android link makes its tile open a store link instead of a
        // web page.
        Files.copy(copy.resolve("feeds/comun/especiales/festival.xml"), copy.resolve("feeds/comun/especiales/app.xml"));
        replace(copy.resolve("feeds/comun/especiales/app.xml"), "WebApps", "MarketPlace");
        replace(copy.resolve("feeds/comun/especiales/app.xml"), "<LinkAndroid>", "<LinkAndroid>market://details?id=festival.alborada");
        // On a free port, reached through the JVM's HTTP proxy setting (the sample names localhost:8089)
        int port;
        // A ServerSocket on port 0 is given a free port by the system; it is closed before the
        // content server binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ContentServer(port, copy.toFile());
        server.start();
        // Java's HTTP connections send plain http requests through the proxy host and port, so
        // every request reaches the content server; clearing nonProxyHosts removes the default
        // exemption for localhost, so requests addressed to localhost also go through it.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        // Points the player's mount lookup at the copied content's mounts path.
        System.setProperty("com.brivalor.player.mountsUrl", "http://localhost:8089/mounts/");
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", 0).edit().putBoolean("firstRun", false).commit();
        home = AppScreens.start();
        // The section is ready once its pager has an adapter and the tiles container has at least
        // one child; every test relies on both.
        assertTrue(waitFor(() -> section() != null && pager() != null && pager().getAdapter() != null
                && ((ViewGroup) section().getView().findViewById(R.id.bottomContainer)).getChildCount() > 0));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        System.clearProperty("com.brivalor.player.mountsUrl");
        server.stop();
    }

    @Test
    public void opensWithTheMainStreamAndLiveEventsInThePagerAndFeaturedTilesBelow() throws Exception {
        // Three pages: the main stream first, then two live events.
        assertEquals(3, pager().getAdapter().getCount());
        // The outstanding event beside the main stream, which shows the grid's programme of the
        // hour, or the track of the stream's cue point when the page was there to hear it
        assertTrue(text(page(0).getView(), R.id.titleLabel), waitFor(() -> GridDAO.getInstance().nowPlayingShow() != null
                && Arrays.asList(GridDAO.getInstance().nowPlayingShow().getCueTitle(), "Cielito lindo").contains(text(page(0).getView(), R.id.titleLabel))));
        // On page 0 the alternate title belongs to the outstanding event shown beside the main
        // stream.
        assertEquals("Fútbol en directo: Liga", text(page(0).getView(), R.id.titleLabelAlt));
        assertEquals("Concierto de Navidad", text(page(1).getView(), R.id.titleLabel));
        assertEquals("Debate electoral", text(page(2).getView(), R.id.titleLabel));
        List<String> tiles = new ArrayList<>();
        // Collects every TextView under the tiles container depth first, so the expected list
        // follows the layout order, with the two tiles added in startApp at the end.
        collectTexts(section().getView().findViewById(R.id.bottomContainer), tiles);
        assertEquals(Arrays.asList("El Congreso aprueba la nueva ley de movilidad", "Buenos días, Alborada", "Las fotos del concierto de verano",
                "Festival de la Alborada", "Última hora", "Fútbol en directo: Liga", "Participa en el concurso de la mañana",
                "Nuestros canales temáticos", "El vídeo del concierto", "La app del festival"), tiles);
    }

    @Test
    public void withoutTheFeaturedFeedARefreshShowsNoContentUnderThePager() throws Exception {
        // With the copied featured feed deleted there is nothing left to serve for it; the pager
        // keeps its three events, and only the area under it falls back to the no-content layout.
        Files.delete(copy.resolve("feeds/comun/destacados.xml"));
        section().onRefreshStarted(section().getView().findViewById(R.id.scrollView));
        assertTrue(waitFor(() -> section().getView().findViewById(R.id.noContentLayout).isShown()));
        assertEquals(3, pager().getAdapter().getCount());
    }

    @Test
    public void playPauseOnAPagePlaysOrStopsThatStream() throws Exception {
        AudioPlayerDAO player = AudioPlayerDAO.getInstance();
        // The starting state depends on whether the stream started by itself, so the test waits
        // until the main stream is no longer being requested and the button is enabled, then
        // records that state.
        assertTrue(waitFor(() -> !player.isRequestingMainStream() && page(0).getView().findViewById(R.id.playButton).isEnabled()));
        boolean wasPlaying = player.isPlayingMainStream() && player.isPlayingAudio();
        // Toggles away from the recorded state and back; if the stream was playing, the first
        // click stops it and shows the play drawable and the second resumes it and shows pause.
        for (boolean playing : new boolean[] {!wasPlaying, wasPlaying}) {
            page(0).getView().findViewById(R.id.playButton).performClick();
            assertTrue(waitFor(() -> player.isPlayingMainStream() && player.isPlayingAudio() == playing
                    && shows(page(0).getView(), R.id.playButton, playing ? R.drawable.button_home_pause : R.drawable.button_home_play)));
        }
        // The alternate button plays the event's own stream, so the main stream is no longer the
        // one playing and the current track's cue title is the event's.
        page(0).getView().findViewById(R.id.playButtonAlt).performClick();
        assertTrue(waitFor(() -> player.isPlayingAudio() && !player.isPlayingMainStream()
                && "Fútbol en directo: Liga".equals(player.getCurrentPlayingTrack().getCueTitle())
                && shows(page(0).getView(), R.id.playButtonAlt, R.drawable.button_home_pause)));
        // Page 2's event is a video: its play button starts the video activity in streaming mode,
        // with the event title as description.
        page(2).getView().findViewById(R.id.playButton).performClick();
        Intent video = nextStarted(intent -> intent.getComponent() != null && VideoActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals("streaming", video.getStringExtra("mode"));
        assertEquals("Debate electoral", video.getStringExtra("description"));
    }

    @Test
    public void aFeaturedTileOpensTheScreenOfItsType() throws Exception {
        // Each row holds a tile title, the fragment tag it opens under and the expected fragment
        // class; two rows share the FEATURED_FREE tag and differ only in class.
        Object[][] routes = {
                {"Participa en el concurso de la mañana", "FEATURED_FREE", FeaturedFreeFragment.class},
                {"El Congreso aprueba la nueva ley de movilidad", "FEATURED_FREE", FeaturedNewsFragment.class},
                {"Buenos días, Alborada", "PROGRAMS_LETTER_DETAIL", PodcastsDetailFragment.class},
                {"Las fotos del concierto de verano", "PICTURE_DETAIL", PictureDetailFragment.class},
                {"Festival de la Alborada", "SPECIAL_SECTION", SpecialDetailFragment.class}};
        for (Object[] route : routes) {
            tile((String) route[0]).performClick();
            assertTrue((String) route[0], waitFor(() -> ((Class<?>) route[2]).isInstance(home.getSupportFragmentManager().findFragmentByTag((String) route[1]))));
            if (route[2] == FeaturedFreeFragment.class) {
                WebView web = home.getSupportFragmentManager().findFragmentByTag("FEATURED_FREE").getView().findViewById(R.id.webView);
                assertEquals("http://localhost:8089/concurso.html", shadowOf(web).getLastLoadedUrl());
            }
            // The featured article adds a NEWS_DETAIL screen on top, so it takes an extra pop
            // before the common pop back to home.
            if (route[2] == FeaturedNewsFragment.class) {
                // The featured article opens from its news feed
                assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("NEWS_DETAIL") instanceof NewsDetailFragment));
                home.getSupportFragmentManager().popBackStackImmediate();
            }
            home.getSupportFragmentManager().popBackStackImmediate();
            // Idle pause so the pop has settled before the next tile is clicked.
            AppScreens.waitFor(() -> false, 1);
        }
        // The last three tiles add no fragment: the video starts the video activity in vod mode,
        // the store special starts ACTION_VIEW with its store URI, and the live-event tile opens
        // the secondary sliding menu.
        tile("El vídeo del concierto").performClick();
        Intent video = nextStarted(intent -> intent.getComponent() != null && VideoActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals("vod", video.getStringExtra("mode"));
        AppScreens.waitFor(() -> false, 1);
        tile("La app del festival").performClick();
        Intent store = nextStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("market://details?id=festival.alborada", store.getDataString());
        AppScreens.waitFor(() -> false, 1);
        tile("Fútbol en directo: Liga").performClick();
        assertTrue(waitFor(() -> home.getSlidingMenu().isMenuShowing() && home.getSlidingMenu().getSecondaryMenu().isShown()));
    }

    @Test
    public void aFingerPullOnTheTilesReloadsTheFeaturedTilesAndTheLiveEvents() throws Exception {
        // The feeds are edited before the pull, so the reload can only show the new titles by
        // reading them again.
        replace(copy.resolve("feeds/es/eventos_yyyymmdd.xml"), "Debate electoral", "Debate final");
        replace(copy.resolve("feeds/comun/destacados.xml"), "<Titulo>Fútbol en directo: Liga", "<Titulo>Fútbol en directo: Copa");
        // Through the window, as a finger's events arrive: down on a tile, moves downward, up
        int[] at = new int[2];
        // The pointer goes down 10 px inside the tile, then moves ten times 60 px further down
        // each, 10 ms apart, and lifts 600 px below where it started; events enter through the
        // activity, so pull-to-refresh sees an ordinary drag.
        tile("Buenos días, Alborada").getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        for (int i = 1; i <= 10; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 10 + i * 60, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 610, 0));
        assertTrue(waitFor(() -> page(2).getView() != null && "Debate final".equals(text(page(2).getView(), R.id.titleLabel))));
        List<View> found = new ArrayList<>();
        // found keeps what earlier polls added, so once the new title appears the list stays
        // non-empty.
        assertTrue(waitFor(() -> {
            findText(section().getView().findViewById(R.id.bottomContainer), "Fútbol en directo: Copa", found);
            return !found.isEmpty();
        }));
    }

    @Test
    public void lowDelayPlaysTheLiveEventsMountAndTheDialogSetsItsMinutesOrSwitchesItOff() throws Exception {
        // The low-delay feed's event that is live all day comes after the afternoon one: it moves to
        // the front, and the stream restarts on its mount
        assertTrue(waitFor(() -> "ALBORADA_LD".equals(playingMount()) && AudioPlayerDAO.getInstance().isPlayingAudio()));
        // One press on less and then accept leaves the delay at 9, shown as 9' in the menu, and
        // the stream stays on the low-delay mount.
        home.getSlidingMenu().getSecondaryMenu().findViewById(R.id.lowDelayButton).performClick();
        dialog().findViewById(R.id.less_container).performClick();
        dialog().findViewById(R.id.accept_button).performClick();
        assertEquals(9, LowDelayDAO.getInstance().getValueLowDelay());
        assertEquals("9'", text(home.getSlidingMenu().getSecondaryMenu(), R.id.quantity_low_delay_text));
        assertTrue(waitFor(() -> "ALBORADA_LD".equals(playingMount()) && AudioPlayerDAO.getInstance().isPlayingAudio()));
        // The switch and accept turn low delay off, after which the player streams the main mount
        // again.
        home.getSlidingMenu().getSecondaryMenu().findViewById(R.id.lowDelayButton).performClick();
        dialog().findViewById(R.id.switch_button_native).performClick();
        dialog().findViewById(R.id.accept_button).performClick();
        assertTrue(waitFor(() -> "ALBORADA".equals(playingMount()) && AudioPlayerDAO.getInstance().isPlayingAudio()));
    }

    private View dialog() throws InterruptedException {
        // Waits for the low-delay dialog fragment under the tag looked up here, then climbs from
        // its accept button to the root view so callers can reach any control in the dialog.
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("") instanceof LowDelayDialogFragment));
        return ((LowDelayDialogFragment) home.getSupportFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.accept_button).getRootView();
    }

    /** The mount the player stand-in streams. */
    private static String playingMount() {
        // Reads the private streamingPlayer field, then that object's private mount field, by
        // reflection; when there is no player yet or either field is missing it returns null,
        // which the waits treat as not ready yet.
        try {
            java.lang.reflect.Field player = AudioPlayerDAO.class.getDeclaredField("streamingPlayer");
            player.setAccessible(true);
            Object triton = player.get(AudioPlayerDAO.getInstance());
            java.lang.reflect.Field mount = triton.getClass().getDeclaredField("mount");
            mount.setAccessible(true);
            return (String) mount.get(triton);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

    /** The next activity the home screen starts that is the wanted one; others are passed over. */
    private Intent nextStarted(Predicate<Intent> wanted) throws InterruptedException {
        // Each poll drains the started-activity queue until it finds a match or the queue is
        // empty, so unrelated intents queued earlier are dropped; the one-element array carries
        // the match out of the lambda.
        Intent[] found = new Intent[1];
        assertTrue(waitFor(() -> {
            for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (wanted.test(intent)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private static void replace(Path file, String text, String by) throws Exception {
        // Every occurrence is replaced; text that is absent leaves the file unchanged, so a
        // different sample shows up as a later failed assertion, not here.
        Files.write(file, new String(Files.readAllBytes(file), "UTF-8").replace(text, by).getBytes("UTF-8"));
    }

    private View tile(String title) {
        // Takes the first TextView with exactly that text, then climbs its parents up to the one
        // that has a click listener; a missing title throws when the list is empty.
        List<View> found = new ArrayList<>();
        findText(section().getView().findViewById(R.id.bottomContainer), title, found);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static boolean shows(View page, int id, int drawable) {
        View button = page.findViewById(id);
        // Compares the resource the background drawable was created from, through its Robolectric
        // shadow, and also requires the button to be enabled.
        return button.isEnabled() && shadowOf(button.getBackground()).getCreatedFromResId() == drawable;
    }

    private Fragment page(int i) {
        // Asks the adapter directly for the fragment at that position; the checks read its view,
        // so they depend on getItem returning the page that is shown.
        return ((FragmentStatePagerAdapter) pager().getAdapter()).getItem(i);
    }

    private HomeSectionFragment section() {
        // The first HomeSectionFragment in the manager, or null before it has been added.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeSectionFragment) {
                return (HomeSectionFragment) fragment;
            }
        }
        return null;
    }

    private ViewPager pager() {
        // Null until the section's view exists, which lets the setup wait poll through that gap.
        return section().getView() == null ? null : (ViewPager) section().getView().findViewById(R.id.viewPager);
    }

    private static String text(View root, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void findText(View view, String text, List<View> found) {
        // Exact match on the whole text; every match under the view is collected, depth first.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findText(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // All conditions in this class share a limit of 30, passed to AppScreens.waitFor, which
        // returns whether the condition held in time.
        return AppScreens.waitFor(condition, 30);
    }
}
