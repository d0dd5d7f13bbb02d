/*
 * Extends MediaFrame with the parsed FlvTag that FlvInputStream.readMediaFrame attaches.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.MediaFrame;

public class FlvMediaFrame extends MediaFrame {

	private FlvTag flvTag;

	public FlvTag getFlvTag() {
		return flvTag;
	}

	public void setFlvTag(FlvTag flvTag) {
		this.flvTag = flvTag;
	}
	
}
