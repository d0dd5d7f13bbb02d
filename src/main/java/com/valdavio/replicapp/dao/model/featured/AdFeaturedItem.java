/*
 * Builds a featured tile from a native ad by copying its strings. The tile's title, picture and
 * link come from the ad's sponsored text, large image and link; the ad's title, subtitle,
 * description and thumbnail are kept in fields that have getters only.
 */
package com.valdavio.replicapp.dao.model.featured;

import com.valdavio.replicapp.dao.model.nativeads.CustomNativeItem;

/**
 * A native ad shown as a featured tile (type "nativeAds"), filled from the ad item the way
 * NewsElement fills a news row from one.
 */
public class AdFeaturedItem extends FeaturedItem {

    private static final long serialVersionUID = 1L;

    private String detailTitle = "";
    private String description = "";
    private String text = "";
    private String urlThumbnail = "";

    public AdFeaturedItem(CustomNativeItem item) {
        // The type constructor marks the item as a native ad. Only strings are copied, and the ad
        // item itself is not kept.
        super("nativeAds");
        setTitle(item.getSponsoredText());
        setPictureUrl(item.getUrlImageHQ());
        setLink(item.getLink());
        detailTitle = item.getTitle();
        description = item.getSubTitle();
        text = item.getDescription();
        urlThumbnail = item.getUrlThumbail();
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    /**
     * Returns the ad's subtitle; the ad's description is returned by getText.
     */
    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }

    public String getUrlThumbnail() {
        return urlThumbnail;
    }
}
