/*
 * Multi-tap text entry box drawn over an owner screen. Each tick reads key flags from GameScreen:
 * the first press of a key inserts its first allowed letter, further presses of the same key cycle
 * that letter in place until flag 49 commits it, and flag 19 deletes the character before the
 * caret. Flag 48 blinks the caret. The two timers given those flag numbers are static and shared
 * by every instance. paint repaints each queued dirty region from the owner screen, redraws the
 * text over it, then draws the caret.
 */
import javax.microedition.lcdui.Graphics;

//****************************************************************************************

public final class TextSprite extends Sprite {
	private TextSprite(Rect screenBounds) {
		super(screenBounds);
		type = 4;
		inputMode = LETTERS;
		setText("");

		// Timers start only when none exists, so all instances share one cursor timer and one
		// repeat timer.
		if (cursorTimer < 0)
			cursorTimer = GameScreen.startTimer(300, 48, true);

		if (repeatTimer < 0)
			repeatTimer = GameScreen.startTimer(1000, 49, false);

		GameScreen.resumeTimer(cursorTimer);
	}

//****************************************************************************************

	public int maxLength = 8;
	private int inputMode = LETTERS;

	/**
	 * Mode bits combine; RESET makes the next key or delete empty the text first.
	 */
	static final int LETTERS = 1;
	private static final int NUMBERS = 2;
	static final int SPACE = 4;
	private static final int RESET = 0x40;

//****************************************************************************************

	private static final String[] keyLabels = new String[12];

	static {
		// Labels of the keys 1 to 9, then *, 0 and #.
		keyLabels[0] = "1";
		// Index 0 is key 1 and index 10 is key 0, whose space needs SPACE mode; pollKeyIndex never
		// returns 9 or 11.
		keyLabels[1] = "abc2";
		keyLabels[2] = "def3";
		keyLabels[3] = "ghi4";
		keyLabels[4] = "jkl5";
		keyLabels[5] = "mno6";
		keyLabels[6] = "pqrs7";
		keyLabels[7] = "tuv8";
		keyLabels[8] = "wxyz9";
		keyLabels[9] = "*";
		keyLabels[10] = " 0";
		keyLabels[11] = "#";
	}

	public static int cursorTimer = -1;
	public static int repeatTimer = -1;

	public String typedText;
	private boolean clearOnType = false;

	/**
	 * Static: the last call to create or attachTo sets the screen that every instance repaints
	 * through.
	 */
	public static Sprite ownerScreen = null;

	private Rect paintArea = null;

	//****************************************************************************************

	public static TextSprite create(Sprite screen, int maxChars, int fontId, byte zOrder) {
		// Sizes the box for maxChars copies of W; a maxChars below 1 still gives one.
		String worstCaseString = "W";
		for (int i = 1; i < maxChars; ++i)
			worstCaseString += "W";

		Rect bounds = new Rect(0, 0, GameScreen.measureString(worstCaseString, fontId),
				GameScreen.getLineHeight(fontId) + GameScreen.lineSpacing[fontId]);
		bounds.anchorTo(screen.bounds, false);

		TextSprite input = new TextSprite(bounds);
		input.type = 4;
		input.zOrder = zOrder;
		input.fontId = fontId;
		input.maxLength = maxChars;
		input.align = CENTER;
		ownerScreen = screen;

		return input;
	}

//****************************************************************************************

	public final void attachTo(Sprite screen) {
		// Shrinks the box to the width of one W and resets the text and key state.
		Rect bounds = new Rect(0, 0, GameScreen.measureString("W", fontId), GameScreen.getLineHeight(fontId)
				+ GameScreen.lineSpacing[fontId]);
		bounds.anchorTo(screen.bounds, false);
		this.bounds = bounds;
		this.setText("");
		ownerScreen = screen;
		awaitingNewChar = true;
		lastKeyIndex = -1;
		currentKeyIndex = -1;
	}

	//****************************************************************************************

	public final void setMode(int mode) {
		inputMode = mode;
		clearOnType = (inputMode & RESET) != 0;
	}

	//****************************************************************************************

	public final void setText(String str) {
		if (str != null) {
			this.typedText = str;
			// Every text change puts the caret at the end, so edits in tick always leave it after
			// the last character.
			this.caretPos = typedText.length();
			requestRepaint(MAX_Z);
		}
	}

//****************************************************************************************

	public boolean cursorOn = false;

	//****************************************************************************************

	private int lastKeyIndex = -1;
	private int currentKeyIndex = -1;
	private String currentLetters = "";

	//****************************************************************************************

	private boolean cursorBlink = true;

