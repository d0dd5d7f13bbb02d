/*
 * Creates Vectors of VrHelpItem for voice help, from either a single text or a list, with
 * positions numbered from 1 in list order and no image.
 */
package com.valdavio.replicapp.services.applink.factory;

import com.ford.syncV4.proxy.rpc.VrHelpItem;

import java.util.ArrayList;
import java.util.Vector;

public class AppLinkHelpItemFactory {

    public static Vector<VrHelpItem> getHelpItems(String text) {
        Vector<VrHelpItem> helpItems = new Vector<VrHelpItem>();
        helpItems.add(getHelpItem(text, 1));
        return helpItems;
    }

    public static Vector<VrHelpItem> getHelpItems(ArrayList<String> texts) {
        Vector<VrHelpItem> helpItems = new Vector<VrHelpItem>();

        for (int i = 0; i < texts.size(); i++) {
            // Position is index plus one, so the third text gets position 3; an empty list returns
            // an empty Vector.
            helpItems.add(getHelpItem(texts.get(i), i + 1));
        }

        return helpItems;
    }

    private static VrHelpItem getHelpItem(String text, int index) {
        VrHelpItem helpItem = new VrHelpItem();
        helpItem.setText(text);
        helpItem.setImage(null);
        helpItem.setPosition(index);
        return helpItem;
    }

}
