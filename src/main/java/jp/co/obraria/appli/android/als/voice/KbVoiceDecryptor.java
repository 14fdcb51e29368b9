/*
 * Decrypts voice data in native code, reading nByte bytes from src and writing the result into
 * dest.
 */
package jp.co.obraria.appli.android.als.voice;

import jp.co.obraria.appli.android.lsnevoiceplayer.IVoiceDecryptor;

public class KbVoiceDecryptor implements IVoiceDecryptor {

    @Override
    public native void decrypt(final byte[] src, final byte[] dest, final int nByte);

}
