// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that removes a menu entry and its voice commands.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;

public class DeleteCommand extends RPCRequest {
    private Integer cmdID;

    public DeleteCommand() {
        super("DeleteCommand");
    }

    public Integer getCmdID() {
        return cmdID;
    }

    public void setCmdID(Integer cmdID) {
        this.cmdID = cmdID;
    }
}
