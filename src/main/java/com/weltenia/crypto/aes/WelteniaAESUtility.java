/*
 * Converts strings to bytes and back around the AES calls, using UTF-8 for readable text and
 * Base64 for cipher bytes.
 */
package com.weltenia.crypto.aes;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text/byte conversions around {@link WelteniaAES}.
 */
public class WelteniaAESUtility {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] decodeToByteByUTF8(String text) {
        return text.getBytes(UTF8);
    }

    public static String encodeToStringByUTF8(byte[] data) {
        return new String(data, UTF8);
    }

    public static String encodeToStringByBase64(byte[] data) {
        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeToByteByBase64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
