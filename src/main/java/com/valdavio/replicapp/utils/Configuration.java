/*
 * Holds a constant set with a single package-name string, filled once in the static initializer
 * below.
 */
package com.valdavio.replicapp.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Configuration {

	public static final Set<String> NOTIFICATION_FOR_NAME;
	static {
		NOTIFICATION_FOR_NAME = new HashSet<String>(Arrays.asList("com.valdavio.replicapp.caracolradio"));
	}

}
