// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that has the head unit speak text.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import java.util.Vector;

public class Speak extends RPCRequest {
    private Vector<TTSChunk> ttsChunks;

    public Speak() {
        super("Speak");
    }

    public Vector<TTSChunk> getTtsChunks() {
        return ttsChunks;
    }

    public void setTtsChunks(Vector<TTSChunk> ttsChunks) {
        this.ttsChunks = ttsChunks;
    }
}
