package com.zallavio.ISGameSDK;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the payment files: the key is the SHA-256 of the key text, and the output is a random
 * 16-byte IV followed by the AES/CBC/PKCS5 cipher text. Decrypt(Encrypt(data, key), key) gives
 * data back; an empty or foreign input throws.
 */
public class Encryption {

	public static byte[] Encrypt(byte[] data, String key) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		byte[] out = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, out, 16, body.length);
		return out;
	}

	public static byte[] Decrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, makeKey(key), new IvParameterSpec(Arrays.copyOf(data, 16)));
		return cipher.doFinal(data, 16, data.length - 16);
	}

	private static SecretKeySpec makeKey(String key) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
	}
}
