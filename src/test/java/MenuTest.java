/*
 * Runs the menu tests in name order: the first picks a language through the language screen and
 * reads the menu rows, and the second checks the menu's layout, title, sparks and music before key
 * 0 ends the MIDlet.
 */
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// The menu test ends by leaving the MIDlet, so it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Collects the first row of every sprite in layer 2 that has text, that is the menu entries.
	 */
	private static Vector menuTexts() {
		Vector texts = new Vector();
		for (int n = 0; n < Engine.layerSizes[2]; n++)
			if (Engine.layers[2][n].lines != null)
				texts.addElement(new String(Engine.layers[2][n].lines[0]));
		return texts;
	}

	@Test
	public void a_choosingSpanishGivesTheSpanishMenu() {
		TestMidlet.start();
		TestMidlet.waitForState(2);
		assertEquals(Sprite.SELECTOR, Engine.layers[1][0].type);
		assertTrue(Engine.layers[1][0].optionsOpen);
		// -4 is right: English 0 becomes Spanish 1.
		TestMidlet.press(-4);
		assertEquals(1, GameScreen.language);
		TestMidlet.press(-5);
		TestMidlet.waitForState(3);
		Vector texts = menuTexts();
		assertTrue(texts.toString(), texts.contains("1 Nombre"));
		assertTrue(texts.contains("0 Salir"));

		// Left from English wraps round to French.
		TestMidlet.press('4');
		TestMidlet.waitForState(2);
		TestMidlet.press(-3);
		TestMidlet.press(-3);
		assertEquals(2, GameScreen.language);
		TestMidlet.press(-5);
		TestMidlet.waitForState(3);
		assertTrue(menuTexts().contains("3 Aide"));
	}

	@Test
	public void b_menuShowsItsLayoutTitleParticlesAndMusicAndLeads() {
		TestMidlet.start();
		// Accepts either state, so the test passes whether the MIDlet is still on the menu or
		// starts fresh on the language screen.
		TestMidlet.waitFor("the menu", () -> Engine.screen.state == 3 || Engine.screen.state == 2);
		if (Engine.screen.state == 2)
			TestMidlet.press(-5);
		TestMidlet.waitForState(3);
		assertEquals(69, Engine.layers[0][0].imageIndex);
		assertEquals(5, menuTexts().size());
		assertNotNull(ResourceLoader.images[13]);
		// Entering state 3 unloads the images the menu does not use.
		assertNull("outside the menu's mask", ResourceLoader.images[76]);
		assertTrue(Engine.overlays[0] instanceof ColorSprite);
		assertEquals(0, SoundPlayer.sound.loops);
		assertTrue(SoundPlayer.sound.playing);

		// The title changes frames, and its sparks spawn.
		Sprite firstFrame = Engine.layers[1][0];
		assertEquals(13, firstFrame.imageIndex);
		// Timer flag 50 moves the title on every 600 ms, so the first frame is turned off and then
		// on again once every frame has been shown.
		TestMidlet.waitFor("the next title frame", () -> !firstFrame.enabled);
		TestMidlet.waitFor("the first title frame again", () -> firstFrame.enabled);
		ColorSprite sparks = (ColorSprite) Engine.overlays[0];
		TestMidlet.waitFor("a spark", () -> {
			for (int i = 0; i < sparks.alive.length; i++)
				if (sparks.alive[i])
					return true;
			return false;
		});

		TestMidlet.press('3');
		TestMidlet.waitForState(4);
		// This sets the state directly, with no key.
		Engine.screen.changeStateWithEntry((byte) 3);
		TestMidlet.waitForState(3);
		assertTrue(TestMidlet.frameThreadAlive());
		// Key 0 calls destroyApp inside a frame, so the wait is for the thread to end.
		TestMidlet.press('0');
		TestMidlet.waitFor("the end of the frames", () -> !TestMidlet.frameThreadAlive());
		assertNull(SoundPlayer.sound);
	}
}
