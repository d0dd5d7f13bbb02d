// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// how far the app is on the head unit's screen. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum HMILevel {
    HMI_FULL, HMI_LIMITED, HMI_BACKGROUND, HMI_NONE
}
