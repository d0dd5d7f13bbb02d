package com.valdavio.replicapp.activities.subactivities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.valdavio.replicapp.utils.webview.CustomWebViewClient;

/**
 * Opens the link of a push notification or deep link ("deepLinkUrl") that HomePageActivity hands
 * on: web links in an in-app browser (back returns to the home screen), other links (mailto:,
 * tel:, ...) in the app the system picks.
 */
public class PushNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("deepLinkUrl");
        if (URLUtil.isNetworkUrl(url)) {
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new CustomWebViewClient(this));
            setContentView(webView);
            webView.loadUrl(url);
        } else {
            if (url != null && !url.isEmpty()) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }
}
