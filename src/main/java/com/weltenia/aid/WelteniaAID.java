package com.weltenia.aid;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltenia.crypto.aes.WelteniaAES;
import com.weltenia.crypto.aes.WelteniaAESUtility;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Weltenia Advertisement ID<br/>
 * Weltenia AID is a random UUID, generated on first use and stored AES-encrypted in SharedPreferences.
 */
public class WelteniaAID {

    /**
     * Get ID for advertisement, decrypted with AES algorithm<br/>
     * @param context Context of Activity for SharedPreferences
     * @return AID in string type, decrypted by AES algorithm.
     * @throws NoSuchPaddingException Refer to Android document
     * @throws InvalidAlgorithmParameterException Refer to Android document about {@link WelteniaAES#encrypt(byte[], String, String)}
     * @throws NoSuchAlgorithmException Refer to Android document
     * @throws IllegalBlockSizeException Refer to Android document about {@link WelteniaAES#encrypt(byte[], String, String)}
     * @throws BadPaddingException Refer to Android document about {@link WelteniaAES#encrypt(byte[], String, String)}
     * @throws InvalidKeyException Refer to Android document about {@link WelteniaAES#encrypt(byte[], String, String)}
     * @throws UnsupportedEncodingException Refer to Android document about {@link WelteniaAESUtility#decodeToByteByUTF8(String)}
     * @deprecated  Use {@link WelteniaAID#getWelteniaAID(Context, WelteniaAIDConst)} instead.
     */
    @Deprecated
    public static String getWelteniaAID(Context context) throws NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException {
        // Delegates with a new constants object; the overload reads only the static fields, so
        // this instance carries nothing.
        return getWelteniaAID(context, new WelteniaAIDConst());
    }

    /**
     * Get Weltenia AID (Advertisement ID)<br/>
     * <br/>
     * Refer to the document of {@link WelteniaAID#getWelteniaAID(Context)} for more information.

     * @param context Context
     * @param consts Not used; the static values of {@link WelteniaAIDConst} are used
     * @return Weltenia AID
     */
    public static String getWelteniaAID(Context context, WelteniaAIDConst consts) throws NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException {
        // The stored value is the Base64 text of the AES-encrypted UUID, never the plain UUID.
        SharedPreferences pAID = context.getSharedPreferences(WelteniaAIDConst.AID, Context.MODE_PRIVATE);
        String aid = pAID.getString(WelteniaAIDConst.AID_CHARA, null);
        // First call only: generate and store a new UUID, so later calls return the same id until
        // the preferences are cleared or saveUUID overwrites it.
        if (aid == null) {
            String uuid = UUID.randomUUID().toString();
            aid = WelteniaAESUtility.encodeToStringByBase64(WelteniaAES.encrypt(WelteniaAESUtility.decodeToByteByUTF8(uuid), WelteniaAIDConst.AID_AES_KEY, WelteniaAIDConst.AID_AES_IV));
            SharedPreferences.Editor editor = pAID.edit();
            editor.putString(WelteniaAIDConst.AID_CHARA, aid);
            // apply() writes asynchronously; the id below is decoded from the local value, so
            // nothing waits on the write.
            editor.apply();
        }
        // A newly created id also goes through decryption, so both paths return the same form. A
        // stored value not encrypted with the current key and IV makes decryption throw.
        byte[] bAID = WelteniaAESUtility.decodeToByteByBase64(aid);
        return WelteniaAESUtility.encodeToStringByUTF8(WelteniaAES.decrypt(bAID, WelteniaAIDConst.AID_AES_KEY, WelteniaAIDConst.AID_AES_IV));
    }

    /**
     * Overwrites the stored id with the given string, encrypted the same way getWelteniaAID expects,
     * so the next getWelteniaAID returns it.
     */
    public static void saveUUID(Context context, String uuid) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SharedPreferences pAID = context.getSharedPreferences(WelteniaAIDConst.AID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pAID.edit();
        String aid = WelteniaAESUtility.encodeToStringByBase64(WelteniaAES.encrypt(WelteniaAESUtility.decodeToByteByUTF8(uuid), WelteniaAIDConst.AID_AES_KEY, WelteniaAIDConst.AID_AES_IV));
        editor.putString(WelteniaAIDConst.AID_CHARA, aid);
        editor.apply();
    }
}
