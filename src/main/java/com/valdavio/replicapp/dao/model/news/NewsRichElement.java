/*
 * Base type for every rich-text block of a news item, holding only the block's type string. The
 * subclasses add the fields of each kind, and Serializable here makes all of them serializable
 * along with type. A reader checks type, or the runtime class, before casting to a subclass.
 */
package com.valdavio.replicapp.dao.model.news;

import java.io.Serializable;

/**
 * One block of a news item's rich text; type is the feed's object_type ("texto", "imagen",
 * "video", "audio", "fotogaleria" or "publicidad") and tells which subclass it is.
 */
public class NewsRichElement implements Serializable {

    /**
     * A fixed UID, which every subclass stream also relies on.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts as "" until the parser sets it from object_type.
     */
    private String type = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
