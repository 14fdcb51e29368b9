/*
 * Encrypts and decrypts byte arrays with a key and an IV given as strings. Both public methods go
 * through doFinal, which builds a new Cipher on each call, so calls share no state. Decryption
 * needs the same key and iv strings that were used to encrypt.
 */
package com.weltenia.crypto.aes;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding; key (16, 24 or 32 characters) and iv (16 characters) are taken as UTF-8 bytes.
 */
public class WelteniaAES {

    public static byte[] encrypt(byte[] data, String key, String iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decrypt(byte[] data, String key, String iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] doFinal(int mode, byte[] data, String key, String iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Charset utf8 = Charset.forName("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 byte count sets the key size, for example 16 ASCII characters give a 16-byte
        // key. A non-ASCII character takes several bytes, so it changes the length. Other key
        // lengths make init throw InvalidKeyException, and an IV that is not 16 bytes throws
        // InvalidAlgorithmParameterException.
        cipher.init(mode, new SecretKeySpec(key.getBytes(utf8), "AES"), new IvParameterSpec(iv.getBytes(utf8)));
        // With PKCS5 padding, encryption always outputs a multiple of 16 bytes: 20 input bytes
        // give 32, and 16 give 32.
        return cipher.doFinal(data);
    }
}
