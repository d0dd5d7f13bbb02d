// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// one entry of a choice set.
package com.ford.syncV4.proxy.rpc;

import java.util.Vector;

public class Choice {
    private Integer choiceID;
    private String menuName;
    private Vector<String> vrCommands;

    public Integer getChoiceID() {
        return choiceID;
    }

    public void setChoiceID(Integer choiceID) {
        this.choiceID = choiceID;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Vector<String> getVrCommands() {
        return vrCommands;
    }

    public void setVrCommands(Vector<String> vrCommands) {
        this.vrCommands = vrCommands;
    }
}
