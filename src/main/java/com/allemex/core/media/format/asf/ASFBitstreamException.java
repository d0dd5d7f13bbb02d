/*
 * Checked exception for ASF parsing failures, carrying a message, a cause or both.
 */
package com.allemex.core.media.format.asf;

public class ASFBitstreamException extends Exception 
{
	private static final long serialVersionUID = 1L;

	public ASFBitstreamException (String msg, Throwable t)
	{
		super (msg, t);
	}

	public ASFBitstreamException (String msg)
	{
		super (msg);
	}

	public ASFBitstreamException (Throwable t)
	{
		super (t);
	}

}
