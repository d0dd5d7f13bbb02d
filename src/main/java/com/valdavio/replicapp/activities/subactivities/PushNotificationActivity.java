/*
 * Decides in onCreate what to do with the "deepLinkUrl" extra. A link whose scheme matches the
 * build flavor name returns a section index to the caller and closes. A web address loads in a
 * WebView that becomes this activity's content. Anything else is passed to ACTION_VIEW before the
 * activity closes.
 */
package com.valdavio.replicapp.activities.subactivities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.valdavio.replicapp.BuildConfig;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.webview.CustomWebViewClient;

import java.util.ArrayList;

/**
 * Opens the link of a push notification or deep link ("deepLinkUrl") that HomePageActivity hands
 * on: the app's own links name a section (handed back as "sectionIndex"), web links open in an
 * in-app browser (back returns to the home screen), other links (mailto:, tel:, ...) in the app
 * the system picks.
 */
public class PushNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("deepLinkUrl");
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri != null && BuildConfig.FLAVOR.equalsIgnoreCase(uri.getScheme())) {
            // The app's own link (the manifest's scheme) names a section by its object id, e.g.
            // wradiopanama://seccion/19: HomePageActivity loads that section when this returns.
            ArrayList<StationItem> sections = RemoteConfigDAO.getInstance().getSelectedStationDetail().getItems();
            for (int i = 0; i < sections.size(); i++) {
                // Compares object ids with the link's last path segment, ignoring case. Every
                // match sets the result, so with duplicates the last index wins, and with no match
                // the caller gets the default RESULT_CANCELED.
                if (sections.get(i).getObjectId().equalsIgnoreCase(uri.getLastPathSegment())) {
                    setResult(RESULT_OK, new Intent().putExtra("sectionIndex", i));
                }
            }
            finish();
        } else if (URLUtil.isNetworkUrl(url)) {
            // Reached only for http and https links; a null url fails the isNetworkUrl test and
            // falls through to the last branch.
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new CustomWebViewClient(this));
            setContentView(webView);
            webView.loadUrl(url);
        } else {
            // With no url or an empty one nothing is started, and the activity just closes.
            if (url != null && !url.isEmpty()) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app handles the link: the error is printed and the activity still closes.
                    e.printStackTrace();
                }
            }
            finish();
        }
    }
}
