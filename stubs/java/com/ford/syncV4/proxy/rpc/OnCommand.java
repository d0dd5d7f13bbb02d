// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the notification that the driver chose a command, from the menu or by voice.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.TriggerSource;

public class OnCommand {
    private Integer cmdID;
    private TriggerSource triggerSource;

    public Integer getCmdID() {
        return cmdID;
    }

    public void setCmdID(Integer cmdID) {
        this.cmdID = cmdID;
    }

    public TriggerSource getTriggerSource() {
        return triggerSource;
    }

    public void setTriggerSource(TriggerSource triggerSource) {
        this.triggerSource = triggerSource;
    }
}
