// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that writes the app's text fields and soft buttons on the head unit's screen.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import java.util.Vector;

public class Show extends RPCRequest {
    private String mainField1;
    private String mainField2;
    private String mediaTrack;
    private Vector<SoftButton> softButtons;

    public Show() {
        super("Show");
    }

    public String getMainField1() {
        return mainField1;
    }

    public void setMainField1(String mainField1) {
        this.mainField1 = mainField1;
    }

    public String getMainField2() {
        return mainField2;
    }

    public void setMainField2(String mainField2) {
        this.mainField2 = mainField2;
    }

    public String getMediaTrack() {
        return mediaTrack;
    }

    public void setMediaTrack(String mediaTrack) {
        this.mediaTrack = mediaTrack;
    }

    public Vector<SoftButton> getSoftButtons() {
        return softButtons;
    }

    public void setSoftButtons(Vector<SoftButton> softButtons) {
        this.softButtons = softButtons;
    }
}
