package jp.co.obraria.appli.android.lsnevoiceplayer;

/**
 * Decrypts a cached voice file.
 */
public interface IVoiceDecryptor {
	/** Writes the plain form of the first nByte bytes of src into dest. */
	public void decrypt(final byte[] src, final byte[] dest, final int nByte);
}
