// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the notification of a completed button press.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.ButtonPressMode;

public class OnButtonPress {
    private ButtonName buttonName;
    private ButtonPressMode buttonPressMode;
    private Integer customButtonName;

    public ButtonName getButtonName() {
        return buttonName;
    }

    public void setButtonName(ButtonName buttonName) {
        this.buttonName = buttonName;
    }

    public ButtonPressMode getButtonPressMode() {
        return buttonPressMode;
    }

    public void setButtonPressMode(ButtonPressMode buttonPressMode) {
        this.buttonPressMode = buttonPressMode;
    }

    public Integer getCustomButtonName() {
        return customButtonName;
    }

    public void setCustomButtonName(Integer customButtonName) {
        this.customButtonName = customButtonName;
    }
}
