/*
 * Parses an AAC audio configuration entirely inside the constructor, reading fields from a
 * BitStreamReader in a fixed order. The reader must sit on the first bit of the configuration, and
 * it is left just past the trailing flag bits. When the first object type is 5, that value moves
 * to the extension fields and SBR is flagged. A second frequency index and the core object type
 * are then read. Setters only overwrite stored values and nothing is parsed again.
 */
package com.allemex.core.media.format.aac;

import com.allemex.core.media.format.bitstream.BitStreamReader;

/**
 *
 * based on the AudioSpecificConfig() contructor without the fixed length fields.
 *
 * based on ISO 14496 Part 3.
 */

public class AudioSpecificConfig {

	/**
	 * The core object type is 0–30 when read directly, or 32–95 after the 31 escape adds six more
	 * bits.
	 */
	private int audioObjectType = 0;
	private int extensionAudioObjectType = 0;
	private int sampleFrequencyIndex = 0;
	/**
	 * This is only set when the index is 15; for any other index it stays 0, and the rate has to
	 * come from the index.
	 */
	private int sampleFrequency = 0;
	private int extensionSampleFrequencyIndex = 0;
	private int extensionSampleFrequency = 0;
	private int channelConfiguration = 0;
	/**
	 * A value of -1 means SBR was not signalled; only the object type 5 branch changes it, setting
	 * it to 1.
	 */
	private int sbrPresentFlag = -1;
	
	private BitStreamReader bsr;

	public AudioSpecificConfig(BitStreamReader bsr) {
		this.bsr = bsr;
		
		// audio object type
		this.audioObjectType = bsr.readbits(5);
		if (audioObjectType == 31) { // escape
			// For example, five bits of 31 followed by six bits of 3 give 32 + 3 = 35.
			this.audioObjectType = 32 + bsr.readbits(6);
		}
		
		// sampling frequency
		this.sampleFrequencyIndex = bsr.readbits(4);
		if (sampleFrequencyIndex == 15) // escape
		{
			this.sampleFrequency = bsr.readbits(24);
		}
		
		// channel configuaration
		this.channelConfiguration = bsr.readbits(4);
		
		// Only a directly read 5 takes this branch; an escaped type is always at least 32.
		if (audioObjectType == 5) {
			this.extensionAudioObjectType = this.audioObjectType;
			this.sbrPresentFlag = 1;
			this.extensionSampleFrequencyIndex = bsr.readbits(4);
			if (this.extensionSampleFrequencyIndex == 15) // escape
			{
				this.extensionSampleFrequency = bsr.readbits(24);
			}
			// core audio object type
			this.audioObjectType = bsr.readbits(5);
			if (audioObjectType == 31) { // escape
				this.audioObjectType = 32 + bsr.readbits(6);
			}
		}
		else
		{
			this.extensionAudioObjectType = 0;
		}
		
		
		// These trailing bits are consumed but not stored; when the first bit is 1, another 14
		// bits are skipped before the final bit.
		if (bsr.readbits(1) == 1) { // frameLengthFlag
			bsr.readbits(14); // coreCoderDelay
		}
		bsr.readbits(1); // extensionFlag
		
	}

	public int getAudioObjectType() {
		return audioObjectType;
	}

	public int getExtensionAudioObjectType() {
		return extensionAudioObjectType;
	}

	public void setExtensionAudioObjectType(int extensionAudioObjectType) {
		this.extensionAudioObjectType = extensionAudioObjectType;
	}

	public int getSampleFrequencyIndex() {
		return sampleFrequencyIndex;
	}

	public void setSampleFrequencyIndex(int sampleFrequencyIndex) {
		this.sampleFrequencyIndex = sampleFrequencyIndex;
	}

	public int getSampleFrequency() {
		return sampleFrequency;
	}

	public void setSampleFrequency(int sampleFrequency) {
		this.sampleFrequency = sampleFrequency;
	}

	public int getExtensionSampleFrequencyIndex() {
		return extensionSampleFrequencyIndex;
	}

	public void setExtensionSampleFrequencyIndex(int extensionSampleFrequencyIndex) {
		this.extensionSampleFrequencyIndex = extensionSampleFrequencyIndex;
	}

	public int getExtensionSampleFrequency() {
		return extensionSampleFrequency;
	}

	public void setExtensionSampleFrequency(int extensionSampleFrequency) {
		this.extensionSampleFrequency = extensionSampleFrequency;
	}

	public int getChannelConfiguration() {
		return channelConfiguration;
	}

	public void setChannelConfiguration(int channelConfiguration) {
		this.channelConfiguration = channelConfiguration;
	}

	public int getSbrPresentFlag() {
		return sbrPresentFlag;
	}

	public void setSbrPresentFlag(int sbrPresentFlag) {
		this.sbrPresentFlag = sbrPresentFlag;
	}

	public BitStreamReader getBsr() {
		return bsr;
	}

	public void setBsr(BitStreamReader bsr) {
		this.bsr = bsr;
	}

	public void setAudioObjectType(int audioObjectType) {
		this.audioObjectType = audioObjectType;
	}
}
