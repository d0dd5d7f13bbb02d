package com.allemex.core.media.format;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Media input stream as abstract base for all media input streams.
 * 
 * 
 */
public abstract class MediaInputStream extends InputStream {
    
    /**
     * The source input stream
     */
    private InputStream source;
    
    /**
     * The pushback input stream from the source input stream
     */
    private PushbackInputStream pushback;
    
    /**
     * The buffer
     */
    private byte[] buffer;

    /**
     * The seek done flag
     */
    private boolean seekDone = false;

    /**
     * The header read flag
     */
    private boolean headerRead = false;
    
    /**
     * The end of stream flag
     */
    private boolean eof = false;
    
    /**
     * The current frame index
     */
    private long frameIndex;
    
    
    /**
     * The constructor
     * 
     * @param mediaStream The media stream
     */
    public MediaInputStream(final InputStream mediaStream) {
        
        super();
        this.source = mediaStream;
        // Every read, skip and available call goes through this pushback stream, so bytes returned
        // with unread are seen again first. Up to 0x4000 (16384) bytes can be pushed back before
        // unread throws IOException. setSeekDone later replaces this stream with one of the same
        // pushback size.
        this.pushback = new PushbackInputStream(mediaStream, 0x4000);
    }

    
    /**
     * Closes the media input stream and related resources
     * 
     * @throws IOException
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        
        try {
            
            // Closing the pushback stream also closes the source stream it wraps. super.close runs
            // in finally, so it is reached even if that close throws.
            if (this.pushback != null) {
                this.pushback.close();
            }
        } finally {

            super.close();
        }
    }

    
    /**
     * @return the headerRead
     */
    protected boolean isHeaderRead() {
        
        return this.headerRead;
    }

    
    /**
     * @param headerRead the headerRead to set
     */
    protected void setHeaderRead(final boolean headerRead) {
        
        this.headerRead = headerRead;
    }
    
    
    /**
     * Returns a buffer of the specified size
     * 
     * @param requestedSize The requested size of the buffer
     * @return the byte data buffer
     */
    protected byte[] requestBuffer(final int requestedSize) {
        
        /**
         * The initial buffer size
         */
        final int INITIAL_BUFFER_SIZE = 0x4000;
        
        /**
         * The maximum buffer size
         */
        final int MAX_BUFFER_SIZE = 0x80000;

        // Returns the single shared buffer, grown when it is smaller than requestedSize. The array
        // may be longer than requested, and a later call may replace it with a bigger one, so
        // callers should not keep the old reference across calls.
        byte[] b;
        
        // Reallocate buffer if needed
        if ((this.buffer == null) || (this.buffer.length < requestedSize)) {

            // The new buffer size
            int newSize;
            
            // Requests above 0x80000 (524288) bytes are rejected before anything is allocated, and
            // the current buffer stays as it was.
            if (requestedSize > MAX_BUFFER_SIZE) {
                
                throw new IllegalArgumentException("Invalid buffer size specified (requested: " + requestedSize + " max: " + MAX_BUFFER_SIZE);
            }
            

            // The buffer is available and the requested size is at least the initial size
            if ((this.buffer != null) && (requestedSize >= INITIAL_BUFFER_SIZE)) {
                
                // Increase the buffer size by factor 2
                newSize = this.buffer.length * 2;
            } else {
                
                // The first allocation is at least 0x4000 (16384) bytes, so an existing buffer is
                // never smaller than that.
                newSize = INITIAL_BUFFER_SIZE;
            }
            
            // Maybe further increase the buffer size to be able to fit the requested buffer size
            while (newSize < requestedSize) {
                
                // Doubling keeps the size a power of two. Example: no buffer and requestedSize
                // 40000 gives 16384, then 32768, then 65536; a 16384-byte buffer and requestedSize
                // 20000 gives 32768.
                newSize *= 2;
            }

            // Never exceed the max buffer size
            if (newSize > MAX_BUFFER_SIZE) {
                
                newSize = MAX_BUFFER_SIZE;
            }
            
            // Allocate the new buffer and copy over the current buffer if available
            b = new byte[newSize];
            // The whole old array is copied, so data written by earlier callers survives a grow.
            if (this.buffer != null) {

                // Copy over the current content
                System.arraycopy(this.buffer, 0, b, 0, this.buffer.length);
            }
            
            // Set the newly allocated buffer
            this.buffer = b;
        }
        
        return this.buffer;
    }

    
    /**
     * Reads the next byte of data from the input stream. The value byte is
     * returned as an int in the range 0 to 255. If no byte is available because
     * the end of the stream has been reached, the value -1 is returned. This
     * method blocks until input data is available, the end of the stream is detected,
     * or an exception is thrown.
     *
     * @return     the next byte of data, or <code>-1</code> if the end of the stream is reached.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public int read() throws IOException {
        
        return this.pushback.read();
    }


    /**
     * Reads up to <code>b.length</code> bytes of data from this input stream into an array
     * of bytes. This method blocks until some input is available.
     *
     * @param      b   the buffer into which the data is read.
     * @return     the total number of bytes read into the buffer, or
     *             <code>-1</code> if there is no more data because the end of
     *             the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public int read(final byte[] b) throws IOException {
        
        return this.pushback.read(b);
    }


    /**
     * Returns an estimate of the number of bytes that can be read (or skipped
     * over) from this input stream without blocking by the next invocation of a
     * method for this input stream. The next invocation might be the same
     * thread or another thread. A single read or skip of this many bytes will
     * not block, but may read or skip fewer bytes.
     *
     * @return     an estimate of the number of bytes that can be read (or
     *             skipped over) from this input stream without blocking.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public int available() throws IOException {
        
        return this.pushback.available();
    }


    /**
     * Marks the current position in this input stream. A subsequent call to
     * the <code>reset</code> method repositions this stream at the last marked
     * position so that subsequent reads re-read the same bytes.
     * <p>
     * The <code>readlimit</code> arguments tells this input stream to allow
     * that many bytes to be read before the mark position gets invalidated.
     *
     * @param   readlimit   the maximum limit of bytes that can be read before
     *        the mark position becomes invalid.
     * @see        java.io.InputStream#reset()
     */
    @Override
    public synchronized void mark(final int readlimit) {
        
        // PushbackInputStream does not support mark: mark does nothing, markSupported returns
        // false and reset throws IOException.
        this.pushback.mark(readlimit);
    }


