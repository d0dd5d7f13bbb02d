// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that shows one or more created choice sets and waits for the driver's pick.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import java.util.Vector;

/**
 * Holds the fields of a PerformInteraction request. Each setter stores the reference it is given
 * without any check, and each getter returns that same object, so a caller that changes a Vector
 * after setting it also changes the request.
 */
public class PerformInteraction extends RPCRequest {
    private Vector<Integer> interactionChoiceSetIDList;
    private String initialText;
    private Vector<TTSChunk> initialPrompt;
    private InteractionMode interactionMode;
    private Vector<TTSChunk> helpPrompt;
    private Vector<TTSChunk> timeoutPrompt;
    private Integer timeout;
    private Vector<VrHelpItem> vrHelp;

    public PerformInteraction() {
        super("PerformInteraction");
    }

    public Vector<Integer> getInteractionChoiceSetIDList() {
        return interactionChoiceSetIDList;
    }

    public void setInteractionChoiceSetIDList(Vector<Integer> interactionChoiceSetIDList) {
        this.interactionChoiceSetIDList = interactionChoiceSetIDList;
    }

    public String getInitialText() {
        return initialText;
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    public Vector<TTSChunk> getInitialPrompt() {
        return initialPrompt;
    }

    public void setInitialPrompt(Vector<TTSChunk> initialPrompt) {
        this.initialPrompt = initialPrompt;
    }

    public InteractionMode getInteractionMode() {
        return interactionMode;
    }

    public void setInteractionMode(InteractionMode interactionMode) {
        this.interactionMode = interactionMode;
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

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public Vector<VrHelpItem> getVrHelp() {
        return vrHelp;
    }

    public void setVrHelp(Vector<VrHelpItem> vrHelp) {
        this.vrHelp = vrHelp;
    }
}
