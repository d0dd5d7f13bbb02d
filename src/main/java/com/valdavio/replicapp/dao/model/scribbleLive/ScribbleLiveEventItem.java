/*
 * Holds one post of a ScribbleLive event's wall: id, content, creator id, name and avatar, a type,
 * a media URL and a creation date. The text fields start as "", while createdDate starts as null,
 * so sorting or formatting posts by date has to handle a post whose date was never set.
 */
package com.valdavio.replicapp.dao.model.scribbleLive;

import java.util.Date;

/**
 * One post of a ScribbleLive event's wall.
 */
public class ScribbleLiveEventItem {

    /**
     * All text fields start as "", so a missing value reads as empty.
     */
    private String id = "";
    private String content = "";
    private String creatorId = "";
    private String creatorName = "";
    private String creatorAvatar = "";
    /**
     * Stored as received; nothing here checks it or ties it to mediaURL.
     */
    private String type = "";
    private String mediaURL = "";
    /**
     * Stays null until setCreatedDate is called.
     */
    private Date createdDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    /**
     * Returns the stored Date object itself, which is mutable, so changing it changes this post.
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
