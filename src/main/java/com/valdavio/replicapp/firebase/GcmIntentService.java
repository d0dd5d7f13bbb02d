/*
 * Turns incoming cloud messages into tapped-to-open system notifications. The service takes each
 * intent from GcmBroadcastReceiver, and only ordinary messages with a non-empty bundle reach
 * handleMessage. handleMessage goes on only when NotificationDAO reports notifications enabled
 * locally. generateNotification then reads the title, body and an optional URL from the extras and
 * builds a notification that opens DeepLinkActivity. Whatever the outcome, the intent is always
 * handed back to GcmBroadcastReceiver.completeWakefulIntent at the end.
 */
package com.valdavio.replicapp.firebase;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.subactivities.DeepLinkActivity;
import com.valdavio.replicapp.dao.reader.NotificationDAO;

import java.util.Random;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                handleMessage(intent);
            }
        }
        // This runs outside both ifs, so it is reached for deleted, error and empty messages too.
        // Every delivered intent is completed, whatever happened to it.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void handleMessage(Intent intent) {
        if (NotificationDAO.getInstance().notificationAreEnabledLocally()) {
            generateNotification(intent.getExtras());
        }
    }

    private void generateNotification(Bundle extras) {
        Context context = getApplicationContext();

        if (extras != null) {
            // Logs every extra so the payload keys can be seen, such as the gcm.notification.*
            // ones read below.
            for (String key : extras.keySet()) {
                Log.d("NOTIF", key + "-" + extras.get(key).toString());
            }
        }

        if (NotificationDAO.getInstance().notificationAreEnabledLocally()) {
            String url = "";
            String title = "";
            String message = "";
            boolean compatibleNotification = false;

            if (extras != null) {
                url = extras.getString("URL");
                title = extras.getString("gcm.notification.title");
                message = extras.getString("gcm.notification.body");
                extras.getString("gcm.notification.sound2");
            }

            // A notification needs some visible text. A payload carrying only "URL", with no title
            // or body, sets nothing and is dropped silently.
            if ((title != null && !title.isEmpty()) || (message != null && !message.isEmpty())) {
                compatibleNotification = true;
            }

            if (compatibleNotification) {
                Intent notificationIntent = new Intent(this, DeepLinkActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // isValidUrl is false for null or empty strings. A missing or malformed URL simply
                // leaves out the deepLinkUrl extra, and the activity still opens.
                if (URLUtil.isValidUrl(url)) {
                    notificationIntent.putExtra("deepLinkUrl", url);
                }
                // A unique action makes each intent differ under Intent.filterEquals. Otherwise,
                // with request code 0 and FLAG_UPDATE_CURRENT, every notification would share one
                // PendingIntent, and a tap on an older one would open the newest deep link.
                notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent notificationPendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                int icon;
                // On Lollipop and later a different drawable is chosen for the small status-bar
                // icon, while the large icon is always R.drawable.icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    icon = R.drawable.octopush;
                } else {
                    icon = R.drawable.icon;
                }
                int largeIcon = R.drawable.icon;
                Uri soundUri = null;

                NotificationCompat.Builder builder;
                // A missing or empty title falls back to the app name. In that case the body alone
                // is shown as the content, for example title null with body "Hi" shows the app
                // name over "Hi".
                if (title != null && !title.isEmpty()) {
                    builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(icon)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon))
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setSound(soundUri)
                            .setContentIntent(notificationPendingIntent);
                } else {
                    builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(icon)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon))
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setSound(soundUri)
                            .setContentIntent(notificationPendingIntent);
                }

                // The id is random in 10000..1009998 (nextInt gives 0..999998, plus 10000). Each
                // message then usually adds a new notification rather than replacing an earlier
                // one.
                int notificationId = new Random().nextInt(999999) + 10000;
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }
}
