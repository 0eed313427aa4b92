import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//****************************************************************************************

public class GameScreen extends BaseCanvas {
	/**
	 * Sizes Engine.layers, so every sprite's zOrder must be 0 to 3.
	 */
	public static final int layerCount = 4;
	// While true (the canvas is hidden) BaseCanvas.update runs no state hook.
	public static boolean updatesBlocked = false;

	/**
	 * Index order must match language: 0 EN, 1 SP, 2 FR.
	 */
	public static final String languageNames[] = { "EN", "SP", "FR" };
	// Index for ResourceLoader.setLanguage: 0 English, 1 Spanish, 2 French.
	public static int language = 0;
	/**
	 * Ranges 0 to 4; the signal bar shows it as level * 25 percent, so 3 gives 75.
	 */
	public static int volumeLevel = 3;
	// Visible width of image 120 at volume levels 1 to 4.
	public static final int signalWidths[] = { 4, 8, 12, 16 };
	// MIDP Sprite.TRANS_MIRROR, TRANS_MIRROR_ROT180, TRANS_ROT90 and TRANS_MIRROR_ROT90.
	public static final int mirrorTransform = 2, flipTransform = 1, rotateTransform = 5,
			rotateMirrorTransform = 7;

	// The track the shown screen plays, played again on resume; -1 for none.
	public static int musicTrack = -1;
	public static String playerName = null;

//****************************************************************************************
// Flags 0 to 95, 32 to an int word. Keys: digits 0-9 are flags 0-9, * 10, # 11, up 12, down 13,
// left 14, right 15, fire 16, left soft 17, right soft 18, clear 19. Flag 42 is a pending
// transition.

	static final int flags[] = new int[3];
	private static final int savedFlags[] = new int[3];

	public static void setFlag(int flag) {
		// Word flag >> 5, bit flag & 31: flag 42 is word 1, bit 10. Flags above 95 run past the
		// array.
		flags[flag >> 5] |= 1 << (flag & 31);
	}

	public static void clearFlag(int flag) {
		flags[flag >> 5] &= ~(1 << (flag & 31));
	}

	public static boolean isFlagSet(int flag) {
		return (flags[flag >> 5] & 1 << (flag & 31)) != 0;
	}

	public static void saveFlags() {
		System.arraycopy(flags, 0, savedFlags, 0, flags.length);
	}

	// Puts one word back as saveFlags left it.
	public static void restoreFlags(int word) {
		// Only the given word; the other two keep their current bits.
		flags[word] = savedFlags[word];
	}

	private static boolean backKey() {
		// Fire or either soft key.
		return isFlagSet(16) || isFlagSet(17) || isFlagSet(18);
	}

//****************************************************************************************
// Timers. A due timer raises its flag for one frame; a repeating one counts again, a one-shot one
// pauses. A free slot has flag -1.

	private static final int timerFlag[] = new int[32], timerPeriod[] = new int[32], timerLeft[] = new int[32];
	/**
	 * timerDue holds only while running; timerLeft holds the remaining ms while paused.
	 */
	private static final long timerDue[] = new long[32];
	private static final boolean timerRepeating[] = new boolean[32], timerPaused[] = new boolean[32];

	static {
		for (int id = 0; id < timerFlag.length; id++)
			timerFlag[id] = -1;
	}

	// Returns the id of a new, paused timer.
	public static int startTimer(int ms, int flag, boolean repeating) {
		// Takes the first free slot; with all 32 in use the scan runs off the array and throws.
		int id = 0;
		while (timerFlag[id] != -1)
			id++;
		timerFlag[id] = flag;
		timerPeriod[id] = timerLeft[id] = ms;
		timerRepeating[id] = repeating;
		// The due time is set only when resumed, from timerLeft.
		timerPaused[id] = true;
		return id;
	}

	public static void resumeTimer(int id) {
		setTimerPaused(id, false);
	}

