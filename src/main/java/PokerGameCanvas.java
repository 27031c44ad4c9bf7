/*
 * Runs a full-screen MIDP poker game on one background thread: startThread launches run(), which
 * on each pass paints through flushFrame and then either advances the canvas state or handles
 * input for the active menu screen. Canvas states 1, 6 and 7 show intro, outro and splash images
 * while settings, images, fonts, sounds and texts are loaded step by step. States 2 and 5 pass
 * play and a scripted demonstration round to CardTable. Key events only set static flags, which
 * the loop reads and resetKeyFlags clears, and most game state lives in static fields. Settings,
 * rankings and saved games persist in one-record RMS stores, and mirrorPngImage rebuilds an
 * uncompressed PNG into a mirrored image.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores its owner in the static midlet field, and most state here is static, so
 * every instance would share it; run() is the game loop on the thread from startThread.
 */
public class PokerGameCanvas extends FullCanvas implements Runnable {

	// PNG chunk types "IHDR" and "IDAT"
	private static final int IHDR = 1229472850;
	private static final int IDAT = 1229209940;

	/**
	 * One {left, right} pair per screen id 0 to 31, each an index into softKeyImages; paint draws
	 * the left entry at the bottom-left corner and the right one at the bottom-right.
	 */
	public static final byte[][] softKeyIcons = { { -1, 0 }, { 1, 0 }, { 1, 0 },
			{ 1, 0 }, { 1, -1 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, -1 },
			{ 1, -1 }, { 1, -1 }, { 2, 0 }, { -1, 0 }, { 1, -1 }, { -1, 0 },
			{ -1, 0 }, { 1, -1 }, { 1, -1 }, { 1, 0 }, { 1, -1 }, { -1, 0 },
			{ 2, 0 }, { 1, 0 }, { -1, 0 }, { -1, 0 }, { 1, 0 }, { 1, 0 },
			{ 1, -1 }, { -1, 0 }, { 1, 0 }, { 1, -1 }, { 1, 0 } };

	/**
	 * Set when screen 22 first opens as a fresh visit; after that, showScreen(22, initDone) from
	 * the name screen passes true, so the earlier tournament choices are kept.
	 */
	private static boolean initDone = false;
	/**
	 * One deadline shared by every setTimer caller: the loading states, header overflow, screens
	 * 11, 12 and 14 and the fast-forward loop all overwrite it.
	 */
	private static long screenDeadline;
	/**
	 * Filled on the first writeCrc32 call and reused by every later call.
	 */
	private static int[] crcTable = new int[256];
	private static boolean crcTableReady = false;
	/**
	 * Set when the sound toggle on screen 1 switches off sound 7 while it plays, so switching
	 * sound back on restarts it.
	 */
	private static boolean resumeAfterToggle = false;

	public static int screenHeight, screenWidth, screenCenterY, screenCenterX;
	/**
	 * 1 selects the GAME_NORMAL store and normal play; 0 selects GAME_TOURNAMENT and the rounds
	 * counted by roundIndex.
	 */
	public static int gameMode;
	public static boolean recordStoreFull;
	public static boolean recordStoreError;
	public static boolean running;
	public static boolean hasSavedSettings;
	public static boolean firstRun;
	public static Random random = new Random();
	public static PokerMillion2 midlet;
	public static String[] textTable;
	public static String[] headerTable;
	public static int screenId;
	/**
	 * cursorRow is reused per screen: list row on screens 8, 13 and 19, speed choice on screen 6,
	 * step of the scripted round in state 5, and the falling tile's y on screen 12, where
	 * cursorIndex is the tile's column; on screen 6 cursorIndex is the name slot.
	 */
	public static int cursorIndex;
	public static int cursorRow;
	public static String playerName;
	public static int optionRank;
	public static int optionSuit;
	public static int optionExtra;
	public static int optionIcon;
	public static boolean useAltLayout;
	public static Unit popupCard;
	public static int previousScreenId;
	public static int rootScreenId;
	public static int gridSize;
	public static int popupTopY;
	public static int popupWidth;
	public static int popupHeight;
	public static int speedSetting;
	public static Hand[] screens;
	public static Hand popupText;
	public static Image[] smallIcons;
	public static Image blankIcon;
	public static int trophyImageHeight;
	public static int iconHeight;
	public static Image[][] tileImages;
	public static boolean soundEnabled;
	public static boolean normalSaved;
	public static boolean tournamentSaved;
	public static boolean showCardImage;
	public static boolean drawCursorEnabled = true;
	public static boolean newTournamentRound;
	public static boolean tournamentOver;
	public static boolean savingFlag;
	/**
	 * Tournament round 0 to 5; screen 24 names rounds 0 to 3 by number and 4 and 5 by their own
	 * texts, and winning round 5 moves the game to phase 15.
	 */
	public static int roundIndex;
	public static int reserveCount;
	public static Image[] backgroundImages;
	public static Image arrowUpImage;
	public static Image arrowDownImage;
	public static Image[] softKeyImages;
	public static Image splashImage;
	public static Image introImage;
	public static Image outroImage;
	public static Image tableImage;
	public static Image[] tableImages;
	public static Image[][] gameImages;
	public static Image bgImageB;
	public static Image tileImage;
	public static Image titleImage;
	public static Image tabImage;
	public static Image logoImage;
	public static Image shadowImage;
	public static Image[] trophyImages;
	public static boolean resumeSound = false;
	/**
	 * Holds one resource stream at a time; openResource replaces it, and readImage, readByteArray
	 * and the loaders consume it strictly in file order.
	 */
	public static DataInputStream dataStream;
	public static int volumeSetting;
	public static int languageSetting;
	public static Hand fontMain;
	public static Hand fontSmall;
	/**
	 * Set from fontMain.dirty when loading ends and used as the text row height in every layout in
	 * paint.
	 */
	public static int lineHeight;
	public static int highScoreTable;
	/**
	 * Set by keyPressed; keyReleased clears only keyUp and keyDown, and run() clears all of them
	 * with resetKeyFlags after a pass, except for the held up/down cases it checks.
	 */
	public static boolean keyUp;
	public static boolean keyDown;
	public static boolean keyLeft;
	public static boolean keyRight;
	public static boolean keyFire;
	public static boolean keySoftLeft;
	public static boolean keySoftRight;
	public static boolean keyStar;
	public static boolean keyHash;
	/**
	 * 0 to 9 for the last number key pressed, -1 after resetKeyFlags.
	 */
	public static int lastDigit;
	/**
	 * Counts loop passes on screen 6; a letter changes only when it is 0, and keyPressed zeroes it
	 * so a new press acts at once.
	 */
	public static int keyRepeatCount;
	public static boolean reserveFlag;

	private int loadProgress = 0;
	private int loopTimeMS;
	private int tickIntervalMS;
	private Thread gameThread = null;
	/**
	 * Five indices into alphabet, one per name slot on screen 6.
	 */
	private byte[] nameLetters;
	/**
	 * 29 strings: A to Z, then space, "." and "-".
	 */
	private String[] alphabet;
	private Hand[] handExamples;
	/**
	 * Tile image index per [column][row] for screen 12, -1 when empty; row 0 is the bottom row,
	 * whose top sits at gridFloorY.
	 */
	private byte[][] gridCells;
	private int gridFloorY;
	/**
	 * Speed of the falling tile in pixels per pass; negative while it bounces upward.
	 */
	private int fallSpeed;
	private int tileIndex;
	/**
	 * True while the last tile rests and screen 12 waits on the shared timer before dropping the
	 * next one.
	 */
	private boolean gridSettled;
	/**
	 * Raw key codes of the soft keys, set to -6 and -7 when loading finishes; until then both are
	 * 0.
	 */
	private int softLeftCode;
	private int softRightCode;
	/**
	 * Canvas state: 1 intro, 6 outro, 7 splash and loading, 2 play, 5 scripted round.
	 */
	public int screenState;
	/**
	 * 0 makes run() perform the state's one-time setup; 1 waits for its timer.
	 */
	public int stage;
	/**
	 * Per row of ranking table 2: three award flags then a trophy index, each -1 when absent.
	 */
	public byte[][] highScoreAwards;
	/**
	 * True while a screen from screens[] owns input and painting; false lets run() drive
	 * screenState.
	 */
	public boolean menuActive;
	public boolean showGameOptions;
	/**
	 * Indexed [table][row] for the three ranking tables of five rows each.
	 */
	public String[][] highScoreNames;
	public Hand[] highScoreHands;
	public String[] highScoreHandNames;
	public short[] bestScores;
	public int[] bestWinnings;
	public CardTable game = null;
	public boolean visible;
	public long nextLightMillis;

	/**
	 * Walks PNG chunks from offset, each being 4 length bytes, 4 type bytes, the data and a 4-byte
	 * CRC, and returns the data length of the first chunk of the given type, or -1 once the walk
	 * passes the end. Callers pass 8 to skip the PNG signature.
	 */
	public static final int findChunkLength(byte[] data, int type, int offset) {
		boolean found = false;
		int chunkLength;
		do {
			// Big-endian length; a 13-byte chunk at offset 8 moves the next look to 8 + 8 + 13 + 4
			// = 33.
			chunkLength = ((data[offset] & 0xFF) << 24)
					+ ((data[offset + 1] & 0xFF) << 16)
					+ ((data[offset + 2] & 0xFF) << 8) + (data[offset + 3] & 0xFF);
			int chunkType = ((data[offset + 4] & 0xFF) << 24)
					+ ((data[offset + 5] & 0xFF) << 16)
					+ ((data[offset + 6] & 0xFF) << 8) + (data[offset + 7] & 0xFF);
			if (chunkType != type)
				offset = offset + 8 + chunkLength + 4;
			else
				found = true;
		} while (!found && offset < data.length);
		if (offset >= data.length) {
			return -1;
		}
		return chunkLength;
	}

	/**
	 * Same walk as findChunkLength, but returns the offset of the matching chunk's length field,
	 * so its type is at +4 and its data at +8, or -1 when none matches.
	 */
	public static final int findChunkOffset(byte[] data, int type, int offset) {
		boolean found = false;
		do {
			int length = ((data[offset] & 0xFF) << 24)
					+ ((data[offset + 1] & 0xFF) << 16)
					+ ((data[offset + 2] & 0xFF) << 8) + (data[offset + 3] & 0xFF);
			int chunkType = ((data[offset + 4] & 0xFF) << 24)
					+ ((data[offset + 5] & 0xFF) << 16)
					+ ((data[offset + 6] & 0xFF) << 8) + (data[offset + 7] & 0xFF);
			if (chunkType != type)
				offset = offset + 8 + length + 4;
			else
				found = true;
		} while (!found && offset < data.length);
		if (offset < data.length) {
			return offset;
		}
		return -1;
	}

	// Rebuilds an uncompressed PNG with every row mirrored; modes 5 and 6 also swap width and height in the header
	public static final Image mirrorPngImage(byte[] data, int mode) {
		// Assumes 8-bit samples: palette images use 1 byte; otherwise colour-type bit 2 adds 3
		// colour bytes and bit 4 one alpha byte, so type 6 gives 4, type 4 gives 2 and type 0
		// keeps 1.
		int bytesPerPixel = 1;
		int headerOffset = findChunkOffset(data, IHDR, 8);
		int headerData = headerOffset + 8;
		int headerLength = findChunkLength(data, IHDR, 8);
		int width = ((data[headerData] & 0xFF) << 24)
				+ ((data[headerData + 1] & 0xFF) << 16)
				+ ((data[headerData + 2] & 0xFF) << 8)
				+ (data[headerData + 3] & 0xFF);
		int height = ((data[headerData + 4] & 0xFF) << 24)
				+ ((data[headerData + 5] & 0xFF) << 16)
				+ ((data[headerData + 6] & 0xFF) << 8)
				+ (data[headerData + 7] & 0xFF);
		byte colorType = data[headerData + 9];
		if ((colorType & 1) == 0) {
			if ((colorType & 2) != 0)
				bytesPerPixel = 1 + 2;
			if ((colorType & 4) != 0)
				bytesPerPixel++;
		}
		// For the swapped modes the output grows or shrinks by width - height bytes, and the IDAT
		// length below is adjusted by the same amount.
		int offset = 0;
		if (mode == 5 || mode == 6) {
			offset = width - height;
		}
		byte[] pixelData = new byte[data.length + offset];
		int insertOffset = findChunkOffset(data, IDAT, 8);
		// Everything before IDAT, the signature, IHDR and any chunks in between, is copied
		// unchanged; IDAT itself is rebuilt byte by byte.
		System.arraycopy(data, 0, pixelData, 0, insertOffset);
		// The IHDR CRC covers its type and data, so after the size swap it is recomputed from
		// sizeOffset - 4, the type field.
		if (offset != 0) {
			int sizeOffset = headerOffset + 8;
			pixelData[sizeOffset] = (byte) (height >> 24);
			pixelData[sizeOffset + 1] = (byte) (height >> 16);
			pixelData[sizeOffset + 2] = (byte) (height >> 8);
			pixelData[sizeOffset + 3] = (byte) height;
			pixelData[sizeOffset + 4] = (byte) (width >> 24);
			pixelData[sizeOffset + 5] = (byte) (width >> 16);
			pixelData[sizeOffset + 6] = (byte) (width >> 8);
			pixelData[sizeOffset + 7] = (byte) width;
			writeCrc32(pixelData, sizeOffset - 4, headerLength + 4);
		}
		// Each scanline is one filter byte plus its pixels. expandedRow moves the source index
		// from one pixel before a row's first pixel to the last pixel of the next row: for 3-byte
		// pixels and width 10, rowLength is 31 and expandedRow 61.
		int rowLength = bytesPerPixel * width + 1;
		int expandedRow = rowLength * 2 - 1;
		int dataLength = findChunkLength(data, IDAT, 8) + offset;
		pixelData[insertOffset] = (byte) (dataLength >> 24);
		// IDAT data is 2 zlib header bytes, a 5-byte stored-block header, the raw rows and a
		// 4-byte Adler-32, so the block is dataLength - 11; a stored 10 x 2 RGB source has a
		// 73-byte IDAT, leaving 62 for its two 31-byte rows.
		int blockLength = dataLength - 7 - 4;
		int typeOffset = insertOffset + 4;
		pixelData[insertOffset + 1] = (byte) (dataLength >> 16);
		pixelData[insertOffset + 2] = (byte) (dataLength >> 8);
		pixelData[insertOffset + 3] = (byte) dataLength;
		// Writes the four chunk type bytes of IDAT.
		pixelData[typeOffset] = 73;
		pixelData[typeOffset + 1] = 68;
		pixelData[typeOffset + 2] = 65;
		pixelData[typeOffset + 3] = 84;
		int zlibOffset = typeOffset + 4;
		int targetOffset = zlibOffset + 7 + 1;
		// Zlib header bytes, then a final stored block header whose LEN is blockLength in
		// little-endian order and NLEN its ones' complement; all rows must fit one stored block,
		// so blockLength must stay below 65536.
		pixelData[zlibOffset] = 120;
		pixelData[zlibOffset + 1] = -38;
		pixelData[zlibOffset + 2] = 1;
		pixelData[zlibOffset + 3] = (byte) blockLength;
		pixelData[zlibOffset + 4] = (byte) (blockLength >> 8);
		pixelData[zlibOffset + 5] = (byte) (65535 - blockLength);
		pixelData[zlibOffset + 6] = (byte) (65535 - blockLength >> 8);
		// Source and output share offsets up to here, so the source index starts on the last pixel
		// of the first row and steps back one pixel at a time, writing each row right to left.
		int index = targetOffset + rowLength - 1 - bytesPerPixel;
		int row = height;
		int sourceOffset = -bytesPerPixel;
		while (--row >= 0) {
			int column = width;
			while (--column >= 0) {
				System.arraycopy(data, index, pixelData, targetOffset, bytesPerPixel);
				targetOffset += bytesPerPixel;
				index += sourceOffset;
			}
			// Writes filter type 0 as the next row's filter byte; the first row's filter byte
			// keeps the array's initial 0, and the byte after the last row is later overwritten by
			// the checksum.
			pixelData[targetOffset] = 0;
			index += expandedRow;
			targetOffset++;
		}
		// Adler-32 over the raw block as zlib defines it: s1 sums the bytes starting from 1, s2
		// sums the running s1, both modulo 65521.
		int blockStart = insertOffset + 4 + 4 + 7;
		int s1 = 1;
		int s2 = 0;
		for (int i = 0; i < blockLength; i++) {
			s1 = (s1 + (pixelData[blockStart + i] & 0xFF)) % 65521;
			s2 = (s2 + s1) % 65521;
		}
		int checksum = (s2 << 16) + s1;
		int checksumOffset = blockStart + blockLength;
		pixelData[checksumOffset] = (byte) (checksum >> 24);
		pixelData[checksumOffset + 1] = (byte) (checksum >> 16);
		pixelData[checksumOffset + 2] = (byte) (checksum >> 8);
		pixelData[checksumOffset + 3] = (byte) checksum;
		// The chunk CRC starts at the type field and covers the 4 type bytes plus the 11 +
		// blockLength data bytes; writeCrc32 stores it right after them.
		int crcOffset = blockStart - 7 - 4;
		writeCrc32(pixelData, crcOffset, 11 + blockLength + 4);
		// Copies whatever follows the source IDAT's Adler-32 and CRC, such as the final chunk, to
		// just after the new CRC.
		System.arraycopy(data, insertOffset + 4 + 4 + 7 + rowLength * height + 4 + 4,
				pixelData, crcOffset + (15 + blockLength + 4),
				data.length - (insertOffset + 4 + 4 + 7 + rowLength * height + 4 + 4));
		return Image.createImage(pixelData, 0, pixelData.length);
	}

