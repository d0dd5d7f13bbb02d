// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that stores a choice set on the head unit under an id.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import java.util.Vector;

public class CreateInteractionChoiceSet extends RPCRequest {
    private Integer interactionChoiceSetID;
    private Vector<Choice> choiceSet;

    public CreateInteractionChoiceSet() {
        super("CreateInteractionChoiceSet");
    }

    public Integer getInteractionChoiceSetID() {
        return interactionChoiceSetID;
    }

    public void setInteractionChoiceSetID(Integer interactionChoiceSetID) {
        this.interactionChoiceSetID = interactionChoiceSetID;
    }

    public Vector<Choice> getChoiceSet() {
        return choiceSet;
    }

    public void setChoiceSet(Vector<Choice> choiceSet) {
        this.choiceSet = choiceSet;
    }
}
