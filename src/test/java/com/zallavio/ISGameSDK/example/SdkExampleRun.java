package com.zallavio.ISGameSDK.example;

import android.app.Activity;
import android.app.Dialog;

import com.zallavio.ISGameSDK.ISGameLaunchActivity;

import java.io.File;

import jp.co.obraria.appli.android.als.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK example's start command (README): runs ExampleGame, opens the login activity it starts, and
 * saves the login dialog as target/sdk-login.png.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExampleRun {
	@Test
	public void start() throws Exception {
		SdkHost.startGame(null);
		Activity launch = SdkHost.open(ISGameLaunchActivity.class);
		Dialog dialog = SdkHost.dialog();
		File png = GameHost.screenshot(dialog.getWindow().getDecorView(), "sdk-login.png");
		System.out.println("SDK example: " + launch.getClass().getSimpleName() + " shows the login dialog, saved to " + png
				+ "; callbacks so far: " + ExampleGame.RESULTS);
	}
}
