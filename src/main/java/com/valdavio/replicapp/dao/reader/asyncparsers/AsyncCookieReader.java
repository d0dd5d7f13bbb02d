/*
 * Fetches session cookies for a host by posting to its URL with Apache HttpClient, then copies
 * whatever cookies come back into the WebView CookieManager. RemoteConfigDAO records the host last
 * loaded, so a repeated run for the same URL does nothing.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AsyncCookieReader extends AsyncTask<String, Void, Void> {

    private Context mContext;

    public AsyncCookieReader (Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(String... strings) {

        // Runs only when strings[0] differs from the recorded host, or when no host is recorded
        // yet.
        if (!strings[0].equals(RemoteConfigDAO.getInstance().getCurrentCookieHostUrl()) ||
                RemoteConfigDAO.getInstance().getCurrentCookieHostUrl().equals("")) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(strings[0]);
            CookieStore cookieStore = new BasicCookieStore();
            HttpContext httpContext = new BasicHttpContext();
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

            try {
                httpClient.execute(httpPost, httpContext);

                List<Cookie> cookies = cookieStore.getCookies();
                CookieManager cookieManager = CookieManager.getInstance();
                // All existing WebView cookies are cleared first, so only the new host's cookies
                // remain; each one is stored as name=value against the request URL.
                cookieManager.removeAllCookie();

                for (Cookie cookie : cookies) {
                    cookieManager.setCookie(strings[0], cookie.getName() + "=" + cookie.getValue());
                }

                // The host is recorded only after the cookies are set, so a failed request leaves
                // it unrecorded and the next run tries again.
                RemoteConfigDAO.getInstance().setCurrentCookieHost(strings[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
