package jp.co.obraria.appli.android.als;


import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's start command (README): launches AppActivity with the stand-ins, lets the splash fade,
 * makes the native side's start call showAgreementDialog and saves the screen as target/game-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartRun {
	@Test
	public void start() throws Exception {
		AppActivity activity = GameHost.startGame();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		AppActivity.showAgreementDialog(1L);
		GameHost.idleUntil(() -> activity.fblogin.getParent() != null);
		File png = GameHost.screenshot(activity, "game-start.png");
		System.out.println("Game started: splash faded, terms overlay shown over the game view; web host '"
				+ AppActivity.URL_FQDN + "', screen saved to " + png);
	}
}
