// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// what the head unit does itself when a soft button is pressed. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum SystemAction {
    DEFAULT_ACTION, STEAL_FOCUS
}
