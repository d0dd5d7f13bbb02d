package com.allemex.core.media.format.flv.amf;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A data type that represents the <code>null</code> type.
 */
public class AmfNull extends AmfData implements Cloneable {
	/**
	 * <p>
	 * Always returns <code>null</code>.
	 * </p>
	 * 
	 * @return a {@link Object} object.
	 */
	public Object getValue() {
		// Always returns null.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public int getType() {
		return TYPE_NULL;
	}

	/** {@inheritDoc} */
	@Override
	void initFromStream(DataInputStream input) throws IOException {
		// no payload to read
	}

	/** {@inheritDoc} */
	@Override
	protected byte[] getBytesInternal() {
		// One byte, the type marker only, matching the empty initFromStream.
		byte[] bytes = new byte[1];
		bytes[0] = (byte) TYPE_NULL;
		return bytes;
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#clone()
	 */
	@Override
	public AmfNull clone() {
		AmfNull clone = (AmfNull) super.clone();
		return clone;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// All instances are equal, so they all share the constant hash 31.
		return prime * result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AmfNull))
			return false;
		AmfNull other = (AmfNull) obj;
		// The types always match once instanceof passes, so any two instances are equal.
		if (this.getType() != other.getType())
			return false;
		return true;
	}

}
