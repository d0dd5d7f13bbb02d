package com.allemex.core.media.format.flv.amf;

import java.io.DataInputStream;
import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Data in Action Message Format (AMF). This is the common superclass for every
 * AMF type. There are several data types that can represent a range of values
 * in a language agnostic manner.
 * 
 */
abstract public class AmfData implements Cloneable {

	/**
	 * These are the wire type markers: each subclass writes its own as the first output byte, and
	 * the factory maps them back when reading.
	 */
	public static final int TYPE_NUMBER = 0x00;
	public static final int TYPE_BOOLEAN = 0x01;
	public static final int TYPE_STRING = 0x02;
	public static final int TYPE_OBJECT = 0x03;
	public static final int TYPE_NULL = 0x05;
	public static final int TYPE_UNDEFINED = 0x06;
	public static final int TYPE_MIXEDARRAY = 0x08;
	public static final int TYPE_ENDOFOBJECT = 0x09;
	public static final int TYPE_ARRAY = 0x0a;

	/**
	 * Reads the AMF data from a byte stream.
	 * 
	 * @param dis
	 *          Stream to load data from
	 * @throws IOException
	 *           On error reading data.
	 */
	abstract void initFromStream(DataInputStream dis) throws IOException;

	/**
	 * This method determines the AMF type of the data.
	 * 
	 * @return The type of the data.
	 */
	abstract public int getType();

	/**
	 * Output must begin with the type byte, because readers consume that byte in the factory
	 * before initFromStream runs.
	 */
	protected abstract byte[] getBytesInternal();

	public byte[] getBytes() {
		return getBytesInternal();
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Lists every field by reflection, so containers include their nested values.
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * <p>
	 * clone
	 * </p>
	 * 
	 * @return a {@link AmfData} object.
	 */
	@Override
	public AmfData clone() {
		try {
			// Shallow copy only; subclasses that hold collections replace them with copies of
			// their own.
			return (AmfData) super.clone();
		} catch (CloneNotSupportedException e) {
			// we should never get here
			throw new AssertionError();
		}
	}
}
