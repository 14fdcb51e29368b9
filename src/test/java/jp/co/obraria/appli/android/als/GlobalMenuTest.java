/*
 * These tests drive the global menu through the AppActivity methods the native side calls and
 * check what taps send back, as read from GameHost.nativeCalls. The setup shows the menu at
 * 1280x720 and takes the last child of the content view as the menu root. seen holds how many
 * native calls were already logged, and newCalls returns only the entries after it. tap sends a
 * finger down and up, then idles the main looper so that queued work runs before the log is read;
 * tapAll resets seen first, so each batch of taps is checked on its own.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G5 global menu: native→ show/hide, enable all or one, event icon; taps → transitionScene, reload → reloadWebView. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GlobalMenuTest {
	/**
	 * The activity built by GameHost.startGame for this test.
	 */
	private AppActivity activity;
	/**
	 * The menu's root view; its children are read by position (3 is reload, 4 is the event flag)
	 * and its buttons by tag.
	 */
	private ViewGroup menu;
	/**
	 * Index into the native-call log; newCalls returns entries from here on, so it must be set
	 * before the taps whose reports are checked.
	 */
	private int seen;

	@Before
	public void showMenu() {
		// The controller lives in a static that outlives each test's activity; clearing it lets
		// showGlobalMenu build a menu on this test's activity.
		GlobalMenuController.currentController = null;
		activity = GameHost.startGame();
		activity.showGlobalMenu(1280, 720);
		// Runs what showGlobalMenu queued on the main looper before the view tree is searched.
		idle();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Relies on the menu being the view most recently added to the content view.
		menu = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		// Calls logged while starting and showing are left out of later checks.
		seen = GameHost.nativeCalls().size();
	}

	@Test
	public void tapsReportTheButtonTagsAndDisabledButtonsStaySilent() {
		// Each of the five buttons reports its own tag, so tag 1001 gives transitionScene(1001),
		// and so on up to 1005.
		assertEquals(Arrays.asList("transitionScene(1001)", "transitionScene(1002)", "transitionScene(1003)",
				"transitionScene(1004)", "transitionScene(1005)"), tapAll());
		// As the next assertion shows, argument 2 leaves only the button tagged 1003 reporting;
		// the others stay silent and fade to alpha 0.5.
		activity.changeEnableOfSpecifiedButtons(2);
		idle();
		assertEquals(Arrays.asList("transitionScene(1003)"), tapAll());
		assertEquals(0.5f, button(1001).getAlpha(), 0f);
		activity.changeEnableOfAllButtons(false);
		idle();
		// With every button disabled, five taps add nothing to the log.
		assertEquals(Arrays.asList(), tapAll());
		activity.changeEnableOfAllButtons(true);
		idle();
		// Enabling all buttons again restores full alpha.
		assertEquals(1f, button(1001).getAlpha(), 0f);
		assertEquals(5, tapAll().size());
	}

	@Test
	public void reloadReportsAtMostOncePerOneAndAHalfSeconds() {
		// Child 3 of the menu is the reload button.
		View reload = menu.getChildAt(3);
		tap(reload);
		// A second tap straight after the first is swallowed, so only one reloadWebView() is
		// logged.
		tap(reload);
		assertEquals(Arrays.asList("reloadWebView()"), newCalls());
		// At 1499 ms the button is still locked, so this tap adds nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
		tap(reload);
		assertEquals(1, newCalls().size());
		// One more millisecond reaches 1500 ms; the lock ends and the button's alpha is back to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1f, reload.getAlpha(), 0f);
		tap(reload);
		assertEquals(Arrays.asList("reloadWebView()", "reloadWebView()"), newCalls());
	}

	@Test
	public void menuAndEventIconShowAndHide() {
		// Child 4 is the event flag, which stays GONE until showIconOfDurningEvent.
		View flag = menu.getChildAt(4);
		assertEquals(View.GONE, flag.getVisibility());
		activity.showIconOfDurningEvent();
		idle();
		assertEquals(View.VISIBLE, flag.getVisibility());
		activity.hideIconOfDurningEvent();
		// Both hide calls are queued before one idle, so the checks below see their combined
		// effect.
		activity.hideGlobalMenu();
		idle();
		assertEquals(View.GONE, flag.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
		activity.showGlobalMenu(1280, 720);
		idle();
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	private View button(int tag) {
		return menu.findViewWithTag(tag);
	}

	/** Taps the five buttons in tag order and returns what reached the native side. */
	private List<String> tapAll() {
		// Resets the baseline so the returned list holds only this batch.
		seen = GameHost.nativeCalls().size();
		for (int tag = 1001; tag <= 1005; tag++) {
			tap(button(tag));
		}
		// newCalls gives a subList view; copying it gives a list of its own to compare.
		return new ArrayList<String>(newCalls());
	}

	/** A finger down and up on the view, as the touch screen delivers it. */
	private static void tap(View view) {
		// Both events share one down time, so the view reads them as a single gesture; the up
		// comes 50 ms after the down, at point (5, 5) in the view's coordinates.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	private List<String> newCalls() {
		List<String> all = GameHost.nativeCalls();
		// Entries before index seen are dropped; it throws if seen is larger than the log.
		return all.subList(seen, all.size());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
