/*
 * Robolectric tests start the example game through SdkHost and compare what each analytics service
 * logged against exact expected lines. The first test checks the events the SDK sends by itself at
 * start-up and when a nickname is saved. The second sends each kind of game event and checks which
 * services receive it and with which values. SdkHost.reset runs after every test, so one test's
 * logs and state don't leak into the next.
 */
package com.zallavio.ISGameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallavio.ISGameSDK.example.ExampleGame;
import com.zallavio.ISGameSDK.example.SdkHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S10 analytics: the automatic events and the game's own events reach GA, AppsFlyer and Adjust with their values. */
@RunWith(RobolectricTestRunner.class)
public class SdkAnalyticsTest {
	/**
	 * Log tags under which SdkHost records what each analytics service was asked to do.
	 */
	private static final String GA = "StubGA";
	private static final String AF = "AppsFlyerStandIn";
	private static final String ADJUST = "StubAdjust";

	@After
	public void tearDown() {
		SdkHost.reset();
	}

	@Test
	public void installLaunchFinishLaunchingAndCreateRoleAreSentByThemselves() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		// Saving the nickname is what makes all three services receive the create_role event.
		game.sdk.saveGame_Nickname("Hero");
		assertEquals(Arrays.asList(
				"send {&ea=install, &ec=app, &ni=0, &t=event, &tid=UA-STUB-1}",
				"send {&ea=launch, &ec=app, &ni=0, &t=event, &tid=UA-STUB-1}",
				"send {&ea=sdk, &ec=finish_launching, &ni=0, &t=event, &tid=UA-STUB-1}",
				"send {&ea=sdk, &ec=create_role, &ni=0, &t=event, &tid=UA-STUB-1}"), SdkHost.logs(GA));
		// With no game uid saved yet, customerUserId shows only the bare "__" prefix.
		assertEquals(Arrays.asList("trackEvent finish_launching {} currency=TWD customerUserId=__",
				"trackEvent create_role {} currency=TWD customerUserId=__"), tracked(AF));
		assertEquals(Arrays.asList("trackEvent token=lnch01 app=stubadjustapp", "trackEvent token=role01 app=stubadjustapp"),
				tracked(ADJUST));
		// A release build (not debuggable) reports to Adjust's production environment.
		assertTrue(SdkHost.logs(ADJUST).contains("onCreate appToken=stubadjustapp environment=production logLevel=VERBOSE"));
	}

	@Test
	public void gameEventsReachTheirServicesWithTheirValues_noCategoryNoHit() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		// Counts the hits start-up already produced, so the comparison below covers only this
		// test's hits.
		int ga = SdkHost.logs(GA).size();
		// Saving the game uid first makes every later hit carry &uid=g45 and turns the AppsFlyer
		// customerUserId into __g45.
		game.sdk.saveGame_UID("g45");
		game.sdk.Event_TrackEvent("level_up", "{\"level\":\"5\"}");
		// This name reaches only Adjust, as an event token; its value "ignored" appears in no
		// expected line.
		game.sdk.Event_TrackEvent("abc123", "ignored");
		game.sdk.Event_GA_TrackEvent("battle", "win", "boss", 3L, true, false, null, null);
		// An empty category sends no hit: the expected list holds only the one event from the call
		// above.
		game.sdk.Event_GA_TrackEvent("", "win", "boss", 4L, true, false, null, null);
		game.sdk.Event_GA_TrackScreenEvent("Shop", false, 60L, null);
		game.sdk.Event_GA_TrackTimeEvent("load", "assets", 1500L, "first", false, true, null, null);
		game.sdk.Event_GA_TrackExceptionEvent(true, "shop crashed", false, null, null);
		game.sdk.Event_AF_TrackEvent("tutorial_done", "{\"step\":3}");
		game.sdk.Event_ADJust_TrackEvent("buy001");
		// The screen name and session settings from the screen event stay on the timing and
		// exception hits that follow it.
		assertEquals(Arrays.asList(
				"send {&ea={\"level\":\"5\"}, &ec=level_up, &ni=0, &t=event, &tid=UA-STUB-1, &uid=g45}",
				"send {&ea=win, &ec=battle, &el=boss, &ev=3, &ni=1, &t=event, &tid=UA-STUB-1, &uid=g45}",
				"send {&autoActivityTracking=true, &cd=Shop, &sessionTimeout=60, &t=screenview, &tid=UA-STUB-1, &uid=g45}",
				"send {&autoActivityTracking=true, &cd=Shop, &ni=0, &sc=start, &sessionTimeout=60, &t=timing, &tid=UA-STUB-1, "
						+ "&uid=g45, &utc=load, &utl=first, &utt=1500, &utv=assets}",
				"send {&autoActivityTracking=true, &cd=Shop, &exd=shop crashed, &exf=1, &sessionTimeout=60, &t=exception, "
						+ "&tid=UA-STUB-1, &uid=g45}"),
				SdkHost.logs(GA).subList(ga, SdkHost.logs(GA).size()));
		// subList(1) skips the finish_launching line from start-up; there is no create_role line,
		// because this test saves no nickname.
		assertEquals(Arrays.asList("trackEvent level_up {level=5} currency=TWD customerUserId=__g45",
				"trackEvent tutorial_done {step=3} currency=TWD customerUserId=__g45"),
				tracked(AF).subList(1, tracked(AF).size()));
		// Here index 0 is the lnch01 token sent at start-up.
		assertEquals(Arrays.asList("trackEvent token=abc123 app=stubadjustapp", "trackEvent token=buy001 app=stubadjustapp"),
				tracked(ADJUST).subList(1, tracked(ADJUST).size()));
		JSONObject conversion = new JSONObject(game.sdk.Event_AF_GetConversionData());
		assertEquals("Organic", conversion.getString("af_status"));
	}

	/** The service's "trackEvent" log lines. */
	private static List<String> tracked(String tag) {
		// Keeps only the lines that start with trackEvent, in logged order, so set-up lines such
		// as onCreate are dropped.
		List<String> out = new ArrayList<String>();
		for (String line : SdkHost.logs(tag)) {
			if (line.startsWith("trackEvent")) {
				out.add(line);
			}
		}
		return out;
	}
}
