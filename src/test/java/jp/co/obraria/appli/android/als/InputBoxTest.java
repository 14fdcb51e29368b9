/*
 * These tests check the AppActivity input-box methods, which find a box by its numeric tag. The
 * setup opens two boxes, tagged 51 and 52, and idles so that they are in place. box reads the
 * EditText behind a tag from the static _intputBoxHashMap, and type commits text through that
 * box's input connection, as a soft keyboard does, before idling. Values are read back through
 * getEditText, the same way the native side reads them.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G6 input boxes: native→ openEditText/getEditText/setEditText/... by tag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class InputBoxTest {
	private AppActivity activity;

	@Before
	public void start() {
		// Each test starts a fresh activity, so the two boxes are opened anew every time.
		activity = GameHost.startGame();
		// Hint "Name" on tag 51; the test later checks this hint on the box.
		activity.openEditText("Name", 51L, 20, 400, 60, 100, 500, 0xff000000, 0, false, 1280, 720);
		activity.openEditText("Message", 52L, 16, 600, 200, 100, 200, 0xff000000, 1, true, 1280, 720);
		idle();
	}

	@Test
	public void typedTextIsReadBackByTag() {
		type(51L, "Ann");
		type(52L, "こんにちは");
		assertEquals("Ann", activity.getEditText(51L));
		assertEquals("こんにちは", activity.getEditText(52L));
		// A tag with no box reads as an empty string, not null.
		assertEquals("", activity.getEditText(59L));
	}

	@Test
	public void nativeActsOnTheBoxOfItsTag() {
		EditText name = box(51L), message = box(52L);
		assertEquals("Name", name.getHint().toString());
		activity.setEditText(51L, "Bob");
		activity.setFontColor(51L, 0xffff0000);
		// Hiding a box makes it INVISIBLE rather than GONE, so it keeps its place in the layout.
		activity.setTextInputHidden(51L, true);
		// Disabling a box takes away its focus, so the keyboard cannot reach it.
		activity.setTextInputIsEnable(52L, false);
		idle();
		assertEquals("Bob", activity.getEditText(51L));
		assertEquals(0xffff0000, name.getCurrentTextColor());
		assertEquals(View.INVISIBLE, name.getVisibility());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertFalse(message.isFocusable());
		activity.setTextInputIsEnable(52L, true);
		// hideAllEditText(false) shows every box again, including 51, which was hidden above by
		// its own tag.
		activity.hideAllEditText(false);
		idle();
		assertTrue(message.isFocusableInTouchMode());
		assertEquals(View.VISIBLE, name.getVisibility());
		activity.hideAllEditText(true);
		idle();
		assertEquals(View.INVISIBLE, message.getVisibility());
		// Keeps the box's parent, to check that removeEditText detaches both the box and its
		// wrapper.
		View layout = (View) name.getParent();
		activity.removeEditText(51L);
		idle();
		assertNull(name.getParent());
		assertNull(layout.getParent());
		// Once removed, the tag reads like an unknown one.
		assertEquals("", activity.getEditText(51L));
	}

	@Test
	public void newlinesStayOnlyWhileWrapIsEnabled() {
		activity.setWrapEnabled(52L, false);
		// With wrap off, "a" is kept and the committed newline is dropped.
		type(52L, "a");
		type(52L, "\n");
		assertEquals("a", activity.getEditText(52L));
		activity.setWrapEnabled(52L, true);
		// With wrap on, the newline stays, and the next commit appends "b" after it, giving
		// "a\nb".
		type(52L, "\n");
		type(52L, "b");
		assertEquals("a\nb", activity.getEditText(52L));
		activity.setWrapEnabled(52L, false);
		// Setting text that holds a newline while wrap is off leaves the box empty instead of a
		// trimmed text.
		activity.setEditText(52L, "x\ny");
		idle();
		assertEquals("", activity.getEditText(52L));
	}

	private EditText box(long tag) {
		// Throws a NullPointerException for a tag that has no box in the map.
		return AppActivity._intputBoxHashMap.get(tag).getInputBox();
	}

	/** Commits text through the box's input connection, as the soft keyboard does. */
	private void type(long tag, String text) {
		// A newCursorPosition of 1 puts the cursor after the inserted text, so successive commits
		// append in order.
		box(tag).onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
