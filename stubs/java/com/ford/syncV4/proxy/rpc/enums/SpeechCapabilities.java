// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the kind of a text-to-speech chunk. Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum SpeechCapabilities {
    TEXT
}
