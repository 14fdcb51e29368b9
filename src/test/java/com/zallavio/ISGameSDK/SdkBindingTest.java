/*
 * Robolectric tests of account binding. The game calls startBinding or a customer binding method,
 * and the test then opens the SDK activities in the order the flow starts them:
 * ISGameLaunchActivity, BindingMethodCheck, then a BindingMethod screen. It taps the buttons of
 * the dialogs shown and checks the text that ISGame_BindingCallback received. StandIn.setUser
 * fixes which Facebook user a Facebook sign-in returns, and each test uses its own user.
 */
package com.zallavio.ISGameSDK;

import static com.zallavio.ISGameSDK.example.SdkHost.account;
import static com.zallavio.ISGameSDK.example.SdkHost.callback;
import static com.zallavio.ISGameSDK.example.SdkHost.dialog;
import static com.zallavio.ISGameSDK.example.SdkHost.find;
import static com.zallavio.ISGameSDK.example.SdkHost.open;
import static com.zallavio.ISGameSDK.example.SdkHost.press;
import static com.zallavio.ISGameSDK.example.SdkHost.settle;
import static com.zallavio.ISGameSDK.example.SdkHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;

import com.Tellera.ikemenals2017.R;
import com.facebook.StandIn;
import com.zallavio.ISGameSDK.example.ExampleGame;
import com.zallavio.ISGameSDK.example.SdkHost;

import jp.co.obraria.appli.android.als.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S4 binding: startBinding(uid) and the customer bindings, from a guest who logged in. */
@RunWith(RobolectricTestRunner.class)
public class SdkBindingTest {
	@After
	public void tearDown() {
		SdkHost.reset();
	}

	@Test
	public void guestBindsToFacebookThroughTheDialogs() {
		ExampleGame game = SdkHost.startGame("binding-fb");
		StandIn.setUser("2000000000000201", "Binding Fb", null);
		// account() splits a login result, and its first element is the uid.
		String uid = account(SdkHost.guestLogin())[0];
		game.sdk.startBinding(uid);
		open(ISGameLaunchActivity.class);
		open(BindingMethodCheck.class);
		settle();
		// A guest uid gets the guest binding dialog, which offers the binding methods.
		assertTrue(dialog() instanceof DialogBindingGuest);
		tap(R.id.Btn_FB);
		open(BindingMethodFB.class);
		settle();
		assertTrue(dialog() instanceof DialogBindingSuccess);
		// Covering the screen and coming back must not show the success dialog a second time.
		SdkHost.coverAndReturn(null);
		assertEquals(1, SdkHost.showing(DialogBindingSuccess.class));
		tap(R.id.Btn_Back);
		// A guest uid is reported with the guest prefix, followed by the completion message.
		assertEquals("true, guest" + uid + ", 綁定Facebook 完成", callback("ISGame_BindingCallback"));
		// No SDK activity is left once the binding has been reported.
		assertNull(settle());
	}

	@Test
	public void unknownBoundAndRefusedBindings() {
		ExampleGame game = SdkHost.startGame("binding-errors");
		StandIn.setUser("2000000000000202", "Bound Fb", null);
		open(ISGameLaunchActivity.class);
		tap(R.id.Btn_FB);
		open(BindingMethodFB.class);
		// Logging in through Facebook first gives a uid that is already bound to that user.
		String fbUid = account(callback("ISGame_LoginCallback"))[0];
		settle();

		// Already bound: the success dialog at once, also for a game with a fixed orientation.
		game.sdk.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		game.sdk.startBinding(fbUid);
		open(ISGameLaunchActivity.class);
		open(BindingMethodCheck.class);
		settle();
		tap(R.id.Btn_Back);
		// An already-bound uid is reported with the user prefix, not guest.
		assertEquals("true, user" + fbUid + ", 已綁定", callback("ISGame_BindingCallback"));
		settle();
		// Restores the landscape orientation read from the manifest, so the later cases run as the
		// game normally does.
		game.sdk.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// Unknown uid (8): a notice, and the SDK closes.
		ExampleGame.RESULTS.clear();
		game.sdk.startBinding("999999");
		ISGameLaunchActivity launch = open(ISGameLaunchActivity.class);
		BindingMethodCheck check = open(BindingMethodCheck.class);
		// Waits until the check screen is finishing before looking at the notice.
		GameHost.idleUntil(check::isFinishing);
		// The notice stays with the activity that its OK button ends, not with the one that finished.
		assertEquals(launch, ((ContextWrapper) dialog().getContext()).getBaseContext());
		// Presses OK on the notice; the returned text is the notice message.
		assertEquals("綁定狀態: UID錯誤", press(AlertDialog.BUTTON_POSITIVE));
		assertNull(settle());

		// A guest binding the Facebook user who has an account already (1311).
		game.sdk.startLogin();
		String guestUid = account(SdkHost.guestLogin())[0];
		game.sdk.startBinding(guestUid);
		open(ISGameLaunchActivity.class);
		open(BindingMethodCheck.class);
		settle();
		tap(R.id.Btn_FB);
		open(BindingMethodFB.class);
		assertTrue(press(AlertDialog.BUTTON_POSITIVE).startsWith("綁定失敗: this account is already bound"));
		// A refused binding never reaches the game's binding callback.
		assertNull(find("ISGame_BindingCallback"));
	}

	@Test
	public void customerBindingsBindTheSavedUid() {
		ExampleGame game = SdkHost.startGame("binding-customer-fb");
		StandIn.setUser("2000000000000203", "Customer Fb", null);
		String uid = account(SdkHost.guestLogin())[0];
		// The customer binding binds the uid saved here, and its flow goes from the check screen
		// straight to the Facebook screen with no button tap.
		game.sdk.saveISGame_UID(uid);
		game.sdk.customerFBBinding(uid);
		open(ISGameLaunchActivity.class);
		open(BindingMethodCheck.class);
		open(BindingMethodFB.class);
		settle();
		tap(R.id.Btn_Back);
		assertEquals("true, guest" + uid + ", 綁定Facebook 完成", callback("ISGame_BindingCallback"));
		settle();

		ExampleGame.RESULTS.clear();
		// Changes the device id the SDK reports before the second guest login.
		Constants.Advertising_ID = "binding-customer-google";
		game.sdk.startLogin();
		uid = account(SdkHost.guestLogin())[0];
		game.sdk.saveISGame_UID(uid);
		game.sdk.customerGoogleBinding(uid);
		ISGameLaunchActivity launch = open(ISGameLaunchActivity.class);
		open(BindingMethodCheck.class);
		// Account access is granted to the launch activity before the Google screen asks for an
		// account.
		SdkHost.grantAccounts(launch);
		SdkHost.chooseGoogleAccount(open(BindingMethodGoogle.class), "binding-google@example.com");
		settle();
		tap(R.id.Btn_Back);
		assertEquals("true, guest" + uid + ", 綁定Google完成", callback("ISGame_BindingCallback"));
	}
}
