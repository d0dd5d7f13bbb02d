/*
 * Converts a list of CustomNativeItem ads into list items for two screens, either featured items
 * or news elements. Each method wraps one input in one new object, keeps the input order, and
 * returns a new list.
 */
package com.valdavio.replicapp.dao.model.nativeads;

import com.valdavio.replicapp.dao.model.featured.AdFeaturedItem;
import com.valdavio.replicapp.dao.model.news.NewsElement;

import java.util.ArrayList;

public class NativeAdsUtils {

    public static ArrayList<AdFeaturedItem> transformNativeAdsIntoFeaturedElement(ArrayList<CustomNativeItem> nativeAdItems)
    {

        ArrayList<AdFeaturedItem> nativeAdsItems = new ArrayList<AdFeaturedItem>();

        // A null input list yields an empty list, so callers never receive null.
        if (nativeAdItems != null) {

            int numItems = nativeAdItems.size();

            for (int i = 0 ; i < numItems ; i++) {

                // Each ad becomes exactly one AdFeaturedItem, so the output has the same size and
                // order as the input.
                AdFeaturedItem taptapNews  = new AdFeaturedItem(nativeAdItems.get(i));
                nativeAdsItems.add(taptapNews);
            }
        }

        return nativeAdsItems;

    }


    public static ArrayList<NewsElement> transformNativeAdsIntoNewsElement(ArrayList<CustomNativeItem> nativeAdItems)
    {

        ArrayList<NewsElement> nativeAdsItems = new ArrayList<NewsElement>();

        if (nativeAdItems != null) {

            int numItems = nativeAdItems.size();

            for (int i = 0 ; i < numItems ; i++) {

                // This NewsElement constructor marks the element as a native ad and builds its
                // single rich text element from the ad's description.
                NewsElement taptapNews  = new NewsElement(nativeAdItems.get(i));
                nativeAdsItems.add(taptapNews);
            }
        }

        return nativeAdsItems;

    }
}