	//****************************************************************************************

	public final void paint(Graphics g) {
		if (!needsRedraw && dirtyCount == 0)
			return;

		int lineHeight = GameScreen.getLineHeight(fontId);
		int lineY = bounds.top;

		int lineX = bounds.left;

		// Centring example: a box 80 pixels wide with text 30 pixels wide gives lineX = bounds.left +
		// 25.
		if (align == CENTER)
			lineX += (bounds.width() - GameScreen.measureString(typedText, fontId)) / 2;

		int caretX = lineX + GameScreen.measureString(typedText.substring(0, caretPos), fontId);
		// Regions are queued as four ints each and taken from the end; each is cut to the box,
		// repainted by the owner screen, then overdrawn with the text.
		while (dirtyCount > 0) {
			paintArea = new Rect(bounds);
			paintArea.intersect(new Rect(dirtyRects[dirtyCount - 4], dirtyRects[dirtyCount - 3], dirtyRects[dirtyCount - 2],
					dirtyRects[dirtyCount - 1]));
			ownerScreen.paintClipped(g, paintArea);
			g.setClip(paintArea.left, paintArea.top, paintArea.width(), paintArea.height());
			GameScreen.drawString(typedText, lineX, lineY, g, fontId);
			dirtyCount -= 4;
		}
		if (cursorOn) {
			if (cursorBlink) {
				// A black caret 2 pixels wide, drawn only in the on phase of the blink.
				g.setColor(0);
				g.fillRect(caretX, lineY, 2, lineHeight);
			}
		}
		needsRedraw = false;
		dirtyCount = 0;
	}

	//****************************************************************************************

	private int pollKeyIndex() {
		currentKeyIndex = -1;
		// The first set flag wins, checked 1 to 9, then 10, 0, 11: flags 1 to 9 give indexes 0 to
		// 8, flag 0 gives 10, and flags 10 and 11 give -1, so flag 10 also hides flag 0.
		if (GameScreen.isFlagSet(1))
			currentKeyIndex = 0;
		else if (GameScreen.isFlagSet(2))
			currentKeyIndex = 1;
		else if (GameScreen.isFlagSet(3))
			currentKeyIndex = 2;
		else if (GameScreen.isFlagSet(4))
			currentKeyIndex = 3;
		else if (GameScreen.isFlagSet(5))
			currentKeyIndex = 4;
		else if (GameScreen.isFlagSet(6))
			currentKeyIndex = 5;
		else if (GameScreen.isFlagSet(7))
			currentKeyIndex = 6;
		else if (GameScreen.isFlagSet(8))
			currentKeyIndex = 7;
		else if (GameScreen.isFlagSet(9))
			currentKeyIndex = 8;
		else if (GameScreen.isFlagSet(10))
			currentKeyIndex = -1;
		else if (GameScreen.isFlagSet(0))
			currentKeyIndex = 10;
		else if (GameScreen.isFlagSet(11))
			currentKeyIndex = -1;
		else
			return currentKeyIndex;
		if (currentKeyIndex >= keyLabels.length)
			currentKeyIndex = -1;
		return currentKeyIndex;
	}

	private String lettersForKey(int keyIndex) {
		String characters = "";
		if (keyIndex == -1)
			return characters;
		int strLen = keyLabels[keyIndex].length();
		if (strLen == 0)
			return characters;

		// Keeps the allowed characters in label order: in LETTERS mode index 1 gives abc, and with
		// NUMBERS as well it gives abc2; if none is allowed, the key inserts nothing.
		for (int w = 0; w < strLen; w++) {
			char c = keyLabels[keyIndex].charAt(w);
			if (((inputMode & LETTERS) != 0) && 'a' <= c && c <= 'z')
				characters += c;
			if (c == ' ' && ((inputMode & SPACE) != 0))
				characters += c;
			if (((inputMode & NUMBERS) != 0) && '0' <= c && c <= '9')
				characters += c;
		}
		return characters;
	}

	public static void releaseTimers() {
		// Marking both as -1 lets the next constructor start them again, and lets setVisible(true)
		// start the cursor timer.
		if (repeatTimer >= 0) {
			GameScreen.stopTimer(repeatTimer);
			repeatTimer = -1;
		}
		if (cursorTimer >= 0) {
			GameScreen.stopTimer(cursorTimer);
			cursorTimer = -1;
		}
	}

	//****************************************************************************************

	public int caretPos = 0;
	private int letterIndex = 0;
	private boolean awaitingNewChar = true;

	//****************************************************************************************

