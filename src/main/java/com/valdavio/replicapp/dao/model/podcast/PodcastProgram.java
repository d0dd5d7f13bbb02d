/*
 * Holds one row of the podcast programme list: either a real programme, with the URL of its RSS
 * episode feed and its iTunes block, or a banner row, told apart by objectType and carrying a
 * PublisherAdView. The feed parser builds programmes through the no-arg constructor and setters.
 * The FeaturedItem constructor builds one from a home-screen tile. Because the ad view is
 * transient, a programme that has been serialized and read back always has a null addView.
 */
package com.valdavio.replicapp.dao.model.podcast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.valdavio.replicapp.dao.model.ads.ObjectType;
import com.valdavio.replicapp.dao.model.featured.FeaturedItem;
import java.io.Serializable;

/**
 * One programme of the podcasts feed: urlXml is its episodes feed (RSS). A banner row of the
 * programme list is a PodcastProgram of another objectType.
 */
public class PodcastProgram implements Serializable {

    /**
     * A fixed UID; the nested ItunesItem must stay serializable too, or writing a programme fails.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All text fields start as "", so a tag missing from the feed reads as empty.
     */
    private String urlXml = "";
    private String idPodcast = "";
    private String name = "";
    private String title = "";
    private String validityStartDate = "";
    private String validityEndDate = "";
    private String creationDate = "";
    private String subtitle = "";
    private String resume = "";
    private String url = "";
    private String programId = "";
    private String type = "";
    private String adTags = "";
    /**
     * Created eagerly so that the FeaturedItem constructor, and any reader, can call iTunesItem
     * methods without a null check, unless setiTunesItem(null) is called later.
     */
    private ItunesItem iTunesItem = new ItunesItem();
    /**
     * Defaults to GENERIC, so only rows whose objectType was set to another value are handled as
     * non-programme rows.
     */
    private ObjectType objectType = ObjectType.GENERIC;
    /**
     * The banner of a banner row; not kept when the programme is serialized.
     */
    private transient PublisherAdView addView;

    /**
     * Leaves every field at its default, for the parser to fill through the setters.
     */
    public PodcastProgram() {
    }

    /**
     * The programme behind a home-screen "Podcast" tile: its episodes are the tile's feed.
     */
    public PodcastProgram(FeaturedItem featuredItem) {
        // Both title and name come from the tile title, so the two always match on a programme
        // built this way.
        title = featuredItem.getTitle();
        name = featuredItem.getTitle();
        // Prefers the tile's feed URL and falls back to its link when the feed URL is null or "".
        // For example, feedUrl "" with link "L" gives urlXml "L", while feedUrl "F" gives "F"
        // whatever the link is. A null featuredItem throws a NullPointerException at the first
        // line.
        urlXml = featuredItem.getFeedUrl() != null && featuredItem.getFeedUrl().length() > 0
                ? featuredItem.getFeedUrl() : featuredItem.getLink();
        // Only the iTunes image is filled; the other iTunes fields stay "".
        iTunesItem.setImageUrl(featuredItem.getPictureUrl());
    }

    public String getUrlXml() {
        return urlXml;
    }

    public void setUrlXml(String urlXml) {
        this.urlXml = urlXml;
    }

    public String getIdPodcast() {
        return idPodcast;
    }

    public void setIdPodcast(String idPodcast) {
        this.idPodcast = idPodcast;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValidityStartDate() {
        return validityStartDate;
    }

    public void setValidityStartDate(String validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public String getValidityEndDate() {
        return validityEndDate;
    }

    public void setValidityEndDate(String validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdTags() {
        return adTags;
    }

    public void setAdTags(String adTags) {
        this.adTags = adTags;
    }

    /**
     * The getter keeps the lower-case i of the field, so getiTunesItem and setiTunesItem are the
     * names to call.
     */
    public ItunesItem getiTunesItem() {
        return iTunesItem;
    }

    public void setiTunesItem(ItunesItem iTunesItem) {
        this.iTunesItem = iTunesItem;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

    /**
     * Null on a non-banner row, and always null after deserialization, because the field is
     * transient.
     */
    public PublisherAdView getAddView() {
        return addView;
    }

    public void setAddView(PublisherAdView addView) {
        this.addView = addView;
    }
}
