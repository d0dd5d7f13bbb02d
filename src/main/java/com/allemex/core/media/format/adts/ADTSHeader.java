/*
 * Converts the 7-byte ADTS frame header between raw bytes and one int field per header field. The
 * byte constructor checks the length and the sync word, then reads every field MSB first.
 * getEncoded writes the fields back in the same order and widths, so parsing and encoding
 * round-trip. The empty constructor and the setters let a caller build a header from scratch.
 * Nothing checks field values against their widths. The CRC that may follow the header is neither
 * read nor written here.
 */
package com.allemex.core.media.format.adts;

import com.allemex.core.media.format.bitstream.BitStreamReader;
import com.allemex.core.media.format.bitstream.BitStreamWriter;

/**
 * <pre>
 * Audio Data Transport Stream (ADTS). AAC has a self-synchronizing bit 
 * stream format (similar to MPEG audio layers 1-3) called Audio Data 
 * Transport Stream (ADTS) used for streaming over internet protocol, 
 * described in MPEG-2 Systems (ISO/IEC 13818-1).
 * The header handled here is 7 bytes long.
 * Bytes are shown MSB first.
 * 
 * adts_fixed_header() {
 *    syncword                                  12 bslbf
 *    ID                                        1 bslbf
 *    layer                                     2 uimsbf
 *    protection_absent                         1 bslbf
 *    profile                                   2 uimsbf
 *    sampling_frequency_index                  4 uimsbf
 *    private_bit                               1 bslbf
 *    channel_configuration                     3 uimsbf
 *    original/copy                             1 bslbf
 *    home                                      1 bslbf
 * }
 * 
 * adts_variable_header() {
 *    copyright_identification_bit              1 bslbf
 *    copyright_identification_start            1 bslbf
 *    aac_frame_length                          13 bslbf
 *    adts_buffer_fullness                      11 bslbf
 *    number_of_raw_data_blocks_in_frame        2 uimsbf
 * }
 *
 * adts_error_check() {
 *    if (protection_absent == 0) {
 *       crc_check 
 *    }
 * }
 * 
 * --------------------------------------------------------------------------
 * |	syncword				|
 * |	--------					|
 * |	all bits must be 1, code 'FFF'			|
 * |								|
 * |	ID						|
 * |	--						|
 * |	MPEG Version: 0 for MPEG-4, 1 for MPEG-2	|	
 * |								|
 * |	Layer						|
 * |	-----						|
 * |	always 0					|
 * |								|
 * |	protection_absent				|
 * |	----------------				|
 * |	Warning, set to 1 if there is no CRC and 	|
 * |	0 if there is CRC				|
 * |								|
 * |	profile						|
 * |	-------						|
 * |	the MPEG-4 Audio Object Type minus 1		|
 * |								|
 * |	MPEG-4 Audio Object Types:			|
 * |	--------------------------			|
 * |	0: Null						|
 * |	1: AAC Main					|
 * |	2: AAC LC (Low Complexity)			|
 * |	3: AAC SSR (Scalable Sample Rate)		|
 * |	4: AAC LTP (Long Term Prediction)		|
 * |								|
 * |	sampling_frequency_index			|
 * |	------------------------			|
 * |	0: 96000 Hz					|
 * |	1: 88200 Hz					|
 * |	2: 64000 Hz					|
 * |	3: 48000 Hz					|
 * |	4: 44100 Hz					|
 * |	5: 32000 Hz					|
 * |	6: 24000 Hz					|
 * |	7: 22050 Hz					|
 * |	8: 16000 Hz					|
 * |	9: 12000 Hz					|
 * |	10: 11025 Hz					|
 * |	11: 8000 Hz					|
 * |	12: 7350 Hz					|
 * |	13: Reserved					|
 * |	14: Reserved					|
 * |	15: frequency is written explictly		|
 * |								|
 * |	private_bit					|
 * |	-----------					|
 * |	only informative				|
 * |								|
 * |	channel_configuration				|
 * |	----------------------				|
 * |								|
 * |	0: Defined in AOT Specifc Config		|
 * |	1: 1 channel: front-center			|
 * |	2: 2 channels: front-left, front-right		|
 * |	3: 3 channels: front-center, front-left, 	|
 * |				front-right		|
 * |	4: 4 channels: front-center, front-left, 	|
 * |				front-right, back-center|
 * |	5: 5 channels: front-center, front-left, 	|
 * |				front-right, 		|
 * |				back-left, back-right	|
 * |	6: 6 channels: front-center, front-left, 	|
 * |				front-right, 		|
 * |				back-left, back-right,	|
 * |				LFE-channel		|
 * |	7: 8 channels: front-center, front-left, 	|
 * |				front-right,		|
 * |				side-left, side-right, 	|
 * |				back-left, back-right, 	|
 * |				LFE-channel		|
 * |	8-15: Reserved					|
 * |								|
 * |	frame_length					|
 * |	------------					|
 * |	The length of the frame including headers 	|
 * |	and CRC.					|
 * |								|
 * |	adts_buffer_fullness				|
 * |	--------------------				|
 * |								|
 * |	Bit reservoir. Only informative.		|
 * |	"variable bit rate" sample headers:		|
 * |	contains 0x7FF in this field			|
 * |								|
 * |	number_of_raw_data_blocks_in_frame		|
 * |	----------------------------------		|
 * |	Superfluous, typically 0			|
 * --------------------------------------------------------------------------
 * </pre>
 *
 */
