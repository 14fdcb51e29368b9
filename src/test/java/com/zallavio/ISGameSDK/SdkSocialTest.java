/*
 * Drives the SDK's Facebook and Google sign-in entries from the example game and checks what each
 * one reports back through its callbacks. Each step calls an sdk method, opens the activity that
 * call started with SdkHost.open and the matching "action" extra, and then takes the callback by
 * name with SdkHost.callback. Taking a callback removes it, so a later wait for the same name only
 * sees a newer one. StandIn, GoogleApiClient and GoogleAuthUtil are set before the call that reads
 * them, and tearDown puts them back with the SDK statics.
 */
package com.zallavio.ISGameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.facebook.StandIn;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zallavio.ISGameSDK.example.ExampleGame;
import com.zallavio.ISGameSDK.example.SdkHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S11 Facebook social through ISFBActivity and S12 Google sign-in through ISGoogleAuthUtility. */
@RunWith(RobolectricTestRunner.class)
public class SdkSocialTest {
	/**
	 * The Facebook ids the results carry: ME is in the login token and the user info, and FRIEND2
	 * and FRIEND3 are in the friend, invite and story results.
	 */
	private static final String ME = "1000000000000001";
	private static final String FRIEND2 = "1000000000000002";
	private static final String FRIEND3 = "1000000000000003";

	@After
	public void tearDown() {
		// Runs after every test, so statics, StandIn settings and RESULTS left by this test don't
		// reach the next one.
		SdkHost.reset();
	}

	@Test
	public void facebookLoginProfileFriendListsAndLogout() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		// FB_Login only starts ISFBActivity with the action "login"; the login and its callback
		// come once open builds that activity.
		game.sdk.FB_Login();
		SdkHost.open(ISFBActivity.class, "login");
		String token = SdkHost.callback("FB_LoginSuccessCallback");
		// Only the prefix is compared, with the token as the failure message, so the rest of the
		// token may vary.
		assertTrue(token, token.startsWith("fbtoken-" + ME + "-"));

		game.sdk.FB_GetUserInfoList(new ArrayList<String>(Arrays.asList(ME)));
		SdkHost.open(ISFBActivity.class, "share");
		// The callback prints the JSON with each slash escaped as \/, which the Java literal
		// spells as \\/.
		assertEquals("[{\"id\":\"" + ME + "\",\"name\":\"Stand-in User 1\",\"picture\":{\"data\":{\"url\":"
				+ "\"https:\\/\\/graph.facebook.com\\/" + ME + "\\/picture\",\"is_silhouette\":true}}}]",
				SdkHost.callback("FB_GetUserInfoListCallback"));

		// FRIEND2 becomes an app user, so it is the only entry in the list that
		// FB_GetAuthFriendList(10L) returns.
		StandIn.addAppUser(FRIEND2);
		game.sdk.FB_GetAuthFriendList(10L);
		SdkHost.open(ISFBActivity.class, "share");
		assertEquals("[{\"id\":\"" + FRIEND2 + "\",\"name\":\"Stand-in User 2\",\"pictureUrl\":"
				+ "\"https:\\/\\/graph.facebook.com\\/" + FRIEND2 + "\\/picture\"}]", SdkHost.callback("FB_GetAuthFriendListCallback"));

		// The invite list comes back with the user set here, user 4 under an "invite-" id, and not
		// with FRIEND3 from the call's list.
		StandIn.setUser("1000000000000004", "Stand-in User 4", null);
		game.sdk.FB_GetInviteFriendList(0L, new ArrayList<String>(Arrays.asList("invite-" + FRIEND3)));
		SdkHost.open(ISFBActivity.class, "share");
		assertEquals("[{\"id\":\"invite-1000000000000004\",\"name\":\"Stand-in User 4\",\"pictureUrl\":"
				+ "\"https:\\/\\/graph.facebook.com\\/1000000000000004\\/picture\"}]", SdkHost.callback("FB_GetInviteFriendListCallback"));

		game.sdk.FB_Logout();
		// Logout opens no activity: its callback has no arguments, and afterwards there is no
		// current AccessToken.
		assertEquals("", SdkHost.callback("FB_LogoutSuccessCallback"));
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void facebookInvitesStoryAndLinkShare() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		// The invite callback prints its recipients as a list, here the single id that was passed
		// in.
		game.sdk.FB_SendInvite("Join me", new ArrayList<String>(Arrays.asList("invite-" + FRIEND3)), false, 0L);
		SdkHost.open(ISFBActivity.class, "share");
		assertEquals("[invite-" + FRIEND3 + "]", SdkHost.callback("FB_SendInviteCallback"));

		// The token variant takes its recipients as one comma-separated string, and the callback
		// lists them split apart in the given order.
		game.sdk.FB_SendInviteUseToken("Join us", "invite-" + FRIEND2 + ",invite-" + FRIEND3, 5L);
		SdkHost.open(ISFBActivity.class, "share");
		assertEquals("[invite-" + FRIEND2 + ", invite-" + FRIEND3 + "]", SdkHost.callback("FB_SendInviteCallback"));

		game.sdk.FB_SendStory("Take this", "sword_01", "send", null);
		SdkHost.open(ISFBActivity.class, "share");
		// The story callback lists FRIEND2 and FRIEND3 as recipients, although this call names
		// none.
		assertEquals("[" + FRIEND2 + ", " + FRIEND3 + "]", SdkHost.callback("FB_SendStoryCallback"));

		game.sdk.FB_ShareLink("https://game.example/event", "Spring event", null, "Come and play", true);
		SdkHost.open(ISFBActivity.class, "share");
		// Only waits for this callback and takes it; its arguments are not checked.
		SdkHost.callback("FB_ShareLinkCallback");

