/*
 * Runs the app's whole start once and reports what each screen shows instead of asserting. It
 * starts the content server, launches the splash with its permissions granted, and waits for the
 * home intent. It then builds the home screen from that intent, prints the station, the section
 * shown, the left menu's sections and the player's texts, and saves a PNG of each step in target/.
 * The server is stopped in finally whatever happens.
 */
package com.valdavio.replicapp;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import contentserver.ContentServer;

import static com.valdavio.replicapp.AppRunner.waitFor;

/**
 * The app's start (README), with Robolectric as the Android host: starts the content server
 * stand-in, launches the launcher activity with the manifest's Application class, answers the
 * splash's permission request, follows the splash into the home screen and prints what the screens
 * show; a PNG of each screen goes to target/. Not a test: `mvn test` does not run it.
 *
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = AppRunner.startServer();
        try {
            MainActivity splash = AppRunner.launchSplash();
            // The splash is saved before it moves on, showing its first state.
            save(splash, "start-1-splash.png");
            Intent home = AppRunner.waitForHome(splash);
            if (home == null) {
                System.out.println("The splash opened no screen.");
                // The same name is written again, so the file shows the splash as it stood after
                // the 30-second wait.
                save(splash, "start-1-splash.png");
                // Returning here still stops the server through finally.
                return;
            }
            System.out.println("The splash opens " + home.getComponent().getShortClassName());

            // The home screen is built from the splash's own intent, with its extras, as the
            // system would start it.
            HomePageActivity homePage = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
            // Three seconds of looper steps let the configuration and first section load before
            // the screen is read.
            waitFor(() -> false, 3);
            System.out.println("Station: " + text(homePage.getWindow().getDecorView(), R.id.stationTitle));
            // Null when no section fragment is attached yet.
            android.support.v4.app.Fragment section = homePage.getSupportFragmentManager().findFragmentById(R.id.section_fragment);
            System.out.println("Section shown: " + (section == null ? "none" : section.getTag() + " (" + section.getClass().getSimpleName() + ")"));
            save(homePage, "start-2-home.png");

            homePage.getSlidingMenu().showMenu();
            waitFor(() -> false, 1);
            ListView sections = homePage.getSlidingMenu().findViewById(R.id.sectionList);
            System.out.println("Left menu:");
            // Each row's item is cast to StationItem; the controller name shows which screen the
            // section opens.
            for (int i = 0; i < sections.getAdapter().getCount(); i++) {
                StationItem item = (StationItem) sections.getAdapter().getItem(i);
                System.out.println("  " + item.getTitle() + "  (" + item.getControllerName() + ")");
            }
            save(homePage, "start-3-left-menu.png");

            // The secondary menu holds the player, and its texts are read after three seconds so
            // the stream has time to start.
            homePage.getSlidingMenu().showSecondaryMenu();
            waitFor(() -> false, 3);
            View player = homePage.getSlidingMenu().getSecondaryMenu();
            System.out.println("Player: " + text(player, R.id.songTitle) + " | " + text(player, R.id.artistName)
                    + " | " + text(player, R.id.albumTitle) + " | " + (AudioPlayerDAO.getInstance().isPlayingAudio() ? "playing" : "not playing"));
            save(homePage, "start-4-player.png");
        } finally {
            server.stop();
        }
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // An empty string when the view has no child with that id.
        return view == null ? "" : String.valueOf(view.getText());
    }

    private static void save(android.app.Activity activity, String name) throws Exception {
        // The path is relative to the working directory, so the PNGs land in the project's target
        // folder.
        File file = new File("target", name);
        AppRunner.save(activity, file);
        System.out.println("Screen saved: " + file.getPath());
    }
}