	/**
	 * Computes the reflected CRC-32 that PNG uses over buffer[offset, offset + length) and writes
	 * it big-endian into the four following bytes, so the buffer needs that room.
	 */
	public static final void writeCrc32(byte[] buffer, int offset, int length) {
		long result = 4294967295L;
		// The 256-entry table is built once, with polynomial 0xedb88320, and shared by every later
		// call.
		if (!crcTableReady) {
			int n = 256;
			while (--n >= 0) {
				long c = n;
				for (int k = 0; k < 8; k++) {
					if ((c & 1L) == 0L) {
						c >>= 1;
					} else {
						c = 0xedb88320L ^ c >> 1;
					}
				}
				crcTable[n] = (int) c;
			}
			crcTableReady = true;
		}
		for (int n = 0; n < length; n++) {
			result = crcTable[(int) ((result ^ buffer[offset + n] & 0xFF) & 0xff)] & 0xffffffffL
					^ result >> 8;
		}
		long crc = result ^ 0xffffffffL;
		int end = offset + length;
		buffer[end] = (byte) (crc >> 24);
		buffer[end + 1] = (byte) (crc >> 16);
		buffer[end + 2] = (byte) (crc >> 8);
		buffer[end + 3] = (byte) crc;
	}

	public void stopSound() {
		if (soundEnabled) {
			SoundManager.stop2();
		}
	}

