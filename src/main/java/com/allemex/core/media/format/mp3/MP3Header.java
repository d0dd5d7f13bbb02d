/*
 * Decodes one MPEG audio frame header word into sample rate, samples per frame and frame length.
 * read_header must succeed first: it throws on bad sync bits or reserved values, and only then
 * sets the fields that ms_per_frame and framesize read.
 */
package com.allemex.core.media.format.mp3;

import java.io.IOException;

/**
 * The 32-bit header of an MPEG audio frame (MPEG-1, MPEG-2 and MPEG-2.5, layers I to III): sync
 * word, version, layer, bit rate, sample rate and padding, which give the frame length and duration.
 */
public class MP3Header
{
	/** Bit rates in kbit/s by table and bit rate index; index 0 (free format) and 15 are invalid */
	private static final int[][] BIT_RATES = {
		{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},	// MPEG-1 layer I
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},	// MPEG-1 layer II
		{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},	// MPEG-1 layer III
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},	// MPEG-2/2.5 layer I
		{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}	// MPEG-2/2.5 layers II and III
	};

	/** MPEG-1 sample rates; MPEG-2 halves them and MPEG-2.5 quarters them */
	private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

	/** Bytes of the frame after its 4-byte header */
	int framesize;

	private int sampleRate;
	private int samplesPerFrame;

	/**
	 * Parses a frame header word, most significant byte first.
	 *
	 * @throws IOException if the word is not a valid frame header
	 */
	public void read_header(int header32) throws IOException
	{
		int version = (header32 >>> 19) & 3;	// 0 MPEG-2.5, 1 reserved, 2 MPEG-2, 3 MPEG-1
		int layer = 4 - ((header32 >>> 17) & 3);	// 4 is reserved
		int bitRateIndex = (header32 >>> 12) & 0xF;
		int sampleRateIndex = (header32 >>> 10) & 3;
		int padding = (header32 >>> 9) & 1;

		if ((header32 & 0xFFE00000) != 0xFFE00000 || version == 1 || layer == 4
				|| bitRateIndex == 0 || bitRateIndex == 15 || sampleRateIndex == 3)
		{
			throw new IOException("Invalid MPEG audio frame header " + Integer.toHexString(header32));
		}

		int bitRate = 1000 * BIT_RATES[(version == 3) ? layer - 1 : (layer == 1) ? 3 : 4][bitRateIndex];
		sampleRate = SAMPLE_RATES[sampleRateIndex] >> ((version == 3) ? 0 : (version == 2) ? 1 : 2);
		samplesPerFrame = (layer == 1) ? 384 : (layer == 3 && version != 3) ? 576 : 1152;

		// Example 0xFFFB9064: MPEG-1 layer III, bit rate index 9, 44100 Hz and no padding, so 144
		// * 128000 / 44100 = 417 bytes after integer division, and framesize is 413.
		int frameLength = (layer == 1)
				? (12 * bitRate / sampleRate + padding) * 4
				: samplesPerFrame / 8 * bitRate / sampleRate + padding;
		framesize = frameLength - 4;
	}

	/**
	 * @return the duration of one frame in milliseconds
	 */
	public float ms_per_frame()
	{
		// For that frame, 1152 * 1000 / 44100 is about 26.12 ms.
		return samplesPerFrame * 1000f / sampleRate;
	}
}
