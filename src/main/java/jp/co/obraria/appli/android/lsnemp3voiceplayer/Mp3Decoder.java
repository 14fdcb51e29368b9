/*
 * Wraps the native mpg123 decoder behind the Decoder interface. The library loads once with the
 * class, the constructor opens a native handle, and each call passes that handle back to native
 * code. process and release are synchronized, so calls on one handle do not overlap. process
 * returns the decoded byte count and turns a native -1 into ProcessFailureException.
 */
package jp.co.obraria.appli.android.lsnemp3voiceplayer;

public class Mp3Decoder implements Decoder {
	static {
		System.loadLibrary("mpg123");
	}
	private long _nativeHandle; 
	
	public Mp3Decoder() {
		_nativeHandle = init();
	}
	
	@Override
	public synchronized void release() {
		doRelease(_nativeHandle);
	}
	
	@Override
	public int getFrameBytes(int samplingRate, int duration, int quantizationBitRate) {
		// Counts whole seconds only: duration 2500 with 44100 and 16 gives 44100 × 2 × 16 + 2000 =
		// 1413200, and any duration under 1000 gives just 2000.
		return samplingRate * (duration / 1000) * quantizationBitRate+ 2000;
	}

	@Override
	public synchronized int process(byte[] data, int dataSize) throws ProcessFailureException {
		int result = decode(_nativeHandle, data, dataSize);
		if (result == -1) {
			throw new ProcessFailureException();
		}
		
		return result;
	}
	
	// native関数
	private native void doRelease(long nativeHandle);
	private native long init();
    private native int doGetChannels(long nativeHandle);
    private native int doGetRate(long nativeHandle);
	private native int doGetSamplingFrequency(long nativeHandle);
	protected native int decode(long nativeHandle, byte[] data, int dataSize);
    public int getChannels() { return doGetChannels(_nativeHandle); }
    public int getRate() { return doGetRate(_nativeHandle); }
    public int getSamplingFrequency() { return doGetSamplingFrequency(_nativeHandle); }

}
