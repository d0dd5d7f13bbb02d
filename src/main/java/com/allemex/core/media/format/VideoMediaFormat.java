package com.allemex.core.media.format;

import java.util.ArrayList;
import java.util.List;

/**
 * The video media format
 * 
 * 
 */
public class VideoMediaFormat extends AudioMediaFormat {

    /**
     * The video codec
     */
    private VideoCodec videoCodec = VideoCodec.UNKNOWN;
    
    /**
     * The video aspect ratio
     */
    private VideoAspectRatio videoAspectRatio = VideoAspectRatio.ASPECT_OTHER;
    
    /**
     * The video width or 0 if unknown
     */
    private int width;
    
    /**
     * The video height or 0 if unknown
     */
    private int height;

    /**
     * The video frame rate in frames per second or 0 if unknown
     */
    private float frameRate;

    /**
     * The video bit rate or 0 if unknown
     */
    private int videoBitRate;

    /**
     * The list of additional video tracks
     */
    private List<VideoMediaFormat> additionalVideoTracks = new ArrayList<>();

    
    
    
    /**
     * @return the videoCodec
     */
    public VideoCodec getVideoCodec() {

        return this.videoCodec;
    }

    
    /**
     * @return the videoAspectRatio
     */
    public VideoAspectRatio getVideoAspectRatio() {

        return this.videoAspectRatio;
    }
    
    
    /**
     * @return the width
     */
    public int getWidth() {
        
        return this.width;
    }

    
    /**
     * @return the height
     */
    public int getHeight() {
        
        return this.height;
    }

    
    /**
     * @return the frameRate
     */
    public float getFrameRate() {

        return this.frameRate;
    }


    /**
     * @param videoCodec the videoCodec to set
     */
    public void setVideoCodec(final VideoCodec videoCodec) {

        this.videoCodec = videoCodec;
    }
    /**
     * @param aspectRatio of the videoAspectRatio to set
     */
    public void setVideoAspectRatio(final VideoAspectRatio aspectRatio) {

        // Not derived from width and height. Set it separately, for instance with
        // VideoAspectRatio.getVideoAspectRatio(width, height).
        this.videoAspectRatio = aspectRatio;
    }

    
    /**
     * @param width the width to set
     */
    public void setWidth(final int width) {
        
        this.width = width;
    }

    
    /**
     * @param height the height to set
     */
    public void setHeight(final int height) {
        
        this.height = height;
    }

    
    /**
     * @param frameRate the frameRate to set
     */
    public void setFrameRate(final float frameRate) {

        this.frameRate = frameRate;
    }


    /**
     * @return the videoBitRate
     */
    public int getVideoBitRate() {
        
        return this.videoBitRate;
    }


    /**
     * @param videoBitRate the videoBitRate to set
     */
    public void setVideoBitRate(final int videoBitRate) {
        
        this.videoBitRate = videoBitRate;
    }


    /**
     * @return the list of additional video tracks
     */
    public List<VideoMediaFormat> getAdditionalVideoTracks() {

        // Returns the live list, not a copy. Changing it alters this format's equals and hashCode.
        return this.additionalVideoTracks;
    }


    /**
     * @param additionalVideoTracks the list of additional tracks to set
     */
    public void setAdditionalVideoTracks(final List<VideoMediaFormat> additionalVideoTracks) {

        // Stores the list as given; equals and hashCode also handle null.
        this.additionalVideoTracks = additionalVideoTracks;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        
        VideoMediaFormat format = (VideoMediaFormat) super.clone();
        format.videoCodec = this.videoCodec;
        format.videoAspectRatio = this.videoAspectRatio;
        format.width = this.width;
        format.height = this.height;
        format.frameRate = this.frameRate;
        format.videoBitRate = this.videoBitRate;
        // The list is copied, so adding or removing a track on the clone leaves the original as it is.
        format.additionalVideoTracks = (this.additionalVideoTracks == null) ? null
                : new ArrayList<>(this.additionalVideoTracks);
        
        return format;
    }


    /* (non-Javadoc)
     * @see com.allemex.core.media.format.MediaFormat#getMediaType()
     */
    @Override
    public MediaType getMediaType() {
        
        // Reports VIDEO even though the class extends AudioMediaFormat, so code branching on the
        // media type treats it as video.
        return MediaType.VIDEO;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        return "VideoMediaFormat [videoCodec=" + this.videoCodec + ", videoAspectRatio="
                + this.videoAspectRatio + ", width=" + this.width + ", height="
                + this.height + ", frameRate=" + this.frameRate + ", videoBitRate=" + this.videoBitRate + ", additionalVideoTracks="
                + this.additionalVideoTracks + "]";
    }


    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        
        final int prime = 31;
        // Builds on super.hashCode() and hashes the same fields equals compares, so equal formats
        // hash alike. The tracks are hashed through the list, so changing the list changes the
        // hash.
        int result = super.hashCode();
        result = prime
                * result
                + ((this.additionalVideoTracks == null) ? 0 : this.additionalVideoTracks.hashCode());
        // Uses the bit pattern, matching the comparison in equals.
        result = prime * result + Float.floatToIntBits(this.frameRate);
        result = prime * result + this.height;
        result = prime * result + ((this.videoAspectRatio == null) ? 0 : this.videoAspectRatio.hashCode());
        result = prime * result + this.videoBitRate;
        result = prime * result
                + ((this.videoCodec == null) ? 0 : this.videoCodec.hashCode());
        result = prime * result + this.width;
        return result;
    }


    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        
        if (this == obj) {
            return true;
        }
        // The superclass comparison runs first, and the video fields are compared only after it
        // succeeds.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VideoMediaFormat other = (VideoMediaFormat) obj;
        // Track lists are equal only with equal formats in the same order, as List.equals
        // requires.
        if (this.additionalVideoTracks == null) {
            if (other.additionalVideoTracks != null) {
                return false;
            }
        } else if (!this.additionalVideoTracks.equals(other.additionalVideoTracks)) {
            return false;
        }
        // Compares bit patterns, so two NaN frame rates are equal while 0.0 and -0.0 are not.
        if (Float.floatToIntBits(this.frameRate) != Float.floatToIntBits(other.frameRate)) {
            return false;
        }
        if (this.height != other.height) {
            return false;
        }
        if (this.videoAspectRatio != other.videoAspectRatio) {
            return false;
        }
        if (this.videoBitRate != other.videoBitRate) {
            return false;
        }
        if (this.videoCodec != other.videoCodec) {
            return false;
        }
        if (this.width != other.width) {
            return false;
        }
        return true;
    }    
}
