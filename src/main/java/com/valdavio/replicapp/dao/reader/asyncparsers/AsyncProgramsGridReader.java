/*
 * Fetches the programs grid from a feed url on a background thread and delivers it to a listener
 * on the UI thread. After an HTTP 200 response, it asks RemoteConfigDAO whether the station is a
 * talk radio. That answer picks TalkRadioProgramsGridParser or MusicalRadioProgramsGridParser to
 * turn the same buffered stream into a ProgramsGrid. Being offline, getting a null connection,
 * receiving another status, or hitting any caught exception all give null, which onPostExecute
 * sends to onFailureExecute; otherwise onSuccessfulExecute receives the grid.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.grid.ProgramsGrid;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AsyncProgramsGridReader extends AsyncTask<String, Void, ProgramsGrid> {

    public interface AsyncProgramsGridReaderListener {
        void onSuccessfulExecute (ProgramsGrid programsGrid);
        void onFailureExecute ();
    }

    AsyncProgramsGridReaderListener listener;
    Context mContext;

    public AsyncProgramsGridReader(AsyncProgramsGridReaderListener listener, Context appContext) {
        this.listener = listener;
        mContext = appContext;
    }

    @Override
    protected ProgramsGrid doInBackground(String... urls) {
        ProgramsGrid response = null;
        try {
            // Only urls[0] is read; when offline no request is made and response stays null.
            if (Reachability.isOnline(mContext))
                response = downloadFeedAtUrl(urls[0]);
        } catch (Exception exception) {}

        return response;
    }

    @Override
    protected void onPostExecute(ProgramsGrid result) {
        if (result != null)
            listener.onSuccessfulExecute(result);
        else
            listener.onFailureExecute ();
    }

    private ProgramsGrid downloadFeedAtUrl(String feedUrl) throws IOException, Exception {
        InputStream is = null;
        ProgramsGrid programsGrid = null;
        try {
            //---------- Code to obtain the programs grid from a URL ----------------
            HttpURLConnection httpCon = RequestHandler.getConnection(feedUrl);
            if (httpCon == null) {
                return null;
            }
            // Any other status leaves programsGrid null, so the listener gets onFailureExecute.
            if (httpCon.getResponseCode() == 200) {
                is = new BufferedInputStream(httpCon.getInputStream());

                //Check if the current player type is Talk Radio or it isn't
                if (RemoteConfigDAO.getInstance().isTalkingRadio()) {
                    // The feed layout differs by station type, so the parser is chosen at download
                    // time from the remote configuration; an exception from that lookup lands in
                    // the catch and yields null.
                    TalkRadioProgramsGridParser parser = new TalkRadioProgramsGridParser();

                    programsGrid = parser.parse(is);
                }
                else {
                    MusicalRadioProgramsGridParser parser = new MusicalRadioProgramsGridParser();

                    // Both parsers read the same stream and produce the same ProgramsGrid type, so
                    // callers don't need to know which format was parsed.
                    programsGrid = parser.parse(is);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (is != null)
                is.close();
        }

        return programsGrid;
    }

}
