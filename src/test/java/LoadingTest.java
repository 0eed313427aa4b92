/*
 * Follows the loading screen step by step: the bar is the one sprite in layer 0, all images come
 * before the texts, and the screen moves to the language screen at 100 percent.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class LoadingTest {
	@Test
	public void loadsEverythingBehindTheBarThenLeaves() {
		TestMidlet.start();
		// The bar is added in enterState1, so a layer-0 size of 1 means that state has been
		// entered.
		TestMidlet.waitFor("the loading screen", () -> Engine.screen.state == 1 && Engine.layerSizes[0] == 1);
		Sprite bar = Engine.layers[0][0];
		assertEquals(Sprite.PROGRESS_BAR, bar.type);
		assertEquals(Sprite.PROGRESS_BAR_RECT, bar.barStyle);
		TestMidlet.waitFor("every image", () -> !ResourceLoader.hasMore(1));
		assertEquals(1, Engine.screen.state);
		// Texts are still to come, so the bar stops short of 100.
		assertTrue(bar.progress > 50 && bar.progress < 100);
		for (int i = 0; i < 151; i++)
			assertNotNull("image " + i, ResourceLoader.images[i]);
		assertTrue(GameScreen.getLineHeight(8) > 0);

		TestMidlet.waitForState(2);
		assertEquals(100, bar.progress);
		// previousState shows the move came from loading.
		assertEquals(1, Engine.screen.previousState);
		for (int i = 0; i < 96; i++)
			assertNotNull("text " + i, ResourceLoader.texts[i]);
		assertEquals("Language", ResourceLoader.getText(0));
		assertEquals(6, ResourceLoader.frames.length);
		assertEquals(4, ResourceLoader.backupChunks.length);
	}
}
