// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// a soft button of the screen or of an alert.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.SoftButtonType;
import com.ford.syncV4.proxy.rpc.enums.SystemAction;

public class SoftButton {
    private Integer softButtonID;
    private String text;
    private SoftButtonType type;
    private Image image;
    private SystemAction systemAction;

    public Integer getSoftButtonID() {
        return softButtonID;
    }

    public void setSoftButtonID(Integer softButtonID) {
        this.softButtonID = softButtonID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SoftButtonType getType() {
        return type;
    }

    public void setType(SoftButtonType type) {
        this.type = type;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public SystemAction getSystemAction() {
        return systemAction;
    }

    public void setSystemAction(SystemAction systemAction) {
        this.systemAction = systemAction;
    }
}