	public static void setTimerPaused(int id, boolean paused) {
		long now = System.currentTimeMillis();
		// Pausing keeps the ms still to run, never below 0; resuming sets the due time from them.
		// Due 250 ms ahead, pause, resume later: fires 250 ms after the resume.
		if (paused && !timerPaused[id])
			timerLeft[id] = (int) Math.max(0, timerDue[id] - now);
		else if (!paused && timerPaused[id])
			timerDue[id] = now + timerLeft[id];
		timerPaused[id] = paused;
	}

	// Counts the whole period again from now.
	public static void resetTimer(int id) {
		// Leaves the paused state as it is; a paused timer gets the full period when resumed.
		timerLeft[id] = timerPeriod[id];
		timerDue[id] = System.currentTimeMillis() + timerPeriod[id];
	}

	public static void stopTimer(int id) {
		// Frees the slot only; startTimer rewrites every field when it reuses it.
		timerFlag[id] = -1;
	}

	// Called by Engine at the start of each frame.
	static void raiseTimerFlags() {
		long now = System.currentTimeMillis();
		for (int id = 0; id < timerFlag.length; id++)
			if (timerFlag[id] != -1 && !timerPaused[id] && now >= timerDue[id]) {
				setFlag(timerFlag[id]);
				// A repeating timer counts the next period from now, so a late frame delays later
				// firings instead of firing twice.
				if (timerRepeating[id])
					timerDue[id] = now + timerPeriod[id];
				else {
					// A one-shot timer waits, with its full period reloaded, for the next resume.
					timerPaused[id] = true;
					timerLeft[id] = timerPeriod[id];
				}
			}
	}

//****************************************************************************************
// Fonts. Font k is image k; its font data gives the first char, the char count, the line height
// and one advance a char. Glyph i is the strip of the image that starts at the sum of the earlier
// advances.

