// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// what a media clock request does. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum UpdateMode {
    COUNTDOWN, PAUSE, RESUME, CLEAR
}
