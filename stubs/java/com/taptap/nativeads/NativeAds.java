/*
 * Stand-in for the TapTap native ads SDK (com.taptap.nativeads), which no package registry serves: its entry point. Nothing is fetched:
 * init with an API key succeeds with no sections (the app's section converter's list), and each
 * request for an ad key's items reports no fill unless a test has handed in items for that key
 * with setFillForTests; those go through the app's item converter. Callbacks arrive on the main
 * thread.
 */
package com.taptap.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taptap.nativeads.listener.NativeAdsItemsListener;
import com.taptap.nativeads.listener.NativeAdsOnInitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAds {

    private static final String TAG = "NativeAds";
    private static final Map<String, List<NativeItem>> fill = new HashMap<String, List<NativeItem>>();
    private static volatile NativeItemConverter<?> itemConverter;
    private static volatile boolean verbose;

    public static void setLogLevelHigh() {
        verbose = true;
    }

    public static void setFillForTests(String adKey, List<NativeItem> items) {
        synchronized (fill) {
            if (items == null) {
                fill.remove(adKey);
            } else {
                fill.put(adKey, items);
            }
        }
    }

    public static void init(Context context, final String apiKey, final NativeSectionConverter<?> sectionConverter,
                            final NativeItemConverter<?> converter, final NativeAdsOnInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (apiKey == null || apiKey.isEmpty()) {
                    listener.onInitWithError("no API key");
                    return;
                }
                itemConverter = converter;
                if (verbose) {
                    Log.d(TAG, "initialized");
                }
                listener.onInitListener(sectionConverter.instanciateSectionArrayList());
            }
        });
    }

    public static void getNativeItems(final String adKey, final NativeAdsItemsListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NativeItemConverter<?> converter = itemConverter;
                if (converter == null) {
                    listener.onItemsReceivedErrorListener(null, "not initialized");
                    return;
                }
                List<NativeItem> items;
                synchronized (fill) {
                    items = fill.get(adKey);
                }
                if (verbose) {
                    Log.d(TAG, adKey + ": " + (items == null ? "no fill" : items.size() + " item(s)"));
                }
                if (items == null || items.isEmpty()) {
                    listener.onItemsReceivedErrorListener(converter.instanciateItemArrayList(), "no fill");
                } else {
                    listener.onItemsReceivedListener(converter.convert(items));
                }
            }
        });
    }
}
