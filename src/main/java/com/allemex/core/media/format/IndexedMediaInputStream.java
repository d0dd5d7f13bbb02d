/*
 * Base for media streams whose frames can be indexed: isIndexable is always true, while isIndexed
 * and isSeekable depend on the media index handed to the constructor. The index field is private
 * and has no setter, so a stream built without one stays unindexed and unseekable for its whole
 * life.
 */
package com.allemex.core.media.format;

import com.allemex.core.media.format.index.MediaIndex;

import java.io.InputStream;

/**
 * Media input stream whose frames come in a guaranteed order and can therefore be indexed. With a
 * media index the stream is indexed, and seekable when the index allows it.
 */
public abstract class IndexedMediaInputStream extends MediaInputStream {

    /**
     * The media index or null if the stream has none
     */
    private MediaIndex mediaIndex;


    /**
     * The constructor for a stream without an index
     * 
     * @param mediaStream The media stream
     */
    public IndexedMediaInputStream(final InputStream mediaStream) {

        super(mediaStream);
    }


    /**
     * The constructor for a stream with an index
     * 
     * @param mediaStream The media stream
     * @param mediaIndex The media index or null
     */
    public IndexedMediaInputStream(final InputStream mediaStream, final MediaIndex mediaIndex) {

        super(mediaStream);
        this.mediaIndex = mediaIndex;
    }


    @Override
    public boolean isIndexable() {

        return true;
    }


    @Override
    public boolean isIndexed() {

        return this.mediaIndex != null;
    }


    @Override
    public boolean isSeekable() {

        // Both tests are needed: a null index means not seekable, and an index that is present may
        // still refuse seeking through its own isSeekable.
        return (this.mediaIndex != null) && this.mediaIndex.isSeekable();
    }
}
