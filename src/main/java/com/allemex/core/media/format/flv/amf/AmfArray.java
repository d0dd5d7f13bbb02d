package com.allemex.core.media.format.flv.amf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class handles the conversion of an array of AMF objects into a byte
 * array and vice-versa.
 */
public class AmfArray extends AmfData implements Cloneable {
	private List<AmfData> values = new ArrayList<AmfData>();

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#initFromStream(java.io.DataInputStream)
	 */
	void initFromStream(DataInputStream dis) throws IOException {
		// The count is a signed 32-bit big-endian int, and a negative value is rejected before any
		// element is read.
		int length = dis.readInt();
		if (length < 0)
			throw new IOException("Invalid AMF array length " + length);
		// Replaces the list rather than appending, so reading into a used instance drops its
		// earlier elements.
		values = new ArrayList<AmfData>();
		for (int i = 0; i < length; i++) {
			// Each element starts with its own type byte, and nested containers recurse through
			// the factory.
			AmfData data = AmfDataFactory.getAmfData(dis);
			values.add(data);
		}
	}

	/**
	 * <p>
	 * Getter for the field <code>values</code>.
	 * </p>
	 * 
	 * @return a {@link java.util.List} object.
	 */
	public List<AmfData> getValues() {
		// Returns the live list, so changes through it show up in getBytes, equals and hashCode.
		return values;
	}

	/**
	 * <p>
	 * addValue
	 * </p>
	 * 
	 * @param amfData
	 *          a {@link AmfData} object.
	 */
	public void addValue(AmfData amfData) {
		values.add(amfData);
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#getType()
	 */
	public int getType() {
		return TYPE_ARRAY;
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#getBytesInternal()
	 */
	@Override
	protected byte[] getBytesInternal() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeByte(TYPE_ARRAY);
			// Layout is the type byte, a 4-byte count, then each element with its own type byte;
			// an empty array is 5 bytes.
			dos.writeInt(values.size());
			for (AmfData value : values)
				dos.write(value.getBytes());
		} catch (IOException e) {
			// this code should never be reached
		}
		return baos.toByteArray();
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#clone()
	 */
	@Override
	public AmfArray clone() {
		AmfArray clone = (AmfArray) super.clone();
		// The shallow list copy is emptied and refilled with element clones, so the clone shares
		// no elements with this array.
		clone.values = (List<AmfData>) ((ArrayList<AmfData>) this.values).clone();
		clone.values.clear();
		for (AmfData value : this.values)
			clone.addValue(value.clone());
		return clone;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((values == null) ? 0 : values.hashCode());
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AmfArray))
			return false;
		AmfArray other = (AmfArray) obj;
		if (values == null) {
			if (other.values != null)
				return false;
		} else if (!values.equals(other.values))
			return false;
		return true;
	}

}
