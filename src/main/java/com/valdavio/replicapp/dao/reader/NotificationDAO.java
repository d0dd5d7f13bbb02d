/*
 * Manages the user's push-notification topics and the related on/off flags, all stored in the
 * "UserPreferences" SharedPreferences file. The subscribed topic names are kept as a string set.
 * Subscribing or unsubscribing a topic with FirebaseMessaging also adds or removes its name in
 * that set, which updateTag and checkAndActiveTagsNotifications then use to skip topics already
 * handled. Tag requests are answered either from the stored set or by an async reader that reports
 * back through the listener callbacks. Every preference access goes through mWeakContext.get(),
 * which comes from AbsSingleBase, so that context has to be set before any method here is called.
 */
package com.valdavio.replicapp.dao.reader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncNotificationTagsReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.NotisAudiosParser;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class NotificationDAO extends AbsSingleBase<NotificationDAO> implements AsyncNotificationTagsReader.AsyncNotificationTagReaderListener {

    private static final int VERSION_M = 23;

    private static final String TAG = "NotificationDAO";

    private AsyncNotificationTagsReader asyncNotifTagsReader;

    /**
     * Created in the private constructor, so it is non-null for any instance returned by
     * getInstance.
     */
    private ArrayList<RequestNotificationTagsListener> requestNotificationTagsListeners;

    private static NotificationDAO INSTANCE = null;

    private static final String SP_USER_NOTIFICATIONS = "UserAllNotifications";

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private boolean isSubscribedToNotifications = false;


    @Override
    public void initialize(){
        sp = mWeakContext.get().getSharedPreferences("Radios_Preferences", 0);
        editor = sp.edit();
    }

    private NotificationDAO() {
        requestNotificationTagsListeners = new ArrayList<>();
    }

    public static NotificationDAO getInstance() {

        // Locking on the class makes concurrent first calls create only one instance; if the
        // constructor throws, the field stays null and null is returned.
        synchronized (NotificationDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new NotificationDAO();
                } catch (Exception e) {
                    INSTANCE = null;
                    Log.e(TAG, "LiveEventsDAO.getInstance() @ " + e.getMessage());
                }
            }
        }

        return INSTANCE;
    }


    public void addRequestNotificationTagsListeners(RequestNotificationTagsListener listener) {
        if (requestNotificationTagsListeners != null) {
            requestNotificationTagsListeners.add(listener);
        }
    }

    public void removeRequestNotificationTagsListeners(RequestNotificationTagsListener listener) {
        if (requestNotificationTagsListeners != null) {
            // Adding does not check for duplicates, so a listener added twice is notified twice
            // and loses only one copy per removal.
            if (INSTANCE.requestNotificationTagsListeners.contains(listener))
                INSTANCE.requestNotificationTagsListeners.remove(listener);
        }
    }

    /**
     * When a stored set is returned, it is passed straight to the success callback, so listeners
     * receive the locally saved topics without any network call.
     */
    public void requestNotificationTags() {
        if (getAllNotificationTag() != null) {
            onSuccessfulExecuteNotificationsReader(getAllNotificationTag());
        } else {
            String token = FirebaseInstanceId.getInstance().getToken();

            // The instance token is placed into the info URL, and the reader gets a second
            // argument made of "key=" followed by the Firebase auth key from SettingsDAO.
            String notificationTagsUrl = String.format("https://iid.googleapis.com/iid/info/%1$s?details=true", token);
            if (Reachability.isOnline(mWeakContext.get())) {
                asyncNotifTagsReader = new AsyncNotificationTagsReader(this, mWeakContext.get());

                StringBuilder builder = new StringBuilder();
                builder.append("key=").append(SettingsDAO.getInstance().getFirebaseAuthKey());

                asyncNotifTagsReader.execute(notificationTagsUrl, builder.toString());
            } else {
                // When offline, each listener gets onFailureNoNetworkNotificationTags and no
                // reader is started.
                if (requestNotificationTagsListeners != null) {
                    for (int i = 0; i < requestNotificationTagsListeners.size(); i++) {
                        requestNotificationTagsListeners.get(i).onFailureNoNetworkNotificationTags();
                    }
                }
            }
        }
    }

    /* ********
     *  Métodos implementados que nos llegan a traves del listener del parser
     * */

    @Override
    public void onSuccessfulExecuteNotificationsReader(Set<String> tags) {
        if (tags != null) {
            System.out.println("*** onSuccessfulExecuteNewsReader");
            for (String tag : tags) {
                if (!getAllNotificationTag().contains(tag)) {
                    getAllNotificationTag().add(tag);
                }
            }

            if (requestNotificationTagsListeners != null) {
                for (int i = 0; i < requestNotificationTagsListeners.size(); i++) {
                    // Listeners receive the set passed in, not a reread of the stored tags.
                    requestNotificationTagsListeners.get(i).onSuccessRequestNotificationTags(tags);
                }
            }
        } else {
            // A null set is handled as a failure, so listeners get
            // onFailureRequestNotificationTags.
            onFailureExecuteNotificationsReader();
        }
    }

    @Override
    public void onFailureExecuteNotificationsReader() {
        System.out.println("*** onFailureExecuteNotificationsReader");
        if (requestNotificationTagsListeners != null) {
            for (int i = 0; i < requestNotificationTagsListeners.size(); i++) {
                requestNotificationTagsListeners.get(i).onFailureRequestNotificationTags();
            }
        }
    }

    public interface RequestNotificationTagsListener {
        void onSuccessRequestNotificationTags(Set<String> tags);

        void onFailureRequestNotificationTags();

        void onFailureNoNetworkNotificationTags();
    }

    /**
     * Marking the user as subscribed happens whatever the status, including unsubscribing.
     */
    public void updateTag(String tag, boolean status) {
        updateRemoteTag(tag, status);
        markAsSubscribedToNotifications();
    }

    private void updateLocalTag(String tag, boolean status) {
        if (status) {
            addNotificationTag(tag);
            return;
        }

        removeNotificationTag(tag);
    }

    /**
     * Acts only when the stored set disagrees with the requested status. For example, status true
     * for a tag already stored does nothing, while status true for a tag not yet stored subscribes
     * it and saves its name.
     */
    private void updateRemoteTag(String tag, boolean status) {
        if (status) {
            if (getAllNotificationTag() == null) {
                return;
            }

            if (getAllNotificationTag().contains(tag) == false) {
                Log.d(TAG,  "updateRemoteTag to true: " + tag);
                subscribeToTopic(tag);
            }

        } else {
            if (getAllNotificationTag() == null) {
                return;
            }

            if (getAllNotificationTag().contains(tag)) {
                Log.d(TAG,  "updateRemoteTag to false: " + tag);
                unsubscribeFromTopic(tag);
            }
        }
    }

    /**
     * Any exception from the subscribe call is printed and swallowed, and the tag is then not
     * saved locally.
     */
    public void subscribeToTopic(String topic) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            addNotificationTag(topic);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unsubscribeFromTopic(String topic) {
        // Unlike subscribeToTopic, an exception here is not caught and reaches the caller, and the
        // tag is left in the stored set.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        removeNotificationTag(topic);
    }

    /**
     * True only if the tag is in the stored set; it says nothing about whether the topic
     * subscription actually succeeded.
     */
    public boolean isActiveAlert(String tag) {
        if (getAllNotificationTag() == null) {
            return false;
        }

        return getAllNotificationTag().contains(tag);
    }

    private String getFileUrl() {
        String result = null;

        InputStream in = null;
        try {

            in = mWeakContext.get().getAssets().open("appconfig.xml");

            NotisAudiosParser parser = new NotisAudiosParser();
            String audioPush = parser.parse(in);

            int resId = mWeakContext.get().getResources().getIdentifier(audioPush, "raw", mWeakContext.get().getPackageName());

            if (resId != 0) {
                result = "android.resource://" + mWeakContext.get().getPackageName() + "/" + resId;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (in != null){
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }



    /**
     * The tag passes through StringUtils replacements (space to underscore, ñ to n), then
     * removeAccents and toLowerCase; a null tag is returned unchanged.
     */
    public String normalizeTag(String tag) {
        if (tag != null){
            String tmp = StringUtils.replaceCharacter(tag," ", "_");
            tmp = StringUtils.replaceCharacter(tmp,"ñ", "n");
            tmp = StringUtils.removeAccents(tmp).toLowerCase();
            tag = tmp;
        }
        return tag;
    }




    /**
     * Reads the stored flag, defaulting to false, and caches it in the field that
     * isSubscribedToNotifications returns.
     */
    public boolean checkIsSubscribedToNotifications() {
        SharedPreferences pref = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        isSubscribedToNotifications =  pref.getBoolean("subscribedToNofitications", false);

        return isSubscribedToNotifications;
    }


    public void markAsSubscribedToNotifications(){

        isSubscribedToNotifications = true;

        SharedPreferences pref = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("subscribedToNofitications", true);
            // Uses commit, so the flag is written synchronously before the method returns.
            editor.commit();
        }
    }



    /**
     * Always returns a new HashSet, empty when nothing is stored, so callers may change it freely,
     * but a change is kept only if it is passed to saveAllNotificationTag.
     */
    public Set<String> getAllNotificationTag () {
        Set<String> result = new HashSet<>();

        SharedPreferences pref = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        if (pref != null) {
            // Copy, since the set returned by SharedPreferences must not be modified
            result = new HashSet<>(pref.getStringSet(SP_USER_NOTIFICATIONS, new HashSet<String>()));
        }

        return result;
    }

    private void saveAllNotificationTag(Set<String> allNotificationTag) {

        SharedPreferences pref = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet(SP_USER_NOTIFICATIONS, allNotificationTag);
            // apply writes in the background, and the in-memory preferences already show the new
            // set to the next read.
            editor.apply();
        }
    }

    /**
     * Read, change and write back; nothing is written when the tag is already present.
     */
    private void addNotificationTag(String tag) {
        Set<String> allNotifications = getAllNotificationTag();
        if (allNotifications.contains(tag) == false) {
            allNotifications.add(tag);
            saveAllNotificationTag(allNotifications);
        }
    }

    private void removeNotificationTag(String tag) {
        Set<String> allNotifications = getAllNotificationTag();
        if (allNotifications.contains(tag)) {
            allNotifications.remove(tag);
            saveAllNotificationTag(allNotifications);
        }
    }

    /**
     * Returns only the cached field, which stays false until checkIsSubscribedToNotifications or
     * markAsSubscribedToNotifications sets it.
     */
    public boolean isSubscribedToNotifications() {
        return isSubscribedToNotifications;
    }

    public void updateLocalNotificationsPermissions(boolean status) {

        SharedPreferences sp = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        if (sp == null) {
            return;
        }

        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("pushNotificationSwitchEnabled", status);
        editor.apply();
    }

    public boolean notificationAreEnabledLocally() {

        boolean result = false;

        SharedPreferences sp = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        if (sp == null) {
            return result;
        }

        // A missing key counts as enabled, so the switch is on until it is explicitly stored as
        // false.
        result = sp.getBoolean("pushNotificationSwitchEnabled", true);

        return result;
    }


    public boolean notificationsAreEnabled() {
        return true;
    }


    public void checkIsSubscribedToNotificationsLocally() {
        SharedPreferences sp = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        if (sp == null) {
            return;
        }

        // Acts only when the key exists and holds false; a missing key leaves the preferences
        // untouched.
        if (sp.contains("pushNotificationSwitchEnabled")) {
            boolean status = sp.getBoolean("pushNotificationSwitchEnabled", true);
            if (status == false) {
                disableNotificationsLocally();
            }
        }
    }


    /**
     * Enabling also marks the user as subscribed; disabling does not clear that mark.
     */
    public void enableNotificationsLocally() {
        updateLocalNotificationsPermissions(true);
        markAsSubscribedToNotifications();
    }

    public void disableNotificationsLocally() {
        updateLocalNotificationsPermissions(false);
    }


    /**
     * Only the map keys are used, trimmed; the values are ignored. On the first run, when nothing
     * is stored, every key is subscribed and saved joined by '#', so keys "a" and "b" give "a#b"
     * (in keySet order). On later runs only keys missing from the stored string are appended and
     * subscribed: stored "a#b" with keys "b" and "c" becomes "a#b#c".
     */
    public void checkAndActiveTagsNotifications(Map<String, String> moduleTags) {

        SharedPreferences pref = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        String tagsNotifications = pref.getString("tagsNotifications", "");

        pref.getBoolean("pushNotificationSwitchEnabled", true);

        if (tagsNotifications.equals("")) {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (String tagsNotification : moduleTags.keySet()) {
                String tag = tagsNotification.trim();
                builder.append(tag);
                // Comparing the counter with size-1 puts no '#' after the last tag.
                if (i < moduleTags.size()-1) {
                    builder.append("#");
                }

                i++;
                updateTag(tag, true);
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("tagsNotifications", builder.toString());
            editor.apply();

        } else {
            for (String tagsNotification : moduleTags.keySet()) {
                String tag = tagsNotification.trim();
                // Presence is checked against each '#'-separated tag in the joined string.
                if (!Arrays.asList(tagsNotifications.split("#")).contains(tag)) {
                    tagsNotifications += "#" + tag;
                    updateTag(tag, true);

                    SharedPreferences.Editor editor = pref.edit();
                    // Saved after each new tag, so the string keeps every tag appended so far even
                    // if a later iteration fails.
                    editor.putString("tagsNotifications", tagsNotifications);
                    editor.apply();

                }
            }
        }
    }




    /**
     * Only sets the migrated flag when it is missing; the app and context parameters are not used.
     */
    public void checkIfShouldMigrateFirebase(Application app, Context context) {
        if (!isFirebaseMigrated()) {
            setFirebaseMigrated();
        }
    }

    public void setFirebaseMigrated() {
        SharedPreferences pref = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FIREBASE_MIGRATED", true);
        editor.apply();
    }

    public boolean isFirebaseMigrated() {
        SharedPreferences pref = mWeakContext.get().getSharedPreferences("UserPreferences", 0);
        // False until setFirebaseMigrated has stored the flag.
        return pref.getBoolean("FIREBASE_MIGRATED", false);
    }

}
