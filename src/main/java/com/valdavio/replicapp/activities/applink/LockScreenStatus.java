/*
 * Result of the lock-screen check: must show, may show, or none.
 */
package com.valdavio.replicapp.activities.applink;

public enum LockScreenStatus {
	REQUIRED, OPTIONAL, OFF;
}
