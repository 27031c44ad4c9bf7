/*
 * Runs the whole MIDlet in the emulator and checks one job of the game per test. It presses keys,
 * waits on conditions and reads or sets the game's fields by reflection through the helpers of
 * Phone. The tests run in name order and share the record stores, so each test finds the settings
 * and saved game the earlier ones left. Screens and phases are compared as the game's own numbers.
 * The helpers here build on those calls to reach the player's turn, start games and wait for a
 * payout.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job, through the MIDlet as MicroEmulator starts it. They share one host and its
 * record stores, in name order: the first start finds no settings, and each later test begins on
 * the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends Phone {

    /**
     * midlet is null before job01, which starts the MIDlet itself to watch the start-up. Later, a
     * restart happens only when the game stopped or left screen 0.
     */
    @Before
    public void onTheMainMenu() throws Exception {
        if (midlet != null && (!(Boolean) get("MainCanvas", "running") || screen() != 0)) {
            start();
        }
    }

    static int table(String name) throws Exception {
        return num("CardTable", name);
    }

    static Object seat(int index) throws Exception {
        return ((Object[]) get("CardTable", "seats"))[index];
    }

    static int chips(Object seat) throws Exception {
        return num("Widget", "amount", get("Segment", "chips", seat));
    }

    /**
     * The pot plus every seat's stack; tests compare it before and after a hand to show no chip is
     * made or lost.
     */
    static int allChips() throws Exception {
        int total = num("Widget", "amount", get("CardTable", "pot"));
        for (int i = 0; i < table("seatTotal"); i++) {
            total += chips(seat(i));
        }
        return total;
    }

    static String text() throws Exception {
        return Arrays.toString((String[]) get("Widget", "lines", get("MainCanvas", "textBox")));
    }

    /**
     * State 2 with no menu open counts as play in progress.
     */
    static boolean playing() throws Exception {
        return num("MainCanvas", "state", canvas()) == 2 && !(Boolean) get("MainCanvas", "menuActive", canvas());
    }

    /**
     * On screen 30, FIRE is pressed whenever play is held up by something other than the table,
     * until phase 0 gives the turn to seat 0, the player.
     */
    static void playersTurn() throws Exception {
        until(() -> {
            if (screen() == 30 && !playing()) {
                press(FIRE);
            }
            return playing() && table("phase") == 0 && table("activeSeat") == 0;
        });
    }

    /** Folds at the player's turn and plays the rest of the hand at once (the left soft key). */
    static void foldAndFastForward() throws Exception {
        // LEFT then FIRE folds the player. MENU is pressed only once seat 0 is out of the hand.
        playersTurn();
        press(LEFT, FIRE);
        until(() -> !(Boolean) get("Segment", "inHand", seat(0)));
        press(MENU);
    }

    /** From the main menu: game mode (18), then name entry (6), confirmed. */
    static void newGame(int mode) throws Exception {
        // Each assertion checks that the choice reached the expected screen before the next press.
        choose(0);
        assertEquals(18, screen());
        choose(mode);
        assertEquals(6, screen());
        press(FIRE);
    }

    /** From the main menu: a normal game, the saved one where there is one. */
    static void normalGame() throws Exception {
        choose(0);
        choose(0);
        // Screen 5 appears only when a saved game exists, and entry 0 continues it. Otherwise the
        // name is confirmed, and screen 26, the game options, takes entry 4 when it is shown.
        if (screen() == 5) {
            choose(0);
        } else {
            press(FIRE);
            if (screen() == 26) {
                choose(4);
            }
        }
        until(JobsTest::playing);
    }

    /** Whether the text box on screen shows a text of the string table. */
    static boolean shows(int index) throws Exception {
        // Only the text's first word is matched, so a text box that shows that word for some other
        // text also passes.
        return text().contains(((String[]) get("MainCanvas", "texts"))[index].split(" ")[0]);
    }

    /** Waits for a hand's payout: the winners are paid and the empty stacks not yet out. */
    static void payout() throws Exception {
        // The payout is at phase 8 step 2, where chips can be changed before players who run out
        // are removed.
        until(() -> table("phase") == 8 && table("phaseStep") == 2);
    }

    /** Empties the computer players' stacks while the payout waits, so they leave the table. */
    static void computersLeave() throws Exception {
        // The chips are set through the field, so nothing else in the game sees the change before
        // the next step.
        for (int i = 1; i < table("seatTotal"); i++) {
            field(type("Widget"), "amount").set(get("Segment", "chips", seat(i)), 0);
        }
    }

    @Test
    public void job01StartShowsLogoPublisherSplashThenAsksAboutSound() throws Exception {
        List<Integer> states = new ArrayList<>();
        // A second thread records each state the canvas passes through, skipping repeats, until
        // the menu opens, so the start must show 1, 6 and 7 in that order. Screen 28 asks about
        // sound, and FIRE leaves it on.
        Thread watch = new Thread(() -> {
            try {
                while (midlet == null) {
                    Thread.sleep(5);
                }
                while (!(Boolean) get("MainCanvas", "menuActive", canvas())) {
                    int state = num("MainCanvas", "state", canvas());
                    if (states.isEmpty() || states.get(states.size() - 1) != state) {
                        states.add(state);
                    }
                    Thread.sleep(5);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        watch.start();
        start();
        watch.join();
        assertEquals(Arrays.asList(1, 6, 7), states);
        assertEquals(28, screen());
        press(FIRE);
        assertEquals(0, screen());
        assertTrue((Boolean) get("MainCanvas", "soundOn"));
        // once the start's sound has stopped, a sound that could not play leaves the next free
        call("SoundManager", "stopSound");
        call("SoundManager", "playSound", 8, 1);
        call(canvas(), "playSoundEffect", 4);
        assertEquals(0, call(((Object[]) get("SoundManager", "sounds"))[4], "getState"));
    }

    @Test
    public void job02OptionsAreKeptAcrossStarts() throws Exception {
        // On the options screen these presses turn sound off and set difficulty 1. Exit (entry 5)
        // is confirmed and the MIDlet restarted, so both values must come from the record store.
        choose(1);
        assertEquals(1, screen());
        press(FIRE, DOWN, FIRE, FIRE);
        assertFalse((Boolean) get("MainCanvas", "soundOn"));
        assertEquals(1, num("MainCanvas", "difficulty"));
        press(MENU);
        choose(5);
        press(FIRE);
        start();
        assertEquals(0, screen());
        assertFalse((Boolean) get("MainCanvas", "soundOn"));
        assertEquals(1, num("MainCanvas", "difficulty"));
    }

    @Test
    public void job03NormalGamePaysThePotToTheBestHandAndIsWon() throws Exception {
        // the game options (26) come once a tournament is won
        field(type("MainCanvas"), "optionsUnlocked").set(canvas(), true);
        newGame(0);
        // Pressing FIRE on screen 26 turns the pot limit on. After the hand, no seat still in may
        // beat the first winner, and chips must be conserved. With the computers out, screen 12
        // shows the game won in first place after one hand.
        assertEquals(26, screen());
        press(FIRE);
        assertTrue((Boolean) get("CardTable", "potLimitEnabled"));
        choose(4);
        until(JobsTest::playing);
        int total = allChips();
        foldAndFastForward();
        payout();
        assertEquals(total, allChips());
        byte[] winners = (byte[]) get("CardTable", "winners");
        for (int i = 0; i < table("seatTotal"); i++) {
            if ((Boolean) get("Segment", "inHand", seat(i))) {
                Object hand = get("Segment", "hand", seat(i));
                assertNotEquals(1, call(hand, "compareHand", get("Segment", "hand", seat(winners[0]))));
            }
        }
        computersLeave();
        until(() -> screen() == 12);
        assertEquals(1, table("handsPlayed"));
        assertEquals(1, table("finishPlace"));
    }

    @Test
    public void job04TournamentGoesFromARoundWonToTheNext() throws Exception {
        // The player folds at once and the computers are emptied at the payout, which wins the
        // first round. Screens 24, 16 and 23 follow, and play resumes in round 1 back in phase 14.
        newGame(1);
        until(JobsTest::playing);
        assertEquals(0, num("MainCanvas", "roundIndex"));
        while (table("phase") == 14) {
            press(FIRE);
        }
        foldAndFastForward();
        payout();
        computersLeave();
        until(() -> screen() == 24);
        press(FIRE);
        assertEquals(16, screen());
        press(FIRE);
        assertEquals(23, screen());
        press(FIRE);
        assertTrue(playing());
        assertEquals(1, num("MainCanvas", "roundIndex"));
        assertEquals(14, table("phase"));
    }

    @Test
    public void job05SavedNormalGameIsContinued() throws Exception {
        normalGame();
        foldAndFastForward();
        payout();
        // The chip total is taken at the payout, and the saved game restored after the restart
        // must hold the same total.
        int total = allChips();
        // the next hand begins, after any empty seat is refilled (phases 13 and 12), and the game is saved
        until(() -> table("phase") < 8);
        frame();
        // BACK opens the pause menu; entry 5 there and then entry 5 on the main menu, confirmed,
        // end the MIDlet.
        press(BACK);
        choose(5);
        choose(5);
        press(FIRE);
        start();
        choose(0);
        choose(0);
        assertEquals(5, screen());
        choose(0);
        until(JobsTest::playing);
        assertEquals(total, allChips());
        assertEquals(1, table("handsPlayed"));
    }

    @Test
    public void job06PauseMenuDuringPlayAndOnLosingVisibility() throws Exception {
        normalGame();
        // BACK opens pause screen 7 and FIRE resumes play. hideNotify, as when the phone hides the
        // canvas, stops play and shows the same pause screen.
        press(BACK);
        assertEquals(7, screen());
        press(FIRE);
        assertTrue(playing());
        call(canvas(), "hideNotify");
        assertFalse(playing());
        assertEquals(7, screen());
        choose(5);
    }

    @Test
    public void job07StatisticsFromTheStatsAndCharactersMenu() throws Exception {
        normalGame();
        press(BACK);
        // Entry 1 of the pause menu opens screen 31, and its entry 0 shows statistics (16),
        // including the hands played under text 43.
        choose(1);
        assertEquals(31, screen());
        choose(0);
        assertEquals(16, screen());
        assertTrue(text().contains(((String[]) get("MainCanvas", "texts"))[43] + " : " + table("handsPlayed")));
        press(MENU);
        assertEquals(31, screen());
    }

    @Test
    public void job08CharacterProfilesBrowseTheSeats() throws Exception {
        normalGame();
        press(BACK);
        choose(1);
        // Screen 27 shows the profile text at 155 plus the seat's characterId, and RIGHT moves to
        // the next seat.
        choose(1);
        assertEquals(27, screen());
        assertTrue(shows(155 + num("Segment", "characterId", seat(1))));
        press(RIGHT);
        assertTrue(shows(155 + num("Segment", "characterId", seat(2))));
        press(DOWN);
        assertFalse((Boolean) get("MainCanvas", "pictureMode"));
    }

    @Test
    public void job09HighScoreEnteredAtTheEndOfAGame() throws Exception {
        normalGame();
        foldAndFastForward();
        payout();
        set("CardTable", "bestCredit", 5000);
        field(type("Widget"), "amount").set(get("Segment", "chips", seat(0)), 0);
        until(() -> screen() == 14);
        // the screen is set before the frame that opens it records the score
        frame();
        assertEquals(5000, ((short[]) get("MainCanvas", "highScoreCredits", canvas()))[1]);
        assertEquals(get("MainCanvas", "playerName"), ((String[][]) get("MainCanvas", "highScoreNames", canvas()))[1][1]);
        assertFalse((Boolean) get("MainCanvas", "normalSaved"));
        press(FIRE, FIRE);
        choose(2);
        assertEquals(25, screen());
        choose(1);
        assertEquals(19, screen());
        assertEquals(1, num("MainCanvas", "highScoreTable"));
    }

    @Test
    public void job10HelpShowsRulesControlsHandsAndTips() throws Exception {
        // Help (entry 3) reaches screens 10, 8 and 13 from its menu. The pause menu's help entry
        // reaches 17, which shows text 80.
        choose(3);
        assertEquals(2, screen());
        choose(0);
        assertEquals(10, screen());
        assertTrue(shows(86));
        press(MENU);
        choose(2);
        assertEquals(8, screen());
        press(MENU);
        choose(3);
        assertEquals(13, screen());
        press(MENU, MENU);
        normalGame();
        press(BACK);
        choose(4);
        assertEquals(3, screen());
        choose(4);
        assertEquals(17, screen());
        assertTrue(shows(80));
    }

    @Test
    public void job11TutorialLessonsFollowTheGuidedHand() throws Exception {
        // The tutorial's first lesson shows text 92. The guided hand must reach column 1 with a
        // menu open before lesson text 93 appears.
        choose(3);
        choose(1);
        assertEquals(11, screen());
        assertTrue(shows(92));
        press(FIRE);
        until(() -> screen() == 11 && num("MainCanvas", "cursorCol") == 1 && (Boolean) get("MainCanvas", "menuActive", canvas()));
        frame();
        assertTrue(shows(93));
    }

    @Test
    public void job12AboutShowsTheVersionFromTheDescriptor() throws Exception {
        choose(4);
        assertEquals(4, screen());
        assertTrue(text().contains(" 1.0.0"));
    }

    @Test
    public void job13ExitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        set("MainCanvas", "playerName", "EXIT");
        choose(5);
        assertEquals(29, screen());
        press(FIRE);
        until(() -> !(Boolean) get("MainCanvas", "running"));
        assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
        start();
        assertEquals("EXIT", get("MainCanvas", "playerName"));
    }
}
