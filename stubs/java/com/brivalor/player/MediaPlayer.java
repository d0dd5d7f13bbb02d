/*
 * Stand-in for com.brivalor.player.MediaPlayer, the base class of the radio player SDK's players,
 * which no package registry serves. It carries the state and cue-point callbacks that the app's
 * AudioPlayerDAO listens to, the state codes it tests and the last error code. The one player,
 * TritonPlayer, does the work.
 */
package com.brivalor.player;

import android.os.Bundle;

public abstract class MediaPlayer {

    public static final int STATE_CONNECTING = 201;
    public static final int STATE_ERROR = 202;
    public static final int STATE_PLAYING = 203;
    public static final int STATE_RELEASED = 204;
    public static final int STATE_STOPPED = 205;

    /** No network connection: the one error that the app retries. */
    public static final int ERROR_NO_NETWORK = 217;

    public interface OnStateChangedListener {
        void onStateChanged(MediaPlayer player, int state);
    }

    public interface OnCuePointReceivedListener {
        void onCuePointReceived(MediaPlayer player, Bundle cuePoint);
    }

    protected volatile OnStateChangedListener stateChangedListener;
    protected volatile OnCuePointReceivedListener cuePointReceivedListener;
    protected volatile int errorCode;

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateChangedListener = listener;
    }

    public void setOnCuePointReceivedListener(OnCuePointReceivedListener listener) {
        cuePointReceivedListener = listener;
    }

    /** The code of the last error, valid once STATE_ERROR has been reported. */
    public int getErrorCode() {
        return errorCode;
    }

    public abstract void play();

    public abstract void stop();

    public abstract void release();

    public abstract void setVolume(float volume);
}
