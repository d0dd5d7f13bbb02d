/*
 * Checks which URLs CustomWebViewClient leaves to the WebView and which it sends to another app.
 * ShadowApplication records each started Intent instead of launching it, so the test can read the
 * Intent back.
 */
package com.valdavio.replicapp.utils.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomWebViewClientTest {

    @Test
    public void webLinksStayAndOtherSchemesGoToTheirApp() {
        Application app = RuntimeEnvironment.getApplication();
        CustomWebViewClient client = new CustomWebViewClient(app);

        // false means the WebView loads the https page itself. Passing a null WebView relies on
        // the client not touching it.
        assertFalse(client.shouldOverrideUrlLoading(null, "https://example.org/page"));
        // A web link must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A tel: URL must be consumed (true) and start an ACTION_VIEW Intent whose data is the
        // same URI, unchanged.
        assertTrue(client.shouldOverrideUrlLoading(null, "tel:+34900000000"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:+34900000000", started.getDataString());
    }
}
