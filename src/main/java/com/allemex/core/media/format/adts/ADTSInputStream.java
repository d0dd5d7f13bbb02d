/*
 * Reads ADTS audio one frame per call. Each call reads a seven-byte header, parses it with
 * ADTSHeader, then reads the rest of the frame using the header's frame length. Frame duration is
 * recomputed from each header's sampling index and used to timestamp frames by their index.
 */
package com.allemex.core.media.format.adts;

import com.allemex.core.media.format.GenericMediaInputStream;
import com.allemex.core.media.format.MediaFrame;

import java.io.IOException;
import java.io.InputStream;

/**
 * ADTS Input stream creates media frames from ADTS streams
 */
public class ADTSInputStream extends GenericMediaInputStream {
	
	private static int headerSize = 7;
	
	/**
	 * This duration is used until a header with an index below 13 is read; an index of 13 or more
	 * keeps the previous value.
	 */
	private float frameMillis = 46.43991f;
	
	private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
	
	/**
	 * ADTS Inputstream constructor. 
	 * The ADTS frame interval is derived from the sampling rate in the header.
	 */
	public ADTSInputStream(InputStream in) {
		super(in);
	}

	@Override
	protected int readMediaFrame(MediaFrame mediaFrame) throws IOException {
		
		int bytesRead = -1;
		byte[] bytes = new byte[headerSize]; //reading the ADTS header
		
		if (readFully(bytes, 0, headerSize) != -1)
		{
			//sync byte should be in the header
			if (bytes[0] != (byte)0xff) throw new IOException("Cannot find sync byte in header");
			
			ADTSHeader header;
			try {
				header = new ADTSHeader(bytes);
			} catch (InvalidADTSHeaderException e) {
				//if the ADTS header is invalid, just skip this frame
				mediaFrame.setBytes(new byte[]{}, 0);
				return 0;
			}
			
			int sampleRateIndex = header.getSampling_freq_index();
			if (sampleRateIndex < SAMPLE_RATES.length) {
				// For example, index 4 maps to 44100 Hz, giving 1024000 / 44100 ≈ 23.22 ms per
				// frame.
				frameMillis = 1024000f / SAMPLE_RATES[sampleRateIndex];
			}
			
			byte[] frame = new byte[header.getAac_frame_length()];
			// The body is read after the header slot, then the header bytes are copied in front,
			// so the array holds the complete ADTS frame.
			readFully(frame, headerSize, header.getAac_frame_length()-headerSize);
			
			System.arraycopy(bytes, 0, frame, 0, headerSize);
			
			mediaFrame.setBytes(frame, header.getAac_frame_length());
			// The timestamp is the frame index times the current duration, which assumes every
			// earlier frame had that same duration.
			mediaFrame.setTimestamp((long)(getFrameIndex() * getFrameMillis()));
			mediaFrame.setHeader(false);
			mediaFrame.setKeyFrame(false); /* do not use key frames with ADTS */
			
			bytesRead = header.getAac_frame_length();
		}
		
		return bytesRead;
	}
	
	public float getFrameMillis() {
		return frameMillis;
	}
}
