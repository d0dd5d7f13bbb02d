/*
 * Stand-in for the TapTap native ads SDK (com.taptap.nativeads), which no package registry serves: one native ad item as the ad network
 * sends it. The stand-in network sends none of its own; a test may hand some in through
 * NativeAds.setFillForTests. Each value that is set goes through the app's NativeItemConverter.
 */
package com.taptap.nativeads;

import java.util.Date;

public class NativeItem {

    public String title;
    public String subtitle;
    public String description;
    public String author;
    public String category;
    public String guid;
    public String link;
    public Date pubDate;
    public String track;
    public String brand;
    public String miniLogoUrl;
    public String sponsoredText;
    public String backgroundCellColor;
    public String backgroundDetailColor;
    public NativeImage.NativeImageInfo thumbnail;
    public NativeImage.NativeImageInfo imageHighQuality;

    public static class NativeImage {

        public static class NativeImageInfo {

            private final String url;

            public NativeImageInfo(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
