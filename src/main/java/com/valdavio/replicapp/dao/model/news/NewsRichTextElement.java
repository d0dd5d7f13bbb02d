/*
 * Holds a "texto" block, and also a "publicidad" one, as text plus a link. Unlike its sibling
 * blocks, text has no default, which lets the parser tell a missing tag from an empty one.
 */
package com.valdavio.replicapp.dao.model.news;

/**
 * A "texto" block (also "publicidad", whose text marks the banner position). text stays null
 * when the feed gives no <texto>, so that the parser can drop the block.
 */
public class NewsRichTextElement extends NewsRichElement {

    private String text;
    /**
     * Starts as "", unlike text.
     */
    private String link = "";

    /**
     * May return null, so callers must check for null before calling String methods on it.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
