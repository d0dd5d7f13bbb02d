// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// one piece of text to speak.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.SpeechCapabilities;

public class TTSChunk {
    private String text;
    private SpeechCapabilities type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SpeechCapabilities getType() {
        return type;
    }

    public void setType(SpeechCapabilities type) {
        this.type = type;
    }
}
