/*
 * Holds one AMF boolean. AmfDataFactory builds it empty after reading the type byte, then
 * initFromStream reads the single payload byte, where any nonzero byte counts as true.
 * getBytesInternal writes the type byte and then 1 or 0, so a value read back and written again
 * always comes out as 0 or 1.
 */
package com.allemex.core.media.format.flv.amf;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class holds a boolean type. The value is written as a single byte.
 */
public class AmfBoolean extends AmfData implements Cloneable {
	private boolean value;

	public AmfBoolean() {
	}

	public AmfBoolean(boolean value) {
		this.value = value;
	}

	/** {@inheritDoc} */
	void initFromStream(DataInputStream dis) throws IOException {
		value = dis.readBoolean();
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	/** {@inheritDoc} */
	public int getType() {
		return TYPE_BOOLEAN;
	}

	protected byte[] getBytesInternal() {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) TYPE_BOOLEAN;
		// The result is always two bytes, for example true gives the type byte 0x01 followed by
		// 0x01.
		bytes[1] = (byte) (this.value ? 1 : 0);
		return bytes;
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#clone()
	 */
	@Override
	public AmfBoolean clone() {
		AmfBoolean clone = (AmfBoolean) super.clone();
		return clone;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result depends only on value, matching equals; for true it is 31 * 1 + 1231 = 1262.
		result = prime * result + (value ? 1231 : 1237);
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AmfBoolean))
			return false;
		AmfBoolean other = (AmfBoolean) obj;
		if (value != other.value)
			return false;
		return true;
	}

}
