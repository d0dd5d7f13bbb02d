/*
 * Builds the event name on a background thread and passes it to Apptentive.engage in
 * onPostExecute, which runs on the main thread.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.app.Activity;
import android.os.AsyncTask;

import com.apptentive.android.sdk.Apptentive;
import com.valdavio.replicapp.utils.Defines.APPTENTIVE_DEFINES.StreamingProgramType;

/**
 * Sends the feedback service's playback event for what is being played: one per stream or
 * podcast type, and a start event when a podcast begins (isInitPodcast).
 */
public class AsyncAppTentiveTrackEvent extends AsyncTask<StreamingProgramType, Void, String> {

    private final Activity activity;
    private final boolean isInitPodcast;

    public AsyncAppTentiveTrackEvent(Activity activity) {
        this(activity, false);
    }

    public AsyncAppTentiveTrackEvent(Activity activity, boolean isInitPodcast) {
        this.activity = activity;
        this.isInitPodcast = isInitPodcast;
    }

    @Override
    protected String doInBackground(StreamingProgramType... types) {
        // Only types[0] is used, and the event name is a fixed prefix followed by the enum
        // constant's name(). So a constant named X gives "Escucha - X", or "Inicio Podcast - X"
        // for a podcast start, and renaming a constant changes the event sent.
        return (isInitPodcast ? "Inicio Podcast - " : "Escucha - ") + types[0].name();
    }

    @Override
    protected void onPostExecute(String event) {
        Apptentive.engage(activity, event);
    }
}
