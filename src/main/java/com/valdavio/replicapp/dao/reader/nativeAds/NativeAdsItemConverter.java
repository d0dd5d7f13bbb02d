package com.valdavio.replicapp.dao.reader.nativeAds;

import com.valdavio.replicapp.dao.model.nativeads.CustomNativeItem;
import com.taptap.nativeads.NativeItem;
import com.taptap.nativeads.NativeItemConverter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class that defines the converter used to transform the providen items on
 * the providen native items into our kind of NativeItem, CustomNativeItem.
 */
public class NativeAdsItemConverter extends NativeItemConverter<CustomNativeItem> {

    /**
     * Abstract method to implement, this method is in change to inicialize
     * a new item type #<T>, from NativeItem.
     *
     * @return A new item
     */
    @Override public CustomNativeItem instanciateItem() {
        // A new item is created on every call; no instance is shared between converted entries.
        return new CustomNativeItem();
    }

    /**
     * Abstract method to implement, this method is in change to inicialize
     * a new item array type #<T>, from NativeItem.
     *
     * @return A new item array
     */
    @Override public ArrayList<CustomNativeItem> instanciateItemArrayList() {
        // A new empty list on every call, so separate conversions never share one list.
        return new ArrayList<>();
    }

    /**
     * Abstract method to implement, this method is in change to, set the author
     * for the given item.
     *
     * @return An item with the author setted
     */
    @Override public CustomNativeItem setAuthor(CustomNativeItem item, String author) {
        // Every setter here changes the given item in place and returns that same instance, not a
        // new one.
        item.setAuthor(author);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the category
     * for the given item.
     *
     * @return An item with the category setted
     */
    @Override public CustomNativeItem setCategory(CustomNativeItem item, String category) {
        item.setCategory(category);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the description
     * for the given item.
     *
     * @return An item with the description setted
     */
    @Override public CustomNativeItem setDescription(CustomNativeItem item, String description) {
        item.setDescription(description);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the guid
     * for the given item.
     *
     * @return An item with the guid setted
     */
    @Override public CustomNativeItem setGuid(CustomNativeItem item, String guid) {
        item.setGuid(guid);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the image in high quality
     * for the given item.
     *
     * @return An item with the image in high quality setted
     */
    @Override public CustomNativeItem setImageHighQuality(CustomNativeItem item, NativeItem.NativeImage.NativeImageInfo image) {
        // Only the image URL is kept; any other image info is dropped. A null image throws here,
        // since getUrl() is called on it directly.
        item.setUrlImageHQ(image.getUrl());
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set is native ads
     * for the given item.
     *
     * @return An item with the is native ads setted
     */
    @Override public CustomNativeItem setIsNativeAds(CustomNativeItem item, boolean isNativeAds) {
        // This flag is what marks the item as a native ad rather than regular content.
        item.setNativeAds(isNativeAds);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the link
     * for the given item.
     *
     * @return An item with the link setted
     */
    @Override public CustomNativeItem setLink(CustomNativeItem item, String link) {
        item.setLink(link);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the native ads track
     * for the given item.
     *
     * @return An item with the native ads track setted
     */
    @Override public CustomNativeItem setNativeAdsTrack(CustomNativeItem item, String track) {
        // The native ads track is stored in the item's generic track field.
        item.setTrack(track);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the back ground cell color
     * for the given item.
     *
     * @return An item with the back ground cell color setted
     */
    @Override public CustomNativeItem setNativeBackgroundCellColor(CustomNativeItem item, String colorBackground) {
        // Colour values are stored as the strings received; they are not parsed or checked here.
        item.setBackgroundCellColor(colorBackground);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the back ground detail color
     * for the given item.
     *
     * @return An item with the back ground detail color setted
     */
    @Override public CustomNativeItem setNativeBackgroundDetailColor(CustomNativeItem item, String colorDetail) {
        item.setBackgroundDetailColor(colorDetail);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the brand for the given item.
     *
     * @return An item with the brand setted
     */
    @Override public CustomNativeItem setNativeBrand(CustomNativeItem item, String brand) {
        item.setBrand(brand);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the mini logo for the given item.
     *
     * @return An item with the mini log setted
     */
    @Override public CustomNativeItem setNativeMiniLogoUrl(CustomNativeItem item, String miniLogoUrl) {
        // The mini logo URL becomes the item's logo URL; there is no separate mini logo field.
        item.setUrlLogo(miniLogoUrl);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the sponsored text
     * for the given item.
     *
     * @return An item with the sponsored text setted
     */
    @Override public CustomNativeItem setNativeSponsoredText(CustomNativeItem item, String sponsoredText) {
        item.setSponsoredText(sponsoredText);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the publication date for the given item
     *
     * @return An item with an instance of Date setted.
     */
    @Override public CustomNativeItem setPubDate(CustomNativeItem item, Date pubDate) {
        item.setPubDate(pubDate);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the subtitle for the given item
     *
     * @return An item with the subtitle setted.
     */
    @Override public CustomNativeItem setSubtitle(CustomNativeItem item, String subtitle) {
        item.setSubTitle(subtitle);
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the thumbnail for the given item
     *
     * @return An item with the thumbnail setted.
     */
    @Override public CustomNativeItem setThumbnail(CustomNativeItem item, NativeItem.NativeImage.NativeImageInfo thumbnail) {
        // As with the high quality image, only the thumbnail URL is kept, and a null thumbnail
        // throws here.
        item.setUrlThumbail(thumbnail.getUrl());
        return item;
    }

    /**
     * Abstract method to implement, this method is in change to, set the title for the given item
     *
     * @return An item with the title setted.
     */
    @Override public CustomNativeItem setTitle(CustomNativeItem item, String title) {
        item.setTitle(title);
        return item;
    }
}
