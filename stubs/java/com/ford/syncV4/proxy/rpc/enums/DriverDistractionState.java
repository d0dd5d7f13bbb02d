// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// whether the car is moving (driver distraction rules on). Values are those this project and its head-unit stand-in use.
package com.ford.syncV4.proxy.rpc.enums;

public enum DriverDistractionState {
    DD_ON, DD_OFF
}