    /**
     * Tests if this input stream supports the <code>mark</code> and
     * <code>reset</code> methods.
     *
     * @return  <code>true</code> if this stream type supports the
     *          <code>mark</code> and <code>reset</code> method;
     *          <code>false</code> otherwise.
     * @see     java.io.InputStream#mark(int)
     * @see     java.io.InputStream#reset()
     */
    @Override
    public boolean markSupported() {
        
        return this.pushback.markSupported();
    }


    /**
     * Reads up to <code>len</code> bytes of data from this input stream into an
     * array of bytes. If <code>len</code> is not zero, the method blocks until some
     * input is available; otherwise, no bytes are read and <code>0</code> is
     * returned.
     *
     * @param      b     the buffer into which the data is read.
     * @param      off   the start offset in the destination array <code>b</code>
     * @param      len   the maximum number of bytes read.
     * @return     the total number of bytes read into the buffer, or
     *             <code>-1</code> if there is not more data because the end of
     *             the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.InputStream#read()
     */
    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        
        return this.pushback.read(b, off, len);
    }


    /**
     * Fully reads up to <code>len</code> bytes of data from this input stream
     * into an array of bytes. The method blocks until the number of requested
     * bytes has been read or the end of the stream is reached. If no bytes are
     * read <code>-1</code> is returned. After the end of the stream has been
     * reached the next call returns <code>-1</code>.
     *
     * @param      b     the buffer into which the data is read.
     * @param      off   the start offset in the destination array <code>b</code>
     * @param      len   the maximum number of bytes read.
     * @return     the total number of bytes read into the buffer, or
     *             <code>-1</code> if no bytes have been read.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.InputStream#read()
     */
    public int readFully(final byte[] b, final int off, final int len) throws IOException {

        // The read length
        int readLen = 0;
        // Loops because a single read may return fewer bytes than asked for. Returns the number of
        // bytes read, or -1 if none were read, which includes a len of 0.
        int nextReadLen;
        int rc = -1;
        
        // Check if eof has been reached
        if (!this.eof) {

            // Read until requested length has been reached
            while (readLen < len) {
                
                // Read up to the remaining requested length
                nextReadLen = read(b, off + readLen, len - readLen);
                
                // If < 0 EOF has been reached
                if (nextReadLen < 0) {

                    // Remembers end of stream so the next call returns -1 without reading.
                    // Example: len 100 with 60 bytes left returns 60, and the next call returns
                    // -1.
                    this.eof = true;
                    break;
                } else {
                    
                    readLen += nextReadLen;
                }
            }
            
            if (readLen > 0) {

                rc = readLen;
            }
        } else {
            
            // The flag is cleared after -1 has been reported once, so the call after that reads
            // from the stream again.
            this.eof = false;
        }
        
        return rc;
    }


    /**
     * Repositions this stream to the position at the time the
     * <code>mark</code> method was last called on this input stream.
     *
     * @exception  IOException  if the stream has not been marked or if the
     *               mark has been invalidated.
     * @see        java.io.InputStream#mark(int)
     */
    @Override
    public synchronized void reset() throws IOException {
        
        this.pushback.reset();
    }


    /**
     * Skips over and discards <code>n</code> bytes of data from this input
     * stream. The <code>skip</code> method may, for a variety of reasons, end
     * up skipping over some smaller number of bytes, possibly <code>0</code>.
     * The actual number of bytes skipped is returned.
     *
     * @param      n   the number of bytes to be skipped.
     * @return     the actual number of bytes skipped.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public long skip(final long n) throws IOException {
        
        // PushbackInputStream skips pushed-back bytes first, then bytes of the source.
        return this.pushback.skip(n);
    }

    
    /**
     * Pushes back an array of bytes into this input stream.
     * 
     * @param data the data to unread
     * @throws IOException if there is not enough room in the pushback buffer
     */
    public void unread(final byte[] data) throws IOException {
        
        // The next read returns data[0] first. Pushing back more bytes than there is free pushback
        // space throws IOException.
        this.pushback.unread(data);
    }
    
    /**
     * Pushes back a portion of an array of bytes into this input stream.
     * 
     * @param data the data to unread
     * @param off the start offset of the data
     * @param len the number of bytes to unread
     * @throws IOException if there is not enough room in the pushback buffer
     */
    public void unread(final byte[] data, final int off, final int len) throws IOException {
        
        this.pushback.unread(data, off, len);
    }

    
    /**
     * Pushes back a byte of data into this input stream.
     * 
     * @param value the byte value to unread
     * @throws IOException if there is not enough room in the pushback buffer
     */
    public void unread(final byte value) throws IOException {
        
        // Only the low eight bits are kept, so a negative byte reads back as a value from 128 to
        // 255.
        this.pushback.unread(value);
    }

    
    /**
     * Returns the content type of the media stream
     * 
     * @return the content type or null if it is unknown
     */
    public abstract String getContentType();


    /**
     * Sets the content type of the media stream
     * 
     * @param value the content type
     */
    public abstract void setContentType(String value);

    
    /**
     * Returns true if the media input stream allows time stamps to be set
     * for whole frames and if throttling of the stream is possible.
     * 
     * @return true of the media input stream allows to throttle using frame based time stamps
     */
    public abstract boolean isThrottlable();


    /**
     * Returns true if the temporal order of media frames is guaranteed and therefore
     * this order can be indexed.
     * 
     * @return true if the order of frames is guaranteed and can be indexed
     */
    public abstract boolean isIndexable();

    
    /**
     * Returns true if the index for this media stream is done already
     * 
     * @return true is the index for this media stream is done already
     */
    public abstract boolean isIndexed();
    

    /**
     * Returns true if seeking is supported
     * 
     * @return true if seeking is supported
     */
    public abstract boolean isSeekable();
    

    /**
     * Reads the header (first) frame of the media stream.
     * 
     * @param frame The media frame to read the header frame into. The media frame 
     *              needs to be empty before being passed into this routine.
     * @return the response code. If value is negative then an error code. If positive then the number of bytes written
     * @throws IOException
     */
    protected abstract int readHeaderFrame(final MediaFrame frame) throws IOException;


    /**
     * Reads the next media (not header) frame of the media stream.
     * 
     * @param frame The media frame to read the next frame into. The media frame 
     *              needs to be empty before being passed into this routine.
     * @return the response code. If value is negative then an error code. If positive then the number of bytes written
     * @throws IOException
     */
    protected abstract int readMediaFrame(final MediaFrame frame) throws IOException;

    
    /**
     * Reads the next frame of the media input stream, starting with the header frame
     * 
     * @return the media frame
     * @throws IOException if no frame can be read or another IO error occurs
     */
    public MediaFrame readFrame() throws IOException {
        
        // The return code of readFrame(frame) is dropped here; callers that need an error code
        // should use the other overload.
        MediaFrame frame = new MediaFrame();
        
        readFrame(frame);
        
        return frame;
    }
    

    /**
     * Tries to read the next frame data of the specified frame and updates respective frame 
     * properties with read data like time stamp, keyframe etc.. If header frame has not been read yet then
     * it is read.
     * 
     * @param frame The media frame to read into
     * @return the response code. If value is negative then an error code. If positive then the number of bytes written
     * @throws IOException if no frame can be read or another IO error occurs
     */
    public int readFrame(final MediaFrame frame) throws IOException {

        int rc = 0;
        
        // Clear the frame in case it contains data
        frame.reset();
        
        // The header frame is read only on the first call. The flag and frameIndex advance
        // whatever readHeaderFrame returns, so a failed header read is not tried again.
        if (!this.headerRead) {

            // Read the header 
            rc = readHeaderFrame(frame);
            
            // Set the header read flag and increase the current frame index
            this.headerRead = true;
            this.frameIndex++;
        }
        
        // A zero result from the header read lets the same call go on to read a media frame into
        // the same frame object. A positive or negative header result is returned as is.
        if (rc == 0) {

            // Read next media frame
            rc = readMediaFrame(frame);
            
            // Increase frame index
            if (rc > 0) {
                
                // Only positive results count, so zero or error codes leave the index unchanged.
                this.frameIndex++;
            }
        }
        
        return rc;
    }
    
    
    /**
     * Seeks to the specified time position in milliseconds.
     * 
     * @param seekToMillis the time to seek to
     * @throws IOException if seek is not supported
     */
    public void seekTo(final int seekToMillis) throws IOException {
        
        // Seeking is not supported by default
        throw new IOException("seek not supported");
    }

    
    /**
     * @return the seekDone
     */
    protected boolean isSeekDone() {
        
        return this.seekDone;
    }

    
    /**
     * @param seekDone the seekDone to set
     */
    protected void setSeekDone(final boolean seekDone) {
        
        // Only the change from false to true replaces the pushback stream. Bytes still held in the
        // old pushback buffer are dropped, and the new stream can push back 0x4000 bytes, as the
        // first one could. The old stream is not closed, since that would close the
        // shared source.
        if (!this.seekDone && seekDone) {
            
            // Once a seek has been done reset the pushback stream
            this.pushback = new PushbackInputStream(this.source, 0x4000);
        }
        this.seekDone = seekDone;
    }

    
    /**
     * Returns the current frame index which is the number of frames read so far,
     * including the header frame.
     * 
     * @return the frameIndex
     */
    public long getFrameIndex() {
        
        return this.frameIndex;
    }
}
