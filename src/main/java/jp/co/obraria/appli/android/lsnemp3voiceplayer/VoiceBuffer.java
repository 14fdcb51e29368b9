package jp.co.obraria.appli.android.lsnemp3voiceplayer;

/**
 * A byte array and how many of its bytes are in use.
 */
public class VoiceBuffer {
	public byte[] buff;
	public int size;

	public VoiceBuffer(byte[] buff, int size) {
		this.buff = buff;
		this.size = size;
	}
}
