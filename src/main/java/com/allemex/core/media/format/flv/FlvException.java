/*
 * Signals FLV-specific errors, such as a bad header signature; FlvInputStream rethrows it as an
 * IOException that keeps only the message.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.MediaException;

public class FlvException extends MediaException {

	private static final long serialVersionUID = -8517711661935465400L;

	public FlvException() {
		super();
	}

	public FlvException(String message, Throwable cause) {
		super(message, cause);
	}

	public FlvException(String message) {
		super(message);
	}

	public FlvException(Throwable cause) {
		super(cause);
	}

	
	
	
}