		// A second link with no title or message of its own, through the share dialog.
		game.sdk.FB_ShareLink("https://game.example/news", null, null, null, false);
		SdkHost.open(ISFBActivity.class, "share");
		SdkHost.callback("FB_ShareLinkCallback");
		// Neither link's title nor message may show up as a "linkContent = ..." line under the
		// ISFBActivity tag.
		assertTrue(Collections.disjoint(SdkHost.logs("ISGame ISFBActivity"),
				Arrays.asList("linkContent = Spring event", "linkContent = Come and play")));
	}

	@Test
	public void facebookCancelsAndBadContentReachTheirCallbacks() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		// Set before FB_Login, so the login that follows ends in a cancel and reports through
		// FB_LoginCancelCallback.
		StandIn.setNextLogin(StandIn.CANCEL);
		game.sdk.FB_Login();
		SdkHost.open(ISFBActivity.class, "login");
		SdkHost.callback("FB_LoginCancelCallback");

		// A cancelled invite dialog reports through the shared FB_ShareCancelCallback, not the
		// invite callback. A null recipient list is accepted.
		StandIn.setNextDialog(StandIn.CANCEL);
		game.sdk.FB_SendInvite("Join me", null, false, 0L);
		SdkHost.open(ISFBActivity.class, "share");
		SdkHost.callback("FB_ShareCancelCallback");

		game.sdk.FB_SendStory("Take this", "", "askfor", null);
		SdkHost.open(ISFBActivity.class, "share");
		// An "askfor" story with an empty object id fails, and its message reaches
		// FB_ShareErrorCallback unchanged.
		assertEquals("Object id must be provided with action type ASKFOR", SdkHost.callback("FB_ShareErrorCallback"));

		game.sdk.FB_ShareLink("game.example/event", null, null, null, false);
		SdkHost.open(ISFBActivity.class, "share");
		// A link without a scheme fails, with an error naming the URL it was given.
		assertEquals("Content URL must be an http:// or https:// url: game.example/event", SdkHost.callback("FB_ShareErrorCallback"));
	}

	@Test
	public void googleLoginWithTheChosenAccountAndLogout() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		game.sdk.Google_Login();
		// The token needs the user's consent first, on a screen that covers the sign-in activity.
		GoogleAuthUtil.setNextErrorForTests(new UserRecoverableAuthException("NeedPermission", new Intent("consent")));
		// Through signIn the activity asks for GET_ACCOUNTS and gets it. Then the token request
		// meets the error set above.
		ISGoogleAuthUtility auth = signIn();
		SdkHost.chooseGoogleAccount(auth, "player@example.com");
		// consent delivers RESULT_OK for the consent intent after the activity is stopped and
		// restarted, as a covering screen would. The success callback comes after that.
		SdkHost.consent(auth);
		// The token is "ya29." followed by the account's UTF-8 bytes in hex; for example "ab"
		// would give "6162".
		assertEquals("ya29." + hex("player@example.com"), SdkHost.callback("Google_LoginSuccessCallback"));

		// An account signed in for the game on the device: logging out revokes its access.
		assertNull(SdkHost.settle());
		// This is the account GoogleApiClient reports, and the revoke log line below must name it.
		GoogleApiClient.setStandInAccount("player@example.com");
		game.sdk.Google_Logout();
		SdkHost.open(ISGoogleAuthUtility.class, "logout");
		assertEquals("", SdkHost.callback("Google_LogoutSuccessCallback"));
		assertTrue(SdkHost.logs("StubGoogleSignIn").contains("revoke access of player@example.com"));
	}

	@Test
	public void googleLoginCancelledByDenyingTheAccountsOrInTheChooser() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		game.sdk.Google_Login();
		// The first attempt skips signIn and answers the activity's permission request directly
		// with a denial, using request code 1.
		ISGoogleAuthUtility denied = SdkHost.open(ISGoogleAuthUtility.class, "login");
		denied.onRequestPermissionsResult(1, new String[] {Manifest.permission.GET_ACCOUNTS},
				new int[] {PackageManager.PERMISSION_DENIED});
		// Denying GET_ACCOUNTS ends the login as a cancel with no arguments.
		assertEquals("", SdkHost.callback("Google_LoginCancelCallback"));

		game.sdk.Google_Login();
		ISGoogleAuthUtility auth = signIn();
		// A null account makes the chooser return RESULT_CANCELED.
		SdkHost.chooseGoogleAccount(auth, null);
		assertEquals("", SdkHost.callback("Google_LoginCancelCallback"));
		// The cancel also finishes the sign-in activity, so a later settle would close it.
		assertTrue(auth.isFinishing());
	}

	/** Opens ISGoogleAuthUtility, grants GET_ACCOUNTS when it asks, and lets it reach the account chooser. */
	private static ISGoogleAuthUtility signIn() {
		ISGoogleAuthUtility auth = SdkHost.open(ISGoogleAuthUtility.class, "login");
		// The first permission asked for must be GET_ACCOUNTS. grantAccounts then answers the last
		// request with PERMISSION_GRANTED.
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(auth).getLastRequestedPermission().requestedPermissions[0]);
		SdkHost.grantAccounts(auth);
		return auth;
	}

	private static String hex(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes("UTF-8")) {
			// For a Byte argument, %02x prints the unsigned value in two digits, so a byte such as
			// 0xE4 gives "e4" and not a sign-extended value.
			b.append(String.format("%02x", c));
		}
		return b.toString();
	}
}
