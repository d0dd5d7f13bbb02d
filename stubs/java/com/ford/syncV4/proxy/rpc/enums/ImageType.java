// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// where a button image comes from. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum ImageType {
    STATIC
}
