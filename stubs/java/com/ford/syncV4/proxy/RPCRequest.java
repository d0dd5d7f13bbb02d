// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the common type of every request the app sends to the head unit.
package com.ford.syncV4.proxy;

public abstract class RPCRequest {
    private final String functionName;
    private Integer correlationID;

    protected RPCRequest(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public Integer getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(Integer correlationID) {
        this.correlationID = correlationID;
    }
}
