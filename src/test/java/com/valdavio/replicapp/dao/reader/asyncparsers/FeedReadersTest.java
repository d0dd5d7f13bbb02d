/*
 * Runs each asynchronous feed reader end to end against a local ContentServer that serves files
 * from stubs/content. The server is started once before all tests and stopped once after them.
 * Most tests build a reader with an anonymous listener whose success and failure callbacks write
 * into a Result. They then call execute and block in Result.await, which keeps draining the
 * Robolectric main looper so that callbacks posted there run on the test thread. Readers that call
 * a fixed remote host are sent to the local server through the JVM HTTP proxy properties, which
 * are cleared in finally. The two grid parsers are called directly on a stream, with no listener.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import com.google.android.gms.ads.AdSize;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.ads.Ads;
import com.valdavio.replicapp.dao.model.ads.NativeAds;
import com.valdavio.replicapp.dao.model.channel.Channel;
import com.valdavio.replicapp.dao.model.channel.ChannelItem;
import com.valdavio.replicapp.dao.model.featured.FeaturedItem;
import com.valdavio.replicapp.dao.model.grid.Program;
import com.valdavio.replicapp.dao.model.grid.ProgramsGrid;
import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.lowdelay.LowDelay;
import com.valdavio.replicapp.dao.model.nativeads.NativeAdsSettings;
import com.valdavio.replicapp.dao.model.news.NewsIndex;
import com.valdavio.replicapp.dao.model.picture.Gallery;
import com.valdavio.replicapp.dao.model.picture.PhotoItem;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.model.scribbleLive.ScribbleLiveEvent;
import com.valdavio.replicapp.dao.model.scribbleLive.ScribbleLiveEventItem;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.model.special.Special;
import com.valdavio.replicapp.dao.model.special.SpecialListItem;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.player.StreamingPlayList;
import com.valdavio.replicapp.dao.model.ranking.Artist;
import com.valdavio.replicapp.dao.model.ranking.RankingItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import contentserver.ContentServer;

/**
 * Each reader against the content server stand-in serving stubs/content, as the app joins them:
 * execute(url), result on the main looper through the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedReadersTest {

    /**
     * Root of the local server on ContentServer.DEFAULT_PORT. Both request URLs and expected link
     * values are built from it, so changing the port changes what every URL assertion expects.
     */
    static final String BASE = "http://localhost:" + ContentServer.DEFAULT_PORT + "/";
    /**
     * Shared by all tests in the class; assigned in startServer before any test runs and stopped
     * in stopServer.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The directory is a relative path, so it resolves against the working directory of the
        // test run. The server must be running before any test, since the readers open real HTTP
        // connections.
        server = new ContentServer(ContentServer.DEFAULT_PORT, new File("stubs/content"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after every test in the class has finished, releasing the port for other test
        // classes.
        server.stop();
    }

    /** What a listener received: the success value, or failed. */
    public static class Result<T> {
        /**
         * Success payload set by ok; stays null when only fail is called.
         */
        public T value;
        /**
         * Set only by fail, so a true value means the failure callback ran at least once.
         */
        public boolean failed;
        /**
         * Set by either callback and polled by await. A listener that never calls back leaves it
         * false, which makes await fail the test.
         */
        boolean done;

        /**
         * Nothing resets done, so reusing one Result for a second execute would let await return
         * at once with the first answer.
         */
        public void ok(T v) { value = v; done = true; }

        public void fail() { failed = true; done = true; }

        /**
         * Runs up to 400 rounds. Each round idles the main looper and sleeps 25 ms while the
         * result is still pending, giving roughly 400 × 25 ms = 10 s plus idle time before the
         * assertion fails the test.
         */
        public Result<T> await() throws InterruptedException {
            for (int i = 0; i < 400 && !done; i++) {
                // Robolectric's main looper does not run posted tasks on its own, so listener
                // calls that the reader posts to the main thread only happen during this idle.
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives the reader's background work time to progress. It is skipped
                // once done, so a finished request returns without delay.
                if (!done) Thread.sleep(25);
            }
            assertTrue("listener not called", done);
            return this;
        }

        /**
         * Combines waiting with a check that the failure path was not taken. The returned value
         * can still be null if ok was called with null.
         */
        public T success() throws InterruptedException {
            await();
            assertFalse("failure callback", failed);
            return value;
        }
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Formats the current date in the JVM's default time zone, for example 17 April 1990 gives
     * 19900417. The result replaces YYYYMMDD in the dated feed names.
     */
    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    public void remoteConfigKeepsTheApplicationsOfTheSettingsMarkAndProduct() throws Exception {
        AbsSingleBase.install(context());
        Result<ArrayList<ApplicationConfiguration>> r = new Result<>();
        // The request URL comes from the url_settings string resource rather than BASE, so these
        // assertions hold only while that resource resolves to the local server.
        new AsyncRemoteConfigReader(new AsyncRemoteConfigReader.AsyncRemoteConfigReaderListener() {
            public void onSuccessfulExecuteRequestLoadRemoteConfig(ArrayList<ApplicationConfiguration> a) { r.ok(a); }
            public void onFailureExecuteRequestLoadRemoteConfig() { r.fail(); }
        }, context()).execute(context().getString(R.string.url_settings));
        ArrayList<ApplicationConfiguration> apps = r.success();
        assertEquals(2, apps.size());
        assertEquals("España", apps.get(0).getCountry());
        assertEquals(BASE + "config/espana.xml", apps.get(0).getUrlConfig());
        assertEquals(2, apps.get(0).getStations().size());
        assertEquals("Radio Alborada Madrid", apps.get(0).getStations().get(0).getName());
        // The longitude is compared as a string with a comma decimal separator, so the reader is
        // expected to keep it as text rather than parse it into a number.
        assertEquals("2,1686", apps.get(0).getStations().get(1).getGpsLongitud());
        assertEquals("Panamá", apps.get(1).getCountry());
    }

    @Test
    public void featuredReaderReadsEveryTileType() throws Exception {
        Result<ArrayList<FeaturedItem>> r = new Result<>();
        new AsyncFeaturedReader(new AsyncFeaturedReader.AsyncFeaturedReaderListener() {
            public void onSuccessfulExecuteFeaturedReader(ArrayList<FeaturedItem> e) { r.ok(e); }
            public void onFailureExecuteFeaturedReader() { r.fail(); }
        }, context()).execute(BASE + "feeds/comun/destacados.xml");
        ArrayList<FeaturedItem> items = r.success();
        // Eight tiles are expected. Index 0 is checked for its type and feed URL, index 2 for its
        // type, and index 3 for its link.
        assertEquals(8, items.size());
        assertEquals("Noticias", items.get(0).getType());
        assertEquals(BASE + "feeds/es/noticias.xml", items.get(0).getFeedUrl());
        assertEquals("Galerías", items.get(2).getType());
        assertEquals(BASE + "feeds/comun/especiales/festival.xml", items.get(3).getLink());
        assertFalse(items.get(0).isNativeAds());
    }

    @Test
    public void galleriesAndPhotosReadersReadTheGalleryFeeds() throws Exception {
        Result<ArrayList<Gallery>> r = new Result<>();
        new AsyncGalleriesReader(new AsyncGalleriesReader.AsyncGalleriesReaderListener() {
            public void onSuccessfulExecuteGalleriesReader(ArrayList<Gallery> e) { r.ok(e); }
            public void onFailureExecuteGalleriesReader() { r.fail(); }
        }, context()).execute(BASE + "feeds/comun/galerias.xml");
        ArrayList<Gallery> galleries = r.success();
        assertEquals(3, galleries.size());
        assertEquals("Concierto de verano en el Retiro", galleries.get(0).getTitle());

        Result<ArrayList<PhotoItem>> p = new Result<>();
        new AsyncGalleryPhotosReader(new AsyncGalleryPhotosReader.AsyncGalleryPhotosReaderListener() {
            public void onSuccessfulExecuteGalleryPhotosReader(ArrayList<PhotoItem> e) { p.ok(e); }
            public void onFailureExecuteGalleryPhotosReader() { p.fail(); }
        }, context()).execute(galleries.get(0).getUrlXml());
        ArrayList<PhotoItem> photos = p.success();
        assertEquals(3, photos.size());
        assertEquals(BASE + "img/concierto/1.jpg", photos.get(0).getUrl());
        assertEquals("El público llena el 100% del recinto antes de empezar.", photos.get(0).getDescription());
        // Expects an empty string, not null, for the third photo's description.
        assertEquals("", photos.get(2).getDescription());
    }

    @Test
    public void channelsReaderKeepsCurrentChannelsOfThisPlatformAndDetailReadsThePlaylist() throws Exception {
        Result<HashMap<String, ArrayList<Channel>>> r = new Result<>();
        new AsyncChannelsReader(new AsyncChannelsReader.AsyncChannelsReaderListener() {
            public void onSuccessfulExecuteChannelsReader(HashMap<String, ArrayList<Channel>> e) { r.ok(e); }
            public void onFailureExecuteChannelsReader() { r.fail(); }
        }, context()).execute(BASE + "feeds/comun/canales.xml");
        HashMap<String, ArrayList<Channel>> groups = r.success();
        // A missing group key makes get return null, so the test would end with a
        // NullPointerException rather than an assertion message.
        assertEquals(2, groups.get("audio").size());
        assertEquals("Alborada Clásicos", groups.get("audio").get(1).getTitle());
        assertEquals(1, groups.get("video").size());

        Result<ArrayList<ChannelItem>> d = new Result<>();
        new AsyncChannelDetailReader(new AsyncChannelDetailReader.AsyncChannelDetailReaderListener() {
            public void onSuccessfulExecuteChannelDetailReader(ArrayList<ChannelItem> e) { d.ok(e); }
            public void onFailureExecuteChannelDetailReader() { d.fail(); }
        }, context()).execute(groups.get("audio").get(0).getUrl());
        ArrayList<ChannelItem> tracks = d.success();
        assertEquals(3, tracks.size());
        // The trailing space is part of the expected value, so the reader must not trim cue
        // titles.
        assertEquals("Luz de agosto ", tracks.get(0).getCueTitle());
    }

    @Test
    public void liveAndLowDelayReadersReadTodaysEvents() throws Exception {
        Result<ArrayList<LiveEvent>> r = new Result<>();
        new AsyncLiveEventsReader(new AsyncLiveEventsReader.AsyncAlternativeLivesReaderListener() {
            public void onSuccessfulExecuteAlternativeLivesReader(ArrayList<LiveEvent> e) { r.ok(e); }
            public void onFailureExecuteAlternativeLivesReader() { r.fail(); }
        }, context()).execute((BASE + "feeds/es/eventos_YYYYMMDD.xml").replace("YYYYMMDD", today()));
        ArrayList<LiveEvent> events = r.success();
        // The debate ended at 00:01 and is left out.
        assertEquals(2, events.size());
        assertTrue(events.get(0).isOutstanding());
        assertEquals(BASE + "streams/alborada.pls", events.get(0).getUrlLive());

        Result<ArrayList<LowDelay>> l = new Result<>();
        new AsyncLowDelayEventsReader(new AsyncLowDelayEventsReader.AsyncLowDelayReaderListener() {
            public void onSuccessfulExecuteLowDelayReader(ArrayList<LowDelay> e) { l.ok(e); }
            public void onFailureExecuteLowDelayReader() { l.fail(); }
        }, context()).execute((BASE + "feeds/es/lowdelay_YYYYMMDD.xml").replace("YYYYMMDD", today()));
        ArrayList<LowDelay> lowDelay = l.success();
        assertEquals(2, lowDelay.size());
        assertEquals("ALBORADA_LD", lowDelay.get(1).getMount());
    }

    @Test
    public void newsIndexesReaderReadsTheIndex() throws Exception {
        Result<ArrayList<NewsIndex>> r = new Result<>();
        new AsyncNewsIndexesReader(new AsyncNewsIndexesReader.AsyncNewsIndexesReaderListener() {
            public void onSuccessfulExecuteNewsIndexesReader(ArrayList<NewsIndex> e) { r.ok(e); }
            public void onFailureExecuteNewsIndexesReader() { r.fail(); }
        }, context()).execute(BASE + "feeds/pa/indice_noticias.xml");
        ArrayList<NewsIndex> indexes = r.success();
        assertEquals(2, indexes.size());
        assertEquals(BASE + "feeds/es/noticias.xml", indexes.get(0).getUrlXml());
    }

    @Test
    public void podcastsReaderReadsTheProgrammes() throws Exception {
        Result<ArrayList<PodcastProgram>> r = new Result<>();
        new AsyncPodcastsReader(new AsyncPodcastsReader.AsyncPodcastsReaderListener() {
            public void onSuccessfulExecutePodcastsReader(ArrayList<PodcastProgram> e) { r.ok(e); }
            public void onFailureExecutePodcastsReader() { r.fail(); }
        }, context()).execute(BASE + "feeds/es/podcasts.xml");
        ArrayList<PodcastProgram> programs = r.success();
        assertEquals(3, programs.size());
        assertEquals("Buenos días, Alborada", programs.get(0).getName());
        assertEquals(BASE + "feeds/es/podcasts/buenosdias.rss", programs.get(0).getUrlXml());
        // getiTunesItem must return a nested item here; a null one would end the test with a
        // NullPointerException.
        assertEquals(BASE + "img/podcast_buenosdias.jpg", programs.get(0).getiTunesItem().getImageUrl());
        assertEquals("73", programs.get(2).getProgramId());
    }

    @Test
    public void specialsListAndSpecialReadersReadTheSpecials() throws Exception {
        Result<ArrayList<SpecialListItem>> r = new Result<>();
        new AsyncSpecialsListReader(new AsyncSpecialsListReader.AsyncSpecialsListReaderListener() {
            public void onSuccessfulExecuteSpecialsListReader(ArrayList<SpecialListItem> e) { r.ok(e); }
            public void onFailureExecuteSpecialsListReader() { r.fail(); }
        }, context()).execute(BASE + "feeds/es/especiales.xml");
        ArrayList<SpecialListItem> specials = r.success();
        assertEquals(3, specials.size());
        assertEquals("MarketPlace", specials.get(2).getSpecialType());

        Result<Special> s = new Result<>();
        new AsyncSpecialReader(new AsyncSpecialReader.AsyncSpecialReaderListener() {
            public void onSuccessfulExecuteSpecialReader(Special e) { s.ok(e); }
            public void onFailureExecuteSpecialReader() { s.fail(); }
        }, context()).execute(specials.get(0).getUrlXml());
        Special special = s.success();
        assertEquals("WebApps", special.getType());
        assertEquals(BASE + "especiales/festival.html", special.getLink());
    }

    @Test
    public void playListReaderReadsTheStreamEntries() throws Exception {
        Result<StreamingPlayList> r = new Result<>();
        new AsyncStreamingPlayListReader(new AsyncStreamingPlayListReader.AsyncStreamingPlayListReaderListener() {
            public void onSuccessfulExecuteStreamingPlayListReader(StreamingPlayList e) { r.ok(e); }
            public void onFailureExecuteStreamingPlayListReader() { r.fail(); }
        }, context()).execute(BASE + "streams/alborada.pls");
        StreamingPlayList playList = r.success();
        assertEquals(BASE + "streams/alborada.mp3", playList.getFilesArray().get(0));
        // The playlist version is read as an int.
        assertEquals(2, playList.getVersion());
    }

    @Test
    public void scribbleLiveReadersReachTheFixedHostThroughTheProxySetting() throws Exception {
        // With these properties set, plain http connections go through the local server, which
        // receives the absolute URL for the fixed host. The finally block clears them so that
        // later tests connect directly.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(ContentServer.DEFAULT_PORT));
        try {
            Result<ArrayList<ScribbleLiveEvent>> r = new Result<>();
            new ScribbleLiveEventsReader(new ScribbleLiveEventsReader.ScribbleLiveEventsReaderListener() {
                public void onSuccessfulExecuteScribbleLiveEventsReader(ArrayList<ScribbleLiveEvent> e) { r.ok(e); }
                public void onFailureExecuteScribbleLiveEventsReader() { r.fail(); }
            }, context()).execute("http://apiv1.scribblelive.com/client/YOUR_SCRIBBLELIVE_CLIENT_ID/events/live/?Token=YOUR_SCRIBBLELIVE_TOKEN&format=json");
            ArrayList<ScribbleLiveEvent> events = r.success();
            // Three events are expected, with the first one's id and live flag checked.
            assertEquals(3, events.size());
            assertEquals("4401", events.get(0).getId());
            assertTrue(events.get(0).isLive());

            Result<ArrayList<ScribbleLiveEventItem>> w = new Result<>();
            new ScribbleLiveWallItemReader(new ScribbleLiveWallItemReader.ScribbleLiveWallItemReaderListener() {
                public void onSuccessfulExecuteScribbleLiveWallItemReader(ArrayList<ScribbleLiveEventItem> e) { w.ok(e); }
                public void onFailureExecuteScribbleLiveWallItemReader() { w.fail(); }
            }, context()).execute("http://apiv1.scribblelive.com/event/4401/all/?Token=TOKENALBORADA&format=json");
            ArrayList<ScribbleLiveEventItem> posts = w.success();
            assertEquals(3, posts.size());
            assertEquals("Elena Soto", posts.get(1).getCreatorName());
            assertEquals(BASE + "img/elecciones/colas.jpg", posts.get(1).getMediaURL());
            // The created date is compared as epoch milliseconds, which does not depend on the
            // JVM's time zone.
            assertEquals(1797242400000L, posts.get(1).getCreatedDate().getTime());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void cookieReaderPutsOnlyThePagesCookiesInTheWebViewStore() throws Exception {
        AbsSingleBase.install(context());
        String url = BASE + "cookies/movil.html";
        // A cookie is stored for the same URL first. The final assertion expects only the page's
        // cookie, so the reader must drop cookies that were already there.
        CookieManager.getInstance().setCookie(url, "antigua=1");
        // This reader takes no listener, so the test cannot use Result. Completion is detected by
        // polling RemoteConfigDAO until its current cookie host URL equals the requested URL.
        new AsyncCookieReader(context()).execute(url);
        // Same budget as await, 400 rounds of idle plus 25 ms. Unlike await, the loop does not
        // assert on timeout; the assertEquals below then fails instead.
        for (int i = 0; i < 400 && !url.equals(RemoteConfigDAO.getInstance().getCurrentCookieHostUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("sesion=ALBORADA", CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void nativeAdsReadersReadTheAdsPlists() throws Exception {
        Result<NativeAdsSettings> r = new Result<>();
        new AsyncNativeAdsReader(new AsyncNativeAdsReader.AsyncFeaturedReaderListener() {
            public void onSuccessfulExecuteNativeAdReader(NativeAdsSettings e) { r.ok(e); }
            public void onFailureExecuteNativeAdReader() { r.fail(); }
        }, context()).execute(BASE + "ads/nativeads.plist");
        NativeAdsSettings settings = r.success();
        assertTrue(settings.isNativeAdsEnabled());
        // Sections are looked up by name, and each one carries an ad key and an int position.
        assertEquals("ALB_NOTICIAS", settings.getSections().get("noticias").getAdKey());
        assertEquals(3, settings.getSections().get("noticias").getPosition());

        Result<NativeAds> g = new Result<>();
        new AsyncNativeGoogleAdsReader(new AsyncNativeGoogleAdsReader.AsyncNativeAdsReaderListener() {
            public void onSuccessfulExecuteNativeAdReader(NativeAds e) { g.ok(e); }
            public void onFailureExecuteNativeAdReader() { g.fail(); }
        }, context()).execute(BASE + "ads/ads.plist");
        NativeAds nativeAds = g.success();
        // ads.plist is also read by AsyncAdsReader below, which expects 3 sections and positions 4
        // and 9 for section 6. This reader expects 2 sections and positions 4 and 12, so the two
        // readers take different data from the same file.
        assertEquals(2, nativeAds.getSections().size());
        assertEquals(Arrays.asList("4", "12"), nativeAds.getSections().get("6").getPositions());
    }

    @Test
    public void birthdayReaderReadsTheChartOfTheSaturdayOfTheDate() throws Exception {
        Result<RankingItem> r = new Result<>();
        new AsyncBirthdayReader(new AsyncBirthdayReader.AsyncBirthdayReaderListener() {
            public void onBirthdaySuccessfulExecute(RankingItem e) { r.ok(e); }
            public void onBirthdayFailureExecute() { r.fail(); }
        }, context()).execute(BASE + "feeds/pa/lista40_YYYYMMDD.xml", 1990, 4, 17);
        RankingItem first = r.success();
        assertEquals(1, first.getPos());
        assertEquals("Luz de agosto", first.getCue_title());
        // The artist id is kept as the string "123", the same id that the artist reader test
        // passes to execute.
        assertEquals("123", first.getTrack_artist_id());
    }

    @Test
    public void artistReaderReachesTheFixedHostThroughTheProxySetting() throws Exception {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(ContentServer.DEFAULT_PORT));
        try {
            Result<Artist> r = new Result<>();
            new AsyncRankingAuthorReader(new AsyncRankingAuthorReader.AsyncRankingAuthorReaderListener() {
                public void onSuccessfulRankingAuthorExecute(Artist e) { r.ok(e); }
                public void onFailureRankingAuthorExecute() { r.fail(); }
            }, context()).execute("123");
            Artist artist = r.success();
            assertEquals(BASE + "img/artistas/lua-verde.jpg", artist.getUrlPhoto());
            assertTrue(artist.getBiography().startsWith("Lúa Verde nació en Vigo"));
            assertEquals(2, artist.getDiscography().size());
            // The publication year of the second record is read as an int.
            assertEquals(2022, artist.getDiscography().get(1).getAnioPub());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void adsReaderReadsSectionsPositionsAndSizes() throws Exception {
        Result<Ads> r = new Result<>();
        new AsyncAdsReader(new AsyncAdsReader.AsyncAdsReaderListener() {
            public void onSuccessfulExecuteAdReader(Ads e) { r.ok(e); }
            public void onFailureExecuteAdReader() { r.fail(); }
        }, context()).execute(BASE + "ads/ads.plist");
        Ads ads = r.success();
        assertEquals(3, ads.getSections().size());
        // Section 6 has positions 4 and 9 here, and section 5 keeps its positions in a nested
        // detail item.
        assertEquals(Arrays.asList("4", "9"), ads.getSections().get("6").getPositions());
        assertEquals(Arrays.asList("2"), ads.getSections().get("5").getAdsSectionDetailItem().getPositions());
        assertEquals(2, ads.getSizes().length);
        // AdSize equality compares dimensions, so the first parsed size must be 300 by 250.
        assertEquals(new AdSize(300, 250), ads.getSizes()[0]);
    }

    @Test
    public void nowPlayingReaderReadsTheCuePoint() throws Exception {
        Result<NowPlayingTrack> r = new Result<>();
        new AsyncNowPlayingTrackReader(new AsyncNowPlayingTrackReader.AsyncNowPlayingTrackReaderListener() {
            public void onSuccessfulExecuteNowPlayingTrackReader(NowPlayingTrack e) { r.ok(e); }
            public void onFailureExecuteNowPlayingTrackReader() { r.fail(); }
        }, context()).execute(BASE + "feeds/comun/estasonando.xml");
        NowPlayingTrack track = r.success();
        assertEquals("Luz de agosto", track.getCueTitle());
        assertEquals("Lúa Verde", track.getTrackArtistName());
        // The cue start is compared as epoch milliseconds, independent of the JVM's time zone.
        assertEquals(1797235200000L, track.getCueTimeStart().getTime());
    }

    @Test
    public void theGridOfAnyDayServesBothGridParsers() throws Exception {
        // The grid file name carries today's date, and the expected date string uses the
        // dd/MM/yyyy format.
        String url = BASE + "feeds/es/parrilla_" + today() + ".xml";
        String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Each parser reads its own stream from openStream, because a stream can only be read
        // once. The parsing is synchronous, so no looper or listener is involved.
        ProgramsGrid talk = new TalkRadioProgramsGridParser().parse(new URL(url).openStream());
        ProgramsGrid music = new MusicalRadioProgramsGridParser().parse(new URL(url).openStream());
        for (ProgramsGrid grid : new ProgramsGrid[] {talk, music}) {
            assertEquals(day, grid.getDateString());
            assertEquals(6, grid.getPrograms().size());
            // Index 1 of the six programs is the morning show, and both parsers must produce its
            // description, its host and a start before its end.
            Program morning = grid.getPrograms().get(1);
            assertEquals("Buenos días, Alborada", morning.getDescription());
            assertEquals("Luis Arranz", morning.getHost());
            assertTrue(morning.getStart().before(morning.getEnd()));
        }
    }

    @Test
    public void readersReportFailureForAMissingFeedAndAnUnreachableServer() throws Exception {
        Result<ArrayList<Gallery>> missing = new Result<>();
        AsyncGalleriesReader.AsyncGalleriesReaderListener listener = new AsyncGalleriesReader.AsyncGalleriesReaderListener() {
            public void onSuccessfulExecuteGalleriesReader(ArrayList<Gallery> e) { missing.ok(e); }
            public void onFailureExecuteGalleriesReader() { missing.fail(); }
        };
        // The server has no file at this path, so the reader must report failure rather than
        // success.
        new AsyncGalleriesReader(listener, context()).execute(BASE + "feeds/comun/no_existe.xml");
        // await only waits for a callback; failed is checked directly because success() would
        // assert the opposite.
        assertTrue(missing.await().failed);

        Result<ArrayList<FeaturedItem>> unreachable = new Result<>();
        new AsyncFeaturedReader(new AsyncFeaturedReader.AsyncFeaturedReaderListener() {
            public void onSuccessfulExecuteFeaturedReader(ArrayList<FeaturedItem> e) { unreachable.ok(e); }
            public void onFailureExecuteFeaturedReader() { unreachable.fail(); }
        }, context()).execute("http://localhost:1/feeds/comun/destacados.xml");
        assertTrue(unreachable.await().failed);
    }
}
