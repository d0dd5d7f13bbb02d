/*
 * Packs values of any bit width into a fixed-size byte buffer, most significant bit first, and
 * hands back only the bytes touched so far.
 */
package com.allemex.core.media.format.bitstream;

public class BitStreamWriter {

	private int bitPos = 0;
	private byte[] buffer;
	
	public BitStreamWriter(int initSize) {
		buffer = new byte[initSize];
	}
	
	public void write(final int val, final int len) {
		int mask = 1<<(len-1);
		for(int p=0; p<len; p++) {
			int bitIdx = bitPos%8;
			int idx = bitPos/8;
			int bitValue = 128>>>bitIdx;
			if ((val & mask) != 0) {
				// Bits are only ORed in, never cleared, so each buffer position must be written at
				// most once.
				buffer[idx] |= bitValue;
			}
			mask = mask>>>1;
			bitPos++;
		}		
	}
	
	
	public byte[] getEncoded() {
		// Rounds the bit count up to whole bytes: 13 bits gives 2 bytes.
		int len = bitPos/8;
		if (bitPos%8 > 0) {
			len++;
		}
		
		byte[] ret = new byte[len];
		System.arraycopy(buffer, 0, ret, 0, len);
		return ret;
	}
	
}
