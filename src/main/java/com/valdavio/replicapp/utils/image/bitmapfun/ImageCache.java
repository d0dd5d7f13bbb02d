/*
 * Keeps an LRU memory cache of bitmaps, sized in kilobytes as a share of the runtime's maximum
 * memory, plus a disk cache directory whose files clearCache deletes. getInstance finds or adds a
 * retained fragment tagged with the directory name and creates the cache inside it once. Repeated
 * calls with the same name in that FragmentManager therefore return the same object.
 * ImageCacheParams carries the directory and the memory share into the private constructor.
 */
package com.valdavio.replicapp.utils.image.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * A memory cache of bitmaps, sized as a share of the app's memory, with a folder in the app's
 * cache directory for the same images on disk. One cache per name lives in a retained,
 * view-less fragment, so it outlives the activity being recreated.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    private ImageCache(ImageCacheParams params) {
        // A 64 MB maximum heap at the default 0.1 gives about 6554 KB. The minimum of 1 keeps a
        // tiny share from giving a zero-sized cache.
        int maxKilobytes = Math.max(1, Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024));
        mMemoryCache = new LruCache<String, Bitmap>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in kilobytes to match the limit, with a minimum of 1 so that a bitmap
                // under 1 KB still counts toward it.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        mDiskCacheDir = params.diskCacheDir;
    }

    /**
     * The cache of params' name held by fragmentManager, made on the first call.
     */
    static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        // The tag uses only the directory's own name, so params made with the same unique name
        // share one cache.
        String tag = TAG + ":" + params.diskCacheDir.getName();
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // The commit does not run at once, but the cache is stored in the fragment object
            // directly below, so this call returns it either way. Allowing state loss lets the add
            // run even after the activity has saved its state.
            fragmentManager.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
        }
        // A fragment found after the activity is recreated keeps its cache because it is retained;
        // a new fragment gets a cache built here.
        if (retainFragment.imageCache == null) {
            retainFragment.imageCache = new ImageCache(params);
        }
        return retainFragment.imageCache;
    }

    /**
     * Empties the memory cache and deletes the files of the disk cache.
     */
    void clearCache() {
        mMemoryCache.evictAll();
        // listFiles gives null when the directory doesn't exist, as before anything is written
        // there, and then nothing is deleted.
        File[] files = mDiskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static class ImageCacheParams {
        private final File diskCacheDir;
        /**
         * Defaults to a tenth of the maximum memory.
         */
        private float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            // The unique name becomes a folder under the app's cache directory and also names the
            // retained fragment.
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /**
         * Share of the app's maximum memory for the memory cache (0.25 is a quarter).
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }

    /**
     * Holds a cache across the activity being recreated.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining keeps this fragment instance, and with it imageCache, across configuration
            // changes.
            setRetainInstance(true);
        }
    }
}
