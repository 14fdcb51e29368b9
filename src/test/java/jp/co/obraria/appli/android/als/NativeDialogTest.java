/*
 * These tests show each of the three dialog kinds through the UtilityAndroid statics and press a
 * button on it. press checks the newest AlertDialog's title, message, cancelable flag and button
 * label, and clears the decor view's system UI flags. It then clicks the button and checks that
 * the dialog closed and that the immersive flags are set again. It returns the last native log
 * line, which holds the button number that was reported. In the retry-and-cancel dialog, Retry
 * (positive) reports 1 and Cancel (negative) reports 0; the single-button dialogs report 0.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** G7 native dialogs: native→ UtilityAndroid.showDialog/showRetryDialog/showRetryAndCancelDialog → onDialogButton(n). */
@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest {
	/**
	 * Only these two flags are compared; other system UI bits are masked off.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	@Test
	public void eachButtonReportsItsNumberAndImmersiveModeComesBack() {
		AppActivity activity = GameHost.startGame();
		UtilityAndroid.showDialog("Notice", "Maintenance at 4:00", "OK");
		// The plain dialog is the only cancelable kind; both retry kinds are not.
		assertEquals("onDialogButton(0)", press(activity, "Notice", "Maintenance at 4:00", DialogInterface.BUTTON_POSITIVE, "OK", true));
		UtilityAndroid.showRetryDialog("Network", "Connection lost", "Retry");
		assertEquals("onDialogButton(0)", press(activity, "Network", "Connection lost", DialogInterface.BUTTON_POSITIVE, "Retry", false));
		UtilityAndroid.showRetryAndCancelDialog("Network", "Try again?", "Cancel", "Retry");
		assertEquals("onDialogButton(1)", press(activity, "Network", "Try again?", DialogInterface.BUTTON_POSITIVE, "Retry", false));
		UtilityAndroid.showRetryAndCancelDialog("Network", "Try again?", "Cancel", "Retry");
		assertEquals("onDialogButton(0)", press(activity, "Network", "Try again?", DialogInterface.BUTTON_NEGATIVE, "Cancel", false));
	}

	/** Checks the shown dialog, leaves immersive mode, presses the button and returns the last native report. */
	private static String press(AppActivity activity, String title, String message, int which, String label, boolean cancelable) {
		// Runs the queued work that shows the dialog, so getLatestAlertDialog finds it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		assertEquals(cancelable, shadowOf(dialog).isCancelable());
		assertEquals(label, dialog.getButton(which).getText().toString());
		View decor = activity.getWindow().getDecorView();
		// Clearing the flags first means that finding them set later shows the click restored
		// them.
		decor.setSystemUiVisibility(0);
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
		List<String> calls = GameHost.nativeCalls();
		// Assumes the click logged the newest call; the last entry is taken without checking its
		// name.
		return calls.get(calls.size() - 1);
	}
}
