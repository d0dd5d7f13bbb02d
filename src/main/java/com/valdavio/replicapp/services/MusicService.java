/*
 * Keeps one ongoing foreground notification showing the current song, album and cover art, and
 * switches it between play, pause and loading layouts in response to string actions sent through
 * onStartCommand or to direct calls from a bound client. Three flags gate the switches: isActive
 * (the foreground notification is up), isPauseActive (the paused layout is shown) and isDis (the
 * loading layout is shown). Every redraw goes through the single task field: the previous task is
 * cancelled, and the notification is built in the background because building it may download the
 * cover bitmap. The last cover URL, song and album are cached so that an update with the same data
 * does not redraw.
 */
package com.valdavio.replicapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MusicService extends Service {

    private final static String TAG = "MusicService";
    private IBinder musicBind;

    /**
     * The same id is used for startForeground, notify and cancel, so each redraw replaces the one
     * notification.
     */
    private static final int NOTIFY_ID = 1;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Set once startForeground has run and cleared by stopService; each redraw task checks it
     * before posting.
     */
    private boolean isActive;
    /**
     * True when the paused layout (pause icon) is shown; public play requests act only when it is
     * true, public pause requests only when it is false.
     */
    private boolean isPauseActive;
    /**
     * Set while the loading layout is shown and cleared by the public play and pause calls; while
     * set, checkIfUpdate always reports a change.
     */
    private boolean isDis;

    private String currentUrl;
    private String currentSong;
    private String currentAlbum;

    /**
     * Only one redraw task is tracked, and each new request cancels the old one before replacing
     * it.
     */
    private AsyncTask<Void, Void, Void> task;

    public void onCreate() {
        super.onCreate();

        // Creates the binder, builder and manager and goes foreground, so onBind and every redraw
        // depend on this running first.
        configureService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: ");
        // Runs before the fields are nulled because it needs the notification manager to cancel
        // the notification.
        stopService();

        //releaseVariables
        musicBind = null;
        mBuilder = null;

        mNotificationManager = null;

        currentUrl = null;
        currentSong = null;
        currentAlbum = null;

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopService();

        //releaseVariables
        musicBind = null;
        mBuilder = null;

        mNotificationManager = null;

        currentUrl = null;
        currentSong = null;
        currentAlbum = null;

        Log.d(TAG, "onDestroy: ");
    }

    public class MusicBinder extends android.os.Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only these seven actions are handled, compared case-insensitively; a null intent, a
        // missing action or any other action falls to the default Service handling.
        if(intent != null && intent.getAction() != null &&
                (intent.getAction().equalsIgnoreCase("pause") || intent.getAction().equalsIgnoreCase("dis_pause") || intent.getAction().equalsIgnoreCase("dis_play") ||
                        intent.getAction().equalsIgnoreCase("play") || intent.getAction().equalsIgnoreCase("update")
                        || intent.getAction().equalsIgnoreCase("stop") || intent.getAction().equalsIgnoreCase("restart"))){

            Log.d(TAG, "onStartCommand: " + intent.getAction());

            if (intent.getAction().equalsIgnoreCase("pause")) {
                pauseNotification();
            }else if(intent.getAction().equalsIgnoreCase("dis_pause")){
                pauseDisNotification();
            }else if(intent.getAction().equalsIgnoreCase("play")) {
                playNotification();
            } else if(intent.getAction().equalsIgnoreCase("dis_play")) {
                playDisNotification();
            } else if(intent.getAction().equalsIgnoreCase("stop")){
                stopService();
            }else if(intent.getAction().equalsIgnoreCase("restart")){
                reStartService();
            }else if(intent.getAction().equalsIgnoreCase("update")){

                // Each extra is optional; a missing key leaves the value null, and checkIfUpdate
                // then compares it as an empty string.
                String coverUrl = null;
                if(intent.getExtras().containsKey("coverUrl")) {coverUrl = intent.getExtras().getString("coverUrl");}

                String albumTitleText = null;
                if(intent.getExtras().containsKey("albumTitleText")) {albumTitleText = intent.getExtras().getString("albumTitleText");}

                String songTitleText = null;
                if(intent.getExtras().containsKey("songTitleText")) {songTitleText = intent.getExtras().getString("songTitleText");}

                String artistNameText = null;
                if(intent.getExtras().containsKey("artistNameText")) {artistNameText = intent.getExtras().getString("artistNameText");}

                updateNotification(coverUrl, artistNameText, songTitleText, albumTitleText);
            }

        }else{
            return super.onStartCommand(intent, flags, startId);
        }

        return 0;
    }

    private void configureService(){
        musicBind = new MusicBinder();

        mBuilder = new NotificationCompat.Builder(MusicService.this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String ticker = getString(R.string.app_name);
        // Lollipop and newer get a different small icon from older versions.
        int icon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? R.drawable.octopush : R.drawable.icon;

        // Until an update supplies song data, the notification shows only the app name as ticker
        // and text.
        mBuilder.setSmallIcon(icon)
                .setTicker(ticker)
                .setOngoing(true)
                .setContentText(ticker)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = mBuilder.build();

        // isActive is set only after going foreground, so redraw tasks cannot post before the
        // notification exists.
        startForeground(NOTIFY_ID, notification);
        isActive = true;
    }

    public void stopService(){

        if (task != null) {
            task.cancel(true);
            task = null;
        }

        // The manager is released on unbind, so it may already be gone here
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFY_ID);
        }
        isActive = false;
        // stopForeground(true) also removes the notification, and with isActive false any redraw
        // task that still runs skips notify.
        stopForeground(true);
    }

    private void reStartService(){

        // After onUnbind or onDestroy nulled the builder, configureService rebuilds the binder,
        // builder and manager and goes foreground again with the plain notification.
        if (mBuilder == null) configureService();

        if (task != null) task.cancel(true);

        // The plain notification is then replaced by the paused layout, built in the background
        // from whatever song fields are still cached.
        task = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                Notification notification = getPauseNotification();
                startForeground(NOTIFY_ID, notification);
                return null;
            }
        };

        task.execute();

        isActive = true;
    }

    /**
     * Shows the loading layout only from the playing state; pauseDisNotification does the same
     * from the paused state. isPauseActive is left as it was, so if loading started while paused,
     * a later play request still passes its check.
     */
    public void playDisNotification(){
        if(isActive && !isPauseActive && !isDis){
            disNotification();
            isDis = true;
        }
    }

    private void disNotification(){

        if (task != null) task.cancel(true);

        task = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // The field is read once so the null check and notify use the same reference,
                // since onUnbind or onDestroy can null it while the task runs.
                NotificationManager manager = mNotificationManager;
                if(isActive && manager != null) {
                    manager.notify(NOTIFY_ID, getDisNotification());
                }
                return null;
            }
        };

        task.execute();
    }

    public void pauseNotification(){

        if(isActive && !isPauseActive) {
            pauseNotification(true);
            // The paused layout replaces any loading layout, so isDis is cleared.
            isDis = false;
        }
    }

    private void pauseNotification(boolean isPauseActive){

        // The parameter shadows the field; the field is set before the task is scheduled, so later
        // requests see the new state at once.
        this.isPauseActive = isPauseActive;

        if (task != null) task.cancel(true);

        task = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                NotificationManager manager = mNotificationManager;
                if(isActive && manager != null) {
                    manager.notify(NOTIFY_ID, getPauseNotification());
                }
                return null;
            }
        };

        task.execute();
    }

    public void pauseDisNotification(){
        Log.d("MusicServicePlay", "pauseDisNotification:: isActive "+isActive+" :: isPauseActive "+ isPauseActive +" :: isDis "+isDis);
        if(isActive && isPauseActive && !isDis){
            disNotification();
            isDis = true;
        }
    }

    public void playNotification(){
        Log.d("MusicServicePlay", "playNotification:: isActive "+isActive+" :: isPauseActive "+ isPauseActive +" :: isDis "+isDis);
        // Acts only from the paused state, so a play request while already playing is ignored.
        if(isActive && isPauseActive){
            playNotification(false);
            isDis = false;
        }
    }

    private void playNotification(boolean isPauseActive){

        this.isPauseActive = isPauseActive;

        if (task != null) task.cancel(true);

        task = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                NotificationManager manager = mNotificationManager;
                if(isActive && manager != null) {
                    manager.notify(NOTIFY_ID, getPlayNotification());
                }
                return null;
            }
        };

        task.execute();
    }

    public void updateNotification(String coverUrl, String artistNameText, String songTitleText, String albumTitleText){
        // Must run before the fields are overwritten, because it compares the new values with the
        // cached ones.
        boolean updating = checkIfUpdate(coverUrl, songTitleText, albumTitleText);

        currentUrl = coverUrl;
        currentSong = songTitleText;
        currentAlbum = albumTitleText;

        // A changed update always shows the paused layout and sets isPauseActive to true, whatever
        // was shown before; isDis is not cleared here.
        if(updating){
            pauseNotification(true);

        }else{
            Log.d(TAG, "Not Updating!!");
        }
    }

    /**
     * Null arguments become "" but the cached fields keep raw nulls, and "".equalsIgnoreCase(null)
     * is false. So two updates in a row without an album both count as changed, since currentAlbum
     * stays null. Matching is case-insensitive, so "Song" followed by "song" counts as unchanged
     * unless isDis is set.
     */
    private boolean checkIfUpdate(String newUrl, String newSong, String newAlbum){

        boolean result = false;

        if(newUrl == null) newUrl = "";
        if(newAlbum == null) newAlbum = "";
        if(newSong == null) newSong = "";

        if(!newSong.equalsIgnoreCase(currentSong) || !newAlbum.equalsIgnoreCase(currentAlbum) ||
                !newUrl.equalsIgnoreCase(currentUrl) || isDis){

            result = true;
        }

        return result;
    }

    private Notification getPlayNotification(){
        Log.d(TAG, "getPlayNotification");
        return getNotification(false, true);
    }

    private Notification getPauseNotification(){
        Log.d(TAG, "getPauseNotification");
        return getNotification(false, false);
    }

    private Notification getDisNotification(){
        Log.d(TAG, "getPauseNotification");
        return getNotification(true, false);
    }

    /**
     * isLoading picks the loading layout with a fixed title. Otherwise the song layout gets its
     * title, an optional album subtitle, and a play or pause icon chosen by isPlay. The cover is
     * fetched from currentUrl each time this runs.
     */
    private Notification getNotification(boolean isLoading, boolean isPlay){
        int icon = R.drawable.icon;
        RemoteViews mContentView;

        if(!isLoading) {
            mContentView = new RemoteViews(getPackageName(), R.layout.service_currentsong);
            mContentView.setTextViewText(R.id.title, currentSong);
            // A null or empty album hides the subtitle view rather than showing an empty line.
            if(currentAlbum == null || currentAlbum.isEmpty()){
                mContentView.setViewVisibility(R.id.subtitle, View.GONE);
            } else {
                mContentView.setViewVisibility(R.id.subtitle, View.VISIBLE);
                mContentView.setTextViewText(R.id.subtitle, currentAlbum);
            }

            if(isPlay) {
                mContentView.setImageViewResource(R.id.iconPlayNotification, android.R.drawable.ic_media_play);
            }else{
                mContentView.setImageViewResource(R.id.iconPlayNotification, android.R.drawable.ic_media_pause);
            }

            // The toggle button broadcasts to MusicReceiver.
            mContentView.setOnClickPendingIntent(R.id.iconPlayNotificationContent, getPausePendingItem(isPlay));

        } else {
            mContentView = new RemoteViews(getPackageName(), R.layout.service_currentsong_loading);
            mContentView.setTextViewText(R.id.title, getString(R.string.noti_loading));
        }

        // Without a cover URL the app icon is shown in its place.
        if(currentUrl != null && !currentUrl.equalsIgnoreCase("")) {
            mContentView.setImageViewBitmap(R.id.iconNotification, getBitmapFromUrl(currentUrl));
        }else{
            mContentView.setImageViewResource(R.id.iconNotification, R.drawable.icon);
        }

        // A tap on the body of the notification opens HomePageActivity.
        mContentView.setOnClickPendingIntent(R.id.contentNotification, getPendingItem());

        icon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? R.drawable.octopush : R.drawable.icon;

        // The shared builder is reused, so each build overwrites the content, icon and ticker set
        // by the previous build.
        mBuilder.setContent(mContentView)
                .setSmallIcon(icon)
                .setTicker(currentSong)
                .setOngoing(true)
                .setContentText(currentSong)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return mBuilder.build();
    }

    private PendingIntent getPendingItem(){
        Intent browseIntent = new Intent(MusicService.this, HomePageActivity.class);
        browseIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Log.d(TAG, "getPendingItem: ");
        // With request code 0 and flags 0, Android returns the existing PendingIntent for an equal
        // intent instead of creating a new one.
        return PendingIntent.getActivity(getApplicationContext(), 0, browseIntent, 0);
    }

    private PendingIntent getPausePendingItem(boolean isPlay){
        Intent browseIntent = new Intent(MusicService.this, MusicReceiver.class);
        browseIntent.setAction("pauseorplay");
        // The same action is sent whether the icon shows play or pause.
        return PendingIntent.getBroadcast(getApplicationContext(), 0, browseIntent, 0);
    }

    /**
     * Opens the URL's content as a stream and decodes it, which is network I/O, so it runs inside
     * the redraw tasks' doInBackground. It returns null if the URL is malformed, if reading fails,
     * or if decodeStream cannot decode the data.
     */
    private Bitmap getBitmapFromUrl(String url){
        Bitmap bmp = null;
        try {
            URL urlObject = new URL(url);
            bmp = BitmapFactory.decodeStream((InputStream)urlObject.getContent());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }
}
