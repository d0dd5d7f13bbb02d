/*
 * Holds a string that is read with readUTF, meaning a two-byte length followed by modified UTF-8.
 * getBytesInternal writes the type byte followed by the same length and bytes, so output from it
 * can be read back by initFromStream after the factory consumes the type byte.
 */
package com.allemex.core.media.format.flv.amf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A String data type.
 */
public class AmfString extends AmfData implements Cloneable {

	private String value;

	public AmfString() {
	}

	public AmfString(String value) {
		super();
		this.value = value;
	}

	/** {@inheritDoc} */
	@Override
	void initFromStream(DataInputStream dis) throws IOException {
		value = dis.readUTF();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** {@inheritDoc} */
	@Override
	public int getType() {
		return TYPE_STRING;
	}

	/** {@inheritDoc} */
	@Override
	protected byte[] getBytesInternal() {
		byte[] bytes;
		// Modified UTF-8, as writeUTF writes it and initFromStream's readUTF reads it.
		ByteArrayOutputStream utf = new ByteArrayOutputStream();
		try {
			// writeUTF adds its own two-byte length prefix, and it rejects encodings longer than
			// 65535 bytes, so the length written below always fits in two bytes.
			new DataOutputStream(utf).writeUTF(value);
		} catch (IOException e) {
		}
		// The copy drops the two-byte prefix that writeUTF added, which leaves only the encoded
		// characters.
		byte[] buffer = Arrays.copyOfRange(utf.toByteArray(), 2, utf.size());
		int length = buffer.length;
		// For "abc" the buffer holds 3 bytes, so the result is 6 bytes: 0x02, 0x00, 0x03, then a,
		// b and c.
		bytes = new byte[length + 3];
		bytes[0] = (byte) TYPE_STRING;
		// The high byte goes first, which is the big-endian order that readUTF expects when
		// reading the length.
		bytes[1] = (byte) (buffer.length >>> 8);
		bytes[2] = (byte) (buffer.length & 255);
		System.arraycopy(buffer, 0, bytes, 3, length);
		return bytes;
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#clone()
	 */
	@Override
	public AmfString clone() {
		// A shallow copy is enough here because the only field is an immutable String.
		AmfString clone = (AmfString) super.clone();
		return clone;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AmfString))
			return false;
		AmfString other = (AmfString) obj;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

}
