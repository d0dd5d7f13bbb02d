/*
 * Starts the app under Robolectric for StartApp and the tests. It starts the content server on its
 * fixed port, retrying while another run holds the port, and resets the app's static singletons so
 * each launch looks like a new process. It then builds the launcher activity, answers its
 * permission request as granted, and runs the main looper in real-time steps until the splash
 * starts the home screen. waitFor is the shared clock for every wait, and launchSplash must come
 * before waitForHome on the same activity.
 */
package com.valdavio.replicapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in starting the app under Robolectric, for the start (StartApp) and the tests:
 * the content server stand-in, the launcher activity, the answer to its permission request, and
 * following the splash into the home screen.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** The content server stand-in on its port; the radio player stand-in finds its mounts there. */
    public static ContentServer startServer() throws IOException, InterruptedException {
        // The path is relative to the working directory, so runs must start from the project
        // folder.
        return startServer(new File("stubs/content"));
    }

    /** The stand-in serving the given folder; waits while another run on this machine holds the port. */
    public static ContentServer startServer(File root) throws IOException, InterruptedException {
        // The property names the same port the server binds, and it is set before any attempt.
        System.setProperty("com.brivalor.player.mountsUrl", "http://localhost:" + ContentServer.DEFAULT_PORT + "/mounts/");
        // Attempts 0 to 120 are made with a one-second sleep between them, about two minutes in
        // all; after the last one the BindException is rethrown.
        for (int attempt = 0; ; attempt++) {
            try {
                ContentServer server = new ContentServer(ContentServer.DEFAULT_PORT, root);
                server.start();
                return server;
            } catch (java.net.BindException e) {
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /**
     * A content folder holding only the remote configuration, the station's configuration changed
     * by the given function, for the content server stand-in.
     */
    public static File stationVariant(File root, UnaryOperator<String> change) throws IOException {
        File config = new File(root, "config");
        config.mkdirs();
        // Files.copy without REPLACE_EXISTING fails if the target exists, so root must be a new,
        // empty folder.
        Files.copy(new File("stubs/content/config/aplicaciones.xml").toPath(), new File(config, "aplicaciones.xml").toPath());
        // The station file is read and written as UTF-8, so the change function sees and returns
        // ordinary text.
        String station = new String(Files.readAllBytes(new File("stubs/content/config/espana.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(config, "espana.xml").toPath(), change.apply(station).getBytes(StandardCharsets.UTF_8));
        return root;
    }

    /**
     * Launches MainActivity, in a new app process, and answers its permission request as a user
     * who allows all.
     */
    public static MainActivity launchSplash() throws IOException {
        return launchSplash(null);
    }

    /** The same with the intent that starts it (an alarm's, say); null is the launcher's. */
    public static MainActivity launchSplash(Intent intent) throws IOException {
        // Singletons are reset before the activity is built, so nothing from an earlier test's
        // launch is reused.
        freshProcess();
        // setup takes the activity through create, start and resume, so the permission request has
        // been made by the time it returns.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            // Granting in the shadow application first makes later permission checks agree with
            // the result handed to the callback.
            shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The result is handed over directly, as the system would after the user accepts the
            // dialog.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return splash;
    }

    /**
     * Robolectric runs the test classes in one JVM: the app's singletons (static fields holding an
     * instance of their own class) are emptied, as a new process would have them.
     */
    private static void freshProcess() throws IOException {
        for (String folder : new String[]{"com/valdavio/replicapp/dao", "com/nordetor/google_ads/ads"}) {
            Path root = Paths.get("target/classes");
            try (Stream<Path> files = Files.walk(root.resolve(folder))) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    // The relative path becomes a binary name:
                    // target/classes/com/valdavio/replicapp/dao/X.class gives
                    // com.valdavio.replicapp.dao.X, and nested classes keep their $ suffix.
                    String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    try {
                        // Passing false for initialize means loading a class here does not run its
                        // static initializers.
                        Class<?> type = Class.forName(name, false, AppRunner.class.getClassLoader());
                        for (Field field : type.getDeclaredFields()) {
                            int modifiers = field.getModifiers();
                            // Only static, non-final fields whose type is the class itself are
                            // cleared; fields of any other type keep their values.
                            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                                field.setAccessible(true);
                                // The old player is stopped before it is dropped, so its stream
                                // does not keep running into the next launch.
                                if (field.get(null) instanceof AudioPlayerDAO) {
                                    // the old process's stream ends with it
                                    ((AudioPlayerDAO) field.get(null)).clearStreamingPlayer();
                                }
                                field.set(null, null);
                            }
                        }
                    } catch (ReflectiveOperationException | LinkageError e) {
                        // not a class the app has loaded this way
                    }
                }
            }
        }
    }

    /** Runs the splash until it starts the home screen: that intent, or null after 30 s. */
    public static Intent waitForHome(MainActivity splash) throws InterruptedException {
        return waitForHome(splash, 30);
    }

    /**
     * The check pops every started intent that is not for HomePageActivity. It only peeks the home
     * intent and leaves it queued, so the final getNext returns that same intent.
     */
    public static Intent waitForHome(MainActivity splash, int seconds) throws InterruptedException {
        ShadowActivity shadow = shadowOf(splash);
        BooleanSupplier started = () -> {
            while (shadow.peekNextStartedActivityForResult() != null) {
                Intent intent = shadow.peekNextStartedActivityForResult().intent;
                if (intent.getComponent() != null && HomePageActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    return true;
                }
                shadow.getNextStartedActivityForResult(); // the permission dialog
            }
            return false;
        };
        return waitFor(started, seconds) ? shadow.getNextStartedActivityForResult().intent : null;
    }

    /** From the launcher to the home screen with its configuration loaded. */
    public static HomePageActivity startApp() throws InterruptedException, IOException {
        Intent home = waitForHome(launchSplash());
        if (home == null) {
            throw new AssertionError("the splash did not open the home screen");
        }
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
        // An always-false condition turns waitFor into a one-second pause that still runs the
        // looper.
        waitFor(() -> false, 1);
        return activity;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time (the server and the players work
     * in real time), until the condition holds or the seconds pass.
     */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // There are seconds × 10 steps of 100 ms, so 30 gives 300 steps. The condition is checked
        // only after each step, and 0 seconds returns false without checking it.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            // The looper clock moves by the same 100 ms just slept, so delayed messages keep pace
            // with the server's and players' threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** A PNG of what the activity's window shows. */
    public static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the width or height is 0, so the window must have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
