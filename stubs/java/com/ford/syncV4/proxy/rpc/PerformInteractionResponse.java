// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the head unit's answer to PerformInteraction: the choice picked, or why none was.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCResponse;
import com.ford.syncV4.proxy.rpc.enums.Result;
import com.ford.syncV4.proxy.rpc.enums.TriggerSource;

public class PerformInteractionResponse extends RPCResponse {
    private Integer choiceID;
    private TriggerSource triggerSource;

    public PerformInteractionResponse(Integer correlationID, Result resultCode) {
        super("PerformInteraction", correlationID, resultCode);
    }

    public Integer getChoiceID() {
        return choiceID;
    }

    public void setChoiceID(Integer choiceID) {
        this.choiceID = choiceID;
    }

    public TriggerSource getTriggerSource() {
        return triggerSource;
    }

    public void setTriggerSource(TriggerSource triggerSource) {
        this.triggerSource = triggerSource;
    }
}
