// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the notification of a button going down or up.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.ButtonEventMode;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;

public class OnButtonEvent {
    private ButtonName buttonName;
    private ButtonEventMode buttonEventMode;
    private Integer customButtonName;

    public ButtonName getButtonName() {
        return buttonName;
    }

    public void setButtonName(ButtonName buttonName) {
        this.buttonName = buttonName;
    }

    public ButtonEventMode getButtonEventMode() {
        return buttonEventMode;
    }

    public void setButtonEventMode(ButtonEventMode buttonEventMode) {
        this.buttonEventMode = buttonEventMode;
    }

    public Integer getCustomButtonName() {
        return customButtonName;
    }

    public void setCustomButtonName(Integer customButtonName) {
        this.customButtonName = customButtonName;
    }
}
