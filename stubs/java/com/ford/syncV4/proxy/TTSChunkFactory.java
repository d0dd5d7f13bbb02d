// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// builds one text-to-speech chunk.
package com.ford.syncV4.proxy;

import com.ford.syncV4.proxy.rpc.TTSChunk;
import com.ford.syncV4.proxy.rpc.enums.SpeechCapabilities;

public class TTSChunkFactory {

    public static TTSChunk createChunk(SpeechCapabilities type, String text) {
        TTSChunk chunk = new TTSChunk();
        chunk.setType(type);
        chunk.setText(text);
        return chunk;
    }
}
