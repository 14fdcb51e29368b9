/*
 * Checks that once showAgreementDialog runs, fblogin ends up attached directly to contentRoot. The
 * test idles until the view has a parent.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startShowsTermsOverlayAfterAgreementDialog() {
		AppActivity activity = GameHost.startGame();
		AppActivity.showAgreementDialog(7L);
		GameHost.idleUntil(() -> activity.fblogin.getParent() != null);
		assertSame(activity.contentRoot, activity.fblogin.getParent());
	}
}