public class ADTSHeader
{
	/** length of ADTS header data stream. */
	public static final int ADTS_HEADER_SIZE = 7;
	
	/** MPEG Version: 0 for MPEG-4, 1 for MPEG-2. */
	private int id;
	
	/** 2 bits. */
	private int layer;
	
	/** 1 bit. */
	private int protectionAbsent;
	
	/** 2 bits. */
	private int profile;
	
	/** 4 bits. */
	private int samplingFreqIndex;
	
	/** 1 bit. */
	private int privateBit;
	
	/** 3 bits. */
	private int channelConfig;
	
	/** 1 bit. */
	private int originalCopy;
	
	/** 1 bit. */
	private int home;
	
	/** 1 bit. */
	private int copyrightIdentificationBit;
	
	/** 1 bit. */
	private int copyrightIdentificationStart;
	
	/** 13 bits. */
	private int aacFrameLength;
	
	/** 11 bits. */
	private int adtsBufferFullness;
	
	/** 2 bits. */
	private int numberOfRawDataBlockInFrame;	
		
	/**
	 * Parses an ADTS Header from the given byte array. Make sure that the byte array's
	 * length is 7 bytes.
	 *  
	 * @param headerBytes byte array of an ADTS header to parse
	 * @throws InvalidADTSHeaderException Invalid ADTS frame header exception
	 */
	public ADTSHeader( byte[] headerBytes ) throws InvalidADTSHeaderException
	{
		// The length is checked before any bit is read, so a wrong-sized array fails with
		// InvalidADTSHeaderException instead of a partial parse. A null array fails here with
		// NullPointerException.
		if( headerBytes.length != ADTS_HEADER_SIZE )
			throw new InvalidADTSHeaderException ("Bad ADTS header length. Expecting " + ADTS_HEADER_SIZE +
					" bytes in length.");

		// The widths read below add up to 56 bits, which is exactly the seven bytes. No CRC is
		// read, even when protectionAbsent is 0.
		BitStreamReader reader = new BitStreamReader( headerBytes );
		
		int sync = reader.readbits(12);
		// For example, header bytes FF F1 give the sync 0xFFF from the first 12 bits. The
		// remaining nibble 0001 then yields ID 0, layer 0 and protectionAbsent 1.
		if( sync != 0xfff )
		{
			throw new InvalidADTSHeaderException ("Invalid sync bits. Expecting 0xfff, but got "
					+ Integer.toHexString( sync ) );
		}
		
		// Fields are read in stream order. Any change to a width or to the order here must be
		// mirrored in getEncoded, which writes them back in the same sequence.
		id 							= reader.readbits(1);
		layer 						= reader.readbits(2);
		protectionAbsent 			= reader.readbits(1);
		profile 					= reader.readbits(2);
		samplingFreqIndex 			= reader.readbits(4);
		privateBit 					= reader.readbits(1);
		channelConfig 				= reader.readbits(3);
		originalCopy 				= reader.readbits(1);
		home 						= reader.readbits(1);
		copyrightIdentificationBit 	= reader.readbits(1);
		copyrightIdentificationStart = reader.readbits(1);
		// The 13-bit frame length ranges from 0 to 8191. ADTSInputStream uses it to size the whole
		// frame, and that size includes these seven header bytes.
		aacFrameLength 				= reader.readbits(13);
		// Buffer fullness is kept exactly as read and is only copied back out by getEncoded.
		adtsBufferFullness			= reader.readbits(11);
		numberOfRawDataBlockInFrame = reader.readbits(2);
	}
	
