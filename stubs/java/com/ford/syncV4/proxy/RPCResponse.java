// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the head unit's answer to one request, matched to it by correlation id.
package com.ford.syncV4.proxy;

import com.ford.syncV4.proxy.rpc.enums.Result;

public class RPCResponse {
    private final String functionName;
    private final Integer correlationID;
    private final Result resultCode;

    public RPCResponse(String functionName, Integer correlationID, Result resultCode) {
        this.functionName = functionName;
        this.correlationID = correlationID;
        this.resultCode = resultCode;
    }

    public String getFunctionName() {
        return functionName;
    }

    public Integer getCorrelationID() {
        return correlationID;
    }

    public Result getResultCode() {
        return resultCode;
    }

    /**
     * Derived here from the result code, so it is never null; the real proxy returns the success
     * flag the unit sent.
     */
    public Boolean getSuccess() {
        return resultCode == Result.SUCCESS;
    }
}
