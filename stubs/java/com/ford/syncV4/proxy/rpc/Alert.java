// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that shows (and speaks) a short message, with optional soft buttons.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import java.util.Vector;

public class Alert extends RPCRequest {
    private String alertText1;
    private String alertText2;
    private Vector<SoftButton> softButtons;
    private Integer duration;
    private Vector<TTSChunk> ttsChunks;

    public Alert() {
        super("Alert");
    }

    public String getAlertText1() {
        return alertText1;
    }

    public void setAlertText1(String alertText1) {
        this.alertText1 = alertText1;
    }

    public String getAlertText2() {
        return alertText2;
    }

    public void setAlertText2(String alertText2) {
        this.alertText2 = alertText2;
    }

    public Vector<SoftButton> getSoftButtons() {
        return softButtons;
    }

    public void setSoftButtons(Vector<SoftButton> softButtons) {
        this.softButtons = softButtons;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Vector<TTSChunk> getTtsChunks() {
        return ttsChunks;
    }

    public void setTtsChunks(Vector<TTSChunk> ttsChunks) {
        this.ttsChunks = ttsChunks;
    }
}
