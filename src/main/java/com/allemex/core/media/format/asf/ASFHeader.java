/*
 * Parses an ASF header object from a markable stream inside the constructor. The first 32 bytes
 * are checked against a fixed GUID, and the declared size is used to buffer the whole header. The
 * contained objects are then walked until the file properties object is found, and its packet size
 * and bit rate give the time per packet. If too few bytes arrive, the stream is reset and
 * headerLen stays 0 so a caller can retry.
 */
package com.allemex.core.media.format.asf;

import com.allemex.core.media.utils.HexDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ASFHeader
{
	private static byte[] headerGuid = null; //3026B2758E66CF11A6D900AA0062CE6C
	private static byte[] filePropertiesGuid = null; //A1DCAB8C47A9CF118EE400C00C205365	

	static
	{
		headerGuid = HexDecoder.hexStringToByteArray("3026B2758E66CF11A6D900AA0062CE6C");
		filePropertiesGuid = HexDecoder.hexStringToByteArray("A1DCAB8C47A9CF118EE400C00C205365");	
	}
	private int headerLen = 0;
	private byte[] headerData = null;
	private int packetSize = 0;
	private int bitRate = 0;
	private float msPerFrame;


	public ASFHeader(InputStream is) throws ASFBitstreamException
	{
		// The stream must support mark and reset, because a short read rewinds to this point.
		is.mark(32);
		byte[] asfHdr = new byte[32];
		byte[] tmpHdr = new byte[16];

		try
		{
			int got = 0, count;
			while (got < 32 && (count = is.read(asfHdr, got, 32 - got)) > 0)
				got += count;
			if (got != 32)
			{
				is.reset();
				return;
			}

			System.arraycopy(asfHdr, 0, tmpHdr, 0, 16);

			if (!Arrays.equals(tmpHdr, headerGuid))
			{
				throw new ASFBitstreamException("Invalid ASF header file");
			}

			//Proceed to seek through for headers
			long headerObjectSize = fourBytesToLongLittle (asfHdr,16 );
			// Bounding the size keeps headerLen + 50 below Integer.MAX_VALUE, so the array size
			// cannot overflow an int.
			if (headerObjectSize > Integer.MAX_VALUE - 50)
			{
				throw new ASFBitstreamException("Invalid ASF header length " + headerObjectSize);
			}
			headerLen  = (int) headerObjectSize;
			// The object count at offset 24 bounds the search loop below.
			long numHeadersToFollow = fourBytesToLongLittle(asfHdr, 24);
			headerLen += 50;

			headerData = new byte [headerLen];

			System.arraycopy(asfHdr, 0, headerData, 0, 32);


			int nRead = 0;
			int chunk;
			while (nRead < headerLen-32 && (chunk = is.read(headerData, 32 + nRead, headerLen-32-nRead)) > 0)
			{
				nRead += chunk;
			}
			if (nRead != headerLen-32)
			{
				headerLen = 0;
				is.reset ();
			}
			else
			{
				//try to parse rest of header
				int readPos = 30;
				boolean foundPropSection = false;
				byte[] tmpGuid = new byte[16];
				// Each step compares an object's GUID and otherwise jumps ahead by the size stored
				// 16 bytes into it. checkRange keeps the 20 bytes read inside headerData.
				for (int n=0; n<numHeadersToFollow && !foundPropSection;n++)
				{
					checkRange(readPos, 20);
					System.arraycopy (headerData, readPos, tmpGuid, 0, 16);
					if (Arrays.equals(tmpGuid, filePropertiesGuid))
					{
						foundPropSection = true;
					}
					else
					{
						long nextPos = readPos + fourBytesToLongLittle (headerData,readPos + 16);
						if (nextPos > headerLen)
							throw new ASFBitstreamException("Invalid ASF header object size");
						readPos = (int) nextPos;
					}
				}

				if (!foundPropSection)
					throw new ASFBitstreamException("cannot find File_Properties_Object in header");

				// The matched object must have 104 bytes available, covering the little-endian
				// values at offsets 96 and 100.
				checkRange(readPos, 104);
				packetSize = (int)fourBytesToLongLittle(headerData, readPos + 96);
				readPos += 100;	
				bitRate = (int)fourBytesToLongLittle(headerData, readPos);
				// For example, packetSize 3200 and bitRate 256000 give 3200 * 1000 / 32000 = 100
				// ms per packet.
				msPerFrame = (packetSize * 1000) / (bitRate / (float)8); 
			}
		}
		catch (IOException ex)
		{
			throw new ASFBitstreamException("Error reading header of ASF file "+ex.getMessage());
		}
	}

	private void checkRange(int pos, int len) throws ASFBitstreamException
	{
		// Negative positions and ranges past headerLen are rejected. The long sum avoids int
		// overflow for positions near Integer.MAX_VALUE.
		if (pos < 0 || (long) pos + len > headerLen)
			throw new ASFBitstreamException("Invalid ASF header object offset " + pos);
	}

	public byte[] getHeaderData()
	{
		return headerData;
	}

	public int getHeaderLen() {
		return headerLen;
	}

	public int getPacketSize ()
	{
		return packetSize;
	}

	public float getMsPerFrame()
	{
		return msPerFrame;
	}

	/**
	 * Decodes little-endian: bytes 01 02 03 04 give 0x04030201. The loop ORs byte 3 down to byte
	 * 1, shifting left after each, then ORs byte 0 last.
	 */
	public static long fourBytesToLongLittle(byte[] src, int srcpos)
	throws IllegalArgumentException
	{
		if( src==null || src.length - srcpos < 4 )
			throw new IllegalArgumentException("Input must be at least 4 bytes");

		long r = 0;
		for (int n=3; n > 0; --n )
		{		
			r |= (src[n + srcpos] & 0xff);
			r = r << 8;
		}
		r |= src[srcpos] & 0xff;
		return r;
	}	
}
