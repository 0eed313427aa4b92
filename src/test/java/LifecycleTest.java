/*
 * Checks the lifecycle through TestMidlet: pause records "p", sets suspended, stops the music and
 * stops frames; resume plays the track again; destroyApp ends the frame thread and releases the
 * sound and the caret timer.
 */
import com.nokia.mid.sound.Sound;

import org.junit.Test;

import static org.junit.Assert.*;

public class LifecycleTest {
	@Test
	public void pauseStopsFramesAndMusicResumeRestartsThemAndExitEndsThem() throws Exception {
		TestMidlet.start();
		TestMidlet.waitFor("the first screen", () -> Engine.screen.state >= 2);
		assertEquals("s", Engine.state);
		GameScreen.musicTrack = 0;
		SoundPlayer.playTrack(0);
		Sound music = SoundPlayer.sound;
		assertTrue(music.playing);

		TestMidlet.pause();
		assertEquals("sp", Engine.state);
		assertTrue(Engine.suspended);
		assertFalse(music.playing);
		assertNull(SoundPlayer.sound);
		// A frame would clear this flag, so if it is still set after 300 ms no frame ran.
		Engine.repaintPending = true;
		TestMidlet.sleep(300);
		assertTrue("no frame ran", Engine.repaintPending);

		TestMidlet.resume();
		assertEquals("sps", Engine.state);
		assertFalse(Engine.suspended);
		TestMidlet.waitFor("a frame", () -> !Engine.repaintPending);
		assertTrue(SoundPlayer.sound.playing);
		// The resumed track plays with loops 0, the same value the menu test checks.
		assertEquals(0, SoundPlayer.sound.loops);

		assertTrue(TestMidlet.frameThreadAlive());
		TestMidlet.access().destroyApp(true);
		assertFalse(TestMidlet.frameThreadAlive());
		assertNull(SoundPlayer.sound);
		// -1 shows that releaseTimers ran.
		assertEquals(-1, TextSprite.cursorTimer);
	}
}
