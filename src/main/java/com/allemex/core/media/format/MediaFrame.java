package com.allemex.core.media.format;

/**
 * Represents one frame of media data including additional information like timestamps.
 * 
 * 
 */
public class MediaFrame {

    /**
     * The frame data
     */
    private byte[] bytes;
    
    /**
     * The timestamp
     */
    private long timestamp;
    
    /**
     * The size of the frame
     */
    private int size = 0;
    
    /**
     * The flag indicating key frames
     */
    private boolean keyFrame = false;
    
    /**
     * The flag indicates a header frame
     */
    private boolean header = false;

    
    /**
     * The default constructor 
     */
    public MediaFrame() {

    }

    
    /**
     * The extended constructor 
     * 
     * @param bytes The frame data
     * @param timestamp The timestamp
     */
    public MediaFrame(final byte[] bytes, final long timestamp) {

        // The size stays 0 here. Use setBytes or setSize to record a size alongside the array.
        this.bytes = bytes;
        this.timestamp = timestamp;
    }

    
    /**
     * Resets the frame
     */
    public void reset() {
        
        // readFrame calls this before every read, so each field, including the array reference,
        // starts out cleared.
        this.bytes = null;
        this.timestamp = 0;
        this.size = 0;
        this.keyFrame = false;
        this.header = false;
    }
    
    
    /**
     * @return the header
     */
    public boolean isHeader() {
        
        return this.header;
    }

    
    /**
     * @param header the header to set
     */
    public void setHeader(final boolean header) {
        
        this.header = header;
    }

    
    /**
     * @return the keyFrame
     */
    public boolean isKeyFrame() {
      
        return this.keyFrame;
    }

    
    /**
     * @param keyFrame the keyFrame to set
     */
    public void setKeyFrame(final boolean keyFrame) {
        
        this.keyFrame = keyFrame;
    }

    
    /**
     * @return the bytes
     */
    public byte[] getBytes() {
        
        // Returns the stored array itself, not a copy. Its length need not equal getSize().
        return this.bytes;
    }

    
    /**
     * @param bytes the bytes to set
     * @param size the size of the frame
     */
    public void setBytes(final byte[] bytes, int size) {
        
        // The array and size are stored as given, without checking that size fits the array
        // length.
        this.bytes = bytes;
        this.size = size;
    }

    
    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        
        return this.timestamp;
    }


    /**
     * @return the size
     */
    public int getSize() {
        
        return this.size;
    }


    /**
     * @param size the size to set
     */
    public void setSize(int size) {
        
        this.size = size;
    }


    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(final long timestamp) {
        
        this.timestamp = timestamp;
    }
    
    

}
