/*
 * Checks that EncryptionUtils turns text into lowercase hex that decrypts back with the same
 * password, and that decrypting with any other password throws IllegalArgumentException instead of
 * returning text.
 */
package com.bt.platform.utils.security.crypto;

import static org.junit.Assert.*;

import org.junit.Test;

public class EncryptionUtilsTest {

	@Test
	public void roundTripsWithThePassword() {
		String hex = EncryptionUtils.encrypt("db user secret", "s3cret");
		// Only lowercase hex digits are allowed, with no separators or prefix.
		assertTrue(hex.matches("[0-9a-f]+"));
		assertEquals("db user secret", EncryptionUtils.decrypt(hex, "s3cret"));
		// the one-argument form encrypts the password with itself
		assertEquals("s3cret", EncryptionUtils.decrypt(EncryptionUtils.encrypt("s3cret"), "s3cret"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void wrongPasswordIsRefused() {
		EncryptionUtils.decrypt(EncryptionUtils.encrypt("db user secret", "s3cret"), "guess");
	}
}
