/*
 * Marks a media format as audio: getMediaType always answers AUDIO, and clone returns the
 * superclass copy, turning the checked CloneNotSupportedException into an AssertionError because
 * it cannot occur here.
 */
package com.allemex.core.media.format;

/**
 * The audio media format
 */
public class AudioMediaFormat extends MediaFormat {

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {

        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // MediaFormat implements Cloneable
            throw new AssertionError(e);
        }
    }


    /* (non-Javadoc)
     * @see com.allemex.core.media.format.MediaFormat#getMediaType()
     */
    @Override
    public MediaType getMediaType() {

        return MediaType.AUDIO;
    }
}
