/*
 * Checks that each of the four ways the minors input dialog can end leads to its own native call.
 * Each round shows the dialog and builds ComplianceActivity from the intent the game started for a
 * result. It then presses one alert button or cancels, and hands the activity's result code and
 * intent back to the game. The last native call must match the expected one.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ComplianceTest {
	@Test
	public void minorsInputOutcomesReachTheirNativeCalls() {
		AppActivity game = GameHost.startGame();
		String[] expected = { "onDeclineInput()", "onCancelInput()", "onResponseReceiveCheck()", "onDismissCheck()" };
		// Index i pairs with expected[i]: neutral gives decline, negative gives cancel and
		// positive gives check. The fourth round cancels the dialog and presses no button.
		int[] buttons = { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE };
		for (int outcome = 0; outcome < 4; outcome++) {
			game.showMinorsInputDialog();
			Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
			ActivityController<ComplianceActivity> compliance = Robolectric.buildActivity(ComplianceActivity.class, intent).setup();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (outcome < 3) {
				dialog.getButton(buttons[outcome]).performClick();
			} else {
				dialog.cancel();
			}
			shadowOf(Looper.getMainLooper()).idle();
			ComplianceActivity activity = compliance.get();
			shadowOf(game).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			// Destroyed each round, so the next round builds a fresh activity.
			compliance.pause().stop().destroy();
			List<String> calls = GameHost.nativeCalls();
			assertEquals(expected[outcome], calls.get(calls.size() - 1));
		}
	}
}
