// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// whether a command came from the menu or from the voice engine. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum TriggerSource {
    TS_MENU, TS_VR
}