	public static final int fontImageCount = 9;
	// One pixel between chars, none after the last, after '_' or after a space, as Sprite.wrapText counts.
	public static int charSpacing = 1;
	public static int lineSpacing[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	public static int fontMargins[] = { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	private static final int fontFirstChar[] = new int[fontImageCount], fontLineHeight[] = new int[fontImageCount];
	private static final int fontAdvances[][] = new int[fontImageCount][], fontStrips[][] = new int[fontImageCount][];

	public static void loadFontData(byte data[], int imageId, int offset) {
		// Layout: first char, char count, line height, then one advance a char, each an unsigned
		// byte from 0 to 255.
		int count = data[offset + 1] & 0xff;
		fontFirstChar[imageId] = data[offset] & 0xff;
		fontLineHeight[imageId] = data[offset + 2] & 0xff;
		fontAdvances[imageId] = new int[count];
		fontStrips[imageId] = new int[count];
		// Strips are running sums of the advances: advances 3, 5, 4 give strips 0, 3, 8.
		for (int i = 0, x = 0; i < count; x += fontAdvances[imageId][i++]) {
			fontAdvances[imageId][i] = data[offset + 3 + i] & 0xff;
			fontStrips[imageId][i] = x;
		}
	}

	public static int getLineHeight(int font) {
		return fontLineHeight[font];
	}

	// A char the font lacks has no glyph and advances 0.
	private static int glyph(char c, int font) {
		int i = c - fontFirstChar[font];
		// A font whose data is not loaded has null advances, so no char has a glyph.
		return fontAdvances[font] != null && i >= 0 && i < fontAdvances[font].length ? i : -1;
	}

	public static int getCharAdvance(char c, int font) {
		int i = glyph(c, font);
		return i == -1 ? 0 : fontAdvances[font][i];
	}

	private static int spacingAfter(String s, int i) {
		return i == s.length() - 1 || s.charAt(i) == '_' || s.charAt(i) == ' ' ? 0 : charSpacing;
	}

	public static int measureString(String s, int font) {
		int width = 0;
		// Advances plus spacing: "ab" with advances 3 and 4 measures 3 + 1 + 4 = 8.
		for (int i = 0; i < s.length(); i++)
			width += getCharAdvance(s.charAt(i), font) + spacingAfter(s, i);
		return width;
	}

	// Draws inside the clip already set.
	public static void drawChar(char c, int x, int y, Graphics g, int font) {
		int i = glyph(c, font);
		Image image = ResourceLoader.images[font];
		// Draws nothing for a missing glyph, an unloaded image or a zero-width char.
		if (i == -1 || image == null || fontAdvances[font][i] == 0)
			return;
		g.drawRegion(image, fontStrips[font][i], 0, fontAdvances[font][i], image.getHeight(), 0, x, y, Sprite.LEFT_TOP);
	}

	public static void drawString(String s, int x, int y, Graphics g, int font) {
		for (int i = 0; i < s.length(); i++) {
			drawChar(s.charAt(i), x, y, g, font);
			x += getCharAdvance(s.charAt(i), font) + spacingAfter(s, i);
		}
	}

//****************************************************************************************
// Units: an animation id aniId is placed at unit aniId / 1000, set by a screen before it builds it.

	public static int unitX[] = new int[4], unitY[] = new int[4];

	public static int getUnitX(int aniId) {
		// aniId 2005 is unit 2; ids of 4000 or more run past the arrays.
		return unitX[aniId / 1000];
	}

	public static int getUnitY(int aniId) {
		return unitY[aniId / 1000];
	}

//****************************************************************************************
// Screens. Each entry empties the layers, keeps its images and builds its layout animation.

	private static Sprite[] enterScreen(int state, int layout) {
		// Order counts: the old sprites go first, images outside this state are dropped, every
		// selected image is loaded before the layout is built from them.
		Engine.clearLayers();
		ResourceLoader.unloadUnused(state);
		while (ResourceLoader.loadNextSelected());
		Sprite parts[] = ResourceLoader.buildSprites(layout, 0);
		for (int i = 0; i < parts.length; i++)
			Engine.addSprite(parts[i]);
		return parts;
	}

	// 1 Loading: sections 4, 3 and 0, the images, the language, then the texts, a step a frame.
	private static final byte firstSections[] = { 4, 3, 0 };
	private Sprite progressBar;
	private int loadStep = 0;

	public void enterState1() {
		Engine.clearLayers();
		progressBar = Sprite.createProgressBar(14, 60, 100, 8, (byte) 0, Sprite.PROGRESS_BAR_RECT);
		Engine.addSprite(progressBar);
	}

	public void updateState1() {
		// Steps 0 to 2 load firstSections and section 1 is expected to take one step an image, so
		// step imagesDone sets the language. With 10 images that is step 13.
		int imagesDone = firstSections.length + ResourceLoader.images.length;
		if (loadStep < firstSections.length)
			ResourceLoader.loadSection(firstSections[loadStep]);
		else if (ResourceLoader.hasMore(1))
			ResourceLoader.loadSection((byte) 1);
		else if (loadStep == imagesDone)
			ResourceLoader.setLanguage(language);
		else if (ResourceLoader.hasMore(2))
			ResourceLoader.loadSection((byte) 2);
		else {
			// Returns before loadStep++ so the bar is left as the last step set it.
			changeStateWithEntry((byte) 2);
			return;
		}
		loadStep++;
		// Reaches 100 only when loadStep equals images, sections, the language step and the texts
		// together.
		progressBar.setProgress(loadStep * 100 / (imagesDone + 1 + ResourceLoader.texts.length));
	}

	// 2 Language: left and right change it, fire (or a soft key) takes it.
	private Sprite selector;

	public void enterState2() {
		enterScreen(2, 4);
		selector = Sprite.createSelector(56);
		selector.zOrder = 1;
		selector.setOptionsShown(true);
		Engine.addSprite(selector);
	}

	public void updateState2() {
		if (isFlagSet(14) || isFlagSet(15)) {
			// Adding length - 1 steps back with wrapping: from 0 with 3 languages, left gives 2.
			language = (language + (isFlagSet(15) ? 1 : languageNames.length - 1)) % languageNames.length;
			selector.requestRepaint(Sprite.MAX_Z);
		} else if (backKey()) {
			ResourceLoader.setLanguage(language);
			// All texts of the chosen language are loaded before the menu is built.
			while (ResourceLoader.hasMore(2))
				ResourceLoader.loadSection((byte) 2);
			changeStateWithEntry((byte) 3);
		}
	}

	// 3 Menu: keys 1 to 4 open these states, 0 exits.
	private static final byte menuTargets[] = { 0, 7, 5, 4, 2 };
	private Sprite titleFrames[][];
	private int titleFrame, titleTimer = -1, sparkTimer = -1;
	private ColorSprite sparks;

	public void enterState3() {
		enterScreen(3, 0);
		titleFrames = new Sprite[ResourceLoader.getFrameCount(5)][];
		for (int k = 0; k < titleFrames.length; k++) {
			titleFrames[k] = ResourceLoader.buildSprites(5, k);
			for (int i = 0; i < titleFrames[k].length; i++) {
				// Every frame's sprites are added; only frame 0 starts active.
				titleFrames[k][i].setActive(k == 0);
				Engine.addSprite(titleFrames[k][i]);
			}
		}
		titleFrame = 0;
		short titlePos[] = ResourceLoader.getFramePos(5, 0, 0);
		// The title box is frame 0's position with the size of image 13.
		Rect title = new Rect(titlePos[0], titlePos[1], titlePos[0] + ResourceLoader.images[13].getWidth(),
				titlePos[1] + ResourceLoader.images[13].getHeight());
		// An 80 by 40 area for the sparks, centred on the title.
		Rect area = new Rect(0, 0, 80, 40);
		area.centerIn(title);
		sparks = new ColorSprite(area);
		Engine.addOverlay(sparks);
		// Only the first entry starts the two timers; later entries reuse them instead of taking
		// new slots.
		if (titleTimer < 0) {
			titleTimer = startTimer(600, 50, true);
			resumeTimer(titleTimer);
			sparkTimer = startTimer(400, 51, true);
			resumeTimer(sparkTimer);
		}
		// An empty or unset name shows no label.
		if (playerName != null && playerName.length() > 0)
			Engine.addSprite(Sprite.createLabel(new Sprite(new Rect(4, 108, 124, 124)), (byte) 2, playerName, 0));
		// Kept so start can play it again after a pause.
		musicTrack = 0;
		SoundPlayer.playTrack(musicTrack);
	}

	public void updateState3() {
		if (isFlagSet(50)) {
			for (int i = 0; i < titleFrames[titleFrame].length; i++)
				titleFrames[titleFrame][i].setActive(false);
			// Wraps back to frame 0 after the last.
			titleFrame = (titleFrame + 1) % titleFrames.length;
			for (int i = 0; i < titleFrames[titleFrame].length; i++)
				titleFrames[titleFrame][i].setActive(true);
		}
		// An idle ColorSprite stops ticking its particles until updatedThisTick is cleared.
		if (isFlagSet(51)) {
			sparks.updatedThisTick = false;
			sparks.spawnRequested = true;
		}
		// Starts at key 1 since key 0 exits: 1 name, 2 options, 3 help, 4 language.
		for (int key = 1; key < menuTargets.length; key++)
			if (isFlagSet(key))
				changeStateWithEntry(menuTargets[key]);
		if (isFlagSet(0))
			CMIDlet.instance.destroyApp(true);
	}

	// 4 Help: text 23 in a block that up and down scroll.
	private Sprite helpText;

	public void enterState4() {
		Sprite parts[] = enterScreen(4, 1);
		helpText = parts[0].createTextBlock(6, 28, 104, 84, (byte) 1, 23, 0);
		helpText.setVisible(true);
		Engine.addSprite(helpText);
	}

	public void updateState4() {
		if (backKey())
			changeStateWithEntry((byte) 3);
	}

	// 5 Options: left and right set the volume, shown by the signal bar and a rolling number.
	private Sprite signalBar, volumeNumber;

	public void enterState5() {
		enterScreen(5, 2);
		signalBar = Sprite.createProgressBar(44, 48, 40, 16, (byte) 1, Sprite.PROGRESS_BAR_SIGNAL);
		signalBar.setProgress(volumeLevel * 25);
		Engine.addSprite(signalBar);
		volumeNumber = Sprite.createTextField(new Rect(44, 76, 84, 92), String.valueOf(volumeLevel), 6);
		volumeNumber.zOrder = 1;
		Engine.addSprite(volumeNumber);
	}

	public void updateState5() {
		// Left and right in the same frame cancel out.
		int level = volumeLevel + (isFlagSet(15) ? 1 : 0) - (isFlagSet(14) ? 1 : 0);
		if (level != volumeLevel && level >= 0 && level <= 4) {
			volumeLevel = level;
			signalBar.setProgress(level * 25);
			volumeNumber.showNumber(level);
			Engine.stopMusic();
			SoundPlayer.playTrack(musicTrack);
		} else if (backKey())
			changeStateWithEntry((byte) 3);
	}

	// 7 Name: a multi-tap field of letters and space; fire keeps it, a soft key drops it.
	private TextSprite nameField;

	public void enterState7() {
		Sprite parts[] = enterScreen(7, 3);
		// The 8 caps the name length.
		nameField = TextSprite.create(parts[0], 8, 0, (byte) 2);
		nameField.setMode(TextSprite.LETTERS | TextSprite.SPACE);
		nameField.setVisible(true);
		nameField.cursorOn = true;
		// An overlay, so it paints after every layer.
		Engine.addOverlay(nameField);
	}

	public void updateState7() {
		// The caret blinks on flag 48; its tick only marks it, so the field is repainted here.
		if (isFlagSet(48))
			nameField.requestRepaint(Sprite.MAX_Z);
		if (isFlagSet(16)) {
			// Only fire stores the name; the soft keys leave playerName as it was.
			playerName = nameField.typedText;
			changeStateWithEntry((byte) 3);
		} else if (isFlagSet(17) || isFlagSet(18))
			changeStateWithEntry((byte) 3);
	}

//****************************************************************************************
// States no screen uses.

	public void enterState8() {
	}

	public void enterState9() {
	}

	public void enterState10() {
	}

	public void enterState11() {
	}

	public void enterState12() {
	}

	public void enterState13() {
	}

	public void enterState14() {
	}

	public void enterState15() {
	}

	public void enterState16() {
	}

	public void enterState17() {
	}

	public void enterState18() {
	}

	public void enterState19() {
	}

	public void enterState21() {
	}

	public void enterState22() {
	}

	public void enterState23() {
	}

	public void enterState24() {
	}

	public void enterState25() {
	}

	public void enterState26() {
	}

	public void enterState27() {
	}

	public void enterState28() {
	}

	public void enterState29() {
	}

	public void enterState30() {
	}

	public void updateState8() {
	}

	public void updateState9() {
	}

	public void updateState10() {
	}

	public void updateState11() {
	}

	public void updateState12() {
	}

	public void updateState13() {
	}

	public void updateState14() {
	}

	public void updateState15() {
	}

	public void updateState16() {
	}

	public void updateState17() {
	}

	public void updateState18() {
	}

	public void updateState19() {
	}

	public void updateState20() {
	}

	public void updateState21() {
	}

	public void updateState22() {
	}

	public void updateState23() {
	}

	public void updateState24() {
	}

	public void updateState25() {
	}

	public void updateState26() {
	}

	public void updateState27() {
	}

	public void updateState28() {
	}

	public void updateState29() {
	}

	public void updateState30() {
	}
}
