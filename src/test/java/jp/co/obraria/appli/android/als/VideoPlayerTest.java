/*
 * Drives the video player activity under Robolectric from start to finish. play registers a fake
 * 5000 ms clip for the opening-movie asset and has the game start the player. It then builds the
 * started activity and fires its surface callbacks. returnToGame hands the player's result back to
 * the game and returns the native calls that GameHost recorded. The tests check the reported
 * outcome for a full play, a missing file and a skip, and the surface size and wake lock on a wide
 * screen.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * Asset that play always registers with the media shadow, whatever path the player is then
	 * asked to open.
	 */
	static final String MOVIE = "md/movie/opening.mp4";

	/** Native side opens the movie; the host makes the surface and plays a 5 s clip. */
	static ActivityController<VideoPlayerActivity> play(AppActivity game) throws Exception {
		return play(game, MOVIE);
	}

	static ActivityController<VideoPlayerActivity> play(AppActivity game, String path) throws Exception {
		// Shadow data sources for file descriptors become keys built from the offset alone, so a
		// descriptor the activity opens on the same asset maps to the key registered below.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AssetFileDescriptor afd = game.getAssets().openFd(MOVIE);
		// MediaInfo(5000, 0) means a 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		game.startVideoPlayerActivity(path);
		// peek leaves the intent queued, so returnToGame can take it again with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(game).peekNextStartedActivityForResult().intent;
		// setup takes the activity through create, start, post-create, resume and visible.
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		// The fake surface holder never creates a surface by itself, so each registered callback
		// is told here, with the activity's own holder.
		for (SurfaceHolder.Callback callback : shadowOf(VideoPlayerActivity.mSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(VideoPlayerActivity.mHolder);
		}
		// Runs the work posted so far, so the first test can already see the player playing.
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	/** The player's result goes back to AppActivity as the framework would deliver it. */
	static List<String> returnToGame(AppActivity game, ActivityController<VideoPlayerActivity> player) {
		VideoPlayerActivity activity = player.get();
		// The player must already have finished itself before its result is taken.
		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		// Delivers the player's result code and data to the game as the framework would on return.
		shadowOf(game).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		// Tears the player down before the recorded native calls are read.
		player.pause().stop().destroy();
		return GameHost.nativeCalls();
	}

	@Test
	public void openingMoviePlaysToItsEndAndReportsSuccess() throws Exception {
		AppActivity game = GameHost.startGame();
		ActivityController<VideoPlayerActivity> player = play(game);
		assertTrue(VideoPlayerActivity.mMediaPlayer.isPlaying());
		// Moves the main looper clock on by the clip's 5000 ms, so the shadow player reaches its
		// end.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		List<String> calls = returnToGame(game, player);
		assertEquals("videoFinished(\"success\")", calls.get(calls.size() - 1));
	}

	@Test
	public void missingMovieClosesThePlayerAndReportsAnError() throws Exception {
		AppActivity game = GameHost.startGame();
		ActivityController<VideoPlayerActivity> player = play(game, "md/movie/absent.mp4");
		// The activity has already set this result before returnToGame delivers it, and the game
		// reports it as an error.
		assertEquals(VideoPlayerActivity.VALUE_FAILED_VIDEO_UNSUPPORTED,
				shadowOf(player.get()).getResultIntent().getStringExtra(VideoPlayerActivity.KEY_RESULT));
		List<String> calls = returnToGame(game, player);
		assertTrue(calls.get(calls.size() - 1), calls.get(calls.size() - 1).startsWith("videoFinished(\"error:"));
	}

	/** A screen wider than the movie: the surface keeps the movie's ratio, and the screen stays on only in front. */
	@Test
	@Config(qualifiers = "w2160dp-h1080dp-land-mdpi")
	public void wideScreenKeepsTheRatioAndTheWakeLockFollowsPause() throws Exception {
		ActivityController<VideoPlayerActivity> player = play(GameHost.startGame());
		View surface = VideoPlayerActivity.mSurfaceView;
		// At mdpi, 2160 dp is 2160 px, so the surface takes the full screen width.
		assertEquals(2160, surface.getWidth());
		// The height is the width divided by the movie ratio, truncated by the int cast.
		assertEquals((int) (2160 / VideoPlayerActivity.VIDEO_ASPECT_RATIO), surface.getHeight());
		// The latest wake lock is taken to be the player's: pause must release it and resume must
		// take it again.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		player.pause();
		assertFalse(lock.isHeld());
		player.resume();
		assertTrue(lock.isHeld());
	}

	@Test
	public void skipButtonFollowsNativeAndSkipAsksConfirmation() throws Exception {
		AppActivity game = GameHost.startGame();
		ActivityController<VideoPlayerActivity> player = play(game);
		// The skip button is the first child of the second view under the content frame.
		View skip = ((ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(1)).getChildAt(0);
		// Visibility is checked without idling, so the game applies these calls at once.
		game.hideSkipButtonOnMovie();
		assertEquals(View.GONE, skip.getVisibility());
		game.showSkipButtonOnMovie();
		assertEquals(View.VISIBLE, skip.getVisibility());

		skip.performClick();
		// In the confirmation dialog the positive button keeps the movie playing, so the player is
		// not finishing afterwards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.get().isFinishing());
		skip.performClick();
		// The negative button confirms the skip, and the game still gets success, the same report
		// as a full play.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = returnToGame(game, player);
		assertEquals("videoFinished(\"success\")", calls.get(calls.size() - 1));
	}
}
