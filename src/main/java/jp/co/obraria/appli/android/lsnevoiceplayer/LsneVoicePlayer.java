/*
 * Base for voice players that each hold one voice code, an optional URL, a volume and a listener,
 * and pass cache checks to a VoiceResource. Subclasses supply prepare, play, stop and release and
 * move the status on from its starting value, Preparing. A static path prefetches many voices on
 * one shared background thread and reports the overall result to a listener.
 */
package jp.co.obraria.appli.android.lsnevoiceplayer;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LsneVoicePlayer {
	/**
	 * Single-thread executor shared by all players, so batch prefetches run one after another in
	 * submission order, off the caller's thread.
	 */
	private static ExecutorService _downloader = Executors
			.newSingleThreadExecutor();

	protected String _voiceCode;
	protected String _voiceUrl;
	protected IVoicePlayerDelegate _observer;
	protected int _volume;
	protected Context _context;
	protected VoicePlayerStatus _status;
	protected VoiceResource _voiceResource;
	protected IUrlProvider _urlProvider;

	public enum VoicePlayerStatus {
		Preparing, Prepared, FailedPrepare, Playing, Played, Aborted
	}

	public LsneVoicePlayer(Context context, final String voiceCode,
			final String voiceUrl, int volume, IUrlProvider urlProvider,
			IVoicePlayerDelegate observer) {
		_voiceCode = voiceCode;
		_voiceUrl = voiceUrl;
		_status = VoicePlayerStatus.Preparing;
		_voiceResource = new VoiceResource(context, urlProvider);
		_observer = observer;
		_volume = volume;
		_context = context;
	}

	public VoicePlayerStatus getStatus() {
		return _status;
	}

	public void unsetDelegate() {
		LsneVoicePlayerLog.d("デリゲートを解除しました。");
		_observer = null;
	}

	abstract public void prepare();

	abstract public void play();

	abstract public void stop();

	abstract public void release();

	static public void fetchMultipleFiles(final Context context,
			final String[] voiceCodes,
			final IUrlProvider delegate,
			final IMultiVoiceDownloadDelegate observer) {
		_downloader.submit(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = VoiceResource.fetchMultipleFiles(context,
						voiceCodes, delegate);
				// Called on the executor thread rather than the caller's, and the observer must be
				// non-null.
				observer.onDownloadFinished(isSuccess);
			}
		});
	}

	static public void clearCache(final Context context) {
		VoiceResource.clearCache(context);
	}

	public boolean hasCache() {
		return _voiceResource.hasCache(_voiceCode);
	}
}
