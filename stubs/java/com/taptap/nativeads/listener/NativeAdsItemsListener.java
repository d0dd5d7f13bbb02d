/*
 * Stand-in for the TapTap native ads SDK (com.taptap.nativeads), which no package registry serves: how a request for an ad key's items ended.
 */
package com.taptap.nativeads.listener;

import java.util.List;

public interface NativeAdsItemsListener {

    void onItemsReceivedListener(List<?> items);

    void onItemsReceivedErrorListener(List<?> items, String error);
}
