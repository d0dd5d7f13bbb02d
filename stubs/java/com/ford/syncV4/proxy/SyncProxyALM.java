// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the app's connection to the car's head unit. Here the head unit is SyncHeadUnit, the device
// stand-in, which answers each request and sends the notifications through the listener.
package com.ford.syncV4.proxy;

import com.ford.syncV4.proxy.interfaces.IProxyListenerALM;
import com.ford.syncV4.proxy.rpc.DisplayCapabilities;

public class SyncProxyALM {
    private final IProxyListenerALM listener;
    private boolean disposed;

    /**
     * This stub ignores appName, isMediaApp and appID, unlike the SYNC proxy, which registers the
     * app with the head unit under them.
     */
    public SyncProxyALM(IProxyListenerALM listener, String appName, Boolean isMediaApp, String appID) {
        this.listener = listener;
        SyncHeadUnit.get().register(this);
    }

    public void sendRPCRequest(RPCRequest request) {
        if (disposed) {
            throw new IllegalStateException("proxy disposed");
        }
        SyncHeadUnit.get().receive(this, request);
    }

    public DisplayCapabilities getDisplayCapabilities() {
        DisplayCapabilities capabilities = new DisplayCapabilities();
        capabilities.setGraphicSupported(SyncHeadUnit.get().isGraphicSupported());
        return capabilities;
    }

    public void dispose() {
        disposed = true;
        SyncHeadUnit.get().unregister(this);
    }

    IProxyListenerALM getListener() {
        return listener;
    }
}
