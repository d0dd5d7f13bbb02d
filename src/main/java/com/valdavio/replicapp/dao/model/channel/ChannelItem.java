/*
 * Plain holder for one channel entry; PlaylistItem(ChannelItem) reads cueTitle, TrackArtistName,
 * coverUrl and mediaUrl2 from it.
 */
package com.valdavio.replicapp.dao.model.channel;

public class ChannelItem {

    /**
     * The id defaults to 0 until it is set; none of the constructors shown copy it into
     * PlaylistItem.
     */
    private int id;
    /**
     * The string fields start as "", so getters return empty text rather than null unless a setter
     * is given null.
     */
    private String cueTitle = "";
    private String TrackArtistName = "";
    private String mediaIphoneUrl = "";
    private String mediaYoutubeUrl = "";
    private String mediaUrl = "";
    /**
     * PlaylistItem(ChannelItem) uses this field as its playback URL, not mediaUrl or
     * mediaYoutubeUrl.
     */
    private String mediaUrl2 = "";
    private String description = "";
    private String coverUrl = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCueTitle() {
        return cueTitle;
    }

    public void setCueTitle(String cueTitle) {
        this.cueTitle = cueTitle;
    }

    public String getTrackArtistName() {
        return TrackArtistName;
    }

    /**
     * The field name differs from the parameter name only by letter case, so the assignment needs
     * no "this.".
     */
    public void setTrackArtistName(String trackArtistName) {
        TrackArtistName = trackArtistName;
    }

    public String getMediaIphoneUrl() {
        return mediaIphoneUrl;
    }

    public void setMediaIphoneUrl(String mediaIphoneUrl) {
        this.mediaIphoneUrl = mediaIphoneUrl;
    }

    public String getMediaYoutubeUrl() {
        return mediaYoutubeUrl;
    }

    public void setMediaYoutubeUrl(String mediaYoutubeUrl) {
        this.mediaYoutubeUrl = mediaYoutubeUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl2() {
        return mediaUrl2;
    }

    public void setMediaUrl2(String mediaUrl2) {
        this.mediaUrl2 = mediaUrl2;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
