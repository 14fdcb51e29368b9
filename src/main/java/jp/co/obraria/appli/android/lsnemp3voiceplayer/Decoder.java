package jp.co.obraria.appli.android.lsnemp3voiceplayer;

/**
 * A compressed-audio decoder that turns chunks into PCM in place.
 */
public interface Decoder {
	public void release();

	/** Bytes of PCM for duration milliseconds, with some headroom. */
	public int getFrameBytes(int samplingRate, int duration, int quantizationBitRate);

	/** Decodes dataSize bytes of data into data itself and returns the PCM length. */
	public int process(byte[] data, int dataSize) throws ProcessFailureException;
}
