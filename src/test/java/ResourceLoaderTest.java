import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ResourceLoaderTest {
	@BeforeClass
	public static void loadEverySection() {
		TestMidlet.start();
		TestMidlet.pause();
		ResourceLoader.loadSection((byte) 4);
		ResourceLoader.loadSection((byte) 3);
		ResourceLoader.loadSection((byte) 0);
		while (ResourceLoader.hasMore(1))
			ResourceLoader.loadSection((byte) 1);
		ResourceLoader.setLanguage(0);
		while (ResourceLoader.hasMore(2))
			ResourceLoader.loadSection((byte) 2);
	}

	private static void loadMissingImages() {
		for (int i = 0; i < ResourceLoader.images.length; i++)
			if (ResourceLoader.images[i] == null)
				ResourceLoader.loadImage(i, 0);
	}

	private static int pixel(Image image, int x, int y) {
		int argb[] = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}

	@Test
	public void loadsImagesFontsTextsAnimationsAndMasks() {
		for (int i = 0; i < 151; i++)
			assertNotNull("image " + i, ResourceLoader.images[i]);
		assertEquals(128, ResourceLoader.images[69].getWidth());
		for (int i = 0; i < 96; i++)
			assertNotNull("text " + i, ResourceLoader.texts[i]);
		assertEquals("Language", ResourceLoader.getText(0));
		assertEquals("0 Exit", ResourceLoader.getText(5));
		assertEquals(6, ResourceLoader.frames.length);
		assertEquals(32, ResourceLoader.bitmaps.length);
		assertEquals(4, ResourceLoader.backupChunks.length);

		// The fonts' data came with their images: text measures and draws.
		int width = GameScreen.measureString("Help", 0);
		assertTrue(width > 10);
		assertEquals(width + 1 + GameScreen.getCharAdvance('!', 0), GameScreen.measureString("Help!", 0));
		Image canvas = Image.createImage(64, 32);
		Graphics g = canvas.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 64, 32);
		GameScreen.drawString("Help", 2, 2, g, 0);
		boolean drawn = false;
		for (int x = 2; x < 2 + width; x++)
			for (int y = 2; y < 2 + GameScreen.getLineHeight(0); y++)
				drawn |= (pixel(canvas, x, y) & 0xffffff) == 0xffffff;
		assertTrue("font 0 draws white glyphs", drawn);
	}

	@Test
	public void anImageIsRebuiltWithItsSecondPalette() {
		loadMissingImages();
		Image cached = ResourceLoader.images[10];
		Image second = ResourceLoader.loadImage(10, 1);
		assertNotNull(second);
		assertNotSame(cached, second);
		assertSame(cached, ResourceLoader.images[10]);
		assertNotEquals(pixel(cached, 4, 4), pixel(second, 4, 4));
	}

	@Test
	public void textsFollowTheLanguage() {
		ResourceLoader.setLanguage(1);
		assertEquals("1 Nombre", ResourceLoader.getText(1));
		ResourceLoader.setLanguage(2);
		assertEquals("0 Quitter", ResourceLoader.getText(5));
		ResourceLoader.setLanguage(0);
		assertEquals("3 Help", ResourceLoader.getText(3));
		// A layout built before its texts are loaded loads them.
		ResourceLoader.setLanguage(0);
		assertEquals("1 Name", new String(ResourceLoader.buildSprites(0, 0)[1].lines[0]));
		while (ResourceLoader.hasMore(2))
			ResourceLoader.loadSection((byte) 2);
	}

	@Test
	public void buildsTheTwoFrameTitle() {
		loadMissingImages();
		assertEquals(2, ResourceLoader.getFrameCount(5));
		Sprite first[] = ResourceLoader.buildSprites(5, 0);
		assertEquals(1, first.length);
		assertEquals(13, first[0].imageIndex);
		// A reference takes its own layer byte, not the shared part's layer 3.
		assertEquals(1, first[0].zOrder);
		assertEquals(0, first[0].imageMode);
		Sprite second[] = ResourceLoader.buildSprites(5, 1);
		assertEquals(2, second.length);
		assertEquals(0, second[0].zOrder);
		assertEquals(14, second[1].imageIndex);
		assertEquals(1, second[1].zOrder);
		assertEquals("the mirrored part's mode", 1, second[1].imageMode);
		assertEquals(32 + 64, second[1].bounds.right);
		short position[] = ResourceLoader.getFramePos(5, 1, 1);
		assertEquals(32, position[0]);
		assertEquals(8, position[1]);
		// A one-frame layout: the background, then texts on layer 2.
		Sprite menu[] = ResourceLoader.buildSprites(0, 0);
		assertEquals(69, menu[0].imageIndex);
		assertEquals(2, menu[1].zOrder);
		assertEquals("1 Name", new String(menu[1].lines[0]));
	}

	@Test
	public void masksSelectAndFreeImages() {
		loadMissingImages();
		assertEquals(10, ResourceLoader.countSelected(-1));
		assertEquals(2, ResourceLoader.selectMask(3));
		assertEquals(13, ResourceLoader.selectedIndices[11]);
		assertEquals(14, ResourceLoader.selectedIndices[12]);
		// An alias mask takes the images of the mask it names.
		short alias[] = ResourceLoader.bitmaps[8];
		ResourceLoader.bitmaps[8] = new short[] { 5 };
		try {
			assertEquals(2, ResourceLoader.selectMask(7));
			assertEquals(76, ResourceLoader.selectedIndices[13]);
		} finally {
			ResourceLoader.bitmaps[8] = alias;
		}

		ResourceLoader.unloadUnused(4);
		assertNotNull(ResourceLoader.images[0]);
		assertNotNull(ResourceLoader.images[69]);
		assertNotNull(ResourceLoader.images[76]);
		assertNull(ResourceLoader.images[13]);
		assertNull(ResourceLoader.images[119]);
		while (ResourceLoader.loadNextSelected());
		assertNotNull(ResourceLoader.images[77]);
		// A part whose image was freed loads it again.
		assertEquals(64, ResourceLoader.buildSprites(5, 0)[0].bounds.width());
		assertNotNull(ResourceLoader.images[13]);
		Sprite.createImageItem((short) 0, (short) 0, (short) 119, (byte) 1).setImage(120);
		assertNotNull(ResourceLoader.images[120]);
	}

	@Test
	public void transitionsWaitForTheNextUpdate() {
		final int entries[] = new int[31];
		GameScreen screen = new GameScreen() {
			public void enterState1() {
				entries[1]++;
			}

			public void updateState1() {
			}

			public void enterState8() {
				entries[8]++;
			}

			public void enterState9() {
				entries[9]++;
			}

			public void updateState9() {
				changeStateWithEntry((byte) 8);
			}
		};
		screen.update();
		assertEquals(1, screen.state);
		assertEquals(1, entries[1]);

		screen.changeStateWithEntry((byte) 8);
		assertEquals(1, screen.state);
		screen.update();
		assertEquals(8, screen.state);
		assertEquals(1, screen.previousState);
		assertEquals(1, entries[8]);

		// The last request wins.
		screen.changeStateWithEntry((byte) 10);
		screen.changeStateWithEntry((byte) 9);
		screen.update();
		assertEquals(9, screen.state);
		assertEquals(1, entries[9]);

		// A request made in an update hook is applied when that hook returns.
		screen.update();
		assertEquals(8, screen.state);
		assertEquals(2, entries[8]);

		// The silent change skips the entry hook but keeps previousState.
		screen.changeStateSilently((byte) 9);
		screen.update();
		assertEquals(9, screen.state);
		assertEquals(8, screen.previousState);
		assertEquals(1, entries[9]);
		assertFalse(GameScreen.isFlagSet(42));
	}
}
