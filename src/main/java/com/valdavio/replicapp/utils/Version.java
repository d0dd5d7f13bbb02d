/*
 * Parses a dotted numeric version into int parts and orders versions part by part, so "2.0" equals
 * "2.0.0". equals and hashCode follow compareTo.
 */
package com.valdavio.replicapp.utils;

/**
 * A version name such as "2.0.12", compared part by part as numbers (a missing part counts as 0).
 */
public final class Version implements Comparable<Version> {

    private final int[] parts;

    /**
     * @throws IllegalArgumentException when version is null, empty or not numbers joined by dots
     */
    public Version(String version) {
        // The pattern rejects empty parts, signs and letters, so every split part is digits. A
        // part too large for an int still makes parseInt throw NumberFormatException, which is
        // itself an IllegalArgumentException.
        if (version == null || !version.matches("\\d+(\\.\\d+)*")) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        String[] texts = version.split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            parts[i] = Integer.parseInt(texts[i]);
        }
    }

    /**
     * -1, 0 or 1.
     */
    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            // Comparing 2.0.12 with 2.1 checks 2 against 2, then 0 against 1, and returns -1.
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Version && compareTo((Version) other) == 0;
    }

    @Override
    public int hashCode() {
        int length = parts.length;
        // Trailing zeros are dropped so that 2.0 and 2.0.0, which compareTo calls equal, hash
        // alike.
        while (length > 0 && parts[length - 1] == 0) {
            length--;
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = 31 * hash + parts[i];
        }
        return hash;
    }
}
