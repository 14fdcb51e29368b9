package com.zallavio.ISGameSDK.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.io.File;

import jp.co.obraria.appli.android.als.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The SDK example's start command (README): runs ExampleGame, opens the login activity it starts, and
 * saves the login dialog as target/sdk-login.png.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExampleRun {
	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity game = Robolectric.buildActivity(ExampleGame.class).setup().get();
		Intent login = shadowOf(game).getNextStartedActivity();
		while (!login.getComponent().getClassName().endsWith("ISGameLaunchActivity")) {
			login = shadowOf(game).getNextStartedActivity();
		}
		Activity launch = Robolectric.buildActivity(
				Class.forName(login.getComponent().getClassName()).asSubclass(Activity.class), login).setup().get();
		GameHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		File png = GameHost.screenshot(dialog.getWindow().getDecorView(), "sdk-login.png");
		System.out.println("SDK example: " + launch.getClass().getSimpleName() + " shows the login dialog, saved to " + png
				+ "; callbacks so far: " + ExampleGame.RESULTS);
	}
}
