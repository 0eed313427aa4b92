/*
 * Tests the multi-tap name field. The first test goes through the menu and checks that the name
 * typed is shown on the menu. The second pauses the engine and raises the key flags by hand, one
 * tick at a time, to check cycling, the commit on flag 49, clear, key 1 and a full field.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class NameEntryTest {
	// A key as the frame raises it, for a field ticked by hand while the engine is paused.
	private static void key(TextSprite field, int flag) {
		// The flag is cleared again after the tick, because no frame runs to clear it while
		// paused.
		GameScreen.setFlag(flag);
		field.tick();
		GameScreen.clearFlag(flag);
	}

	// Each key once the last letter was committed, so no press meets an open letter.
	private static void type(int keyCode) {
		TestMidlet.press(keyCode);
		TestMidlet.sleep(1100);
	}

	@Test
	public void aTypedNameShowsOnTheMenu() {
		TestMidlet.start();
		TestMidlet.waitForState(2);
		TestMidlet.press(-5);
		TestMidlet.waitForState(3);
		TestMidlet.press('1');
		TestMidlet.waitForState(7);
		TextSprite field = (TextSprite) Engine.overlays[0];
		assertTrue(field.visible);
		// Key 2 gives a.
		type('2');
		type('2');
		assertEquals("a second press after a pause starts a new letter", "aa", field.typedText);
		// Key 0 gives a space.
		type('0');
		type('3');
		type('3');
		assertEquals("aa dd", field.typedText);
		// -8 is clear, flag 19.
		TestMidlet.press(-8);
		assertEquals("aa d", field.typedText);
		TestMidlet.press(-5);
		TestMidlet.waitForState(3);
		assertEquals("aa d", GameScreen.playerName);
		boolean shown = false;
		for (int n = 0; n < Engine.layerSizes[2]; n++)
			shown |= "aa d".equals(Engine.layers[2][n].text);
		assertTrue("the name on the menu", shown);
	}

	@Test
	public void multiTapRules() {
		TestMidlet.start();
		TestMidlet.waitForState(2);
		// While paused no frame clears the flags or ticks the field, so key alone controls it.
		TestMidlet.pause();
		try {
			TextSprite field = TextSprite.create(new Sprite(new Rect(0, 0, 128, 128)), 3, 0, (byte) 2);
			field.setMode(1);
			field.setVisible(true);
			key(field, 2);
			key(field, 2);
			assertEquals("a second press cycles", "b", field.typedText);
			key(field, 2);
			key(field, 2);
			assertEquals("after c comes a, not the digit", "a", field.typedText);
			// Flag 49 stands in for the pause that commits the open letter.
			key(field, 49);
			key(field, 2);
			assertEquals("a pause commits the letter", "aa", field.typedText);
			key(field, 19);
			assertEquals("clear removes the letter before the caret", "a", field.typedText);
			key(field, 1);
			assertEquals("key 1 gives nothing in letters mode", "a", field.typedText);
			key(field, 49);
			key(field, 3);
			key(field, 49);
			key(field, 4);
			key(field, 49);
			// With three letters the field is full, so the 5 adds nothing.
			key(field, 5);
			assertEquals("a full field ignores a new key", "adg", field.typedText);
		} finally {
			// Resumes even after a failed assertion, so the next test runs with frames.
			TestMidlet.resume();
		}
	}
}
