/*
 * Drives CharBufferBuilder with a small constructor argument of 4, then mixes single chars,
 * strings and char array ranges so that appends span it. The test checks length, indexed reads and
 * output through a Writer.
 */
package com.bt.platform.utils;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.junit.Test;

public class CharBufferBuilderTest {

	@Test
	public void appendsAcrossChunkBoundaries() throws Exception {
		CharBufferBuilder b = new CharBufferBuilder(4);
		b.append("abc").append('d').append('e').append("fghijk").append("lmnop".toCharArray(), 0, 5);
		b.append("").append("qrst").append('u');
		// The appends add 3+1+1+6+5+0+4+1 characters, which is 21; the empty string adds none.
		assertEquals(21, b.getLength());
		assertEquals("abcdefghijklmnopqrstu", b.toString());
		// Indexes count from zero, so 13 is the fourteenth letter, 'n', and 20 is the last
		// character, 'u'.
		assertEquals('n', b.getChar(13));
		assertEquals('u', b.getChar(20));
		StringWriter w = new StringWriter();
		b.write(w);
		assertEquals("abcdefghijklmnopqrstu", w.toString());
	}

	@Test
	public void appendsLenCharsOfAnArrayFromOff() {
		// as Writer.write(char[], off, len): len counts the characters taken from off
		CharBufferBuilder b = new CharBufferBuilder(4);
		b.append("abcdefgh".toCharArray(), 2, 5);
		assertEquals(5, b.getLength());
		assertEquals("cdefg", b.toString());
	}
}
