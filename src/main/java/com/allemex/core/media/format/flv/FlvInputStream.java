/*
 * Splits an FLV stream into MediaFrames. readHeaderFrame may run only once; it parses FlvHeader
 * and emits the header as a frame. readMediaFrame then emits one tag per call, by way of
 * getNextTag. getNextTag peeks at the 11-byte tag header to pick a tag subclass, pushes the bytes
 * back with unread, and lets that tag's constructor parse from this stream. Each frame gets the
 * tag bytes plus a 4-byte size trailer, the tag timestamp, the header flag and the key-frame flag.
 * The header flag depends on headerCompatible, which is kept across calls.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.IndexedMediaInputStream;
import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.format.index.MediaIndex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlvInputStream extends IndexedMediaInputStream {

	private static int tagHeaderSize = 11;
	private long tagsRead = 0;
	
	private FlvHeader header;
	
	/**
	 * Starts true and, once any audio or video tag fails the check in readMediaFrame, stays false
	 * for every later frame.
	 */
	private boolean headerCompatible = true;

	public FlvInputStream(FileInputStream origStream, MediaIndex mediaIndex) throws IOException, FlvException {
		super(origStream, mediaIndex);
	}

	public FlvInputStream(InputStream origStream) {
		super(origStream);
	}

	
	@Override
	public MediaFrame readFrame() throws IOException {
		FlvMediaFrame frame = new FlvMediaFrame();
		readFrame(frame);
		return frame;
	}

	public FlvTag getNextTag() throws IOException, FlvException {
		FlvTag tag = null;
		byte[] bytes = new byte[tagHeaderSize];
		
		// Returns null when readFully reports no bytes, which readMediaFrame turns into -1.
		if ((this.readFully(bytes, 0, tagHeaderSize)) <= 0) {
			return null;
		}
		
		byte type = bytes[0];
		// A type byte of 0x44 is rewritten to 18 before the bytes are pushed back, so the tag
		// constructor reads it as a meta tag.
		if (type == 0x44) {
			type = 0x12; // Set the packet to a metadata packet
			bytes[0] = type;
		}

		unread(bytes, 0, tagHeaderSize);
		
		switch(type) {
			case 8:
				tag = new FlvAudioTag(this);
				break;
			case 9:
				tag = new FlvVideoTag(this);
				break;
			case 18:
				tag = new FlvMetaTag(this);
				break;
			default:
				// Tags of any other type become a plain FlvTag.
				tag = new FlvTag(this);
				break;
		}
		
		/* Skip the 4-byte trailer that follows each tag. */
		this.readFully(new byte[4], 0, 4);
		tagsRead++;
		
		return tag;
	}
	

	public FlvHeader getHeader() {
		return header;
	}

	public long getTagsRead() {
		return tagsRead;
	}

	@Override
	protected int readHeaderFrame(MediaFrame mediaFrame) throws IOException {
		int ret = 0;

		try {
			if (header == null) {
				header = new FlvHeader(this);
				byte[] headerBytes = header.getBytes();
				
				byte[] bytes = new byte[headerBytes.length + 4];
				System.arraycopy(headerBytes, 0, bytes, 0, headerBytes.length);
				
				mediaFrame.setBytes(bytes, bytes.length);
				mediaFrame.setTimestamp(0);
				mediaFrame.setHeader(true);
				
				ret = headerBytes.length;
			} else {
				throw new IllegalStateException("Attempted to read header twice");
			}
		} catch (FlvException e) {
			throw new IOException("Error reading FLV header: " + e.getMessage());
		}
		
		return ret;
	}

	@Override
	protected int readMediaFrame(MediaFrame mediaFrame) throws IOException {
		// Cleared first so that frames ending in -1 or 0 carry no bytes from earlier use.
		mediaFrame.setBytes(null, 0);
		int ret = 0;
		
		// Mark first, so a tag whose size field is shorter than its variable header (no body read) can be
		// rewound with reset(). A tag with an empty body is a frame.
		this.mark(32*1024);

		try {
			FlvTag tag = getNextTag();
			
			if (tag == null) {
				return -1;
			}
			
			// A null body leads to a rewind to the mark and a return of 0 with no frame.
			if (tag.bodyBytes == null) {
				reset();
				return 0;
			}
			
			/* Copy the tag and append a 4-byte trailer holding the tag size. */
			byte[] tagBytes = tag.getBytes();
			
			byte[] bytes = new byte[tagBytes.length + 4];
			System.arraycopy(tagBytes, 0, bytes, 0, tagBytes.length);
			
			int size = tagBytes.length;
			
			// The trailer stores the size in its low three bytes and leaves the first trailer byte
			// zero: a 300-byte tag gets 00 00 01 2C. Sizes above 0xFFFFFF lose their high bits.
			bytes[bytes.length-3] = (byte)(size >>> 16  & 0xFF); 
			bytes[bytes.length-2] = (byte)(size >>> 8  & 0xFF); 
			bytes[bytes.length-1] = (byte)(size  & 0xFF); 

			ret = tagBytes.length;

			mediaFrame.setBytes(bytes, bytes.length);
			mediaFrame.setSize(bytes.length);
			mediaFrame.setTimestamp(tag.getTimeStamp());

			if (mediaFrame instanceof FlvMediaFrame) {
				((FlvMediaFrame)mediaFrame).setFlvTag(tag);
			}
			
			// Index 11 is the first body byte after the 11-byte tag header. A video tag must start
			// with 0x17 0x00, and an audio tag with 0xAF 0x00 (AAC, sequence header in
			// FlvAudioTag's terms). Other tag types leave the flag unchanged.
			if (mediaFrame.getBytes()[0] == 9) {
				if ((mediaFrame.getBytes()[11] != 0x17) || (mediaFrame.getBytes()[12] != 0x00)) {
					headerCompatible = false;
				}
			}

			if (mediaFrame.getBytes()[0] == 8) {
				if ((mediaFrame.getBytes()[11] != (byte)0xAF) || (mediaFrame.getBytes()[12] != 0x00)) {
					headerCompatible = false;
				}
			}
			
			mediaFrame.setHeader(headerCompatible);	
			
			if (mediaFrame.getBytes()[0] == 9) {
				// Masking after the shift undoes sign extension. A first body byte of 0x17 gives 1
				// and marks a key frame; 0x27 gives 2 and does not.
				if ((((bytes[11] >>> 4) & 0xF) == 0x01)) {
					mediaFrame.setKeyFrame(true);
				}
			}
		} catch (FlvException e) {
			throw new IOException("Error reading FLV tag: " + e.getMessage());
		}
		
		return ret;
	}

	@Override
	public String getContentType() {
		return "application/flv";
	}

	@Override
	public void setContentType(String contentType) {
		
	}

	@Override
	public boolean isThrottlable() {
		return true;
	}

}
