/*
 * Checks the voice wrapper and player against voices served for the test. It covers download,
 * decode and playback to a shadow AudioTrack, reuse of the cached file, clearing the cache,
 * fetching several codes at once, failing on a missing code and stopping during playback. Progress
 * is followed through the native callbacks that GameHost records, with each test idling until the
 * expected call appears. The PCM byte count kept by the track listener gives a second check.
 */
package jp.co.obraria.appli.android.als.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import jp.co.obraria.appli.android.als.AppActivity;
import jp.co.obraria.appli.android.als.GameHost;
import jp.co.obraria.appli.android.lsnemp3voiceplayer.LsneMp3VoicePlayer;

/** G12: voices from the server stand-in (stubs/server/voices.sh makes v001..v003; v404 is missing). */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * Values that getStatusInt returns for prepared, failed to prepare, played to the end and
	 * stopped during playback.
	 */
	private static final int PREPARED = 1, FAILED = 2, PLAYED = 4, ABORTED = 5;
	/**
	 * Total PCM bytes written to any shadow AudioTrack during the test.
	 */
	private final AtomicInteger pcmBytes = new AtomicInteger();
	private ShadowAudioTrack.OnAudioDataWrittenListener track = (t, data, format) -> pcmBytes.addAndGet(data.length);

	@Before
	public void startGame() {
		GameHost.startGame();
		// Empties the cache so that each test's first prepare of a code downloads it.
		LsneMp3VoiceWrapper.clearCache();
		ShadowAudioTrack.addAudioDataListener(track);
	}

	@After
	public void removeTrackListener() {
		// The listener registry is static, so this listener is removed and later tests do not
		// count into this instance.
		ShadowAudioTrack.removeAudioDataListener(track);
	}

	private static void awaitNative(String call) {
		// Idles the main looper until the exact call text has been recorded.
		GameHost.idleUntil(() -> GameHost.nativeCalls().contains(call));
	}

	@Test
	public void voiceIsDownloadedDecodedAndPlayedThenPreparedFromCache() {
		LsneMp3VoiceWrapper voice = new LsneMp3VoiceWrapper("v001", "https://voice.gameserver.example/voice/v001.mp3", 80, 11, 1);
		voice.prepare();
		// The last argument true means the file was downloaded; the cached prepare below reports
		// false.
		awaitNative("onReadyToPlayNative(11, 1, true)");
		assertEquals(PREPARED, voice.getStatusInt());
		voice.play();
		awaitNative("onPlaybackFinishedNative(11, 1)");
		assertTrue(GameHost.nativeCalls().contains("willStartPlayingNative(11, 1)"));
		assertEquals(PLAYED, voice.getStatusInt());
		// 0.4 s of 32000 Hz mono 16-bit PCM is 25600 bytes.
		assertTrue("PCM bytes " + pcmBytes.get(), pcmBytes.get() > 20000);
		voice.release();

		// With no URL, the file must come from the cache filled by the first voice.
		LsneMp3VoiceWrapper cached = new LsneMp3VoiceWrapper("v001", null, 80, 12, 1);
		cached.prepare();
		awaitNative("onReadyToPlayNative(12, 1, false)");
		// Without a delegate the second playback still writes PCM, pushing the total past 40000,
		// but reports no willStartPlaying.
		cached.unsetDelegate();
		cached.play();
		GameHost.idleUntil(() -> pcmBytes.get() > 40000);
		assertFalse(GameHost.nativeCalls().contains("willStartPlayingNative(12, 1)"));
	}

	@Test
	public void voiceReleasedWithoutPlaybackEndsItsWorkerThread() throws Exception {
		// Holds the thread that delivered onReadyToPlay, which is the player's worker.
		Thread[] worker = new Thread[1];
		LsneMp3VoicePlayer player = new LsneMp3VoicePlayer(AppActivity.getContext(), "v002", null, 50,
				new KbUrlProvider(), new KbVoiceDecryptor(), new KbVoicePlayerDelegate(51, 5) {
					@Override public void onReadyToPlay(boolean didDownload) {
						worker[0] = Thread.currentThread();
						super.onReadyToPlay(didDownload);
					}
				});
		player.prepare();
		awaitNative("onReadyToPlayNative(51, 5, true)");
		player.release();
		// Releasing before play must let that thread end; join waits up to 5000 ms.
		worker[0].join(5000);
		assertFalse(worker[0].isAlive());
	}

	@Test
	public void voiceClearCacheMakesNextPrepareDownloadAndKeepsOtherFiles() throws Exception {
		new LsneMp3VoiceWrapper("v002", null, 50, 21, 2).prepare();
		awaitNative("onReadyToPlayNative(21, 2, true)");
		// A file in the same directory that is not a voice must survive clearCache.
		File other = new File(AppActivity.getContext().getFilesDir(), "not-a-voice");
		assertTrue(other.createNewFile());
		LsneMp3VoiceWrapper.clearCache();
		new LsneMp3VoiceWrapper("v002", null, 50, 22, 2).prepare();
		// true again, because the cleared cache forced a second download of v002.
		awaitNative("onReadyToPlayNative(22, 2, true)");
		assertTrue(other.exists());
	}

	@Test
	public void voiceFetchMultipleFilesFailsOnMissingCodeAndPrepareReportsFailure() {
		LsneMp3VoiceWrapper.fetchMultipleFiles(new String[] {"v001", "v002", "v003"}, 31);
		// All three codes exist, so the batch reports true, and v003 then prepares from the cache
		// (false).
		awaitNative("onDownloadFinishedNative(31, true)");
		new LsneMp3VoiceWrapper("v003", null, 50, 32, 3).prepare();
		awaitNative("onReadyToPlayNative(32, 3, false)");
		LsneMp3VoiceWrapper.fetchMultipleFiles(new String[] {"v002", "v404"}, 33);
		// One missing code makes the whole batch report false.
		awaitNative("onDownloadFinishedNative(33, false)");

		LsneMp3VoiceWrapper missing = new LsneMp3VoiceWrapper("v404", null, 50, 34, 3);
		missing.prepare();
		// The missing code ends in didFailToPrepare and the FAILED status, not in onReadyToPlay.
		awaitNative("didFailToPrepareNative(34, 3)");
		assertEquals(FAILED, missing.getStatusInt());
	}

	@Test
	public void voiceStopWhilePlayingAbortsTrack() throws Exception {
		CountDownLatch stopped = new CountDownLatch(1);
		// The track holds the first PCM chunk until the test has stopped it, as a playing track blocks.
		ShadowAudioTrack.OnAudioDataWrittenListener blocking = (t, data, format) -> {
			try {
				// Empty writes pass through; the first non-empty chunk waits for the latch.
				if (data.length > 0) stopped.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		};
		ShadowAudioTrack.addAudioDataListener(blocking);
		try {
			LsneMp3VoiceWrapper voice = new LsneMp3VoiceWrapper("v003", null, 50, 41, 4);
			voice.prepare();
			awaitNative("onReadyToPlayNative(41, 4, true)");
			voice.play();
			// Waits until a first chunk has been written, so stop reaches a track that is playing.
			GameHost.idleUntil(() -> pcmBytes.get() > 0);
			voice.stop();
			assertEquals(ABORTED, voice.getStatusInt());
			// Unblocks the writer so the playback thread can see the stop and report its end.
			stopped.countDown();
			awaitNative("onPlaybackFinishedNative(41, 4)");
			// 0.5 s would be 32000 bytes; only the chunk before stop reached the track.
			assertTrue("PCM bytes " + pcmBytes.get(), pcmBytes.get() < 10000);
		} finally {
			// Counted down again in case an assertion failed first, so the writing thread is never
			// left waiting.
			stopped.countDown();
			ShadowAudioTrack.removeAudioDataListener(blocking);
		}
	}
}
