// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the notification of the app's HMI level and audio state on the head unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.AudioStreamingState;
import com.ford.syncV4.proxy.rpc.enums.HMILevel;

public class OnHMIStatus {
    private HMILevel hmiLevel;
    private AudioStreamingState audioStreamingState;

    public HMILevel getHmiLevel() {
        return hmiLevel;
    }

    public void setHmiLevel(HMILevel hmiLevel) {
        this.hmiLevel = hmiLevel;
    }

    public AudioStreamingState getAudioStreamingState() {
        return audioStreamingState;
    }

    public void setAudioStreamingState(AudioStreamingState audioStreamingState) {
        this.audioStreamingState = audioStreamingState;
    }
}
