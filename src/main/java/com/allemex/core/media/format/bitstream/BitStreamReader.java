/*
 * Reads unsigned fields of any bit width from a byte array, most significant bit first, advancing
 * a bit cursor that setPos can move anywhere.
 */
package com.allemex.core.media.format.bitstream;

public class BitStreamReader {

	private int bitPos = 0;
	private byte[] data;
	
	public BitStreamReader(byte[] data) {
		super();
		this.data = data;
	}
	
	public int getPos() {
		return bitPos;
	}
	
	public void setPos(int newpos) {
		bitPos = newpos;
	}
	
	/**
	 * Returns -1 and leaves the cursor unmoved when fewer than nbBits remain; reading 3 bits at
	 * position 6 takes bits 6 and 7 of byte 0, then bit 0 of byte 1.
	 */
	public int readbits(final int nbBits) {
		int value = 0;
		final int end = bitPos+nbBits; 
	
		if (end > (data.length*8)) {
			value = -1;
		} else {
			int mask = 1<<(nbBits-1);
			while (bitPos < end) {
				int bitIdx = bitPos%8;
				int idx = bitPos/8;
				int bitValue = 128>>>bitIdx;
				if ((data[idx] & bitValue) != 0) {
					value |= mask;
				}
				mask = mask>>>1;
				bitPos++;
			}		
		}
		
		return value;
	}
	
	
}
