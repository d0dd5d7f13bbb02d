/*
 * Writes small feeds into a class-wide temporary folder, each breaking one rule, serves them from
 * a ContentServer on port 8090 and runs one reader per case. Each test builds a Result and
 * executes a reader on one of those file names. It then checks either that the failure callback
 * ran or that only the readable entries survived. The folder and the server both live for the
 * whole class.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.channel.Channel;
import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.model.ranking.RankingItem;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.reader.PodcastDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import contentserver.ContentServer;

/**
 * Feeds that break the rules the parsers check, served by a second stand-in server from a
 * temporary folder, read through their readers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedErrorsTest {

    /**
     * As a ClassRule the folder exists before startServer runs and is deleted after stopServer.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static ContentServer server;
    /**
     * Must match the port given to ContentServer in startServer.
     */
    private static final String BASE = "http://localhost:8090/";

    @BeforeClass
    public static void startServer() throws Exception {
        // A grid with one programme but no date attribute on its root element.
        write("sin_fecha.xml", "<Parrilla TimeZone=\"1\"><programa id=\"1\" inicio=\"00:00\" fin=\"23:59\"/></Parrilla>");
        // A channel under audio that carries no platform information.
        write("sin_plataforma.xml", "<c><audio><channel id=\"1\"><title>Pop</title></channel></audio></c>");
        // The first title holds a child element instead of plain text, so that programme cannot be
        // read. The second block is well formed.
        write("podcasts_rotos.xml", "<PodCasts><Elementos><Podcast><Titulo>A<b/></Titulo></Podcast></Elementos>"
                + "<Elementos><Podcast><Titulo>Bueno</Titulo></Podcast></Elementos></PodCasts>");
        // A chart whose files list is empty.
        write("lista_vacia_yyyymmdd.xml", "<lista><files></files></lista>");
        write("noticia_sin_tipo.xml", "<n><NoticiaMusical><Titulo>T</Titulo><TextoEnriquecido><item><texto>x</texto></item>"
                + "</TextoEnriquecido></NoticiaMusical></n>");
        write("episodios_rotos.xml", "<rss><channel><title>P</title><item><title>A<b/></title></item></channel>"
                + "<channel><item><title>Bueno</title><itunes:duration>10:00</itunes:duration></item></channel></rss>");
        // Only the second application carries id_marca; it has mark ALB and product 1.
        write("apps_sin_marca.xml", "<c><aplicaciones><aplicacion id_producto=\"1\" pais=\"España\"/>"
                + "<aplicacion id_marca=\"ALB\" id_producto=\"1\" pais=\"México\"/></aplicaciones></c>");
        // Started only after all the files exist, so no request can see a partly written folder.
        server = new ContentServer(8090, folder.getRoot());
        server.start();
    }

    private static void write(String name, String text) throws Exception {
        // Creates or overwrites the file and stores the text as UTF-8, so accented country names
        // in the feeds survive.
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void liveEventsWithoutTheGridDateFail() throws Exception {
        FeedReadersTest.Result<ArrayList<LiveEvent>> r = new FeedReadersTest.Result<>();
        new AsyncLiveEventsReader(new AsyncLiveEventsReader.AsyncAlternativeLivesReaderListener() {
            public void onSuccessfulExecuteAlternativeLivesReader(ArrayList<LiveEvent> e) { r.ok(e); }
            public void onFailureExecuteAlternativeLivesReader() { r.fail(); }
        }, FeedReadersTest.context()).execute(BASE + "sin_fecha.xml");
        // Expects the failure callback, not an empty list.
        assertTrue(r.await().failed);
    }

    @Test
    public void channelsWithoutPlatformFail() throws Exception {
        FeedReadersTest.Result<HashMap<String, ArrayList<Channel>>> r = new FeedReadersTest.Result<>();
        new AsyncChannelsReader(new AsyncChannelsReader.AsyncChannelsReaderListener() {
            public void onSuccessfulExecuteChannelsReader(HashMap<String, ArrayList<Channel>> e) { r.ok(e); }
            public void onFailureExecuteChannelsReader() { r.fail(); }
        }, FeedReadersTest.context()).execute(BASE + "sin_plataforma.xml");
        // The whole channels read fails; the channel is not just dropped.
        assertTrue(r.await().failed);
    }

    @Test
    public void anApplicationWithoutMarkIsLeftOut() throws Exception {
        // Installed because this reader keeps only applications that match the settings' mark and
        // product, which SettingsAssetsTest shows as ALB and 1.
        AbsSingleBase.install(FeedReadersTest.context());
        FeedReadersTest.Result<ArrayList<ApplicationConfiguration>> r = new FeedReadersTest.Result<>();
        new AsyncRemoteConfigReader(new AsyncRemoteConfigReader.AsyncRemoteConfigReaderListener() {
            public void onSuccessfulExecuteRequestLoadRemoteConfig(ArrayList<ApplicationConfiguration> a) { r.ok(a); }
            public void onFailureExecuteRequestLoadRemoteConfig() { r.fail(); }
        }, FeedReadersTest.context()).execute(BASE + "apps_sin_marca.xml");
        // success() fails the test if the failure callback ran.
        ArrayList<ApplicationConfiguration> apps = r.success();
        assertEquals(1, apps.size());
        // The entry without id_marca is dropped, while the rest of the list still succeeds.
        assertEquals("México", apps.get(0).getCountry());
    }

    @Test
    public void anEmptyChartFails() throws Exception {
        FeedReadersTest.Result<RankingItem> r = new FeedReadersTest.Result<>();
        new AsyncBirthdayReader(new AsyncBirthdayReader.AsyncBirthdayReaderListener() {
            public void onBirthdaySuccessfulExecute(RankingItem e) { r.ok(e); }
            public void onBirthdayFailureExecute() { r.fail(); }
        }, FeedReadersTest.context()).execute(BASE + "lista_vacia_YYYYMMDD.xml", 2020, 0, 4);
        assertTrue(r.await().failed);
    }

    @Test
    public void aRichElementWithoutTypeFailsTheNewsFeed() throws Exception {
        FeedReadersTest.Result<ArrayList<NewsElement>> r = new FeedReadersTest.Result<>();
        new AsyncNewsReader(new AsyncNewsReader.AsyncNewsReaderListener() {
            public void onSuccessfulExecuteNewsReader(ArrayList<NewsElement> e) { r.ok(e); }
            public void onFailureExecuteNewsReader() { r.fail(); }
        }, FeedReadersTest.context()).execute(BASE + "noticia_sin_tipo.xml");
        // One rich element without a type fails the whole news feed rather than being skipped.
        assertTrue(r.await().failed);
    }

    @Test
    public void unreadableProgrammesAndEpisodesAreLeftOutOfTheLists() throws Exception {
        FeedReadersTest.Result<ArrayList<PodcastProgram>> p = new FeedReadersTest.Result<>();
        new AsyncPodcastsReader(new AsyncPodcastsReader.AsyncPodcastsReaderListener() {
            public void onSuccessfulExecutePodcastsReader(ArrayList<PodcastProgram> e) { p.ok(e); }
            public void onFailureExecutePodcastsReader() { p.fail(); }
        }, FeedReadersTest.context()).execute(BASE + "podcasts_rotos.xml");
        ArrayList<PodcastProgram> programs = p.success();
        // Unlike the news feed, an unreadable programme is skipped and the rest of the list is
        // kept.
        assertEquals(1, programs.size());
        assertEquals("Bueno", programs.get(0).getTitle());

        // The episodes parser hands the programme title to PodcastDAO; as on the episodes screen,
        // the DAO exists (with a context) before its reader runs.
        PodcastDAO.getInstance(FeedReadersTest.context());
        FeedReadersTest.Result<ArrayList<PodcastDetail>> d = new FeedReadersTest.Result<>();
        new AsyncPodcastDetailsReader(new AsyncPodcastDetailsReader.AsyncPodcastDetailsReaderListener() {
            public void onSuccessfulExecutePodcastDetailsReader(ArrayList<PodcastDetail> e) { d.ok(e); }
            public void onFailureExecutePodcastDetailsReader() { d.fail(); }
        }, FeedReadersTest.context()).execute(BASE + "episodios_rotos.xml");
        ArrayList<PodcastDetail> episodes = d.success();
        // The broken first channel is skipped; only the episode from the second channel remains.
        assertEquals(1, episodes.size());
        assertEquals("Bueno", episodes.get(0).getTitle());
    }
}
