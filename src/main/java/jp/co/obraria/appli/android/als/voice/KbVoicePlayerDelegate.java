/*
 * Forwards playback and download callbacks from the voice player library into native code. Each
 * callback calls a matching native method and passes the handles given at construction, so the
 * native side can find its player and listener objects. The handles are stored as plain longs and
 * are never interpreted in Java. One object can serve both a single player's lifecycle events and
 * a multi-file download's completion event.
 */
package jp.co.obraria.appli.android.als.voice;

import jp.co.obraria.appli.android.lsnevoiceplayer.IMultiVoiceDownloadDelegate;
import jp.co.obraria.appli.android.lsnevoiceplayer.IVoicePlayerDelegate;

public class KbVoicePlayerDelegate implements IVoicePlayerDelegate, IMultiVoiceDownloadDelegate {
    private long _nativePlayer;
    private long _nativeListener;
    public KbVoicePlayerDelegate(long nativePlayer, long nativeListener) {
        _nativePlayer = nativePlayer;
        _nativeListener = nativeListener;
    }
    @Override public void onPlaybackFinished() {
        onPlaybackFinishedNative(_nativePlayer, _nativeListener);
    }
    private native void onPlaybackFinishedNative(long nativePlayer, long nativeListener);

    @Override public void onReadyToPlay(final boolean didDownload) {
        onReadyToPlayNative(_nativePlayer, _nativeListener, didDownload);
    }
    private native void onReadyToPlayNative(long nativePlayer, long nativeListener, final boolean didDownload);

    @Override public void willStartPlaying() {
        willStartPlayingNative(_nativePlayer, _nativeListener);
    }
    private native void willStartPlayingNative(long nativePlayer, long nativeListener);

    @Override public void didFailToPrepare() {
        didFailToPrepareNative(_nativePlayer, _nativeListener);
    }
    private native void didFailToPrepareNative(long nativePlayer, long nativeListener);

    /**
     * Only the listener handle is passed here, so a delegate built with a player handle of 0, as
     * for multi-file downloads, still reaches its listener.
     */
    @Override
    public void onDownloadFinished(boolean isSuccess) {
        onDownloadFinishedNative(_nativeListener, isSuccess);
    }
    private native void onDownloadFinishedNative(long nativeListener, boolean isSuccess);
}
