/*
 * Follows one push message from the device's RECEIVE broadcast to the page it links, then back
 * into the app. The broadcast must be routed to GcmIntentService. Run by hand, that service must
 * post a single notification with the message's title and body. The notification's content intent
 * must lead through DeepLinkActivity and HomePageActivity to a PushNotificationActivity whose
 * WebView loads the message's URL extra. Pressing back there hands a result to home, which must
 * turn audio autoplay on again and stay open.
 */
package com.valdavio.replicapp.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.AppSections;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.subactivities.DeepLinkActivity;
import com.valdavio.replicapp.activities.subactivities.PushNotificationActivity;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message, as the device receives it, up to the page it links and back into the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GcmIntentServiceTest {

    /**
     * Sent as the message's URL extra and later compared with the last URL the page's WebView
     * loaded, so both ends rely on this one value served by the content server.
     */
    private static final String PAGE = "http://localhost:8089/feeds/comun/especiales/festival.xml";

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for every test in the class, started before any activity; stopServer stops it
        // after the last test.
        server = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aMessageShowsANotificationThatOpensItsPageAndGoesBackToTheApp() throws Exception {
        ActivityController<HomePageActivity> controller = AppSections.startHome();
        HomePageActivity home = controller.get();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/espana")
                .putExtra("gcm.notification.title", "Última hora")
                .putExtra("gcm.notification.body", "El festival abre sus puertas")
                .putExtra("URL", PAGE);
        // Drops services the home start-up already launched, so the next started service read
        // below can only be the one the broadcast caused.
        shadowOf(home.getApplication()).clearStartedServices();
        home.sendBroadcast(message);
        // The broadcast is delivered on the main looper, so it must be idled before the
        // started-service queue holds the message's service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent delivered = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), delivered.getComponent().getClassName());

        // Robolectric only records started services, so the test creates the service itself and
        // runs one command with the delivered intent, with flags 0 and start id 1.
        Robolectric.buildService(GcmIntentService.class, delivered).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to five seconds until exactly one notification has been posted; a second
        // notification would also fail the test.
        assertTrue(AppRunner.waitFor(() -> shadowOf(notifications).size() == 1, 5));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Última hora", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("El festival abre sus puertas", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent is what a tap on the notification would send: it opens
        // DeepLinkActivity, whose next started activity is handed to the running home as a new
        // intent.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, opened).setup().get();
        controller.newIntent(shadowOf(deepLink).getNextStartedActivity());
        // Home must start the page for a result; the same intent is reused below so the result can
        // be routed back to that request.
        Intent page = shadowOf(home).getNextStartedActivityForResult().intent;
        PushNotificationActivity push = Robolectric.buildActivity(PushNotificationActivity.class, page).setup().get();
        WebView web = (WebView) shadowOf(push).getContentView();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // Set to false first, so a true read after returning can only come from home's handling of
        // the page's result.
        AudioPlayerDAO.getInstance().setAutoPlay(false);
        push.onBackPressed();
        assertTrue(push.isFinishing());
        // Robolectric does not pass results between activities, so the page's result code and data
        // are delivered to home by hand.
        shadowOf(home).receiveResult(page, shadowOf(push).getResultCode(), shadowOf(push).getResultIntent());
        assertTrue(AudioPlayerDAO.getInstance().getAutoPlay());
        assertFalse(home.isFinishing());
    }
}
