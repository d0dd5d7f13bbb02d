package com.allemex.core.media.format;

/**
 * The video aspect ratio.
 * 
 *
 */
public enum VideoAspectRatio {

    /**
     * 4:3 aspect ratio
     */
    ASPECT_4_3 ("aspect_4_3", 4.0 / 3.0),
    /**
     * 16:9 aspect ratio
     */
    ASPECT_16_9 ("aspect_16_9", 16.0 / 9.0),
    /**
     * Other than well known aspect ratios
     */
    ASPECT_OTHER ("aspect_other", -1.0);

    private final String value;
    private final double ratio;
    
    
    private VideoAspectRatio(final String value, final double ratio) {
        
        this.value = value;
        this.ratio = ratio;
    }

    
    /**
     * @return the ratio
     */
    public final double getRatio() {
        
        return this.ratio;
    }


    /**
     * @return value
     */
    public final String getValue() {
        
        return this.value;
    }


    /**
     * 
     * @param value to be found
     * @return VideoAspectRatio or ASPECT_OTHER when nothing was found
     */
    public static VideoAspectRatio fromValue(final String value) {

        for (VideoAspectRatio v : VideoAspectRatio.values()) {
            // Case-sensitive. A null value matches nothing and yields ASPECT_OTHER.
            if (v.value.equals(value)) {
                return v;
            }
        }
        
        return ASPECT_OTHER;
    }

    /**
     * Returns the video aspect ratio for the specified width and height which cannot be 
     * 0 on the respective axis.
     * 
     * If the aspect ratio is not well known ASPECT_OTHER is returned.
     * 
     * @param width The video width must not be 0
     * @param height The height of the video must not be 0
     * @return the aspect ratio for the specified size
     */
    public static VideoAspectRatio getVideoAspectRatio(final int width, final int height) {

        for (VideoAspectRatio v : VideoAspectRatio.values()) {
            // Matches when the height implied by width and ratio is within 8 pixels of the given
            // height. Example: 1920 x 1080 gives 1920 / (16/9) = 1080, so ASPECT_16_9. Constants
            // are tried in declaration order, so 4:3 wins when both fit; ASPECT_OTHER's ratio of
            // -1 matches only when width + height is at most 8.
            if (Math.abs(width / v.ratio - height) <= 8) {
                return v;
            }
        }
        
        return ASPECT_OTHER;

    }



}
