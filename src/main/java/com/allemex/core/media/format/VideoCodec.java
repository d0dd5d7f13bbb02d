package com.allemex.core.media.format;

/**
 * The video codec.
 * 
 * 
 */
public enum VideoCodec {

    /**
     * The H.264 advanced video codec
     */
    H264 ("h264"),
    
    /**
     * The on2 vp6 codec
     */
    ON2_VP6 ("on2_vp6"), 
    
    /**
     * The unknown/undefined video codec
     */
    UNKNOWN ("unknown");

    private String value;
    private VideoCodec(final String value) {
        this.value = value;
    }

    /** 
     * @return value of VideoCodec
     */
    public final String getValue() {

        return this.value;
    }

    /**
     * 
     * @param value to be found
     * @return VideoCodec, UNKNOWN when nothing was found or null if the value is null
     */
    public static VideoCodec fromValue(final String value) {

        // Null maps to null, while any other unmatched string maps to UNKNOWN, so callers have to
        // handle both.
        if (value != null) {
            
            for (VideoCodec v : VideoCodec.values()) {
               
                // Case-insensitive match on the lowercase value, so "H264" and "h264" both give
                // H264, and "unknown" gives UNKNOWN.
                if (v.getValue().equalsIgnoreCase(value)) {
                    
                    return v;
                }
            }
            
            // Default return value if value is unknown not null
            return UNKNOWN;
        } else {
                
            // Return null if no value is given
            return null;
        }
    }
    
    /**
     * Returns the video codec corresponding to the passed 
     * codec name. If the name is not known then UNKNOWN
     * is returned. If the name is null then null is returned. 
     * 
     * @param name The video codec name
     * @return the corresponding video codec instance
     */
    public static VideoCodec fromName(final String name) {

        if (name != null) {
            
            for (VideoCodec v : VideoCodec.values()) {
               
                // Matches the constant name rather than the value. Since each value is its name in
                // lower case, fromName and fromValue accept the same strings.
                if (v.name().equalsIgnoreCase(name)) {
                    
                    return v;
                }
            }
            
            // Default return value if value is unknown not null
            return VideoCodec.UNKNOWN;
        } else {
                
            // Return null if no name is given
            return null;
        }
    }
}