	/**
	 * True once the current time passes the latest setTimer deadline; setTimer(-1) makes it true
	 * at once.
	 */
	public final static boolean isTimerExpired() {
		if (screenDeadline < System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	public final static void setTimer(int millis) {
		screenDeadline = System.currentTimeMillis() + millis;
	}

	public final static void openResource(String path) {
		System.gc();
		// path.getClass() is String.class, so a path starting with "/" resolves from the JAR root, as
		// every caller here uses. Any stream still in dataStream is replaced.
		dataStream = new DataInputStream(path.getClass()
				.getResourceAsStream(path));
	}

	/**
	 * Each call starts a new thread running run() on this canvas.
	 */
	public void startThread()
	{
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * A close failure is only printed; with no open stream the resulting NullPointerException is
	 * caught and printed the same way.
	 */
	public final static void closeResource() {
		try {
			dataStream.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		dataStream = null;
		System.gc();
	}

	/**
	 * Returns 0 to bound - 1 for bound > 0: the remainder of nextInt() lies in -(bound-1) to bound-1, and abs
	 * folds it. A bound of 0 throws ArithmeticException.
	 */
	public static int randomBelow(int bound) {
		return (Math.abs(random.nextInt() % bound));
	}

	/**
	 * Sleeps only for positive values, so the fast-forward loop's sleepMillis(-1) returns at once;
	 * interruption is ignored.
	 */
	public final static void sleepMillis(int millis) {
		try {
			if (millis > 0)
				Thread.sleep(millis);
		} catch (Exception e1) {
		}
	}

	public void stopRunning()
	{
		running = false;
	}

	/**
	 * Clears every input flag except keyRepeatCount.
	 */
	public static void resetKeyFlags() {
		keyStar = false;
		keyHash = false;
		keyUp = false;
		keyDown = false;
		keyLeft = false;
		keyRight = false;
		keyFire = false;
		keySoftLeft = false;
		keySoftRight = false;
		lastDigit = -1;
	}

	/**
	 * Reads a 4-byte length and that many image bytes from dataStream and decodes them; an I/O
	 * error is rethrown unchecked through sneakyThrow, so loadAssets' catch abandons the rest of
	 * the current part.
	 */
	public static final Image readImage() {
		try {
			int length = dataStream.readInt();
			byte[] data = new byte[length];
			dataStream.readFully(data);
			return Image.createImage(data, 0, length);
		} catch (Throwable error) {
			throw sneakyThrow(error);
		}
	}

	/**
	 * Same length-prefixed layout as readImage, returning the raw bytes instead of an image.
	 */
	public static final byte[] readByteArray() {
		try {
			byte[] data = new byte[dataStream.readInt()];
			dataStream.readFully(data);
			return data;
		} catch (Throwable error) {
			throw sneakyThrow(error);
		}
	}

	/**
	 * Opens a screen as a fresh visit, showScreen with returning false.
	 */
	public void goToScreen(int screen) {
		showScreen(screen, false);
	}

	/**
	 * Only records the owner and enters state 1; screen size, settings and assets are read by
	 * run(), so nothing loads until startThread starts it.
	 */
	public PokerGameCanvas(PokerMillion2 owner) {
		midlet = owner;
		resetKeyFlags();
		changeState(1);
		splashImage = null;
	}

	/**
	 * Restarts the sound hideNotify marked for resuming: with MMAPI the type in Hand.activeType,
	 * otherwise SoundManager.currentSound.
	 */
	public void showNotify() {
		visible = true;
		if (SoundManager.useMmapi && resumeSound) {
			playSound(Hand.activeType);
			resumeSound = false;
		}
		if (!SoundManager.useMmapi && resumeSound) {
			playSound(SoundManager.currentSound);
			resumeSound = false;
		}
	}

	/**
	 * repaint plus serviceRepaints makes painting synchronous, so paint has finished when this
	 * returns. The first call after showNotify sets the menu screen's dirty to -1, the same
	 * marking every change here uses, so the screen is drawn again after the canvas was hidden.
	 */
	public void flushFrame() {
		if (visible) {
			visible = false;
			if (menuActive) {
				screens[screenId].dirty = -1;
			}
		}
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * Restores the saved game for gameMode into game. Screen 5 offers this only after
	 * showScreen(5) has checked the matching saved flag and sent the player to name entry when it
	 * is false.
	 */
	public void loadGame() {
		byte[] data;
		if (gameMode != 1) {
			data = readRecord("GAME_TOURNAMENT", 0);
		} else {
			data = readRecord("GAME_NORMAL", 0);
		}
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(byteStream);
		this.game.loadState(input);
	}

	/**
	 * Serialises CardTable's static state into the store for gameMode; the saved flag is set only
	 * when writeRecord succeeds and reaches storage at the next saveSettings.
	 */
	public static void saveGame() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		CardTable.saveState(new DataOutputStream(stream));
		byte[] data = stream.toByteArray();
		if (gameMode != 1) {
			if (writeRecord("GAME_TOURNAMENT", 0, data)) {
				tournamentSaved = true;
				return;
			}
		} else if (writeRecord("GAME_NORMAL", 0, data)) {
			normalSaved = true;
		}
	}

	/**
	 * Layout is a count then that many UTF strings. On a read error the error is printed and the
	 * array is returned as far as it was filled, or null when even the count could not be read.
	 */
	public static final String[] readStringArray(String resource) {
		System.gc();
		String[] strings = null;
		openResource(resource);
		try {
			strings = new String[dataStream.readInt()];
			for (int i = 0; i != strings.length; i++)
			{
				strings[i] = dataStream.readUTF();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		closeResource();
		return strings;
	}

	/**
	 * The field order here must match the reader in run() state 1: flags and settings first, then
	 * for each of five rows the three table names, best score, hand, hand name, winnings and four
	 * award bytes. Adding a field means changing both places.
	 */
	public void saveSettings() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteStream);
		try {
			output.writeBoolean(soundEnabled);
			output.writeUTF(playerName);
			output.writeBoolean(normalSaved);
			output.writeBoolean(tournamentSaved);
			output.writeByte(volumeSetting);
			output.writeShort(speedSetting);
			output.writeBoolean(showGameOptions);
			output.writeBoolean(CardTable.autoPlay);
			output.writeBoolean(CardTable.helpEnabled);
			output.writeBoolean(CardTable.adviceEnabled);
			output.writeByte(languageSetting);
			for (int row = 0; row != 5; row++) {
				for (int table = 0; table != 3; table++) {
					output.writeUTF(this.highScoreNames[table][row]);
				}
				output.writeShort(this.bestScores[row]);
				this.highScoreHands[row].save(output);
				output.writeUTF(this.highScoreHandNames[row]);
				output.writeInt(this.bestWinnings[row]);
				for (int award = 0; award != 4; award++) {
					output.writeByte(this.highScoreAwards[row][award]);
				}
			}
		} catch (Exception e1) {
		}
		writeRecord("SETTINGS", 0, byteStream.toByteArray());
	}

	/**
	 * Each record store holds a single record. The store is deleted and recreated on every write,
	 * so the record always gets ID 1 and recordIndex is not used. Returns true only when the record was
	 * added.
	 */
	public static boolean writeRecord(String storeName, int recordIndex, byte[] data) {
		if (recordStoreFull) {
			return false;
		}
		boolean saved = false;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			// Needs twice the data size free, before the old record is deleted. When short, or on
			// any exception, both flags are set. recordStoreFull then makes every later write
			// return at once; only run() clears it, when it starts.
			if (recordStore.getSizeAvailable() < data.length * 2) {
				recordStoreFull = true;
				recordStoreError = true;
				recordStore.closeRecordStore();
				return false;
			}
			recordStore.closeRecordStore();
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception e) {
			}
			recordStore = RecordStore.openRecordStore(storeName, true);
			if (recordStore.getSizeAvailable() >= data.length) {
				saved = true;
				recordStore.addRecord(data, 0, data.length);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			recordStoreFull = true;
			recordStoreError = true;
			saved = false;
		}
		// This close runs on every path that reaches it; if opening failed, recordStore is null
		// and the resulting exception is absorbed here.
		try {
			recordStore.closeRecordStore();
		} catch (Exception ignored) {
		}
		System.gc();
		return saved;
	}

	/**
	 * RMS record IDs start at 1, so index recordIndex reads record recordIndex + 1. With the one-record stores
	 * from writeRecord, only index 0 returns data. Returns null when the store is missing or
	 * unreadable; reading goes on when recordStoreFull is set.
	 */
	public byte[] readRecord(String storeName, int recordIndex) {
		byte[] binaryData = null;
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore(storeName, false);
			if (recordStore.getNumRecords() > recordIndex) {
				binaryData = recordStore.getRecord(recordIndex + 1);
			}
		} catch (Exception e2) {
			binaryData = null;
		}
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
		}
		System.gc();
		return binaryData;
	}

	/**
	 * Only UP and DOWN are cleared on release. Screen 6 and phase 10 keep those two flags across
	 * passes while held, and the release ends that; other flags last until resetKeyFlags.
	 */
	public void keyReleased(int keyCode) {
		int gameAction = this.getGameAction(keyCode);
		switch (gameAction) {
		case UP:
			keyUp = false;
			break;
		case DOWN:
			keyDown = false;
			break;
		}
	}

	/**
	 * Soft keys are matched first by raw code and return early, so they never also set digit or
	 * direction flags.
	 */
	public void keyPressed(int keyCode) {
		if (keyCode == softLeftCode) {
			keySoftLeft = true;
			return;
		}
		if (keyCode == softRightCode) {
			keySoftRight = true;
			return;
		}

		int gameAction = this.getGameAction(keyCode);
		switch (keyCode) {
		case KEY_NUM0:
			lastDigit = 0;
			break;
		case KEY_NUM1:
			lastDigit = 1;
			break;
		case KEY_NUM2:
			lastDigit = 2;
			break;
		case KEY_NUM3:
			lastDigit = 3;
			break;
		case KEY_NUM4:
			lastDigit = 4;
			break;
		case KEY_NUM5:
			lastDigit = 5;
			break;
		case KEY_NUM6:
			lastDigit = 6;
			break;
		case KEY_NUM7:
			lastDigit = 7;
			break;
		case KEY_NUM8:
			lastDigit = 8;
			break;
		case KEY_NUM9:
			lastDigit = 9;
			break;
		}
		switch (keyCode) {
		case KEY_STAR:
			keyStar = true;
			break;
		case KEY_POUND:
			keyHash = true;
			break;
		}
		// Keys 2, 4, 6 and 8 act as arrows and key 5 sets keyFire through the default branch; the
		// game-action switch below can set the same flag again, which changes nothing.
		switch (keyCode) {
		case KEY_NUM2:
			keyUp = true;
			break;
		case KEY_NUM4:
			keyLeft = true;
			break;
		case KEY_NUM6:
			keyRight = true;
			break;
		case KEY_NUM8:
			keyDown = true;
			break;
		default:
			if (lastDigit == 5) {
				keyFire = true;
			}
		}
		switch (gameAction) {
		case FIRE:
			keyFire = true;
			break;
		case UP:
			keyUp = true;
			break;
		case LEFT:
			keyLeft = true;
			break;
		case RIGHT:
			keyRight = true;
			break;
		case DOWN:
			keyDown = true;
			break;
		}
		// Every press marks CardTable.inputReceived and restarts keyRepeatCount, so screen 6 acts
		// on a fresh press at once.
		CardTable.inputReceived = true;
		keyRepeatCount = 0;
	}

	/**
	 * Ignores -1, stays silent when sound is off or during fast-forward in state 2, and passes 0
	 * as SoundManager.play2's second argument for sound 6 and 1 for every other sound.
	 */
	public void playSound(int sound) {
		if (sound != -1 && (screenState != 2 || !CardTable.fastMode) && soundEnabled) {
			if (sound == 6) {
				SoundManager.play2(sound, 0);
				return;
			}
			SoundManager.play2(sound, 1);
		}
	}

	/**
	 * If a sound of type 3, 5, 6 or 7 was playing when the canvas was hidden, resumeSound makes
	 * showNotify start it again. 400 is the MMAPI STARTED state.
	 */
	public void hideNotify() {
		if (soundEnabled) {
			if (SoundManager.useMmapi) {
				int sound = Hand.activeType;
				if ((sound == 7 || sound == 5 || sound == 6 || sound == 3) && Hand.players[sound].getState() == 400) {
					resumeSound = true;
				}
			}
			if (!SoundManager.useMmapi) {
				int sound = SoundManager.currentSound;
				if ((sound == 7 || sound == 5 || sound == 6 || sound == 3) && SoundManager.sounds[sound].getState() == 0) {
					resumeSound = true;
				}
			}
			stopSound();
		}
		// Hiding during play, outside phases 14 and 15, opens screen 7, so the game waits in that
		// menu until its first choice resumes through changeState(2).
		if (!menuActive && this.screenState == 2 && CardTable.phase != 14 && CardTable.phase != 15) {
			goToScreen(7);
			this.flushFrame();
		}
	}

	/**
	 * Switches the canvas-level state, not a menu screen. menuActive is cleared so run() drives the
	 * state, and stage restarts at 0 for that state's one-time setup.
	 */
	public void changeState(int newState) {
		resetKeyFlags();
		this.screenState = newState;
		this.stage = 0;
		this.menuActive = false;
		if (this.screenState == 1) {
		}
		else if (this.screenState == 6) {
			setTimer(4300);
		}
		else if (this.screenState == 7) {
			setTimer(4000);
		}
		else if (this.screenState == 5) {
			// State 5 always runs in normal mode and needs game, so it can be entered only after
			// state 7 has created CardTable.
			gameMode = 1;
			this.game.startRound(false);
			this.game.continueGame(true, false);
		}
		else if (this.screenState == 2) {
			if (soundEnabled) {
				stopSound();
			}
		}
	}

	/**
	 * Builds the card viewer popup. With rootScreenId nonzero, index is a seat and the card is
	 * that seat's code; otherwise index is the card. Card 4 with rootScreenId 0 starts with "5 > "
	 * and textTable[279], and its detail lines use entries 66, 106 and 146.
	 */
	public void showCard(int index) {
		int cardIndex;
		if (rootScreenId != 0) {
			cardIndex = CardTable.seats[index].code;
		} else {
			cardIndex = index;
		}
		// The Unit stays hidden; paint draws its name under the card picture on screen 27.
		popupCard = new Unit(cardIndex, 1, screenCenterX, 0);
		popupCard.visible = false;
		popupCard.posY = CardTable.cardY;
		StringBuffer buf = new StringBuffer();
		if (rootScreenId == 0) {
			buf.append((new StringBuffer()).append(cardIndex + 1).append(" ").toString());
		} else {
			buf.append((new StringBuffer()).append(index).append(" ").toString());
		}
		buf.append((new StringBuffer()).append("> ").append(textTable[275 + cardIndex]).append("\\N \\N").toString());
		buf.append((new StringBuffer()).append(textTable[182]).append(": ").append(textTable[62 + cardIndex]).append("\\N").toString());
		buf.append((new StringBuffer()).append(textTable[183]).append(": ").append(textTable[102 + cardIndex]).append("\\N \\N").toString());
		buf.append(textTable[142 + cardIndex]);
		popupText = new Hand(buf.toString(), null, popupWidth, popupHeight, fontMain);
	}

	/**
	 * Loads one numbered part of the resources. Each part reads fixed files in a fixed order, so
	 * reads must match the file layout exactly; an exception is printed and the rest of that part
	 * is skipped.
	 */
	public void loadAssets(int part) {
		try {
			switch (part) {
			case 0:
				// The intro image is painted once, held 100 ms, then dropped before the outro and
				// splash images are read, so it is never in memory together with them.
				openResource("/g0");
				introImage = readImage();
				flushFrame();
				Thread.sleep(100);
				Thread.yield();
				introImage = null;
				System.gc();
				outroImage = readImage();
				splashImage = readImage();
				closeResource();
				break;
			case 1:
				fontMain = new Hand("/f0", 1);
				System.gc();
				fontSmall = new Hand("/f1", 1);
				System.gc();
				openResource("/g1");
				CardTable.bannerImage = null;
				CardTable.overlayImage = null;
				logoImage = readImage();
				backgroundImages = new Image[dataStream.readByte()];
				System.out.println((new StringBuffer()).append("backgrounds ")
						.append(backgroundImages.length).toString());
				for (int i = 0; i != backgroundImages.length; i++) {
					backgroundImages[i] = readImage();
				}
				shadowImage = null;
				CardTable.pendingAction = 64;
				shadowImage = readImage();
				byte[] imageData = readByteArray();
				bgImageB = Image.createImage(imageData, 0, imageData.length);
				// tileImage is a mirrored copy built from the same PNG bytes as bgImageB.
				// mirrorPngImage writes into a new array, so imageData is left intact.
				tileImage = mirrorPngImage(imageData, 2);
				System.gc();
				titleImage = readImage();
				tabImage = readImage();
				CardTable.tabWidth = tabImage.getWidth();
				// Layout values taken from image sizes; a 40 px tab gives firstX 99 - 20 = 79.
				CardTable.firstX = 99 - (CardTable.tabWidth >> 1);
				CardTable.tabOffset = 87;
				trophyImages = new Image[4];
				for (int i = 0; i != 4; i++) {
					trophyImages[i] = readImage();
				}
				smallIcons = new Image[3];
				for (int i = 0; i != 3; i++) {
					smallIcons[i] = readImage();
				}
				blankIcon = readImage();
				trophyImageHeight = trophyImages[0].getHeight();
				iconHeight = smallIcons[0].getHeight();
				// scrollRange is the first background's width, or 0 when the file holds none, and
				// scrollRatio later becomes 372 minus it.
				if (backgroundImages != null) {
					if (backgroundImages.length > 0) {
						CardTable.scrollRange = backgroundImages[0].getWidth();
					} else {
						CardTable.scrollRange = 0;
					}
				} else {
					CardTable.scrollRange = 0;
				}
				CardTable.boardPadding = bgImageB.getWidth();
				CardTable.tileStep = titleImage.getWidth();
				CardTable.bottomY = 66 + titleImage.getHeight();
				CardTable.bannerImage = readImage();
				CardTable.bonusCount = CardTable.bannerImage.getWidth();
				CardTable.tipImage = readImage();
				CardTable.overlayImage = readImage();
				CardTable.scrollRatio = 372 - CardTable.scrollRange;
				CardTable.infoImage = readImage();
				CardTable.highlightImage = readImage();
				CardTable.dealerBadgeImage = readImage();
				CardTable.arrowLeftImage = readImage();
				CardTable.arrowRightImage = readImage();
				arrowUpImage = readImage();
				arrowDownImage = readImage();
				CardTable.dealCardImages = new Image[dataStream.readByte()];
				for (int i = 0; i != CardTable.dealCardImages.length; i++) {
					CardTable.dealCardImages[i] = readImage();
				}
				tileImages = new Image[2][4];
				for (int i = 0; i != 4; i++) {
					tileImages[0][i] = readImage();
				}
				for (int i = 0; i != 4; i++) {
					tileImages[1][i] = readImage();
				}
				CardTable.chipImage = readImage();
				System.gc();
				softKeyImages = new Image[3];
				for (int i = 0; i != softKeyImages.length; i++) {
					softKeyImages[i] = readImage();
				}
				softKeyImages[0].getHeight();
				softKeyImages[0].getWidth();
				closeResource();
				Hand.cellWidth = tileImages[0][0].getWidth();
				Hand.cellHeight = tileImages[0][0].getHeight();
				CardTable.chipImage.getWidth();
				break;
			// Part 2 leaves /g2 open after the table images; part 3 keeps reading the same stream
			// and closes it, so part 3 must run right after part 2.
			case 2:
				openResource("/pg0");
				CardTable.loadCards(dataStream);
				closeResource();
				openResource("/g2");
				tableImage = readImage();
				tableImages = new Image[4];
				for (int i = 0; i != 4; i++) {
					tableImages[i] = readImage();
				}
				break;
			case 3:
				System.gc();
				// Two sets of 13 images, read set by set.
				gameImages = new Image[2][13];
				for (int i = 0; i != 2; i++) {
					for (int j = 0; j != 13; j++) {
						gameImages[i][j] = readImage();
					}
				}
				closeResource();
				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a menu screen: resets keys, records previousScreenId for back navigation, clears popup
	 * and cursor, and runs that screen's setup. returning is passed to enter(); for screen 22 it also
	 * keeps the current choices.
	 */
	public void showScreen(int screen, boolean returning) {
		resetKeyFlags();
		previousScreenId = screenId;
		if (screenId != -1) {
			Hand previousScreen = screens[screenId];
		}
		screenId = screen;
		cursorIndex = 0;
		if (screen != 11) {
			cursorRow = 0;
		}
		popupText = null;
		System.gc();
		this.menuActive = true;
		Hand.scrollIndex = 0;
		Hand.offsetY = 0;
		Hand.ready = true;

		if (screenId != 20) {
			// A header whose width plus the 5 px margin exceeds 81 px sets Hand.offsetY to the
			// overflow and starts a one-second timer; a 100 px header gives an overflow of 24.
			int titleWidth = 5 + fontSmall.stringWidth(headerTable[screen]);
			if (titleWidth > 81) {
				Hand.offsetY = titleWidth - 81;
				setTimer(1000);
			}
		}

		if (screenId == 7) {
			// In this class rootScreenId is set only to 0 or 7. It is the screen that
			// back from 25 returns to, and nonzero makes screen 27 page seats.
			rootScreenId = 7;
		}
		switch (screenId) {
		// Repositions seat 0 for the tournament summary that paint draws on this screen.
		case 23:
			headerTable[23] = playerName;
			CardTable.seats[0].posX = CardTable.seatXPos(0);
			CardTable.seats[0].posY = CardTable.seatYPos(0);
			this.game.setState(4);
			break;
		case 27:
			showCardImage = true;
			if (rootScreenId == 0) {
				showCard(0);
			} else {
				showCard(1);
			}
			break;
		// Builds the round result: rounds 0 to 3 by number, rounds 4 and 5 by fixed entries, then
		// the placing. A win adds the prize and a closing line for the round, sets up 50 coins for
		// the coin rain and plays sound 5.
		case 24:
			StringBuffer text = new StringBuffer();
			if (roundIndex < 4) {
				text.append((new StringBuffer()).append(textTable[47]).append(" ").append(roundIndex + 1).toString());
			} else if (roundIndex == 4) {
				text.append(textTable[58]);
			} else if (roundIndex == 5) {
				text.append(textTable[48]);
			}
			text.append(" - ");
			switch (CardTable.placement) {
			case 1:
				text.append(textTable[52]);
				break;
			case 2:
				text.append(textTable[53]);
				break;
			case 3:
				text.append(textTable[54]);
				break;
			default:
				text.append((new StringBuffer()).append(textTable[55]).append(" ").append(CardTable.placement).toString());
				break;
			}
			text.append("\\N \\N");
			if (CardTable.placement == 1) {
				text.append((new StringBuffer()).append(textTable[365]).append(" $").append(CardTable.totalBet).toString());
				drawCursorEnabled = false;
			} else {
				text.append((new StringBuffer()).append(textTable[365]).append(" $0").toString());
			}
			text.append((new StringBuffer()).append("\\N").append(this.game.playTimeText).toString());
			if (CardTable.placement == 1) {
				text.append((new StringBuffer()).append("\\N \\N").append(textTable[371 + roundIndex]).toString());
				CardTable.seatX = new short[50];
				CardTable.seatY = new short[50];
				CardTable.chipColors = new int[50];
				for (int coin = 0; coin != 50; coin++) {
					this.game.initCoin(coin);
				}
				playSound(5);
			}
			popupText = new Hand(text.toString(), null, popupWidth, popupHeight, fontMain);
			break;
		// In a tournament, arriving from screen 3 opens the payout table on the current round's
		// row: round index 2 gives row 3.
		case 13:
			if (gameMode == 0 && previousScreenId == 3) {
				cursorRow = roundIndex + 1;
			}
			break;
		// With no saved game for the chosen mode, name entry (screen 6) opens instead, and the
		// return skips screen 5's enter().
		case 5:
			int target = -1;
			if (gameMode == 0 && !tournamentSaved) {
				target = 6;
			}
			if (gameMode == 1 && !normalSaved) {
				target = 6;
			}
			if (target != -1) {
				goToScreen(target);
				return;
			}
			break;
		// Main menu. Without saved settings, each preset hand is refreshed through setChildren and
		// named from textTable 189 plus its rankIndex, the player gets a name built from
		// textTable[247] between dashes, and saveSettings then creates the SETTINGS record.
		case 0:
			drawCursorEnabled = true;
			rootScreenId = 0;
			if (previousScreenId == 16) {
				stopSound();
			}
			if (!hasSavedSettings) {
				for (int i = 0; i != 5; i++) {
					this.highScoreHands[i].setChildren(new Hand[0], 0, 47, false);
					this.highScoreHandNames[i] = textTable[189 + this.highScoreHands[i].rankIndex];
				}
				playerName = (new StringBuffer()).append("-").append(textTable[247]).append("-")
						.toString();
				saveSettings();
			}
			break;
		// Tournament setup: a fresh visit resets the options to the alternative layout's defaults,
		// a return keeps them. The seats are rebuilt with the player alone, and the options are
		// written into the card slot at extraIndex.
		case 22:
			headerTable[22] = playerName;
			if (!returning) {
				optionRank = 0;
				optionSuit = 0;
				optionExtra = 2;
				useAltLayout = true;
				initDone = true;
			}
			CardTable.seats = new Unit[1];
			CardTable.seats[0] = new Unit(playerName, 0, 0,
					CardTable.seatXPos(0), CardTable.seatYPos(0));
			CardTable.cardSuits[CardTable.extraIndex] = (byte) optionRank;
			CardTable.cardValues[CardTable.extraIndex] = (byte) optionSuit;
			CardTable.cardFlags[CardTable.extraIndex] = (byte) optionExtra;
			CardTable.seats[0].classify(CardTable.extraIndex);
			this.game.setState(4);
			CardTable.dealerSeat = 1;
			CardTable.currentSeat = 1;
			tournamentOver = false;
			break;
		// Maps each character of playerName to its alphabet index across the five slots, padding
		// with spaces; a character outside the alphabet leaves that slot's previous index, and
		// characters past the fifth are dropped. cursorRow starts at the stored speedSetting.
		case 6:
			if (gameMode == 0) {
				newTournamentRound = true;
				roundIndex = 0;
			}
			int length = playerName.length();
			for (int slot = 0; slot != nameLetters.length; slot++) {
				String letter;
				if (slot < length) {
					letter = new String((new StringBuffer()).append("").append(playerName.charAt(slot)).toString());
				} else {
					letter = new String(" ");
				}
				for (int letterIndex = 0; letterIndex != alphabet.length; letterIndex++) {
					if (alphabet[letterIndex].compareTo(letter) == 0) {
						nameLetters[slot] = (byte) letterIndex;
						break;
					}
				}
			}
			cursorRow = speedSetting;
			break;
		case 8:
			cursorRow = 0;
			break;
		// Chooses the values shown in the two option rows from soundEnabled and volumeSetting.
		case 1:
			if (soundEnabled) {
				screens[screenId].slots[0] = 6;
			} else {
				screens[screenId].slots[0] = 7;
			}
			switch (volumeSetting) {
			case 0:
				screens[screenId].slots[1] = 18;
				break;
			case 1:
				screens[screenId].slots[1] = 8;
				break;
			case 2:
				screens[screenId].slots[1] = 9;
				break;
			}
			break;
		// Shows the MIDlet-Version application property between two text entries.
		case 4:
			String version = (new StringBuffer()).append(textTable[44]).append(" ")
					.append(midlet.getAppProperty("MIDlet-Version"))
					.append("\\N \\N").append(textTable[49]).toString();
			popupText = new Hand(version, null, popupWidth, popupHeight, fontMain);
			break;
		case 10:
			popupText = new Hand(textTable[206], null, popupWidth, popupHeight, fontMain);
			break;
		case 15:
			popupText = new Hand(textTable[211], null, popupWidth, popupHeight, fontMain);
			break;
		case 30:
			if (hasSavedSettings) {
				// softKeyIcons holds soft-key image indices (left, right) per screen, -1 for
				// none. It is static and changed here, so the choice lasts until the screen is
				// shown again.
				softKeyIcons[30] = new byte[] { 1, -1 };
			} else {
				softKeyIcons[30] = new byte[] { -1, 0 };
			}
			popupText = new Hand(textTable[61], null, popupWidth, popupHeight, fontMain);
			break;
		case 29:
			popupText = new Hand((new StringBuffer()).append("\\c \\N").append(textTable[364]).toString(),
					null, popupWidth, popupHeight, fontMain);
			break;
		// Walkthrough text per step: cursorRow 0 and 1 use entries 212 and 213, later steps
		// continue from 30, so step 3 shows entry 31.
		case 11:
			int textIndex = 212 + cursorRow;
			if (textIndex > 213) {
				textIndex = 30 + (textIndex - 214);
			}
			popupText = new Hand(textTable[textIndex], null, popupWidth, popupHeight, fontMain);
			break;
		case 17:
			popupText = new Hand(textTable[200], null, popupWidth, popupHeight, fontMain);
			break;
		case 21:
			popupText = new Hand(textTable[205], null, popupWidth, popupHeight, fontMain);
			break;
		// Player statistics; each zero divisor is raised to 1 so the percentage divisions below
		// cannot divide by zero.
		case 16:
			StringBuffer stats = new StringBuffer();
			Unit player = CardTable.seats[0];
			int roundPlayed = CardTable.handsPlayed;
			int showdowns = player.showdownCount;
			int flopsSeen = player.flopSeenCount;
			int turns = player.decisionCount;
			if (roundPlayed == 0) {
				roundPlayed = 1;
			}
			if (showdowns == 0) {
				showdowns = 1;
			}
			if (flopsSeen == 0) {
				flopsSeen = 1;
			}
			if (turns == 0) {
				turns = 1;
			}

			int foldPct = player.foldCount * 100 / turns;
			int checkPct = player.checkCount * 100 / turns;
			int betPct = player.betCount * 100 / turns;
			int callPct = player.callCount * 100 / turns;
			int raisePct = player.raiseCount * 100 / turns;
			int reraisePct = player.reraiseCount * 100 / turns;
			int allInPct = player.allInCount * 100 / turns;
			// Truncation can leave the percentages below 100. The remainder goes to the first
			// non-zero entry in this order, and reraisePct never gets it. Three counts of 1 out of 3
			// give 33 each, then foldPct becomes 34.
			int diff = 100 - (foldPct + checkPct + callPct + betPct + raisePct + reraisePct + allInPct);
			if (diff > 0) {
				if (foldPct != 0) {
					foldPct += diff;
				} else if (callPct != 0) {
					callPct += diff;
				} else if (betPct != 0) {
					betPct += diff;
				} else if (raisePct != 0) {
					raisePct += diff;
				} else if (checkPct != 0) {
					checkPct += diff;
				} else if (allInPct != 0) {
					allInPct += diff;
				}
			}
			stats.append((new StringBuffer()).append(textTable[43]).append(" : ").append(CardTable.handsPlayed).toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[210]).append(" ").append(player.winCount * 100 / roundPlayed).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[34]).append(" ").append(player.showdownWinCount * 100 / showdowns).append("%").toString());
			stats.append("\\N");
			// During a hand opened from screen 7 the current hand is counted too: 3 flops over 5
			// finished hands shows 50% instead of 60%.
			if (CardTable.phaseIndex != 0 && previousScreenId == 7) {
				stats.append((new StringBuffer()).append(textTable[39]).append(" ").append(player.flopSeenCount * 100 / (CardTable.handsPlayed + 1)).append("%").toString());
			} else {
				stats.append((new StringBuffer()).append(textTable[39]).append(" ").append(player.flopSeenCount * 100 / roundPlayed).append("%").toString());
			}
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[40]).append(" ").append(player.flopWinCount * 100 / flopsSeen).append("%").toString());
			stats.append("\\N \\N");
			stats.append(textTable[35]);
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[215]).append(" ").append(allInPct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[186]).append(" ").append(foldPct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[185]).append(" ").append(checkPct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[184]).append(" ").append(betPct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[187]).append(" ").append(callPct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[188]).append(" ").append(raisePct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[36]).append(" ").append(reraisePct).append("%").toString());
			stats.append("\\N \\N");
			// When seat 0 is out of the current hand, that hand also joins the divisor of the fold
			// breakdown.
			if (!player.active && CardTable.handsPlayed > 0) {
				roundPlayed++;
			}
			int preflopFoldPct = player.foldPreflopCount * 100 / roundPlayed;
			int flopFoldPct = player.foldFlopCount * 100 / roundPlayed;
			int turnFoldPct = player.foldTurnCount * 100 / roundPlayed;
			int riverFoldPct = player.foldRiverCount * 100 / roundPlayed;
			int showdownPct = player.showdownCount * 100 / roundPlayed;
			// showdownPct cancels, so otherPct is 100 minus the other four figures.
			int otherPct = showdownPct + (100 - (showdownPct + (preflopFoldPct + flopFoldPct + turnFoldPct + riverFoldPct)));
			stats.append(textTable[41]);
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[37]).append(" ").append(preflopFoldPct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[201]).append(" ").append(flopFoldPct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[202]).append(" ").append(turnFoldPct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[203]).append(" ").append(riverFoldPct).append("%").toString());
			stats.append("\\N");
			stats.append((new StringBuffer()).append(textTable[38]).append(" ").append(otherPct).append("%").toString());
			StringBuffer advice = new StringBuffer();
			// Advice appears only after more than four hands and takes the first match: mostly
			// preflop folds, river folds above the win rate, more checks than aggressive actions,
			// or over 25% all-in.
			if (roundPlayed > 4) {
				int tip = -1;
				if (preflopFoldPct > flopFoldPct + turnFoldPct + riverFoldPct + otherPct) {
					tip = 0;
				} else if (riverFoldPct > player.winCount * 100 / roundPlayed) {
					tip = 1;
				} else if (checkPct > betPct + raisePct + allInPct + reraisePct) {
					tip = 2;
				} else if (allInPct > 25) {
					tip = 3;
				}
				if (tip != -1) {
					advice.append((new StringBuffer()).append(textTable[56]).append(" ").append(textTable[367 + tip]).append("\\N \\N").toString());
				}
			}
			popupText = new Hand((new StringBuffer()).append(advice.toString()).append(stats.toString()).toString(), null, popupWidth, popupHeight, fontMain);
			// Opened from screen 7 or 31 outside phase 15, only the left icon shows and back
			// returns there; otherwise only the right icon shows and fire moves on.
			if (CardTable.phase != 15) {
				if (previousScreenId != 7 && previousScreenId != 31) {
					softKeyIcons[16] = new byte[] { -1, 0 };
				} else {
					softKeyIcons[16] = new byte[] { 1, -1 };
				}
			} else {
				softKeyIcons[16] = new byte[] { -1, 0 };
				drawCursorEnabled = false;
			}
			break;
		// Game-over screens. Normal mode drops its saved game and ranks bestScore in table 1;
		// screen 14 in a tournament drops the tournament save. Screen 12 clears the tile grid, and
		// gridSettled with the 3 s timer makes it wait before its first tile; saveSettings stores
		// the changed flags.
		case 12:
		case 14:
			if (gameMode != 1) {
				if (screenId == 14) {
					tournamentSaved = false;
				}
			} else {
				normalSaved = false;
				updateRanking(1, null);
			}
			if (screenId == 12) {
				int column = 0;
				playSound(6);
				for (; column != gridCells.length; column++) {
					for (int row = 0; row != gridCells[column].length; row++) {
						gridCells[column][row] = -1;
					}
				}
			} else {
				playSound(3);
			}
			gridSettled = true;
			setTimer(3000);
			saveSettings();
			if (screenId == 14) {
				CardTable.savedProgress = 0;
			}
			break;
		}
		// enter() runs after the per-screen setup; then screen 27 in seat mode starts its cursor
		// on seat 1 to match showCard(1), and screen 23 starts on the best trophy.
		screens[screenId].enter(returning);
		if (screenId == 27 && rootScreenId != 0) {
			screens[screenId].cursor = 1;
			return;
		}
		if (screenId == 23) {
			screens[screenId].cursor = CardTable.awards[3];
		}
	}

	/**
	 * Paints either the active menu screen with its soft-key icons, scroll arrows and
	 * screen-specific content, or the canvas state: intro, outro, loading bar, plus the table in
	 * states 2 and 5. drawImage anchors are Graphics flag sums: 20 TOP|LEFT, 24 TOP|RIGHT, 36
	 * BOTTOM|LEFT, 40 BOTTOM|RIGHT, 17 TOP|HCENTER, 33 BOTTOM|HCENTER, 3 VCENTER|HCENTER, 6
	 * VCENTER|LEFT, 10 VCENTER|RIGHT.
	 */
	public void paint(Graphics graphics) {
		graphics.setFont(null);
		if (this.menuActive) {
			if (screens[screenId].dirty != -1) {
			}
			screens[screenId].drawScreen(graphics, screenId);
			if (softKeyIcons[screenId][0] != -1) {
				graphics.drawImage(softKeyImages[softKeyIcons[screenId][0]], 1, CardTable.footerY, 36);
			}
			if (softKeyIcons[screenId][1] != -1) {
				graphics.drawImage(softKeyImages[softKeyIcons[screenId][1]], screenWidth - 1, CardTable.footerY, 40);
			}
			// Scroll arrows follow the text position for popups, cursorRow within 0 to 4 on screen
			// 19 and 0 to 6 on screen 13, and 0 to 9 on screen 8.
			if (screens[screenId].showPanel) {
				boolean showDown = false;
				boolean showUp = false;
				if (screenId != 8) {
					if (popupText != null && screenId != 27) {
						if (popupText.lineCount > 0) {
							if (popupText.scrollPos < popupText.lineCount) {
								showDown = true;
							}
							if (popupText.scrollPos > 0) {
								showUp = true;
							}
						}
					} else if (screenId == 19) {
						if (highScoreTable != 0) {
							if (highScoreTable == 2) {
								if (cursorRow > 0) {
									showUp = true;
								}
								if (cursorRow < 4) {
									showDown = true;
								}
							}
						} else {
							if (cursorRow > 0) {
								showUp = true;
							}
							if (cursorRow < 4) {
								showDown = true;
							}
						}
					} else if (screenId == 13) {
						if (cursorRow > 0) {
							showUp = true;
						}
						if (cursorRow < 6) {
							showDown = true;
						}
					}
				} else {
					if (cursorRow > 0) {
						showUp = true;
					}
					if (cursorRow < 9) {
						showDown = true;
					}
				}
				if (showUp) {
					graphics.drawImage(arrowUpImage, CardTable.menuItems, 15, 40);
				}
				if (showDown) {
					graphics.drawImage(arrowDownImage, CardTable.menuItems, 18, 24);
				}
				if (screenId != 24) {
					if (screenId == 27) {
						if (showCardImage) {
							// The clip keeps the card picture above the bottom 18 px soft-key
							// strip.
							graphics.setClip(0, 0, screenWidth, screenHeight - 18);
							graphics.drawImage(bgImageB, screenCenterX, CardTable.cardY, 24);
							graphics.drawImage(tileImage, screenCenterX, CardTable.cardY, 20);
							CardTable.paintTable(graphics, -1, 0);
							int nameY = CardTable.cardY + (bgImageB.getHeight() >> 1);
							fontMain.drawString(graphics, popupCard.name, screenCenterX, nameY, 3);
						}
						// Paging arrows use the same limits as the key handling: seats 1 to
						// seatCount - 1 in seat mode, cards 0 to cardPoolSize - 1 otherwise.
						int cursor = screens[screenId].cursor;
						boolean hasNext = false;
						boolean hasPrevious = false;
						if (rootScreenId != 0) {
							if (cursor > 1) {
								hasPrevious = true;
							}
							if (cursor < CardTable.seatCount - 1) {
								hasNext = true;
							}
						} else {
							if (cursor > 0) {
								hasPrevious = true;
							}
							if (cursor < CardTable.cardPoolSize - 1) {
								hasNext = true;
							}
						}
						int arrowHeight = CardTable.arrowLeftImage.getHeight();
						int arrowWidth = arrowUpImage.getWidth();
						// On a 176 px screen with 7 px arrows, the right arrow starts at x 159 and
						// the left one ends at x 148.
						int rightX = screenWidth - (arrowWidth + 10);
						int leftX = rightX - ((2 << 1) + arrowWidth);
						int arrowY = Hand.panelTop + 5;
						if (hasPrevious) {
							graphics.drawImage(CardTable.arrowLeftImage, leftX, arrowY, 24);
						}
						if (hasNext) {
							graphics.drawImage(CardTable.arrowRightImage, rightX, arrowY, 20);
						}
						if (popupText.lineCount > 0) {
							if (popupText.scrollPos < popupText.lineCount) {
								showDown = true;
							}
							if (popupText.scrollPos > 0) {
								showUp = true;
							}
						}
						// Picture and text are two pages: on the picture a down arrow always
						// shows, on the text an up arrow always shows.
						if (!showCardImage) {
							showUp = true;
						} else {
							showDown = true;
						}
						int scrollX = rightX - 2;
						if (showUp) {
							graphics.drawImage(arrowUpImage, scrollX, arrowY - 0, 40);
						}
						if (showDown) {
							graphics.drawImage(arrowDownImage, scrollX, arrowY + ((0 << 1) + arrowHeight), 24);
						}
					} else if (screenId == 19) {
						// Table 0 shows one best hand per cursorRow, table 2 one tournament entry
						// with its awards, and table 1 all five scores at once.
						if (highScoreTable == 0) {
							int gap = (lineHeight << 1) / 4;
							int height = (lineHeight << 1) + (gap << 1) + 21 >> 1;
							int y = Hand.baseY - height + lineHeight - 2;
							String line = (new StringBuffer()).append(cursorRow + 1).append(". ").append(highScoreNames[0][cursorRow]).toString();
							fontMain.drawString(graphics, line, 22, y, 36);
							y += gap + lineHeight;
							fontMain.drawString(graphics, highScoreHandNames[cursorRow], 22, y, 36);
							highScoreHands[cursorRow].drawHand(graphics, 22, y + gap, true, true);
						} else if (highScoreTable != 1) {
							if (highScoreTable == 2) {
								int height = 0;
								boolean hasTrophy = highScoreAwards[cursorRow][3] != -1;
								if (hasTrophy) {
									height += trophyImageHeight;
								}
								int awardCount = 0;
								for (int i = 0; i != 3; i++) {
									if (highScoreAwards[cursorRow][i] != -1) {
										awardCount++;
									}
								}
								if (awardCount > 0) {
									height += iconHeight + lineHeight;
								}
								// The row number is placed left of x 30 so every name starts at x
								// 30.
								int titleX = 30 - fontMain.stringWidth((new StringBuffer()).append(cursorRow + 1).append(". ").toString());
								int iconX = 30;
								fontMain.drawString(graphics, (new StringBuffer()).append(cursorRow + 1).append(". ").append(highScoreNames[2][cursorRow]).toString(), titleX, 45, 20);
								int y = 45 + (lineHeight * 3 >> 1);
								fontMain.drawString(graphics, CardTable.formatMoney(bestWinnings[cursorRow]), 30, y, 20);
								y += lineHeight << 1;
								if (awardCount > 0) {
									for (int i = 0; i != 3; i++) {
										if (highScoreAwards[cursorRow][i] != -1) {
											graphics.drawImage(smallIcons[i], iconX, y, 20);
											iconX += iconHeight + 2;
										}
									}
									y += lineHeight + iconHeight;
								}
								if (hasTrophy) {
									byte trophy = highScoreAwards[cursorRow][3];
									graphics.drawImage(trophyImages[trophy], 30, y, 20);
								}
							}
						} else {
							int step = lineHeight * 3 / 2;
							int height = step * 5 - (lineHeight >> 1) >> 1;
							int y = Hand.baseY - height;
							int numberWidth = fontMain.stringWidth("3. ");
							for (int i = 0; i != 5; i++) {
								fontMain.drawString(graphics, (new StringBuffer()).append(i + 1).append(".").toString(), 20, y, 20);
								fontMain.drawString(graphics, highScoreNames[1][i], 20 + numberWidth, y, 20);
								fontMain.drawString(graphics, CardTable.formatMoney(bestScores[i]), screenWidth - 20, y, 24);
								y += step;
							}
						}
					} else if (screenId == 8) {
						int gap = lineHeight * 3 / 4;
						int height = lineHeight + gap + 21 >> 1;
						int y = Hand.baseY - height + lineHeight - 2;
						// handExamples is filled so that index i pairs with hand name 189 + 9 - i.
						String line = (new StringBuffer()).append("(").append(cursorRow + 1).append(") ").append(textTable[189 + (9 - cursorRow)]).toString();
						fontMain.drawString(graphics, line, 22, y, 36);
						handExamples[cursorRow].drawHand(graphics, 22, y + gap, true, true);
					} else if (screenId == 23) {
						// Repeats titleImage leftwards from x 23 in steps of boardPadding, the
						// width of bgImageB, beside the mirrored tile image, clipped above infoY.
						int stripX = 23;
						graphics.setClip(0, 0, screenWidth, CardTable.infoY);
						graphics.drawImage(tileImage, 23, CardTable.handY, 20);
						for (; stripX > 0; stripX -= CardTable.boardPadding) {
							graphics.drawImage(titleImage, stripX, CardTable.handY, 24);
						}
						CardTable.paintTable(graphics, 0, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						int trophyHeight = 0;
						int height = 15 + lineHeight * 4 + (lineHeight >> 1);
						boolean hasTrophy = CardTable.awards[3] != -1;
						if (hasTrophy) {
							trophyHeight = 0 + trophyImageHeight;
						}
						// Centres the summary on Hand.baseY by subtracting half the block height,
						// including the trophy when one exists.
						int half = height + (trophyHeight + (iconHeight + lineHeight)) >> 1;
						int centerX = screenWidth * 3 >> 2;
						int y = Hand.baseY - half;
						fontMain.drawString(graphics, textTable[273], centerX, y, 17);
						y += lineHeight * 3 >> 1;
						fontMain.drawString(graphics, CardTable.formatMoney(CardTable.totalWinnings), centerX, y, 17);
						y += lineHeight * 5 >> 1;
						fontMain.drawString(graphics, textTable[274], centerX, y, 17);
						y += lineHeight << 1;
						// Three iconHeight-wide icons with 2 px gaps are centred on centerX; a
						// missing award draws blankIcon in its place.
						int iconX = centerX - (3 * iconHeight + 4 >> 1);
						for (int i = 0; i != 3; i++) {
							if (CardTable.awards[i] != -1) {
								graphics.drawImage(smallIcons[i], iconX, y, 20);
							} else {
								graphics.drawImage(blankIcon, iconX, y, 20);
							}
							iconX += iconHeight + 2;
						}
						y += lineHeight + iconHeight;
						if (hasTrophy) {
							byte best = CardTable.awards[3];
							int cursor = screens[screenId].cursor;
							// Trophy arrows follow the paging limits 0 to awards[3].
							if (cursor > 0) {
								graphics.drawImage(CardTable.arrowLeftImage, centerX - ((trophyImageHeight >> 1) + 2), y + (trophyImageHeight >> 1), 10);
							}
							if (cursor < best) {
								graphics.drawImage(CardTable.arrowRightImage, centerX + (trophyImageHeight >> 1) + 2, y + (trophyImageHeight >> 1), 6);
							}
							graphics.drawImage(trophyImages[cursor], centerX, y, 17);
						}
					} else if (screenId == 22) {
						int stripX = 23;
						graphics.setClip(0, 0, screenWidth, CardTable.infoY);
						graphics.drawImage(tileImage, 23, CardTable.handY, 20);
						for (; stripX > 0; stripX -= CardTable.boardPadding) {
							graphics.drawImage(titleImage, stripX, CardTable.handY, 24);
						}
						CardTable.paintTable(graphics, 0, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						int half = 15 + lineHeight * 4 >> 1;
						int centerX = screenWidth * 3 >> 2;
						int y = Hand.baseY - half;
						int row = 0;
						int arrowGap = fontMain.stringWidth("W");
						while (row != 4) {
							String label;
							if (row != 0) {
								if (row != 1) {
									if (row == 2) {
										// Shown numbers start at 1 in both layouts: the other
										// layout keeps values 12 to 17, so 12 is subtracted, and
										// optionRank 14 shows as 3.
										int value = optionRank + 1;
										if (!useAltLayout) {
											value -= 12;
										}
										label = (new StringBuffer()).append(textTable[255]).append(" ").append(value).toString();
									} else if (optionExtra != -1) {
										// The other layout's extras 3 to 5 share text entries 257
										// to 259 with extras 0 to 2; -1 shows entry 256.
										int textIndex = 257 + optionExtra;
										if (!useAltLayout) {
											textIndex -= 3;
										}
										label = textTable[textIndex];
									} else {
										label = textTable[256];
									}
								} else {
									int value = optionSuit + 1;
									if (!useAltLayout) {
										value -= 12;
									}
									label = (new StringBuffer()).append(textTable[254]).append(" ").append(value).toString();
								}
							} else if (useAltLayout) {
								label = textTable[252];
							} else {
								label = textTable[253];
							}
							fontMain.drawString(graphics, label, centerX, y, 17);
							if (row == screens[screenId].cursor) {
								int halfWidth = fontMain.stringWidth(label) >> 1;
								graphics.drawImage(CardTable.arrowLeftImage, centerX - (halfWidth + arrowGap), y + (lineHeight >> 1), 10);
								graphics.drawImage(CardTable.arrowRightImage, centerX + (halfWidth + arrowGap), y + (lineHeight >> 1), 6);
							}
							row++;
							y += lineHeight + 5;
						}
					} else if (screenId == 6) {
						int x = screenCenterX;
						int y = Hand.baseY - (lineHeight >> 1);
						int charWidth = fontMain.stringWidth("W");
						// The formula reduces to screenCenterX - 2 * charWidth - 8, and slots
						// advance by charWidth + 4; with an 8 px "W" and centre 88 the slots sit
						// at 64, 76, 88, 100 and 112.
						x = x - (charWidth << 1) - 8 + charWidth - ((charWidth << 1) + 0 >> 1);
						for (int i = 0; i != nameLetters.length; i++) {
							String letter = alphabet[nameLetters[i]];
							fontMain.drawString(graphics, letter, x, y, 24);
							if (cursorIndex == i) {
								graphics.drawImage(arrowUpImage, x - 1, y - 3, 33);
								graphics.drawImage(arrowDownImage, x - 1, y + lineHeight + 2, 17);
							}
							x += 4 + charWidth;
						}
					} else if (screenId == 12 || screenId == 14) {
						// Shows the current seat's name, hands played, the win rate from that
						// seat's attack count, and the play time.
						int centerX = screenCenterX;
						int y = Hand.baseY - (lineHeight * 4 + 3 + 3 * 3 >> 1);
						fontMain.drawString(graphics, CardTable.seats[CardTable.currentSeat].name, centerX, y, 17);
						y += lineHeight + (3 << 1);
						fontMain.drawString(graphics,
								(new StringBuffer()).append(textTable[43]).append(" : ").append(CardTable.handsPlayed).toString(),
								centerX, y, 17);
						y += lineHeight + 3;
						fontMain.drawString(graphics, (new StringBuffer()).append(textTable[210]).append(" ")
								.append(CardTable.seats[CardTable.currentSeat].attack * 100 / CardTable.handsPlayed)
								.append("%").toString(), centerX, y, 17);
						y += lineHeight + 3;
						fontMain.drawString(graphics, this.game.playTimeText, centerX, y, 17);
					} else if (screenId == 13) {
						// Row 0 shows basePayouts beside the second tile set; rows 1 to 6 show
						// that round's roundPayouts beside the first set.
						int tileSet;
						if (cursorRow == 0) {
							tileSet = 1;
						} else {
							tileSet = 0;
						}
						int y = Hand.baseY - ((Hand.rowGap << 1) + (lineHeight << 1) + (lineHeight >> 2));
						String title;
						if (cursorRow != 0) {
							title = (new StringBuffer()).append(textTable[46]).append(" ").append(cursorRow).toString();
						} else {
							title = textTable[45];
						}
						fontMain.drawString(graphics, title, 37, y, 6);
						int textY = y + lineHeight;
						int iconY = textY + (lineHeight >> 1);
						for (int i = 0; i != tileImages[tileSet].length; i++) {
							graphics.drawImage(tileImages[tileSet][i], 37, iconY, 6);
							iconY += lineHeight + Hand.rowGap;
						}
						int textX = 37 + (Hand.cellWidth + 22);
						int i = 0;
						while (i != Hand.basePayouts.length) {
							if (tileSet != 1) {
								fontMain.drawString(graphics,
										(new StringBuffer()).append("$").append(Hand.roundPayouts[cursorRow - 1][i]).toString(),
										textX, textY, 20);
							} else {
								fontMain.drawString(graphics,
										(new StringBuffer()).append("$").append(Hand.basePayouts[i]).toString(),
										textX, textY, 20);
							}
							i++;
							textY += lineHeight + Hand.rowGap;
						}
					}
				} else if (CardTable.placement == 1) {
					graphics.setClip(0, 30, screenWidth, screenHeight - 30);
					this.game.drawCoinRain(graphics);
					screens[screenId].dirty = -1;
					graphics.setClip(0, 0, screenWidth, screenHeight);
				}
			}
		} else {
			// Outside menus: state 1 shows the intro on white, state 6 the outro bottom-centred on
			// a solid fill, and state 7 the splash with its progress bar.
			if (this.screenState != 1) {
				if (this.screenState != 6) {
					if (this.screenState == 7) {
						if (splashImage != null) {
							graphics.drawImage(splashImage, 0, 0, 20);
						}
						// Progress bar: side margins of width/28 and a height of half that,
						// filling a quarter per loadProgress step. At 176 px wide the bar is 164 px, with
						// 82 px filled at loadProgress 2.
						int margin = screenWidth / 28;
						int barWidth = screenWidth - (margin << 1);
						int barHeight = margin >> 1;
						int barY = screenHeight - (barHeight + margin - 1);
						int filled = barWidth * this.loadProgress / 4;
						graphics.setColor(16777215);
						graphics.fillRect(margin, barY, filled, barHeight);
					}
				} else if (outroImage != null) {
					graphics.setColor(995688);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(outroImage, screenCenterX, screenHeight, 33);
				}
			} else if (introImage != null) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
				graphics.drawImage(introImage, screenCenterX, screenCenterY, 3);
			}
			// The game table is painted for play and the scripted round.
			if (this.screenState == 2 || this.screenState == 5) {
				this.game.paintScreen(graphics);
			}
		}
	}

	/**
	 * Inserts the current result into the ranking table chosen by table at the first row it strictly beats, shifting
	 * lower rows down and dropping row 5; ties never displace. Table 2 ranks by totalWinnings and
	 * copies the awards, table 1 by bestScore, and table 0 by hand, the only case that uses
	 * hand. Returns true when inserted. With scores 5500, 4250, 3700, 2800, 1650, a bestScore of
	 * 4000 lands at row 2 and 1650 drops out.
	 */
	public boolean updateRanking(int table, Hand hand) {
		for (int row = 0; row < 5; row++) {
			switch (table) {
			case 2:
				if (CardTable.totalWinnings <= this.bestWinnings[row]) {
					continue;
				}
				// Rows shift from the bottom up so no entry is overwritten before it moves; award
				// rows are copied element by element.
				for (int j = 4; j > row; j--) {
					this.highScoreNames[table][j] = this.highScoreNames[table][j - 1];
					this.bestWinnings[j] = this.bestWinnings[j - 1];
					for (int k = 0; k < 4; k++) {
						highScoreAwards[j][k] = highScoreAwards[j - 1][k];
					}
				}
				this.highScoreNames[table][row] = playerName;
				this.bestWinnings[row] = CardTable.totalWinnings;
				for (int k = 0; k < 4; k++) {
					this.highScoreAwards[row][k] = CardTable.awards[k];
				}
				return true;

			case 1:
				if (CardTable.bestScore <= this.bestScores[row]) {
					continue;
				}
				for (int j = 4; j > row; j--) {
					this.highScoreNames[table][j] = this.highScoreNames[table][j - 1];
					this.bestScores[j] = this.bestScores[j - 1];
				}
				this.highScoreNames[table][row] = playerName;
				this.bestScores[row] = (short) CardTable.bestScore;
				return true;

			case 0:
				// A result of 1 from rankAgainst is the strict win the insertion needs; shifted
				// hands move by reference.
				if (hand.rankAgainst(this.highScoreHands[row]) == 1) {
					for (int j = 4; j > row; j--) {
						this.highScoreHands[j] = this.highScoreHands[j - 1];
						this.highScoreNames[table][j] = this.highScoreNames[table][j - 1];
						this.highScoreHandNames[j] = this.highScoreHandNames[j - 1];
					}
					// New Hand objects are built from hand's slot values for the table entry.
					Hand[] cards = new Hand[5];
					for (int k = 0; k != cards.length; k++) {
						cards[k] = new Hand(hand.slots[k], hand.slotExtras[k], true);
					}
					Hand copy = new Hand(cards, 5);
					copy.setChildren(new Hand[0], 0, 40, true);
					this.highScoreHands[row] = copy;
					this.highScoreNames[table][row] = CardTable.seats[0].name;
					this.highScoreHandNames[row] = textTable[189 + hand.rankIndex];
					return true;
				}
				break;
			}
		}
		return false;
	}

	public void run() {
		// loopTimeMS is the target length of one loop pass in ms.
		loopTimeMS = 60;
		tickIntervalMS = 125;
		nextLightMillis = System.currentTimeMillis() + 5000;
		recordStoreFull = false;
		recordStoreError = false;
		running = true;
		long nextTimeMS = 0L;
		while (running) {
			long startTimeMS = System.currentTimeMillis();

			// The light call first runs after 5 s and then every 8 s, setting light 0 to level
			// 100.
			if (nextLightMillis < startTimeMS) {
				nextLightMillis = startTimeMS + 8000;
				DeviceControl.setLights(0, 100);
			}
			try {
				// Each pass paints first and then updates, so a change made in this pass is shown
				// at the start of the next one.
				flushFrame();
				Thread.yield();

				if (!menuActive) {
					// Play and scripted-round handling test startState, so a state entered during
					// this pass is handled from the next pass.
					int startState = screenState;

					// Reads the screen size, then the SETTINGS record in the order saveSettings
					// writes it; a missing or short record leaves hasSavedSettings false, and
					// state 7 fills in defaults.
					if (screenState == 1) {
						if (stage == 0) {
							setTimer(4300);
							screenHeight = this.getHeight();
							screenWidth = this.getWidth();
							screenCenterY = screenHeight >> 1;
							screenCenterX = screenWidth >> 1;
							hasSavedSettings = true;
							byte[] data = readRecord("SETTINGS", 0);
							boolean loaded = false;
							if (data != null) {
								ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
								DataInputStream input = new DataInputStream(byteStream);

								try {
									soundEnabled = input.readBoolean();
									playerName = input.readUTF();
									normalSaved = input.readBoolean();
									tournamentSaved = input.readBoolean();
									volumeSetting = input.readByte();
									speedSetting = input.readShort();
									showGameOptions = input.readBoolean();
									CardTable.autoPlay = input.readBoolean();
									CardTable.helpEnabled = input.readBoolean();
									CardTable.adviceEnabled = input.readBoolean();
									languageSetting = input.readByte();

									this.highScoreNames = new String[3][5];
									this.highScoreHands = new Hand[5];
									this.highScoreHandNames = new String[5];
									this.bestScores = new short[5];
									this.bestWinnings = new int[5];
									this.highScoreAwards = new byte[5][4];
									for (int i = 0; i != 5; i++) {
										for (int j = 0; j != 3; j++) {
											this.highScoreNames[j][i] = input.readUTF();
										}
										this.bestScores[i] = input.readShort();
										this.highScoreHands[i] = new Hand(false, false);
										this.highScoreHands[i].load(input);
										this.highScoreHandNames[i] = input.readUTF();
										this.bestWinnings[i] = input.readInt();
										for (int j = 0; j != 4; j++) {
											this.highScoreAwards[i][j] = input.readByte();
										}
									}
									loaded = true;
								} catch (Exception exception) {
									loaded = false;
									exception.printStackTrace();
								}
							}
							if (!loaded) {
								hasSavedSettings = false;
							}
							loadAssets(0);
							stage++;
						}
						// Stage 1 waits for the 4300 ms set at stage 0, so the intro loading time
						// counts toward it.
						if (stage == 1 && isTimerExpired()) {
							changeState(6);
						}
					}
					// Paints the outro, drops its reference and loads part 1; changeState(6) set
					// the 4300 ms wait before loading began, so loading time counts toward it.
					if (screenState == 6) {
						if (stage == 0) {
							flushFrame();
							outroImage = null;
							System.gc();
							loadAssets(1);
							stage++;
						}
						if (stage == 1 && isTimerExpired()) {
							changeState(7);
						}
					}
					update: {
						// Loads everything else in one pass, updating the progress bar between
						// steps, then waits out the 4000 ms from changeState(7).
						if (screenState == 7) {
							if (stage == 0) {
								flushFrame();
								splashImage = null;
								System.gc();
								loadAssets(2);
								// loadProgress counts loading quarters for the splash progress bar drawn
								// in paint(). flushFrame shows the bar after each step.
								loadProgress = 1;
								flushFrame();
								loadAssets(3);
								loadProgress = 2;
								flushFrame();
								// Sound data comes from one of two files, chosen by
								// SoundManager.useMmapi.
								if (SoundManager.useMmapi) {
									openResource("/sm.dat");
								}
								if (!SoundManager.useMmapi) {
									openResource("/sn.dat");
								}
								if (SoundManager.useMmapi) {
									SoundManager.load(dataStream);
								}
								if (!SoundManager.useMmapi) {
									SoundManager.loadSounds(dataStream);
								}
								closeResource();
								Thread.yield();
								if (hasSavedSettings && soundEnabled) {
									playSound(7);
								}
								loadProgress = 3;
								flushFrame();
								softLeftCode = -6;
								softRightCode = -7;
								lineHeight = fontMain.dirty;
								loadProgress = 3;
								flushFrame();

								// /languages.dat provides a first textTable; a language choice on
								// screen 20 replaces it.
								textTable = readStringArray("/languages.dat");
								System.gc();
								this.game = new CardTable(this);
								openResource("/pd");
								this.game.loadDeckState(dataStream);
								closeResource();
								Unit.table = this.game;
								Hand.configure(fontMain, 6645093, 11053479, 1);
								// Every id 0 to 31 gets a Hand, because paint and the key handler
								// index screens[screenId] without null checks.
								screens = new Hand[32];
								screens[0] = new Hand(new byte[] { 0, 42, 22, 1, 2, 3 });
								screens[2] = new Hand(new byte[] { 29, 14, 10, 12, 16 });
								screens[3] = new Hand(new byte[] { 59, 12, 14, 16, 10 });
								screens[4] = new Hand(false);
								screens[6] = new Hand(false);
								screens[7] = new Hand(new byte[] { 13, 60, 42, 22, 1, 15 });
								screens[5] = new Hand(new byte[] { 4, 5 });
								screens[8] = new Hand(false);
								screens[10] = new Hand(false);
								screens[1] = new Hand(new byte[] { -1, -1 });
								screens[9] = new Hand(false);
								screens[11] = new Hand(false);
								screens[12] = new Hand(false);
								screens[13] = new Hand(false);
								screens[14] = new Hand(false);
								screens[15] = new Hand(false);
								screens[16] = new Hand(false);
								screens[17] = new Hand(false);
								screens[18] = new Hand(new byte[] { 45, 46 });
								screens[19] = new Hand(false);
								screens[20] = new Hand(new byte[] { 0, 1, 2, 3, 4 });
								screens[21] = new Hand(false);
								screens[22] = new Hand(false);
								screens[23] = new Hand(false);
								screens[24] = new Hand(false);
								screens[25] = new Hand(new byte[] { 21, 45, 46 });
								screens[26] = new Hand(new byte[] { 23, 24, 25, -1, 28 });
								screens[27] = new Hand(false);
								screens[28] = new Hand(new byte[] { 6, 7 });
								screens[29] = new Hand(false);
								screens[30] = new Hand(false);
								screens[31] = new Hand(new byte[] { 17, 29 });

								System.gc();
								gridSize = 10;
								popupTopY = 35;
								// The popup area and the screen 12 grid share this geometry: a 176
								// px screen gives popupWidth 156, and with 12 px cells the grid
								// has 13 columns.
								popupWidth = screenWidth - 20;
								popupHeight = Hand.panelBottom - 30 - 10;
								int columns = popupWidth / Hand.cellWidth;
								int rows = popupHeight / Hand.cellHeight;
								gridFloorY = popupTopY + popupHeight;
								gridCells = new byte[columns][rows];
								System.gc();
								handExamples = new Hand[10];
								handExamples[9] = new Hand(new Hand[] { new Hand(0, 10), new Hand(3, 7),
										new Hand(1, 4), new Hand(2, 1), new Hand(0, 0) }, 5);
								handExamples[8] = new Hand(new Hand[] { new Hand(1, 9), new Hand(2, 9),
										new Hand(3, 6), new Hand(2, 4), new Hand(1, 1) }, 5);
								handExamples[7] = new Hand(new Hand[] { new Hand(0, 11), new Hand(3, 11),
										new Hand(1, 1), new Hand(2, 1), new Hand(0, 5) }, 5);
								handExamples[6] = new Hand(new Hand[] { new Hand(1, 4), new Hand(2, 4),
										new Hand(3, 4), new Hand(2, 12), new Hand(1, 8) }, 5);
								handExamples[5] = new Hand(new Hand[] { new Hand(0, 11), new Hand(3, 10),
										new Hand(1, 9), new Hand(2, 8), new Hand(0, 7) }, 5);
								handExamples[4] = new Hand(new Hand[] { new Hand(1, 10), new Hand(1, 8),
										new Hand(1, 6), new Hand(1, 5), new Hand(1, 0) }, 5);
								handExamples[3] = new Hand(new Hand[] { new Hand(1, 9), new Hand(2, 9),
										new Hand(3, 9), new Hand(2, 5), new Hand(1, 5) }, 5);
								handExamples[2] = new Hand(new Hand[] { new Hand(1, 7), new Hand(2, 7),
										new Hand(3, 7), new Hand(0, 7), new Hand(1, 12) }, 5);
								handExamples[1] = new Hand(new Hand[] { new Hand(0, 10), new Hand(0, 9),
										new Hand(0, 8), new Hand(0, 7), new Hand(0, 6) }, 5);
								handExamples[0] = new Hand(new Hand[] { new Hand(1, 12), new Hand(1, 11),
										new Hand(1, 10), new Hand(1, 9), new Hand(1, 8) }, 5);
								alphabet = new String[29];
								char letter = 'A';
								int index = 0;
								while (index != 26) {
									alphabet[index] = (new StringBuffer()).append("").append(letter).toString();
									index++;
									letter++;
								}
								alphabet[26] = " ";
								alphabet[27] = ".";
								alphabet[28] = "-";
								nameLetters = new byte[5];

								firstRun = false;
								// First run: default settings and the three ranking tables, with
								// five preset hands and scores from 5500 down to 1650.
								if (!hasSavedSettings) {
									System.gc();
									soundEnabled = true;
									normalSaved = false;
									tournamentSaved = false;
									firstRun = true;
									volumeSetting = 2;
									speedSetting = 2;
									highScoreNames = new String[3][5];
									bestScores = new short[5];
									bestScores[0] = 5500;
									bestScores[1] = 4250;
									bestScores[2] = 3700;
									bestScores[3] = 2800;
									bestScores[4] = 1650;
									highScoreHandNames = new String[5];
									CardTable.phaseIndex = 0;
									highScoreHands = new Hand[5];
									highScoreHands[0] = new Hand(new Hand[] { new Hand(0, 8, true), new Hand(3, 8, true),
											new Hand(1, 8, true), new Hand(2, 1, true), new Hand(0, 1, true) }, 5);
									highScoreHands[1] = new Hand(new Hand[] { new Hand(0, 9, true), new Hand(0, 6, true),
											new Hand(0, 5, true), new Hand(0, 2, true), new Hand(0, 0, true) }, 5);
									highScoreHands[2] = new Hand(new Hand[] { new Hand(0, 7, true), new Hand(3, 6, true),
											new Hand(1, 5, true), new Hand(2, 4, true), new Hand(0, 3, true) }, 5);
									highScoreHands[3] = new Hand(new Hand[] { new Hand(1, 10, true), new Hand(2, 10, true),
											new Hand(3, 10, true), new Hand(2, 4, true), new Hand(1, 0, true) }, 5);
									highScoreHands[4] = new Hand(new Hand[] { new Hand(0, 6, true), new Hand(3, 6, true),
											new Hand(1, 6, true), new Hand(2, 11, true), new Hand(0, 2, true) }, 5);
									int table = 0;
									highScoreAwards = new byte[5][4];
									bestWinnings = new int[5];
									while (table != 3) {
										if (table == 2) {
											highScoreNames[table][0] = new String("---");
											highScoreNames[table][1] = new String("---");
											highScoreNames[table][2] = new String("---");
											highScoreNames[table][3] = new String("---");
											highScoreNames[table][4] = new String("---");
										} else {
											highScoreNames[table][0] = new String("ACE");
											highScoreNames[table][1] = new String("KING");
											highScoreNames[table][2] = new String("QUEEN");
											highScoreNames[table][3] = new String("JACK");
											highScoreNames[table][4] = new String("JOKER");
										}
										table++;
									}
									for (int row = 0; row != 5; row++) {
										bestWinnings[row] = 0;
										highScoreAwards[row] = new byte[] { -1, -1, -1, -1 };
									}
									showGameOptions = false;
									CardTable.autoPlay = false;
									CardTable.helpEnabled = false;
									CardTable.adviceEnabled = false;
									languageSetting = 0;
								}
								loadProgress = 4;
								flushFrame();
								splashImage = null;
								System.gc();
								stage++;
							}
							if (stage == 1 && isTimerExpired()) {
								System.gc();
								// screenId -1 makes showScreen record previousScreenId as -1 and
								// skip the previous-screen lookup.
								screenId = -1;
								goToScreen(20);
								break update;
							}
						}
						// Phase 2 leaves play: normal mode shows screen 14, and a tournament shows
						// the round result on 24, or enters phase 15 after winning round 5.
						if (startState == 2) {
							if (CardTable.phase != 2) {
								// Soft left depends on phase: in phase 10 it restarts at phase 0
								// with a 12 s deadline, in phase 14 with phaseDetail 7 it drops
								// cached images and opens the main menu, and elsewhere, once seat
								// 0 is out of the hand, it fast-forwards.
								if (keySoftLeft && screenState != 5) {
									if (CardTable.phase != 10) {
										if (CardTable.phase != 14) {
											if (!CardTable.seats[0].active) {
												CardTable.fastMode = true;
												// Fast-forward: with the timer in the past and no
												// sleep, update() runs back to back until phase 8 or
												// 7. fastMode also mutes sounds in playSound.
												// The loop exits only once update() reaches one of
												// those phases.
												while (CardTable.phase != 8 && CardTable.phase != 7) {
													setTimer(-1);
													sleepMillis(-1);
													this.game.update();
												}
												CardTable.fastMode = false;
											}
										} else if (CardTable.phaseDetail == 7) {
											CardTable.cachedPanel = null;
											CardTable.cachedOverlay = null;
											System.gc();
											goToScreen(0);
										}
									} else {
										CardTable.phase = 0;
										this.game.phaseDeadline = System.currentTimeMillis() + 12000;
									}
									keySoftLeft = false;
								} else if (!keySoftRight && !keyFire) {
									this.game.update();
								} else {
									// Fire or soft right in phase 10 resumes from phase 0 with
									// resumePhase 10 and updates at once.
									if (CardTable.phase == 10) {
										keySoftRight = false;
										keyFire = false;
										CardTable.resumePhase = 10;
										CardTable.phase = 0;
										this.game.resumed = true;
										this.game.update();
										break update;
									}
									// Soft right opens screen 7 and adds the elapsed time to
									// playTime; resuming from screen 7 resets playStartTime.
									if (keySoftRight && CardTable.phase != 14 && CardTable.phase != 15) {
										CardTable.playTime = CardTable.playTime
												+ (System.currentTimeMillis() - CardTable.playStartTime);
										goToScreen(7);
									} else {
										this.game.update();
									}
								}
							} else if (gameMode != 1) {
								if (roundIndex == 5 && CardTable.placement == 1) {
									this.game.setState(15);
								} else {
									goToScreen(24);
								}
							} else {
								goToScreen(14);
							}
						}
						// Scripted round: a phase 10 prompt is handled as in play; then the step
						// in cursorRow waits for its phase, steps 1 to 3 pause 800 ms so the table
						// stays visible, and the step advances and shows the next text on screen
						// 11. Step 5 returns to screen 2 once the round ends.
						if (startState == 5) {
							if (CardTable.phase == 10) {
								if (keySoftRight || keyFire) {
									keySoftRight = false;
									keyFire = false;
									CardTable.resumePhase = 10;
									CardTable.phase = 0;
									this.game.resumed = true;
									this.game.update();
									break update;
								}
								if (keySoftLeft) {
									CardTable.phase = 0;
									this.game.phaseDeadline = System.currentTimeMillis() + 12000;
									keySoftLeft = false;
									break update;
								}
							}
							keySoftRight = false;
							this.game.update();
							switch (cursorRow) {
							case 0:
								if (CardTable.phase == 0) {
									cursorRow++;
									goToScreen(11);
								}
								break;
							case 1:
								if (CardTable.phaseIndex == 1 && CardTable.phase == 5) {
									flushFrame();
									sleepMillis(800);
									cursorRow++;
									goToScreen(11);
								}
								break;
							case 2:
								if (CardTable.phaseIndex == 2 && CardTable.phase == 5) {
									flushFrame();
									sleepMillis(800);
									cursorRow++;
									goToScreen(11);
								}
								break;
							case 3:
								if (CardTable.phaseIndex == 3 && CardTable.phase == 5) {
									flushFrame();
									sleepMillis(800);
									cursorRow++;
									goToScreen(11);
								}
								break;
							case 4:
								if (CardTable.phase == 8 || CardTable.phase == 7) {
									cursorRow++;
									goToScreen(11);
								}
								break;
							case 5:
								if (CardTable.phaseIndex == 0 || CardTable.phase == 2) {
									cursorRow++;
									showScreen(2, true);
								}
								break;
							}
						}
					}
					// Flags are cleared after each pass, except up and down held in phase 10,
					// which persist until released.
					if (CardTable.phase != 10 || !keyUp && !keyDown) {
						resetKeyFlags();
					}
				} else {
					int currentScreen = screenId;

					// Up and down reach the screen's own handler first; the per-screen code below
					// may also act on them.
					if (keyUp) {
						screens[currentScreen].onKey(true);
					} else if (keyDown) {
						screens[currentScreen].onKey(false);
					}
					// Without fire or soft right, soft left means back; otherwise the keys edit
					// the current screen.
					if (!keyFire && !keySoftRight) {
						if (!keySoftLeft) {
							switch (screenId) {
							// Trophy paging, limited to 0 to awards[3] and only when a trophy
							// exists.
							case 23: {
								byte best = CardTable.awards[3];
								if (best != -1) {
									Hand screen = screens[screenId];
									int cursor = screen.cursor;
									if (keyRight) {
										if (++cursor > best) {
											cursor = best;
										}
										screen.dirty = -1;
									} else if (keyLeft) {
										if (--cursor < 0) {
											cursor = 0;
										}
										screen.dirty = -1;
									}
									screen.cursor = cursor;
								}
								break;
							}
							case 27: {
								int cursor = screens[screenId].cursor;
								int newCursor;
								// When rootScreenId is 7 the viewer pages seats 1 to seatCount - 1 and
								// shows each seat's card code. Otherwise it pages cards 0 to
								// cardPoolSize - 1.
								if (keyLeft) {
									newCursor = cursor - 1;
									if (rootScreenId != 0) {
										if (newCursor < 1) {
											newCursor = 1;
										}
									} else if (newCursor < 0) {
										newCursor = 0;
									}
								} else if (keyRight) {
									newCursor = cursor + 1;
									if (rootScreenId != 0) {
										if (newCursor == CardTable.seatCount) {
											newCursor = CardTable.seatCount - 1;
										}
									} else if (newCursor == CardTable.cardPoolSize) {
										newCursor = CardTable.cardPoolSize - 1;
									}
								} else {
									newCursor = cursor;
								}
								if (cursor != newCursor) {
									showCard(newCursor);
									screens[screenId].cursor = newCursor;
									screens[screenId].dirty = -1;
								}
								break;
							}
							// Rows wrap 0 to 3. Row 0 swaps the two layouts and resets their
							// ranges, rows 1 and 2 cycle values within the layout's range, and row
							// 3 cycles the extra through -1 as an added position. Any arrow writes
							// the options into the extraIndex card slot and marks the screen
							// dirty.
							case 22: {
								int row = screens[screenId].cursor;
								if (keyUp) {
									if (--row < 0) {
										row = 3;
									}
									screens[screenId].cursor = row;
								} else if (keyDown) {
									if (++row == 4) {
										row = 0;
									}
									screens[screenId].cursor = row;
								} else if (row == 0) {
									if (keyLeft || keyRight) {
										useAltLayout = !useAltLayout;
										if (!useAltLayout) {
											optionRank = 12;
											optionSuit = 12;
											optionExtra = 5;
										} else {
											optionRank = 0;
											optionSuit = 0;
											optionExtra = 2;
										}
										// optionIcon comes from the first pool card whose value
										// equals optionSuit; with no match it keeps its old value.
										for (int i = 0; i != CardTable.cardPoolSize; i++) {
											if (CardTable.cardValues[i] == optionSuit) {
												optionIcon = CardTable.cardIcons[i];
												break;
											}
										}
									}
								} else if (row == 1) {
									int first;
									int limit;
									if (useAltLayout) {
										first = 0;
										limit = 12;
									} else {
										limit = 18;
										first = 12;
									}
									int previous = optionSuit;
									if (keyRight) {
										optionSuit++;
										if (optionSuit == limit) {
											optionSuit = first;
										}
									} else if (keyLeft) {
										optionSuit--;
										if (optionSuit < first) {
											optionSuit = limit - 1;
										}
									}
									if (previous != optionSuit) {
										for (int i = 0; i != CardTable.cardPoolSize; i++) {
											if (CardTable.cardValues[i] == optionSuit) {
												optionIcon = CardTable.cardIcons[i];
												break;
											}
										}
									}
								} else if (row == 2) {
									int first;
									int limit;
									if (useAltLayout) {
										first = 0;
										limit = 12;
									} else {
										limit = 18;
										first = 12;
									}
									if (keyRight) {
										optionRank++;
										if (optionRank == limit) {
											optionRank = first;
										}
									} else if (keyLeft) {
										optionRank--;
										if (optionRank < first) {
											optionRank = limit - 1;
										}
									}
								} else if (row == 3) {
									// In the alternative layout right runs 0, 1, 2, -1, 0 and in
									// the other 3, 4, 5, -1, 3; left runs the same cycle
									// backwards.
									int limit;
									int first;
									if (useAltLayout) {
										limit = 3;
										first = 0;
									} else {
										first = 3;
										limit = 6;
									}
									if (keyRight) {
										if (optionExtra != -1) {
											optionExtra++;
											if (optionExtra == limit) {
												optionExtra = -1;
											}
										} else {
											optionExtra = first;
										}
									} else if (keyLeft) {
										if (optionExtra != -1) {
											optionExtra--;
											if (optionExtra < first) {
												optionExtra = -1;
											}
										} else {
											optionExtra = limit - 1;
										}
									}
								}
								if (keyUp || keyDown || keyRight || keyLeft) {
									CardTable.cardSuits[CardTable.extraIndex] = (byte) optionRank;
									CardTable.cardValues[CardTable.extraIndex] = (byte) optionSuit;
									CardTable.cardIcons[CardTable.extraIndex] = (byte) optionIcon;
									CardTable.cardFlags[CardTable.extraIndex] = (byte) optionExtra;
									screens[screenId].dirty = -1;
								}
								break;
							}
							case 13:
								if (keyUp) {
									cursorRow--;
									if (cursorRow < 0) {
										cursorRow = 0;
									}
									screens[screenId].dirty = -1;
								} else if (keyDown) {
									cursorRow++;
									if (cursorRow > 6) {
										cursorRow = 6;
									}
									screens[screenId].dirty = -1;
								}
								break;
							// A held up or down changes the letter on the first pass and then
							// every fourth pass, since keyRepeatCount runs 0 to 3; at the 60 ms
							// loop that is one change per 240 ms. Down moves forward through the
							// alphabet, up backward, both wrapping; left and right move the slot,
							// clamped to 0 to 4.
							case 6:
								if (keyRepeatCount == 0) {
									if (keyDown) {
										nameLetters[cursorIndex]++;
										if (nameLetters[cursorIndex] >= alphabet.length) {
											nameLetters[cursorIndex] = 0;
										}
										screens[screenId].dirty = -1;
									} else if (keyUp) {
										nameLetters[cursorIndex]--;
										if (nameLetters[cursorIndex] < 0) {
											nameLetters[cursorIndex] = (byte) (alphabet.length - 1);
										}
										screens[screenId].dirty = -1;
									}
								}
								keyRepeatCount++;
								if (keyRepeatCount > 3) {
									keyRepeatCount = 0;
								}
								if (keyRight) {
									int lastSlot = nameLetters.length - 1;
									cursorIndex++;
									if (cursorIndex > lastSlot) {
										cursorIndex = lastSlot;
									}
									screens[screenId].dirty = -1;
								} else if (keyLeft) {
									cursorIndex--;
									if (cursorIndex < 0) {
										cursorIndex = 0;
									}
									screens[screenId].dirty = -1;
								}
								break;
							case 8:
								if (keyUp) {
									cursorRow--;
									if (cursorRow < 0) {
										cursorRow = 0;
									}
									screens[screenId].dirty = -1;
								}
								if (keyDown) {
									cursorRow++;
									if (cursorRow > 9) {
										cursorRow = 9;
									}
									screens[screenId].dirty = -1;
								}
								break;
							case 19:
								if (highScoreTable != 1) {
									if (keyUp) {
										cursorRow--;
										if (cursorRow < 0) {
											cursorRow = 0;
										}
										screens[screenId].dirty = -1;
									}
									if (keyDown) {
										cursorRow++;
										if (cursorRow == 5) {
											cursorRow = 4;
										}
										screens[screenId].dirty = -1;
									}
								}
								break;
							// Falling tile: cursorRow is its y, and fallSpeed grows by 1 each
							// pass. It lands on the first empty row of its column and bounces back
							// at a third of its speed, settling once that is 1: a hit at 30 gives
							// -10, a later hit at 10 gives -3, one at 3 gives -1. A full column
							// clears the grid and waits 3 s; otherwise the next tile follows after
							// 125 ms.
							case 12:
								if (!gridSettled) {
									int landingY = 0;
									cursorRow += fallSpeed;
									fallSpeed++;
									int landingRow = 0;
									for (int row = 0; row != gridCells[cursorIndex].length; row++) {
										if (gridCells[cursorIndex][row] == -1) {
											landingY = gridFloorY - row * Hand.cellHeight;
											landingRow = row;
											break;
										}
									}
									if (cursorRow > landingY) {
										cursorRow = landingY;
										fallSpeed = -(fallSpeed / 3);
										if (Math.abs(fallSpeed) == 1) {
											gridCells[cursorIndex][landingRow] = (byte) tileIndex;
											gridSettled = true;
											if (landingRow + 1 == gridCells[cursorIndex].length) {
												for (int column = 0; column != gridCells.length; column++) {
													for (int row = 0; row != gridCells[column].length; row++) {
														gridCells[column][row] = -1;
													}
												}
												setTimer(3000);
											} else {
												setTimer(125);
											}
										}
									}
									screens[screenId].dirty = -1;
								} else if (isTimerExpired()) {
									fallSpeed = Hand.cellHeight * 2;
									gridSettled = false;
									cursorIndex = randomBelow(gridCells.length);
									cursorRow = popupTopY + Hand.cellHeight;
									tileIndex = randomBelow(tileImages[0].length);
								}
								break;
							}
							// Down from the picture switches to the text and is consumed, so the
							// text does not also scroll this pass; up returns to the picture only
							// from the top of the text.
							if (currentScreen == 27) {
								if (keyUp) {
									if (!showCardImage && popupText.scrollPos == 0) {
										showCardImage = true;
										screens[screenId].dirty = -1;
									}
								} else if (keyDown && showCardImage) {
									showCardImage = false;
									keyDown = false;
									screens[screenId].dirty = -1;
								}
							}
							if (popupText != null) {
								if (keyDown) {
									popupText.scroll(2);
									screens[screenId].dirty = -1;
								}
								if (keyUp) {
									popupText.scroll(1);
									screens[screenId].dirty = -1;
								}
							}
						} else {
							// Back targets: most viewers return to previousScreenId; the name
							// screen goes to the continue screen when a save exists and to mode
							// selection otherwise; screen 7 resumes play; screen 30 closes only
							// when settings exist.
							switch (screenId) {
							case 29:
								showScreen(0, true);
								break;
							case 1:
							case 22:
							case 4:
							case 8:
							case 9:
							case 10:
							case 13:
							case 17:
							case 19:
							case 26:
							case 27:
								showScreen(previousScreenId, true);
								break;
							case 2:
								showScreen(0, true);
								break;
							case 3:
								showScreen(7, true);
								break;
							case 5:
								showScreen(18, true);
								break;
							case 21:
								goToScreen(5);
								break;
							case 6:
								if (gameMode == 1) {
									if (!normalSaved) {
										showScreen(18, true);
									} else {
										showScreen(5, true);
									}
								} else if (tournamentSaved) {
									showScreen(5, true);
								} else {
									showScreen(18, true);
								}
								break;
							case 7:
								changeState(2);
								CardTable.playStartTime = System.currentTimeMillis();
								break;
							case 11:
								showScreen(2, true);
								break;
							case 15:
								goToScreen(0);
								break;
							case 16:
								if (CardTable.phase != 15) {
									if (previousScreenId == 7) {
										goToScreen(7);
									} else if (previousScreenId == 31) {
										goToScreen(31);
									}
								}
								break;
							case 18:
								showScreen(0, false);
								break;
							case 25:
								showScreen(rootScreenId, true);
								break;
							case 31:
								goToScreen(7);
								break;
							case 30:
								if (hasSavedSettings) {
									showScreen(previousScreenId, true);
								}
								break;
							}
						}
					} else {
						int choice = screens[currentScreen].cursor;
						switch (screenId) {
						// Confirming the first-run screen marks settings as present and starts
						// play, or keeps the scripted round when in state 5, from phase 1.
						case 30:
							if (!hasSavedSettings) {
								hasSavedSettings = true;
								if (screenState != 5) {
									changeState(2);
								} else {
									changeState(5);
								}
								CardTable.phase = 1;
							}
							break;
						case 31:
							if (choice == 0) {
								goToScreen(16);
							} else if (choice == 1) {
								goToScreen(27);
							}
							break;
						// Quitting saves settings before the MIDlet exits.
						case 29:
							saveSettings();
							midlet.quit();
							break;
						case 28:
							soundEnabled = choice == 0;
							if (soundEnabled) {
								playSound(7);
							}
							goToScreen(0);
							break;
						// Starting a tournament clears the winnings and awards before play begins.
						case 22:
							CardTable.totalWinnings = 0;
							CardTable.awards = new byte[] { -1, -1, -1, -1 };
							this.game.setState(14);
							changeState(2);
							break;
						// In a tournament a first place advances roundIndex and flags a new round,
						// while any other placing ends the tournament; every case continues to the
						// statistics screen.
						case 24:
							if (gameMode == 0) {
								if (CardTable.placement != 1) {
									tournamentOver = true;
								} else {
									roundIndex++;
									newTournamentRound = true;
									tournamentOver = false;
								}
							}
							goToScreen(16);
							break;
						case 25:
							highScoreTable = choice;
							goToScreen(19);
							break;
						case 0:
							switch (choice) {
							case 0:
								goToScreen(18);
								break;
							case 1:
								goToScreen(1);
								break;
							case 2:
								goToScreen(25);
								break;
							case 3:
								goToScreen(2);
								break;
							case 4:
								goToScreen(4);
								break;
							case 5:
								goToScreen(29);
								break;
							}
							break;
						case 12:
							goToScreen(16);
							break;
						// Choice 0 selects normal mode (1), choice 1 the tournament (0).
						case 18:
							if (choice == 0) {
								gameMode = 1;
							} else if (choice == 1) {
								gameMode = 0;
							}
							showScreen(5, false);
							break;
						// Loads header and body texts from the chosen language folder; on first
						// run the sound choice (screen 28) follows.
						case 20: {
							String path;
							switch (choice) {
							case 0:
								path = "/english";
								break;
							case 1:
								path = "/french";
								break;
							case 2:
								path = "/italian";
								break;
							case 3:
								path = "/german";
								break;
							default:
								path = "/spanish";
								break;
							}
							headerTable = readStringArray((new StringBuffer()).append(path)
									.append("/text_header.dat").toString());
							textTable = readStringArray((new StringBuffer()).append(path)
									.append("/text_white.dat").toString());
							if (!firstRun) {
								goToScreen(0);
							} else {
								goToScreen(28);
							}
							break;
						}
						// After phase 15 or in a tournament the summary (23) follows, in normal
						// mode the main menu; when opened from 7 or 31, fire does nothing here.
						case 16:
							if (CardTable.phase != 15) {
								if (previousScreenId != 7 && previousScreenId != 31) {
									if (gameMode != 1) {
										goToScreen(23);
									} else {
										goToScreen(0);
									}
								}
							} else {
								goToScreen(23);
							}
							break;
						// Without a pending ranking, an ended tournament is ranked in table 2,
						// finished and saved with savingFlag set around saveGame, then play
						// restarts in phase 14. With one pending, it is ranked and the main menu
						// opens.
						case 23:
							drawCursorEnabled = true;
							if (!CardTable.rankingPending) {
								if (tournamentOver) {
									if (updateRanking(2, null)) {
										saveSettings();
									}
									this.game.finishGame(false, false);
									tournamentOver = true;
									savingFlag = true;
									saveGame();
									savingFlag = false;
								}
								this.game.setState(14);
								changeState(2);
							} else {
								CardTable.rankingPending = false;
								if (updateRanking(2, null)) {
									saveSettings();
								}
								goToScreen(0);
							}
							break;
						case 15:
							goToScreen(0);
							break;
						case 14:
							goToScreen(16);
							break;
						// Continue loads the saved game and resumes the round, going straight to
						// phase 14 in a tournament when savingFlag is set; a new game asks for
						// confirmation on screen 21.
						case 5:
							if (choice == 0) {
								if (gameMode == 0) {
									newTournamentRound = false;
									loadGame();
									this.game.startRound(true);
									this.game.continueGame(true, false);
									if (savingFlag) {
										this.game.setState(14);
									}
									changeState(2);
								} else {
									loadGame();
									this.game.startRound(true);
									this.game.continueGame(true, false);
									changeState(2);
								}
							} else if (choice == 1) {
								goToScreen(21);
							}
							break;
						// Only soft right confirms here; fire does nothing.
						case 21: {
							if (keySoftRight) {
								goToScreen(6);
							}
							break;
						}
						// Choices 0 to 2 toggle options in place and redraw, choice 4 starts the
						// game, and choice 3 does nothing here.
						case 26:
							screens[26].dirty = -1;
							switch (choice) {
							case 0:
								CardTable.helpEnabled = !CardTable.helpEnabled;
								break;
							case 1:
								CardTable.adviceEnabled = !CardTable.adviceEnabled;
								break;
							case 2:
								CardTable.autoPlay = !CardTable.autoPlay;
								break;
							case 4:
								this.game.startRound(false);
								this.game.continueGame(true, false);
								changeState(2);
								flushFrame();
								break;
							}
							break;
						// Joins the five letters and trims the outer spaces, so A, L and three
						// spaces give "AL".
						case 6: {
							StringBuffer buffer = new StringBuffer();
							for (int i = 0; i != nameLetters.length; i++) {
								buffer.append(alphabet[nameLetters[i]]);
							}
							playerName = new String(buffer).trim();
							speedSetting = cursorRow;
							if (gameMode == 1) {
								if (!showGameOptions) {
									this.game.startRound(false);
									this.game.continueGame(true, false);
									changeState(2);
									flushFrame();
								} else {
									goToScreen(26);
								}
							} else {
								showScreen(22, initDone);
							}
							break;
						}
						case 2:
							switch (choice) {
							case 0:
								goToScreen(27);
								break;
							case 1:
								goToScreen(10);
								break;
							case 2:
								cursorRow = 0;
								changeState(5);
								goToScreen(11);
								stopSound();
								break;
							case 3:
								goToScreen(8);
								break;
							case 4:
								goToScreen(13);
								break;
							}
							break;
						case 3:
							switch (choice) {
							case 0:
								goToScreen(30);
								break;
							case 1:
								goToScreen(8);
								break;
							case 2:
								goToScreen(10);
								break;
							case 3:
								goToScreen(13);
								break;
							case 4:
								goToScreen(17);
								break;
							}
							break;
						case 8:
						case 13:
						case 17:
						case 10:
							break;
						// Toggling sound notes whether sound 7 was playing, so switching back on
						// restarts it; volume cycles 0, 1, 2, 0. Re-entering screen 1 refreshes
						// its labels, and previousScreenId is restored so back still leaves to the
						// screen before the options.
						case 1: {
							if (choice == 0) {
								if (soundEnabled) {
									if (SoundManager.useMmapi) {
										if (Hand.activeType == 7 && Hand.players[7].getState() == 400) {
											resumeAfterToggle = true;
										}
									} else if (SoundManager.currentSound == 7 && SoundManager.sounds[7].getState() == 0) {
										resumeAfterToggle = true;
									}
								}
								stopSound();
								soundEnabled = !soundEnabled;
								if (soundEnabled && resumeAfterToggle) {
									resumeAfterToggle = false;
									playSound(7);
								}
							} else if (choice == 1) {
								volumeSetting++;
								if (volumeSetting > 2) {
									volumeSetting = 0;
								}
							}
							int previous = previousScreenId;
							showScreen(screenId, true);
							previousScreenId = previous;
							break;
						}
						case 7:
							switch (choice) {
							case 0:
								changeState(2);
								CardTable.playStartTime = System.currentTimeMillis();
								break;
							case 1:
								goToScreen(31);
								break;
							case 2:
								goToScreen(1);
								break;
							case 3:
								goToScreen(25);
								break;
							case 4:
								goToScreen(3);
								break;
							case 5:
								goToScreen(0);
								break;
							}
							break;
						case 9:
							showScreen(previousScreenId, true);
							break;
						case 11:
							setTimer(2000);
							// Clearing menuActive hands control back to the state-5 step sequence in
							// run().
							menuActive = false;
							break;
						}
					}
					// Screen 6 keeps held up/down flags for the repeat counter; every other case
					// clears all flags.
					if (screenId != 6 || !keyDown && !keyUp) {
						resetKeyFlags();
					}
				}

				// The game ticks every tickIntervalMS (125 ms), independently of the loop length.
				// When more than one step behind, the schedule jumps ahead instead of running
				// catch-up ticks. The first pass always ticks because nextTimeMS starts at 0.
				if (startTimeMS > nextTimeMS) {
					if (this.game != null) {
						this.game.tick();
					}
					nextTimeMS += tickIntervalMS;
					if (nextTimeMS < startTimeMS) {
						nextTimeMS = startTimeMS + tickIntervalMS;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Pads each pass to loopTimeMS: a 20 ms pass sleeps 40 ms, 1 to 5 ms left sleeps 1 ms,
			// and an overlong pass does not sleep.
			long frameDuration = System.currentTimeMillis() - startTimeMS;
			long sleepTime = loopTimeMS - frameDuration;
			try {
				if (sleepTime <= 5) {
					if (sleepTime > 0L) {
						Thread.sleep(1L);
					}
				}
				else Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
			}
			// A storage failure flagged by writeRecord opens screen 15, whose keys lead to the
			// main menu; recordStoreFull stays set until run() starts again.
			if (recordStoreError) {
				recordStoreError = false;
				goToScreen(15);
			}
		}
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the unchecked cast lets the
		// original throwable pass up unchanged without a throws clause.
		throw (T) thrown;
	}
}
