/*
 * Gives native code a small Java facade over the MP3 voice player. The constructor wires an
 * LsneMp3VoicePlayer to the app context, the native URL provider, the native decryptor and a
 * delegate that carries the caller's native handles. The instance methods forward straight to that
 * player, so the caller drives prepare, play, stop and release on it. The static methods fetch
 * several voice files or clear the cache without creating a player.
 */
package jp.co.obraria.appli.android.als.voice;

import android.content.Context;

import jp.co.obraria.appli.android.als.AppActivity;
import jp.co.obraria.appli.android.lsnemp3voiceplayer.LsneMp3VoicePlayer;
import jp.co.obraria.appli.android.lsnevoiceplayer.IMultiVoiceDownloadDelegate;
import jp.co.obraria.appli.android.lsnevoiceplayer.IUrlProvider;
import jp.co.obraria.appli.android.lsnevoiceplayer.IVoiceDecryptor;
import jp.co.obraria.appli.android.lsnevoiceplayer.IVoicePlayerDelegate;
import jp.co.obraria.appli.android.lsnevoiceplayer.LsneVoicePlayer;

public class LsneMp3VoiceWrapper {
    private LsneVoicePlayer _player;

    public LsneMp3VoiceWrapper(final String voiceCode, final String voiceUrl, final int volume, long nativePlayer, long nativeListener) {
        Context context = AppActivity.getContext();
        IUrlProvider urlProvider = new KbUrlProvider();
        IVoiceDecryptor decryptor = new KbVoiceDecryptor();
        IVoicePlayerDelegate delegate = new KbVoicePlayerDelegate(nativePlayer, nativeListener);
        _player = new LsneMp3VoicePlayer(context, voiceCode, voiceUrl, volume, urlProvider, decryptor, delegate);
    }

    public static void fetchMultipleFiles(String[] voiceCodes, long nativeListener) {
        IUrlProvider delegate = new KbUrlProvider();
        // No player exists for a batch download, so 0 is passed as the player handle; the download
        // callback onDownloadFinished uses only the listener handle.
        IMultiVoiceDownloadDelegate observer = new KbVoicePlayerDelegate(0, nativeListener);
        Context context = AppActivity.getContext();
        LsneVoicePlayer.fetchMultipleFiles(context, voiceCodes, delegate, observer);
    }

    public static void clearCache() {
        LsneVoicePlayer.clearCache(AppActivity.getContext());
    }

    public void prepare() {
        _player.prepare();
    }

    public void play() {
        _player.play();
    }

    public void stop() {
        _player.stop();
    }

    public void release() {
        _player.release();
    }

    /**
     * Returns the enum ordinal, so the numbers seen by callers follow the declaration order of
     * VoicePlayerStatus, and reordering that enum changes them.
     */
    public int getStatusInt() {
        return _player.getStatus().ordinal();
    }

    public void unsetDelegate() {
        _player.unsetDelegate();
    }
}
