// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that removes a stored choice set.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;

public class DeleteInteractionChoiceSet extends RPCRequest {
    private Integer interactionChoiceSetID;

    public DeleteInteractionChoiceSet() {
        super("DeleteInteractionChoiceSet");
    }

    public Integer getInteractionChoiceSetID() {
        return interactionChoiceSetID;
    }

    public void setInteractionChoiceSetID(Integer interactionChoiceSetID) {
        this.interactionChoiceSetID = interactionChoiceSetID;
    }
}
