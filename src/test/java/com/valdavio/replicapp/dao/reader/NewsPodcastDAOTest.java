/*
 * Drives NewsDAO and PodcastDAO end to end against a ContentServer that serves the files under
 * stubs/content on the default port for the whole class. Each test registers listeners on the
 * instance from getInstance, starts a request with a feed URL and waits through
 * FeedReadersTest.Result. It then reads back what the DAO holds. The tests rely on getInstance
 * returning the same object each time, since results are read through later calls.
 */
package com.valdavio.replicapp.dao.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.news.NewsRichAudioElement;
import com.valdavio.replicapp.dao.model.news.NewsRichElement;
import com.valdavio.replicapp.dao.model.news.NewsRichGalleryElement;
import com.valdavio.replicapp.dao.model.news.NewsRichPictureElement;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.reader.asyncparsers.FeedReadersTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import contentserver.ContentServer;

/**
 * News and podcasts through NewsDAO and PodcastDAO, the way the news and podcast screens ask for
 * them, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsPodcastDAOTest {

    /**
     * Shared by both tests; it is started once before them and stopped once after.
     */
    private static ContentServer server;
    private static final String BASE = "http://localhost:" + ContentServer.DEFAULT_PORT + "/";

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer(ContentServer.DEFAULT_PORT, new File("stubs/content"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void newsArriveWithEveryKindOfRichElement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeedReadersTest.Result<Boolean> r = new FeedReadersTest.Result<>();
        NewsDAO.RequestNewsListener listener = new NewsDAO.RequestNewsListener() {
            public void onSuccessRequestNews() { r.ok(true); }
            public void onFailureRequestNews() { r.fail(); }
            public void onFailureNoNetworkNews() { r.fail(); }
        };
        NewsDAO.getInstance(app).addRequestNewsListeners(listener);
        // The listener is removed in finally so that, even when waiting fails, the instance from
        // getInstance does not keep calling into this test's result.
        try {
            NewsDAO.getInstance(app).requestNews(BASE + "feeds/es/noticias.xml");
            // Blocks until a callback arrives, and fails the test if it was one of the two failure
            // callbacks.
            r.success();
        } finally {
            NewsDAO.getInstance(app).removeRequestNewsListeners(listener);
        }
        ArrayList<NewsElement> news = NewsDAO.getInstance(app).getNews();
        assertEquals(4, news.size());
        assertEquals("El Congreso aprueba la nueva ley de movilidad", news.get(0).getTitle());
        ArrayList<NewsRichElement> rich = news.get(0).getRichElements();
        StringBuilder types = new StringBuilder();
        // Joins each element's type with a trailing space, so the expected string below fixes both
        // the set of types and their order.
        for (NewsRichElement element : rich) types.append(element.getType()).append(' ');
        assertEquals("texto imagen publicidad video audio fotogaleria ", types.toString());
        // The casts rely on that order: the picture at index 1, the audio at 4 and the gallery at
        // 5. A reordered feed would throw ClassCastException here.
        assertTrue(((NewsRichPictureElement) rich.get(1)).isResize());
        assertEquals("125", ((NewsRichAudioElement) rich.get(4)).getDuracion());
        assertEquals(2, ((NewsRichGalleryElement) rich.get(5)).getPictures().size());
    }

    @Test
    public void podcastProgrammesAndEpisodesArrive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeedReadersTest.Result<ArrayList<PodcastProgram>> programs = new FeedReadersTest.Result<>();
        FeedReadersTest.Result<ArrayList<PodcastDetail>> episodes = new FeedReadersTest.Result<>();
        PodcastDAO.getInstance(app).addRequestPodcastsListener(new PodcastDAO.RequestPodcastsListener() {
            public void onSuccessRequestPodcasts(ArrayList<PodcastProgram> p) { programs.ok(p); }
            public void onFailureRequestPodcasts() { programs.fail(); }
            public void onFailureNoNetwork() { programs.fail(); }
        });
        PodcastDAO.getInstance(app).addRequestPodcastDetailsListener(new PodcastDAO.RequestPodcastDetailsListener() {
            public void onSuccessRequestPodcastDetails(ArrayList<PodcastDetail> d) { episodes.ok(d); }
            public void onFailureRequestPodcastDetails() { episodes.fail(); }
            public void onFailureNoNetwork() { episodes.fail(); }
        });
        PodcastDAO.getInstance(app).requestPodcasts(BASE + "feeds/es/podcasts.xml");
        // The second programme is used, and its feed URL drives the detail request below.
        PodcastProgram program = programs.success().get(1);
        assertEquals("Tardes abiertas", program.getTitle());

        // Uses the URL from the programme list, so this request only works after requestPodcasts
        // has delivered.
        PodcastDAO.getInstance(app).requestPodcastDetails(program.getUrlXml());
        ArrayList<PodcastDetail> details = episodes.success();
        assertEquals(3, details.size());
        // Once the episodes have arrived, the DAO reports the same title as the programme entry
        // they were requested for.
        assertEquals("Tardes abiertas", PodcastDAO.getInstance(app).getCurrentProgTitle());
        assertEquals(BASE + "audio/tardes/lunes.mp3", details.get(0).getUrl());
        assertEquals("3723", details.get(0).getiTunesDuration());
        assertEquals("3500", details.get(1).getiTunesDuration());
        assertEquals(1797238800000L, details.get(0).getPubDate().getTime());
        // Only checks that the type contains video, so any video media type passes.
        assertTrue(details.get(2).getType().contains("video"));
    }
}
