/*
 * Signals an ADTS header with the wrong length or sync word.
 */
package com.allemex.core.media.format.adts;

/**
 * Invalid ADTS header exception
 * 
 */
public class InvalidADTSHeaderException extends Exception 
{
	public InvalidADTSHeaderException(String message)
	{
		super(message);
	}
}
