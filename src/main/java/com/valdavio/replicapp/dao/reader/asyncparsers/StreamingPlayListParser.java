/*
 * Hands the raw playlist text unchanged to the StreamingPlayList constructor; this class does no
 * parsing of its own.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.player.StreamingPlayList;

public class StreamingPlayListParser {

	public StreamingPlayListParser() {
	}

	public StreamingPlayList parse(String inputData) {
		return new StreamingPlayList(inputData);
	}

}
