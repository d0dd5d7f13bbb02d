/*
 * Stand-in for the TapTap native ads SDK (com.taptap.nativeads), which no package registry serves: how the SDK's start ended.
 */
package com.taptap.nativeads.listener;

import java.util.List;

public interface NativeAdsOnInitListener {

    void onInitListener(List<?> sections);

    void onInitWithError(String error);
}
