/*
 * Represents a script-data tag (type 18) whose body is an AMF string name followed by one AMF
 * value. The stream constructor lets FlvTag read the raw body and then decodes both values from
 * bodyBytes. getBodyBytesInternal encodes them again in the same order. Each setter calls
 * invalidateBody, so the body is rebuilt from the fields after a change. FlvCuePoint builds on
 * this class through the protected amfData field.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.MediaInputStream;
import com.allemex.core.media.format.flv.amf.AmfData;
import com.allemex.core.media.format.flv.amf.AmfDataFactory;
import com.allemex.core.media.format.flv.amf.AmfNull;
import com.allemex.core.media.format.flv.amf.AmfString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FlvMetaTag extends FlvTag implements Cloneable {

	private String metaName;
	protected AmfData amfData;
	
	public FlvMetaTag(String metaName) {
		super();
		this.metaName = metaName;
		// An AmfNull stands in as the value, so the body can still be built before setAmfData is
		// called.
		this.amfData = new AmfNull();
	}

	public FlvMetaTag(String metaName, AmfData amfData) {
		super();
		this.metaName = metaName;
		this.amfData = amfData;
	}

	public FlvMetaTag(FlvMetaTag metaTag) {
		super(metaTag);
		metaName = metaTag.metaName;
		// Shares the same AmfData instance with the source; clone, by contrast, copies it.
		amfData = metaTag.amfData;
	}

	public FlvMetaTag(MediaInputStream stream) throws IOException, FlvException {
		super(stream);
		
		DataInputStream dataIn = null;
		try {
			ByteArrayInputStream bstream = new ByteArrayInputStream(bodyBytes);
			dataIn = new DataInputStream(bstream);

			// The first value must decode to an AmfString, or the cast throws ClassCastException.
			metaName = ((AmfString) AmfDataFactory.getAmfData(dataIn)).getValue();
			amfData = AmfDataFactory.getAmfData(dataIn);
		} finally {
			if (dataIn != null) {
				dataIn.close();
			}
		}		
	}

	public String getMetaName() {
		return metaName;
	}

	public void setMetaName(String metaName) {
		this.metaName = metaName;
		this.invalidateBody();
	}
	
	@Override
	public void reset() {
		super.reset();
		// After reset, set both the name and the data before a body is built, because
		// getBodyBytesInternal reads both.
		metaName = null;
		amfData = null;
	}
	
	@Override
	public byte getType() {
		return 18;
	}

	@Override
	protected byte[] getBodyBytesInternal() {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bstream);
		
		try {
			// write the name of the metadata packet
			dataOut.write(new AmfString(this.metaName).getBytes());
			
			// write the metadata
			dataOut.write(amfData.getBytes());
		} catch (IOException e) {
		}
		
		// The bytes are the AMF-encoded name followed by the AMF payload, the order the stream
		// constructor reads them in.
		return bstream.toByteArray();
	}

	public void setAmfData(AmfData amfData) {
		this.amfData = amfData;
		this.invalidateBody();
	}

	public AmfData getAmfData() {
		return amfData;
	}

	@Override
	public FlvMetaTag clone() {
		FlvMetaTag clone = (FlvMetaTag) super.clone();
		// Copies the payload, so changes to the clone's data do not reach this tag; amfData must
		// not be null here.
		clone.amfData = amfData.clone();
		return clone;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((amfData == null) ? 0 : amfData.hashCode());
		result = prime * result + ((metaName == null) ? 0 : metaName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (!(obj instanceof FlvMetaTag)) return false;
		FlvMetaTag other = (FlvMetaTag) obj;
		if (amfData == null) {
			if (other.amfData != null) return false;
		} else if (!amfData.equals(other.amfData)) return false;
		if (metaName == null) {
			if (other.metaName != null) return false;
		} else if (!metaName.equals(other.metaName)) return false;
		return true;
	}
	
	
	
}
