// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request to receive the presses of a hard button.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;

public class SubscribeButton extends RPCRequest {
    private ButtonName buttonName;

    public SubscribeButton() {
        super("SubscribeButton");
    }

    public ButtonName getButtonName() {
        return buttonName;
    }

    public void setButtonName(ButtonName buttonName) {
        this.buttonName = buttonName;
    }
}
