/*
 * Decodes and encodes the variable header of an audio tag (type 8), and fills FlvTag's hooks for
 * that header and the body. The first header byte packs format in bits 7-4, rate in bits 3-2, size
 * in bit 1 and channels in bit 0. For AAC a second byte gives the packet type.
 * readVariableTagHeader turns those bytes into the enum fields, and getVariableHeaderBytes
 * rebuilds the same bytes from them. FlvInputStream creates this class for tags of type 8.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.format.MediaInputStream;

import java.io.IOException;

public class FlvAudioTag extends FlvTag implements Cloneable {

	private SoundType soundType;
	private SoundSize soundSize;
	private SoundRate soundRate;
	private SoundFormat soundFormat;
	/**
	 * Meaningful only when soundFormat is AAC; its getter and setter throw otherwise.
	 */
	private AacPacketType aacPacketType;

	public enum SoundFormat
	{
		/**
		 * Holds every format code that has no constant of its own; on encoding it is written as 0,
		 * so such codes come back as Uncompressed.
		 */
		Unknown,
		Uncompressed,
		ADPCM,
		MP3,
		NellymoserMono,
		Nellymoser,
		AAC
	}

	public enum SoundType
	{
		Mono,
		Stereo
	}

	public enum SoundSize
	{
		S8Bit,
		S16bit
	}

	public enum SoundRate
	{
		/**
		 * Never produced by decoding, because the two-bit rate field only takes values 0 to 3; on
		 * encoding it is written as 0.
		 */
		Unknown,
		R55KHz,
		R11KHz,
		R22KHz,
		R44KHz
	}
	
	public enum AacPacketType {
		SequenceHeader,
		RawData
	}
	
	public FlvAudioTag() {
		super();
	}
	
	public FlvAudioTag(MediaInputStream stream) throws IOException, FlvException {
		super(stream);
	}
	
	
	@Override
	public void reset() {
		super.reset();
		
		soundType = null;
		soundSize = null;
		soundRate = null;
		soundFormat = null;
	}



	@Override
	protected byte[] readVariableTagHeader(MediaInputStream stream) throws IOException, FlvException {
		byte[] retVal = null; 
		int tmp = stream.read();
		
		switch((tmp & 0xF0) >> 4) {
			case 0:
				soundFormat = SoundFormat.Uncompressed;
				break;
			case 1:
				soundFormat = SoundFormat.ADPCM;
				break;
			case 2:
				soundFormat = SoundFormat.MP3;
				break;
			case 5:
				soundFormat = SoundFormat.NellymoserMono;
				break;
			case 6:
				soundFormat = SoundFormat.Nellymoser;
				break;
			case 10:
				soundFormat = SoundFormat.AAC;
				break;
			default:
				soundFormat = SoundFormat.Unknown;
				break;
		}
		
		switch((tmp & 0x0C) >> 2) {
			case 0:
				soundRate = SoundRate.R55KHz;
				break;
			case 1:
				soundRate = SoundRate.R11KHz;
				break;
			case 2:
				soundRate = SoundRate.R22KHz;
				break;
			case 3:
				soundRate = SoundRate.R44KHz;
				break;
			default:
				soundRate = SoundRate.Unknown;
				break;
		}
		
		soundSize = ((tmp & 0x02) >> 1 == 0) ? SoundSize.S8Bit : SoundSize.S16bit;
		soundType = ((tmp & 0x01) == 0) ? SoundType.Mono : SoundType.Stereo;
		
		if (soundFormat == SoundFormat.AAC) {
			int aacpt = stream.read();
			// Only 0 means SequenceHeader; any other value is treated as RawData.
			aacPacketType = (aacpt == 0) ? AacPacketType.SequenceHeader : AacPacketType.RawData; 
			retVal = new byte[] { (byte) tmp, (byte) aacpt };
		} else {
			retVal = new byte[] { (byte) tmp };
		}
		
		return retVal;
	}

	@Override
	public byte getType() {
		return 8;
	}
	

	@Override
	protected byte[] getVariableHeaderBytes() {
		int bSoundFormat = 0;
		int bSoundRate = 0;
		int bSoundSize = 0;
		int bSoundType = 0;
		
		switch(soundFormat) {
			case Uncompressed:
				bSoundFormat = 0;
				break;
			case ADPCM:
				bSoundFormat = 1;
				break;
			case MP3:
				bSoundFormat = 2;
				break;
			case NellymoserMono:
				bSoundFormat = 5;
				break;
			case Nellymoser:
				bSoundFormat = 6;
				break;
			case AAC:
				bSoundFormat = 10;
				break;
			default:
				bSoundFormat = 0;
				break;
		}
		
		switch(soundRate) {
			case R55KHz:
				bSoundRate = 0;
				break;
			case R11KHz:
				bSoundRate = 1;
				break;
			case R22KHz:
				bSoundRate = 2;
				break;
			case R44KHz:
				bSoundRate = 3;
				break;
			default:
				bSoundRate = 0;
				break;
		}

		switch(soundSize) {
			case S8Bit:
				bSoundSize = 0;
				break;
			case S16bit:
				bSoundSize = 1;
				break;
			default:
				bSoundSize = 0;
				break;
		}

		switch(soundType) {
			case Mono:
				bSoundType = 0;
				break;
			case Stereo:
				bSoundType = 1;
				break;
			default:
				bSoundType = 0;
				break;
		}

		// Example: AAC (10), R44KHz (3), S16bit (1) and Stereo (1) give (10<<4)|(3<<2)|(1<<1)|1 =
		// 0xAF.
		byte val = (byte) ((bSoundFormat << 4) | (bSoundRate << 2) | (bSoundSize << 1) | bSoundType);
		if (soundFormat == SoundFormat.AAC) {
			// A null packet type is written as 0x01, the same as RawData.
			byte aacPT = (byte) ((aacPacketType == AacPacketType.SequenceHeader) ? 0x00 : 0x01); 
			return new byte[] { val, aacPT };
		} else {
			return new byte[] { val };
		}
	}

	@Override
	protected byte[] getBodyBytesInternal() {
		return new byte[0]; 
	}

	public SoundFormat getSoundFormat() {
		return soundFormat;
	}

	public SoundRate getSoundRate() {
		return soundRate;
	}

	public SoundSize getSoundSize() {
		return soundSize;
	}

	public SoundType getSoundType() {
		return soundType;
	}

	public void setSoundType(SoundType soundType) {
		this.soundType = soundType;
	}

	public void setSoundSize(SoundSize soundSize) {
		this.soundSize = soundSize;
	}

	public void setSoundRate(SoundRate soundRate) {
		this.soundRate = soundRate;
	}

	public void setSoundFormat(SoundFormat soundFormat) {
		this.soundFormat = soundFormat;
	}
	
	public AacPacketType getAacPacketType() {
		if (soundFormat != SoundFormat.AAC) throw new IllegalStateException("Tag is not in AAC format");
		return aacPacketType;
	}

	public void setAacPacketType(AacPacketType aacPacketType) {
		// setSoundFormat(AAC) must be called before this setter.
		if (soundFormat != SoundFormat.AAC) throw new IllegalStateException("Tag is not in AAC format");
		this.aacPacketType = aacPacketType;
	}

	public void setMediaFrame(MediaFrame mediaFrame) {
		// Takes the frame's first getSize bytes as the body; the cast keeps only the low 32 bits
		// of the long timestamp.
		this.setBody(mediaFrame.getBytes(), 0, mediaFrame.getSize());
		this.setTimeStamp((int)mediaFrame.getTimestamp());
	}

	@Override
	public FlvAudioTag clone() {
		return (FlvAudioTag) super.clone();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((aacPacketType == null) ? 0 : aacPacketType.hashCode());
		result = prime * result + ((soundFormat == null) ? 0 : soundFormat.hashCode());
		result = prime * result + ((soundRate == null) ? 0 : soundRate.hashCode());
		result = prime * result + ((soundSize == null) ? 0 : soundSize.hashCode());
		result = prime * result + ((soundType == null) ? 0 : soundType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj))	return false;
		if (!(obj instanceof FlvAudioTag)) return false;
		FlvAudioTag other = (FlvAudioTag) obj;
		if (aacPacketType == null) {
			if (other.aacPacketType != null) return false;
		} else if (!aacPacketType.equals(other.aacPacketType)) return false;
		if (soundFormat == null) {
			if (other.soundFormat != null) return false;
		} else if (!soundFormat.equals(other.soundFormat)) return false;
		if (soundRate == null) {
			if (other.soundRate != null) return false;
		} else if (!soundRate.equals(other.soundRate)) return false;
		if (soundSize == null) {
			if (other.soundSize != null) return false;
		} else if (!soundSize.equals(other.soundSize)) return false;
		if (soundType == null) {
			if (other.soundType != null) return false;
		} else if (!soundType.equals(other.soundType)) return false;
		return true;
	}
	
	
	
	

}