	/**
	 * Returns an encoded (byte array) ADTS Header for this object's data.
	 * @return byte array of a valid ADTS frame header
	 */
	public byte[] getEncoded()
	{
		// The writer is sized for the seven-byte header, and the 56 bits written below fill it
		// exactly. Adding a field means changing this size as well.
		BitStreamWriter writer = new BitStreamWriter( ADTS_HEADER_SIZE );
		
		// The sync word is a constant, not a field, so every encoded header starts with it,
		// including one built with the empty constructor.
		writer.write( 0xfff, 12);
		writer.write( getID(), 1 );
		writer.write( getLayer(), 2 );
		writer.write( getProtection_absent(), 1 );
		writer.write( getProfile(), 2 );
		writer.write( getSampling_freq_index(), 4 );
		writer.write( getPrivate_bit(), 1 );
		writer.write( getChannel_config(), 3 );		
		writer.write( getOriginal_copy(), 1 );
		writer.write( getHome(), 1 );		
		writer.write( getCopyright_identification_bit(), 1 );
		writer.write( getCopyright_identification_start(), 1 );
		writer.write( getAac_frame_length(), 13 );
		writer.write( getAdts_buffer_fullness(), 11 );
		writer.write( getNumber_of_raw_data_block_in_frame(), 2 );
		
		// With the MSB-first layout shown above, a header from the empty constructor has every
		// field at 0, so it encodes as FF F0 00 00 00 00 00.
		return writer.getEncoded();
	}	

	/**
	 * Every field starts at 0; callers fill them through the setters before calling getEncoded.
	 */
	public ADTSHeader()
	{
	}
	
	/**
	 * The accessors return raw field values without conversion; the profile, for example, comes
	 * back as stored and is not turned into an object type.
	 */
	public int getID() {
		return id;
	}
	/**
	 * Setters accept any int, and nothing in this class checks it against the field width. Values
	 * must fit the widths given in the field comments before encoding.
	 */
	public void setID(int id) {
		this.id = id;
	}
	public int getLayer() {
		return layer;
	}
	public void setLayer(int layer) {
		this.layer = layer;
	}
	public int getProtection_absent() {
		return protectionAbsent;
	}
	public void setProtection_absent(int protection_absent) {
		this.protectionAbsent = protection_absent;
	}
	public int getProfile() {
		return profile;
	}
	public void setProfile(int profile) {
		this.profile = profile;
	}
	/**
	 * The index is returned raw, and 15 or the reserved values are not rejected. ADTSInputStream
	 * maps only indexes below 13 to a rate.
	 */
	public int getSampling_freq_index() {
		return samplingFreqIndex;
	}
	public void setSampling_freq_index(int sampling_freq_index) {
		this.samplingFreqIndex = sampling_freq_index;
	}
	public int getPrivate_bit() {
		return privateBit;
	}
	public void setPrivate_bit(int private_bit) {
		this.privateBit = private_bit;
	}
	public int getChannel_config() {
		return channelConfig;
	}
	public void setChannel_config(int channel_config) {
		this.channelConfig = channel_config;
	}
	public int getOriginal_copy() {
		return originalCopy;
	}
	public void setOriginal_copy(int original_copy) {
		this.originalCopy = original_copy;
	}
	public int getCopyright_identification_bit() {
		return copyrightIdentificationBit;
	}
	public void setCopyright_identification_bit(int copyright_identification_bit) {
		this.copyrightIdentificationBit = copyright_identification_bit;
	}
	public int getCopyright_identification_start() {
		return copyrightIdentificationStart;
	}
	public void setCopyright_identification_start(int copyright_identification_start) {
		this.copyrightIdentificationStart = copyright_identification_start;
	}
	/**
	 * This length includes the header, so the payload length is this value minus ADTS_HEADER_SIZE.
	 */
	public int getAac_frame_length() {
		return aacFrameLength;
	}
	/**
	 * Nothing is recomputed here; the value must match the number of bytes that will follow the
	 * encoded header.
	 */
	public void setAac_frame_length(int aac_frame_length) {
		this.aacFrameLength = aac_frame_length;
	}
	public int getAdts_buffer_fullness() {
		return adtsBufferFullness;
	}
	public void setAdts_buffer_fullness(int adts_buffer_fullness) {
		this.adtsBufferFullness = adts_buffer_fullness;
	}
	public int getNumber_of_raw_data_block_in_frame() {
		return numberOfRawDataBlockInFrame;
	}
	public void setNumber_of_raw_data_block_in_frame(
			int number_of_raw_data_block_in_frame) {
		this.numberOfRawDataBlockInFrame = number_of_raw_data_block_in_frame;
	}
	public int getHome() {
		return home;
	}
	public void setHome(int home) {
		this.home = home;
	}	
}
