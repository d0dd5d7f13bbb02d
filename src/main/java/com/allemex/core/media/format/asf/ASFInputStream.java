/*
 * Turns an ASF stream into media frames by delegating byte extraction to ASFBitStream. One 16 KiB
 * buffer is reused for every frame, and frames are timestamped with a running millisecond total.
 * The header arrives through readMediaFrame as the first frame, not through readHeaderFrame.
 */
package com.allemex.core.media.format.asf;

import com.allemex.core.media.format.IndexedMediaInputStream;
import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.format.index.MediaIndex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ASF Inputstream creates media frames from ASF streams
 */
public class ASFInputStream extends IndexedMediaInputStream {
	
	private String contentType;
	private ASFBitStream bitStream;
	private long timestamp = 0;
	private byte[] buffer = new byte[16*1024];
	
	@Override
	public boolean isThrottlable() {
		return true;
	}
	
	public ASFInputStream(FileInputStream in, MediaIndex mediaIndex) {
		super(in, mediaIndex);
		bitStream = new ASFBitStream(in);
	}
	
	public ASFInputStream(InputStream in) {
		super(in);
		bitStream = new ASFBitStream(in);
	}
	
	@Override
	protected int readHeaderFrame(MediaFrame headerFrame) throws IOException {
		
		return 0;
		
	}

	@Override
	protected int readMediaFrame(MediaFrame mediaFrame) throws IOException {
		
		try {
			int bytesRead = bitStream.getFrameBytes(buffer);
			// Time is accumulated in units of 1/100000 ms so fractional packet durations are not
			// lost. For example, 100 ms per packet adds 10,000,000 on each call.
			timestamp = (long) (timestamp + bitStream.getMS_per_frame() * 100000.0);
			mediaFrame.setBytes(buffer, bytesRead);
			// Dividing by 100000 turns the running total back into whole milliseconds.
			mediaFrame.setTimestamp(timestamp/100000);
			return bytesRead;
		} catch (ASFBitstreamException e) {
			throw new IOException("BitstreamException: "+e.getMessage());
		}
	}
	
	public float getFrameMillis() {
		return bitStream.getMS_per_frame();
	}

	@Override
	public String getContentType() {
		return contentType;
	}
	
	@Override
	public void setContentType(String mimeType) {
		this.contentType = mimeType;
	}
}
