/*
 * Registers three Screen objects on the SpecialsDAO instance in different combinations and checks
 * which of them each result reaches. Home and specials both listen for details, and specials and
 * opened both listen for lists, yet every success is expected by specials alone. Once specials is
 * removed, a failed detail request is expected to reach home. All listeners are removed at the
 * end, so the instance carries none into later tests.
 */
package com.valdavio.replicapp.dao.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.special.Special;
import com.valdavio.replicapp.dao.model.special.SpecialListItem;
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
 * Specials through SpecialsDAO, the way the home and specials screens ask for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpecialsDAOTest {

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

    /**
     * Implements both listener interfaces and keeps one Result per interface. The no-network
     * callback records nothing, so that case is never seen by the test.
     */
    static class Screen implements SpecialsDAO.RequestSpecialDetailListener, SpecialsDAO.RequestSpecialsListListener {
        final FeedReadersTest.Result<Special> special = new FeedReadersTest.Result<>();
        final FeedReadersTest.Result<ArrayList<SpecialListItem>> list = new FeedReadersTest.Result<>();

        public void onSuccessRequestSpecialDetail(Special s) { special.ok(s); }
        public void onFailureRequestSpecialDetail() { special.fail(); }
        public void onSuccessRequestSpecialsList(ArrayList<SpecialListItem> l) { list.ok(l); }
        public void onFailureRequestSpecialsList() { list.fail(); }
        public void onFailureNoNetworkNews() { }
    }

    @Test
    public void theSpecialGoesToTheScreenInFrontWithTheAddressItCameFrom() throws Exception {
        AbsSingleBase.install((Application) RuntimeEnvironment.getApplication());
        Screen home = new Screen();
        Screen specials = new Screen();
        SpecialsDAO.getInstance().addRequestSpecialDetailListener(home);
        SpecialsDAO.getInstance().addRequestSpecialDetailListener(specials);
        SpecialsDAO.getInstance().addRequestSpecialsListListener(specials);
        Screen opened = new Screen();
        SpecialsDAO.getInstance().addRequestSpecialsListListener(opened);

        SpecialsDAO.getInstance().requestSpecialsList(BASE + "feeds/es/especiales.xml");
        // The second list entry's feed URL is both the next request and the expected special URL.
        String url = specials.list.success().get(1).getUrlXml();
        // opened was registered for lists after specials, and the test expects it to get no list
        // at all.
        assertNull(opened.list.value);
        SpecialsDAO.getInstance().requestSpecialDetail(url);
        Special special = specials.special.success();
        assertEquals("Editorial", special.getType());
        // The special reports the exact URL that was passed to requestSpecialDetail.
        assertEquals(url, special.getSpecialUrl());
        assertNull(home.special.value);

        SpecialsDAO.getInstance().removeRequestSpecialDetailListener(specials);
        // The test relies on this file being absent from the served folder, so the reader reports
        // a failure; with specials removed, home is expected to receive it.
        SpecialsDAO.getInstance().requestSpecialDetail(BASE + "feeds/comun/no_existe.xml");
        assertEquals(true, home.special.await().failed);
        SpecialsDAO.getInstance().removeRequestSpecialDetailListener(home);
        SpecialsDAO.getInstance().removeRequestSpecialsListListener(specials);
        SpecialsDAO.getInstance().removeRequestSpecialsListListener(opened);
    }
}
