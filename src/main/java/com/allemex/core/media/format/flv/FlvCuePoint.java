/*
 * Represents a cue point, which is a meta tag named "onCuePoint". Its AMF payload is a mixed array
 * holding "type", "name" and a nested "parameters" mixed array. Typed setters store values as AMF
 * strings. The matching getters also accept native AMF booleans and numbers. Every change goes
 * through setParameter, which calls invalidateBody so the body is rebuilt from the payload.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.flv.amf.AmfBoolean;
import com.allemex.core.media.format.flv.amf.AmfData;
import com.allemex.core.media.format.flv.amf.AmfMixedArray;
import com.allemex.core.media.format.flv.amf.AmfNumber;
import com.allemex.core.media.format.flv.amf.AmfString;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class FlvCuePoint extends FlvMetaTag {

	protected static final String AMF_CUE_POINT = "onCuePoint";
	private String cueName;
	private AmfMixedArray cueData = new AmfMixedArray();
	private AmfMixedArray parameters = new AmfMixedArray();
	
	/**
	 * Takes over the tag's payload as-is. The payload must be an AmfMixedArray and "name", if
	 * present, an AmfString, or the casts throw ClassCastException. If there is no "parameters"
	 * entry, parameters is null.
	 */
	public FlvCuePoint(FlvMetaTag metaTag) {
		super(metaTag);
		cueData = (AmfMixedArray) amfData;
		parameters = (AmfMixedArray) cueData.getValue("parameters");

		AmfData nameData = cueData.getValue("name");
		if (nameData != null) {
			cueName = ((AmfString)nameData).getValue();
		}

		this.invalidateBody();
	}

	/**
	 * Puts the parameters array itself into cueData, so later setParameter calls change the
	 * payload that gets serialized; "type" is always "event".
	 */
	public FlvCuePoint(String cuePointName) {
		super(AMF_CUE_POINT);

		cueName = cuePointName;
		cueData = new AmfMixedArray();

		cueData.putValue("type", new AmfString("event"));
		cueData.putValue("name", new AmfString(cuePointName));
		cueData.putValue("parameters", parameters);

		super.setAmfData(cueData);
	}
	
	public String getMetaType() {
		return this.getMetaName();
	}

	public String getCueName() {
		return cueName;
	}

	public Map<String, AmfData> getParameters() {
		return parameters.getValues();
	}

	public AmfData getParameter(String name) {
		return parameters.getValue(name);
	}

	public String getStringParameter(String name) {
		AmfData data = parameters.getValue(name);
		// Throws ClassCastException if the stored value is not an AmfString.
		return (data != null) ? ((AmfString)data).getValue() : null;
	}

	public void setParameter(String name, AmfData value) {
		parameters.putValue(name, value);
		this.invalidateBody();
	}

	public void setStringParameter(String name, String value) {
		this.setParameter(name, new AmfString(value));
	}

	public void setBooleanParameter(String name, boolean value) {
		// Booleans are stored as the strings "true" or "false".
		this.setParameter(name, new AmfString((value == true)?"true":"false"));
	}

	public boolean getBooleanParameter(String name) {
		boolean val = false;
		AmfData data = getParameter(name);
		if (data != null) {
			if (data instanceof AmfBoolean) {
				val = ((AmfBoolean) data).getValue();
			} else if (data instanceof AmfString) {
				String strVal = ((AmfString) data).getValue();
				// Only "true" and "1" count as true; a missing or other value gives false.
				val = ("true".equals(strVal) || "1".equals(strVal)); 
			}			
		}
		
		return val;
	}
	
	public void setIntParameter(String name, long value) {
		// Stored as a decimal string: setIntParameter("n", 42) stores "42", which getIntParameter
		// parses back to 42.
		this.setStringParameter(name, Long.toString(value));
	}

	public long getIntParameter(String name) {
		long val = 0;
		AmfData data = getParameter(name);
		if (data != null) {
			if (data instanceof AmfNumber) {
				// Fractions in an AmfNumber are dropped by the cast to long; an unparsable string
				// throws NumberFormatException.
				val = (long) ((AmfNumber) data).getValue();
			} else if (data instanceof AmfString) {
				val = Long.parseLong(((AmfString) data).getValue());
			}			
		}
		
		return val;
	}
	
	public void setTimestampParameter(String name, Date value) {
		// Stored as milliseconds since the epoch, in decimal, and read back by
		// getTimestampParameter through Long.parseLong.
		this.setStringParameter(name, Long.toString(value.getTime()));
	}

	public Date getTimestampParameter(String name) {
		Date val = null;
		String tmp = getStringParameter(name);
		if (tmp != null) {
			val = new Date(Long.parseLong(tmp));
		}
		
		return val;
	}
	
	public void setParameters(Properties parameters) {
		if (parameters != null) {
			// The raw cast assumes every key in the Properties is a String.
			for (String key : (Set<String>) (Set) parameters.keySet()) {
				String value = parameters.getProperty(key);
				// Every character other than letters, digits and underscore becomes '_', so
				// "cue-id.x" is stored as "cue_id_x"; two keys that map to the same name overwrite
				// each other.
				this.setStringParameter(key.replaceAll("[^a-zA-Z0-9_]", "_"), value);
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((cueData == null) ? 0 : cueData.hashCode());
		result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		// Requires the exact same class, so a cue point never equals a plain FlvMetaTag.
		if (getClass() != obj.getClass()) return false;
		FlvCuePoint other = (FlvCuePoint) obj;
		if (cueData == null) {
			if (other.cueData != null) return false;
		} else if (!cueData.equals(other.cueData)) return false;
		if (parameters == null) {
			if (other.parameters != null) return false;
		} else if (!parameters.equals(other.parameters)) return false;
		return true;
	}
	
	
}
