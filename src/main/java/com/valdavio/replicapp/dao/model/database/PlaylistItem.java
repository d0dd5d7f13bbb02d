/*
 * Playlist entry built from a podcast episode, a channel item or a database Cursor row, with each
 * source mapped onto the same fields. The podcast constructor normalizes the type and parses the
 * duration text, the channel constructor always makes a VIDEO entry, and the Cursor constructor
 * copies the stored columns as they are.
 */
package com.valdavio.replicapp.dao.model.database;

import android.database.Cursor;

import com.valdavio.replicapp.dao.model.channel.ChannelItem;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;

import java.util.Date;

public class PlaylistItem {
    private int itemId;
    /**
     * Only the podcast and channel constructors limit this to the two values; the Cursor and
     * setter paths store whatever they are given.
     */
    private String type;    //AUDIO || VIDEO
    private String title;
    private String subtitle;
    private String imageUrl;
    private String podcastUrl;
    /**
     * A value of 0 is also used when the duration text is empty or cannot be parsed.
     */
    private int duration;
    /**
     * Stays null for channel items, for the no-argument constructor, and for rows that lack a
     * positive publishDate.
     */
    private Date pubDate;

    /**
     * Leaves the strings and pubDate null and the ints at 0, for callers that fill the entry
     * through setters.
     */
    public PlaylistItem(){

    }

    public PlaylistItem(PodcastDetail podcastDetail) {
        // Any type other than "video" (in any letter case) becomes "AUDIO", so "Video" gives VIDEO
        // and "podcast" gives AUDIO.
        if (podcastDetail.getType().equalsIgnoreCase("video")) {
            this.type = "VIDEO";
        } else {
            this.type = "AUDIO";
        }
        // The title comes from the parent program and the subtitle from the episode's own title.
        this.title = podcastDetail.getPodcastProgram().getTitle();
        this.subtitle = podcastDetail.getTitle();
        this.imageUrl = podcastDetail.getPodcastProgram().getiTunesItem().getImageUrl();
        this.podcastUrl = podcastDetail.getUrl();

        // Example: "95" parses directly to 95, and "95,5" fails the first parse and then falls
        // back to the text before the comma.
        if (!podcastDetail.getiTunesDuration().equalsIgnoreCase("")) {
            try {
                this.duration = Integer.parseInt(podcastDetail.getiTunesDuration());
            } catch (NumberFormatException e) {
                String str = podcastDetail.getiTunesDuration();
                if (str != null) {
                    int colIndex = str.indexOf(",");
                    // When there is no comma, for example "1:30:00", the duration becomes 0.
                    if (colIndex < 0) {
                        this.duration = 0;
                    } else {
                        str = str.substring(0, colIndex);

                        try {
                            this.duration = Integer.parseInt(str);
                        } catch (NumberFormatException e2) {
                            // When the text before the comma is not a number, for example "abc,1",
                            // the duration becomes 0.
                            this.duration = 0;
                        }
                    }
                } else {
                    this.duration = 0;
                }
            }
        } else {
            this.duration = 0;
        }
        this.pubDate = podcastDetail.getPubDate();
    }

    public PlaylistItem(ChannelItem channelItem) {
        // Channel entries are always VIDEO with duration 0; itemId and pubDate keep their
        // defaults.
        this.type = "VIDEO";
        this.title = channelItem.getCueTitle();
        this.subtitle = channelItem.getTrackArtistName();
        this.imageUrl = channelItem.getCoverUrl();
        this.podcastUrl = channelItem.getMediaUrl2();
        this.duration = 0;
    }

    /**
     * Reads the current row, so the caller must have moved the cursor onto a row first.
     */
    public PlaylistItem(Cursor c) {

        this.itemId = c.getInt(c.getColumnIndex("itemId"));
        this.type = c.getString(c.getColumnIndex("type"));
        this.title = c.getString(c.getColumnIndex("title"));
        this.subtitle = c.getString(c.getColumnIndex("subtitle"));
        this.imageUrl = c.getString(c.getColumnIndex("imageUrl"));
        this.podcastUrl = c.getString(c.getColumnIndex("podcastUrl"));
        this.duration = c.getInt(c.getColumnIndex("duration"));
        // This is the only column checked for presence; the value is read as milliseconds since
        // the epoch, and 0 or a negative value leaves pubDate null.
        int index = c.getColumnIndex("publishDate");
        if(index>-1 && c.getLong(index)>0){
            this.pubDate = new Date(c.getLong(index));
        }
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPodcastUrl() {
        return podcastUrl;
    }

    public void setPodcastUrl(String podcastUrl) {
        this.podcastUrl = podcastUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }
}
