/*
 * Splits an MP3 byte stream into media frames for the indexed media superclass. Each
 * readMediaFrame call peeks at four bytes, pushes them back, and picks a path by the leading
 * bytes: an audio frame sized by a parsed MP3Header, a whole ID3 tag sized by its own header, or a
 * raw pass-through chunk for other tags. Audio and raw frames advance a shared running clock in
 * elapsedTime and frameMillis, which stamps each frame. The header stage is marked done at
 * construction, so only media frames are read.
 */
package com.allemex.core.media.format.mp3;

import com.allemex.core.media.format.IndexedMediaInputStream;
import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.format.index.MediaIndex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MP3InputStream extends IndexedMediaInputStream
{
	private float frameMillis = 0;
	/**
	 * Running time in millionths of a millisecond; timestamps divide it by 1000000 to give
	 * milliseconds.
	 */
	private long elapsedTime = 0;
	private MP3Header header;
	
	public MP3InputStream(FileInputStream stream, MediaIndex theIndex)
	{
		super(stream, theIndex);
		if(header == null)
			header = new MP3Header();	
		// Marks the header as read so the superclass goes straight to media frames.
		setHeaderRead(true);
	}

	public MP3InputStream(InputStream src)
	{
		super(src);
		header = new MP3Header();
		setHeaderRead(true);
	}

    /**
     * a null implementation of header reading. MP3s have no headers to speak of,
     * they are a collection of frames. This appeases the superclass.
     *
     * @param frame
     * @return
     * @throws IOException
     */
    protected int readHeaderFrame(MediaFrame frame) throws IOException
    {
    	frame.reset();
    	frame.setHeader(true);
    	return 0;
    }

    /**
     * there are two kinds of frame handled here:
     * tag frames (ID3, ID3v1.0, Lyrics3 and APE tags)
     * and mp3 frames (which start with 0xFF).
     * ID3 tags are read in their entirety, the other tags are passed through
     * in raw chunks. Anything else means the stream is out of sync.
     */
    protected int readMediaFrame(MediaFrame frame) throws IOException
    {
        // Result convention: -1 means end of stream, 0 means nothing was framed and the caller may
        // try again, and a positive value is the frame length.
        int byteCount = -1;
		try
		{
			byte[] dxType = requestBuffer(4);
            // this will read us possibly to the end of the mp3 file, which provides
            // adequate space to trigger a BitstreamException
	        int rc = readFully(dxType, 0, 4);
            if (rc < 0) return byteCount;

	        // push em back
	        unread(dxType, 0, rc);
	        // A leading 0xFF byte is taken as the start of an MP3 audio frame.
	        if(dxType[0] == (byte) 0xFF)
	        {
                // try and sniff out the type of frame
                // get the fourcc
	            byte[] headerBits = requestBuffer(4);

	            rc = readFully(headerBits, 0, 4);

                if (rc < 0) return rc;// <0 => EOF

	            // create a real mp3 header and convert the data to it
	            int h32Bit = convertBytesToMP3Header(headerBits);

	            // The header parse fills framesize, which excludes the four header bytes, so
	            // totalSize adds them back.
	            header.read_header(h32Bit);

	            int framesize = header.framesize;

	            // 4 is the size of the 4 byte mp3 header, which has already been read

	            int totalSize = header.framesize + 4 ;
	            byte[] buffer = requestBuffer(totalSize);

	            // now read the rest of the frame, which starts at offset 4

	            rc = readFully(buffer, 4, framesize);

                if( rc < 0) return byteCount;

	            frame.setBytes(buffer, totalSize);
	            // The timestamp is taken before this frame's duration is added, so it marks when
	            // the frame starts; for example, with 26.12 ms frames the second frame is stamped
	            // 26.
	            frame.setTimestamp(elapsedTime / 1000000);
	            frameMillis = header.ms_per_frame();
	            elapsedTime += (frameMillis * 1E06);
	            byteCount = totalSize;
	        }
	        else if(dxType[0] == 'I' && dxType[1] == 'D')
	        {
                // looks like an ID3 tag but might not be
                byte[] tag = new byte[10];
                rc = readFully(tag, 0, 10);
                if (rc >=0)
                {
                    if(tag[0] == 'I' && tag[1] == 'D' && tag[2] == '3')
                    {
                        // is an ID3 tag
                        int size = ((tag[6] & 0x7F) << 21) | ((tag[7] & 0x7F) << 14)
                                 | ((tag[8] & 0x7F) << 7) | (tag[9] & 0x7F);
                        byte[] buffer = new byte[size + 10];
                        rc = readFully(buffer, 10, size);

                        if (rc >=0)
                        {
                            // copy the already read header part to the start :-)
                            System.arraycopy(tag, 0, buffer, 0, 10);
                            frame.setBytes(buffer, size + 10);
                            byteCount = size + 10;
                        }
                    }
                    else
                    {
                        // not an ID3 tag, return 0 and try again
                        byteCount = 0;
                    }
                }
                // else return -1
	        }
	        else if(dxType[0] == 'T' && dxType[1] == 'A' && dxType[2] == 'G')
	        {
                byteCount = readRawFrame(frame);
	        }
            else if (dxType[0] == 'L' && dxType [1] == 'Y')
            {
                // looks like a lyrics3 tag
                byteCount = readRawFrame(frame);
            }
	        else if(dxType[0] == 'A' && dxType[1] == 'P')
	        {
                // looks like an APE tag
                byteCount = readRawFrame(frame);
	        }
	        else
	        {
                // Any other leading byte means the reader is not at a frame boundary; this is
                // caught below and wrapped again.
                throw new IOException("BitstreamException: Unknown frame type in MP3 stream. Out of sync");
            }
		}
		catch (Exception e)
		{
			// All failures, including header parse errors, leave here as an IOException with a
			// BitstreamException prefix.
			throw new IOException( "BitstreamException: " + e.toString());
		}
        return byteCount;
    }

    private int readRawFrame(MediaFrame frame) throws  IOException
    {
        // passes up to 8192 bytes through as-is
        byte[] buffer = new byte[8192];
        // Reads whatever the stream returns, up to 8192 bytes, so a tag may span several raw
        // frames.
        int byteCount = read(buffer);
        frame.setBytes(buffer, byteCount);
        frameMillis = header.ms_per_frame();
        // Unlike audio frames, the clock advances before stamping, using the last parsed header's
        // frame duration.
        elapsedTime += (frameMillis * 1E06);
        frame.setTimestamp(elapsedTime / 1000000);
        return byteCount;
    }

    public MP3Header getMP3Header()
	{
		return header;
	}

	public float getFrameMillis()
	{
		return frameMillis;
	}

	public String getContentType()
	{
		return "audio/mpeg";
	}
	
	public void setContentType(String ct)
	{
		
	}

	public int convertBytesToMP3Header(byte[] bits)
	{
		// Packs four bytes big-endian into one int, so FF FB 90 64 becomes 0xFFFB9064.
		return (
		(bits[0] & 0xFF) << 24 & 0xFF000000 |
		(bits[1] & 0xFF) << 16 & 0xFF0000 |
		(bits[2] & 0xFF) << 8 & 0xFF00 |
		(bits[3] & 0xFF) << 0 & 0xFF);
	}
	
	public boolean isThrottlable()
	{
		return true;
	}

}
