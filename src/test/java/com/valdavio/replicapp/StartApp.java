package com.valdavio.replicapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.settings.StationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): Robolectric plays the Android host. It starts the content server
 * stand-in, launches the launcher activity with the manifest's Application class, answers the
 * splash's permission request, follows the splash into the home screen and prints what the
 * screens show; a PNG of each screen goes to target/. Not a test: `mvn test` does not run it.
 *
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(ContentServer.DEFAULT_PORT, new File("stubs/content"));
        server.start();
        try {
            MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity splashShadow = shadowOf(splash);
            save(splash, "start-1-splash.png");

            // The host's answer to the permission request: the user allows everything asked.
            ShadowActivity.PermissionsRequest request = splashShadow.getLastRequestedPermission();
            if (request != null) {
                System.out.println("Permission request " + request.requestCode + ": " + String.join(", ", request.requestedPermissions));
                shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }

            Intent home = waitFor(() -> opens(splashShadow, HomePageActivity.class) || splash.isFinishing(), 30)
                    ? splashShadow.getNextStartedActivityForResult().intent : null;
            if (home == null) {
                System.out.println("The splash opened no screen.");
                save(splash, "start-1-splash.png");
                return;
            }
            System.out.println("Splash opens " + home.getComponent().getShortClassName());

            HomePageActivity homePage = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
            waitFor(() -> false, 3);
            TextView title = homePage.findViewById(R.id.stationTitle);
            System.out.println("Station: " + title.getText());
            save(homePage, "start-2-home.png");

            homePage.getSlidingMenu().showMenu();
            waitFor(() -> false, 1);
            ListView sections = homePage.getSlidingMenu().findViewById(R.id.sectionList);
            System.out.println("Left menu:");
            for (int i = 0; i < sections.getAdapter().getCount(); i++) {
                StationItem item = (StationItem) sections.getAdapter().getItem(i);
                System.out.println("  " + item.getTitle() + "  [" + item.getMenuIcon() + ", " + item.getControllerName() + "]");
            }
            save(homePage, "start-3-left-menu.png");

            homePage.getSlidingMenu().showSecondaryMenu();
            waitFor(() -> false, 3);
            View player = homePage.getSlidingMenu().getSecondaryMenu();
            System.out.println("Player: " + text(player, R.id.songTitle) + " | " + text(player, R.id.artistName)
                    + " | " + text(player, R.id.albumTitle));
            save(homePage, "start-4-player.png");
        } finally {
            server.stop();
        }
    }

    /** Drops what the splash started before (the permission dialog) and looks at the last start. */
    private static boolean opens(ShadowActivity shadow, Class<?> target) {
        while (shadow.peekNextStartedActivityForResult() != null) {
            Intent intent = shadow.peekNextStartedActivityForResult().intent;
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return true;
            }
            shadow.getNextStartedActivityForResult();
        }
        return false;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? "" : String.valueOf(view.getText());
    }

    /** Runs the main looper (clock included) until the condition holds or the seconds pass. */
    private static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getPath());
    }
}
