/*
 * Holds the FLV file header both as fields and as a 9-byte array. The array holds the 3-byte
 * signature, the version byte, the flags byte and the 32-bit offset. Every setter writes its field
 * and the matching bytes, so getBytes always matches the fields it updates. The stream constructor
 * checks the signature and also consumes the 4 bytes after the header, leaving the stream at the
 * first tag.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.MediaInputStream;
import com.allemex.core.media.utils.ByteUtils;

import java.io.IOException;
import java.util.Arrays;

public class FlvHeader {

	/**
	 * 3 signature bytes + 1 version + 1 flags + 4 offset bytes.
	 */
	public static final int HEADER_SIZE = 9;
	/**
	 * Audio is bit 2 of the flags byte and video is bit 0.
	 */
	public static final int FLAG_AUDIO = 4;
	public static final int FLAG_VIDEO = 1;

	private byte[] signature = new byte[] {0x46, 0x4c, 0x56}; /* FLV */
	private byte version = 1;
	private byte flags = 0; 
	/**
	 * Defaults to the header size, so tag data follows right after the header.
	 */
	private int offset = HEADER_SIZE; 
	private byte[] headerBytes;
	
	public FlvHeader() {
		headerBytes = new byte[HEADER_SIZE];
		headerBytes[0] = signature[0];
		headerBytes[1] = signature[1];
		headerBytes[2] = signature[2];
		headerBytes[3] = version;
		headerBytes[4] = flags;
		ByteUtils.intToBytes32(offset, headerBytes, 5, true);
	}
	
	/**
	 * Package-private; FlvInputStream.readHeaderFrame calls it on the first header read.
	 */
	FlvHeader(MediaInputStream stream) throws IOException, FlvException {

		byte[] hdrBytes = new byte[HEADER_SIZE];
		// A negative count from readFully means end of stream.
		if (stream.readFully(hdrBytes, 0, HEADER_SIZE) < 0) {
			throw new IOException("EOF on FLV stream");
		}
		if ((hdrBytes[0] != 0x46) || (hdrBytes[1] != 0x4c) || (hdrBytes[2] !=  0x56)) {
			throw new FlvException("Invalid FLV signature: " + hdrBytes.toString());
		}

		signature[0] = hdrBytes[0];
		signature[1] = hdrBytes[1];
		signature[2] = hdrBytes[2];
		version = hdrBytes[3];
		flags = hdrBytes[4];
		offset = ByteUtils.bytesToInt32(hdrBytes, 5, true);
		
		// Keeps the array as read, so getBytes returns the header bytes exactly as they were read.
		headerBytes = hdrBytes;
		
		/* Skip the 4 bytes that follow the header. */
		stream.readFully(new byte[4], 0, 4);
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
		headerBytes[4] = this.flags;
	}

	public void setVideo(boolean video) {
		byte val = flags;
		// Changes only the video bit: flags 0x04 becomes 0x05 with true, and stays 0x04 with
		// false.
		setFlags(video ? (byte)(val | FLAG_VIDEO) : (byte)(val & ~FLAG_VIDEO));
	}

	public void setAudio(boolean audio) {
		byte val = flags;
		setFlags(audio ? (byte)(val | FLAG_AUDIO) : (byte)(val & ~FLAG_AUDIO));
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
		ByteUtils.intToBytes32(this.offset, headerBytes, 5, true);
	}

	public byte[] getSignature() {
		return signature;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
		headerBytes[3] = this.version;
	}
	
	public boolean hasAudio() {
		return (flags & FLAG_AUDIO) != 0;
	}

	public boolean hasVideo() {
		return (flags & FLAG_VIDEO) != 0;
	}
	
	public int getSize() {
		return headerBytes.length;
	}

	public byte[] getBytes() {
		// Returns the internal array itself, not a copy.
		return headerBytes;
	}

	@Override
	public String toString() {
		return "FlvHeader [" +
				   "signature=" + Arrays.toString(signature) + 
				   ", version=" + version + 
				   ", flags=" + flags + 
				   ", offset=" + offset + 
				   ", headerBytes=" + Arrays.toString(headerBytes) + "]";
	}

	
	
	
}
