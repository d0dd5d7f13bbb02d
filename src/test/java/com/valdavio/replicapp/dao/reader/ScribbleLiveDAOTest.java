/*
 * Runs ScribbleLiveDAO against a ContentServer started through AppRunner. The JVM's http proxy
 * properties point at that server, so requests to the DAO's fixed host land on it. The remote
 * configuration is loaded before any wall request. The events list is requested before the wall,
 * whose event id comes from that list.
 */
package com.valdavio.replicapp.dao.reader;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.reader.asyncparsers.FeedReadersTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

/**
 * The live wall through ScribbleLiveDAO: its fixed host reaches the content server stand-in
 * through the JVM's http proxy setting, and the wall takes the token of the loaded station.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScribbleLiveDAOTest {

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
        // The JDK's URL connections read these standard system properties; they stay set for every
        // test in the class.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(ContentServer.DEFAULT_PORT));
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so that later test classes in the same JVM connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void eventsThenTheFirstEventsWallReachTheListenersWithTheirCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Done before RemoteConfigDAO.getInstance(), which takes no context.
        AbsSingleBase.install(app);
        FeedReadersTest.Result<Boolean> config = new FeedReadersTest.Result<>();
        RemoteConfigDAO.getInstance().addRemoteConfigListener(new RemoteConfigDAO.RemoteConfigDAOListener() {
            public void onSuccessRemoteConfig() { config.ok(true); }
            public void onFailureRemoteConfig() { config.fail(); }
        });
        RemoteConfigDAO.getInstance().requestLoadRemoteConfig();
        // Waits here so the configuration is in place before either live-wall request starts.
        config.success();

        FeedReadersTest.Result<Integer> events = new FeedReadersTest.Result<>();
        FeedReadersTest.Result<Integer> wall = new FeedReadersTest.Result<>();
        ScribbleLiveDAO dao = ScribbleLiveDAO.getInstance(app);
        dao.addScribbleLiveEventsListener(new ScribbleLiveDAO.ScribbleLiveEventsListener() {
            public void onSuccessScribbleLiveEvents(int code) { events.ok(code); }
            public void onFailureScribbleLiveEvents(int code) { events.fail(); }
        });
        dao.addScribbleLiveWallItemsListener(new ScribbleLiveDAO.ScribbleLiveWallitemsListener() {
            public void onSuccessScribbleLiveWallItems(int code) { wall.ok(code); }
            public void onFailureScribbleLiveWallItems(int code) { wall.fail(); }
        });
        dao.requestScribbleLiveEventList();
        // The events callback is expected to carry 0 and the wall callback below to carry 3. Both
        // failure callbacks only mark the result failed and drop their code.
        assertEquals(0, (int) events.success());
        assertEquals(3, dao.getCurrentEvents().size());

        // Takes the id of the first event in the DAO's current list, so it needs the events
        // request above to have finished.
        dao.requestScribbleLiveWallItemsList(dao.getCurrentEvents().get(0).getId());
        assertEquals(3, (int) wall.success());
        assertEquals("Elena Soto", dao.getCurrentEventItems().get(1).getCreatorName());
    }
}
