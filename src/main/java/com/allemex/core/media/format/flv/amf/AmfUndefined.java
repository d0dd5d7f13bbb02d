/*
 * Represents the AMF undefined value, which has no payload. The factory has already consumed the
 * type byte, so initFromStream reads nothing, and getBytesInternal emits only that type byte.
 */
package com.allemex.core.media.format.flv.amf;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class represents an <code>undefined</code> type by AMF.
 */
public class AmfUndefined extends AmfData implements Cloneable {

	/** {@inheritDoc} */
	void initFromStream(DataInputStream input) throws IOException {
		// no payload to read
	}

	/** {@inheritDoc} */
	public int getType() {
		return TYPE_UNDEFINED;
	}

	/** {@inheritDoc} */
	@Override
	protected byte[] getBytesInternal() {
		// The output is one byte, the type, which keeps it in step with initFromStream reading no
		// payload.
		byte[] bytes = new byte[1];
		bytes[0] = (byte) TYPE_UNDEFINED;
		return bytes;
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#clone()
	 */
	@Override
	public AmfUndefined clone() {
		AmfUndefined clone = (AmfUndefined) super.clone();
		return clone;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result is always 31, which is consistent with equals treating every instance as
		// equal.
		return prime * result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AmfUndefined))
			return false;
		AmfUndefined other = (AmfUndefined) obj;
		if (this.getType() != other.getType())
			return false;
		return true;
	}

}
