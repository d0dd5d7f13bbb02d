// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// what the proxy hands on from the head unit: notifications, and one response per request.
package com.ford.syncV4.proxy.interfaces;

import com.ford.syncV4.proxy.RPCResponse;
import com.ford.syncV4.proxy.rpc.OnButtonEvent;
import com.ford.syncV4.proxy.rpc.OnButtonPress;
import com.ford.syncV4.proxy.rpc.OnCommand;
import com.ford.syncV4.proxy.rpc.OnDriverDistraction;
import com.ford.syncV4.proxy.rpc.OnHMIStatus;

public interface IProxyListenerALM {

    void onOnHMIStatus(OnHMIStatus notification);

    void onOnCommand(OnCommand notification);

    void onOnButtonPress(OnButtonPress notification);

    void onOnButtonEvent(OnButtonEvent notification);

    void onOnDriverDistraction(OnDriverDistraction notification);

    /**
     * The SYNC listener has one callback per response type, but this stub sends every response
     * here.
     */
    void onResponse(RPCResponse response);
}
