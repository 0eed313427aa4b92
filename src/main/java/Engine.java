/*
 * Runs the game loop on a canvas: a thread started by start calls frame about every 40 ms, and
 * each frame moves the keys pressed since the last one into flag word 0, raises due timer flags,
 * updates the screen and ticks every sprite in the layers and then the overlays. It then clears
 * the flags, keeping only flag 42, and paints into a 128×128 back buffer only when repaintPending
 * is set. paint centres that buffer on the display. Screens fill the static layer arrays through
 * clearLayers, addSprite and addOverlay, and pause, start and destroy stop, resume or end the
 * loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//****************************************************************************************

public final class Engine extends Canvas implements Runnable {
	// One letter for each lifecycle call: "s" start, "p" pause.
	public static String state = "";
	/**
	 * Holds the text of whatever a frame last threw; the loop goes on after it.
	 */
	public static String lastError = null;
	/**
	 * While true the loop keeps sleeping but runs no frame.
	 */
	public static boolean suspended = false;
	public static boolean repaintPending = false;

	// Screens put each sprite into layers[sprite.zOrder] or the overlays, painted after them.
	public static Sprite layers[][] = new Sprite[GameScreen.layerCount][40];
	public static int layerSizes[] = new int[GameScreen.layerCount];
	public static Sprite overlays[] = new Sprite[8];
	public static int overlayCount = 0;

	public static GameScreen screen;
	/**
	 * Stays null until the first start, which is how start tells a first call from a resume.
	 */
	private static Thread frameThread = null;
	private static boolean running = false;
	private static final int FRAME_MS = 40;

	// Keys pressed while a frame runs, raised at the start of the next one.
	private static int pendingKeys = 0;
	// Key codes of flags 10 to 19; digits 0-9 are flags 0-9.
	private static final int keyCodes[] = { '*', '#', -1, -2, -3, -4, -5, -6, -7, -8 };

	/**
	 * Frames draw here on the frame thread, and paint only copies it.
	 */
	private final Image backBuffer = Image.createImage(128, 128);

	public Engine() {
		setFullScreenMode(true);
		Graphics g = backBuffer.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		screen = new GameScreen();
	}

//****************************************************************************************

	// The first call shows the canvas and starts the frames; a later one resumes them.
	public void start() {
		if (frameThread == null) {
			Display.getDisplay(CMIDlet.instance).setCurrent(this);
			running = true;
			frameThread = new Thread(this);
			frameThread.start();
		} else {
			suspended = false;
			// pause stopped the music, so resuming plays the shown screen's track again.
			SoundPlayer.playTrack(GameScreen.musicTrack);
		}
	}

	public static void pause() {
		suspended = true;
		stopMusic();
	}

	public static void destroy() {
		// The loop ends after the frame it is in; on the frame thread itself the join is skipped,
		// since a thread joining itself never returns.
		running = false;
		Thread thread = frameThread;
		if (thread != null && thread != Thread.currentThread())
			try {
				thread.join();
			} catch (InterruptedException exception) {
			}
		stopMusic();
		TextSprite.releaseTimers();
	}

	public static void stopMusic() {
		SoundPlayer.stopSfx();
		SoundPlayer.stopMidi();
	}

//****************************************************************************************

	public static void clearLayers() {
		// Only the counts are reset; the old references stay in the arrays but are neither ticked
		// nor painted.
		for (int i = 0; i < layerSizes.length; i++)
			layerSizes[i] = 0;
		overlayCount = 0;
	}

	public static void addSprite(Sprite sprite) {
		// zOrder must lie in 0..layerCount-1.
		layers[sprite.zOrder][layerSizes[sprite.zOrder]++] = sprite;
	}

	public static void addOverlay(Sprite sprite) {
		overlays[overlayCount++] = sprite;
	}

//****************************************************************************************

	public void run() {
		Graphics g = backBuffer.getGraphics();
		while (running) {
			long start = System.currentTimeMillis();
			if (!suspended)
				try {
					frame(g);
				} catch (Throwable error) {
					error.printStackTrace();
					lastError = error.toString();
				}
			// A frame that took 15 ms sleeps 25 ms; one that took 50 ms still sleeps 1 ms.
			long wait = FRAME_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException exception) {
			}
		}
	}

	private void frame(Graphics g) {
		// keyCodes serves as the lock shared with keyPressed, which runs on the UI thread.
		synchronized (keyCodes) {
			GameScreen.flags[0] |= pendingKeys;
			pendingKeys = 0;
		}
		// Timer flags are raised before update, so the screen sees them in the same frame.
		GameScreen.raiseTimerFlags();
		screen.update();
		for (int layer = 0; layer < GameScreen.layerCount; layer++)
			for (int n = 0; n < layerSizes[layer]; n++)
				layers[layer][n].tick();
		for (int n = 0; n < overlayCount; n++)
			overlays[n].tick();
		// Key and timer flags last one frame; a pending transition stays for BaseCanvas.update.
		boolean transition = GameScreen.isFlagSet(42);
		// Clearing every word here makes a key or timer flag true for exactly one frame.
		for (int i = 0; i < GameScreen.flags.length; i++)
			GameScreen.flags[i] = 0;
		if (transition)
			GameScreen.setFlag(42);
		// After destroy (an exit from a screen) nothing is shown any more.
		if (repaintPending && running) {
			repaintPending = false;
			// Layer 0 is painted first, so higher layers and then the overlays draw over it.
			for (int layer = 0; layer < GameScreen.layerCount; layer++)
				for (int n = 0; n < layerSizes[layer]; n++)
					layers[layer][n].paint(g);
			for (int n = 0; n < overlayCount; n++)
				overlays[n].paint(g);
			repaint();
			// serviceRepaints waits for paint to finish, so the next frame does not draw into the
			// buffer while it is being copied.
			serviceRepaints();
		}
	}

	protected void paint(Graphics g) {
		// The display can be larger than the buffer, so the whole screen is blacked first.
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(backBuffer, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	protected void keyPressed(int keyCode) {
		// '7' gives flag 7; -5 matches index 6 and gives flag 16, fire.
		int flag = keyCode >= '0' && keyCode <= '9' ? keyCode - '0' : -1;
		for (int i = 0; i < keyCodes.length; i++)
			if (keyCodes[i] == keyCode)
				flag = 10 + i;
		if (flag != -1)
			synchronized (keyCodes) {
				// Several keys in one frame all count, but the same key pressed twice in one frame
				// counts once.
				pendingKeys |= 1 << flag;
			}
	}

	protected void showNotify() {
		GameScreen.updatesBlocked = false;
	}

	protected void hideNotify() {
		GameScreen.updatesBlocked = true;
	}
}
