package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HostDiscoveryTest {
	/** A new process starts with empty hosts; onCreate's fetch fills them from the server list. */
	private static void launch() {
		AppActivity.URL_FQDN = "";
		AppActivity.API_URL_FQDN = "";
		GameHost.startGame();
		GameHost.idleUntil(() -> !AppActivity.URL_FQDN.isEmpty());
	}

	@Test
	public void hostDiscoveryTakesDefaultEntryThenTheEntryForThisVersion() {
		launch();
		assertEquals("https://web.gameserver.example", UtilityAndroid.getWebUrl());
		assertEquals("https://api.gameserver.example", UtilityAndroid.getApiUrl());

		// The manifest's versionName is 1.0.0; its entry comes after "default" in the list and wins.
		StubServer.addVersion("1.0.0", "https://web.gameserver.example/v100", "https://api.gameserver.example/v100");
		try {
			launch();
			assertEquals("https://web.gameserver.example/v100", UtilityAndroid.getWebUrl());
			assertEquals("https://api.gameserver.example/v100", UtilityAndroid.getApiUrl());
		} finally {
			StubServer.stop();
			StubServer.start();
		}
	}
}
