/*
 * Checks the splash against the local content server. First, it runs the normal path: the
 * permission request, loading the station configuration, and opening home. Then it uses changed
 * station files to drive the update dialog for recommended and forced versions. Last, it serves an
 * empty folder so the configuration cannot load and the exit dialog appears. Each test starts its
 * own server and stops it in finally, so the fixed port is free for the next one.
 */
package com.valdavio.replicapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import contentserver.ContentServer;

import static com.valdavio.replicapp.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash loads the station's configuration, checks the version and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void asksPermissionsLoadsConfigurationAndOpensHome() throws Exception {
        ContentServer server = AppRunner.startServer();
        try {
            MainActivity splash = AppRunner.launchSplash();
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            // The request code and the three permissions, in this order, are what launchSplash
            // answers.
            assertEquals(2, request.requestCode);
            assertEquals(Arrays.asList("android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                    Arrays.asList(request.requestedPermissions));

            Intent home = AppRunner.waitForHome(splash);
            assertNotNull(home);
            // The title and the 13 items come from the station file in stubs/content.
            assertEquals("Radio Alborada Madrid", RemoteConfigDAO.getInstance().getStationTitle());
            assertEquals(13, RemoteConfigDAO.getInstance().getSelectedStationDetail().getItems().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void recommendedUpdateWaitsForLaterAndForcedUpdateHasNoWayOn() throws Exception {
        // With 2.0.13 recommended and 1.0.0 forced, the dialog shows its negative ("later")
        // button.
        MainActivity splash = updateDialog("2.0.13", "1.0.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(android.view.View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // While the dialog shows, the splash does not start home within 3 s.
        assertNull(AppRunner.waitForHome(splash, 3));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(AppRunner.waitForHome(splash));
        // Choosing later sets the flag that the recommendation has been shown.
        assertTrue(RemoteConfigDAO.getInstance().getRecommendShown());

        // Forcing 2.1 hides the negative button, and the splash stays on the dialog.
        splash = updateDialog("2.0.13", "2.1");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertNull(AppRunner.waitForHome(splash, 3));
    }

    @Test
    public void unreachableConfigurationShowsTheExitDialog() throws Exception {
        // The port is held (other runs on this machine may serve it) by a server with no files.
        ContentServer server = AppRunner.startServer(folder.newFolder());
        try {
            MainActivity splash = AppRunner.launchSplash();
            // Up to 20 s of looper steps for the failed load to show the dialog.
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(splash.getString(R.string.dialog_title_error_config), shadowOf(dialog).getTitle());
            // The positive button ends the splash, which must be finishing within 1 s.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(splash::isFinishing, 1));
        } finally {
            server.stop();
        }
    }

    /** The splash, showing its update dialog, when the station's configuration names these versions. */
    private MainActivity updateDialog(String recommended, String forced) throws Exception {
        // Each pattern replaces the text from the opening tag up to the next '<'; if a tag is
        // missing from the file, it is left unchanged.
        File root = AppRunner.stationVariant(folder.newFolder(), station -> station
                .replaceAll("<vrecom_android>[^<]*<", "<vrecom_android>" + recommended + "<")
                .replaceAll("<vforzado_android>[^<]*<", "<vforzado_android>" + forced + "<"));
        ContentServer server = AppRunner.startServer(root);
        try {
            // Reset so that getLatestAlertDialog refers to this launch's dialog, not one kept from
            // an earlier call.
            ShadowAlertDialog.reset();
            MainActivity splash = AppRunner.launchSplash();
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20));
            return splash;
        } finally {
            // The server stops once the dialog shows, so the caller goes on with the configuration
            // already loaded and no server.
            server.stop();
        }
    }
}
