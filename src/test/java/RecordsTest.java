/*
 * Checks that a saved game, the settings and the high-score tables come back unchanged through the
 * record store, and that the high-score tables and the name-entry screen order and edit their
 * entries. Each test starts from the shared table that Rules builds, dealt afresh in setUp. The
 * helpers fill named fields with distinct values and take a text snapshot of them. The tests then
 * save, scramble or null those fields, read them back and compare the snapshot. The game's state
 * lives in statics shared by every test, so a test that swaps the host's record store or sets
 * error flags puts them back in a finally block.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Saved games and settings through the record store, high-score insertion and name entry
 * (MainCanvas, CardTable.saveState and loadState).
 */
public class RecordsTest {
    /**
     * Segment's public fields in snapshot order; the first 23 end at seated, so the style flags
     * after it can be left out for the player's seat.
     */
    private static final String[] SEAT = {"playerName", "kind", "characterId", "handsWon", "showdownsWon", "flopsSeen",
        "flopsWon", "foldCount", "checkCount", "callCount", "betCount", "raiseCount", "reraiseCount",
        "foldPreflopCount", "foldFlopCount", "foldTurnCount", "foldRiverCount", "showdownsPlayed", "decisionCount",
        "allInCount", "x", "y", "seated", "isBeginner", "isRegular", "isExpert", "isCareful", "isAggressive",
        "isTricky", "isWild"};
    /**
     * Static fields a saved game holds, named "Class.field" so that field() looks them up as
     * statics.
     */
    private static final String[] TABLE = {"CardTable.activeSeat", "CardTable.dealerSeat", "CardTable.playerCount",
        "CardTable.allInCount", "CardTable.handsPlayed", "CardTable.playTimeMs", "CardTable.smallBlind", "CardTable.bigBlind"};
    private static final String[] SETTINGS = {"MainCanvas.normalSaved", "MainCanvas.tournamentSaved",
        "MainCanvas.difficulty", "MainCanvas.savedScore", "CardTable.rivalEnabled", "CardTable.potLimitEnabled",
        "CardTable.turnTimerEnabled", "MainCanvas.highestRound"};

    /**
     * The next value distinct() hands out; setUp resets it to 1, so every test fills fields alike
     * and no filled number is 0, the value scramble() writes.
     */
    private static int next;
    private MainCanvas canvas;

    @Before
    public void setUp() throws Exception {
        next = 1;
        // Rules.setUp builds the classes only once, but newTable deals a fresh table for every
        // test.
        Rules.setUp();
        Rules.newTable();
        canvas = Rules.canvas;
        String[] names = {"ACE", "KING", "QUEEN", "JACK", "TEN"};
        // Each table gets its own copy of the names, so an insertion into one table does not shift
        // the names of the others.
        canvas.highScoreNames = new String[][] {names.clone(), names.clone(), names.clone()};
        canvas.highScoreCredits = new short[] {5500, 4250, 3700, 2800, 1650};
        canvas.highScoreWinnings = new int[] {9000, 7000, 5000, 3000, 1000};
        canvas.highScoreTallies = new byte[][] {{0, 0, 0, 0}, {1, 1, 1, 1}, {2, 2, 2, 2}, {3, 3, 3, 3}, {4, 4, 4, 4}};
        // The hands fall in strength (full house, flush, straight, two pair, one pair), matching
        // the names below and the order the insertion tests rely on.
        canvas.highScoreHands = new Widget[] {Rules.hand("Kh Kd", "Kc 5s 5d"), Rules.hand("Ah 9h", "6h 4h 2h"),
            Rules.hand("5c 6d", "7h 8s 9c"), Rules.hand("Jh Jd", "4c 4s 2d"), Rules.hand("Qh Qd", "7c 5s 2d")};
        canvas.highScoreHandNames = new String[] {"full", "flush", "straight", "two", "pair"};
    }

    /** "Class.field" names a static field, a plain name a field of Segment. */
    private static Field field(String name) throws Exception {
        // Splits on a literal dot; Class.forName here uses this class's own loader, and getField
        // finds public fields only.
        String[] parts = name.split("\\.");
        return parts.length == 1 ? Segment.class.getField(name) : Class.forName(parts[0]).getField(parts[1]);
    }

    private static void set(Object target, String name, int value) throws Exception {
        Field field = field(name);
        Class<?> type = field.getType();
        // Converts the int to the field's type: a boolean takes the lowest bit, so 3 sets true and
        // 4 sets false, while short and byte fields keep only the low bits.
        field.set(target, type == boolean.class ? (Object) ((value & 1) == 1) : type == long.class ? (Object) (long) value
                : type == short.class ? (Object) (short) value : type == byte.class ? (Object) (byte) value : value);
    }

