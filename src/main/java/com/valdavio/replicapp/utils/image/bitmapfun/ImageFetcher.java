/*
 * Wraps a single ImageCache. addImageCache obtains it through the retained-fragment lookup, and
 * clearCache empties it.
 */
package com.valdavio.replicapp.utils.image.bitmapfun;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Holds the ImageCache that ImageDAO clears. The app's images load through Picasso, so nothing is
 * fetched at the given size.
 */
public class ImageFetcher {

    private ImageCache mImageCache;

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        // Repeated calls with the same params return the same cache object.
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * Empties the cache added with addImageCache; without one there is nothing to clear.
     */
    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }
}
