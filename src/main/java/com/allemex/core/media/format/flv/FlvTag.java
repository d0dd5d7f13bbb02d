package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.MediaInputStream;
import com.allemex.core.media.utils.ByteUtils;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Basic FLV file format object
 * 
 * 
 */
public class FlvTag implements Cloneable {

    /**
     * Bytes 0 type, 1-3 body size, 4-7 timestamp. Bytes 8-10 are never interpreted, and a rebuilt
     * header leaves them zero.
     */
    protected static final int FIXED_HEADER_SIZE = 11;

    public static final byte TYPE_AUDIO = 8;
    public static final byte TYPE_VIDEO = 9;
    public static final byte TYPE_META = 18;
    public static final byte TYPE_CACHEABLE_META = 68;

    protected byte type = 0;
    protected int bodySize = 0;
    protected int timeStamp = 0; // milliseconds

    protected byte[] headerBytes;
    protected byte[] bodyBytes;


    /**
     * Used by subclasses that build tags instead of reading them. headerBytes starts null, so
     * getHeader builds one from the fields.
     */
    protected FlvTag() {
}

    /**
     * Constructor that reads the tag from the given stream
     * 
     * @param in input stream
     */
    public FlvTag(MediaInputStream in) throws IOException, FlvException {
	byte[] aHeader = new byte[FIXED_HEADER_SIZE];
        // A negative count from readFully is taken as end of stream.
        if(in.readFully(aHeader, 0, aHeader.length) < 0)
            throw new EOFException();
	this.type = aHeader[0];

	// BodySize is 24 bits (3 bytes)
	this.bodySize = ByteUtils.bytesToInt24(aHeader, 1, true);

	// TimeStamp is 32 bits: lower 24 bits in bytes 4-6, upper 8 bits in byte 7
	this.timeStamp = (aHeader[6] & 0xff)
		| ((aHeader[5] & 0xff) << 8)
		| ((aHeader[4] & 0xff) << 16)
		| ((aHeader[7] & 0xff) << 24);

	// read variable header bits if present
	byte[] vHeader = readVariableTagHeader(in);
	// The size field counts the variable header too. An AVC video tag with a size field of 100 and
	// a 5-byte variable header ends with bodySize 95.
	if (vHeader != null) {
	    byte[] header = new byte[aHeader.length + vHeader.length];
	    System.arraycopy(aHeader, 0, header, 0, aHeader.length);
	    System.arraycopy(vHeader, 0, header, aHeader.length, vHeader.length);
	    this.headerBytes = header;
	    // reduce bodySize according to the variable header size
	    this.bodySize -= vHeader.length;
	} else {
	    // The header is kept as read, so getHeader returns these bytes until a setter invalidates
	    // them.
	    this.headerBytes = aHeader;
	}

	// read body
	readTagBody(in);
    }

    /**
     * Copy constructor 
     * @param tag FlvTag instance
     */
    public FlvTag(FlvTag tag) {
        this.type = tag.type;
        this.bodySize = tag.bodySize;
        this.timeStamp = tag.timeStamp;
        // Arrays are shared, not copied as in clone(), so writes into one tag's buffers show in
        // the other.
        this.headerBytes = tag.headerBytes;
        this.bodyBytes = tag.bodyBytes;
    }

    /**
     * Reset tag to the initial state
     */
    public void reset() {
        // type is left unchanged.
        this.bodySize = 0;
        this.timeStamp = 0;
        this.headerBytes = null;
        this.bodyBytes = null;
    }

    /**
     * Override with custom behavior
     * 
     * @param in
     * @return null by default
     */
    protected byte[] readVariableTagHeader(MediaInputStream in) throws IOException, FlvException {
	return null;
    }

    /**
     * Set the tag body from the file input
     */
    protected void readTagBody(MediaInputStream in) throws IOException, FlvException {
	// A negative bodySize, as when the size field is smaller than the variable header, is clamped
	// to 0. Nothing is read and bodyBytes stays null until getBody fills it.
	if (bodySize < 0) {
	    bodySize = 0;
	} else {
	    bodyBytes = new byte[bodySize];
            if(bodySize > 0 && in.readFully(bodyBytes, 0, bodySize) < 0) {
                throw new EOFException();
            }
	}
    }

    /**
     * Tag header size
     * 
     * @return int header size
     */
    public int getHeaderSize() {
	// Like getHeader, this builds a header from the fields when none is held.
	return getHeader().length;
    }

    public byte[] getHeader() {
	// The rebuilt header is not stored, so every call after invalidation builds a new array.
	return this.headerBytes == null ? getHeaderBytes() : this.headerBytes;
    }

    protected void setHeader(byte[] header) {
	this.headerBytes = header;
    }

    protected byte[] getHeaderBytes() {
	byte[] head = null;
	byte[] variableHeader = getVariableHeaderBytes();
	if (variableHeader != null) {
	    head = new byte[FIXED_HEADER_SIZE + variableHeader.length];
	} else {
	    head = new byte[FIXED_HEADER_SIZE];
	}

        head[0] = getType();

	// Size may have altered
	ByteUtils.intToBytes24(getBodySize() + (head.length - FIXED_HEADER_SIZE), head, 1, true);

	// Append the timestamp
	int time = getTimeStamp();
	// Inverse of the constructor's decoding: byte 7 holds the top 8 bits, so timestamp 0x04010203
	// is written as 01 02 03 04 in bytes 4-7.
	head[7] = (byte) ((time >>> 24) & 0xff);
	head[4] = (byte) ((time >>> 16) & 0xff);
	head[5] = (byte) ((time >>> 8) & 0xff);
	head[6] = (byte) (time & 0xff);

	if (variableHeader != null) {
            System.arraycopy(variableHeader, 0, head, FIXED_HEADER_SIZE, variableHeader.length);
	}

	return head;
    }

