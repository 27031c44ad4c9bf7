import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

/**
 * The game's classes without the MIDlet, for the rule tests: sets up the statics that MainCanvas's
 * start (state 7 of run()) gives CardTable, Segment and Widget, with the texts and computer players
 * read from the built files in target/classes.
 */
class Rules {
    static MainCanvas canvas;
    static CardTable game;

    static void setUp() throws Exception {
        if (game != null) {
            return;
        }
        Phone.device();
        MainCanvas.screenWidth = 176;
        MainCanvas.screenHeight = 220;
        MainCanvas.screenMidX = 88;
        MainCanvas.screenMidY = 110;
        canvas = new MainCanvas(null);
        DataInputStream in = new DataInputStream(new FileInputStream("target/classes/text_white.dat"));
        MainCanvas.texts = new String[in.readInt()];
        for (int i = 0; i != MainCanvas.texts.length; i++) {
            MainCanvas.texts[i] = in.readUTF();
        }
        // a font without glyphs: labels measure 0 wide
        MainCanvas.smallFont = new Widget();
        Phone.field(Widget.class, "glyphTable").set(MainCanvas.smallFont, new int[16][0]);
        MainCanvas.soundOn = false;
        MainCanvas.hasSavedSettings = true;
        MainCanvas.difficulty = 1;
        MainCanvas.backdropImages = new Image[0];
        CardTable.dealCardImages = new Image[1];
        game = new CardTable(canvas);
        canvas.game = game;
        game.loadCharacters(new DataInputStream(new FileInputStream("target/classes/pd")));
        Segment.table = game;
    }

    /** A normal game's table as screen 26 starts it: six seats of 1000, blinds 25 and 50. */
    static void newTable() {
        MainCanvas.gameMode = 1;
        MainCanvas.playerName = "ME";
        MainCanvas.random = new Random();
        game.beginRoundOrStart(false);
    }

    /** Runs frames with every wait already over and banners hidden, until the phase is reached. */
    static void runTo(int phase, int step) {
        runUntil(() -> CardTable.phase == phase && CardTable.phaseStep == step);
    }

    static void runUntil(BooleanSupplier done) {
        CardTable.fastMode = true;
        for (int frame = 0; !done.getAsBoolean(); frame++) {
            if (frame > 1000) {
                throw new AssertionError("phase " + CardTable.phase + " step " + CardTable.phaseStep);
            }
            MainCanvas.setDeadline(-1);
            CardTable.toastVisible = false;
            game.updateFrame();
        }
    }

    /** Makes every MainCanvas.randomIndex(2) answer 0 (every chance taken) or 1 (none). */
    static void chances(boolean taken) {
        MainCanvas.random = new Random() {
            public int nextInt() {
                return taken ? 0 : 1;
            }
        };
    }

    /** Cards as "As Td 2c": ranks 2..9 T J Q K A (0..12), suits c d h s (0..3). */
    static Widget[] cards(String text) {
        String[] names = text.split(" ");
        Widget[] cards = new Widget[names.length];
        for (int i = 0; i != names.length; i++) {
            cards[i] = new Widget("cdhs".indexOf(names[i].charAt(1)), "23456789TJQKA".indexOf(names[i].charAt(0)), true);
        }
        return cards;
    }

    /** The hole cards evaluated with the board as at the showdown, nothing left to come. */
    static Widget hand(String hole, String board) {
        Widget hand = new Widget(cards(hole), 5);
        hand.evaluateHand(board.isEmpty() ? new Widget[0] : cards(board), 0, 45, false);
        return hand;
    }
}
