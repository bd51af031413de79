/*
 * Hash helpers turn strings into lowercase hex digests, and two nested classes handle encryption.
 * RSA encrypts with a key deserialized from the embedded Base64 constant and decrypts with a key
 * deserialized from an app asset. AES seals data with GCM under a key the caller supplies. The
 * hash and RSA helpers log or print their failures and return null, so callers must check for
 * null; the AES methods throw instead.
 */
package com.brareno.base.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public class PPSecureUtil {
	/**
	 * Base64 text of a Java-serialized Key, read back by getKeyFromBase64 for RSA.encryptRsa.
	 */
	private static final String PP_KEY = "rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGphdmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGphdmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANSU0F1cgACW0Ks8xf4BghU4AIAAHhwAAAAojCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAihAzrpbqYB3LIWG/quvFvga5nLvEITmE33aLhDdSTqtRo0atm/Vft8m9mcXIP+sQ3GLJ4b/9AQJErjhkDkI8MuotoDv/UXQ1NQJUauXkJKBQfW0SXjIp1sKfy1AVDN255knzBMZ5r3OZdx/w/hlAb2wtXZFRdcFQ5nIfAEsoo10CAwEAAXQABVguNTA5fnIAGWphdmEuc2VjdXJpdHkuS2V5UmVwJFR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAZQVUJMSUM=";
	/**
	 * One transformation string shared by both RSA methods, so the encrypt and decrypt sides
	 * agree.
	 */
	private static final String CRYPTO_ALGORITHMS = "RSA/None/NoPadding";

	private static PPLogger logger = PPLoggerFactory.getLogger(PPSecureUtil.class);

	public static String getMd5(String t) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so for non-ASCII input the digest
			// depends on that charset.
			byte[] messageDigest = digest.digest(t.getBytes());
			// Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so the loop
			// pads back to 32 hex digits: a digest whose first byte is 0x0a would otherwise give
			// 31 characters.
			BigInteger bigInt = new BigInteger(1, messageDigest);
			String md5Hex = bigInt.toString(16);
			while (md5Hex.length() < 32) {
				md5Hex = "0" + md5Hex;
			}
			return md5Hex;
		} catch (NoSuchAlgorithmException e) {
			logger.e("MD5 failed : %s", e, t);
		}
		return null;
	}

	public static String getSha256(String t) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(t.getBytes());
			byte byteData[] = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) keeps the low two: byte
				// 0x05 becomes 0x105, then "105", then "05". The & 0xff stops negative bytes from
				// sign-extending.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			logger.e("SHA-256 failed : %s", e, t);
		}
		return null;
	}

	public static String generateTimestampHash(long ts, String secret) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			// The input is the decimal timestamp followed directly by the secret: ts 42 and secret
			// "ab" hash the string "42ab". The result is 40 hex characters.
			byte[] messageDigest = digest.digest((Long.toString(ts) + secret).getBytes());
			for (byte md : messageDigest) {
				sb.append(String.format("%02x", md & 0xff));
			}
		} catch (Exception e) {
			logger.e("generateTimestampHash");
			return null;
		}
		return sb.toString();
	}

	/**
	 * Reads a Java-serialized Key from an app asset; any failure, including a missing asset or an
	 * object of the wrong class, returns null.
	 */
	private static Key getKeyFromFile(Context context, String fileName) {
		AssetManager amgr = context.getAssets();
		ObjectInputStream objFile = null;
		try {
			InputStream is = amgr.open(fileName);
			objFile = new ObjectInputStream(is);
			Key key = (Key) objFile.readObject();
			objFile.close();
			return key;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			PPStreamUtil.closeQuietly(objFile);
		}
		return null;
	}

	/**
	 * Decodes the Base64 text and deserializes it as a Key; an exception during deserialization or
	 * the cast returns null.
	 */
	private static Key getKeyFromBase64(String base64String) {
		byte[] data = Base64.decode(base64String, Base64.NO_WRAP);
		ByteArrayInputStream bais = null;
		ObjectInputStream objFile = null;
		try {
			bais = new ByteArrayInputStream(data);
			objFile = new ObjectInputStream(bais);
			return (Key) objFile.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			PPStreamUtil.closeQuietly(bais);
		}
		return null;
	}

	public static class RSA {
		public static byte[] encryptRsa(byte[] source) {
			try {
				// The key is rebuilt from PP_KEY on every call.
				PublicKey key = (PublicKey) getKeyFromBase64(PP_KEY);
				// Asks for the BC provider explicitly, whereas decryptRsa uses the default
				// provider for the same transformation.
				Cipher cipher = Cipher.getInstance(CRYPTO_ALGORITHMS, "BC");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				return cipher.doFinal(source);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public static byte[] decryptRsa(Context context, String keyName, byte[] source) {
			try {
				// keyName is an asset file name read through getKeyFromFile; any exception on the
				// way yields a null return.
				PrivateKey key = (PrivateKey) getKeyFromFile(context, keyName);
				Cipher cipher = Cipher.getInstance(CRYPTO_ALGORITHMS);
				cipher.init(Cipher.DECRYPT_MODE, key);
				return cipher.doFinal(source);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class AES {

		/**
		 * Tag length in bytes; GCMParameterSpec takes bits, hence GCM_TAG_LENGTH * Byte.SIZE =
		 * 128.
		 */
		public final static int GCM_TAG_LENGTH = 16;
		/**
		 * Length of the IV that encrypt stores unencrypted at the front of its output and decrypt
		 * reads back.
		 */
		public final static int GCM_IV_LENGTH = 12;

		// Output layout: IV followed by ciphertext with GCM tag
		public static byte[] encrypt(byte[] source, final Key key) throws Exception {
			// A fresh random IV on each call keeps IVs from repeating under the same key, as GCM
			// requires. The output is 12 + input + 16 bytes, so a 10-byte input returns 38 bytes.
			byte[] iv = new byte[GCM_IV_LENGTH];
			SecureRandom secureRandom = new SecureRandom();
			secureRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH * Byte.SIZE, iv));
			byte[] encrypted = cipher.doFinal(source);
			ByteBuffer bb = ByteBuffer.allocate(iv.length + encrypted.length);
			bb.put(iv);
			bb.put(encrypted);
			return bb.array();
		}

		public static byte[] decrypt(byte[] source, final Key key) throws Exception {
			// Expects encrypt's layout: the first 12 bytes are the IV, the rest is ciphertext plus
			// tag. A wrong key or altered data fails the tag check, and doFinal throws.
			byte[] iv = Arrays.copyOfRange(source, 0, GCM_IV_LENGTH);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH * Byte.SIZE, iv));
			return cipher.doFinal(source, GCM_IV_LENGTH, source.length - GCM_IV_LENGTH);
		}

		public static Key generateRandomKey() throws Exception {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			// Produces a 128-bit AES key for use with encrypt and decrypt.
			keyGenerator.init(128);
			return keyGenerator.generateKey();
		}
	}

}
