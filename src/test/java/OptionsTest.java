import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class OptionsTest {
	private static void toOptions() {
		TestMidlet.start();
		TestMidlet.waitForState(2);
		TestMidlet.press(-4); // Spanish, whose "DESACT." is wider than the signal bar
		TestMidlet.press(-5);
		TestMidlet.waitForState(3);
		TestMidlet.press('2');
		TestMidlet.waitForState(5);
	}

	@Test
	public void leftAndRightSetTheVolumeTheBarTheNumberAndTheMusic() throws Exception {
		toOptions();
		Sprite bar = Engine.layers[1][0], number = Engine.layers[1][1];
		assertEquals(Sprite.PROGRESS_BAR_SIGNAL, bar.barStyle);
		assertEquals(75, bar.progress);
		assertEquals("3", number.displayText.toString());

		TestMidlet.press(-4);
		assertEquals(4, GameScreen.volumeLevel);
		assertEquals(100, bar.progress);
		assertEquals("4", number.pendingText.toString());
		TestMidlet.waitFor("the roll", () -> number.animFrame == 0);
		assertEquals("4", number.displayText.toString());
		assertEquals(SoundPlayer.sfxGains[4], SoundPlayer.sound.gain);
		assertTrue(SoundPlayer.sound.playing);
		TestMidlet.press(-4);
		assertEquals(4, GameScreen.volumeLevel);

		for (int i = 0; i < 5; i++)
			TestMidlet.press(-3);
		assertEquals(0, GameScreen.volumeLevel);
		assertEquals(0, bar.progress);
		assertNull("no music at level 0", SoundPlayer.sound);
		TestMidlet.press(-4);
		assertEquals(SoundPlayer.sfxGains[1], SoundPlayer.sound.gain);
		// The label, wider than the bar, is gone: the rows beside the bar show only the background.
		Field shown = Engine.class.getDeclaredField("backBuffer");
		shown.setAccessible(true);
		int rows[] = new int[128 * bar.bounds.height()];
		((Image) shown.get(CMIDlet.engine)).getRGB(rows, 0, 128, 0, bar.bounds.top, 128, bar.bounds.height());
		for (int i = 0; i < rows.length; i++)
			if (i % 128 < bar.bounds.left || i % 128 >= bar.bounds.right)
				assertEquals("pixel " + i % 128 + "," + (bar.bounds.top + i / 128), rows[0], rows[i]);

		// A bar between two levels lights none, and a number set during a roll gets its own width.
		bar.setProgress(10);
		bar.paint(Image.createImage(128, 128).getGraphics());
		number.showNumber(7);
		number.showNumber(12345);
		assertEquals(GameScreen.measureString("12345", 6) + 5 + number.padding, number.bounds.width());
		TestMidlet.waitFor("the roll", () -> number.animFrame == 0);
		assertEquals("12345", number.displayText.toString());

		TestMidlet.press(-7);
		TestMidlet.waitForState(3);
	}

	private static void assertPlaysNothing(int track) {
		SoundPlayer.stopSfx();
		SoundPlayer.playTrack(track);
		assertNull(SoundPlayer.sound);
	}

	@Test
	public void soundPlayerPlaysOnlyWhenItMay() throws Exception {
		TestMidlet.start();
		TestMidlet.waitForState(2);
		GameScreen.volumeLevel = 3;
		GameFlags.silent = true;
		assertPlaysNothing(0);
		GameFlags.silent = false;
		assertPlaysNothing(-1);

		// The emulator never hides the canvas by itself; as a phone would, drop its display.
		Field shownOn = Displayable.class.getDeclaredField("currentDisplay");
		shownOn.setAccessible(true);
		Object display = shownOn.get(CMIDlet.engine);
		shownOn.set(CMIDlet.engine, null);
		assertFalse(CMIDlet.engine.isShown());
		assertPlaysNothing(0);
		shownOn.set(CMIDlet.engine, display);

		TestMidlet.pause();
		assertPlaysNothing(0);
		TestMidlet.resume();

		// Tracks 0 to 2 loop; the others play once.
		SoundPlayer.playTrack(2);
		assertEquals(0, SoundPlayer.sound.loops);
		SoundPlayer.playTrack(3);
		assertEquals(1, SoundPlayer.sound.loops);
		assertEquals(SoundPlayer.sfxGains[3], SoundPlayer.sound.gain);
	}
}
