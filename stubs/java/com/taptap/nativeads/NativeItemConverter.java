/*
 * Stand-in for the TapTap native ads SDK (com.taptap.nativeads), which no package registry serves: the converter, written by the app,
 * that turns the network's items into the app's own item type T.
 */
package com.taptap.nativeads;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class NativeItemConverter<T> {

    public abstract T instanciateItem();

    public abstract ArrayList<T> instanciateItemArrayList();

    public abstract T setAuthor(T item, String author);

    public abstract T setCategory(T item, String category);

    public abstract T setDescription(T item, String description);

    public abstract T setGuid(T item, String guid);

    public abstract T setImageHighQuality(T item, NativeItem.NativeImage.NativeImageInfo image);

    public abstract T setIsNativeAds(T item, boolean isNativeAds);

    public abstract T setLink(T item, String link);

    public abstract T setNativeAdsTrack(T item, String track);

    public abstract T setNativeBackgroundCellColor(T item, String colorBackground);

    public abstract T setNativeBackgroundDetailColor(T item, String colorDetail);

    public abstract T setNativeBrand(T item, String brand);

    public abstract T setNativeMiniLogoUrl(T item, String miniLogoUrl);

    public abstract T setNativeSponsoredText(T item, String sponsoredText);

    public abstract T setPubDate(T item, Date pubDate);

    public abstract T setSubtitle(T item, String subtitle);

    public abstract T setThumbnail(T item, NativeItem.NativeImage.NativeImageInfo thumbnail);

    public abstract T setTitle(T item, String title);

    /** The items in the app's type; only the values an item has are set. */
    ArrayList<T> convert(List<NativeItem> items) {
        ArrayList<T> converted = instanciateItemArrayList();
        for (NativeItem source : items) {
            T item = setIsNativeAds(instanciateItem(), true);
            if (source.title != null) item = setTitle(item, source.title);
            if (source.subtitle != null) item = setSubtitle(item, source.subtitle);
            if (source.description != null) item = setDescription(item, source.description);
            if (source.author != null) item = setAuthor(item, source.author);
            if (source.category != null) item = setCategory(item, source.category);
            if (source.guid != null) item = setGuid(item, source.guid);
            if (source.link != null) item = setLink(item, source.link);
            if (source.pubDate != null) item = setPubDate(item, source.pubDate);
            if (source.track != null) item = setNativeAdsTrack(item, source.track);
            if (source.brand != null) item = setNativeBrand(item, source.brand);
            if (source.miniLogoUrl != null) item = setNativeMiniLogoUrl(item, source.miniLogoUrl);
            if (source.sponsoredText != null) item = setNativeSponsoredText(item, source.sponsoredText);
            if (source.backgroundCellColor != null) item = setNativeBackgroundCellColor(item, source.backgroundCellColor);
            if (source.backgroundDetailColor != null) item = setNativeBackgroundDetailColor(item, source.backgroundDetailColor);
            if (source.thumbnail != null) item = setThumbnail(item, source.thumbnail);
            if (source.imageHighQuality != null) item = setImageHighQuality(item, source.imageHighQuality);
            converted.add(item);
        }
        return converted;
    }
}
