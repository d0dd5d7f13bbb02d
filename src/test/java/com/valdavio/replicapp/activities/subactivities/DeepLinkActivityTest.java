/*
 * A link with scheme "wradiopanama" and path "seccion/19" must open the notification section.
 * Robolectric only records started activities, so the test replays each hop by hand. It resolves
 * the link to DeepLinkActivity, delivers the intent that activity starts to the home activity as a
 * new intent, builds the PushNotificationActivity the home activity starts for result, and feeds
 * its result back. The hops must happen in this order for the home screen to end on
 * NotificationSectionFragment.
 */
package com.valdavio.replicapp.activities.subactivities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.AppSections;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.home.fragments.NotificationSectionFragment;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link with the app's scheme opens the app on the section it names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkActivityTest {

    /**
     * Shared by the class. It is started before the test and stopped after it.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void anAppLinkOpensTheSectionItNames() throws Exception {
        ActivityController<HomePageActivity> controller = AppSections.startHome();
        HomePageActivity home = controller.get();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wradiopanama://seccion/19")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that the manifest's filter matches a
        // browsable VIEW intent with this URI.
        ResolveInfo handler = home.getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);

        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // The intent DeepLinkActivity starts is handed to the already running home activity rather
        // than starting a new one.
        controller.newIntent(shadowOf(deepLink).getNextStartedActivity());
        Intent pass = shadowOf(home).getNextStartedActivityForResult().intent;
        PushNotificationActivity push = Robolectric.buildActivity(PushNotificationActivity.class, pass).setup().get();
        // PushNotificationActivity finishes during setup, so its result code and intent are
        // already set.
        assertTrue(push.isFinishing());
        // Returning that result to the home activity triggers navigation to the section, awaited
        // up to 5.
        shadowOf(home).receiveResult(pass, shadowOf(push).getResultCode(), shadowOf(push).getResultIntent());

        assertTrue(AppRunner.waitFor(() -> AppSections.current(home) instanceof NotificationSectionFragment, 5));
    }
}
