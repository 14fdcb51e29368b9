package jp.co.obraria.appli.android.lsnevoiceplayer;

/**
 * Player events, called on the player's worker threads.
 */
public interface IVoicePlayerDelegate {
	/** didDownload is true when the file was fetched rather than found in the cache. */
	public void onReadyToPlay(final boolean didDownload);

	public void willStartPlaying();

	public void onPlaybackFinished();

	public void didFailToPrepare();
}