    /**
     * Returns the variable part of the header as a byte array
     * @return a byte array
     */
    protected byte[] getVariableHeaderBytes() {
	return null;
    }

    /**
     * Should override this for proper caching behavior. Here to make sure we return something.
     * @return byte[] body bytes
     */
    public byte[] getBody() {
	// A null body is filled from getBodyBytesInternal and kept.
	if (bodyBytes == null)
	    setBody(getBodyBytesInternal());
	return bodyBytes;
    }

    /**
     * Get the tag body bytes. Subclasses with variable body information should override this
     * method for proper cache behavior. The default implementation returns an empty byte array.
     * <p>
     * The implementation should return a reference to the internal data as quickly as possible and
     * subclasses should <em>never</em> return null.
     * 
     * @return byte[] body bytes
     */
    protected byte[] getBodyBytesInternal() {
	return new byte[0];
    }

    /**
     * Sets the body byte array.  Override and set body size.
     * @param body body byte array
     */
    public void setBody(byte[] body) {
	// Keeps the caller's array without copying. body must be non-null.
	this.bodyBytes = body;
	setBodySize(body.length);
    }

    /**
     * Sets the body byte array with an offset and length.  Override and set body bytes and size.
     * @param body body byte array
     * @param offset offset in the body byte array
     * @param length length of the body to use
     */
    public void setBody(byte[] body, int offset, int length) {
        // A whole array is shared with the caller and a slice is copied. bodySize is set directly,
        // so an overridden setBodySize is not called here.
        if(offset == 0 && length == body.length) {
            // no copy needed
            this.bodyBytes = body;
            this.bodySize = length;
        } else {
            byte[] newBody = new byte[length];
            System.arraycopy(body, offset, newBody, 0, length);
            this.bodyBytes = newBody;
            this.bodySize = length;
        }
    }

    /**
     * Body size to use
     * @return int body size
     */
    public int getBodySize() {
	// Reading the size can also populate the body.
	if (bodyBytes == null)
	    setBody(getBodyBytesInternal());
	return bodySize;
    }

    /**
     * Set the body size
     * 
     * @param size body size
     */
    public void setBodySize(int size) {
	this.bodySize = size;
    }

    /**
     * Get the tag header and body bytes
     * @return byte array
     */
    public byte[] getBytes() {
        byte[] hbytes = getHeader();
        int hsize = hbytes.length;

        // Body
        byte[] bbuf = getBody();
        // Copies bodySize bytes, so bodySize must not exceed the body array length.
        int bsize = getBodySize();

        byte[] buf = new byte[hsize + bsize];

        // Copy the header bytes
        System.arraycopy(hbytes, 0, buf, 0, hsize);

        // Copy the body bytes
        System.arraycopy(bbuf, 0, buf, hsize, bsize);

	return buf;
    }

    /**
     * Returns the size of this tag (header + body)
     * 
     * @return representation of tag size
     */
    public int getSize() {
	// Uses the body array length rather than bodySize.
	return getHeader().length + getBody().length;
    }

    public int getTimeStamp() {
	return this.timeStamp;
    }

    public void setTimeStamp(int timestamp) {
        this.timeStamp = timestamp;

        // force getBytes to create a new header
        invalidateHeader();
    }

    public byte getType() {
	return this.type;
    }

    public void setType(byte type) {
        this.type = type;

        // force getBytes to create a new header
        invalidateHeader();
    }

    @Override
    public String toString() {
        return "FlvTag [type=" + type + ", bodySize=" + bodySize + ", timeStamp=" + timeStamp + ", headerBytes="
                + Arrays.toString(headerBytes) + ", bodyBytes=" + Arrays.toString(bodyBytes) + "]";
    }

    protected void invalidateHeader() {
        headerBytes = null;
    }

    /**
     * After this, getBody and getBodySize refill from getBodyBytesInternal, and getHeader rebuilds
     * the header with the new body size.
     */
    protected void invalidateBody() {
        bodyBytes = null;
        bodySize = 0;
        invalidateHeader();
    }

    @Override
    public FlvTag clone() {
        try {
            FlvTag clone = (FlvTag) super.clone();
            // copy the byte arrays so the clone does not share them
            clone.headerBytes = (headerBytes == null) ? null : headerBytes.clone();
            clone.bodyBytes = (bodyBytes == null) ? null : bodyBytes.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            // not possible
            throw new AssertionError();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the cached arrays, so the value changes when a header is invalidated or a body is
        // filled. Don't mutate a tag while it is a hash key.
        result = prime * result + Arrays.hashCode(bodyBytes);
        result = prime * result + bodySize;
        result = prime * result + Arrays.hashCode(headerBytes);
        result = prime * result + timeStamp;
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof FlvTag))
            return false;
        FlvTag other = (FlvTag) obj;
        // Compares cached arrays rather than getHeader() and getBody(). A tag with an invalidated
        // header differs from one still holding the same bytes.
        if (!Arrays.equals(bodyBytes, other.bodyBytes))
            return false;
        if (bodySize != other.bodySize)
            return false;
        if (!Arrays.equals(headerBytes, other.headerBytes))
            return false;
        if (timeStamp != other.timeStamp)
            return false;
        if (type != other.type)
            return false;
        return true;
    }
}
