/*
 * Builds a char sequence in a list of fixed-size chunks instead of one growing array, so appending
 * never copies earlier text. The append methods fill the current chunk and call grow() for a new
 * one when it is full. totalLen counts every char appended, while currIndex is the fill of the
 * last chunk only. write and toString emit every earlier chunk whole and the last one up to
 * currIndex.
 */
package com.bt.platform.utils;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CharBufferBuilder implements Serializable {

	private static int DEFAULT_BUF_SIZE = 1024;

	/**
	 * Every chunk has this size, including those made by grow(), which is what lets getChar find a
	 * chunk by division.
	 */
	private int bufSize; // within one buffer array
	private List<char[]> bufs = new ArrayList<char[]>(4);

	private char[] buf; // current buffer
	private int currIndex;

	private int totalLen;

	public CharBufferBuilder() {
		this(DEFAULT_BUF_SIZE);
	}

	public CharBufferBuilder(int initialSize) {
		bufSize = initialSize;
		buf = new char[bufSize];
		bufs.add(buf);
	}

	public int getLength() {
		return totalLen;
	}

	/**
	 * Splits the index into chunk and offset, e.g. with bufSize 1024, index 1500 reads chunk 1 at
	 * offset 476. Nothing is checked against totalLen, so positions past the end but inside the
	 * last chunk return the zero char.
	 */
	public char getChar(int index) {
		char[] buf = bufs.get(index / bufSize);
		return buf[index % bufSize];
	}

	public CharBufferBuilder append(char ch) {
		if (currIndex == buf.length)
			grow();

		buf[currIndex++] = ch;

		totalLen++;
		return this;
	}

	public CharBufferBuilder append(char[] cbuf, int off, int len) {
		final int actualLen = len;

		// The strict < sends an append that exactly fills the chunk to the slow path. For example,
		// currIndex 1000 and len 24 copies all 24 there, the loop never runs, and the next append
		// calls grow().
		if ((currIndex + actualLen) < buf.length) {
			for (int i = 0; i < actualLen; i++) {
				buf[currIndex++] = cbuf[off + i];
			}
		} else {
			int avail = buf.length - currIndex;
			for (int i = 0; i < avail; i++) {
				buf[currIndex++] = cbuf[off + i];
			}

			int bi = avail;
			// Each pass opens a new chunk and copies up to one chunk's worth. With bufSize 4,
			// currIndex 2 and len 9: 2 chars fill the current chunk, then one chunk takes 4,
			// another takes 3, and remain ends at -1.
			for (int remain = actualLen - avail; remain > 0; remain -= avail) {
				grow();
				avail = buf.length - currIndex;
				final int end = (remain < avail) ? remain : avail;
				for (int i = 0; i < end; i++) {
					buf[currIndex++] = cbuf[off + bi + i];
				}
				bi += end;
			}
		}

		totalLen += actualLen;
		return this;
	}

	public CharBufferBuilder append(String str) {

		if ((currIndex + str.length()) < buf.length) {
			for (int i = 0; i < str.length(); i++) {
				buf[currIndex++] = str.charAt(i);
			}
		} else {
			int avail = buf.length - currIndex;
			for (int i = 0; i < avail; i++) {
				buf[currIndex++] = str.charAt(i);
			}

			int bi = avail;
			for (int remain = str.length() - avail; remain > 0; remain -= avail) {
				grow();
				avail = buf.length - currIndex;
				final int end = (remain < avail) ? remain : avail;
				for (int i = 0; i < end; i++) {
					buf[currIndex++] = str.charAt(bi + i);
				}
				bi += end;
			}
		}

		totalLen += str.length();
		return this;
	}

	/**
	 * Every chunk but the last is full, so only the last one is cut at currIndex.
	 */
	public void write(Writer w) throws IOException {
		int i = 0;
		for (i = 0; i < bufs.size() - 1; i++) {
			w.write(bufs.get(i));
		}

		w.write(bufs.get(i), 0, currIndex);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (i = 0; i < bufs.size() - 1; i++) {
			sb.append(bufs.get(i));
		}

		sb.append(bufs.get(i), 0, currIndex);

		return sb.toString();
	}

	/**
	 * The old chunk stays in bufs, and the new one becomes the write target at position 0.
	 */
	private void grow() {
		buf = new char[bufSize];
		bufs.add(buf);
		currIndex = 0;
	}
}
