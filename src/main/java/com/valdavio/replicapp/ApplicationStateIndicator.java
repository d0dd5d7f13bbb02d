/*
 * Sets up shared services when the process starts and keeps two process-wide flags about app and
 * activity state. onCreate gives the application context to several singletons and an ad DAO, then
 * configures comScore analytics, a notification migration check and Crashlytics through Fabric.
 * The static accessors hold their flags for the life of the process, and only callers elsewhere
 * change them.
 */
package com.valdavio.replicapp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.nordetor.google_ads.ads.PBSDFPAdDAO;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.reader.DatabaseManagerDAO;
import com.valdavio.replicapp.dao.reader.NotificationDAO;

import io.fabric.sdk.android.Fabric;

public class ApplicationStateIndicator extends Application {

    /**
     * Starts true and keeps that value until setAppIsKilled changes it; a new process resets it to
     * true.
     */
    private static boolean appIsKilled = true;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        AbsSingleBase.install(this);
        DatabaseManagerDAO.install(this);
        PBSDFPAdDAO.install(this);
        PBSDFPAdDAO.getInstance();
        configureComscore();
        configureNotifications();
        configureCrashlytics();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the extra dex files are loaded before any singleton setup
        // touches their classes.
        MultiDex.install(this);
    }

    private void configureComscore() {
        comScore.setAppContext(this.getApplicationContext());
        comScore.setAppName(getString(R.string.comscore_app_name));
    }

    private void configureNotifications(){
        NotificationDAO.getInstance().checkIfShouldMigrateFirebase(this, getApplicationContext());
    }

    private void configureCrashlytics() {
        Fabric.with(this, new Crashlytics());
    }

    public static boolean isAppIsKilled() {
        return appIsKilled;
    }

    public static void setAppIsKilled(boolean appIsKilled) {
        ApplicationStateIndicator.appIsKilled = appIsKilled;
    }


    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
