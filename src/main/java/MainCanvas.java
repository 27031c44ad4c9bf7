/*
 * Runs the game's full-screen canvas. run() works on its own thread as a fixed-rate loop of 60 ms
 * frames: it repaints, advances a state machine and ticks CardTable animation every 125 ms. States
 * 1, 6 and 7 load settings, images, sounds and texts while the logo, publisher and splash pictures
 * show, and states 2 and 5 hand updating and drawing to CardTable for play and the tutorial. While
 * menuActive is set, handleScreenInput and paint serve the numbered menu screen instead, and
 * openScreen is the one way into any screen. Key callbacks only set static flags, which the loop
 * reads and then clears each frame, and settings, high scores and saved games are stored as
 * one-record RecordStores through saveRecord and loadRecord.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainCanvas
  extends FullCanvas
  implements Runnable
{
  // Soft key icon indices per screen: { left, right }, -1 for none
  public static final byte[][] softKeyIcons;
  /**
   * Set when screen 1 turns sound off while sound 7 is in state 0, so that turning sound back on
   * there restarts sound 7 once.
   */
  private static boolean musicWasPlaying = false;
  /**
   * Becomes true on the first entry to screen 22 that is not returning. Name entry passes it as
   * returning, so later visits keep the earlier look.
   */
  private static boolean playerLookChosen = false;
  /**
   * Absolute time in milliseconds, written by setDeadline and tested by deadlinePassed. The
   * loading states, screens 11, 12 and 14, the falling chips and long titles all share this one
   * timer, so setting it for one use replaces any other.
   */
  private static long deadlineMillis;
  /**
   * Screen size and centre, read once from the canvas in state 1 before anything is laid out. The
   * mid values are halves by right shift, so a width of 175 gives 87.
   */
  public static int screenHeight;
  public static int screenWidth;
  public static int screenMidY;
  public static int screenMidX;
  /**
   * 1 selects the normal game, which uses the GAME_NORMAL record and normalSaved. Any other value,
   * 0 as set by screen 18, selects the tournament with GAME_TOURNAMENT and tournamentSaved.
   */
  public static int gameMode;
  /**
   * Set by saveRecord when space is short or a store call throws. While it is set, every save
   * returns false at once, and only the start of run() clears it.
   */
  public static boolean storageFull;
  /**
   * One-shot request checked after each frame of run(), which clears it and opens screen 15.
   */
  public static boolean showStorageError;
  /**
   * Loop condition of run(). stopRunning clears it, and the loop ends after the current frame.
   */
  public static boolean running;
  /**
   * True when the SETTINGS record was read in full in state 1, or once screen 30 is confirmed.
   * While it is false, opening screen 0 fills default hand names and saves, and screen 30 offers
   * no back key.
   */
  public static boolean hasSavedSettings;
  /**
   * True only when state 7 installed default settings. It sends the first menu and screen 20 to
   * the sound question on screen 28 instead of screen 0.
   */
  public static boolean firstLaunch;
  public static Random random = new Random();
  /**
   * The owning MIDlet, used for the version property and to exit.
   */
  public static PokerMillion2 midlet;
  /**
   * Strings from /text_white.dat, indexed by fixed numbers throughout. headers comes from
   * /text_header.dat and is indexed by screen number, and openScreen overwrites headers 22 and 23
   * with the player name.
   */
  public static String[] texts;
  public static String[] headers;
  /**
   * Index into screens of the menu shown. It is -1 only before the first menu opens after loading.
   */
  public static int currentScreen;
  /**
   * Scratch cursors whose meaning depends on the screen. On screen 6, cursorRow is the letter
   * slot. On 12, cursorRow is the chip column and cursorCol its height. On 8, 13 and 19, cursorCol
   * is the page, and on 11 and in the tutorial it is the lesson. openScreen always zeroes
   * cursorRow, and zeroes cursorCol except for screen 11.
   */
  public static int cursorRow;
  public static int cursorCol;
  public static String playerName;
  /**
   * The look picked on screen 22. Male looks use 0..11 for face and outfit and 0..2 for extra,
   * female looks use 12..17 and 3..5, and -1 in playerExtra means none. playerSkin follows from
   * the face through CardTable.faceTable and skinTable.
   */
  public static int playerOutfit;
  public static int playerFace;
  public static int playerExtra;
  public static int playerSkin;
  public static boolean playerIsMale;
  /**
   * Seat built by showPlayerInfo for the portrait on screen 27.
   */
  public static Segment profileSeat;
  /**
   * Screen that was current before the last openScreen call. Back keys and several confirms return
   * to it.
   */
  public static int previousScreen;
  /**
   * 0 after the main menu opened and 7 after the pause menu opened. It picks where the high-score
   * list goes back to, and whether screen 27 browses characters (0) or the seats at the table.
   */
  public static int homeScreen;
  /**
   * Text area set in state 7: 10 px in, 33 px down, the screen width less 20 and the menu area
   * height less 38. Every text box and the falling-chip grid use it.
   */
  public static int textLeft;
  public static int textTop;
  public static int textWidth;
  public static int textHeight;
  /**
   * Stored in settings as a short. Opening name entry restores it into cursorCol, and confirming
   * the name reads it back from cursorCol. It defaults to 2.
   */
  public static int savedScore;
  /**
   * Menu widget per screen number, 32 entries built in state 7. The indices 0..31 also index
   * softKeyIcons and headers.
   */
  public static Widget[] screens;
  /**
   * Scrolling text of the current screen, built by openScreen or showPlayerInfo. It is null on
   * screens that have none, because openScreen clears it first.
   */
  public static Widget textBox;
  /**
   * Whether a saved game exists for each mode. saveGame sets them on success, and losing a normal
   * game or opening screen 14 in the tournament clears them. saveSettings persists both.
   */
  public static boolean normalSaved;
  public static boolean tournamentSaved;
  /**
   * 0, 1 or 2, with a default of 2. Screen 1 cycles it 0, 1, 2, 0 and shows label 18, 8 or 9 for
   * it.
   */
  public static int difficulty;
  public static int highestRound;
  /**
   * Font widget read from /f0. Its size becomes lineHeight, and most screen text is drawn through
   * it.
   */
  public static Widget smallFont;
  public static int lineHeight;
  /**
   * Table chosen on screen 25: 0 for best hands, 1 for best credit and 2 for tournament winnings.
   * Only table 0 pages on screen 19.
   */
  public static int highScoreTable;
  /**
   * Input flags set by keyPressed and read by the loop. resetKeyState clears them after each
   * frame, except up and down while they may be held.
   */
  public static boolean keyUp;
  public static boolean keyDown;
  /**
   * On screen 27, true shows the character picture and false the scrolling text. openScreen starts
   * it true.
   */
  public static boolean pictureMode;
  /**
   * Set at the start of a tournament and after each won round, and cleared when a saved tournament
   * is continued.
   */
  public static boolean newTournamentRound;
  /**
   * Set when a tournament round ends below first place. Screen 23 then records the winnings and
   * saves the finished tournament.
   */
  public static boolean tournamentLost;
  /**
   * True only while screen 23 saves a lost tournament. After a continue, a true value sends the
   * table to phase 14.
   */
  public static boolean savingGame;
  /**
   * Tournament round, counted from 0. Rounds 0..3 are numbered on the result screen and 4 and 5
   * have their own titles. Winning round 5 goes to phase 15 instead of the result screen.
   */
  public static int roundIndex;
  public static int blindLevel;
  public static int menuPadding;
  public static Image[] backdropImages;
  public static Image arrowUp;
  public static Image arrowDown;
  public static Image[] softKeyImages;
  public static Image splashImage;
  public static Image logoImage;
  public static Image publisherImage;
  public static Image[] suitImages;
  /**
   * Two rows of 13 images, read in loadAssets part 3.
   */
  public static Image[][] cardImages;
  /**
   * Two rows of four chip images. Row 1 holds the same four images as row 0.
   */
  public static Image[][] chipImages;
  public static boolean soundOn;
  /**
   * The one open resource stream. openResource replaces it and closeResource closes and clears it,
   * so only one resource is read at a time and readImage always reads from the latest.
   */
  public static DataInputStream resourceStream;
  public static boolean keyLeft;
  public static boolean keyRight;
  public static boolean fire;
  public static boolean keySoftLeft;
  public static boolean keySoftRight;
  public static boolean keyStar;
  public static boolean keyHash;
  /**
   * Digit of the last number key pressed, or -1 after resetKeyState.
   */
  public static int lastDigit;
  /**
   * Frame counter for repeats on screen 6. keyPressed zeroes it, so a new press acts at once.
   */
  public static int inputTick;
  public static boolean isNokia6680;
  public static Font uiFont;
  /**
   * Set by hideNotify when a sound was interrupted, so that showNotify replays
   * SoundManager.currentSound.
   */
  public static boolean resumeMusic = false;
  /**
   * Quarters of the splash progress bar, from 0 to 4.
   */
  private int loadProgress = 0;
  /**
   * Target frame length in ms for run(). tickInterval is the separate animation tick, and both are
   * set when run() starts.
   */
  private int framePeriod;
  private int tickInterval;
  private Thread thread = null;
  /**
   * Five indices into alphabet, one per letter slot of the name being entered.
   */
  private byte[] nameChars;
  /**
   * 29 letter choices: A to Z, then space, '.' and '-'.
   */
  private String[] alphabet;
  /**
   * Ten example hands for screen 8. Page cursorCol shows handExamples[cursorCol] under texts[78 -
   * cursorCol].
   */
  private Widget[] handExamples;
  /**
   * Columns by rows of landed chip indices, with -1 for empty, sized so the chips fill the text
   * area.
   */
  private byte[][] dropGrid;
  /**
   * Bottom y of the text area, where the lowest chip of a column rests.
   */
  private int dropFloor;
  private int dropSpeed;
  private int dropChip;
  private boolean dropLanded;
  /**
   * Key codes of the soft keys. Both stay 0 until loading ends, then become -6 and -7.
   */
  private int leftSoftCode;
  private int rightSoftCode;
  /**
   * Current state: 1, 6 and 7 while loading, 2 in play and 5 in the tutorial. stateStep counts the
   * steps done inside the state, and setState zeroes it.
   */
  public int state;
  public int stateStep;
  /**
   * Five rows of the four CardTable.playerTallies bytes, saved with each tournament winnings
   * entry.
   */
  public byte[][] highScoreTallies;
  /**
   * True while a menu screen owns input and drawing. openScreen sets it and setState clears it.
   */
  public boolean menuActive;
  /**
   * When true, name entry in the normal game goes to the table options on screen 26 before play.
   */
  public boolean optionsUnlocked;
  /**
   * Names per table and slot, as [table][slot] for three tables of five. The other high-score
   * arrays are indexed by slot alone.
   */
  public String[][] highScoreNames;
  public Widget[] highScoreHands;
  public String[] highScoreHandNames;
  public short[] highScoreCredits;
  public int[] highScoreWinnings;
  /**
   * Created in state 7 and null until then, which is why the animation tick checks it.
   */
  public CardTable game = null;
  /**
   * Time of the next backlight refresh in run().
   */
  public long nextLightTime;
  /**
   * Set by showNotify, so the next repaintScreen marks the menu as changed once.
   */
  public boolean shown;
  
  static
  {
    // One { left, right } pair per screen 0..31. openScreen rewrites entries 16 and 30 when those
    // screens open.
    softKeyIcons = new byte[][] { { -1, 0 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, -1 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, -1 }, { 1, -1 }, { 1, -1 },
      { 2, 0 }, { -1, 0 }, { 1, -1 }, { -1, 0 }, { -1, 0 }, { 1, -1 }, { 1, -1 }, { 1, 0 }, { 1, -1 }, { -1, 0 }, { 2, 0 }, { 1, 0 },
      { -1, 0 }, { -1, 0 }, { 1, 0 }, { 1, 0 }, { 1, -1 }, { -1, 0 }, { 1, 0 }, { 1, -1 }, { 1, 0 } };
  }
  
  /**
   * Takes the remainder and then drops its sign, so the result lies in 0..bound-1. For example, -7
   * % 5 is -2, giving 2. A bound of 0 throws ArithmeticException.
   */
  public static int randomIndex(int bound)
  {
    return Math.abs(random.nextInt() % bound);
  }
  
  /**
   * Makes screen the current menu. It clears input, remembers the old screen, resets cursors and
   * the text box, measures the title, runs the screen's own setup and finally resets the screen
   * widget. returning is passed to resetMenu, and for screen 22 it also keeps the chosen look.
   */
  public void openScreen(int screen, boolean returning)
  {
    // Clearing keys first stops the press that opened this screen from acting on it in the same
    // frame.
    resetKeyState();
    previousScreen = currentScreen;
    currentScreen = screen;
    cursorRow = 0;
    // Screen 11 keeps cursorCol because it picks which lesson text is shown.
    if (screen != 11) {
      cursorCol = 0;
    }
    textBox = null;
    System.gc();
    menuActive = true;
    Widget.titleOverflow = 0;
    // Screen 20 skips the title measurement and keeps titleOverflow at 0.
    if (currentScreen != 20)
    {
      // A title wider than 126 px stores its overflow in Widget.titleOverflow and starts a 1 s
      // deadline; for example, a 140 px title gives 14.
      int titleWidth = 5 + uiFont.stringWidth(headers[screen]);
      if (titleWidth > 126)
      {
        Widget.titleOverflow = titleWidth - 126;
        setDeadline(1000);
      }
    }
    if (currentScreen == 7) {
      homeScreen = 7;
    }
    // Screen 23 shows the tournament total. The header becomes the player name, seat 0 goes back
    // to its standard place and the table enters phase 4.
    if (currentScreen == 23)
    {
      headers[23] = playerName;
      CardTable.seats[0].x = CardTable.seatX(0);
      CardTable.seats[0].y = CardTable.seatY(0);
      game.setPhase(4);
    }
    else if (currentScreen == 27)
    {
      pictureMode = true;
      // From the main menu the list starts at character 0. Elsewhere it starts at seat 1, because
      // seat 0 is left out of the browse.
      if (homeScreen == 0) {
        showPlayerInfo(0);
      } else {
        showPlayerInfo(1);
      }
    }
    else if (currentScreen == 24)
    {
      // Builds the round result from the round title, the place, the prize and the elapsed time.
      // For roundIndex 2 and finishPlace 5, the first line reads texts[47] 3 - texts[55] 5.
      StringBuffer text = new StringBuffer();
      text.append(" \\N");
      if (roundIndex < 4) {
        text.append(texts[47] + " " + (roundIndex + 1));
      } else if (roundIndex == 4) {
        text.append(texts[58]);
      } else if (roundIndex == 5) {
        text.append(texts[48]);
      }
      text.append(" - ");
      if (CardTable.finishPlace == 1) {
        text.append(texts[52]);
      } else if (CardTable.finishPlace == 2) {
        text.append(texts[53]);
      } else if (CardTable.finishPlace == 3) {
        text.append(texts[54]);
      } else {
        text.append(texts[55] + " " + CardTable.finishPlace);
      }
      text.append("\\N \\N");
      // Only finishPlace 1 pays out startingCredits and starts the 50 spark particles.
      if (CardTable.finishPlace == 1) {
        text.append(texts[245] + " $" + CardTable.startingCredits);
      } else {
        text.append(texts[245] + " $0");
      }
      text.append("\\N" + game.elapsedText);
      if (CardTable.finishPlace == 1)
      {
        // The three spark arrays are allocated here, and paint draws them only while finishPlace
        // is 1.
        CardTable.sparkX = new short[50];
        CardTable.sparkY = new short[50];
        CardTable.sparkColors = new int[50];
        for (int i = 0; i != 50; i++) {
          game.resetParticle(i);
        }
        playSoundEffect(5);
      }
      textBox = new Widget(text.toString(), null, textWidth, textHeight, smallFont);
    }
    else if (currentScreen == 13)
    {
      // Opened from the pause options in a tournament, the chip page starts at the current round.
      // roundIndex 2 gives cursorCol 3, which paint shows with STAKE_CHIP_VALUES[2].
      if ((gameMode == 0) && (previousScreen == 3)) {
        cursorCol = roundIndex + 1;
      }
    }
    else if (currentScreen == 5)
    {
      // Without a saved game for the chosen mode there is nothing to continue, so the flow goes
      // straight to name entry on screen 6. gameMode 0 is checked against tournamentSaved and 1
      // against normalSaved, matching the records saveGame writes.
      int target = -1;
      if ((gameMode == 0) && (!tournamentSaved)) {
        target = 6;
      }
      if ((gameMode == 1) && (!normalSaved)) {
        target = 6;
      }
      if (target != -1)
      {
        // The return skips resetMenu for screen 5, since switchScreen already opened screen 6,
        // which now has 5 as previousScreen.
        switchScreen(target);
        return;
      }
    }
    else if (currentScreen == 0)
    {
      homeScreen = 0;
      if (previousScreen == 16) {
        stopSound();
      }
      // Runs on every opening of screen 0 while hasSavedSettings is false. It gives each default
      // hand its rank and hand name, sets a placeholder name and saves settings.
      if (!hasSavedSettings)
      {
        for (int i = 0; i != 5; i++)
        {
          highScoreHands[i].evaluateHand(new Widget[0], 0, 47, false);
          // A hand's name is texts[69 + rank].
          highScoreHandNames[i] = texts[69 + highScoreHands[i].rank];
        }
        playerName = "-" + texts[127] + "-";
        saveSettings();
      }
    }
    else if (currentScreen == 22)
    {
      headers[22] = playerName;
      // Only a first entry resets the choices, while returning keeps what was picked.
      // playerLookChosen records that a first entry happened, and name entry passes it as
      // returning.
      if (!returning)
      {
        playerOutfit = 0;
        playerFace = 0;
        playerExtra = 2;
        playerIsMale = true;
        playerLookChosen = true;
      }
      // The preview is a single seat built from the current name and the look table entry at
      // CardTable.playerLookIndex.
      CardTable.seats = new Segment[1];
      CardTable.seats[0] = new Segment(playerName, 0, 0, CardTable.seatX(0), CardTable.seatY(0));
      CardTable.seats[0].setCharacter(CardTable.playerLookIndex);
      game.setPhase(4);
      CardTable.dealerSeat = 1;
      CardTable.activeSeat = 1;
      // tournamentLost is cleared for the new tournament.
      tournamentLost = false;
    }
    else if (currentScreen == 6)
    {
      // A tournament always starts name entry at round 0.
      if (gameMode == 0)
      {
        newTournamentRound = true;
        roundIndex = 0;
      }
      int length = playerName.length();
      // Each slot takes the alphabet index of the name's letter, or of a space past the end of the
      // name. A name such as BOB gives 1, 14, 1, 26, 26. A character that is not in alphabet
      // leaves the slot's old index.
      for (int i = 0; i != nameChars.length; i++)
      {
        String letter;
        if (i < length) {
          letter = new String("" + playerName.charAt(i));
        } else {
          letter = new String(" ");
        }
        for (int j = 0; j != alphabet.length; j++) {
          if (alphabet[j].compareTo(letter) == 0)
          {
            nameChars[i] = ((byte)j);
            break;
          }
        }
      }
      cursorCol = savedScore;
    }
    else if (currentScreen == 8)
    {
      cursorCol = 0;
    }
    else if (currentScreen == 1)
    {
      // The two option rows are relabelled from the current values: label 6 or 7 for sound on or
      // off, and 18, 8 or 9 for difficulty 0, 1 or 2.
      if (soundOn) {
        screens[currentScreen].codes[0] = 6;
      } else {
        screens[currentScreen].codes[0] = 7;
      }
      if (difficulty == 0) {
        screens[currentScreen].codes[1] = 18;
      } else if (difficulty == 1) {
        screens[currentScreen].codes[1] = 8;
      } else if (difficulty == 2) {
        screens[currentScreen].codes[1] = 9;
      }
    }
    else if (currentScreen == 4)
    {
      // The version comes from the MIDlet-Version application property.
      String text = texts[44] + " " + midlet.getAppProperty("MIDlet-Version") + "\\N \\N" + texts[49];
      textBox = new Widget(text, null, textWidth, textHeight, smallFont);
    }
    else if (currentScreen == 10)
    {
      System.gc();
      textBox = new Widget(texts[86], null, textWidth, textHeight, smallFont);
    }
    else if (currentScreen == 15)
    {
      textBox = new Widget(texts[91], null, textWidth, textHeight, smallFont);
    }
    else if (currentScreen == 30)
    {
      System.gc();
      // Without saved settings the screen has only a right icon, which matches handleScreenInput
      // allowing no back key then.
      if (hasSavedSettings) {
        softKeyIcons[30] = new byte[] { 1, -1 };
      } else {
        softKeyIcons[30] = new byte[] { -1, 0 };
      }
      textBox = new Widget(texts[61], null, textWidth, textHeight, smallFont);
    }
    else if (currentScreen == 29)
    {
      textBox = new Widget("\\c \\N" + texts[244], null, textWidth, textHeight, smallFont);
    }
    else if (currentScreen == 11)
    {
      // Lesson 0 shows texts[92] and lesson 1 shows texts[93]. Later lessons continue from
      // texts[30], so cursorCol 4 gives 96, then 30 + 2 = 32.
      int textIndex = 92 + cursorCol;
      if (textIndex > 93) {
        textIndex = 30 + (textIndex - 94);
      }
      textBox = new Widget(texts[textIndex], null, textWidth, textHeight, smallFont);
    }
    else if (currentScreen == 17)
    {
      textBox = new Widget(texts[80], null, textWidth, textHeight, smallFont);
    }
    else if (currentScreen == 21)
    {
      textBox = new Widget(texts[85], null, textWidth, textHeight, smallFont);
    }
    else if (currentScreen == 16)
    {
      StringBuffer stats = new StringBuffer();
      Segment player = CardTable.seats[0];
      int hands = CardTable.handsPlayed;
      int stayedIn = player.showdownsPlayed;
      int flops = player.flopsSeen;
      int actions = player.decisionCount;
      // Each divisor is raised from 0 to 1, so an empty record shows 0% rather than dividing by
      // zero. Percentages use integer division, so 2 folds in 3 decisions give 66.
      if (hands == 0) {
        hands = 1;
      }
      if (stayedIn == 0) {
        stayedIn = 1;
      }
      if (flops == 0) {
        flops = 1;
      }
      if (actions == 0) {
        actions = 1;
      }
      int foldPct = player.foldCount * 100 / actions;
      int checkPct = player.checkCount * 100 / actions;
      int betPct = player.betCount * 100 / actions;
      int callPct = player.callCount * 100 / actions;
      int raisePct = player.raiseCount * 100 / actions;
      int reraisePct = player.reraiseCount * 100 / actions;
      int allInPct = player.allInCount * 100 / actions;
      // Rounding leftover goes to the first non-zero category
      int rest = 100 - (foldPct + checkPct + callPct + betPct + raisePct + reraisePct + allInPct);
      // reraisePct never takes the leftover. Example: fold 33, call 33 and raise 33 leave 1,
      // making fold 34.
      if (rest > 0) {
        if (foldPct != 0) {
          foldPct += rest;
        } else if (callPct != 0) {
          callPct += rest;
        } else if (betPct != 0) {
          betPct += rest;
        } else if (raisePct != 0) {
          raisePct += rest;
        } else if (checkPct != 0) {
          checkPct += rest;
        } else if (allInPct != 0) {
          allInPct += rest;
        }
      }
      // The hand count line shows the raw handsPlayed, even where hands was raised to 1.
      stats.append(texts[43] + " : " + CardTable.handsPlayed);
      stats.append("\\N");
      stats.append(texts[90] + " " + player.handsWon * 100 / hands + "%");
      stats.append("\\N");
      stats.append(texts[34] + " " + player.showdownsWon * 100 / stayedIn + "%");
      stats.append("\\N");
      // When coming from the pause menu with cards already dealt, the divisor is handsPlayed + 1.
      if ((CardTable.dealtRounds != 0) && (previousScreen == 7)) {
        stats.append(texts[39] + " " + player.flopsSeen * 100 / (CardTable.handsPlayed + 1) + "%");
      } else {
        stats.append(texts[39] + " " + player.flopsSeen * 100 / hands + "%");
      }
      stats.append("\\N");
      stats.append(texts[40] + " " + player.flopsWon * 100 / flops + "%");
      stats.append("\\N \\N");
      stats.append(texts[35]);
      stats.append("\\N");
      stats.append(texts[95] + " " + allInPct + "%");
      stats.append("\\N");
      stats.append(texts[66] + " " + foldPct + "%");
      stats.append("\\N");
      stats.append(texts[65] + " " + checkPct + "%");
      stats.append("\\N");
      stats.append(texts[64] + " " + betPct + "%");
      stats.append("\\N");
      stats.append(texts[67] + " " + callPct + "%");
      stats.append("\\N");
      stats.append(texts[68] + " " + raisePct + "%");
      stats.append("\\N");
      stats.append(texts[36] + " " + reraisePct + "%");
      stats.append("\\N \\N");
      // When player.inHand is false after at least one round, the divisor grows by one, so 4 hands
      // become 5.
      if ((!player.inHand) && (CardTable.handsPlayed > 0)) {
        hands++;
      }
      int preflopFoldPct = player.foldPreflopCount * 100 / hands;
      int flopFoldPct = player.foldFlopCount * 100 / hands;
      int turnFoldPct = player.foldTurnCount * 100 / hands;
      int riverFoldPct = player.foldRiverCount * 100 / hands;
      int stayedInPct = player.showdownsPlayed * 100 / hands;
      // stayedInPct cancels out, so this row is 100 minus the four fold shares. For example, 40,
      // 20, 20 and 10 leave 10.
      int noFoldPct = stayedInPct + (100 - (stayedInPct + (preflopFoldPct + flopFoldPct + turnFoldPct + riverFoldPct)));
      stats.append(texts[41]);
      stats.append("\\N");
      stats.append(texts[37] + " " + preflopFoldPct + "%");
      stats.append("\\N");
      stats.append(texts[81] + " " + flopFoldPct + "%");
      stats.append("\\N");
      stats.append(texts[82] + " " + turnFoldPct + "%");
      stats.append("\\N");
      stats.append(texts[83] + " " + riverFoldPct + "%");
      stats.append("\\N");
      stats.append(texts[38] + " " + noFoldPct + "%");
      StringBuffer advice = new StringBuffer();
      // Advice needs more than four hands, counted after the increment above. The first true test
      // wins and picks texts[247 + tip]. Since noFoldPct is 100 minus the four fold shares, the
      // first test holds exactly when preflopFoldPct is above 50.
      if (hands > 4)
      {
        int tip = -1;
        if (preflopFoldPct > flopFoldPct + turnFoldPct + riverFoldPct + noFoldPct) {
          tip = 0;
        } else if (riverFoldPct > player.handsWon * 100 / hands) {
          tip = 1;
        } else if (checkPct > betPct + raisePct + allInPct + reraisePct) {
          tip = 2;
        } else if (allInPct > 25) {
          tip = 3;
        }
        if (tip != -1) {
          advice.append(texts[56] + " " + texts[247 + tip] + "\\N \\N");
        }
      }
      textBox = new Widget(advice.toString() + stats.toString(), null, textWidth, textHeight, smallFont);
      // When the game is over (phase 15), or the screen was reached after a game, only a right
      // icon shows and confirming continues. When reached from pause menu 7 or screen 31, only a
      // left icon shows and the left key goes back.
      if (CardTable.phase != 15)
      {
        if ((previousScreen != 7) && (previousScreen != 31)) {
          softKeyIcons[16] = new byte[] { -1, 0 };
        } else {
          softKeyIcons[16] = new byte[] { 1, -1 };
        }
      }
      else {
        softKeyIcons[16] = new byte[] { -1, 0 };
      }
    }
    else if ((currentScreen == 12) || (currentScreen == 14))
    {
      // Screens 12 and 14 end a normal game or a tournament. In the normal game, the saved game is
      // dropped and the best credit is offered to high-score table 1. In a tournament, only screen
      // 14 clears tournamentSaved.
      if (gameMode != 1)
      {
        if (currentScreen == 14) {
          tournamentSaved = false;
        }
      }
      else
      {
        normalSaved = false;
        recordHighScore(1, null);
      }
      // Screen 12 also clears the chip grid for the falling-chip animation.
      if (currentScreen == 12)
      {
        playSoundEffect(6);
        for (int column = 0; column != dropGrid.length; column++) {
          for (int row = 0; row != dropGrid[column].length; row++) {
            dropGrid[column][row] = -1;
          }
        }
      }
      else
      {
        playSoundEffect(3);
      }
      // dropLanded together with a 3 s deadline makes the first chip fall three seconds after the
      // screen opens.
      dropLanded = true;
      setDeadline(3000);
      // Saving settings persists the cleared flag and any new high score.
      saveSettings();
      if (currentScreen == 14) {
        CardTable.lastWinner = 0;
      }
    }
    // resetMenu runs after the screen's own setup. The cursor overrides come after it, so
    // resetMenu does not undo them.
    screens[currentScreen].resetMenu(returning);
    if ((currentScreen == 27) && (homeScreen != 0)) {
      screens[currentScreen].cursor = 1;
    } else if (currentScreen == 23) {
      // Screen 23 starts its cursor at playerTallies[3], which is the highest value the left and
      // right keys allow there.
      screens[currentScreen].cursor = CardTable.playerTallies[3];
    }
  }
  
  /**
   * Handles one frame of input on a menu screen. Fire and the right soft key confirm, the left
   * soft key goes back, and otherwise the arrow keys adjust the screen's own cursor.
   */
  private void handleScreenInput(int screen)
  {
    if (keyUp) {
      screens[screen].moveCursor(true);
    } else if (keyDown) {
      screens[screen].moveCursor(false);
    }
    // Confirm is fire or the right soft key, and the left soft key alone is the back key. Arrows
    // are handled only when neither was pressed.
    if ((fire) || (keySoftRight))
    {
      int choice = screens[screen].cursor;
      // Confirming screen 30 without loaded settings sets hasSavedSettings and starts play, or returns
      // to the tutorial state.
      if (currentScreen == 30)
      {
        // Confirming when settings are already present does nothing, and only the back key leaves.
        if (!hasSavedSettings)
        {
          hasSavedSettings = true;
          // A tutorial in progress (state 5) is restarted through setState(5), otherwise play
          // starts with setState(2). Phase 1 is set after setState, since setState(5) starts a
          // hand itself.
          if (state != 5) {
            setState(2);
          } else {
            setState(5);
          }
          CardTable.phase = 1;
        }
      }
      else if (currentScreen == 31)
      {
        if (choice == 0) {
          switchScreen(16);
        } else if (choice == 1) {
          switchScreen(27);
        }
      }
      else if (currentScreen == 29)
      {
        // Quitting saves settings before the MIDlet is destroyed.
        saveSettings();
        midlet.destroyApp();
      }
      else if (currentScreen == 28)
      {
        // Row 0 turns sound on and plays sound 7 at once, and row 1 turns it off.
        soundOn = (choice == 0);
        if (soundOn) {
          playSoundEffect(7);
        }
        switchScreen(0);
      }
      else if (currentScreen == 22)
      {
        // Starting a tournament resets the winnings, sets all four tallies to -1 and opens the
        // table in phase 14.
        CardTable.tournamentWinnings = 0;
        CardTable.playerTallies = new byte[] { -1, -1, -1, -1 };
        game.setPhase(14);
        setState(2);
      }
      else if (currentScreen == 24)
      {
        if (gameMode == 0) {
          // First place moves to the next round, and any other place marks the tournament lost.
          // Both go to statistics screen 16 next.
          if (CardTable.finishPlace == 1)
          {
            roundIndex += 1;
            newTournamentRound = true;
            tournamentLost = false;
          }
          else
          {
            tournamentLost = true;
          }
        }
        switchScreen(16);
      }
      else if (currentScreen == 25)
      {
        highScoreTable = choice;
        switchScreen(19);
      }
      else if (currentScreen == 0)
      {
        // Rows 0..5 lead to screens 18, 1, 25, 2, 4 and 29.
        if (choice == 0) {
          switchScreen(18);
        } else if (choice == 1) {
          switchScreen(1);
        } else if (choice == 2) {
          switchScreen(25);
        } else if (choice == 3) {
          switchScreen(2);
        } else if (choice == 4) {
          switchScreen(4);
        } else if (choice == 5) {
          switchScreen(29);
        }
      }
      else if (currentScreen == 12)
      {
        switchScreen(16);
      }
      else if (currentScreen == 18)
      {
        // Row 0 picks the normal game (gameMode 1) and row 1 the tournament (0).
        if (choice == 0) {
          gameMode = 1;
        } else if (choice == 1) {
          gameMode = 0;
        }
        openScreen(5, false);
      }
      else if (currentScreen == 20)
      {
        if (firstLaunch) {
          switchScreen(28);
        } else {
          switchScreen(0);
        }
      }
      else if (currentScreen == 16)
      {
        // After the final tournament win (phase 15), confirming goes to the total on screen 23.
        // After a normal game it goes to the main menu, and after a tournament round to screen 23.
        // When the screen was reached from pause screens 7 and 31, confirming does nothing.
        if (CardTable.phase == 15) {
          switchScreen(23);
        } else if ((previousScreen != 7) && (previousScreen != 31)) {
          if (gameMode == 1) {
            switchScreen(0);
          } else {
            switchScreen(23);
          }
        }
      }
      else if (currentScreen == 23)
      {
        if (!CardTable.celebrating)
        {
          // A lost tournament is offered to high-score table 2. The table is then reset and the
          // finished tournament saved, with savingGame true only during that save.
          if (tournamentLost)
          {
            if (recordHighScore(2, null)) {
              saveSettings();
            }
            game.resetTable(false, false);
            tournamentLost = true;
            savingGame = true;
            saveGame();
            savingGame = false;
          }
          // Either way, the table opens in phase 14 in play state for the next round or the next
          // tournament.
          game.setPhase(14);
          setState(2);
        }
        else
        {
          // After the final win, the winnings are recorded and the player returns to the main
          // menu.
          CardTable.celebrating = false;
          if (recordHighScore(2, null)) {
            saveSettings();
          }
          switchScreen(0);
        }
      }
      else if (currentScreen == 15)
      {
        switchScreen(0);
      }
      else if (currentScreen == 14)
      {
        switchScreen(16);
      }
      else if (currentScreen == 5)
      {
        // Row 0 continues: the saved record for the mode is loaded and a hand starts. Row 1 starts
        // a new game through the warning on screen 21.
        if (choice == 0)
        {
          if (gameMode == 0)
          {
            newTournamentRound = false;
            loadGame();
            game.beginRoundOrStart(true);
            game.startHand(true, false);
            // After a continue, a true savingGame sends the table to phase 14 instead of the dealt
            // hand.
            if (savingGame) {
              game.setPhase(14);
            }
            setState(2);
          }
          else
          {
            loadGame();
            game.beginRoundOrStart(true);
            game.startHand(true, false);
            setState(2);
          }
        }
        else if (choice == 1)
        {
          switchScreen(21);
        }
      }
      else if (currentScreen == 21)
      {
        // Only the right soft key accepts the warning here, and fire leaves the screen as it is.
        if (keySoftRight) {
          switchScreen(6);
        }
      }
      else if (currentScreen == 26)
      {
        // Rows 0..2 toggle pot limit, turn timer and rival, and row 4 starts the game. size is set
        // to -1 on every confirm, as after other visible changes.
        screens[26].size = -1;
        if (choice == 0)
        {
          CardTable.potLimitEnabled = !CardTable.potLimitEnabled;
        }
        else if (choice == 1)
        {
          CardTable.turnTimerEnabled = !CardTable.turnTimerEnabled;
        }
        else if (choice == 2)
        {
          CardTable.rivalEnabled = !CardTable.rivalEnabled;
        }
        else if (choice == 4)
        {
          game.beginRoundOrStart(false);
          game.startHand(true, false);
          setState(2);
          repaintScreen();
        }
      }
      else if (currentScreen == 6)
      {
        // The five slots are joined and trimmed, so B, O, B, space, space becomes BOB. The
        // settings short savedScore takes cursorCol.
        StringBuffer name = new StringBuffer();
        for (int i = 0; i != nameChars.length; i++) {
          name.append(alphabet[nameChars[i]]);
        }
        playerName = new String(name).trim();
        savedScore = cursorCol;
        // The normal game starts at once, or first shows the options on screen 26 when
        // optionsUnlocked is set.
        if (gameMode == 1)
        {
          if (!optionsUnlocked)
          {
            game.beginRoundOrStart(false);
            game.startHand(true, false);
            setState(2);
            repaintScreen();
          }
          else
          {
            switchScreen(26);
          }
        }
        else
        {
          // For a tournament, screen 22 is opened and then confirmed in the same call by the
          // simulated right soft key. Play therefore starts with the look already held.
          openScreen(22, playerLookChosen);
          keySoftRight = true;
          handleScreenInput(22);
        }
      }
      else if (currentScreen == 2)
      {
        // Rows shift up by one: row 0 opens screen 10, row 1 the tutorial, row 2 the hands on
        // screen 8 and row 3 the chips on screen 13.
        choice++;
        if (choice == 0)
        {
          switchScreen(27);
        }
        else if (choice == 1)
        {
          switchScreen(10);
        }
        else if (choice == 2)
        {
          // The tutorial starts at lesson 0 in state 5, shows the first lesson on screen 11 and
          // stops any music.
          cursorCol = 0;
          setState(5);
          switchScreen(11);
          stopSound();
        }
        else if (choice == 3)
        {
          switchScreen(8);
        }
        else if (choice == 4)
        {
          switchScreen(13);
        }
      }
      else if (currentScreen == 3)
      {
        // Pause option rows 0..4 lead to screens 30, 8, 10, 13 and 17.
        if (choice == 0) {
          switchScreen(30);
        } else if (choice == 1) {
          switchScreen(8);
        } else if (choice == 2) {
          switchScreen(10);
        } else if (choice == 3) {
          switchScreen(13);
        } else if (choice == 4) {
          switchScreen(17);
        }
      }
      else if ((currentScreen != 8) && (currentScreen != 13) && (currentScreen != 17))
      {
        if (currentScreen == 1)
        {
          if (choice == 0)
          {
            // Sound 7 counts as playing when it is in state 0. That is remembered so it can resume
            // when sound is switched back on.
            if ((soundOn) && (!SoundManager.sfxDisabled) && (SoundManager.currentSound == 7) && (SoundManager.sounds[7].getState() == 0)) {
              musicWasPlaying = true;
            }
            stopSound();
            soundOn = !soundOn;
            if ((soundOn) && (musicWasPlaying))
            {
              musicWasPlaying = false;
              playSoundEffect(7);
            }
          }
          else if (choice == 1)
          {
            difficulty += 1;
            if (difficulty > 2) {
              difficulty = 0;
            }
          }
          // The screen reopens itself to relabel its rows. previousScreen is restored, so back
          // still returns to where the options came from.
          int previous = previousScreen;
          openScreen(currentScreen, true);
          previousScreen = previous;
        }
        else if (currentScreen == 7)
        {
          // Pause menu rows are resume, screen 31, options, high scores, pause options (3) and
          // main menu. Resuming restarts the round clock.
          if (choice == 0)
          {
            setState(2);
            CardTable.roundStartTime = System.currentTimeMillis();
          }
          else if (choice == 1)
          {
            switchScreen(31);
          }
          else if (choice == 2)
          {
            switchScreen(1);
          }
          else if (choice == 3)
          {
            switchScreen(25);
          }
          else if (choice == 4)
          {
            switchScreen(3);
          }
          else if (choice == 5)
          {
            switchScreen(0);
          }
        }
        else if (currentScreen == 9)
        {
          openScreen(previousScreen, true);
        }
        else if (currentScreen == 11)
        {
          // Closing a lesson sets a 2 s deadline and hands input back to the tutorial loop.
          setDeadline(2000);
          menuActive = false;
        }
      }
    }
    else if (keySoftLeft)
    {
      // Back keys: screens 2 and 29 return to the main menu, 3 to the pause menu, 5 to 18, 11 to 2
      // and 31 to 7. Most others return to previousScreen.
      if (currentScreen == 29) {
        openScreen(0, true);
      } else if (currentScreen == 1) {
        openScreen(previousScreen, true);
      } else if (currentScreen == 22) {
        openScreen(previousScreen, true);
      } else if (currentScreen == 2) {
        openScreen(0, true);
      } else if (currentScreen == 3) {
        openScreen(7, true);
      } else if (currentScreen == 4) {
        openScreen(previousScreen, true);
      } else if (currentScreen == 5) {
        openScreen(18, true);
      } else if (currentScreen == 21) {
        switchScreen(5);
      } else if (currentScreen == 6)
      {
        // Name entry goes back to the continue question on screen 5 only when the mode has a saved
        // game, otherwise to mode menu 18.
        if (gameMode == 1)
        {
          if (!normalSaved) {
            openScreen(18, true);
          } else {
            openScreen(5, true);
          }
        }
        else if (!tournamentSaved) {
          openScreen(18, true);
        } else {
          openScreen(5, true);
        }
      }
      else if (currentScreen == 7)
      {
        // Back on the pause menu resumes play and restarts the round clock, like its first row.
        setState(2);
        CardTable.roundStartTime = System.currentTimeMillis();
      }
      else if ((currentScreen == 8) || (currentScreen == 9) || (currentScreen == 10)) {
        openScreen(previousScreen, true);
      } else if (currentScreen == 11) {
        openScreen(2, true);
      } else if (currentScreen == 13) {
        openScreen(previousScreen, true);
      } else if (currentScreen == 15) {
        switchScreen(0);
      } else if (currentScreen == 16)
      {
        // Back from statistics works only when they were opened from pause menu 7 or screen 31.
        if (CardTable.phase != 15) {
          if (previousScreen == 7) {
            switchScreen(7);
          } else if (previousScreen == 31) {
            switchScreen(31);
          }
        }
      }
      else if (currentScreen == 17) {
        openScreen(previousScreen, true);
      } else if (currentScreen == 18) {
        openScreen(0, false);
      } else if (currentScreen == 25) {
        openScreen(homeScreen, true);
      } else if ((currentScreen == 19) || (currentScreen == 26) || (currentScreen == 27)) {
        openScreen(previousScreen, true);
      } else if (currentScreen == 31) {
        switchScreen(7);
      } else if ((currentScreen == 30) && (hasSavedSettings)) {
        openScreen(previousScreen, true);
      }
    }
    else
    {
      // With no confirm or back this frame, arrows act per screen.
      if (currentScreen == 23)
      {
        // Left and right move the cursor between 0 and playerTallies[3]. When that value is -1,
        // the cursor stays put.
        byte best = CardTable.playerTallies[3];
        if (best != -1)
        {
          Widget menu = screens[currentScreen];
          int cursor = menu.cursor;
          if (keyRight)
          {
            cursor++;
            if (cursor > best) {
              cursor = best;
            }
            // Setting size to -1 marks the widget as changed, as every visible change in this
            // method does.
            menu.size = -1;
          }
          else if (keyLeft)
          {
            cursor--;
            if (cursor < 0) {
              cursor = 0;
            }
            menu.size = -1;
          }
          menu.cursor = cursor;
        }
      }
      else if (currentScreen == 27)
      {
        // homeScreen 0 browses 0..characterCount-1; any other value browses seats 1..seatCount-1 and
        // skips seat 0.
        int cursor = screens[currentScreen].cursor;
        int next;
        if (keyLeft)
        {
          next = cursor - 1;
          if (homeScreen == 0)
          {
            if (next < 0) {
              next = 0;
            }
          }
          else if (next < 1) {
            next = 1;
          }
        }
        else if (keyRight)
        {
          next = cursor + 1;
          if (homeScreen != 0)
          {
            if (next == CardTable.seatTotal) {
              next = CardTable.seatTotal - 1;
            }
          }
          else if (next == CardTable.characterCount) {
            next = CardTable.characterCount - 1;
          }
        }
        else
        {
          next = cursor;
        }
        // Only a real move rebuilds the profile text and picture, and the ends do not wrap.
        if (cursor != next)
        {
          showPlayerInfo(next);
          screens[currentScreen].cursor = next;
          screens[currentScreen].size = -1;
        }
      }
      else if (currentScreen == 22)
      {
        // Rows wrap around 0..3. Row 0 switches between two ranges: with playerIsMale true,
        // face and outfit use 0..11 and extra 0..2; with it false, they use 12..17 and 3..5.
        int row = screens[currentScreen].cursor;
        if (keyUp)
        {
          row--;
          if (row < 0) {
            row = 3;
          }
          screens[currentScreen].cursor = row;
        }
        else if (keyDown)
        {
          row++;
          if (row == 4) {
            row = 0;
          }
          screens[currentScreen].cursor = row;
        }
        else if (row == 0)
        {
          if ((keyLeft) || (keyRight))
          {
            playerIsMale = !playerIsMale;
            if (!playerIsMale)
            {
              playerOutfit = 12;
              playerFace = 12;
              playerExtra = 5;
            }
            else
            {
              playerOutfit = 0;
              playerFace = 0;
              playerExtra = 2;
            }
            // playerSkin follows the first character whose faceTable entry equals playerFace. If
            // none matches, it keeps its previous value.
            for (int i = 0; i != CardTable.characterCount; i++) {
              if (CardTable.faceTable[i] == playerFace)
              {
                playerSkin = CardTable.skinTable[i];
                break;
              }
            }
          }
        }
        else if (row == 1)
        {
          int end;
          int start;
          if (playerIsMale)
          {
            end = 12;
            start = 0;
          }
          else
          {
            end = 18;
            start = 12;
          }
          // Faces wrap inside the active range. With playerIsMale false, 17 plus one becomes 12
          // and 12 minus one becomes 17.
          int before = playerFace;
          if (keyRight)
          {
            playerFace += 1;
            if (playerFace == end) {
              playerFace = start;
            }
          }
          else if (keyLeft)
          {
            playerFace -= 1;
            if (playerFace < start) {
              playerFace = end - 1;
            }
          }
          // The skin is looked up again only when the face changed.
          if (before != playerFace) {
            for (int i = 0; i != CardTable.characterCount; i++) {
              if (CardTable.faceTable[i] == playerFace)
              {
                playerSkin = CardTable.skinTable[i];
                break;
              }
            }
          }
        }
        else if (row == 3)
        {
          int start;
          int end;
          if (playerIsMale)
          {
            start = 0;
            end = 3;
          }
          else
          {
            end = 6;
            start = 3;
          }
          // Options cycle through the active range and then -1, meaning none. With playerIsMale
          // true, pressing right goes 0, 1, 2, -1, 0.
          if (keyRight)
          {
            if (playerExtra != -1)
            {
              playerExtra += 1;
              if (playerExtra == end) {
                playerExtra = -1;
              }
            }
            else
            {
              playerExtra = start;
            }
          }
          else if (keyLeft) {
            if (playerExtra != -1)
            {
              playerExtra -= 1;
              if (playerExtra < start) {
                playerExtra = -1;
              }
            }
            else
            {
              playerExtra = end - 1;
            }
          }
        }
        else if (row == 2)
        {
          int end;
          int start;
          if (!playerIsMale)
          {
            end = 18;
            start = 12;
          }
          else
          {
            end = 12;
            start = 0;
          }
          // Outfits wrap the same way as faces, within 0..11 or 12..17.
          if (keyRight)
          {
            playerOutfit += 1;
            if (playerOutfit == end) {
              playerOutfit = start;
            }
          }
          else if (keyLeft)
          {
            playerOutfit -= 1;
            if (playerOutfit < start) {
              playerOutfit = end - 1;
            }
          }
        }
        // Any move writes the four choices into the look tables at index playerLookIndex,
        // the entry the preview seat was given through setCharacter.
        if ((keyUp) || (keyDown) || (keyRight) || (keyLeft))
        {
          CardTable.outfitTable[CardTable.playerLookIndex] = ((byte)playerOutfit);
          CardTable.faceTable[CardTable.playerLookIndex] = ((byte)playerFace);
          CardTable.skinTable[CardTable.playerLookIndex] = ((byte)playerSkin);
          CardTable.extraTable[CardTable.playerLookIndex] = ((byte)playerExtra);
          screens[currentScreen].size = -1;
        }
      }
      else if (currentScreen == 13)
      {
        // Chip pages 0..6 are clamped, not wrapped: 0 is the base chip set and 1..6 are the stake
        // rows.
        if (keyUp)
        {
          cursorCol -= 1;
          if (cursorCol < 0) {
            cursorCol = 0;
          }
          screens[currentScreen].size = -1;
        }
        else if (keyDown)
        {
          cursorCol += 1;
          if (cursorCol > 6) {
            cursorCol = 6;
          }
          screens[currentScreen].size = -1;
        }
      }
      else if (currentScreen == 6)
      {
        // Held up or down repeats here every fourth frame. keyPressed zeroes inputTick, the letter
        // changes at 0, and the count then runs 1, 2, 3 and back to 0. At 60 ms frames that is
        // about every 240 ms.
        if (inputTick == 0) {
          if (keyDown)
          {
            // Letters wrap, so stepping down past '-' at 28 returns to A at 0.
            nameChars[cursorRow]++;
            if (nameChars[cursorRow] >= alphabet.length) {
              nameChars[cursorRow] = 0;
            }
            screens[currentScreen].size = -1;
          }
          else if (keyUp)
          {
            nameChars[cursorRow]--;
            if (nameChars[cursorRow] < 0) {
              nameChars[cursorRow] = ((byte)(alphabet.length - 1));
            }
            screens[currentScreen].size = -1;
          }
        }
        inputTick += 1;
        if (inputTick > 3) {
          inputTick = 0;
        }
        // Left and right move one slot per press, since those flags are cleared after each frame.
        // The slot stays within 0..4.
        if (keyRight)
        {
          int last = nameChars.length - 1;
          cursorRow += 1;
          if (cursorRow > last) {
            cursorRow = last;
          }
          screens[currentScreen].size = -1;
        }
        else if (keyLeft)
        {
          cursorRow -= 1;
          if (cursorRow < 0) {
            cursorRow = 0;
          }
          screens[currentScreen].size = -1;
        }
      }
      else if (currentScreen == 8)
      {
        // Hand pages 0..9 are clamped.
        if (keyUp)
        {
          cursorCol -= 1;
          if (cursorCol < 0) {
            cursorCol = 0;
          }
          screens[currentScreen].size = -1;
        }
        if (keyDown)
        {
          cursorCol += 1;
          if (cursorCol > 9) {
            cursorCol = 9;
          }
          screens[currentScreen].size = -1;
        }
      }
      else if (currentScreen == 19)
      {
        // Only the hand table pages, over slots 0..4. The other two tables show all five rows at
        // once.
        if (highScoreTable != 1)
        {
          if (keyUp)
          {
            cursorCol -= 1;
            if (cursorCol < 0) {
              cursorCol = 0;
            }
            screens[currentScreen].size = -1;
          }
          if (keyDown)
          {
            cursorCol += 1;
            if (cursorCol == 5) {
              cursorCol = 4;
            }
            screens[currentScreen].size = -1;
          }
        }
      }
      else if (currentScreen == 12)
      {
        // Falling chip animation: cursorRow is the column, cursorCol the height
        if (!dropLanded)
        {
          int slot = 0;
          // Each frame the chip moves by dropSpeed and gravity adds 1. The floor is the top of the
          // lowest empty slot in the column, one chip height higher per filled slot.
          cursorCol += dropSpeed;
          dropSpeed += 1;
          int floor = 0;
          for (int row = 0; row != dropGrid[cursorRow].length; row++) {
            if (dropGrid[cursorRow][row] == -1)
            {
              slot = row;
              floor = dropFloor - row * Widget.chipStepY;
              break;
            }
          }
          // Crossing the floor snaps the chip to it and bounces it back at a third of its speed,
          // by integer division. Arriving at speed 10 gives -3 and another bounce, while at 3, 4
          // or 5 it gives -1 and the chip lands in the slot.
          if (cursorCol > floor)
          {
            cursorCol = floor;
            dropSpeed = -(dropSpeed / 3);
            if (Math.abs(dropSpeed) == 1)
            {
              dropGrid[cursorRow][slot] = ((byte)dropChip);
              dropLanded = true;
              // Filling the top slot of a column clears the whole grid and pauses 3 s. Otherwise
              // the next chip waits 125 ms.
              if (slot + 1 == dropGrid[cursorRow].length)
              {
                for (int column = 0; column != dropGrid.length; column++) {
                  for (int row = 0; row != dropGrid[column].length; row++) {
                    dropGrid[column][row] = -1;
                  }
                }
                setDeadline(3000);
              }
              else
              {
                setDeadline(125);
              }
            }
          }
          screens[currentScreen].size = -1;
        }
        else if (deadlinePassed())
        {
          // The next chip starts one chip height below the text top in a random column. It takes a
          // random image from the four in row 0 and an initial speed of two chip heights.
          dropSpeed = Widget.chipStepY * 2;
          dropLanded = false;
          cursorRow = randomIndex(dropGrid.length);
          cursorCol = textTop + Widget.chipStepY;
          dropChip = randomIndex(chipImages[0].length);
        }
      }
      // On screen 27, up returns to the picture only when the text is at its first page. Down
      // leaves the picture and consumes keyDown, so the same press does not also scroll.
      if (screen == 27) {
        if (keyUp)
        {
          if ((!pictureMode) && (textBox.step == 0))
          {
            pictureMode = true;
            screens[currentScreen].size = -1;
          }
        }
        else if ((keyDown) && (pictureMode))
        {
          pictureMode = false;
          keyDown = false;
          screens[currentScreen].size = -1;
        }
      }
      // Up and down scroll any text box. changeStep takes 2 for down and 1 for up.
      if (textBox != null)
      {
        if (keyDown)
        {
          textBox.changeStep(2);
          screens[currentScreen].size = -1;
        }
        if (keyUp)
        {
          textBox.changeStep(1);
          screens[currentScreen].size = -1;
        }
      }
    }
  }
  
  /**
   * Only records input. Soft keys set their flag and stop, digits set lastDigit, and star and
   * pound set their flags. Keys 2, 4, 6 and 8 and the game actions set the arrow and fire flags
   * the loop reads.
   */
  public void keyPressed(int keyCode)
  {
    // Soft keys return before the code below, so they neither set CardTable.inputSeen nor restart
    // inputTick. The left soft key sets keySoftLeft and the right keySoftRight; their codes become -6
    // and -7 when loading finishes.
    if (keyCode == leftSoftCode)
    {
      keySoftLeft = true;
      return;
    }
    if (keyCode == rightSoftCode)
    {
      keySoftRight = true;
      return;
    }
    // The game action is read first, so a key that maps to both a digit and an action sets both
    // kinds of flag.
    int gameAction = getGameAction(keyCode);
    switch (keyCode)
    {
    // lastDigit holds the digit of a number key.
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
    case KEY_NUM0: 
      lastDigit = 0;
    }
    switch (keyCode)
    {
    case KEY_STAR: 
      keyStar = true;
      break;
    case KEY_POUND: 
      keyHash = true;
    }
    // Number keys 2, 4, 6 and 8 also act as arrows. Key 5 falls to the default branch with
    // lastDigit just set to 5, and so sets fire.
    switch (keyCode)
    {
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
        fire = true;
      }
    }
    // Game actions add to the number-key mapping above.
    switch (gameAction)
    {
    case FIRE: 
      fire = true;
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
    }
    // inputSeen tells CardTable that a key other than a soft key was pressed.
    CardTable.inputSeen = true;
    inputTick = 0;
  }
  
  public void switchScreen(int screen)
  {
    openScreen(screen, false);
  }
  
  public void playSoundEffect(int sound)
  {
    // A sound plays only with sound on, for ids other than -1 and 99, and not while the play state
    // fast-forwards in fastMode. Sound 6 passes 0 as the second argument of playSound, and every
    // other sound passes 1.
    if ((sound != -1) && (sound != 99) && ((state != 2) || (!CardTable.fastMode)) && (soundOn))
    {
      if (sound != 6)
      {
        SoundManager.playSound(sound, 1);
        return;
      }
      SoundManager.playSound(sound, 0);
    }
  }
  
  public void stopRunning()
  {
    running = false;
  }
  
  /**
   * Clears every one-shot input flag. openScreen and setState call it so no pending key leaks into
   * the new screen or state, and run() calls it after each frame.
   */
  public static void resetKeyState()
  {
    keyStar = false;
    keyHash = false;
    keyUp = false;
    keyDown = false;
    keyLeft = false;
    keyRight = false;
    fire = false;
    keySoftLeft = false;
    keySoftRight = false;
    lastDigit = -1;
  }
  
  /**
   * Called when the canvas becomes visible. It marks the canvas shown for repaintScreen and, if
   * sound effects are enabled, replays the sound that hideNotify interrupted.
   */
  public void showNotify()
  {
    shown = true;
    if ((!SoundManager.sfxDisabled) && (resumeMusic))
    {
      playSoundEffect(SoundManager.currentSound);
      resumeMusic = false;
    }
  }
  
  /**
   * The canvas starts in state 1, so the first frame of run() reads settings and starts loading.
   * splashImage stays null until loadAssets part 0 reads it.
   */
  public MainCanvas(PokerMillion2 owner)
  {
    midlet = owner;
    resetKeyState();
    setState(1);
    splashImage = null;
    uiFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
  }
  
  /**
   * Deadlines are absolute, so a later call replaces the earlier one. A negative delay, as in
   * fast-forward, leaves the deadline already passed.
   */
  public static final void setDeadline(int delay)
  {
    deadlineMillis = System.currentTimeMillis() + delay;
  }
  
  public void stopSound()
  {
    if (soundOn) {
      SoundManager.stopSound();
    }
  }
  
  public void startThread()
  {
    // run() executes on the new thread.
    thread = new Thread(this);
    thread.start();
  }
  
  public static final void openResource(String path)
  {
    System.gc();
    // path.getClass() is the String class, so a path starting with '/' is resolved from the root
    // of the application's resources.
    resourceStream = new DataInputStream(path.getClass().getResourceAsStream(path));
  }
  
  public void repaintScreen()
  {
    // After showNotify, the first repaint marks the menu widget changed once. serviceRepaints
    // waits until paint has run, so each frame is drawn before its input is handled.
    if (shown)
    {
      shown = false;
      if (menuActive) {
        screens[currentScreen].size = -1;
      }
    }
    repaint();
    serviceRepaints();
  }
  
  public void loadGame()
  {
    byte[] data;
    // gameMode 1 uses GAME_NORMAL and any other mode uses GAME_TOURNAMENT, matching
    // saveGame.
    if (gameMode == 1) {
      data = loadRecord("GAME_NORMAL", 0);
    } else {
      data = loadRecord("GAME_TOURNAMENT", 0);
    }
    // loadState reads the bytes in the order CardTable.saveState wrote them.
    game.loadState(new DataInputStream(new ByteArrayInputStream(data)));
  }
  
  /**
   * Serialises CardTable into one byte array and stores it under the mode's record name. The saved
   * flag is set only on success, and it persists only through a later saveSettings.
   */
  public static void saveGame()
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    CardTable.saveState(new DataOutputStream(byteStream));
    byte[] data = byteStream.toByteArray();
    if (gameMode != 1)
    {
      if (saveRecord("GAME_TOURNAMENT", 0, data)) {
        tournamentSaved = true;
      }
    }
    else if (saveRecord("GAME_NORMAL", 0, data)) {
      normalSaved = true;
    }
  }
  
  public static final boolean deadlinePassed()
  {
    return deadlineMillis < System.currentTimeMillis();
  }
  
  /**
   * Replaces the whole store with one record holding data, so loadRecord finds it at index 0.
   * Returns true only when the record was added.
   */
  public static boolean saveRecord(String storeName, int recordIndex, byte[] data)
  {
    if (storageFull) {
      return false;
    }
    boolean saved = false;
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(storeName, true);
      // Room for twice the payload is required, before the old save is deleted. Falling short
      // sets storageFull, after which saveRecord returns at once for the rest of the session,
      // since storageFull is cleared only when run() starts.
      if (store.getSizeAvailable() < data.length * 2)
      {
        storageFull = true;
        showStorageError = true;
        store.closeRecordStore();
        return false;
      }
      // Deleting and recreating the store leaves data as record ID 1. Any failure of the delete is
      // ignored.
      store.closeRecordStore();
      try
      {
        RecordStore.deleteRecordStore(storeName);
      }
      catch (Exception ignored) {}
      store = RecordStore.openRecordStore(storeName, true);
      // A second shortage after the delete returns false without setting storageFull.
      if (store.getSizeAvailable() >= data.length)
      {
        saved = true;
        store.addRecord(data, 0, data.length);
      }
    }
    catch (Exception exception)
    {
      // Any store failure marks storage full for the session and asks the loop to show screen 15.
      exception.printStackTrace();
      storageFull = true;
      showStorageError = true;
      saved = false;
    }
    // The store is closed in every case. A close that fails, including when no store was opened,
    // is ignored.
    try
    {
      store.closeRecordStore();
    }
    catch (Exception ignored) {}
    System.gc();
    return saved;
  }
  
  public byte[] loadRecord(String storeName, int recordIndex)
  {
    // Returns null when the store does not exist (opening with false throws), or when it holds too
    // few records. Reading needs no room, so it goes on when storage was marked full.
    RecordStore store = null;
    byte[] record;
    try
    {
      store = RecordStore.openRecordStore(storeName, false);
      // Record IDs start at 1, so recordIndex 0 reads record 1.
      if (store.getNumRecords() > recordIndex) {
        record = store.getRecord(recordIndex + 1);
      } else {
        record = null;
      }
    }
    catch (Exception exception)
    {
      record = null;
    }
    if (store != null) {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception ignored) {}
    }
    System.gc();
    return record;
  }
  
  /**
   * Reads an int count followed by that many UTF strings. A read failure leaves the later entries
   * null, or returns null when the count itself cannot be read.
   */
  public static String[] readStringArray(String path)
  {
    String[] strings = null;
    System.gc();
    openResource(path);
    try
    {
      strings = new String[resourceStream.readInt()];
      for (int i = 0; i != strings.length; i++) {
        strings[i] = resourceStream.readUTF();
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    closeResource();
    return strings;
  }
  
  public static final void closeResource()
  {
    try
    {
      resourceStream.close();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    resourceStream = null;
    System.gc();
  }
  
  public static final Image readImage()
    throws IOException
  {
    // Each image is an int length followed by that many bytes of encoded image data, which
    // Image.createImage decodes.
    int length = resourceStream.readInt();
    byte[] data = new byte[length];
    resourceStream.readFully(data);
    return Image.createImage(data, 0, length);
  }
  
  public static final void sleepMillis(int millis)
  {
    try
    {
      // Zero and negative times return at once, which the fast-forward loop relies on with -1.
      if (millis > 0) {
        Thread.sleep(millis);
      }
    }
    catch (Exception ignored) {}
  }
  
  public void keyReleased(int keyCode)
  {
    // Only up and down are cleared on release, as they are the only flags kept set across frames
    // while held. resetKeyState clears the rest each frame.
    switch (getGameAction(keyCode))
    {
    case UP: 
      keyUp = false;
      break;
    case DOWN: 
      keyDown = false;
    }
  }
  
  public void hideNotify()
  {
    // When the canvas is hidden, a playing sound 7, 5, 6 or 3 (state 0) is remembered for
    // showNotify and then stopped.
    if (soundOn)
    {
      if (!SoundManager.sfxDisabled)
      {
        int sound = SoundManager.currentSound;
        if (((sound == 7) || (sound == 5) || (sound == 6) || (sound == 3)) && (SoundManager.sounds[sound].getState() == 0)) {
          resumeMusic = true;
        }
      }
      stopSound();
    }
    // Hiding during live play, outside phases 14 and 15, opens the pause menu.
    if ((!menuActive) && (state == 2) && (CardTable.phase != 14) && (CardTable.phase != 15))
    {
      switchScreen(7);
      repaintScreen();
    }
  }
  
  /**
   * Switches state after clearing keys and leaving any menu. State 6 gets a 4.3 s deadline and
   * state 7 a 4 s one. State 5 forces the normal game mode and starts a tutorial hand, and state 2
   * stops sound when it is on.
   */
  public void setState(int newState)
  {
    resetKeyState();
    state = newState;
    stateStep = 0;
    menuActive = false;
    if (state == 1) {
      return;
    }
    if (state == 6)
    {
      setDeadline(4300);
      return;
    }
    if (state == 7)
    {
      setDeadline(4000);
      return;
    }
    if (state == 5)
    {
      gameMode = 1;
      game.beginRoundOrStart(false);
      game.startHand(true, false);
      return;
    }
    if ((state == 2) && (soundOn)) {
      stopSound();
    }
  }
  
  /**
   * With homeScreen 0, index is a character number; otherwise index is a seat and that seat's
   * characterId picks the character. The texts from 155, 62, 102 and 142 onward are indexed by that
   * character.
   */
  public void showPlayerInfo(int index)
  {
    int character;
    if (homeScreen != 0) {
      character = CardTable.seats[index].characterId;
    } else {
      character = index;
    }
    // The profile seat is built apart from the table, not seated, and placed at the panel top for
    // the picture.
    profileSeat = new Segment(character, 1, screenMidX, 0);
    profileSeat.seated = false;
    profileSeat.y = CardTable.panelTopY;
    StringBuffer text = new StringBuffer();
    // The heading number is the seat index at a table, or the character number counted from 1 on
    // the main menu. Character 3 therefore shows 4 > texts[158].
    if (homeScreen != 0) {
      text.append(index + " ");
    } else {
      text.append((character + 1) + " ");
    }
    text.append("> " + texts[155 + character] + "\\N \\N");
    text.append(texts[62] + ": " + texts[62 + character] + "\\N");
    text.append(texts[63] + ": " + texts[102 + character] + "\\N \\N");
    text.append(texts[142 + character]);
    textBox = new Widget(text.toString(), null, textWidth, textHeight, smallFont);
  }
  
  /**
   * The result goes into the first of five slots it beats, shifting lower entries down and
   * dropping the fifth; the method returns false when nothing is beaten. Table 0 ranks hands, 1
   * ranks CardTable.bestCredit and 2 ranks CardTable.tournamentWinnings, and names and highScoreTallies
   * rows move with their scores. For tables 1 and 2, an equal value does not displace an entry.
   * Only table 0 reads hand.
   */
  public boolean recordHighScore(int table, Widget hand)
  {
    for (int i = 0; i < 5; i++) {
      if (table == 0)
      {
        // compareHand returning 1 means hand beats the entry. Slots i..3 move to i+1..4, and the
        // old slot 4 is dropped.
        if (hand.compareHand(highScoreHands[i]) == 1)
        {
          for (int j = 4; j > i; j--)
          {
            highScoreHands[j] = highScoreHands[(j - 1)];
            highScoreNames[table][j] = highScoreNames[table][(j - 1)];
            highScoreHandNames[j] = highScoreHandNames[(j - 1)];
          }
          // The five cards are rebuilt from codes and values into a new hand, which is evaluated
          // before being stored. The name comes from seat 0.
          Widget[] cards = new Widget[5];
          for (int j = 0; j != cards.length; j++) {
            cards[j] = new Widget(hand.codes[j], hand.values[j], true);
          }
          Widget copy = new Widget(cards, 5);
          copy.evaluateHand(new Widget[0], 0, 40, true);
          highScoreHands[i] = copy;
          highScoreNames[table][i] = CardTable.seats[0].playerName;
          highScoreHandNames[i] = texts[(69 + hand.rank)];
          return true;
        }
      }
      else if (table == 1)
      {
        if (CardTable.bestCredit > highScoreCredits[i])
        {
          for (int j = 4; j > i; j--)
          {
            highScoreNames[table][j] = highScoreNames[table][(j - 1)];
            highScoreCredits[j] = highScoreCredits[(j - 1)];
          }
          highScoreNames[table][i] = playerName;
          // The credit is stored as a short, as saveSettings writes it.
          highScoreCredits[i] = ((short)CardTable.bestCredit);
          return true;
        }
      }
      else if ((table == 2) && (CardTable.tournamentWinnings > highScoreWinnings[i]))
      {
        // For winnings, the four tally bytes move with each row. Winnings of 900 against 1000,
        // 800, 700, 0, 0 land in slot 1, push 800, 700 and one 0 down, and the last 0 drops.
        for (int j = 4; j > i; j--)
        {
          highScoreNames[table][j] = highScoreNames[table][(j - 1)];
          highScoreWinnings[j] = highScoreWinnings[(j - 1)];
          for (int k = 0; k < 4; k++) {
            highScoreTallies[j][k] = highScoreTallies[(j - 1)][k];
          }
        }
        highScoreNames[table][i] = playerName;
        highScoreWinnings[i] = CardTable.tournamentWinnings;
        for (int k = 0; k < 4; k++) {
          highScoreTallies[i][k] = CardTable.playerTallies[k];
        }
        return true;
      }
    }
    return false;
  }
  
  /**
   * Draws either the current menu screen with its soft keys and per-screen extras, or, outside
   * menus, the loading pictures and the CardTable view.
   */
  public void paint(Graphics graphics)
  {
    graphics.setFont(uiFont);
    if (menuActive)
    {
      screens[currentScreen].paintMenu(graphics, currentScreen);
      if (softKeyIcons[currentScreen][0] != -1) {
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which pin the soft key icons to the
        // lower corners. The icon indices come from softKeyIcons, where -1 means no icon.
        graphics.drawImage(softKeyImages[softKeyIcons[currentScreen][0]], 1, CardTable.softKeyY, 36);
      }
      if (softKeyIcons[currentScreen][1] != -1) {
        graphics.drawImage(softKeyImages[softKeyIcons[currentScreen][1]], screenWidth - 1, CardTable.softKeyY, 40);
      }
      // Scroll arrows and the extras below are drawn only when the screen widget has isFaceUp set.
      if (screens[currentScreen].isFaceUp)
      {
        boolean showUp = false;
        boolean showDown = false;
        // Per screen, the down arrow shows while there is a later page and the up arrow while
        // there is an earlier one. The ranges are pages 0..9 on screen 8, text steps 0..pageCount,
        // hand slots 0..4 on 19 and chip pages 0..6 on 13.
        if (currentScreen == 8)
        {
          if (cursorCol > 0) {
            showUp = true;
          }
          if (cursorCol < 9) {
            showDown = true;
          }
        }
        else if ((textBox != null) && (currentScreen != 27))
        {
          if (textBox.pageCount > 0)
          {
            if (textBox.step < textBox.pageCount) {
              showDown = true;
            }
            if (textBox.step > 0) {
              showUp = true;
            }
          }
        }
        else if (currentScreen == 19)
        {
          if (highScoreTable == 0)
          {
            if (cursorCol > 0) {
              showUp = true;
            }
            if (cursorCol < 4) {
              showDown = true;
            }
          }
        }
        else if (currentScreen == 13)
        {
          if (cursorCol > 0) {
            showUp = true;
          }
          if (cursorCol < 6) {
            showDown = true;
          }
        }
        // The up arrow uses BOTTOM|RIGHT at y 15 and the down arrow TOP|RIGHT at y 18, leaving a 3
        // px gap between them at scrollArrowX.
        if (showUp) {
          graphics.drawImage(arrowUp, CardTable.scrollArrowX, 15, 40);
        }
        if (showDown) {
          graphics.drawImage(arrowDown, CardTable.scrollArrowX, 18, 24);
        }
        if (currentScreen == 24)
        {
          if (CardTable.finishPlace == 1)
          {
            // Sparks are clipped to below y 28, and the widget is marked changed on every frame
            // they are drawn.
            graphics.setClip(0, 28, screenWidth, screenHeight - 28);
            game.drawParticles(graphics);
            screens[currentScreen].size = -1;
            graphics.setClip(0, 0, screenWidth, screenHeight);
          }
        }
        else if (currentScreen == 27)
        {
          // Picture mode clips off the bottom 13 px, draws the seat and returns, so no arrows are
          // drawn on it.
          if (pictureMode)
          {
            graphics.setClip(0, 0, screenWidth, screenHeight - 13);
            CardTable.drawSeat(graphics, -1, 0);
            return;
          }
          // Left and right arrows follow the browse range chosen in handleScreenInput: seats
          // 1..seatTotal-1 or characters 0..characterCount-1.
          boolean showRight = false;
          int cursor = screens[currentScreen].cursor;
          boolean showLeft = false;
          if (homeScreen != 0)
          {
            if (cursor > 1) {
              showLeft = true;
            }
            if (cursor < CardTable.seatTotal - 1) {
              showRight = true;
            }
          }
          else
          {
            if (cursor > 0) {
              showLeft = true;
            }
            if (cursor < CardTable.characterCount - 1) {
              showRight = true;
            }
          }
          // The left arrow ends at leftX (TOP|RIGHT) and the right one starts at rightX
          // (TOP|LEFT). For a 176 px screen and 7 px arrows, rightX is 159 and leftX is 148.
          int arrowHeight = CardTable.arrowLeftImage.getHeight();
          int arrowWidth = arrowUp.getWidth();
          int rightX = screenWidth - (arrowWidth + 10);
          int leftX = rightX - (4 + arrowWidth);
          int arrowY = Widget.menuAreaTop + 5;
          if (showLeft) {
            graphics.drawImage(CardTable.arrowLeftImage, leftX, arrowY, 24);
          }
          if (showRight) {
            graphics.drawImage(CardTable.arrowRightImage, rightX, arrowY, 20);
          }
          if (textBox.pageCount > 0)
          {
            if (textBox.step < textBox.pageCount) {
              showDown = true;
            }
            if (textBox.step > 0) {
              showUp = true;
            }
          }
          // The picture always offers down to the text, and the text always offers up to the
          // picture.
          if (pictureMode) {
            showDown = true;
          } else {
            showUp = true;
          }
          int scrollX = rightX - 2;
          if (showUp) {
            graphics.drawImage(arrowUp, scrollX, arrowY, 40);
          }
          if (showDown) {
            graphics.drawImage(arrowDown, scrollX, arrowY + arrowHeight, 24);
          }
        }
        else if (currentScreen == 19)
        {
          if (highScoreTable == 0)
          {
            // Hand table layout: the slot's name, then its hand name and cards, centred on the
            // menu area. With lineHeight 10, gap is 5 and height is (20 + 10 + 21) >> 1 = 25.
            int gap = (lineHeight << 1) / 4;
            int height = ((lineHeight << 1) + (gap << 1) + 21) >> 1;
            int y = Widget.menuAreaCenter - height + lineHeight - 2;
            String line = (cursorCol + 1) + ". " + highScoreNames[0][cursorCol];
            smallFont.drawString(graphics, line, 22, y, 36);
            y += gap + lineHeight;
            smallFont.drawString(graphics, highScoreHandNames[cursorCol], 22, y, 36);
            highScoreHands[cursorCol].drawCards(graphics, 22, y + gap, true, true);
            return;
          }
          if (highScoreTable == 1)
          {
            // Rows are 1.5 lines apart and the five rows are centred. With lineHeight 10, step is
            // 15 and height is (75 - 5) >> 1 = 35.
            int step = lineHeight * 3 / 2;
            int height = (step * 5 - (lineHeight >> 1)) >> 1;
            int y = Widget.menuAreaCenter - height;
            int numberWidth = smallFont.stringWidth("3. ");
            for (int i = 0; i != 5; i++)
            {
              smallFont.drawString(graphics, (i + 1) + ".", 20, y, 20);
              smallFont.drawString(graphics, highScoreNames[1][i], 20 + numberWidth, y, 20);
              smallFont.drawString(graphics, CardTable.formatMoney(highScoreCredits[i]), screenWidth - 20, y, 24);
              y += step;
            }
          }
          else if (highScoreTable == 2)
          {
            int step = lineHeight * 3 / 2;
            int height = (step * 5 - (lineHeight >> 1)) >> 1;
            int y = Widget.menuAreaCenter - height;
            int numberWidth = smallFont.stringWidth("3. ");
            for (int i = 0; i != 5; i++)
            {
              smallFont.drawString(graphics, (i + 1) + ".", 20, y, 20);
              smallFont.drawString(graphics, highScoreNames[2][i], 20 + numberWidth, y, 20);
              smallFont.drawString(graphics, CardTable.formatMoney(highScoreWinnings[i]), screenWidth - 20, y, 24);
              y += step;
            }
          }
        }
        else if (currentScreen == 8)
        {
          // Hand page cursorCol shows its title from texts[78 - cursorCol], with
          // handExamples[cursorCol] below.
          int gap = lineHeight * 3 / 4;
          int height = (lineHeight + gap + 21) >> 1;
          int y = Widget.menuAreaCenter - height + lineHeight - 2;
          String line = "(" + (cursorCol + 1) + ") " + texts[(69 + (9 - cursorCol))];
          smallFont.drawString(graphics, line, 22, y, 36);
          handExamples[cursorCol].drawCards(graphics, 22, y + gap, true, true);
        }
        else if (currentScreen == 23)
        {
          // The tournament total is centred under texts[153].
          int half = (5 + lineHeight * 2) >> 1;
          int y = Widget.menuAreaCenter - half;
          smallFont.drawString(graphics, texts[153], screenMidX, y, 17);
          y += (lineHeight * 3) >> 1;
          smallFont.drawString(graphics, CardTable.formatMoney(CardTable.tournamentWinnings), screenMidX, y, 17);
        }
        else if (currentScreen == 22)
        {
          int stripX = 23;
          graphics.setClip(0, 0, screenWidth, CardTable.bottomMargin);
          graphics.drawImage(null, stripX, CardTable.panelTopY, 20);
          for (; stripX > 0; stripX -= 0) {
            graphics.drawImage(null, stripX, CardTable.panelTopY, 24);
          }
          CardTable.drawSeat(graphics, 0, 0);
          graphics.setClip(0, 0, screenWidth, screenHeight);
          // Look rows are drawn in the right half, centred at three quarters of the width and
          // lineHeight + 5 apart.
          int half = (15 + lineHeight * 4) >> 1;
          int centerX = (screenWidth * 3) >> 2;
          int y = Widget.menuAreaCenter - half;
          int arrowGap = smallFont.stringWidth("W");
          for (int row = 0; row != 4; row++)
          {
            String label;
            if (row == 0)
            {
              if (!playerIsMale) {
                label = texts[133];
              } else {
                label = texts[132];
              }
            }
            else if (row == 1)
            {
              // Shown numbers are 1-based within the active range, so playerFace 14 with playerIsMale
              // false displays 3.
              int number = playerFace + 1;
              if (!playerIsMale) {
                number -= 12;
              }
              label = texts[134] + " " + number;
            }
            else if (row == 2)
            {
              // Outfit numbers follow the same 1-based rule as faces.
              int number = playerOutfit + 1;
              if (!playerIsMale) {
                number -= 12;
              }
              label = texts[135] + " " + number;
            }
            else if (playerExtra != -1)
            {
              // Extras 0..2 and 3..5 both map to texts 137..139, and -1 shows texts[136].
              int textIndex = 137 + playerExtra;
              if (!playerIsMale) {
                textIndex -= 3;
              }
              label = texts[textIndex];
            }
            else
            {
              label = texts[136];
            }
            smallFont.drawString(graphics, label, centerX, y, 17);
            // The selected row gets arrows beside its label, one W width away: VCENTER|RIGHT (10)
            // on the left and VCENTER|LEFT (6) on the right.
            if (row == screens[currentScreen].cursor)
            {
              int halfWidth = smallFont.stringWidth(label) >> 1;
              graphics.drawImage(CardTable.arrowLeftImage, centerX - (halfWidth + arrowGap), y + (lineHeight >> 1), 10);
              graphics.drawImage(CardTable.arrowRightImage, centerX + (halfWidth + arrowGap), y + (lineHeight >> 1), 6);
            }
            y += lineHeight + 5;
          }
        }
        else if (currentScreen == 6)
        {
          // Letters are laid out charWidth + 4 apart, starting two W widths and 8 px left of the
          // centre. The selected slot gets arrows above and below it, anchored BOTTOM|HCENTER (33)
          // and TOP|HCENTER (17).
          int y = Widget.menuAreaCenter - (lineHeight >> 1);
          int charWidth = smallFont.stringWidth("W");
          int x = screenMidX - (charWidth << 1) - 8;
          for (int i = 0; i != nameChars.length; i++)
          {
            String letter = alphabet[nameChars[i]];
            smallFont.drawString(graphics, letter, x, y, 24);
            if (cursorRow == i)
            {
              graphics.drawImage(arrowUp, x - 1, y - 3, 33);
              graphics.drawImage(arrowDown, x - 1, y + lineHeight + 2, 17);
            }
            x += 4 + charWidth;
          }
        }
        else if ((currentScreen == 12) || (currentScreen == 14))
        {
          // The summary for seat activeSeat shows the name, hands played, hands won as a
          // percentage of handsPlayed and the elapsed time.
          int y = Widget.menuAreaCenter - ((lineHeight * 4 + 12) >> 1);
          smallFont.drawString(graphics, CardTable.seats[CardTable.activeSeat].playerName, screenMidX, y, 17);
          y += lineHeight + 6;
          smallFont.drawString(graphics, texts[43] + " : " + CardTable.handsPlayed, screenMidX, y, 17);
          y += lineHeight + 3;
          smallFont.drawString(graphics, texts[90] + " " + CardTable.seats[CardTable.activeSeat].handsWon * 100 / CardTable.handsPlayed + "%", screenMidX, y, 17);
          y += lineHeight + 3;
          smallFont.drawString(graphics, game.elapsedText, screenMidX, y, 17);
        }
        else if (currentScreen == 13)
        {
          int chipSet;
          if (cursorCol != 0) {
            chipSet = 0;
          } else {
            chipSet = 1;
          }
          // cursorCol 0 shows chip set 1 with Widget.CHIP_VALUES; any other value shows chip set 0
          // with STAKE_CHIP_VALUES[cursorCol - 1].
          int y = Widget.menuAreaCenter - ((Widget.itemGap << 1) + (lineHeight << 1) + (lineHeight >> 2));
          String title;
          if (cursorCol != 0) {
            title = texts[46] + " " + cursorCol;
          } else {
            title = texts[45];
          }
          smallFont.drawString(graphics, title, 37, y, 6);
          int rowY = y + lineHeight;
          int chipY = rowY + (lineHeight >> 1);
          // Chip images go down the left at x 37, with their values in a column to the right, one
          // row per chip value.
          for (int i = 0; i != chipImages[chipSet].length; i++)
          {
            graphics.drawImage(chipImages[chipSet][i], 37, chipY, 6);
            chipY += lineHeight + Widget.itemGap;
          }
          int valueX = 37 + (Widget.chipColumnWidth + 22);
          for (int i = 0; i != Widget.CHIP_VALUES.length; i++)
          {
            if (chipSet != 1) {
              smallFont.drawString(graphics, "$" + Widget.STAKE_CHIP_VALUES[(cursorCol - 1)][i], valueX, rowY, 20);
            } else {
              smallFont.drawString(graphics, "$" + Widget.CHIP_VALUES[i], valueX, rowY, 20);
            }
            rowY += lineHeight + Widget.itemGap;
          }
        }
      }
    }
    else
    {
      // Outside menus, only the loading states and the play states draw.
      if (state == 1)
      {
        if (logoImage != null)
        {
          graphics.setColor(16777215);
          graphics.fillRect(0, 0, getWidth(), getHeight());
          // The logo is centred with HCENTER|VCENTER (3) on a filled background.
          graphics.drawImage(logoImage, screenMidX, screenMidY, 3);
        }
      }
      else if (state == 6)
      {
        if (publisherImage != null)
        {
          graphics.setColor(995688);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          // The publisher picture sits bottom-centred (33) on a filled background.
          graphics.drawImage(publisherImage, screenMidX, screenHeight, 33);
        }
      }
      else if (state == 7)
      {
        if (splashImage != null) {
          graphics.drawImage(splashImage, 0, 0, 20);
        }
        // Loading progress bar in four steps
        int margin = screenWidth / 28;
        // The bar spans the width less two margins and is half a margin high. For a 176 px width,
        // margin is 6, width 164 and height 3, and at loadProgress 2 the fill is 82 px.
        int barWidth = screenWidth - (margin << 1);
        int barHeight = margin >> 1;
        int barY = screenHeight - (barHeight + margin - 1);
        int filled = barWidth * loadProgress / 4;
        graphics.setColor(16777215);
        graphics.fillRect(margin, barY, filled, barHeight);
      }
      // Play and the tutorial are drawn entirely by CardTable.
      if ((state == 2) || (state == 5)) {
        game.paint(graphics);
      }
    }
  }
  
  /**
   * Writes settings and all three high-score tables into the SETTINGS record. The field order must
   * match the reader in run() state 1 exactly, so a change to one needs the same change to the
   * other.
   */
  public void saveSettings()
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    try
    {
      dataStream.writeBoolean(soundOn);
      dataStream.writeUTF(playerName);
      dataStream.writeBoolean(normalSaved);
      dataStream.writeBoolean(tournamentSaved);
      dataStream.writeByte(difficulty);
      dataStream.writeShort(savedScore);
      dataStream.writeBoolean(optionsUnlocked);
      dataStream.writeBoolean(CardTable.rivalEnabled);
      dataStream.writeBoolean(CardTable.potLimitEnabled);
      dataStream.writeBoolean(CardTable.turnTimerEnabled);
      dataStream.writeByte(highestRound);
      // Each of the five slots holds three names (tables 0, 1 and 2), the credit, the hand, its
      // name, the winnings and four tally bytes.
      for (int i = 0; i != 5; i++)
      {
        for (int j = 0; j != 3; j++) {
          dataStream.writeUTF(highScoreNames[j][i]);
        }
        dataStream.writeShort(highScoreCredits[i]);
        highScoreHands[i].writeHand(dataStream);
        dataStream.writeUTF(highScoreHandNames[i]);
        dataStream.writeInt(highScoreWinnings[i]);
        for (int j = 0; j != 4; j++) {
          dataStream.writeByte(highScoreTallies[i][j]);
        }
      }
    }
    catch (Exception ignored) {}
    // A write failure above is ignored, and the bytes written before it are still saved.
    saveRecord("SETTINGS", 0, byteStream.toByteArray());
  }
  
  /**
   * Loads one of four asset groups, in order 0..3 during start-up. Parts 2 and 3 share one stream:
   * part 2 opens /g2 and reads the suits, and part 3 reads the cards from the same stream and
   * closes it. Part 3 must therefore directly follow part 2.
   */
  public void loadAssets(int part)
  {
    try
    {
      if (part == 0)
      {
        // Part 0 shows the logo for a moment through repaintScreen, drops it, then reads the
        // publisher and splash images.
        openResource("/g0");
        logoImage = readImage();
        repaintScreen();
        Thread.sleep(100L);
        Thread.yield();
        logoImage = null;
        System.gc();
        publisherImage = readImage();
        splashImage = readImage();
        closeResource();
      }
      else if (part == 1)
      {
        smallFont = new Widget("/f0", 1);
        System.gc();
        System.gc();
        openResource("/g1");
        backdropImages = new Image[0];
        CardTable.toastSlideDistance = 64;
        CardTable.dealerY = 99;
        CardTable.introFrame = 124;
        CardTable.screenRange = 364 - screenWidth;
        CardTable.scaleFactor = screenWidth;
        CardTable.highlightImage = readImage();
        CardTable.arrowLeftImage = readImage();
        CardTable.arrowRightImage = readImage();
        arrowUp = readImage();
        arrowDown = readImage();
        // A count byte comes before the deal card images.
        CardTable.dealCardImages = new Image[resourceStream.readByte()];
        for (int i = 0; i != CardTable.dealCardImages.length; i++) {
          CardTable.dealCardImages[i] = readImage();
        }
        chipImages = new Image[2][4];
        for (int i = 0; i != 4; i++) {
          chipImages[0][i] = readImage();
        }
        for (int i = 0; i != 4; i++) {
          // Chip row 1 reuses the row 0 images.
          chipImages[1][i] = chipImages[0][i];
        }
        CardTable.dealerButtonImage = readImage();
        System.gc();
        softKeyImages = new Image[3];
        for (int i = 0; i != softKeyImages.length; i++) {
          softKeyImages[i] = readImage();
        }
        softKeyImages[0].getHeight();
        softKeyImages[0].getWidth();
        closeResource();
        // Chip column width and row step come from the first chip's size. They size the chip grid
        // and the chip pages.
        Widget.chipColumnWidth = chipImages[0][0].getWidth();
        Widget.chipStepY = chipImages[0][0].getHeight();
        CardTable.dealerButtonImage.getWidth();
      }
      else if (part == 2)
      {
        openResource("/g2");
        suitImages = new Image[4];
        for (int i = 0; i != 4; i++) {
          suitImages[i] = readImage();
        }
      }
      else if (part == 3)
      {
        System.gc();
        cardImages = new Image[2][13];
        for (int i = 0; i != 2; i++) {
          for (int j = 0; j != 13; j++) {
            cardImages[i][j] = readImage();
          }
        }
        closeResource();
      }
    }
    catch (Exception exception)
    {
      // A failure ends the part early, and images not yet read stay as they were.
      exception.printStackTrace();
    }
  }
  
  /**
   * Runs until running is cleared. Each frame refreshes the backlight every 8 s and repaints. It
   * then advances the loading or play state or handles the current menu, ticks animation, sleeps
   * out the frame and shows any pending storage error.
   */
  public void run()
  {
    framePeriod = 60;
    tickInterval = 125;
    // The first backlight refresh comes after 5 s, then every 8 s at full level.
    nextLightTime = (System.currentTimeMillis() + 5000L);
    storageFull = false;
    showStorageError = false;
    long nextTick = 0L;
    running = true;
    while (running)
    {
      long now = System.currentTimeMillis();
      if (nextLightTime < now)
      {
        nextLightTime = (now + 8000L);
        DeviceControl.setLights(0, 100);
      }
      try
      {
        repaintScreen();
        Thread.yield();
        if (!menuActive)
        {
          // startState keeps the state the frame began in, so play and tutorial code does not run
          // in the frame in which a menu or loader first enters them.
          int startState = state;
          if (state == 1)
          {
            if (stateStep == 0)
            {
              // State 1's first step measures the screen, reads the SETTINGS record in the order
              // saveSettings writes it and loads asset part 0. The step runs once, and the next
              // state waits for the 4.3 s deadline.
              setDeadline(4300);
              screenHeight = getHeight();
              screenWidth = getWidth();
              screenMidY = screenHeight >> 1;
              screenMidX = screenWidth >> 1;
              hasSavedSettings = true;
              byte[] data = loadRecord("SETTINGS", 0);
              boolean loaded;
              if (data != null)
              {
                DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
                try
                {
                  soundOn = dataStream.readBoolean();
                  playerName = dataStream.readUTF();
                  normalSaved = dataStream.readBoolean();
                  tournamentSaved = dataStream.readBoolean();
                  difficulty = dataStream.readByte();
                  savedScore = dataStream.readShort();
                  optionsUnlocked = dataStream.readBoolean();
                  CardTable.rivalEnabled = dataStream.readBoolean();
                  CardTable.potLimitEnabled = dataStream.readBoolean();
                  CardTable.turnTimerEnabled = dataStream.readBoolean();
                  highestRound = dataStream.readByte();
                  highScoreNames = new String[3][5];
                  highScoreHands = new Widget[5];
                  highScoreHandNames = new String[5];
                  highScoreCredits = new short[5];
                  highScoreWinnings = new int[5];
                  highScoreTallies = new byte[5][4];
                  for (int i = 0; i != 5; i++)
                  {
                    for (int j = 0; j != 3; j++) {
                      highScoreNames[j][i] = dataStream.readUTF();
                    }
                    highScoreCredits[i] = dataStream.readShort();
                    highScoreHands[i] = new Widget(false, false);
                    highScoreHands[i].readHand(dataStream);
                    highScoreHandNames[i] = dataStream.readUTF();
                    highScoreWinnings[i] = dataStream.readInt();
                    for (int j = 0; j != 4; j++) {
                      highScoreTallies[i][j] = dataStream.readByte();
                    }
                  }
                  loaded = true;
                }
                catch (Exception exception)
                {
                  exception.printStackTrace();
                  loaded = false;
                }
              }
              else
              {
                loaded = false;
              }
              if (!loaded) {
                // hasSavedSettings stays true only when a SETTINGS record was read completely. False
                // makes the loading step install defaults and set firstLaunch.
                hasSavedSettings = false;
              }
              loadAssets(0);
              stateStep += 1;
            }
            if ((stateStep == 1) && (deadlinePassed())) {
              setState(6);
            }
          }
          if (state == 6)
          {
            // State 6's first step loads part 1, then waits out the 4.3 s deadline set by
            // setState(6).
            if (stateStep == 0)
            {
              repaintScreen();
              publisherImage = null;
              System.gc();
              loadAssets(1);
              stateStep += 1;
            }
            if ((stateStep == 1) && (deadlinePassed())) {
              setState(7);
            }
          }
          update:
          {
            if (state == 7)
            {
              // State 7 loads the rest in one step while the bar advances. It reads suits and
              // cards, sounds, texts, characters, the menu screens, the chip grid, the example
              // hands and, when there are no settings, the defaults. After the 4 s deadline from
              // setState(7), the first menu opens.
              if (stateStep == 0)
              {
                repaintScreen();
                splashImage = null;
                System.gc();
                loadAssets(2);
                loadProgress = 1;
                repaintScreen();
                loadAssets(3);
                loadProgress = 2;
                repaintScreen();
                if (!SoundManager.sfxDisabled) {
                  openResource("/sn.dat");
                }
                if (!SoundManager.sfxDisabled) {
                  SoundManager.loadSounds(resourceStream);
                }
                closeResource();
                Thread.yield();
                // Sound 7 starts only when loaded settings had sound on.
                if ((hasSavedSettings) && (soundOn)) {
                  playSoundEffect(7);
                }
                loadProgress = 3;
                repaintScreen();
                // From here on, keyPressed recognises the soft keys.
                leftSoftCode = -6;
                rightSoftCode = -7;
                lineHeight = smallFont.size;
                loadProgress = 3;
                repaintScreen();
                headers = readStringArray("/text_header.dat");
                texts = readStringArray("/text_white.dat");
                for (int i = 195; i < 235; i++) {
                  texts[i] = null;
                }
                for (int i = 251; i <= 255; i++) {
                  texts[i] = null;
                }
                System.gc();
                game = new CardTable(this);
                openResource("/pd");
                game.loadCharacters(resourceStream);
                closeResource();
                System.gc();
                smallFont.stringWidth(texts[42]);
                Segment.table = game;
                Widget.setGlobals(smallFont, 6645093, 11053479, 1);
                // Each byte array lists a list screen's rows. Screen 0 has six rows for its six
                // choices, and screen 26 has five, with -1 in row 3.
                screens = new Widget[32];
                screens[0] = new Widget(new byte[] { 0, 42, 22, 1, 2, 3 });
                screens[2] = new Widget(new byte[] { 14, 10, 12, 16 });
                screens[3] = new Widget(new byte[] { 59, 12, 14, 16, 10 });
                screens[4] = new Widget(false);
                screens[6] = new Widget(false);
                screens[7] = new Widget(new byte[] { 13, 17, 42, 22, 1, 15 });
                screens[5] = new Widget(new byte[] { 4, 5 });
                screens[8] = new Widget(false);
                screens[10] = new Widget(false);
                screens[1] = new Widget(new byte[] { -1, -1 });
                screens[9] = new Widget(false);
                screens[11] = new Widget(false);
                screens[12] = new Widget(false);
                screens[13] = new Widget(false);
                screens[14] = new Widget(false);
                screens[15] = new Widget(false);
                screens[16] = new Widget(false);
                screens[17] = new Widget(false);
                screens[18] = new Widget(new byte[] { 45, 46 });
                screens[19] = new Widget(false);
                screens[20] = new Widget(new byte[] { 0, 1, 2, 3, 4 });
                screens[21] = new Widget(false);
                screens[22] = new Widget(false);
                screens[23] = new Widget(false);
                screens[24] = new Widget(false);
                screens[25] = new Widget(new byte[] { 21, 45, 46 });
                screens[26] = new Widget(new byte[] { 23, 24, 25, -1, 28 });
                screens[27] = new Widget(false);
                screens[28] = new Widget(new byte[] { 6, 7 });
                screens[29] = new Widget(false);
                screens[30] = new Widget(false);
                screens[31] = new Widget(new byte[] { 17, 29 });
                System.gc();
                textLeft = 10;
                textTop = 33;
                textWidth = screenWidth - 20;
                textHeight = Widget.menuAreaBottom - 28 - 10;
                // The chip grid holds as many columns and rows as whole chips fit in the text
                // area. A 156 px width with 15 px chips gives 10 columns.
                int columns = textWidth / Widget.chipColumnWidth;
                int rows = textHeight / Widget.chipStepY;
                dropFloor = textTop + textHeight;
                dropGrid = new byte[columns][rows];
                System.gc();
                handExamples = new Widget[10];
                handExamples[9] = new Widget(new Widget[] { new Widget(0, 10), new Widget(3, 7), new Widget(1, 4), new Widget(2, 1), new Widget(0, 0) }, 5);
                handExamples[8] = new Widget(new Widget[] { new Widget(1, 9), new Widget(2, 9), new Widget(3, 6), new Widget(2, 4), new Widget(1, 1) }, 5);
                handExamples[7] = new Widget(new Widget[] { new Widget(0, 11), new Widget(3, 11), new Widget(1, 1), new Widget(2, 1), new Widget(0, 5) }, 5);
                handExamples[6] = new Widget(new Widget[] { new Widget(1, 4), new Widget(2, 4), new Widget(3, 4), new Widget(2, 12), new Widget(1, 8) }, 5);
                handExamples[5] = new Widget(new Widget[] { new Widget(0, 11), new Widget(3, 10), new Widget(1, 9), new Widget(2, 8), new Widget(0, 7) }, 5);
                handExamples[4] = new Widget(new Widget[] { new Widget(1, 10), new Widget(1, 8), new Widget(1, 6), new Widget(1, 5), new Widget(1, 0) }, 5);
                handExamples[3] = new Widget(new Widget[] { new Widget(1, 9), new Widget(2, 9), new Widget(3, 9), new Widget(2, 5), new Widget(1, 5) }, 5);
                handExamples[2] = new Widget(new Widget[] { new Widget(1, 7), new Widget(2, 7), new Widget(3, 7), new Widget(0, 7), new Widget(1, 12) }, 5);
                handExamples[1] = new Widget(new Widget[] { new Widget(0, 10), new Widget(0, 9), new Widget(0, 8), new Widget(0, 7), new Widget(0, 6) }, 5);
                handExamples[0] = new Widget(new Widget[] { new Widget(1, 12), new Widget(1, 11), new Widget(1, 10), new Widget(1, 9), new Widget(1, 8) }, 5);
                // alphabet holds A..Z at 0..25, then space, '.' and '-' at 26..28.
                char letter = 'A';
                alphabet = new String[29];
                for (int i = 0; i != 26; i++)
                {
                  alphabet[i] = "" + letter;
                  letter++;
                }
                alphabet[26] = " ";
                alphabet[27] = ".";
                alphabet[28] = "-";
                nameChars = new byte[5];
                firstLaunch = false;
                // With no readable settings, defaults for every setting and for the three tables
                // are installed and firstLaunch is set.
                if (!hasSavedSettings)
                {
                  System.gc();
                  soundOn = true;
                  normalSaved = false;
                  tournamentSaved = false;
                  firstLaunch = true;
                  difficulty = 2;
                  savedScore = 2;
                  highScoreNames = new String[3][5];
                  highScoreCredits = new short[5];
                  highScoreCredits[0] = 5500;
                  highScoreCredits[1] = 4250;
                  highScoreCredits[2] = 3700;
                  highScoreCredits[3] = 2800;
                  highScoreCredits[4] = 1650;
                  highScoreHandNames = new String[5];
                  CardTable.dealtRounds = 0;
                  highScoreHands = new Widget[5];
                  highScoreHands[0] = new Widget(new Widget[] { new Widget(0, 8, true), new Widget(3, 8, true), new Widget(1, 8, true), new Widget(2, 1, true), new Widget(0, 1, true) }, 5);
                  highScoreHands[1] = new Widget(new Widget[] { new Widget(0, 9, true), new Widget(0, 6, true), new Widget(0, 5, true), new Widget(0, 2, true), new Widget(0, 0, true) }, 5);
                  highScoreHands[2] = new Widget(new Widget[] { new Widget(0, 7, true), new Widget(3, 6, true), new Widget(1, 5, true), new Widget(2, 4, true), new Widget(0, 3, true) }, 5);
                  highScoreHands[3] = new Widget(new Widget[] { new Widget(1, 10, true), new Widget(2, 10, true), new Widget(3, 10, true), new Widget(2, 4, true), new Widget(1, 0, true) }, 5);
                  highScoreHands[4] = new Widget(new Widget[] { new Widget(0, 6, true), new Widget(3, 6, true), new Widget(1, 6, true), new Widget(2, 11, true), new Widget(0, 2, true) }, 5);
                  highScoreTallies = new byte[5][4];
                  highScoreWinnings = new int[5];
                  for (int table = 0; table != 3; table++) {
                    if (table != 2)
                    {
                      highScoreNames[table][0] = new String("ACE");
                      highScoreNames[table][1] = new String("KING");
                      highScoreNames[table][2] = new String("QUEEN");
                      highScoreNames[table][3] = new String("JACK");
                      highScoreNames[table][4] = new String("TEN");
                    }
                    else
                    {
                      highScoreNames[table][0] = new String("---");
                      highScoreNames[table][1] = new String("---");
                      highScoreNames[table][2] = new String("---");
                      highScoreNames[table][3] = new String("---");
                      highScoreNames[table][4] = new String("---");
                    }
                  }
                  for (int i = 0; i != 5; i++)
                  {
                    highScoreWinnings[i] = 0;
                    highScoreTallies[i] = new byte[] { -1, -1, -1, -1 };
                  }
                  optionsUnlocked = false;
                  CardTable.rivalEnabled = false;
                  CardTable.potLimitEnabled = false;
                  CardTable.turnTimerEnabled = false;
                  highestRound = 0;
                }
                loadProgress = 4;
                repaintScreen();
                splashImage = null;
                System.gc();
                stateStep += 1;
              }
              if ((stateStep == 1) && (deadlinePassed()))
              {
                System.gc();
                // Setting currentScreen to -1 makes the first menu record -1 as previousScreen.
                currentScreen = -1;
                if (firstLaunch) {
                  switchScreen(28);
                } else {
                  switchScreen(0);
                }
                // Breaking out skips play handling for this frame.
                break update;
              }
            }
            if (startState == 2)
            {
              // Phase 2 ends a game. A tournament goes to result screen 24, or to phase 15 after
              // winning round 5. A normal game goes to screen 12 for a win and to screen 14
              // otherwise.
              if (CardTable.phase == 2)
              {
                if (gameMode != 1)
                {
                  if ((roundIndex == 5) && (CardTable.finishPlace == 1)) {
                    game.setPhase(15);
                  } else {
                    switchScreen(24);
                  }
                }
                else if (CardTable.finishPlace == 1) {
                  switchScreen(12);
                } else {
                  switchScreen(14);
                }
              }
              else if ((keySoftLeft) && (state != 5))
              {
                // In phase 10, the left soft key cancels and sets a hint 12 s later. In phase 14
                // at step 7, it clears the message cards and returns to the main menu. With the
                // player out of the hand, it plays the rest of the hand.
                if (CardTable.phase == 10)
                {
                  CardTable.phase = 0;
                  game.hintDeadline = (System.currentTimeMillis() + 12000L);
                }
                else if (CardTable.phase == 14)
                {
                  if (CardTable.phaseStep == 7)
                  {
                    CardTable.messageCardA = null;
                    CardTable.messageCardB = null;
                    System.gc();
                    switchScreen(0);
                  }
                }
                else if (!CardTable.seats[0].inHand)
                {
                  // Play the rest of the hand at once
                  CardTable.fastMode = true;
                  // Each pass sets the deadline in the past and does not sleep, so the table runs
                  // its frames until phase 8 or 7, with sounds muted by fastMode.
                  while ((CardTable.phase != 8) && (CardTable.phase != 7))
                  {
                    setDeadline(-1);
                    sleepMillis(-1);
                    game.updateFrame();
                  }
                  CardTable.fastMode = false;
                }
                keySoftLeft = false;
              }
              else if ((!keySoftRight) && (!fire))
              {
                game.updateFrame();
              }
              else
              {
                // Confirm in phase 10 accepts the bet at once and ends the frame.
                if (CardTable.phase == 10)
                {
                  keySoftRight = false;
                  fire = false;
                  CardTable.previousPhase = 10;
                  CardTable.phase = 0;
                  game.betConfirmed = true;
                  game.updateFrame();
                  break update;
                }
                // The right soft key pauses into screen 7 outside phases 14 and 15. Fire, or the
                // right key in those phases, is passed to the table's frame.
                if ((keySoftRight) && (CardTable.phase != 14) && (CardTable.phase != 15))
                {
                  // Time spent paused is added up here. Resuming from screen 7 resets roundStartTime,
                  // so each pause is counted once.
                  CardTable.playTimeSession = CardTable.playTimeSession + (System.currentTimeMillis() - CardTable.roundStartTime);
                  switchScreen(7);
                }
                else
                {
                  game.updateFrame();
                }
              }
            }
            if (startState == 5)
            {
              // Tutorial play: confirm and cancel in phase 10 work as in play, then the table
              // advances and the lesson checks run.
              if (CardTable.phase == 10)
              {
                if ((keySoftRight) || (fire))
                {
                  keySoftRight = false;
                  fire = false;
                  CardTable.previousPhase = 10;
                  CardTable.phase = 0;
                  game.betConfirmed = true;
                  game.updateFrame();
                  break update;
                }
                if (keySoftLeft)
                {
                  CardTable.phase = 0;
                  game.hintDeadline = (System.currentTimeMillis() + 12000L);
                  keySoftLeft = false;
                  break update;
                }
              }
              keySoftRight = false;
              game.updateFrame();
              // Tutorial: cursorCol is the current lesson
              if (cursorCol == 0)
              {
                // Each lesson waits for its moment, then opens screen 11 with the next lesson. The
                // moments are the first decision (phase 0), phase 5 after deal rounds 1, 2 and 3,
                // and then phase 8 or 7. The 800 ms pauses let the dealt cards show first.
                if (CardTable.phase == 0)
                {
                  cursorCol += 1;
                  switchScreen(11);
                }
              }
              else if (cursorCol == 1)
              {
                if ((CardTable.dealtRounds == 1) && (CardTable.phase == 5))
                {
                  repaintScreen();
                  sleepMillis(800);
                  cursorCol += 1;
                  switchScreen(11);
                }
              }
              else if (cursorCol == 2)
              {
                if ((CardTable.dealtRounds == 2) && (CardTable.phase == 5))
                {
                  repaintScreen();
                  sleepMillis(800);
                  cursorCol += 1;
                  switchScreen(11);
                }
              }
              else if (cursorCol == 3)
              {
                if ((CardTable.dealtRounds == 3) && (CardTable.phase == 5))
                {
                  repaintScreen();
                  sleepMillis(800);
                  cursorCol += 1;
                  switchScreen(11);
                }
              }
              else if (cursorCol == 4)
              {
                if ((CardTable.phase == 8) || (CardTable.phase == 7))
                {
                  cursorCol += 1;
                  switchScreen(11);
                }
              }
              else if ((cursorCol == 5) && ((CardTable.dealtRounds == 0) || (CardTable.phase == 2)))
              {
                cursorCol += 1;
                openScreen(2, true);
              }
            }
          }
          // Up and down stay set in phase 10 so a held key keeps acting, while other keys are
          // cleared after each frame.
          if ((CardTable.phase != 10) || ((!keyUp) && (!keyDown))) {
            resetKeyState();
          }
        }
        else
        {
          handleScreenInput(currentScreen);
          // On name entry, held up or down stay set for the repeat.
          if ((currentScreen != 6) || ((!keyDown) && (!keyUp))) {
            resetKeyState();
          }
        }
        // game.tickAnimation runs on its own 125 ms schedule, independent of the frame rate. nextTick
        // starts at 0, so the first frame always ticks.
        if (now > nextTick)
        {
          if (game != null) {
            game.tickAnimation();
          }
          nextTick += tickInterval;
          // After a stall longer than one interval, the schedule restarts from now instead of
          // ticking repeatedly to catch up.
          if (nextTick < now) {
            nextTick = now + tickInterval;
          }
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      long elapsed = System.currentTimeMillis() - now;
      // framePeriod is the frame period in milliseconds, so a frame that took 20 ms sleeps
      // 40 ms. With 5 ms or less left it sleeps 1 ms so other threads still run, and a frame that
      // overran does not sleep at all.
      long wait = framePeriod - elapsed;
      try
      {
        if (wait > 5L) {
          Thread.sleep(wait);
        } else if (wait > 0L) {
          Thread.sleep(1L);
        }
      }
      catch (InterruptedException ignored) {}
      // A storage failure is shown after the frame by opening screen 15.
      if (showStorageError)
      {
        showStorageError = false;
        switchScreen(15);
      }
    }
  }
}
