/*
 * Fixed table of media containers, each constant pairing a file extension with the content type
 * sent for it; the private constructor sets both once and they never change. UNKNOWN carries null
 * for both, so callers building file names or headers must check for null.
 */
package com.allemex.core.media.format;

/**
 * The media container with its file extension and content type.
 */
public enum Container {

    FLV ("flv", "application/flv"),

    MP3 ("mp3", "audio/mpeg"),

    AAC ("aac", "audio/aac"),

    ASF ("asf", "video/x-ms-asf"),

    /**
     * The unknown container: no extension and no content type
     */
    UNKNOWN (null, null);

    private final String extension;
    private final String contentType;

    private Container(final String extension, final String contentType) {
        this.extension = extension;
        this.contentType = contentType;
    }

    /**
     * @return the file extension or null if unknown
     */
    public String getExtension() {
        return this.extension;
    }

    /**
     * @return the content type or null if unknown
     */
    public String getContentType() {
        return this.contentType;
    }
}
