// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the request that adds a menu entry and its voice commands.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import java.util.Vector;

public class AddCommand extends RPCRequest {
    private Integer cmdID;
    /**
     * The SYNC AddCommand nests the menu name and position in MenuParams, but this stub holds them
     * directly.
     */
    private String menuName;
    private Integer position;
    private Vector<String> vrCommands;

    public AddCommand() {
        super("AddCommand");
    }

    public Integer getCmdID() {
        return cmdID;
    }

    public void setCmdID(Integer cmdID) {
        this.cmdID = cmdID;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Vector<String> getVrCommands() {
        return vrCommands;
    }

    public void setVrCommands(Vector<String> vrCommands) {
        this.vrCommands = vrCommands;
    }
}
