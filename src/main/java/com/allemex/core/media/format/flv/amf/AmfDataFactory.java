package com.allemex.core.media.format.flv.amf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Static factory class to use for generating AMF data instances.
 */
public final class AmfDataFactory {

	/**
	 * The constructor is hidden (private) to seal access
	 */
	private AmfDataFactory() {
	}

	/**
	 * Creates and initializes an {@link AmfData} instance from an input stream.
	 * The first byte of the stream contains the AMF type of data then it's value
	 * is read from <code>dis</code>. The newly generated {@link AmfData}
	 * instance is returned after the data is read.
	 * 
	 * @param dis
	 *          {@link java.io.DataInputStream} to load the {@link AmfData}
	 *          instance from.
	 * @return An object of a class that extends {@link AmfData}
	 * @throws IOException
	 *           if stream could not be read from.
	 */
	public static AmfData getAmfData(DataInputStream dis) throws IOException {
		// read() returns -1 at end of stream instead of throwing, and -1 matches no case, so an
		// exhausted stream fails as "Unsupported AMF data type ffffffff".
		AmfData amfData = createAmfType(dis.read());
		// The type byte is already consumed here, so initFromStream reads only the payload.
		amfData.initFromStream(dis);
		return amfData;
	}

	/**
	 * <p>
	 * createAmfType
	 * </p>
	 * 
	 * @param typeId
	 *          a int.
	 * @return a {@link AmfData} object.
	 * @throws InvalidObjectException
	 *           if any.
	 */
	public static AmfData createAmfType(int typeId) throws InvalidObjectException {
		// Each call returns a new instance that has not read any payload yet.
		AmfData data = null;
		// Values without a case, including 0x04 and 0x07, are rejected like any other unknown
		// marker.
		switch (typeId) {
		case AmfData.TYPE_NUMBER:
			data = new AmfNumber();
			break;
		case AmfData.TYPE_BOOLEAN:
			data = new AmfBoolean();
			break;
		case AmfData.TYPE_STRING:
			data = new AmfString();
			break;
		case AmfData.TYPE_OBJECT:
			data = new AmfObject();
			break;
		case AmfData.TYPE_NULL:
			data = new AmfNull();
			break;
		case AmfData.TYPE_UNDEFINED:
			data = new AmfUndefined();
			break;
		case AmfData.TYPE_MIXEDARRAY:
			data = new AmfMixedArray();
			break;
		case AmfData.TYPE_ENDOFOBJECT:
			data = new AmfEndOfObject();
			break;
		case AmfData.TYPE_ARRAY:
			data = new AmfArray();
			break;
		default:
			throw new InvalidObjectException("Unsupported AMF data type "
					+ Integer.toHexString(typeId));
		}
		return data;
	}

}
