// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// whether the app's audio is heard in the car. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum AudioStreamingState {
    AUDIBLE, NOT_AUDIBLE
}