	public final void tick() {
		if (!super.visible) {
			// Hidden boxes ignore all input and stop blinking.
			cursorBlink = false;
			needsRedraw = false;
		} else {
			// The repeat timer has fired: the open letter is committed, even on a blink tick. The
			// next press of any key, even the same one, starts a new character.
			if (GameScreen.isFlagSet(49)) {
				awaitingNewChar = true;
				cursorBlink = true;
				GameScreen.resetTimer(cursorTimer);
				lastKeyIndex = -1;
				currentKeyIndex = -1;
			}
			if (cursorOn && GameScreen.isFlagSet(48)) {
				// While a letter is open a blink tick ends here, so keys and delete wait for the
				// next tick.
				if (!awaitingNewChar)
					return;
				cursorBlink = !cursorBlink;
				needsRedraw = true;
			}
			if (GameScreen.isFlagSet(19)) {
				needsRedraw = true;
				// With clearOnType the text is emptied first, leaving nothing to delete; otherwise
				// abc with the caret at the end becomes ab.
				if (clearOnType) {
					setText("");
					clearOnType = false;
				}
				if (caretPos > 0) {
					String oneBefore = typedText.substring(0, caretPos - 1);
					oneBefore = new StringBuffer(oneBefore).append(typedText.substring(caretPos, typedText.length())).toString();
					caretPos--;
					setText(oneBefore);
					cursorBlink = true;
					GameScreen.resetTimer(cursorTimer);
				} else {
					lastKeyIndex = -1;
					currentKeyIndex = -1;
				}
			} else if (!GameScreen.isFlagSet(14)) {
				if (!GameScreen.isFlagSet(15)) {
					// Keys are read only when neither flag 14 nor flag 15 is set.
					currentKeyIndex = pollKeyIndex();
					if (currentKeyIndex != -1) {
						needsRedraw = true;
						if (clearOnType) {
							setText("");
							clearOnType = false;
						}
						if (currentKeyIndex == lastKeyIndex) {
							// Repeating the open key cycles the last character: key 2 in LETTERS
							// mode gives a, then b, c and a again. A repeat after a commit, or of
							// a one-letter key, falls through and inserts a new character.
							if (currentLetters.length() > 1) {
								if (!awaitingNewChar) {
									if (caretPos > 0) {
										StringBuffer insertchars = new StringBuffer(typedText);
										letterIndex = (letterIndex + 1) % currentLetters.length();
										insertchars.setCharAt(caretPos - 1, currentLetters.charAt(letterIndex));
										setText(insertchars.toString());
										GameScreen.resetTimer(repeatTimer);
										cursorBlink = false;
										GameScreen.resumeTimer(repeatTimer);
										return;
									}
								} else
									letterIndex = 0;
							}
						} else {
							// A different key commits the open letter simply by replacing
							// lastKeyIndex.
							currentLetters = lettersForKey(currentKeyIndex);
							lastKeyIndex = currentKeyIndex;
							letterIndex = 0;
							// When the text is full, a one-character box is emptied, if the key
							// has an allowed letter, so that letter replaces the old one; longer
							// boxes ignore the key.
							if (typedText.length() == maxLength)
								// Ran out of space?
								if (maxLength == 1) {
									if (currentLetters.length() > 0)
										setText("");
								} else
									return;
						}
						// Inserts the key's first letter at the caret and restarts the repeat
						// timer, opening a letter that later presses can cycle.
						if (typedText.length() < maxLength && currentLetters.length() > 0) {
							String newText = typedText.substring(0, caretPos);
							newText = new StringBuffer(newText).append(currentLetters.charAt(0)).toString();
							newText = new StringBuffer(newText).append(typedText.substring(caretPos++, typedText.length())).toString();
							this.setText(newText);
							GameScreen.resetTimer(repeatTimer);
							GameScreen.resumeTimer(repeatTimer);
							cursorBlink = false;
							awaitingNewChar = false;
						}
					}
				}
			}
		}
	}

	public final void setVisible(boolean visible) {
		super.visible = visible;
		if (visible) {
			cursorBlink = true;
			lastKeyIndex = -1;
			// caretPos is zeroed, but the next setText moves it back to the end.
			caretPos = 0;
			if (cursorTimer == -1) {
				cursorTimer = GameScreen.startTimer(300, 48, true);
				GameScreen.resumeTimer(cursorTimer);
			} else
				GameScreen.resetTimer(cursorTimer);
		} else {
			cursorBlink = false;
			// The cursor timer is static, so hiding one box stops blinking for every instance.
			if (cursorTimer != -1) {
				GameScreen.stopTimer(cursorTimer);
				cursorTimer = -1;
			}
		}
	}

	//****************************************************************************************

}
