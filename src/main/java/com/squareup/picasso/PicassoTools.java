/*
 * Sits in Picasso's package so it can reach the package-private cache and empty it.
 */
package com.squareup.picasso;

/**
 * The app's helper in Picasso's package, to reach Picasso's memory cache.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
