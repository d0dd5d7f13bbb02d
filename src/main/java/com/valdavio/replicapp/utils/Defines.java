/*
 * Holds app-wide constants: the environment switch, and the program types reported with playback
 * events.
 */
package com.valdavio.replicapp.utils;

/**
 * App-wide constants.
 */
public class Defines {

    /**
     * 1 is the pre-production environment; any other value is production.
     */
    public static final int CURRENT_ENVIRONMENT = 0;

    public static class APPTENTIVE_DEFINES {

        /**
         * What is being played, for the playback events.
         */
        public enum StreamingProgramType {
            DEFAULT, CADENA_SER, RADIO_BARCELONA, PODCAST_DEFAULT, PODCAST_HXH, PODCAST_LA_VENTANA
        }
    }
}
