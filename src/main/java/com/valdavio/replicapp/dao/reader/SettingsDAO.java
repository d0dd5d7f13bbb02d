/*
 * Loads the settings.properties asset once, when getInstance first builds the instance, and turns
 * its entries into typed fields that the getters return. The constructor runs initialize, which
 * creates the Properties object, loads the file into it through getProperties, and then parses it
 * in readProperties. That order matters because readProperties reads from the object that
 * getProperties fills. Flags are true only for a value equal to "true" ignoring case, strings are
 * copied as read, and the stream alarm and app link flags can also be changed at run time through
 * setters.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.res.AssetManager;
import android.util.Log;

import com.valdavio.replicapp.dao.AbsSingleBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SettingsDAO extends AbsSingleBase<SettingsDAO> {
    private static String TAG = "SettingsDAO";
    private static SettingsDAO INSTANCE = null;

    private boolean limitHomeFeaturedText;
    private boolean isTalkingRadio = false;
    private boolean birthdayEnabled = false;
    private boolean programListSquarePictures = false;
    private String markIdentifier = "";
    private String productIdentifier = "";
    private boolean isTopChartRanking = false;
    private String podcastBaseUrl = "";
    private boolean streamAlarmEnabled = true;
    private String appLinkId = "";
    private boolean appLinkEnabled = false;
    private String specialCountryLogo = "";
    private String crashlyticsDomain = "";
    private String firebaseAuthKey = "";

    private Properties properties;


    private SettingsDAO() {
        initialize();
    }

    /*Singleton*/
    public static SettingsDAO getInstance() {
        // Locking on the class object means creation happens once even when first calls run
        // concurrently. If the constructor throws, the exception is logged, INSTANCE stays null,
        // and the next call tries again.
        synchronized (SettingsDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new SettingsDAO();
                } catch (Exception e) {
                    INSTANCE = null;
                    Log.e(TAG, "SettingsDAO.getInstance() @ " + e.getMessage());
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Loads into the shared properties object and returns that same object, so loading a second
     * file adds its keys and overwrites any keys with the same name. On an IOException, such as a
     * missing file, the error is only logged and whatever was already loaded is returned, so
     * readProperties then sees missing keys.
     */
    public Properties getProperties(String FileName) {
        try {
            // If mWeakContext.get() returns null, the resulting exception is not an IOException,
            // so it escapes the constructor and getInstance returns null.
            AssetManager assetManager = mWeakContext.get().getAssets();
            InputStream inputStream = assetManager.open(FileName);
            properties.load(inputStream);
        } catch (IOException e) {
            Log.e("AssetsPropertyReader", e.toString());
        }
        return properties;
    }

    /**
     * Keys read by direct assignment (markIdentifier, productIdentifier, podcastBaseUrl,
     * appLinkId) become null when absent, replacing their "" start value. The last three keys are
     * copied only when present, so they keep "" otherwise.
     */
    private void readProperties() {

        //Limit Int Home Featured News Text
        String limitHomeFeaturedText = (String) properties.get("limitHomeFeaturedText");
        // Any value other than "true" in any letter case, including a missing key, gives false.
        // For example, "TRUE" gives true and "yes" gives false.
        if (limitHomeFeaturedText != null && limitHomeFeaturedText.equalsIgnoreCase("true"))
            this.limitHomeFeaturedText = true;
        else
            this.limitHomeFeaturedText = false;

        //is Talking Radio
        String isTalkingRadioString = (String) properties.get("isTalkingRadio");
        if (isTalkingRadioString != null && isTalkingRadioString.equalsIgnoreCase("true"))
            isTalkingRadio = true;
        else
            isTalkingRadio = false;

        //birthday Enabled
        String birthdayEnabledString = (String) properties.get("birthdayEnabled");
        if (birthdayEnabledString != null && birthdayEnabledString.equalsIgnoreCase("true"))
            birthdayEnabled = true;
        else
            birthdayEnabled = false;

        //programList Square Pictures
        String programListSquarePicturesString = (String) properties.get("programListSquarePictures");
        if (programListSquarePicturesString != null && programListSquarePicturesString.equalsIgnoreCase("true"))
            programListSquarePictures = true;
        else
            programListSquarePictures = false;

        //mark Identifier
        markIdentifier = (String) properties.get("markIdentifier");

        //product Identifier
        productIdentifier = (String) properties.get("productIdentifier");

        //Top Chart is Ranking
        String topChartIsRankingString = (String) properties.get("topChartIsRanking");
        if (topChartIsRankingString != null && topChartIsRankingString.equalsIgnoreCase("true"))
            isTopChartRanking = true;
        else
            isTopChartRanking = false;

        //podcast base Url
        podcastBaseUrl = (String) properties.get("podcastBaseUrl");


        //Enable or DIsable the streamer alarm
        String  streamAlarmEnabledString = (String) properties.get("streamAlarmEnabled");
        // This is the reverse of the other flags: only an explicit "false" turns the alarm off. A
        // missing or different value leaves the current value, which starts as true.
        if(streamAlarmEnabledString!=null && streamAlarmEnabledString.equalsIgnoreCase("false"))
            streamAlarmEnabled = false;

        //AppLink id
        appLinkId = (String) properties.get("appLinkId");

        //AppLink enabled
        String appLinkEnabledString = (String) properties.get("appLinkEnabled");
        // This only ever sets true: a missing or different value leaves the current value rather
        // than writing false. As a result, a value set through setAppLinkEnabled survives a later
        // initialize call.
        if(appLinkEnabledString!=null && appLinkEnabledString.equalsIgnoreCase("true"))
            appLinkEnabled = true;

        //Country with special logo
        if( (String) properties.get("customCountryLogos") !=null)
            specialCountryLogo = (String) properties.get("customCountryLogos");

        //Crashlytics Domain
        if( (String) properties.get("crashlyticsDomain") !=null)
            crashlyticsDomain = (String) properties.get("crashlyticsDomain");

        //Firebase Auth Key
        if( (String) properties.get("firebaseAuthKey") !=null)
            firebaseAuthKey = (String) properties.get("firebaseAuthKey");

    }

    public boolean isLimitHomeFeaturedText() {
        return limitHomeFeaturedText;
    }

    public boolean isTalkingRadio() {
        return isTalkingRadio;
    }

    public boolean isBirthdayEnabled() {
        return birthdayEnabled;
    }

    public boolean isProgramListSquarePictures() {
        return programListSquarePictures;
    }

    public String getMarkIdentifier() {
        return markIdentifier;
    }

    public String getProductIdentifier(){return productIdentifier;}

    public boolean isTopChartRanking() {
        return isTopChartRanking;
    }

    public String getPodcastBaseUrl() {
        return podcastBaseUrl;
    }

    public boolean isStreamAlarmEnabled() {
        return streamAlarmEnabled;
    }

    public void setStreamAlarmEnabled(boolean streamAlarmEnabled) {
        this.streamAlarmEnabled = streamAlarmEnabled;
    }

    public String getAppLinkId() {
        return appLinkId;
    }

    public boolean isAppLinkEnabled() {
        return appLinkEnabled;
    }

    public void setAppLinkEnabled(boolean appLinkEnabled) {
        this.appLinkEnabled = appLinkEnabled;
    }

    public String getSpecialLogoCountry() {
        return specialCountryLogo;
    }

    public String getCrashlyticsDomain() {
        return crashlyticsDomain;
    }

    public String getFirebaseAuthKey() {
        return firebaseAuthKey;
    }

    /**
     * Can also be called again on its own. It replaces properties with a new empty object before
     * loading, so keys from an earlier load are dropped.
     */
    @Override
    public void initialize() {
        // This must come before getProperties, which loads into this object.
        properties = new Properties();
        getProperties("settings.properties");
        readProperties();
    }


}
