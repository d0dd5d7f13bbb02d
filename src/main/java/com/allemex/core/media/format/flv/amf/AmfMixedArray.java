package com.allemex.core.media.format.flv.amf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Mixed Array type.
 */
public class AmfMixedArray extends AmfData implements Cloneable {
	/**
	 * LinkedHashMap keeps insertion order, so entries are written back in the order they were read
	 * or put.
	 */
	private Map<String, AmfData> values = new LinkedHashMap<String, AmfData>();

	/** {@inheritDoc} */
	void initFromStream(DataInputStream input) throws IOException {
		// The count is consumed but never checked; on writing it is recomputed from the map size.
		input.readInt(); // read size
		/*
		 * The element count is not used: entries are read until the
		 * end-of-object marker or the end of the stream.
		 */
		boolean endOfArray = false;
		// At least one key is always read, and reading stops at the end marker or once available()
		// reports no more bytes. A duplicate key keeps its last value.
		do {
			// read string first, there is supposedly a string key
			String key = input.readUTF();
			AmfData value = AmfDataFactory.getAmfData(input);
			// The key read before the end marker is discarded.
			if (value instanceof AmfEndOfObject)
				// read all the properties so bail
				endOfArray = true;
			else
				values.put(key, value);
		} while (!endOfArray && (input.available() > 0));
	}

	/** {@inheritDoc} */
	public int getType() {
		return TYPE_MIXEDARRAY;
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

	/** {@inheritDoc} */
	@Override
	protected byte[] getBytesInternal() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Layout is the type byte, a 4-byte count, then per entry a key (2-byte length plus
			// modified UTF-8) and a typed value, then the 3-byte end marker.
			dos.writeByte(TYPE_MIXEDARRAY);
			// Size of array
			dos.writeInt(values.size());
			// Process values
			AmfData value = null;
			for (Map.Entry<String, AmfData> entry : values.entrySet()) {
				value = entry.getValue();
				dos.writeUTF(entry.getKey());
				dos.write(value.getBytes());
			}
			// Write eoo
			dos.write(AmfEndOfObject.BYTES);
		} catch (IOException e) {
			// this code should never be reached
		}
		return baos.toByteArray();
	}

	/** {@inheritDoc} */
	@Override
	public AmfMixedArray clone() {
		AmfMixedArray clone = (AmfMixedArray) super.clone();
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
		if (!(obj instanceof AmfMixedArray))
			return false;
		AmfMixedArray other = (AmfMixedArray) obj;
		if (values == null) {
			if (other.values != null)
				return false;
		} else if (!values.equals(other.values))
			return false;
		return true;
	}

}
