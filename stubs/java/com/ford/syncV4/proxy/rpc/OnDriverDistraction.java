// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the notification that driver distraction rules went on or off.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.DriverDistractionState;

public class OnDriverDistraction {
    private DriverDistractionState state;

    public DriverDistractionState getState() {
        return state;
    }

    public void setState(DriverDistractionState state) {
        this.state = state;
    }
}
