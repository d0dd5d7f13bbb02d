/*
 * Helpers shared by the section tests: they start and stop a ContentServer, start the app through
 * AppRunner with a fixed audio duration, open a home section directly, find the fragment on screen
 * and advance Robolectric's main looper. The server lives in one static field, so a test class
 * calls startServer once before its tests and stopServer once after them. startServer routes the
 * JVM's HTTP proxy to the server's port, which is how the app's feed requests reach it.
 * openSection and the tests' waits all drive time through waitFor, which moves the main looper's
 * clock in 100 ms steps.
 */
package com.valdavio.replicapp.activities.home.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

import org.robolectric.shadows.ShadowMediaPlayer;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the host's part of a start (AppRunner) against the content server stand-in on a
 * free port, and opening a section the way the left menu does once it has closed. The device's
 * decoder is Robolectric's MediaPlayer, told here how long each audio is.
 */
final class AppScreens {

    /**
     * The single running server, shared by every test in a class; a second startServer replaces
     * the reference without stopping the first server.
     */
    private static ContentServer server;

    private AppScreens() {
    }

    /**
     * Starts the content server stand-in on a free port and points the JVM's HTTP proxy at it, so
     * the feed addresses of the sample configuration (localhost:8089) reach this server.
     */
    static void startServer() throws IOException {
        startServer(new File("stubs/content"));
    }

    /** The same, serving another content folder. */
    static void startServer(File content) throws IOException {
        int port;
        // Binding to port 0 lets the system choose an unused port; the socket is closed again
        // before ContentServer binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ContentServer(port, content);
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // An empty exclusion list means no host bypasses the proxy, so even localhost requests go
        // to the server.
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Takes the server away and keeps the proxy setting, so that every feed request fails. */
    static void cutServer() {
        server.stop();
    }

    /**
     * Clears the three proxy properties that startServer set and then stops the server, so later
     * classes start with no proxy in place.
     */
    static void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop();
    }

    static HomePageActivity start() throws Exception {
        // Every media source reports a 5000 ms duration and no preparation delay, so an episode
        // ends after five seconds of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        return AppRunner.startApp();
    }

    /** Loads the section with this object id as the left menu's close listener does. */
    static void openSection(HomePageActivity home, String objectId) throws Exception {
        ArrayList<StationItem> sections = RemoteConfigDAO.getInstance().getSelectedStationDetail().getItems();
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getObjectId().equals(objectId)) {
                // loadSectionFragment is private, so it is reached by reflection and called with
                // the matching item and its index in the station's item list.
                Method load = HomePageActivity.class.getDeclaredMethod("loadSectionFragment", StationItem.class, int.class);
                load.setAccessible(true);
                load.invoke(home, sections.get(i), i);
                // The condition is never true, so this always idles the looper for one second (ten
                // 100 ms steps), which gives the fragment transaction time to finish.
                waitFor(() -> false, 1);
                return;
            }
        }
        // Thrown when no item of the selected station has this object id.
        throw new AssertionError("no section " + objectId);
    }

    /**
     * Returns the visible fragment of this type, or null if there is none; when several match, the
     * last one in the fragment manager's list wins.
     */
    static <T extends Fragment> T shown(HomePageActivity home, Class<T> type) {
        T found = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    /** Runs the main looper (clock included) until the condition holds or the seconds pass. */
    static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // With 30 seconds this runs 300 steps. With 0 seconds, Math.max still allows one step, so
        // waitFor(() -> false, 0) idles exactly 100 ms of looper time.
        for (int i = 0; i < Math.max(1, seconds * 10); i++) {
            // idleFor moves the main looper's clock forward as it runs tasks, so delayed posts and
            // media completions fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The short real sleep gives background threads, such as feed downloads, time to post
            // their results.
            Thread.sleep(20);
        }
        return false;
    }
}
