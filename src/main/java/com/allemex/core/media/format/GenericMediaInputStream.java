/*
 * Base for media streams that are plain sequences of media frames: the constructor marks the
 * header as already read, readHeaderFrame does nothing, and the subclass supplies the frame
 * reading. The content type is only a stored string, null until setContentType is called. The
 * stream reports itself throttlable but never indexable, indexed or seekable, so callers cannot
 * seek in it.
 */
package com.allemex.core.media.format;

import java.io.IOException;
import java.io.InputStream;

/**
 * Media input stream for formats without a header frame and without an index: every frame is a
 * media frame, read by the subclass. The content type is whatever the caller sets.
 */
public abstract class GenericMediaInputStream extends MediaInputStream {

    /**
     * The content type or null if it is unknown
     */
    private String contentType;


    /**
     * The constructor
     * 
     * @param mediaStream The media stream
     */
    public GenericMediaInputStream(final InputStream mediaStream) {

        super(mediaStream);
        // There is no header frame, so the first frame read is a media frame with index 0
        setHeaderRead(true);
    }


    /**
     * Returns 0 without touching the frame or the stream, since these formats have no header frame
     * to read.
     */
    @Override
    protected int readHeaderFrame(final MediaFrame frame) throws IOException {

        return 0;
    }


    @Override
    public String getContentType() {

        return this.contentType;
    }


    @Override
    public void setContentType(final String value) {

        this.contentType = value;
    }


    @Override
    public boolean isThrottlable() {

        return true;
    }


    @Override
    public boolean isIndexable() {

        return false;
    }


    @Override
    public boolean isIndexed() {

        return false;
    }


    @Override
    public boolean isSeekable() {

        return false;
    }
}
