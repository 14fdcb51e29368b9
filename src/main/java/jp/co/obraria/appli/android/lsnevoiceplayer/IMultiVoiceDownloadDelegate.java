/*
 * Single callback telling the caller whether a batch fetch succeeded.
 */
package jp.co.obraria.appli.android.lsnevoiceplayer;

/**
 * Result of LsneVoicePlayer.fetchMultipleFiles.
 */
public interface IMultiVoiceDownloadDelegate {
	public void onDownloadFinished(boolean isSuccess);
}
