// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// what the head unit's display can show.
package com.ford.syncV4.proxy.rpc;

public class DisplayCapabilities {
    private Boolean graphicSupported;

    public Boolean getGraphicSupported() {
        return graphicSupported;
    }

    public void setGraphicSupported(Boolean graphicSupported) {
        this.graphicSupported = graphicSupported;
    }
}
