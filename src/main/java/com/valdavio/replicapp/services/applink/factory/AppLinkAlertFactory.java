/*
 * Builds Alert RPCs that show text on the head unit and also speak it, using TTS chunks made from
 * the same text. The overloads without a duration use three seconds. Durations are passed in
 * seconds and converted to milliseconds.
 */
package com.valdavio.replicapp.services.applink.factory;

import android.util.Log;

import com.ford.syncV4.proxy.rpc.Alert;
import com.ford.syncV4.proxy.rpc.SoftButton;
import com.valdavio.replicapp.services.applink.utils.AppLinkUtils;

import java.util.Vector;

public class AppLinkAlertFactory {

    private static final int TIME_DEFAULT = 3;
    private static final String TAG = "AppLinkAlertFactory";

    public static Alert createAlert(String msg) {
        return createAlert(msg, TIME_DEFAULT);
    }

    public static Alert createAlert(String msg, int timetoShow){
        Log.d(TAG, "Alert: " + msg);
        Alert alert = new Alert();
        alert.setAlertText1(msg);
        // Converts seconds to milliseconds, so the default of 3 becomes 3000.
        alert.setDuration(timetoShow * 1000);
        alert.setTtsChunks(AppLinkUtils.ttsChunksFromString(msg));
        return alert;
    }

    public static Alert createAlert(String msg1, String msg2, Vector<SoftButton> buttons) {
        return createAlert(msg1, msg2, buttons, TIME_DEFAULT);
    }

    public static Alert createAlert(String msg1, String msg2, Vector<SoftButton> buttons, int timetoShow) {
        Log.d(TAG, "Alert: " + msg1  + " " + msg2);
        Alert alert = new Alert();
        alert.setAlertText1(msg1);
        alert.setAlertText2(msg2);
        alert.setSoftButtons(buttons);
        alert.setDuration(timetoShow * 1000);
        // Both lines are spoken as one string joined by "::". How that separator is voiced depends
        // on ttsChunksFromString.
        alert.setTtsChunks(AppLinkUtils.ttsChunksFromString(msg1 + "::" + msg2));
        return alert;
    }
}
