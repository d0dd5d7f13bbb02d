// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the head unit's answer to CreateInteractionChoiceSet.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCResponse;
import com.ford.syncV4.proxy.rpc.enums.Result;

public class CreateInteractionChoiceSetResponse extends RPCResponse {

    public CreateInteractionChoiceSetResponse(Integer correlationID, Result resultCode) {
        super("CreateInteractionChoiceSet", correlationID, resultCode);
    }
}
