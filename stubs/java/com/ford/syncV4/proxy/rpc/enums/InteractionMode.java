// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// how the driver may answer a choice list. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum InteractionMode {
    MANUAL_ONLY, VR_ONLY, BOTH
}
