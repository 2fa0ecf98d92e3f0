/*
 * Encrypts and decrypts text with single DES in ECB mode with PKCS5 padding. Text is encoded as
 * UTF-8 before encryption, and the cipher bytes are carried as Base64 with no line wraps. Both
 * directions build the key in the same way, so DesDecrypt undoes DesEncrypt only when given the
 * same key text.
 */
package com.example.cmp.network;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text; the cipher text travels as Base64.
 * The key is the first 8 bytes of the given key text.
 */
public class Algorithm {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * 加密: plain text in, Base64 cipher text out
	 */
	public static String DesEncrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		// PKCS5 padding always adds 1 to 8 bytes up to a multiple of 8; for example, 5 bytes of
		// text become 8 cipher bytes, and 8 bytes become 16.
		byte[] out = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * 解密: undoes DesEncrypt with the same key
	 */
	public static String DesDecrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		// Input that is not valid Base64, or whose padding does not check out under this key,
		// makes decoding or doFinal throw, and the exception passes to the caller.
		byte[] out = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(out, "UTF-8");
	}

	/**
	 * A key text shorter than 8 UTF-8 bytes makes DESKeySpec throw InvalidKeyException. Characters
	 * after the eighth byte have no effect on the key.
	 */
	private static SecretKey getKey(String key) throws Exception {
		// DESKeySpec needs at least 8 bytes and uses the first 8
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
	}
}
