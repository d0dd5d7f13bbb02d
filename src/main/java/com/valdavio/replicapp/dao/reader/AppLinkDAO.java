/*
 * Holds the AppLink connection objects and switches the app between a lock screen and normal use,
 * as a singleton. startService builds a fresh AppLinkManager, createService registers it with
 * AppLinkProxyManager and readies the connection, and stopService or deleteService take it down.
 * updateLockScreen maps a LockScreenStatus to setAppLinkActive, which acts only on a change:
 * locking shows LockScreenActivity and broadcasts stop to MusicReceiver, or first launches
 * MainActivity when MusicService is not running; unlocking broadcasts a close signal and restart.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Intent;
import android.util.Log;

import com.valdavio.replicapp.MainActivity;
import com.valdavio.replicapp.activities.applink.LockScreenActivity;
import com.valdavio.replicapp.activities.applink.LockScreenStatus;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.services.MusicReceiver;
import com.valdavio.replicapp.services.MusicService;
import com.valdavio.replicapp.services.applink.AppLinkManager;
import com.valdavio.replicapp.services.applink.AppLinkProxyManager;
import com.valdavio.replicapp.utils.ServiceUtils;

public class AppLinkDAO extends AbsSingleBase<AppLinkDAO> {

    private static final String TAG = "AppLinkDAO";
    private static AppLinkDAO INSTANCE = null;
    private AppLinkManager appLinkManager;
    /**
     * Set true only by showLock, so while MainActivity is being launched the state stays inactive
     * and a later lock request tries again.
     */
    private boolean isAppLinkActive;
    /**
     * True from launching MainActivity until showLock, so repeated lock requests do not start
     * MainActivity again.
     */
    private boolean initializing;

    public static AppLinkDAO getInstance() {
        synchronized (AppLinkDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new AppLinkDAO();
                } catch(Exception e) {
                    INSTANCE = null;
                    Log.e(TAG, "AppLinkDAO.getInstance() @ " + e.getMessage());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Checks without creating an instance, unlike getInstance.
     */
    public static boolean isInstance() {
        return INSTANCE != null;
    }

    @Override
    public void initialize() {

    }

    /**
     * Any previous manager is deleted first, so this object never holds two.
     */
    public void startService(boolean startFromApplink) {
        if (appLinkManager != null) {
            Log.d(TAG, "init:: Removing old AppLinkManager");
            appLinkManager.delete();
            appLinkManager = null;
        }

        appLinkManager = new AppLinkManager(mWeakContext.get(), startFromApplink);
    }

    public void createService() {
        //add AppLink listener
        if (appLinkManager != null) {
            AppLinkProxyManager.getInstance().addListener(appLinkManager);
        }

        //sync connection
        AppLinkProxyManager.getInstance().readyToConnect();
        AppLinkProxyManager.getInstance().cleanContext();
    }

    public void stopService() {
        Log.d(TAG, "stopService");
        AppLinkProxyManager.getInstance().removeListener();
        AppLinkProxyManager.delete();
    }

    /**
     * Unlike stopService it does not delete AppLinkProxyManager, but it clears the manager and the
     * singleton, so the next getInstance builds a new AppLinkDAO.
     */
    public void deleteService() {
        Log.d(TAG, "deleteService");
        AppLinkProxyManager.getInstance().removeListener();

        if (appLinkManager != null) {
            Log.d(TAG, "init:: Removing old AppLinkManager");
            appLinkManager.delete();
            appLinkManager = null;
        }
        //Clear the instance
        INSTANCE = null;
    }

    public boolean updateLockScreen(LockScreenStatus lockScreenStatus) {
        // REQUIRED and OPTIONAL both lock and every other status unlocks; the return value tells
        // whether a lock was requested.
        if (lockScreenStatus == LockScreenStatus.REQUIRED || lockScreenStatus == LockScreenStatus.OPTIONAL) {
            showLockScreen();
            return true;
        }
        clearLockScreen();

        return false;
    }

    public void showLockScreen() {
        if (!isAppLinkActive()) {
            setAppLinkActive(true);
        }
    }

    public void clearLockScreen() {
        if (isAppLinkActive()) {
            setAppLinkActive(false);
        }
    }

    private void lockSystem() {
        Log.d(TAG, "lockSystem -  isAppLinkActive:" + isAppLinkActive + " - initializing:" + initializing);
        if (!isAppLinkActive) {
            if (ServiceUtils.isServiceRunning(mWeakContext.get(), MusicService.class)) {
                Log.d(TAG, "lockSystem ");
                showLock();
            } else if (!initializing) {
                //start the app to manage the applink
                Log.d(TAG, "MainActivity ");
                showMainActivity();
            }
        }
    }

    public void showLock() {
        initializing = false;
        isAppLinkActive = true;

        showLockActivity();
        sendToMusicService("stop");
    }

    private void unLockSystem() {
        isAppLinkActive = false;

        hideLockActivity();
        sendToMusicService("restart");
    }

    private void showMainActivity() {
        initializing = true;
        Log.d(TAG, "showMainActivity");
        Intent i = new Intent(mWeakContext.get(), MainActivity.class);
        // Adding these distinct flag bits equals OR-ing them; with CLEAR_TASK, MainActivity starts
        // in a cleared task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("startFromAppLink", true);
        mWeakContext.get().startActivity(i);
    }

    private void showLockActivity() {
        Log.d(TAG, "showLockActivity");
        Intent i = new Intent(mWeakContext.get(), LockScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        mWeakContext.get().startActivity(i);
    }

    private void hideLockActivity() {
        Intent intLockBroadcast = new Intent();
        // Untargeted broadcast with this action; closing the lock screen depends on a receiver
        // registered for it.
        intLockBroadcast.setAction("lockScreenBroadcast");
        mWeakContext.get().sendBroadcast(intLockBroadcast);
    }

    private void sendToMusicService(String action) {
        // Commands reach MusicReceiver only while MusicService runs; otherwise they are dropped.
        if (ServiceUtils.isServiceRunning(mWeakContext.get(), MusicService.class)) {
            Intent intent = new Intent(mWeakContext.get(), MusicReceiver.class);
            intent.setAction(action);
            mWeakContext.get().sendBroadcast(intent);
        }
    }

    public boolean isAppLinkActive() {
        return isAppLinkActive;
    }

    public void setAppLinkActive(boolean appLinkActive) {
        // Equal values are ignored, so lockSystem and unLockSystem run only on a state change.
        if (isAppLinkActive != appLinkActive) {
            if (appLinkActive) {
                lockSystem();
            } else {
                unLockSystem();
            }
        }
    }
}
