/*
 * Wraps a text in a Speak request. AppLinkUtils.ttsChunksFromString splits the text at each "::"
 * into separate text chunks, so "Hello::World" is spoken as two chunks.
 */
package com.valdavio.replicapp.services.applink.factory;

import android.util.Log;

import com.ford.syncV4.proxy.rpc.Speak;
import com.valdavio.replicapp.services.applink.utils.AppLinkUtils;

public class AppLinkSpeaksFactory {

    private static final String TAG = AppLinkSpeaksFactory.class.getSimpleName();

    public static Speak textToSpeech(String speechText) {
        Log.d(TAG, "textToSpeech" + speechText);
        Speak speak = new Speak();
        speak.setTtsChunks(AppLinkUtils.ttsChunksFromString(speechText));
        return speak;
    }
}
