/*
 * Hands out the bytes of an ASF stream in two phases. The first call parses an ASFHeader and
 * returns the whole header object; later calls read packets of the header's packet size.
 * headerParsed and headerSent record which phase is active, and frameSize switches from the header
 * length to the packet size once the header has been returned.
 */
package com.allemex.core.media.format.asf;

import java.io.InputStream;

public class ASFBitStream 
{

	//Input stream
	private InputStream stream;
	
	private ASFHeader header = null;

	private boolean headerParsed = false;
	private boolean headerSent = false;
	
	private int frameSize;

	public ASFBitStream(InputStream inStream)
	{
		stream = inStream;
	}

	public ASFHeader readHeader() throws ASFBitstreamException
	{
		return new ASFHeader(null);
	}

	public int getFrameSize() throws ASFBitstreamException
	{
		int r;
		
		// The header is parsed only once. A length of 0 means too few bytes arrived, so this
		// returns 0 and leaves headerParsed false, and a later call tries again.
		if (!headerParsed)
		{
			header = new ASFHeader(stream);		
			if (header.getHeaderLen ()==0) {
				r = 0;
			}
			else
			{
				setFrameSize (header.getPacketSize());				
				headerParsed = true;
				if (!headerSent) r = header.getHeaderLen ();
				else r = frameSize;
			}
		}
		else
		{
			if (!headerSent) r = header.getHeaderLen ();
			else r = frameSize;
		}
		
		return r;
	}

	public void setFrameSize (int frameSize)
	{
		this.frameSize = frameSize;
	}
	
	public float getMS_per_frame()
	{		
		if (header==null) return 0.0f;		
		else return header.getMsPerFrame();
	}

	public int getFrameBytes(byte[] b) throws ASFBitstreamException
	{
		int nRead = 0;

		try {

			if (!headerParsed)
			{
				header = new ASFHeader(stream);
				
				if (header.getHeaderLen ()==0) return 0;		
				setFrameSize(header.getHeaderLen ());
				headerParsed = true;
			}
			
			if (!headerSent)
			{
				byte[] data = header.getHeaderData();
				// The caller's array must be large enough for the whole header, because it is
				// copied in one call.
				System.arraycopy(data, 0, b, 0, header.getHeaderLen());
				headerSent = true;
				setFrameSize(header.getPacketSize());
				nRead = header.getHeaderLen();				
			}
			else
			{
				// After the header, each call reads at most one packet. A short read returns fewer
				// bytes, and the end of the stream returns -1.
				nRead = stream.read(b, 0, frameSize);
			}
		} catch (ASFBitstreamException e) {
		} catch (Exception e) {
			throw new ASFBitstreamException(e);
		}
		return nRead;
	}
}
