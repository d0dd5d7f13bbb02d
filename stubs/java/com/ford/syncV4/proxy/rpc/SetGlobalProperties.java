// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that sets the voice help list and help/timeout prompts.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import java.util.Vector;

public class SetGlobalProperties extends RPCRequest {
    private String vrHelpTitle;
    private Vector<VrHelpItem> vrHelp;
    private Vector<TTSChunk> helpPrompt;
    private Vector<TTSChunk> timeoutPrompt;

    public SetGlobalProperties() {
        super("SetGlobalProperties");
    }

    public String getVrHelpTitle() {
        return vrHelpTitle;
    }

    public void setVrHelpTitle(String vrHelpTitle) {
        this.vrHelpTitle = vrHelpTitle;
    }

    public Vector<VrHelpItem> getVrHelp() {
        return vrHelp;
    }

    public void setVrHelp(Vector<VrHelpItem> vrHelp) {
        this.vrHelp = vrHelp;
    }

    public Vector<TTSChunk> getHelpPrompt() {
        return helpPrompt;
    }

    public void setHelpPrompt(Vector<TTSChunk> helpPrompt) {
        this.helpPrompt = helpPrompt;
    }

    public Vector<TTSChunk> getTimeoutPrompt() {
        return timeoutPrompt;
    }

    public void setTimeoutPrompt(Vector<TTSChunk> timeoutPrompt) {
        this.timeoutPrompt = timeoutPrompt;
    }
}
