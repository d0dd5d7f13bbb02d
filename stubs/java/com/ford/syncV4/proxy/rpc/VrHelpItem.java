// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// one line of the voice help list.
package com.ford.syncV4.proxy.rpc;

public class VrHelpItem {
    private String text;
    private Integer position;
    private Image image;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
