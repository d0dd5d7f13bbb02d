/*
 * Holds a "fotogaleria" block: a title, a cover picture with its size, and an ordered list of
 * picture blocks. The parser adds each picture with addPicture as it reads them, so the list order
 * is the feed order.
 */
package com.valdavio.replicapp.dao.model.news;

import java.util.ArrayList;

/**
 * A "fotogaleria" block: a title, a cover picture and its pictures in feed order.
 */
public class NewsRichGalleryElement extends NewsRichElement {

    private String title = "";
    private String pictureUrl = "";
    /**
     * Both dimensions default to 0 when the feed gives none.
     */
    private int pictureWidth;
    private int pictureHeight;
    /**
     * Created eagerly, so getPictures never returns null and addPicture works on a new object.
     */
    private ArrayList<NewsRichPictureElement> pictures = new ArrayList<NewsRichPictureElement>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(int pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(int pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    /**
     * Returns the live list; there is no setter, so changes go through this reference or through
     * addPicture.
     */
    public ArrayList<NewsRichPictureElement> getPictures() {
        return pictures;
    }

    /**
     * Appends to the end, keeping feed order. Nothing stops duplicates, and ArrayList also accepts
     * null.
     */
    public void addPicture(NewsRichPictureElement picture) {
        pictures.add(picture);
    }
}
