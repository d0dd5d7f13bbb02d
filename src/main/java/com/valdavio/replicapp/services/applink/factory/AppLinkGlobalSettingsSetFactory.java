/*
 * Builds one SetGlobalProperties request from a title and a list of names. Each name becomes a
 * voice-help item numbered from 1, and the names are also joined into a single spoken sequence
 * used as both the help prompt and the timeout prompt.
 */
package com.valdavio.replicapp.services.applink.factory;

import com.ford.syncV4.proxy.TTSChunkFactory;
import com.ford.syncV4.proxy.rpc.SetGlobalProperties;
import com.ford.syncV4.proxy.rpc.TTSChunk;
import com.ford.syncV4.proxy.rpc.VrHelpItem;
import com.ford.syncV4.proxy.rpc.enums.SpeechCapabilities;
import com.brivalor.net.streaming.proxy.utils.Log;

import java.util.ArrayList;
import java.util.Vector;

public class AppLinkGlobalSettingsSetFactory {

    private static final String TAG = AppLinkGlobalSettingsSetFactory.class.getSimpleName();

    public static SetGlobalProperties createGlobalSettings(String mainTitle, ArrayList<String> names) {

        SetGlobalProperties properties = new SetGlobalProperties();

        Vector<VrHelpItem> helpItems = new Vector<VrHelpItem>();
        Vector<TTSChunk> chunks = new Vector<TTSChunk>();

        // An empty list produces empty help and prompt vectors, while a null list throws
        // NullPointerException at names.size().
        for (int i = 0; i < names.size(); i++) {
            Log.d(TAG, "Name: " + names.get(i));
            VrHelpItem helpItem = new VrHelpItem();
            helpItem.setText(names.get(i));
            helpItem.setPosition(i + 1);

            helpItems.add(helpItem);

            // A comma chunk goes between names but not before the first, so ["A", "B", "C"] yields
            // five chunks: A, ",", B, ",", C.
            if (i > 0) {
                chunks.add(TTSChunkFactory.createChunk(SpeechCapabilities.TEXT, ","));
            }

            chunks.add(TTSChunkFactory.createChunk(SpeechCapabilities.TEXT, names.get(i)));
        }

        properties.setVrHelpTitle(mainTitle);
        properties.setVrHelp(helpItems);
        properties.setHelpPrompt(chunks);
        properties.setTimeoutPrompt(chunks);

        return properties;

    }

}
