/*
 * Mutable holder for one podcast episode's details, filled through setters and read back through
 * matching getters with no logic between them. The string fields start as the empty string, so
 * their getters return "" rather than null until a setter stores something else, whereas pubDate,
 * podcastProgram and adView stay null until set.
 */
package com.valdavio.replicapp.dao.model.podcast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Date;

public class PodcastDetail {
    private String title = "";
    private String url = "";
    private String type = "";
    private String guid = "";
    private String iTunesSummary = "";
    private String iTunesSubtitle = "";
    /**
     * Null until set, unlike the string fields, so code that formats the date must handle null.
     */
    private Date pubDate;
    private String iTunesDuration = "";
    /**
     * The setter stores the PodcastProgram reference it is given, so later changes to that object
     * are seen through this one.
     */
    private PodcastProgram podcastProgram;
    /**
     * View reference from the Google Mobile Ads library, held next to the episode data; nothing in
     * this class creates, loads or releases it.
     */
    private PublisherAdView adView;
    /**
     * Defaults to false; its setter is named setIsFirstSectionItem while its getter is
     * isFirstSectionItem.
     */
    private boolean isFirstSectionItem = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getiTunesSummary() {
        return iTunesSummary;
    }

    public void setiTunesSummary(String iTunesSummary) {
        this.iTunesSummary = iTunesSummary;
    }

    public String getiTunesSubtitle() {
        return iTunesSubtitle;
    }

    public void setiTunesSubtitle(String iTunesSubtitle) {
        this.iTunesSubtitle = iTunesSubtitle;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getiTunesDuration() {
        return iTunesDuration;
    }

    public void setiTunesDuration(String iTunesDuration) {
        this.iTunesDuration = iTunesDuration;
    }

    public PodcastProgram getPodcastProgram() {
        return podcastProgram;
    }

    public void setPodcastProgram(PodcastProgram podcastProgram) {
        this.podcastProgram = podcastProgram;
    }

    public PublisherAdView getAdView() {
        return adView;
    }

    public void setAdView(PublisherAdView adView) {
        this.adView = adView;
    }

    public boolean isFirstSectionItem() {
        return isFirstSectionItem;
    }

    public void setIsFirstSectionItem(boolean isFirstSectionItem) {
        this.isFirstSectionItem = isFirstSectionItem;
    }
}
