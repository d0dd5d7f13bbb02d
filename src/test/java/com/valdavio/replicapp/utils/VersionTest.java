/*
 * Checks that Version parses dotted numbers, orders them part by part, pads missing parts and
 * rejects malformed text.
 */
package com.valdavio.replicapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The version comparison behind the update prompt.
 */
public class VersionTest {

    @Test
    public void partsCompareAsNumbersAndMissingPartsCountAsZero() {
        // 9 and 12 compare as numbers, so 2.0.9 is lower; as strings "9" would sort after "12".
        assertEquals(-1, new Version("2.0.9").compareTo(new Version("2.0.12")));
        assertEquals(1, new Version("2.1").compareTo(new Version("2.0.12")));
        assertEquals(0, new Version("2.0").compareTo(new Version("2.0.0")));
        // "2.0" and "2.0.0" compare as 0, so equals and hashCode must treat them as the same value
        // too.
        assertEquals(new Version("2.0"), new Version("2.0.0"));
        assertEquals(new Version("2.0").hashCode(), new Version("2.0.0").hashCode());
    }

    @Test
    public void emptyOrNonNumericTextIsRejected() {
        // Inputs: null, empty, a non-numeric part, and an empty part between two dots. fail(text)
        // names whichever input was accepted.
        for (String text : new String[] {null, "", "2.0.x", "2..0"}) {
            try {
                new Version(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
