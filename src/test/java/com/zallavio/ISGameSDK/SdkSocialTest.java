package com.zallavio.ISGameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.facebook.StandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zallavio.ISGameSDK.example.ExampleGame;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.obraria.appli.android.als.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S11 Facebook social through ISFBActivity and S12 Google sign-in through ISGoogleAuthUtility. */
@RunWith(RobolectricTestRunner.class)
public class SdkSocialTest {
	private static final String ME = "1000000000000001";
	private static final String FRIEND2 = "1000000000000002";
	private static final String FRIEND3 = "1000000000000003";

	@After
	public void tearDown() {
		SdkGame.reset();
	}

	@Test
	public void facebookLoginProfileFriendListsAndLogout() throws Exception {
		ExampleGame game = SdkGame.start();
		game.sdk.FB_Login();
		SdkGame.open(ISFBActivity.class, "login");
		String token = SdkGame.next("FB_LoginSuccessCallback");
		assertTrue(token, token.startsWith("[fbtoken-" + ME + "-"));

		game.sdk.FB_GetUserInfoList(new ArrayList<String>(Arrays.asList(ME)));
		SdkGame.open(ISFBActivity.class, "share");
		assertEquals("[[{\"id\":\"" + ME + "\",\"name\":\"Stand-in User 1\",\"picture\":{\"data\":{\"url\":"
				+ "\"https:\\/\\/graph.facebook.com\\/" + ME + "\\/picture\",\"is_silhouette\":true}}}]]",
				SdkGame.next("FB_GetUserInfoListCallback"));

		StandIn.addAppUser(FRIEND2);
		game.sdk.FB_GetAuthFriendList(10L);
		SdkGame.open(ISFBActivity.class, "share");
		assertEquals("[[{\"id\":\"" + FRIEND2 + "\",\"name\":\"Stand-in User 2\",\"pictureUrl\":"
				+ "\"https:\\/\\/graph.facebook.com\\/" + FRIEND2 + "\\/picture\"}]]", SdkGame.next("FB_GetAuthFriendListCallback"));

		StandIn.setUser("1000000000000004", "Stand-in User 4", null);
		game.sdk.FB_GetInviteFriendList(0L, new ArrayList<String>(Arrays.asList("invite-" + FRIEND3)));
		SdkGame.open(ISFBActivity.class, "share");
		assertEquals("[[{\"id\":\"invite-1000000000000004\",\"name\":\"Stand-in User 4\",\"pictureUrl\":"
				+ "\"https:\\/\\/graph.facebook.com\\/1000000000000004\\/picture\"}]]", SdkGame.next("FB_GetInviteFriendListCallback"));

		game.sdk.FB_Logout();
		assertEquals("[]", SdkGame.next("FB_LogoutSuccessCallback"));
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void facebookInvitesStoryAndLinkShare() throws Exception {
		ExampleGame game = SdkGame.start();
		game.sdk.FB_SendInvite("Join me", new ArrayList<String>(Arrays.asList("invite-" + FRIEND3)), false, 0L);
		SdkGame.open(ISFBActivity.class, "share");
		assertEquals("[[invite-" + FRIEND3 + "]]", SdkGame.next("FB_SendInviteCallback"));

		game.sdk.FB_SendInviteUseToken("Join us", "invite-" + FRIEND2 + ",invite-" + FRIEND3, 5L);
		SdkGame.open(ISFBActivity.class, "share");
		assertEquals("[[invite-" + FRIEND2 + ", invite-" + FRIEND3 + "]]", SdkGame.next("FB_SendInviteCallback"));

		game.sdk.FB_SendStory("Take this", "sword_01", "send", null);
		SdkGame.open(ISFBActivity.class, "share");
		assertEquals("[[" + FRIEND2 + ", " + FRIEND3 + "]]", SdkGame.next("FB_SendStoryCallback"));

		game.sdk.FB_ShareLink("https://game.example/event", "Spring event", null, "Come and play", true);
		SdkGame.open(ISFBActivity.class, "share");
		SdkGame.next("FB_ShareLinkCallback");
	}

	@Test
	public void facebookCancelsAndBadContentReachTheirCallbacks() throws Exception {
		ExampleGame game = SdkGame.start();
		StandIn.setNextLogin(StandIn.CANCEL);
		game.sdk.FB_Login();
		SdkGame.open(ISFBActivity.class, "login");
		SdkGame.next("FB_LoginCancelCallback");

		StandIn.setNextDialog(StandIn.CANCEL);
		game.sdk.FB_SendInvite("Join me", null, false, 0L);
		SdkGame.open(ISFBActivity.class, "share");
		SdkGame.next("FB_ShareCancelCallback");

		game.sdk.FB_SendStory("Take this", "", "askfor", null);
		SdkGame.open(ISFBActivity.class, "share");
		assertEquals("[Object id must be provided with action type ASKFOR]", SdkGame.next("FB_ShareErrorCallback"));

		game.sdk.FB_ShareLink("game.example/event", null, null, null, false);
		SdkGame.open(ISFBActivity.class, "share");
		assertEquals("[Content URL must be an http:// or https:// url: game.example/event]", SdkGame.next("FB_ShareErrorCallback"));
	}

	@Test
	public void googleLoginWithTheChosenAccountAndLogout() throws Exception {
		ExampleGame game = SdkGame.start();
		game.sdk.Google_Login();
		ISGoogleAuthUtility auth = signIn();
		Intent chooser = chooser();
		GoogleApiClient.setStandInAccount("player@example.com");
		shadowOf(auth).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals("[ya29." + hex("player@example.com") + "]", SdkGame.next("Google_LoginSuccessCallback"));

		game.sdk.Google_Logout();
		SdkGame.open(ISGoogleAuthUtility.class, "logout");
		assertEquals("[]", SdkGame.next("Google_LogoutSuccessCallback"));
	}

	@Test
	public void googleLoginCancelledInTheAccountChooser() throws Exception {
		ExampleGame game = SdkGame.start();
		game.sdk.Google_Login();
		ISGoogleAuthUtility auth = signIn();
		shadowOf(auth).receiveResult(chooser(), Activity.RESULT_CANCELED, null);
		assertEquals("[]", SdkGame.next("Google_LoginCancelCallback"));
		assertTrue(auth.isFinishing());
	}

	/** Opens ISGoogleAuthUtility, grants GET_ACCOUNTS when it asks, and lets it reach the account chooser. */
	private static ISGoogleAuthUtility signIn() {
		ISGoogleAuthUtility auth = SdkGame.open(ISGoogleAuthUtility.class, "login");
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(auth).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(auth.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		auth.onRequestPermissionsResult(1, new String[] {Manifest.permission.GET_ACCOUNTS},
				new int[] {PackageManager.PERMISSION_GRANTED});
		return auth;
	}

	/** The account chooser that sign-in started for a result. */
	private static Intent chooser() {
		Intent[] chooser = new Intent[1];
		GameHost.idleUntil(() -> (chooser[0] = SdkGame.startedIntent(GoogleApiClient.ACTION_CHOOSE_ACCOUNT, null)) != null);
		return chooser[0];
	}

	private static String hex(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes("UTF-8")) {
			b.append(String.format("%02x", c));
		}
		return b.toString();
	}
}
