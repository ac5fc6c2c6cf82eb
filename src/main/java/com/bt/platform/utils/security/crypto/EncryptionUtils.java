/*
 * Encrypts and decrypts strings with password-based DES from the BouncyCastle provider, producing
 * and accepting the ciphertext as hex text. Both directions derive the key the same way, from the
 * password, a fixed salt and 2048 iterations. Text encrypted here therefore decrypts only with the
 * same password.
 */
package com.bt.platform.utils.security.crypto;

import com.bt.platform.utils.logger.Logger;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * 加密工具，提供单向和双向加密。
 */

public final class EncryptionUtils {
	private static Logger logger;
	static{
		// Registering the provider in the static initializer makes the "BC" lookups in
		// makePBECipher available before any method runs.
		Security.addProvider(new BouncyCastleProvider());
		logger = Logger.getLogger(EncryptionUtils.class);
	}
	private EncryptionUtils(){}
	private static final int DEFAULT_ITERATION_COUNT = 2048;
	private static final byte[] DEFAULT_SALT = Hex.decode("7d60435f02e9e0ae");
	private static final String DEFAULT_ALGORITHM = "PBEWithSHA1AndDES";
	public static String encrypt(String content, String password){
		return encryptSymmetric(content,password);
	}
	public static String encrypt(String password){
		// Encrypts the password using the password itself as the key.
		return encryptSymmetric(password,password);
	}
	public static String decrypt(String encryptedHexContent,String password){
		return decryptSymmetric(encryptedHexContent,password);
	}
	private static String encryptSymmetric(String text,
			String password) {
		try {
			Cipher c = makeDefaultCipher(Cipher.ENCRYPT_MODE, password.toCharArray());
			// getBytes here and new String in decryptSymmetric both use the platform default
			// charset. Hex.encode yields two characters per cipher byte; e.g. 16 bytes become 32
			// hex characters.
			byte[] enc = c.doFinal(text.getBytes());
			return new String(Hex.encode(enc));
		} catch (Exception e) {
			logger.error("Unable to encrypt",e);
			throw new IllegalArgumentException("Unable to encrypt");
		}
	}

	private static String decryptSymmetric(String encryptedHexContent,
			String password) {
		try {
			byte[] encryptedContent = Hex.decode(encryptedHexContent);
			Cipher c = makeDefaultCipher(Cipher.DECRYPT_MODE, password.toCharArray());
			byte[] decryptedContent = c.doFinal(encryptedContent);
			return new String(decryptedContent);
		} catch (Exception e) {
			logger.error("Unable to decrypt",e);
			throw new IllegalArgumentException("Unable to decrypt");
		}
	}

	private static Cipher makeDefaultCipher(int mode, char[] password) throws Exception{
		return makePBECipher(DEFAULT_ALGORITHM, mode, password,DEFAULT_SALT, DEFAULT_ITERATION_COUNT);
	}

	private static Cipher makePBECipher(String algorithm, int mode, char[] password, byte[] salt, int iterationCount) throws Exception {

	    PBEKeySpec         pbeSpec = new PBEKeySpec(password, salt, iterationCount);
	    SecretKeyFactory   keyFact = SecretKeyFactory.getInstance(algorithm, "BC");
	    PBEParameterSpec   defParams = new PBEParameterSpec(salt, iterationCount);
	    Cipher cipher = Cipher.getInstance(algorithm, "BC");
	    cipher.init(mode, keyFact.generateSecret(pbeSpec), defParams);
	    
	    return cipher;
	}
}
