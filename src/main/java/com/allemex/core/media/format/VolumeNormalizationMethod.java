package com.allemex.core.media.format;

/**
 * The volume normalization method
 * 
 * 
 */
public enum VolumeNormalizationMethod {

    /**
     * Fixed volume normalization
     */
    FIXED ("fixed"),

    /**
     * R128 loudness normalization
     */
    R128 ("r128"),

    /**
     * A85 loudness normalization
     */
    A85 ("a85"),

    /**
     * ReplayGain normalization
     */
    RG ("rg"),

    /**
     * ReplayGain 2 normalization
     */
    RG2 ("rg2");

    private String value;

    private VolumeNormalizationMethod(final String value) {
        
        this.value = value;
    }

    /** 
     * @return the value of VolumeNormalizationMethod
     */
    public final String getValue() {
        
        return this.value;
    }

    /**
     * 
     * @param value the value to find
     * @return VolumeNormalizationMethod or null when nothing was found
     */
    public static VolumeNormalizationMethod fromValue(final String value) {
        
        VolumeNormalizationMethod method = null;
        
        if (value != null) {
            
            for (VolumeNormalizationMethod v : VolumeNormalizationMethod.values()) {
                
                // Case-insensitive. Unlike VideoCodec, an unmatched or null value gives null
                // instead of a fallback constant, so callers have to check for null.
                if (v.getValue().equalsIgnoreCase(value)) {
                    
                    method = v;
                    break;
                }
            }
        }
        
        return method;
    }

    /**
     * 
     * @param name the name to find
     * @return VolumeNormalizationMethod or null when nothing was found
     */
    public static VolumeNormalizationMethod fromName(final String name) {
        
        VolumeNormalizationMethod method = null;
        
        if (name != null) {
            
            for (VolumeNormalizationMethod v : VolumeNormalizationMethod.values()) {
                
                // Each value is its constant name in lower case, so this accepts the same strings
                // as fromValue; for example "R128" and "r128" both give R128.
                if (v.name().equalsIgnoreCase(name)) {
                    
                    method = v;
                    break;
                }
            }
        }
        
        return method;
    }
    
}
