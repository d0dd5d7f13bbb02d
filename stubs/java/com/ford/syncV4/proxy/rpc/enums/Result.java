// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the result code of a response. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum Result {
    SUCCESS, INVALID_ID, REJECTED, ABORTED, TIMED_OUT, IGNORED
}
