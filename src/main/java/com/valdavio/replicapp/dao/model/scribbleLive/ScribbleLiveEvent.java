/*
 * Holds one event from the ScribbleLive events list: id, title, description, post count and three
 * flags. All the flags default to false and the count to 0, so an event whose fields were not set
 * reads as not live, not deleted, with no commenting and no posts.
 */
package com.valdavio.replicapp.dao.model.scribbleLive;

/**
 * One live event of the ScribbleLive events list.
 */
public class ScribbleLiveEvent {

    /**
     * The id is kept as a String, and "" means it was never set.
     */
    private String id = "";
    private String title = "";
    private String description = "";
    /**
     * All three flags default to false.
     */
    private boolean live;
    private boolean deleted;
    private boolean commenting;
    /**
     * Defaults to 0; no range check is done, so a negative value is stored as given.
     */
    private int numPosts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isCommenting() {
        return commenting;
    }

    public void setCommenting(boolean commenting) {
        this.commenting = commenting;
    }

    public int getNumPosts() {
        return numPosts;
    }

    public void setNumPosts(int numPosts) {
        this.numPosts = numPosts;
    }
}
