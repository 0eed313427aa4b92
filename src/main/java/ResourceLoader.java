/*
 * Loads game resources from numbered data sections read through DataSource. Each section begins
 * with a little-endian chunk count and offset table, which loadOffsets turns into absolute chunk
 * positions. Images are rebuilt into PNG streams from a compact stored form and cached in images,
 * texts are read lazily per language, and animation frames and bitmasks are parsed into arrays
 * that buildSprite and selectMask read. Callers step through loading with loadSection and hasMore;
 * the pending fields, set before buildSprite, shape the next text-block sprite and are then
 * cleared.
 */
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	/**
	 * Chunk byte arrays of section 0, filled by loadSection(0); backupChunks receives an
	 * element-by-element copy, so later writes to chunks do not alter it.
	 */
	private static byte[][] chunks;
	public static byte[][] backupChunks;
	/**
	 * counters counts loadSection calls per section and limits caps them for hasMore; dataOffset
	 * is the header size of the last table loadOffsets read.
	 */
	private static int dataOffset, counters[] = new int[5],
			limits[] = new int[5];

	static {
		// Running the constructor at class load fills the limits and the section 3 and 1 offset
		// tables, so loadImage works without explicit setup.
		new ResourceLoader();
	}

	public static final byte pngSignature[] = { -119, 80, 78, 71, 13, 10, 26,
			10 };
	/**
	 * chunkOffsets[section][i] is the absolute start of chunk i, and chunk i ends where entry i+1
	 * starts, so a table holds one entry more than there are usable chunks.
	 */
	private static int chunkOffsets[][];
	/**
	 * A full bitmask row has rowLength bytes with 8 image flags each (19 bytes give 152 bits); a
	 * one-element row holds, in its low byte, the index of another row.
	 */
	public static short bitmaps[][], rowLength = 19;
	/**
	 * Entry 0 holds the count and entries from 1 hold image ids; selectedPos is the next entry
	 * loadNextSelected loads.
	 */
	public final static short selectedIndices[] = new short[153];
	public static int selectedPos;
	public static Image images[] = new Image[151];
	/**
	 * frames[a][0] holds the 6-byte shared parts; frames[a][f+1] holds a 4-byte header, whose byte
	 * 3 is the part count, followed by part records. A single-frame animation has only
	 * frames[a][0].
	 */
	public static byte frames[][][];
	/**
	 * buildSprite and resetPending clear all of these but pendingCaption, which stays set until
	 * assigned again.
	 */
	public static Rect pendingArea = null;
	public static int pendingFontId = -1, pendingIndex = -1;
	public static byte pendingFlag = -1;
	public static String pendingLabel = null;
	public static String pendingCaption;
	/**
	 * Raw bytes of each text for the current language; null until loadText reads them.
	 */
	public static byte texts[][] = new byte[96][];
	public static String languageCode = "";
	public static int crcTable[] = null;

	/**
	 * Limits are 151 image steps (section 1), 96 text steps (section 2) and 15 for section 0.
	 */
	public ResourceLoader() {
		limits[1] = 151;
		limits[2] = 96;
		limits[0] = 15;
		chunkOffsets = new int[5][];
		loadOffsets((byte) 3);
		loadOffsets((byte) 1);
	}

	/**
	 * Language 0 maps to "", 2 to "FR" and any other value to "SP". Text loading then restarts:
	 * the counter is reset, cached texts and the section 2 table are dropped, and the table is
	 * read again so getText fetches fresh chunks.
	 */
	public static void setLanguage(int language) {
		switch (language) {
		default:
			languageCode = "SP";
			break;
		case 0:
			languageCode = "";
			break;
		case 2:
			languageCode = "FR";
			break;
		}
		counters[2] = 0;
		clearTexts();
		loadOffsets((byte) 2);
	}

	/**
	 * Runs one loading step and returns the section's counter after incrementing it. Sections 1
	 * and 2 load one item at index counters[section] per call; sections 0, 3 and 4 load everything
	 * at once. An exception is printed and the counter still advances, so the failed step is
	 * skipped.
	 */
	public static int loadSection(byte section) {
		try {
			switch (section) {
			case 1: // loads images
				loadImage(counters[1], 0);
				break;
			case 2: // loads texts
				loadText(counters[2]);
				break;
			case 3: // loads sprites -- animations
				// Section 3 begins with the animation count byte, followed by each animation's
				// frame count and data.
				byte noAnimations = DataSource.readByte(0, (byte) 3);
				limits[3] = noAnimations;
				ResourceLoader.frames = new byte[noAnimations][][];
				byte[] buffer = new byte[6000];
				for (int i = 0, id = 1; i < noAnimations; i++) {
					byte noAnimationFrames = DataSource.readByte(id++, (byte) 3);
					// A single-frame animation stores its part count, then 6 bytes per part.
					if (noAnimationFrames == 1) {
						ResourceLoader.frames[i] = new byte[1][];
						byte noParts = DataSource.readByte(id++, (byte) 3);
						ResourceLoader.frames[i][0] = new byte[noParts * 6];
						for (int h = 0; h < noParts * 6; h++)
							ResourceLoader.frames[i][0][h] = DataSource.readByte(id++, (byte) 3);
					} else {
						// A multi-frame animation stores a shared-part block, then for each frame
						// a 4-byte header and its part records.
						ResourceLoader.frames[i] = new byte[noAnimationFrames + 1][];
						byte noSharedParts = DataSource.readByte(id++, (byte) 3);
						ResourceLoader.frames[i][0] = new byte[noSharedParts * 6];
						for (int j = 0; j < noSharedParts * 6; j++)
							ResourceLoader.frames[i][0][j] = DataSource.readByte(id++,
									(byte) 3);
						for (int j = 0; j < noAnimationFrames; j++) {
							byte frameHeader[] = new byte[4];
							for (int k = 0; k < 4; k++)
								frameHeader[k] = DataSource.readByte(id++, (byte) 3);
							byte frameParts = frameHeader[3];
							int bufferPos = 0;
							for (int k = 0; k < frameParts; k++) {
								buffer[bufferPos++] = DataSource.readByte(id++, (byte) 3);
								// A record whose first byte has the high bit set is 2 bytes: a
								// shared-part index in its low 7 bits and a layer byte. Otherwise
								// it is 6 bytes. For example, records 0x83 0x02 then a full part
								// give bufferPos 8.
								if ((buffer[bufferPos - 1] & 0x80) != 0)
									buffer[bufferPos++] = DataSource.readByte(id++, (byte) 3);
								else
									for (int h = 0; h < 5; h++)
										buffer[bufferPos++] = DataSource.readByte(id++, (byte) 3);
								// The frame array is rebuilt after each record with the header
								// plus all records so far, so the final one holds the whole frame.
								// A frame with zero parts stays null, which getPartCount reports
								// as 0.
								ResourceLoader.frames[i][j + 1] = new byte[bufferPos + 4];
								System.arraycopy(frameHeader, 0,
										ResourceLoader.frames[i][j + 1], 0, 4);
								System.arraycopy(buffer, 0,
										ResourceLoader.frames[i][j + 1], 4, bufferPos);
							}
						}
					}
				}
				break;
			case 4: // loads bitmasks for images
				int id = 0;
				// Row 0 is raw. Rows 1 to 31 each start with a two-byte header, low byte first:
				// zero means a raw row follows, and any other value is stored alone as a
				// reference.
				bitmaps = new short[32][];
				bitmaps[0] = new short[rowLength];
				for (int i = 0; i < rowLength; i++)
					bitmaps[0][i] = (short) DataSource.readByte(id++, (byte) 4);
				for (int i = 0; i < 31; i++) {
					byte lowByte = DataSource.readByte(id++, (byte) 4);
					int maskHeader = lowByte | DataSource.readByte(id++, (byte) 4) << 8;
					if (maskHeader == 0) {
						bitmaps[i + 1] = new short[rowLength];
						for (int j = 0; j < rowLength; j++)
							bitmaps[i + 1][j] = (short) DataSource.readByte(id++,
									(byte) 4);
					} else {
						bitmaps[i + 1] = new short[1];
						bitmaps[i + 1][0] = (short) maskHeader;
					}
				}
				break;
			// Reads the offset table and every chunk of section 0.
			case 0:
				loadOffsets(section);
				loadChunks(section);
				backupChunks = new byte[chunks.length][];
				for (int i = 0; i < chunks.length; i++) {
					backupChunks[i] = new byte[chunks[i].length];
					System.arraycopy(chunks[i], 0, backupChunks[i], 0,
							chunks[i].length);

				}
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return ++counters[section];
	}

	/**
	 * True while fewer steps have run than the limit; images allow counters[1] values 0 to 150,
	 * that is 151 calls.
	 */
	public static boolean hasMore(int section) {
		if (counters[section] < limits[section])
			return true;
		return false;
	}

	/**
	 * Little-endian: bytes {1, 2, 0, 0} give 0x0201 = 513. An out-of-range read is printed and the
	 * partial sum is returned.
	 */
	public static int readInt32(byte bytes[], int position) {
		int value = 0;
		try {
			for (int i = position; i < position + 4; i++)
				value += (bytes[i] & 0xff) << (i - position) * 8;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return value;
	}

	/**
	 * Out-of-range indices give ""; otherwise the text is loaded on first use and decoded with the
	 * platform default encoding.
	 */
	public static String getText(int index) {
		if (index >= texts.length || index < 0)
			return "";
		if (texts[index] == null)
			loadText(index);
		return new String(texts[index]);
	}

	/**
	 * Entry 0 of a multi-frame animation holds shared parts, so it is not counted; a single-entry
	 * animation counts as one frame.
	 */
	public static int getFrameCount(int id) {
		switch (frames[id].length) {
		default:
			return frames[id].length - 1;
		case 1:
			return 1;
		}
	}

	/**
	 * A single-frame animation has 6 bytes per part, so its count is the array length / 6.
	 * Otherwise the count is header byte 3, or 0 for a null frame.
	 */
	private static int getPartCount(int aniId, int partId) {
		if (frames[aniId % 1000].length == 1) {
			if (partId > 1)
				return -1;
			return frames[aniId % 1000][0].length / 6;
		}
		if (frames[aniId % 1000][partId + 1] == null)
			return 0;
		return frames[aniId % 1000][partId + 1][3];
	}

	public static Sprite[] buildSprites(int aniId, int frameId) {
		int partCount = getPartCount(aniId % 1000, frameId);
		Sprite spritesArray[] = new Sprite[partCount];
		for (int i = 0; i < spritesArray.length; i++)
			spritesArray[i] = buildSprite(aniId, frameId, i);

		return spritesArray;
	}

	/**
	 * Only aniId % 1000 picks the animation, while the full aniId goes to GameScreen for the unit
	 * position. A reference record copies the shared part and replaces its layer with the record's
	 * own layer byte.
	 */
	public static Sprite buildSprite(int aniId, int frameId, int partId) {
		byte part[] = new byte[6];
		int fields[];
		byte refLayer = -1, imageMode = 0;
		if (frames[aniId % 1000].length == 1)
			System.arraycopy(frames[aniId % 1000][frameId], partId * 6, part,
					0, 6);
		else {
			// Skips earlier records: 2 bytes for a reference, 6 otherwise. With records ref, full,
			// the part at partId 2 starts at 4 + 2 + 6 = 12.
			int position = 4;
			for (int i = 0; i < partId; i++) {
				if ((frames[aniId % 1000][frameId + 1][position] & 0x80) != 0)
					position += 2;
				else
					position += 6;
			}
			if ((frames[aniId % 1000][frameId + 1][position] & 0x80) != 0) {
				int sharedPart = frames[aniId % 1000][frameId + 1][position] & 0x7f;
				refLayer = frames[aniId % 1000][frameId + 1][position + 1];
				System.arraycopy(frames[aniId % 1000][0], 6 * sharedPart, part,
						0, 6);
			} else
				System.arraycopy(frames[aniId % 1000][frameId + 1], position,
						part, 0, 6);
		}
		fields = decodeHeader(part);
		int unitType = fields[0], x, y;
		// Types above 10 are images with a draw mode, e.g. 12 gives image mode 2.
		if (unitType > 10) {
			imageMode = (byte) (unitType - 10);
			unitType = 0;
		}
		// Decoded x and y are offsets from the unit's position.
		x = fields[1] + GameScreen.getUnitX(aniId);
		y = fields[2] + GameScreen.getUnitY(aniId);
		int imageId = fields[3];
		int layer = fields[4];
		if (refLayer != -1)
			layer = refLayer;
		byte mode = getImageType(imageId);
		Sprite sprite = null;
		switch (unitType) {
		default:
			break;
		case 0: // image
			if (imageId == 0)
				imageId = 12;
			try {
				// An image that is not loaded, for example one unloadUnused freed, is loaded here.
				if (images[imageId] == null)
					loadImage(imageId, 0);
				int w = images[imageId].getWidth();
				int h = images[imageId].getHeight();
				// Mode 1 doubles the width and mode 2 the height. Image 127 is doubled here and
				// again by its mode 2, so its height ends at four times the image height.
				if (imageId == 127)
					h <<= 1;
				if (mode == 1)
					w <<= 1;
				else if (mode == 2)
					h <<= 1;
				sprite = new Sprite(new Rect(x, y, x + w, y + h));
				sprite.type = Sprite.IMAGE;
				sprite.imageMode = imageMode;
				sprite.imageIndex = (short) imageId;
			} catch (Exception exception) {
			}
			break;
		case 1: // progress bar
			// A progress bar starts zero wide and 12 high.
			sprite = new Sprite(new Rect(x, y, x, y + 12));
			sprite.type = Sprite.PROGRESS_BAR;
			sprite.progress = 0;
			sprite.barStyle = Sprite.PROGRESS_BAR_RECT;
			break;
		case 3: // text area
			// Bounds come from pendingArea if set. Otherwise the width is that of text imageId
			// measured in font 3, and the height is one line of pendingFontId, or font 8 when that
			// is unset.
			if (pendingArea != null)
				sprite = new Sprite(pendingArea);
			else
				sprite = new Sprite(new Rect(x, y, x
						+ GameScreen.measureString(
						getText(imageId), 3),
						y
								+ (GameScreen
										.getLineHeight(pendingFontId == -1 ? 8
												: pendingFontId) + GameScreen.lineSpacing[pendingFontId == -1 ? 8 : pendingFontId])));
			sprite.type = Sprite.TEXT_BLOCK;
			sprite.textId = pendingIndex != -1 ? pendingIndex : imageId;
			sprite.fontId = pendingFontId != -1 ? pendingFontId : 8;
			// Any set pendingFlag value selects left alignment; unset means centered.
			sprite.align = pendingFlag != -1 ? Sprite.LEFT : Sprite.CENTER;
			if (pendingCaption != null) {
				sprite.replacement = pendingCaption;
				sprite.searchText = pendingLabel;
			}
			sprite.setTextId(sprite.textId);
			// Marked as overflowing when its wrapped lines need more height than the bounds give.
			if (sprite.lines.length * (GameScreen.getLineHeight(pendingFontId == -1 ? 8 : pendingFontId) 
					+ GameScreen.lineSpacing[pendingFontId == -1 ? 8 : pendingFontId]) > sprite.bounds.height())
				sprite.hasOverflow = true;
			pendingArea = null;
			pendingFontId = -1;
			pendingFlag = -1;
			pendingIndex = -1;
			pendingLabel = null;
			break;
		}
		sprite.zOrder = (byte) layer;
		return sprite;
	}

	/**
	 * Same record lookup as buildSprite, but aniId is used unreduced and the raw x, y are returned
	 * without unit offsets.
	 */
	public static short[] getFramePos(int aniId, int frameId, int partId) {
		byte part[] = new byte[6];
		int fields[];
		if (frames[aniId].length == 1)
			System.arraycopy(frames[aniId][frameId], partId * 6, part, 0, 6);
		else {
			int position = 4;
			for (int i = 0; i < partId; i++) {
				if ((frames[aniId][frameId + 1][position] & 0x80) != 0)
					position += 2;
				else
					position += 6;
			}
			if ((frames[aniId][frameId + 1][position] & 0x80) != 0) {
				int sharedPart = frames[aniId][frameId + 1][position] & 0x7f;
				System.arraycopy(frames[aniId][0], 6 * sharedPart, part, 0, 6);
			} else
				System.arraycopy(frames[aniId][frameId + 1], position, part,
						0, 6);
		}
		fields = decodeHeader(part);
		short x = (short) fields[1], y = (short) fields[2];
		return (new short[] { x, y });
	}

	/**
	 * Big-endian shifts 3, 2, 1, 0 bytes, so 00 00 00 0D gives 13; little-endian shifts 0 to 3.
	 */
	private static int readInt32Ordered(byte bytes[], int position,
			boolean bigEndian) {
		int value = 0, shiftBits = bigEndian ? 3 : 0, step = bigEndian ? -1 : 1;
		for (int i = position; i < position + 4; i++)
			value |= (bytes[i] & 0xff) << (shiftBits + step * (i - position)) * 8;

		return value;
	}

	/**
	 * A count of 3 puts data at 2 + 3 * 4 = 14, so a stored offset of 5 becomes absolute position
	 * 19.
	 */
	private static void loadOffsets(byte section) {
		try {
			byte n[] = new byte[2];
			DataSource.readBytes(0, 2, section, n);
			int chunkCount = (n[0] & 0xff) + ((n[1] & 0xff) << 8);
			chunkOffsets[section] = new int[chunkCount];
			byte offsets[] = new byte[chunkCount * 4];
			DataSource.readBytes(2, offsets.length, section, offsets);
			dataOffset = 2 + (chunkCount * 4);
			for (int i = 0; i < chunkCount; i++)
				chunkOffsets[section][i] = dataOffset
						+ readInt32Ordered(offsets, i * 4, false);

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Loads count - 1 chunks, each spanning two adjacent offsets; on failure it returns quietly,
	 * leaving later entries null.
	 */
	private static void loadChunks(byte section) {
		try {
			ResourceLoader.chunks = new byte[chunkOffsets[section].length - 1][];
			for (int i = 0; i < ResourceLoader.chunks.length; i++) {
				ResourceLoader.chunks[i] = new byte[chunkOffsets[section][i + 1] - chunkOffsets[section][i]];
				DataSource.readBytes(chunkOffsets[section][i],
						chunkOffsets[section][i + 1] - chunkOffsets[section][i],
						section, ResourceLoader.chunks[i]);
			}
		} catch (Exception exception) {
			return;
		}
	}

	public static void resetPending() {
		pendingArea = null;
		pendingFontId = -1;
		pendingFlag = -1;
		pendingIndex = -1;
		pendingLabel = null;
	}

	/**
	 * Stored form: byte 0 is the palette count, then a big-endian width and height, then chunks as
	 * a 4-byte big-endian length plus data. The rebuilt stream adds the signature, type codes and
	 * CRCs.
	 */
	public static Image loadImage(int imageId, int paletteId) {
		System.out.println(new StringBuffer().append("load image: ").append(imageId).toString());
		Image image = null;
		byte pngChunks[];
		try {
			Thread.sleep(10);
		} catch (Exception e) {
		}
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (byte k = 0; k < 8; k++) {
					boolean lowBit = (c & 1) == 1;
					// Masking makes the shift logical, giving the standard table-driven CRC-32
					// with the reflected polynomial.
					c = (c >> 1) & 0x7fffffff;
					if (lowBit)
						c = 0xedb88320 ^ c;
				}

				crcTable[n] = c;
			}

		}
		pngChunks = new byte[chunkOffsets[1][imageId + 1]
				- chunkOffsets[1][imageId]];
		DataSource.readBytes(chunkOffsets[1][imageId],
				chunkOffsets[1][imageId + 1] - chunkOffsets[1][imageId],
				(byte) 1, pngChunks);
		// The 500 extra bytes hold the signature, added type codes, CRCs and the header and
		// trailing chunks.
		byte newPng[] = new byte[pngChunks.length + 500];
		byte storedPalettes = pngChunks[0];
		int offset = 1, newOffset = 8, paletteCount = 0, chunkLen, chunkType, crc;
		int width, height;
		boolean noCopy = false;
		System.arraycopy(pngSignature, 0, newPng, 0, pngSignature.length);
		for (int i = 0; offset < pngChunks.length; i++) {
			noCopy = false;
			if (i == 0) {
				// rebuild the IHDR chunk from the stored width and height
				chunkLen = 13;
				width = ((pngChunks[offset++] & 0xff) << 8) | (pngChunks[offset++] & 0xff);
				height = ((pngChunks[offset++] & 0xff) << 8) | (pngChunks[offset++] & 0xff);
				System.arraycopy(intToBytes(chunkLen), 0, newPng, newOffset, 4);
				System.arraycopy(intToBytes(1229472850), 0, newPng,
						newOffset + 4, 4);
				System.arraycopy(intToBytes(width), 0, newPng, newOffset + 8, 4);
				System.arraycopy(intToBytes(height), 0, newPng, newOffset + 12,
						4);
				newOffset += 16;
				// Header fields: bit depth 8, colour type 3 (indexed), then compression, filter
				// and interlace all 0.
				newPng[newOffset++] = 8;
				newPng[newOffset++] = 3;
				newPng[newOffset++] = 0;
				newPng[newOffset++] = 0;
				newPng[newOffset++] = 0;
			} else {
				// The chunk type follows position. For imageId below fontImageCount, chunk 1 is
				// font data handed to GameScreen and not written. Then come storedPalettes palette
				// chunks, then a length-1 chunk gets one type and all others another.
				chunkLen = readInt32Ordered(pngChunks, offset, true);

				if (imageId < GameScreen.fontImageCount && i == 1) {
					chunkType = 1716473428;
					noCopy = true;
				} else if (paletteCount < storedPalettes) {
					// only the requested palette is copied
					chunkType = 1347179589;
					// Only the palette whose index equals paletteId is written; the other palettes of
					// the image are skipped, so one stored image can be rebuilt with any of its
					// palettes.
					paletteCount++;
					if (paletteId != paletteCount - 1)
						noCopy = true;
				} else if (chunkLen == 1)
					chunkType = 1951551059;
				else
					chunkType = 1229209940;
				if (noCopy) {
					if (chunkType == 1716473428)
						GameScreen.loadFontData(pngChunks, imageId, offset + 4);
					// A skipped chunk advances past its 4-byte length and data; stored chunks
					// carry no CRC.
					offset += chunkLen + 4;
				} else {
					System.arraycopy(pngChunks, offset, newPng, newOffset, 4);
					offset += 4;
					System.arraycopy(intToBytes(chunkType), 0, newPng,
							newOffset + 4, 4);
					newOffset += 8;
					System.arraycopy(pngChunks, offset, newPng, newOffset, chunkLen);
					offset += chunkLen;
					newOffset += chunkLen;
				}
			}
			if (!noCopy) {
				// The CRC covers type code and data. For the header, newOffset is 8 + 16 + 5 = 29,
				// so it starts at 29 - 17 = 12 and spans 17 bytes.
				crc = crc32(newPng, chunkLen + 4, newOffset - chunkLen - 4);
				System.arraycopy(intToBytes(crc), 0, newPng, newOffset, 4);
				newOffset += 4;
			}
		}
		// Trailing chunk: zero length, a fixed type and a fixed CRC.
		System.arraycopy(intToBytes(0), 0, newPng, newOffset, 4);
		System.arraycopy(intToBytes(1229278788), 0, newPng, newOffset + 4, 4);
		crc = -1371381630;
		System.arraycopy(intToBytes(crc), 0, newPng, newOffset + 8, 4);
		newOffset = newOffset + 12;
		// With paletteId 0 the image is cached in images[imageId] and null is returned; with any
		// other value the image is returned and not cached. Both loops retry until createImage
		// succeeds, so bytes that never decode will hang here.
		if (paletteId == 0) {
			do
				try {
					images[imageId] = Image.createImage(newPng, 0, newOffset);
				} catch (Exception exception) {
					exception.printStackTrace();
					System.out.println(new StringBuffer().append("IMAGE ").append(imageId).append(" needs to be PNGOUTed------------------").toString());
				}
			while (images[imageId] == null);
			return null;
		} else
			do
				try {
					image = Image.createImage(newPng, 0, newOffset);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			while (image == null);

		return image;

	}

	/**
	 * False if the text holds any byte 32 (space).
	 */
	public static boolean isSingleWord(int index) {
		if (texts[index] == null)
			getText(index);
		for (int i = 0; i < texts[index].length; i++)
			if (texts[index][i] == 32)
				return false;
		return true;
	}

	/**
	 * Big-endian, so 13 becomes 00 00 00 0D.
	 */
	private static byte[] intToBytes(int intValue) {
		byte bytes[] = new byte[4];
		for (int i = 3; i >= 0; i--) {
			bytes[i] = (byte) (intValue & 0xff);
			intValue >>= 8;
		}
		return bytes;
	}

	/**
	 * Starts at -1; -crc - 1 equals ~crc, the final inversion. The 24-bit mask makes the shift
	 * logical.
	 */
	private static int crc32(byte bytes[], int length, int offset) {
		int crc = -1;
		int end = length + offset;
		for (int i = offset; i < end; i++) {
			crc = crcTable[(crc ^ bytes[i]) & 0xff] ^ crc >> 8
					& 16777215;
		}
		return -crc - 1;
	}

	/**
	 * Bits are read most significant first. Fields wider than 5 bits are sign-magnitude: with 11
	 * bits, 0x405 gives -5.
	 */
	private static int readBits(int numBits, byte bytes[], int bitOffset) {
		int value = 0, byteIndex, bitIndex;
		for (int i = bitOffset; i < bitOffset + numBits; i++) {
			byteIndex = i / 8;
			bitIndex = i % 8;
			boolean bitValue = (bytes[byteIndex] & (1 << (7 - bitIndex))) != 0;
			if (bitValue)
				value |= 1 << (numBits - 1 - (i - bitOffset));
		}

		if (numBits > 5 && (value & 1 << numBits - 1) != 0)
			value = -(value &= ~(1 << numBits - 1));
		return value;
	}

	/**
	 * Packs 4 + 11 + 11 + 16 + 6 = 48 bits, exactly one 6-byte part: type, x, y, image id and
	 * layer.
	 */
	private static int[] decodeHeader(byte bytes[]) {
		int fields[] = new int[5];
		int offsetBits = 0;
		int type = readBits(4, bytes, offsetBits);
		offsetBits += 4;
		int x = readBits(11, bytes, offsetBits);
		offsetBits += 11;
		int y = readBits(11, bytes, offsetBits);
		offsetBits += 11;
		int imageId = readBits(16, bytes, offsetBits);
		offsetBits += 16;
		int layer = readBits(6, bytes, offsetBits);
		offsetBits += 6;
		fields[0] = type;
		fields[1] = x;
		fields[2] = y;
		fields[3] = imageId;
		fields[4] = layer;
		return fields;
	}

	/**
	 * Loads one listed image per call, skipping loaded ones, and returns false once past the
	 * count; countSelected sets selectedPos to 1 first.
	 */
	public static boolean loadNextSelected() {
		if (selectedPos > selectedIndices[0])
			return false;
		if (images[selectedIndices[selectedPos]] == null)
			loadImage(selectedIndices[selectedPos], 0);
		selectedPos++;
		return true;
	}

	/**
	 * Appends the image ids flagged in row index + 1, resolving a reference row through its low
	 * byte. Bit 3 of byte 2 gives id 19. Duplicates are kept; the return value is the number
	 * added.
	 */
	public static int selectMask(int index) {
		int mask = ++index, addedCount = 0, totalSelected = selectedIndices[0];
		if (bitmaps[mask].length > 1)
			for (short i = 0; i < rowLength; i++) {
				for (short j = 0; j < 8; j++)
					if ((bitmaps[mask][i] & 1 << j) != 0)
						selectedIndices[++totalSelected] = (short) (i * 8 + j);

			}
		else {
			mask = bitmaps[mask][0] & 0xff;
			for (short i = 0; i < rowLength; i++) {
				for (short j = 0; j < 8; j++)
					if ((bitmaps[mask][i] & 1 << j) != 0)
						selectedIndices[++totalSelected] = (short) (i * 8 + j);

			}
		}
		addedCount = totalSelected - selectedIndices[0];
		selectedIndices[0] = (short) totalSelected;
		return addedCount;
	}

	/**
	 * Replaces the list with the ids of row index + 1, so -1 picks row 0, and rewinds selectedPos.
	 */
	public static int countSelected(int index) {
		int mask = ++index, totalSelected = 0;
		if (bitmaps[mask].length > 1)
			for (short i = 0; i < rowLength; i++) {
				for (short j = 0; j < 8; j++)
					if ((bitmaps[mask][i] & 1 << j) != 0)
						if (++totalSelected <= 151)
							selectedIndices[totalSelected] = (short) (i * 8 + j);

			}
		else {
			mask = bitmaps[mask][0] & 0xff;
			for (short i = 0; i < rowLength; i++) {
				for (short j = 0; j < 8; j++)
					if ((bitmaps[mask][i] & 1 << j) != 0)
						selectedIndices[++totalSelected] = (short) (i * 8 + j);

			}
		}

		selectedIndices[0] = (short) totalSelected;
		selectedPos = 1;
		return totalSelected;
	}

	/**
	 * Keeps the images listed in row 0 or row index + 1 and nulls every other loaded image;
	 * buildSprite reloads any that are needed again.
	 */
	public static void unloadUnused(int index) {
		countSelected(-1);
		selectMask(index);
		boolean toLoad[] = new boolean[151];
		for (int i = 1; i <= selectedIndices[0]; i++)
			toLoad[selectedIndices[i]] = true;

		int count = 0;
		for (int i = 0; i < 151; i++) {
			if (images[i] == null)
				count++;
			if (!toLoad[i] && images[i] != null) {
				images[i] = null;
				count++;
			}
		}

		System.gc();
		System.out.println(new StringBuffer().append("Imagini incarcate:").append(151 - count - 13).toString());
	}

	/**
	 * Until loadOffsets(2) runs again, as setLanguage does next, loadText cannot find offsets.
	 */
	private static void clearTexts() {
		for (int i = 0; i < 96; i++) {
			texts[i] = null;
			ResourceLoader.chunkOffsets[2] = null;
		}

		System.gc();
	}

	/**
	 * Reads text chunk id of section 2 as raw bytes; failures are printed and the entry is left as
	 * it was.
	 */
	private static void loadText(int id) {
		try {
			ResourceLoader.texts[id] = new byte[ResourceLoader.chunkOffsets[2][id + 1]
					- ResourceLoader.chunkOffsets[2][id]];
			DataSource.readBytes(ResourceLoader.chunkOffsets[2][id],
					ResourceLoader.chunkOffsets[2][id + 1]
							- ResourceLoader.chunkOffsets[2][id],
					(byte) 2, ResourceLoader.texts[id]);
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
	}

	/**
	 * 1 doubles the width and 2 doubles the height in buildSprite; 0 leaves the size unchanged.
	 */
	public static byte getImageType(int imageId) {
		switch (imageId) {
		case 19:
		case 68:
		case 107:
		case 108:
		case 118:
		case 126:
		case 129:
		case 131:
			return 1;
		case 127:
			return 2;
		}
		return 0;
	}

}
