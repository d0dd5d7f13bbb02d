// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// what a soft button shows. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum SoftButtonType {
    SBT_TEXT, SBT_IMAGE
}
