/*
 * Marks the end of the key and value pairs in an object or mixed array. AmfObject and
 * AmfMixedArray stop reading entries when the factory returns this type, and both append BYTES
 * after their own entries when writing.
 */
package com.allemex.core.media.format.flv.amf;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * utility class to mark the end of object
 */
public class AmfEndOfObject extends AmfData implements Cloneable {

	/**
	 * Two zero bytes followed by the type byte; a reader calls readUTF for a key before each
	 * value, so it gets an empty key and then type 0x09.
	 */
	public static final byte[] BYTES = new byte[] { 0x00, 0x00, 0x09 };

	/** {@inheritDoc} */
	public int getType() {
		return TYPE_ENDOFOBJECT;
	}

	/** {@inheritDoc} */
	protected void initFromStream(DataInputStream input) throws IOException {
		// no payload to read
	}

	/** {@inheritDoc} */
	protected byte[] getBytesInternal() {
		// This returns the shared static array itself, so callers must not modify it or every
		// later writer would emit the change.
		return AmfEndOfObject.BYTES;
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#clone()
	 */
	@Override
	public AmfEndOfObject clone() {
		AmfEndOfObject clone = (AmfEndOfObject) super.clone();
		return clone;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result is a constant, since equals treats all instances as equal.
		return prime * result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AmfEndOfObject))
			return false;
		AmfEndOfObject other = (AmfEndOfObject) obj;
		if (this.getType() != other.getType())
			return false;
		return true;
	}
	
}
