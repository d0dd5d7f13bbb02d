/*
 * Checked exception with only a no-argument constructor, carrying no message or cause.
 */
package com.valdavio.replicapp.utils;

public class PlayerCrashlyticsReportError extends Exception{

    public PlayerCrashlyticsReportError() {
        super();
    }

}
