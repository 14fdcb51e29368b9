/*
 * Robolectric tests of start-up, logging in and logging out, driven the way the example game calls
 * ISGame. Each test starts the game through SdkHost and opens the SDK activities in the order the
 * flow starts them: ISGameLaunchActivity, then a BindingMethod screen for Facebook, Google or a
 * key relogin. It taps dialog buttons and reads the text the game's ISGame_LoginCallback received.
 * Constants holds the SDK's shared state, such as LoginStatus, Type and Advertising_ID, which the
 * tests both read and set. SdkHost.reset clears it all after each test.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.Tellera.ikemenals2017.R;
import com.facebook.AccessToken;
import com.facebook.StandIn;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.zallavio.ISGameSDK.example.ExampleGame;
import com.zallavio.ISGameSDK.example.SdkHost;

import java.io.IOException;

import jp.co.obraria.appli.android.als.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** S1 init, S2 the login dialog and its errors, S3 customer logins, S5 logout: a game calling ISGame as the example does. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
	@After
	public void tearDown() {
		SdkHost.reset();
	}

	@Test
	public void initReadsTheManifestAndLoadsTheDefaultData() {
		ExampleGame game = SdkHost.startGame("login-init");
		// These values come from the test manifest's metadata, which is read during init.
		assertEquals("stubclient", Constants.ISGame_ClientID);
		assertEquals("stubfbapp", Constants.FB_APPID);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Constants.ISGame_Orientation);
		assertTrue(game.sdk.getSDKMode());
		assertEquals("1.0.0", Constants.App_Version);
		assertTrue(game.sdk.getDevice().startsWith("Android,"));
		// The default data loaded at init includes the product list.
		assertEquals("point_100,point_500,monthly_pass", game.sdk.getProductList());
		// GCM registration, then the device registered with the platform.
		GameHost.idleUntil(() -> !game.sdk.getPushID().isEmpty() && Constants.RegDeviceResult != null);
		// RegDeviceResult holds the server's reply to the device registration, and it must be
		// valid JSON.
		assertTrue(new JsonValid(Constants.RegDeviceResult).isValid());
	}

	@Test
	public void guestFacebookAndGoogleLoginsEachGiveACode() {
		ExampleGame game = SdkHost.startGame("login-3ways");
		account(SdkHost.guestLogin());
		// A guest login records "Fast" as the login status.
		assertEquals("Fast", Constants.LoginStatus);

		// Fixes the Facebook user and email that the next Facebook sign-in returns.
		StandIn.setUser("2000000000000101", "Login Fb", "login-fb@example.com");
		game.sdk.startLogin();
		open(ISGameLaunchActivity.class);
		tap(R.id.Btn_FB);
		open(BindingMethodFB.class);
		account(callback("ISGame_LoginCallback"));
		assertEquals("FB", Constants.LoginStatus);
		assertNull(settle());

		// Empties the recorded results, so the Facebook login callback can't satisfy the Google
		// check below.
		ExampleGame.RESULTS.clear();
		game.sdk.startLogin();
		ISGameLaunchActivity launch = open(ISGameLaunchActivity.class);
		tap(R.id.Btn_Google);
		// The Google flow needs account access granted to the launch activity before an account
		// can be chosen.
		SdkHost.grantAccounts(launch);
		// The token needs the user's consent first, on a screen that covers the login activity.
		GoogleAuthUtil.setNextErrorForTests(new UserRecoverableAuthException("NeedPermission", new Intent("consent")));
		BindingMethodGoogle google = open(BindingMethodGoogle.class);
		SdkHost.chooseGoogleAccount(google, "login-google@example.com");
		// Answers the consent screen, after which the Google login finishes and reports its
		// account.
		SdkHost.consent(google);
		account(callback("ISGame_LoginCallback"));
		assertEquals("Google", Constants.LoginStatus);
		// No SDK activity is left after a successful login.
		assertNull(settle());
	}

	@Test
	public void reloginWithTheKeyGivesTheSameAccount() {
		ExampleGame game = SdkHost.startGame("login-relogin");
		String[] guest = account(SdkHost.guestLogin());
		// guest[1] is the relogin key that comes back with the guest account.
		game.sdk.startLogin(guest[1]);
		open(ISGameLaunchActivity.class);
		// A key relogin goes through BindingMethodISGame rather than a sign-in screen.
		open(BindingMethodISGame.class);
		assertEquals(guest[0], account(callback("ISGame_LoginCallback"))[0]);
	}

	@Test
	public void anAccountOnAnotherDeviceMovesHereAfterTheConfirmDialog() {
		// Set before start-up, so the first device's record carries this model, which the confirm
		// text on the second device must name.
		ShadowBuild.setModel("Galaxy S20+");
		ExampleGame game = SdkHost.startGame("login-device-a");
		StandIn.setUser("2000000000000102", "Moving Fb", null);
		open(ISGameLaunchActivity.class);
		tap(R.id.Btn_FB);
		open(BindingMethodFB.class);
		String uid = account(callback("ISGame_LoginCallback"))[0];
		settle();

		ExampleGame.RESULTS.clear();
		// A new advertising id makes the same Facebook user log in from a second device.
		Constants.Advertising_ID = "login-device-b";
		game.sdk.startLogin();
		open(ISGameLaunchActivity.class);
		tap(R.id.Btn_FB);
		open(BindingMethodFB.class);
		// Pressing OK on the confirm dialog moves the account here, and the dialog's text is
		// returned for the checks.
		String confirm = press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(confirm, confirm.startsWith("Tip: 此帳號已在其他裝置登入") && confirm.contains("Galaxy S20+"));
		assertEquals(uid, account(callback("ISGame_LoginCallback"))[0]);
	}

	@Test
	public void loginErrorsAndCancelLeaveTheLoginDialog() {
		ExampleGame game = SdkHost.startGame("login-errors");
		// Privacy box left unticked: every login button only shows the notice.
		ISGameLaunchActivity launch = open(ISGameLaunchActivity.class);
		assertEquals(1, SdkHost.showing(DialogLogin.class));
		// The box starts ticked, so this first tap clears it.
		tap(R.id.Box_Privacy);
		tap(R.id.Btn_FB);
		assertEquals(launch.getString(R.string.privacy_msg), shadowOf((AlertDialog) dialog()).getMessage().toString());
		// No sign-in screen is started while the box is clear.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		press(AlertDialog.BUTTON_POSITIVE);

		// Facebook login cancelled: back to the login dialog, no callback.
		tap(R.id.Box_Privacy);
		StandIn.setNextLogin(StandIn.CANCEL);
		tap(R.id.Btn_FB);
		open(BindingMethodFB.class);
		// settle() hands back the launch activity, so the login stays open after the cancel.
		assertEquals(launch, settle());
		assertEquals("login", Constants.Type);
		assertTrue(dialog() instanceof DialogLogin);
		// Exactly one login dialog: the cancel must not stack a second one.
		assertEquals(1, SdkHost.showing(DialogLogin.class));

		// The Google token cannot be fetched (network): the error, then the login dialog again.
		tap(R.id.Btn_Google);
		SdkHost.grantAccounts(launch);
		// Makes the next Google token request fail with a network error.
		GoogleAuthUtil.setNextErrorForTests(new IOException("timeout"));
		SdkHost.chooseGoogleAccount(open(BindingMethodGoogle.class), "login-errors@example.com");
		assertTrue(press(AlertDialog.BUTTON_POSITIVE).startsWith("登入失敗"));
		assertEquals(launch, settle());
		assertTrue(dialog() instanceof DialogLogin);

		// Relogin with a key the server does not know: the error, then the login dialog again.
		game.sdk.startLogin("no-such-key");
		open(ISGameLaunchActivity.class);
		open(BindingMethodISGame.class);
		assertEquals("登入失敗: unknown relogin key", press(AlertDialog.BUTTON_POSITIVE));
		settle();
		assertTrue(dialog() instanceof DialogLogin);
		// None of the failures or the cancel produced a login callback.
		assertNull(find("ISGame_LoginCallback"));
	}

	@Test
	public void customerFastLoginOnlyWithoutAUid() {
		ExampleGame game = SdkHost.startGame("custom-fast");
		SdkHost.dropLogin();
		// With a uid saved, customer fast login refuses with "Need Logout" on the binding callback
		// instead of logging in.
		game.sdk.saveISGame_UID("100001");
		game.sdk.customerFastLogin();
		open(ISGameLaunchActivity.class);
		assertEquals("false, , Need Logout", callback("ISGame_BindingCallback"));
		assertNull(settle());

		// Once the uid is emptied, the same call logs in through BindingMethodISGame.
		game.sdk.saveISGame_UID("");
		game.sdk.customerFastLogin();
		open(ISGameLaunchActivity.class);
		open(BindingMethodISGame.class);
		account(callback("ISGame_LoginCallback"));
		assertNull(settle());
	}

	@Test
	public void customerFacebookGoogleAndReloginLogins() {
		ExampleGame game = SdkHost.startGame("custom-logins");
		StandIn.setUser("2000000000000104", "Custom Fb", null);
		SdkHost.dropLogin();
		game.sdk.customerFBLogin();
		open(ISGameLaunchActivity.class);
		// The customer Facebook login goes from the launch activity to the Facebook screen with no
		// button tap.
		open(BindingMethodFB.class);
		account(callback("ISGame_LoginCallback"));
		settle();

		ExampleGame.RESULTS.clear();
		game.sdk.customerGoogleLogin();
		SdkHost.grantAccounts(open(ISGameLaunchActivity.class));
		SdkHost.chooseGoogleAccount(open(BindingMethodGoogle.class), "custom-google@example.com");
		account(callback("ISGame_LoginCallback"));
		settle();

		// With a key it is startLogin(key)'s relogin; without one the game hears "nonlogin".
		ExampleGame.RESULTS.clear();
		// With an empty key, no sign-in screen opens, and the game hears "nonlogin" at once.
		game.sdk.customerRelogin("");
		open(ISGameLaunchActivity.class);
		assertEquals("nonlogin", callback("ISGame_LoginCallback"));
	}

	@Test
	public void logoutClearsTheLoginAndTellsTheGame() {
		ExampleGame game = SdkHost.startGame("login-logout");
		StandIn.setUser("2000000000000103", "Leaving Fb", null);
		open(ISGameLaunchActivity.class);
		tap(R.id.Btn_FB);
		open(BindingMethodFB.class);
		// The uid is saved so that logout has one to clear.
		game.sdk.saveISGame_UID(account(callback("ISGame_LoginCallback"))[0]);
		game.sdk.startLogout();
		assertEquals("Success", callback("ISGame_LogoutCallback"));
		// Logout empties the saved uid and the code, and clears the Facebook access token.
		assertEquals("", game.sdk.getISGame_UID());
		assertEquals("", game.sdk.getCode());
		assertNull(AccessToken.getCurrentAccessToken());
	}
}
