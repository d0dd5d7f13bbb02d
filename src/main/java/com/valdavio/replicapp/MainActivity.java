/*
 * Shows a spinning splash icon while startup work runs, then hands off to the home screen.
 * Permissions are requested first, except when the app name is "SER Catalunya", which loads remote
 * configuration at once; the permission result with request code 2 starts that load, and this
 * activity listens for its success or failure. On success it updates stored version markers, then
 * either shows an update dialog or calls initApp, which requests ads, visits a station cookie page
 * and posts a delayed message that opens HomePageActivity. Alarm-clock and deep-link extras from
 * the launching intent are passed on to the home screen.
 */
package com.valdavio.replicapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.permissions.Permissions;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.Version;
import com.valdavio.replicapp.utils.VersionUtils;
import com.valdavio.replicapp.utils.webview.CustomWebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements RemoteConfigDAO.RemoteConfigDAOListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Message code the splash handler reacts to; onDestroy removes pending ones by this value.
     */
    private static final int STOPSPLASH = 0;
    /**
     * Delay in milliseconds between initApp and opening the home screen.
     */
    private static final long SPLASHTIME = 2000;
    private Context mContext;
    private RotateAnimation rotateAnimation;
    private boolean openAlarmClock;
    private String alarmClockAudioFile = "";
    private boolean alarmClockStreaming = false;

    static final String TAG = "Permission TAG";

    View mLayout;

    /**
     * Bound to the thread that builds the activity, the main thread, so openHomeActivity runs on
     * the UI thread; other message codes are ignored.
     */
    private final Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOPSPLASH:
                    openHomeActivity();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mLayout = findViewById(R.id.main_container);

        // Only this exact app name skips the permission request; every other build asks first and
        // loads remote settings from onRequestPermissionsResult.
        if (!"SER Catalunya".equals(this.getResources().getString(R.string.app_name))) {
            Permissions.requestPermissions(this);
        } else {
            loadRemoteSettings();
        }

        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            openAlarmClock = false;
        } else {
            // Missing keys give false and null here, so alarmClockAudioFile can become null and is
            // then passed on as null.
            this.openAlarmClock = extras.getBoolean("openAlarmClock");
            this.alarmClockAudioFile = extras.getString("alarmClockAudioFile");
            // The value ALARM_STREAMING, compared ignoring case, sets the streaming flag that is
            // forwarded separately to the home screen.
            if(this.alarmClockAudioFile != null && this.alarmClockAudioFile.equalsIgnoreCase("ALARM_STREAMING")) this.alarmClockStreaming = true;
        }

        mContext = this;
        configureLoadingSplash();
        // Called only for its side effect; the returned instance is not kept.
        OmnitureDAO.getInstance(mContext);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not inspected: remote settings load for request code 2 whether or not
        // permissions were granted.
        switch (requestCode) {
            case 2:
                loadRemoteSettings();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the home screen started in openHomeActivity; when it returns, for any
        // result code, the splash activity closes too.
        switch (requestCode) {
            case 1:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        comScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        comScore.onExitForeground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart never restarts the rotation, so the icon stays still if the activity comes back
        // into view.
        stopSplashAnimating();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending STOPSPLASH so the home screen is not opened from a destroyed activity.
        splashHandler.removeMessages(STOPSPLASH);
    }

    private void configureLoadingSplash() {
        ImageView splashIcon = (ImageView) findViewById(R.id.splashIcon);
        // Turns the icon a full circle around its own centre once per second, repeating until
        // stopSplashAnimating cancels it.
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        splashIcon.startAnimation(rotateAnimation);
    }

    private void stopSplashAnimating() {
        if (rotateAnimation != null)
            rotateAnimation.cancel();
    }

    private void openHomeActivity() {
        Intent i = new Intent(this, HomePageActivity.class);
        i.putExtra("openAlarmClock", this.openAlarmClock);
        i.putExtra("alarmClockAudioFile", this.alarmClockAudioFile);
        i.putExtra("alarmClockStreaming", this.alarmClockStreaming);
        boolean startFromAppLink = false;
        // startFromAppLink defaults to false and is copied only when the launching intent carries
        // that key; deepLinkUrl is forwarded only when present.
        if(getIntent() != null && getIntent().getExtras()!= null && getIntent().getExtras().containsKey("startFromAppLink")){
            startFromAppLink = getIntent().getExtras().getBoolean("startFromAppLink");
        }
        if(getIntent() != null && getIntent().getExtras()!= null && getIntent().getExtras().containsKey("deepLinkUrl")){
            i.putExtra("deepLinkUrl", getIntent().getExtras().getString("deepLinkUrl"));
        }
        i.putExtra("startFromAppLink", startFromAppLink);
        // Started for result with code 1 so onActivityResult can finish this activity when the
        // home screen returns.
        startActivityForResult(i, 1);
    }

    private void loadRemoteSettings() {
        RemoteConfigDAO.getInstance().addRemoteConfigListener(this);
        RemoteConfigDAO.getInstance().requestLoadRemoteConfig();
    }

    private void initApp() {
        // removeSplash only schedules the move to the home screen; the ad and cookie requests
        // below start right away, during the two-second wait.
        removeSplash();
        initAds();
        initNativeAds();
        getRadioCookie();
    }

    private void initNativeAds() {
        AdsDAO.getInstance().requestNativeAds();
    }

    private void initAds() {
        AdsDAO.getInstance().requestAds();
        AdsDAO.getInstance().requestNativeGoogleAds();
    }

    private void removeSplash() {
        Message msg = new Message();
        msg.what = STOPSPLASH;
        // Example: if initApp runs at t=0, HomePageActivity opens at about t=2000 ms unless
        // onDestroy removed the message.
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);
    }

    private void getRadioCookie() {

        WebView mWebView;

        // This WebView is never added to a layout; it only visits the station's cookie URL so the
        // page can set its cookies.
        mWebView = new WebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new CustomWebViewClient(mContext){
            @Override
            public void onPageFinished(WebView view, String url) {

                // Flushes cookies set by the page into persistent storage once loading finishes.
                CookieSyncManager.getInstance().sync();

            }
        });
        String targetUrlCookie = "";
        RemoteConfigDAO remoteConfigDAO = RemoteConfigDAO.getInstance();

        targetUrlCookie = remoteConfigDAO.getSelectedStationDetail().getCookieMobileUrl();

        Log.d("url cookie: ", ""+targetUrlCookie);
        // With a null or empty URL the WebView is created but never loads anything.
        if(targetUrlCookie != null && !targetUrlCookie.equals("")){
            Log.d("url cookie: ", ""+targetUrlCookie);
            mWebView.loadUrl(targetUrlCookie);
        }
    }

    @Override
    public void onSuccessRemoteConfig() {
        // The listener is removed before any other work, so later config notifications no longer
        // reach this activity.
        RemoteConfigDAO.getInstance().removeRemoteConfigListener(this);
        GridDAO.getInstance();
        // Runs before VersionUtils.checkAppVersion, so stored version markers and the
        // recommend-shown flag are updated first.
        checkVersionName();
        //handling version name for updating app
        switch (VersionUtils.checkAppVersion(this)) {
            case ASK:
                String recomMessage = "";

                // Falls back to a bundled default when the station's message is null or empty.
                recomMessage = TextUtils.isEmpty(RemoteConfigDAO.getInstance().getSelectedStationDetail().getRecomMessage()) ? getString(R.string.recom_default_message) : RemoteConfigDAO.getInstance().getSelectedStationDetail().getRecomMessage();

                DialogUtils.showAskUpdateDialog(this, recomMessage, getString(R.string.attention), false, dialogListener, "");
                break;
            case FORCE:
                String forceMessage = "";
                forceMessage = TextUtils.isEmpty(RemoteConfigDAO.getInstance().getSelectedStationDetail().getForzeMessage()) ? getString(R.string.forze_default_message) : RemoteConfigDAO.getInstance().getSelectedStationDetail().getForzeMessage();
                // Same dialog as ASK but with the boolean argument set to true; both routes share
                // dialogListener.
                DialogUtils.showAskUpdateDialog(this, forceMessage, getString(R.string.attention), true, dialogListener, "");
                break;
            case NOTHING:
                initApp();
                break;
        }
    }

    /**
     * The positive button opens the update URL and closes the splash; any other button records the
     * recommendation as shown, stores VRecom as last checked and continues startup. Any exception
     * also continues startup, so a broken config entry still reaches the home screen.
     */
    final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String urlStore = RemoteConfigDAO.getInstance().getSelectedStationDetail().getUrlUpdate();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Pattern urlPattern = Patterns.WEB_URL;
                    Matcher matcher = urlPattern.matcher(urlStore);
                    // The whole string must match Patterns.WEB_URL; otherwise the bundled
                    // share_app_url is opened instead.
                    if (matcher.matches()) {
                        Uri uri = Uri.parse(urlStore);
                        i.setData(uri);
                    } else {
                        i.setData(Uri.parse(MainActivity.this.getString(R.string.share_app_url)));
                    }
                    startActivity(i);
                    finish();
                } else {
                    RemoteConfigDAO.getInstance().setRecommendShown(true);
                    String v = RemoteConfigDAO.getInstance().getSelectedStationDetail().getVRecom();
                    RemoteConfigDAO.getInstance().storeLastVersionChecked(v);
                    initApp();

                }
            } catch (Exception e) {
                e.printStackTrace();
                initApp();
            }

        }
    };

    @Override
    public void onFailureRemoteConfig() {
        RemoteConfigDAO.getInstance().removeRemoteConfigListener(this);
        // No retry is attempted; the user gets an exit dialog instead of reaching the home screen.
        DialogUtils.showAlertDialogExitApp(mContext, getResources().getString(R.string.dialog_description_error_config), getResources().getString(R.string.dialog_title_error_config));
    }

    /**
     * Compares the recommended version from the remote config (VRecom, e.g. 2.4.9)
     * with the installed app version and the last version checked.
     */
    private void checkVersionName(){
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // With no stored version, the installed versionName is recorded and the
            // recommend-shown flag cleared, skipping all comparisons.
            if(RemoteConfigDAO.getInstance().getLastVersionCodeApp().equals("")){
                RemoteConfigDAO.getInstance().storeLastVersionCodeApp(packageInfo.versionName);
                RemoteConfigDAO.getInstance().setRecommendShown(false);
            }else{
                Version currentVersionApp = new Version(packageInfo.versionName);
                Version lastVersionApp = new Version(RemoteConfigDAO.getInstance().getLastVersionCodeApp());
                Version versionChecked = new Version(RemoteConfigDAO.getInstance().getStoreLastVersionChecked());
                Version remoteVersion = null;
                try {
                    remoteVersion = new Version(RemoteConfigDAO.getInstance().getSelectedStationDetail().getVRecom());
                }catch(Exception e){
                    e.printStackTrace();
                    // A VRecom that cannot be turned into a Version stops the check here, leaving
                    // the stored markers unchanged.
                    return;
                }


                // Only a compareTo result of exactly -1 counts. Example: stored 2.0.11 and
                // installed 2.0.12, if Version orders them so, means an upgrade; the flag is
                // cleared and 2.0.12 stored.
                if(lastVersionApp.compareTo(currentVersionApp) == -1){
                    RemoteConfigDAO.getInstance().setRecommendShown(false);
                    RemoteConfigDAO.getInstance().storeLastVersionCodeApp(packageInfo.versionName);
                }else{
                    // Example: installed 2.0.12, last checked 2.0.9, VRecom 2.1.0: both
                    // inequalities hold and 2.0.9 is below 2.1.0, so the flag is cleared and the
                    // recommendation can appear again.
                    if(!currentVersionApp.equals(versionChecked)
                            && !versionChecked.equals(remoteVersion)  // checked version is different than remote Vrecom
                            ){
                        if(versionChecked.compareTo(remoteVersion) == -1){
                            RemoteConfigDAO.getInstance().setRecommendShown(false);
                        }

                    }
                }

            }

        } catch (Exception e) {
            // Failures are only logged; onSuccessRemoteConfig goes on to checkAppVersion either
            // way.
            e.printStackTrace();
        }

    }
}
