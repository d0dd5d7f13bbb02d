// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// an image shown on a soft button.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.ImageType;

public class Image {
    private String value;
    private ImageType imageType;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }
}
