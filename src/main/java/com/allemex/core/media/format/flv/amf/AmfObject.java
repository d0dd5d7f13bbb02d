package com.allemex.core.media.format.flv.amf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class handles conversion of Action Script objects.
 * 
 * They have an arbitrary number of properties that can be set.
 */
public class AmfObject extends AmfData implements Cloneable {
	/**
	 * LinkedHashMap keeps insertion order, so properties are written back in the order they were
	 * read or put.
	 */
	private Map<String, AmfData> values = new LinkedHashMap<String, AmfData>();

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#initFromStream(java.io.DataInputStream)
	 */
	void initFromStream(DataInputStream dis) throws IOException {
		// Unlike the mixed array, there is no count prefix: properties follow the type byte
		// directly.
		boolean endOfObject = false;
		// At least one key is always read, and reading stops at the end marker or once available()
		// reports no more bytes. Entries are added to the existing map, so reading into a used
		// instance merges with it.
		do {
			String key = dis.readUTF();
			AmfData value = AmfDataFactory.getAmfData(dis);
			// The key read before the end marker is discarded, and a duplicate key keeps its last
			// value.
			if (value instanceof AmfEndOfObject)
				// end of object
				endOfObject = true;
			else
				// iterate
				values.put(key, value);
		} while (!endOfObject && (dis.available() > 0));
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#getType()
	 */
	public int getType() {
		return TYPE_OBJECT;
	}

	/**
	 * Getter for the field <code>values</code>.
	 * 
	 * @return a {@link java.util.Map} object.
	 */
	public Map<String, AmfData> getValues() {
		// Returns the live map, so changes through it affect serialization and equality.
		return values;
	}

	/**
	 * <p>
	 * getValue
	 * </p>
	 * 
	 * @param pairElement
	 *          a {@link String} object.
	 * @return a {@link AmfData} object.
	 */
	public AmfData getValue(String pairElement) {
		return values.get(pairElement);
	}

	/**
	 * <p>
	 * putValue
	 * </p>
	 * 
	 * @param pairElement
	 *          a {@link String} object.
	 * @param value
	 *          a {@link AmfData} object.
	 */
	public void putValue(String pairElement, AmfData value) {
		values.put(pairElement, value);
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#getBytesInternal()
	 */
	@Override
	protected byte[] getBytesInternal() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Layout is the type byte, then per property a key (2-byte length plus modified UTF-8)
			// and a typed value, then the 3-byte end marker.
			dos.writeByte(TYPE_OBJECT);
			AmfData value = null;
			for (Map.Entry<String, AmfData> entry : getValues().entrySet()) {
				value = entry.getValue();
				dos.writeUTF(entry.getKey());
				dos.write(value.getBytes());
			}
			dos.write(AmfEndOfObject.BYTES);
		} catch (IOException e) {
			// this code should never be reached
		}
		return baos.toByteArray();
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#clone()
	 */
	@Override
	public AmfObject clone() {
		AmfObject clone = (AmfObject) super.clone();
		// A fresh map is needed because the superclass clone still shares this map; values are
		// cloned too, while null values stay null.
		clone.values = new LinkedHashMap<String, AmfData>();
		for (Map.Entry<String, AmfData> entry : this.values.entrySet()) {
			AmfData data = (entry.getValue() == null) ? null : entry.getValue()
					.clone();
			clone.putValue(entry.getKey(), data);
		}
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
		if (!(obj instanceof AmfObject))
			return false;
		AmfObject other = (AmfObject) obj;
		if (values == null) {
			if (other.values != null)
				return false;
		} else if (!values.equals(other.values))
			return false;
		return true;
	}

}
