/*
 * Parses playlist text in the PLS key=value layout into its version, declared entry count, length,
 * first title and the list of stream URLs. All parsing happens in the constructor; the other
 * members are plain accessors.
 */
package com.valdavio.replicapp.dao.model.player;

import java.util.LinkedList;

public class StreamingPlayList {
	String title1;
	LinkedList<String> filesArray;
	int numberOfEntries;
	int version;
	float length;

	public StreamingPlayList(String data) {
		String lines[] = data.split("\n");
		filesArray = new LinkedList<String>();
		title1 = "";
		for (String line : lines) {
			String splitString[] = line.trim().split("=");
			if (splitString.length == 2) {
				if (splitString[0].equalsIgnoreCase("Version")) {
					// A non-numeric value here throws NumberFormatException out of the
					// constructor.
					version = Integer.valueOf(splitString[1]);
				}
				else if (splitString[0].equalsIgnoreCase("NumberOfEntries")) {
					// Kept as declared in the text, so it can differ from filesArray.size().
					numberOfEntries = Integer.valueOf(splitString[1]);
				}
				else if (splitString[0].equalsIgnoreCase("Length")) {
					length = Float.valueOf(splitString[1]);
				}
				else if (splitString[0].equalsIgnoreCase("Title1")) {
					title1 = splitString[1];
				}
				else if (splitString[0].startsWith("File")) {
					filesArray.add(splitString[1]);
				}
			}
		}
	}


	public LinkedList<String> getFilesArray() {
		return filesArray;
	}

	public void setFilesArray(LinkedList<String> filesArray) {
		this.filesArray = filesArray;
	}


	public String getTitle1() {
		return title1;
	}


	public void setTitle1(String title1) {
		this.title1 = title1;
	}


	public int getNumberOfEntries() {
		return numberOfEntries;
	}


	public void setNumberOfEntries(int numberOfEntries) {
		this.numberOfEntries = numberOfEntries;
	}


	public int getVersion() {
		return version;
	}


	public void setVersion(int version) {
		this.version = version;
	}


	public float getLength() {
		return length;
	}


	public void setLength(float length) {
		this.length = length;
	}

}
