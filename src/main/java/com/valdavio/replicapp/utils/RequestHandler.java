package com.valdavio.replicapp.utils;

import com.brivalor.net.streaming.proxy.utils.Log;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class RequestHandler {

    /**
     * Build a GET connection to retrieve remote resources
     *
     * @param endpoint Endpoint to request
     * @return HttpURLConnection, or null if the request failed
     */
    public static HttpURLConnection getConnection(String endpoint) {
        // Same request, sent without an Authorization header.
        return RequestHandler.getConnection(endpoint, null);
    }

    /**
     * Build a GET connection to retrieve remote resources
     * and sets the authorization header when given
     *
     * @param endpoint Endpoint to request
     * @return HttpURLConnection, or null if the request failed
     */
    public static HttpURLConnection getConnection(String endpoint, String authHeader) {
        HttpURLConnection connection = null;
        try {
            URL urlAux = new URL(endpoint);

            // The multi-argument URI constructor quotes illegal characters, so a space becomes
            // "%20". It also always quotes '%', so an already-encoded "%20" becomes "%2520".
            URI uri = new URI(urlAux.getProtocol(), urlAux.getUserInfo(), urlAux.getHost(), urlAux.getPort(), urlAux.getPath(), urlAux.getQuery(), urlAux.getRef());
            URL url = uri.toURL();

            Log.d("RequestHandler", "Requesting:" + endpoint);

            connection = (HttpURLConnection) url.openConnection();
            // Reads time out after 15 s and connecting after 30 s.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            connection.setUseCaches(false);

            if (authHeader != null)
                connection.setRequestProperty("Authorization", authHeader);

            // The status code is not checked here, so an error response still returns a
            // connection.
            connection.connect();

            Log.d("RequestHandler", "Requesting ok:" + endpoint);

        } catch (Exception e) {
            Log.d("RequestHandler", "Requesting error:" + e.getMessage());
            e.printStackTrace();
            // Any failure, including a malformed URL, bad URI syntax or I/O, yields null, so
            // callers must null-check.
            connection = null;
        }

        return connection;
    }
}
