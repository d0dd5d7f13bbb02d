package com.allemex.core.media.format;

/**
 * The media format class
 * 
 * 
 */
public abstract class MediaFormat implements Cloneable {

    /**
     * The media type
     */
    public enum MediaType {

        /**
         * Audio format
         */
        AUDIO,
        
        /**
         * Video format
         */
        VIDEO,
        
        /**
         * Image format
         */
        IMAGE,
    };
    
    /**
     * The media container
     */
    private Container container = Container.UNKNOWN;

    /**
     * The size of the media. If not known then the value is 0.
     */
    private int size;

    
    /**
     * @return the container
     */
    public Container getContainer() {
        
        return this.container;
    }


    /**
     * @param format the container to set
     */
    public void setContainer(final Container format) {
        
        this.container = format;
    }


    /**
     * @return the fileExtension
     */
    public String getFileExtension() {
        
        // Dereferences the container, so after setContainer(null) this and getContentType throw
        // NullPointerException.
        return this.container.getExtension();
    }


    /**
     * @return the contentType
     */
    public String getContentType() {
        
        return this.container.getContentType();
    }


    /**
     * @param size the size to set
     */
    public void setSize(final int size) {
        
        // Zero means the size is unknown. The value takes part in equals and hashCode.
        this.size = size;
    }


    /**
     * @return the size
     */
    public int getSize() {
        
        return this.size;
    }

    
    /**
     * @return the mediaType
     */
    public abstract MediaType getMediaType();
    
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        
        final int prime = 31;
        int result = 1;
        // Only container and size are hashed, the same two fields equals compares, so equal
        // formats hash alike.
        result = prime * result + ((container == null) ? 0 : container.hashCode());
        result = prime * result + size;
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
        if (obj == null) {
            return false;
        }
        // Exact class match: a subclass instance is never equal to an instance of another class,
        // even with the same container and size.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MediaFormat other = (MediaFormat) obj;
        // Reference comparison, which also treats two null containers as equal.
        if (container != other.container) {
            return false;
        }
        if (size != other.size) {
            return false;
        }
        return true;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        
        return "MediaFormat [container=" + container + ", size=" + size + "]";
    }
}
