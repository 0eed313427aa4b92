/*
 * Drives the running game through TestMidlet to the help screen and checks that its text block
 * wraps to the box and scrolls one line per key, stopping at both ends. A second test calls the
 * wrapping directly through wrap on a bare sprite.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class HelpTest {
	/**
	 * setText fills lines with the wrapped rows as char arrays for a box of the given width in
	 * font 0.
	 */
	private static String[] wrap(String text, int width) {
		Sprite sprite = new Sprite(new Rect(0, 0, width, 100));
		sprite.fontId = 0;
		sprite.setText(text);
		String lines[] = new String[sprite.lines.length];
		for (int i = 0; i < lines.length; i++)
			lines[i] = new String(sprite.lines[i]);
		return lines;
	}

	@Test
	public void helpTextScrollsLineByLine() {
		TestMidlet.start();
		TestMidlet.waitForState(2);
		// -5 is fire, which takes the language.
		TestMidlet.press(-5);
		TestMidlet.waitForState(3);
		// Key 3 leads to state 4, help, through the menu's table.
		TestMidlet.press('3');
		TestMidlet.waitForState(4);
		Sprite text = Engine.layers[1][0];
		assertEquals(23, text.textId);
		assertTrue(text.hasOverflow);
		assertNotNull("the arrows", ResourceLoader.images[77]);
		// hidden is how many pixels scrolling can reveal: 12 lines of 10 px in an 80 px box hide
		// 40.
		int line = text.lineHeight, hidden = text.lines.length * line - text.bounds.height();
		for (int i = 0; i < text.lines.length; i++)
			assertTrue("line " + i + " fits its box",
					GameScreen.measureString(new String(text.lines[i]), text.fontId) <= text.bounds.width());
		assertTrue(hidden > line);

		// -2 is down, which moves the text up by one line.
		TestMidlet.press(-2);
		assertEquals(-line, text.scrollOffset);
		// More presses than there are lines prove the offset stops at -hidden.
		for (int i = 0; i < text.lines.length; i++)
			TestMidlet.press(-2);
		assertEquals("stops at the last line", -hidden, text.scrollOffset);
		assertEquals(100, text.scrollPercent);
		// -1 is up.
		TestMidlet.press(-1);
		assertEquals(line - hidden, text.scrollOffset);
		for (int i = 0; i < text.lines.length; i++)
			TestMidlet.press(-1);
		assertEquals(0, text.scrollOffset);

		// A block with no text yet is empty, and down does not push it below its top.
		Sprite empty = text.createTextBlock(6, 28, 104, 84, (byte) 1, -1, 0);
		assertEquals(0, empty.lines.length);
		empty.setVisible(true);
		Engine.addSprite(empty);
		TestMidlet.press(-2);
		assertEquals(0, empty.scrollOffset);

		TestMidlet.press(-5);
		TestMidlet.waitForState(3);
	}

	@Test
	public void wrapTextBreaksAtSpacesAndNewlines() {
		TestMidlet.start();
		TestMidlet.waitForState(2);
		// Five pixels over "one two" is too narrow to add " six".
		int width = GameScreen.measureString("one two", 0) + 5;
		assertArrayEquals(new String[] { "one two", "six ten" }, wrap("one two six ten", width));
		// The newline breaks the row even though the text would fit.
		assertArrayEquals(new String[] { "one", "two six" }, wrap("one\ntwo six", width + 40));
		// A word wider than the box becomes a marker row, and wrapping goes on after it.
		assertArrayEquals(new String[] { "a", "!ERROR:-1!", "b" }, wrap("a abcdefghijklmnop b", width));
	}
}
