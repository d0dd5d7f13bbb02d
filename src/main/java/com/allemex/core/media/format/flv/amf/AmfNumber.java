package com.allemex.core.media.format.flv.amf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class handles the marshalling and unmarshalling of numbers.
 * 
 * You can get the value of the number stored in this object as a number if you
 * look at the getValue method.
 * 
 * @see com.allemex.core.media.format.flv.amf.AmfNumber#getValue()
 */
public class AmfNumber extends AmfData implements Cloneable {
	private double value;

	public AmfNumber() {
	}

	public AmfNumber(double value) {
		this.value = value;
	}

	/** {@inheritDoc} */
	@Override
	void initFromStream(DataInputStream dis) throws IOException {
		// Eight bytes, read as a big-endian IEEE 754 double.
		value = dis.readDouble();
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	/** {@inheritDoc} */
	@Override
	public int getType() {
		return TYPE_NUMBER;
	}

	/** {@inheritDoc} */
	@Override
	protected byte[] getBytesInternal() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Nine bytes in all; 1.0 is written as 00 3F F0 00 00 00 00 00 00.
			dos.writeByte(TYPE_NUMBER);
			dos.writeDouble(value);
		} catch (IOException e) {
			// this code should never be reached
		}
		return baos.toByteArray();
	}

	/* (non-Javadoc)
	 * @see com.allemex.core.media.format.flv.amf.AmfData#clone()
	 */
	@Override
	public AmfNumber clone() {
		AmfNumber clone = (AmfNumber) super.clone();
		return clone;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// Hashing the bit pattern keeps hashCode consistent with equals.
		temp = Double.doubleToLongBits(value);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AmfNumber))
			return false;
		AmfNumber other = (AmfNumber) obj;
		// Comparing bits rather than values with == makes NaN equal to itself and makes 0.0 differ
		// from -0.0.
		if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
			return false;
		return true;
	}
}
