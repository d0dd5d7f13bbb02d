// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that starts, pauses, resumes or clears the media clock.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.rpc.enums.UpdateMode;

public class SetMediaClockTimer extends RPCRequest {
    private StartTime startTime;
    private UpdateMode updateMode;

    public SetMediaClockTimer() {
        super("SetMediaClockTimer");
    }

    public StartTime getStartTime() {
        return startTime;
    }

    public void setStartTime(StartTime startTime) {
        this.startTime = startTime;
    }

    public UpdateMode getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }
}