    /** Sets each field to a value of its own (booleans alternate), so that one read into another's place shows. */
    private static void distinct(Object target, String... names) throws Exception {
        // Consecutive values alternate between odd and even, which is what makes neighbouring
        // boolean fields alternate.
        for (String name : names) {
            set(target, name, next++);
        }
    }

    /** Sets each static field to another value: 0, or the other boolean. */
    private static void scramble(String... names) throws Exception {
        for (String name : names) {
            // Numbers go to 0 and booleans flip; values from distinct() start at 1, so each
            // numeric field does change.
            Object value = field(name).get(null);
            set(null, name, value instanceof Boolean ? ((Boolean) value ? 0 : 1) : 0);
        }
    }

    private static String show(Object target, String... names) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            Object value = field(name).get(target);
            // Byte arrays are spelled out because an array's own toString shows its identity,
            // which differs after a load even when the contents match.
            text.append(name).append('=').append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value).append(' ');
        }
        return text.toString();
    }

    /** Everything a saved game holds. */
    private static String game(String... more) throws Exception {
        StringBuilder text = new StringBuilder(show(null, TABLE)).append(show(null, more));
        text.append(CardTable.seatTotal).append(Arrays.toString(CardTable.usedCharacters)).append(CardTable.pot.amount);
        for (Segment seat : CardTable.seats) {
            // the player's seat has no playing style
            text.append('\n').append(show(seat, seat.kind == 0 ? Arrays.copyOf(SEAT, 23) : SEAT)).append(seat.chips.amount);
        }
        return text.toString();
    }

    /** Saves the game in play to its record, clears the table and continues the saved game. */
    private void saveAndLoad(String... more) throws Exception {
        // Only seat 2 gets its counters and position filled (handsWon through y); the other seats
        // keep what newTable gave them, but they are still compared.
        distinct(null, more);
        distinct(null, TABLE);
        Segment seat = CardTable.seats[2];
        distinct(seat, Arrays.copyOfRange(SEAT, 3, 22));
        // The character is set as the field and through setCharacter, and it is marked in
        // usedCharacters, so the used-character list must read back in agreement with it.
        seat.characterId = 30;
        seat.setCharacter(30);
        seat.chips.setAmount(777);
        CardTable.usedCharacters[30] = true;
        CardTable.pot.setAmount(125);
        // The snapshot comes before the save, so the comparison is made against exactly the state
        // the save was given.
        String saved = game(more);
        MainCanvas.saveGame();
        // With the statics scrambled and the seats, characters, pot and name nulled, each value
        // can only match if loadGame restores it; a load that skipped the seats would throw inside
        // game().
        scramble(TABLE);
        scramble(more);
        CardTable.seats = null;
        CardTable.usedCharacters = null;
        CardTable.pot = null;
        MainCanvas.playerName = null;
        canvas.loadGame();
        assertEquals(saved, game(more));
        // The name was nulled above, so the "ME" that newTable set must come back from the record.
        assertEquals("ME", MainCanvas.playerName);
    }

    @Test
    public void aNormalGameIsContinuedAsItWasSaved() throws Exception {
        // It starts false, so the last check shows that the save-and-load path marked a normal
        // game as saved.
        MainCanvas.normalSaved = false;
        saveAndLoad("CardTable.backdropIndex", "CardTable.bestCredit");
        assertTrue(MainCanvas.normalSaved);
    }

    @Test
    public void aTournamentIsContinuedAsItWasSaved() throws Exception {
        // Mode 0 here, against the mode 1 that newTable set; the tournament's extra statics join
        // the compared set.
        MainCanvas.gameMode = 0;
        MainCanvas.tournamentSaved = false;
        CardTable.playerTallies = new byte[] {3, -1, 2, 1};
        saveAndLoad("MainCanvas.blindLevel", "MainCanvas.roundIndex", "MainCanvas.playerOutfit", "MainCanvas.playerFace",
                "MainCanvas.playerSkin", "MainCanvas.playerExtra", "CardTable.tournamentWinnings", "CardTable.startingCredits",
                "MainCanvas.savingGame");
        // game() leaves the round results out, so they are checked on their own.
        assertArrayEquals(new byte[] {3, -1, 2, 1}, CardTable.playerTallies);
        assertTrue(MainCanvas.tournamentSaved);
    }

    @Test
    public void aSaveWithoutRoomKeepsTheGameSavedBeforeToContinue() throws Exception {
        // The host's manager is kept so that the finally block can restore it for the tests that
        // follow.
        RecordStoreManager stores = Phone.host.getRecordStoreManager();
        // A one-element array, so that the anonymous manager, which can only capture an
        // effectively final variable, sees each change the test makes to the room; 1 << 20 is
        // 1,048,576 bytes, ample for the first save.
        int[] room = {1 << 20};
        Phone.host.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return room[0];
            }
        });
        try {
            MainCanvas.saveGame();
            String saved = game();
            // The extra hand makes the second save's state differ from the snapshot.
            CardTable.handsPlayed++;
            // Ten bytes of room, so the second save must fail and set storageFull.
            room[0] = 10;
            MainCanvas.saveGame();
            assertTrue(MainCanvas.storageFull);
            // continued at the next start
            MainCanvas.storageFull = false;
            canvas.loadGame();
            // The load gives the first save's state, without the extra hand, so the failed save
            // left the earlier record in place.
            assertEquals(saved, game());
        } finally {
            Phone.host.setRecordStoreManager(stores);
            MainCanvas.storageFull = false;
            MainCanvas.showStorageError = false;
        }
    }

    @Test
    public void settingsAndHighScoresAreReadBackAtTheNextStart() throws Exception {
        // soundOn and playerName are not in SETTINGS, so they are set here and changed after the
        // save to check them separately.
        MainCanvas.soundOn = false;
        MainCanvas.playerName = "ANN";
        canvas.optionsUnlocked = true;
        distinct(null, SETTINGS);
        // Changing the last slot of the last table makes the read-back names differ from setUp's
        // defaults.
        canvas.highScoreNames[2][4] = "ZED";
        String saved = show(null, SETTINGS) + scores(canvas);
        canvas.saveSettings();
        scramble(SETTINGS);
        MainCanvas.soundOn = true;
        MainCanvas.playerName = null;
        // A fresh canvas, whose instance fields (optionsUnlocked and the high-score arrays) can
        // only hold the saved values if its own start-up reads them on its thread up to stateStep
        // 1.
        MainCanvas started = new MainCanvas(null);
        Thread run = new Thread(started);
        run.start();
        Phone.until(() -> started.stateStep == 1);
        // The thread is stopped and joined before the checks, so it no longer changes state and
        // its writes are visible here.
        started.stopRunning();
        run.join();
        assertTrue("settings found", MainCanvas.hasSavedSettings);
        assertFalse(MainCanvas.soundOn);
        assertEquals("ANN", MainCanvas.playerName);
        assertTrue(started.optionsUnlocked);
        assertEquals(saved, show(null, SETTINGS) + scores(started));
        // scores() leaves the hands out, so each read-back hand is compared with compareHand,
        // where 0 means an equal hand.
        for (int i = 0; i != 5; i++) {
            assertEquals(0, started.highScoreHands[i].compareHand(canvas.highScoreHands[i]));
        }
    }

    private static String scores(MainCanvas canvas) {
        return Arrays.deepToString(canvas.highScoreNames) + Arrays.toString(canvas.highScoreCredits)
                + Arrays.toString(canvas.highScoreHandNames) + Arrays.toString(canvas.highScoreWinnings)
                + Arrays.deepToString(canvas.highScoreTallies);
    }

    @Test
    public void aHandGoesIntoTheHandTableBelowTheHandsItDoesNotBeat() {
        // Three nines beat the two pair and the pair but not the straight, so they take slot 3;
        // the two pair moves to slot 4 and the pair drops out.
        Widget trips = Rules.hand("9h 9d", "9c 5s 2d");
        assertTrue(canvas.recordHighScore(0, trips));
        assertEquals("ME", canvas.highScoreNames[0][3]);
        assertEquals("JACK", canvas.highScoreNames[0][4]);
        // The inserted entry's hand name is taken from the game's texts, entry 72.
        assertEquals(MainCanvas.texts[72], canvas.highScoreHandNames[3]);
        assertEquals("two", canvas.highScoreHandNames[4]);
        assertEquals(0, canvas.highScoreHands[3].compareHand(trips));
        // The two pair that moved down keeps its evaluated rank, 2.
        assertEquals(2, canvas.highScoreHands[4].rank);
        assertFalse("worse than the fifth", canvas.recordHighScore(0, Rules.hand("Ah 9c", "7d 5s 2d")));
        assertEquals("JACK", canvas.highScoreNames[0][4]);
    }

    @Test
    public void aScoreGoesIntoItsTableBelowTheScoresItDoesNotExceed() {
        MainCanvas.playerName = "ANN";
        // the normal game's table: the player's result, equal to the third
        CardTable.bestCredit = 3700;
        assertTrue(canvas.recordHighScore(1, null));
        assertArrayEquals(new short[] {5500, 4250, 3700, 3700, 2800}, canvas.highScoreCredits);
        assertEquals("ANN", canvas.highScoreNames[1][3]);
        assertEquals("JACK", canvas.highScoreNames[1][4]);
        // the tournament's table: the winnings, with the player's round results
        CardTable.tournamentWinnings = 8000;
        CardTable.playerTallies = new byte[] {5, 6, 7, 8};
        assertTrue(canvas.recordHighScore(2, null));
        assertArrayEquals(new int[] {9000, 8000, 7000, 5000, 3000}, canvas.highScoreWinnings);
        assertEquals("ANN", canvas.highScoreNames[2][1]);
        assertArrayEquals(new byte[][] {{0, 0, 0, 0}, {5, 6, 7, 8}, {1, 1, 1, 1}, {2, 2, 2, 2}, {3, 3, 3, 3}},
                canvas.highScoreTallies);
        // After the insertion the fifth winnings are 3000, so an equal score is rejected.
        CardTable.tournamentWinnings = 3000;
        assertFalse("equal to the fifth", canvas.recordHighScore(2, null));
    }

    @Test
    public void nameEntryStepsLettersRoundTheAlphabetAndTrimsTheName() throws Exception {
        // Symbol indices as nameChars holds them: A..Z are 0..25, then space 26, dot 27 and dash
        // 28.
        String[] alphabet = new String[29];
        for (int i = 0; i != 26; i++) {
            alphabet[i] = "" + (char) ('A' + i);
        }
        alphabet[26] = " ";
        alphabet[27] = ".";
        alphabet[28] = "-";
        Phone.field(MainCanvas.class, "alphabet").set(canvas, alphabet);
        Phone.field(MainCanvas.class, "nameChars").set(canvas, new byte[5]);
        // Empty headers and bare widgets stand in for the built screens: 6 is the name entry and
        // 26 the screen expected after it.
        MainCanvas.headers = new String[32];
        Arrays.fill(MainCanvas.headers, "");
        MainCanvas.screens = new Widget[32];
        MainCanvas.screens[6] = new Widget(false);
        MainCanvas.screens[26] = new Widget(new byte[] {23, 24, 25, -1, 28});
        MainCanvas.gameMode = 1;
        canvas.optionsUnlocked = true;
        MainCanvas.playerName = "BO";
        canvas.openScreen(6, false);
        byte[] letters = (byte[]) Phone.field(MainCanvas.class, "nameChars").get(canvas);
        // "BO" gives B=1 and O=14, padded with spaces (26) to five letters.
        assertArrayEquals(new byte[] {1, 14, 26, 26, 26}, letters);
        // Up steps back through the symbols, so two presses take B to A and then wrap to the last
        // symbol, 28.
        key("keyUp");
        key("keyUp");
        assertEquals("B, A, then round to -", 28, letters[0]);
        key("keyDown");
        assertEquals("- then round to A", 0, letters[0]);
        for (int i = 0; i != 7; i++) {
            key("keyRight");
        }
        assertEquals("the cursor stops on the fifth letter", 4, MainCanvas.cursorRow);
        for (int i = 0; i != 7; i++) {
            key("keyLeft");
        }
        assertEquals("and on the first", 0, MainCanvas.cursorRow);
        // Two steps right put the cursor on the third letter, and two downs take its space (26)
        // through the dot (27) to the dash (28).
        key("keyRight");
        key("keyRight");
        key("keyDown");
        key("keyDown");
        assertArrayEquals(new byte[] {0, 14, 28, 26, 26}, letters);
        // Fire trims the trailing spaces, which leaves "AO-".
        key("fire");
        assertEquals("AO-", MainCanvas.playerName);
        assertEquals("the game options come next", 26, MainCanvas.currentScreen);
    }

    private void key(String name) throws Exception {
        // Each key is a public static flag: it is set, one pass of the name screen's input handler
        // runs for screen 6, and resetKeyState clears the flag so that no press carries into the
        // next call.
        MainCanvas.class.getField(name).set(null, true);
        // Cleared before each pass, so every simulated press meets the same inputTick whatever the
        // one before it left.
        MainCanvas.inputTick = 0;
        Method input = MainCanvas.class.getDeclaredMethod("handleScreenInput", int.class);
        input.setAccessible(true);
        input.invoke(canvas, 6);
        MainCanvas.resetKeyState();
    }
}
