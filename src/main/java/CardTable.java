/*
 * Runs a hold'em style card table on a MIDP canvas, with nearly all game state held in static
 * fields: seats, pot, board, blinds, camera, toast and a phase number. setPhase does the one-time
 * work on entering a phase, such as dealing hole cards, opening a betting street or finding
 * winners. updateFrame then advances the current phase frame by frame, waiting on MainCanvas
 * deadlines and on the camera settling before it moves phaseStep on or calls setPhase again. paint
 * draws whatever the phase and step call for. loadCharacters must run before any table is built,
 * because card picking, seating, saving and loading all index tables sized by characterCount;
 * resetTable then builds the seats, startHand prepares each hand, and saveState and loadState
 * write and read the same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Because almost every field is static, all instances share one table; the constructor stores its
 * canvas in the static canvas field, which static helpers such as isPotLimit and isTurnTimerActive
 * read.
 */
public class CardTable {

    /**
     * These layout positions are computed once, when the class initializes, from
     * MainCanvas.screenWidth and screenHeight, so those must already hold the real screen size at
     * that moment.
     */
    public static final int messageWidth = MainCanvas.screenWidth - 8;
    public static final int messageHeight = MainCanvas.screenHeight;
    public static final int scrollArrowX = MainCanvas.screenWidth - 6;
    public static final int finaleSoftKeyY = MainCanvas.screenHeight - 1;
    public static final int playerSeatY = MainCanvas.screenHeight - 48;
    public static final int bottomMargin = MainCanvas.screenHeight - 19;
    public static final int panelTopY = playerSeatY;
    public static final int dealerButtonY = MainCanvas.screenHeight - 24;
    public static final int labelY = MainCanvas.screenHeight - 8;
    public static final int chipsY = MainCanvas.screenHeight - 21;
    public static final int timerY = MainCanvas.screenHeight - 31;
    public static final int chipStackX = MainCanvas.screenWidth - 2;
    public static final int chipStackY = MainCanvas.screenHeight - 15;
    public static final int arrowY = MainCanvas.screenHeight - 9;
    public static final int softKeyY = MainCanvas.screenHeight;
    /**
     * The shift binds after the subtraction, so this centers the 74-pixel-wide board on screen: a
     * 176-wide screen gives (176 - 74) >> 1 = 51.
     */
    public static final int boardX = MainCanvas.screenWidth - 74 >> 1;
    /**
     * One {smallBlind, bigBlind} pair per tournament round, indexed by MainCanvas.roundIndex, so there
     * must be a row for every round from 0 to 5. Starting stacks are 100 times the first entry,
     * e.g. round 3 gives each seat 2500.
     */
    public static final short[][] betTable = new short[][]{{1, 2}, {5, 10}, {10, 20}, {25, 50}, {50, 100},
            {100, 200}};
    /**
     * Blinds for the free game; resetTable uses them whenever gameMode is not 0, while tournament
     * blinds come from betTable.
     */
    public final byte[] blindBets = {25, 50};
    /**
     * Indexed by levelMessageIndex or spinIndex when phase 14 is painted; true puts the message
     * card against the right edge at screenWidth - (4 + messageWidth), false puts it at x 4.
     */
    public static boolean[] messageOnRight = new boolean[]{true, false, true, false, true, false};
    /**
     * The static block below raises this to 16 + 12 + 8 + 4 = 40, the distance from cameraTarget
     * inside which updateFrame stops accelerating the camera.
     */
    public static int cameraSlack = 0;
    /**
     * Set by loadCharacters to characterCount, which is the spare last entry of each of the four
     * look tables.
     */
    public static int playerLookIndex;
    /**
     * drawTable divides by this when it scrolls the backdrop image (viewLeft * scaleFactor /
     * screenRange), so it must be nonzero whenever backdropIndex is 0 or more.
     */
    public static int screenRange;
    /**
     * Vertical reference for the deal animation: each dealt card and the deck image start at
     * dealerY - 20.
     */
    public static int dealerY;
    /**
     * The toast bar starts at -toastSlideDistance and slides down to y 0, speeding up by 5 per
     * frame to at most 30; toastExpiry is set to 2.4 s after it arrives.
     */
    public static int toastSlideDistance;
    public static int toastY;
    public static int toastSpeed;
    public static boolean toastVisible = false;
    public static long toastExpiry;
    public static String toastTitle;
    public static String toastSubtitle;
    /**
     * Seat that the sliding card is heading to while phase 1 deals; focusDealSeat sets it.
     */
    public static int dealSeat;
    public static int introFrame;
    public static int scaleFactor;
    /**
     * Camera center in table coordinates; viewLeft and viewRight are cameraX minus screenMidX and
     * that plus screenWidth, and every seat and board position is drawn relative to viewLeft.
     */
    public static int cameraX;
    public static int viewLeft;
    public static int viewRight;
    public static int cameraStep;
    /**
     * Camera states: 3 waits for cameraDeadline before moving, 0 moves toward cameraTarget, 2 has
     * arrived and holds for 400 ms, 1 is settled. isCameraSettled reports only state 1, which many
     * phases wait for.
     */
    public static int cameraState;
    public static int cameraTarget;
    /**
     * Full table width in pixels: 364 for ten seats and 196 for six. feltRightX is 12 less, and
     * centerOnSeat clamps the camera to it.
     */
    public static int tableWidth;
    public static int feltRightX;
    /**
     * Camera stop chosen by panToSeat or by the 7 and 9 keys; updateFrame reads it to decide which
     * stop those keys move to.
     */
    public static int selectedSeat;
    public static long cameraDeadline;
    public static boolean cameraAccelerating;
    public static int characterCount;
    /**
     * The four look tables are indexed through characterLooks. outfitTable values double as ranks:
     * pickCharacter and resetTable treat 18 and above as strong.
     */
    public static byte[] outfitTable;
    public static byte[] faceTable;
    public static byte[] skinTable;
    public static byte[] extraTable;
    /**
     * One byte per card, read by loadCharacters, giving the index into the four look tables;
     * characterStyles is read alongside it.
     */
    public static byte[] characterLooks;
    public static byte[] characterStyles;
    /**
     * One card index per tournament round, indexed by MainCanvas.roundIndex; that card becomes the
     * round's rival, and its index also selects the name text shown on the round's message cards.
     */
    public static byte[] roundRivals;
    /**
     * 1 when seat 0 outlasts everyone, otherwise playerCount + 1 at the moment seat 0 runs out of
     * chips.
     */
    public static int finishPlace;
    /**
     * Largest stack seat 0 has reached in the free game (gameMode 1); it is saved in place of the
     * tournament fields.
     */
    public static int bestCredit;
    /**
     * Position in winners of the seat currently being paid in phase 16.
     */
    public static int payoutIndex;
    /**
     * Offsets and speeds of the sliding message cards in phase 14; spinIndex also holds the
     * previous round's message index.
     */
    public static int spinX;
    public static int spinY;
    public static int spinStepX;
    public static int spinStepY;
    public static int spinIndex;
    /**
     * Current and target position of the card sliding out in phase 1; advanceSlide moves dealCardY
     * up by 8 each call and moves x in proportion.
     */
    public static int dealCardX;
    public static int dealCardY;
    public static int dealTargetX;
    public static int dealTargetY;
    public static int dealFrame;
    public static int dealPasses;
    public static Image dealerButtonImage;
    public static Image[] dealCardImages;
    /**
     * Top y of the player's own cards: handBaseY keeps them below the screen, and the deal slides
     * them up to screenHeight - 35.
     */
    public static int playerHandY;
    /**
     * Community-card slots; startHand gives it totalCards - handSize empty cards, and phase 5
     * fills them in order.
     */
    public static Widget board;
    public static Image highlightImage;
    public static Image arrowLeftImage;
    public static Image arrowRightImage;
    /**
     * Top-bar hint shown by paint: 0 none, 1 seat 0's hand name, 2 winPercent, 3 pot against what
     * seat 0 has put in.
     */
    public static int hintMode;
    /**
     * Seat 0's share of the summed live-seat scores, in percent, computed by computeOdds; 0 hides
     * the hint.
     */
    public static int winPercent;
    /**
     * First seat emptied this hand, or the seat being refilled; phases 12 and 13 read it.
     */
    public static int vacantSeat;
    public static int newCharacter;
    /**
     * One flag per card telling whether it is already seated or reserved; pickCharacter only
     * returns cards whose flag is false.
     */
    public static boolean[] usedCharacters;
    /**
     * Toggled by digit 0; when true, the top bar shows one dot per opponent instead of the hint.
     */
    public static boolean showSeatDots;
    public static boolean blinkState = false;
    /**
     * End of the player's turn timer, set 5 s ahead whenever play reaches seat 0; paint counts it
     * down.
     */
    public static long turnDeadline;
    public static boolean turnTimerEnabled;
    public static boolean celebrating;
    public static boolean inputSeen;
    public static int bigBlind;
    /**
     * The pot: amount is what is staked in the hand, and setAmount or splitChips keep its chip
     * drawing in step.
     */
    public static Widget pot;
    /**
     * Seat indices of the hand's winners, filled in setPhase(8); a split pot has more than one
     * entry.
     */
    public static byte[] winners;
    public static int levelMessageIndex;
    public static int introTextIndex;
    /**
     * Text cards for the phase 14 screens: A shows the previous round's message, B the current
     * round's, C the intro text.
     */
    public static Widget messageCardA;
    public static Widget messageCardB;
    public static Widget messageCardC;
    /**
     * Tournament totals: setPhase(2) adds seat 0's final stack to tournamentWinnings when it
     * finishes first; startingCredits is the chips dealt out when a round's table is built.
     */
    public static int tournamentWinnings;
    public static int startingCredits;
    public static byte[] playerTallies;
    /**
     * Positions and colors of the 50 celebration sparks that phase 15 creates and drawParticles
     * animates.
     */
    public static short[] sparkX;
    public static short[] sparkY;
    public static int[] sparkColors;
    public static boolean rivalEnabled;
    public static boolean potLimitEnabled;
    public static int rivalSeat;
    /**
     * The constructor sets these to 2, 3 and 7, so the board holds 7 - 2 = 5 cards.
     */
    public static int handSize;
    public static int flopSize;
    public static int totalCards;
    public static int handBaseY;
    public static int smallBlind;
    public static int menuIndex;
    /**
     * currentBet is the level each seat must reach on the current street; totalBet is what has
     * gone in on that street, and it starts at the pot's amount at the start of a hand.
     */
    public static int totalBet;
    public static int currentBet;
    /**
     * Smallest raise step, reset to bigBlind at each street; phase 10 and clampBet add it to the
     * call amount.
     */
    public static int betStep;
    public static int raiseCount;
    public static int handsPlayed;
    /**
     * Total play time and the current session's share; phase 8 adds the time since roundStartTime
     * once a hand is settled.
     */
    public static long playTimeMs;
    public static long playTimeSession;
    public static Deck deckObj;
    public static Widget[] boardCards;
    /**
     * Scores of the board alone, copied out of board.score by computeOdds(true) and written to the
     * log.
     */
    public static long handValue;
    public static long handPotential;
    /**
     * Seat 0 is always the player; the remaining seats run clockwise, with seats 1 and seatTotal -
     * 1 at the table's two ends.
     */
    public static Segment[] seats;
    public static int activeSeat;
    public static int dealerSeat;
    /**
     * seatTotal is the length of seats; seatMaxSlots is how many seat dots the top bar draws.
     */
    public static int seatTotal;
    public static int seatMaxSlots;
    /**
     * The street ends when play comes back round to this seat.
     */
    public static int lastRaiser;
    /**
     * Seats still in the hand; allInCount counts those left with no chips, and phase 5 uses the
     * difference to decide whether anyone can still bet.
     */
    public static int remainingSeats;
    public static int playerCount;
    public static int allInCount;
    /**
     * Short per-seat labels; drawSeat shows a message only while the matching seatMessageTime is
     * still in the future.
     */
    public static String[] seatMessages;
    public static long[] seatMessageTime;
    /**
     * Cycles 0, 1, 2 in tickAnimation; in phase 8 the winner's shown cards are drawn only while it
     * is above 0, which makes them blink.
     */
    public static int blinkFrame;
    public static int lastWinner;
    /**
     * Current phase number: setPhase changes it and runs the entry work, and updateFrame and paint
     * branch on it.
     */
    public static int phase;
    public static int previousPhase;
    public static int phaseStep;
    public static long roundStartTime;
    public static int backdropIndex;
    /**
     * When true, no new camera hold time is set, so the camera moves on as soon as its existing
     * cameraDeadline has passed; phase 5 also skips its repaint.
     */
    public static boolean fastMode = false;
    /**
     * Streets dealt in this hand: 0 before the flop, then 1, 2 and 3 after flop, turn and river.
     */
    public static int dealtRounds;
    public static MainCanvas canvas;
    /**
     * hintDeadline and blinkCounter drive a hint that repeats every 1.5 s during the player's
     * turn, and firstFrame picks the 12 s or 5 s delay that updateMenuOptions sets.
     */
    private int blinkCounter;
    private boolean firstFrame = true;
    /**
     * Integer share of the pot for each winner; setPhase(8) sets it to pot.amount /
     * winners.length, so pot 101 split two ways pays 50 each.
     */
    public int sharePerWinner;
    /**
     * Per-street pot statistics indexed by dealtRounds before it is increased: potSums adds the
     * pot each time a street ends and potAverages is potSums / potCounts.
     */
    public int[] potAverages;
    public short[] potCounts;
    public int[] potSums;
    public long hintDeadline;
    /**
     * Three labels for the player's choices, built by updateMenuOptions from Segment.actionPlan; a
     * null third entry hides that choice.
     */
    public String[] menuOptions;
    public int dealtCount;
    /**
     * While true, phase 0 takes Segment.actionPlan[2] for the player without reading the menu,
     * then clears it.
     */
    public boolean betConfirmed;
    /**
     * Amount chosen in bet entry (phase 10); every change goes through clampBet.
     */
    public int betAmount;
    /**
     * Best hand revealed so far in phase 7; each later seat is compared with it to decide whether
     * it shows or mucks.
     */
    public Widget bestShownHand;
    public String elapsedText;

    static {
        // Adds 16, 12, 8 and 4, so cameraSlack ends at 40.
        for (int step = 16; step > 0; step -= 4) {
            cameraSlack += step;
        }
    }

    /**
     * Reads the card tables in a fixed order: an int that is skipped, three bytes summed into
     * characterCount, then characterCount pairs of value index and position. After those come a
     * length-prefixed player order and four tables of characterCount bytes each. The four tables get
     * one spare entry past characterCount. A read failure is only printed, leaving the tables partly
     * filled.
     */
    public void loadCharacters(DataInputStream dataInputStream) {
        try {
            // The leading int is read only to move past it.
            dataInputStream.readInt();
            characterCount = dataInputStream.readByte() + dataInputStream.readByte() + dataInputStream.readByte();
            if (characterCount == 40) {
            }

            // Both arrays take characterCount entries, and the loop reads them interleaved: look,
            // then style, for each card.
            characterLooks = new byte[characterCount];
            characterStyles = new byte[characterCount];
            for (int index = 0; index != characterCount; index++) {
                characterLooks[index] = dataInputStream.readByte();
                characterStyles[index] = dataInputStream.readByte();
            }

            // The order length is a signed byte, so it must be 0 to 127 for the allocation to
            // succeed.
            roundRivals = new byte[dataInputStream.readByte()];
            for (int index = 0; index != roundRivals.length; index++) {
                roundRivals[index] = dataInputStream.readByte();
            }

            // The four tables below are one entry longer than characterCount, and playerLookIndex
            // names that extra last entry.
            playerLookIndex = characterCount;
            outfitTable = new byte[characterCount + 1];
            faceTable = new byte[characterCount + 1];
            skinTable = new byte[characterCount + 1];
            extraTable = new byte[characterCount + 1];
            for (int index = 0; index != characterCount; index++) {
                outfitTable[index] = dataInputStream.readByte();
            }

            for (int index = 0; index != characterCount; index++) {
                faceTable[index] = dataInputStream.readByte();
            }

            for (int index = 0; index != characterCount; index++) {
                skinTable[index] = dataInputStream.readByte();
            }

            for (int index = 0; index != characterCount; index++) {
                extraTable[index] = dataInputStream.readByte();
            }

        } catch (Exception exception) {
            // Any exception lands here, so a short file leaves later tables null or partly filled,
            // with no other signal.
            exception.printStackTrace();
        }
    }

    /**
     * Writes each field in exactly the order loadState reads it back, and the middle part depends
     * on MainCanvas.gameMode, so the same mode must be set when loading. Counts and seat indices
     * are written as single bytes, and handsPlayed and both blinds as shorts, so they must stay
     * within those ranges to read back unchanged.
     */
    public static void saveState(DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeByte(activeSeat);
            dataOutputStream.writeByte(dealerSeat);
            dataOutputStream.writeByte(seatTotal);
            dataOutputStream.writeByte(seatMaxSlots);
            dataOutputStream.writeByte(playerCount);
            dataOutputStream.writeByte(allInCount);
            dataOutputStream.writeShort(handsPlayed);
            dataOutputStream.writeLong(playTimeMs);
            dataOutputStream.writeShort(smallBlind);
            dataOutputStream.writeShort(bigBlind);
            // Modes other than 1 save the tournament progress; mode 1 saves only the backdrop and
            // bestCredit.
            if (MainCanvas.gameMode != 1) {
                dataOutputStream.writeByte((byte) MainCanvas.blindLevel);
                dataOutputStream.writeInt(tournamentWinnings);
                dataOutputStream.writeInt(startingCredits);
                dataOutputStream.writeBoolean(MainCanvas.savingGame);
                // The tally count goes out as one byte, followed by each tally.
                dataOutputStream.writeByte((byte) playerTallies.length);
                for (int index = 0; index != playerTallies.length; index++) {
                    dataOutputStream.writeByte(playerTallies[index]);
                }

                dataOutputStream.writeByte(MainCanvas.roundIndex);
                dataOutputStream.writeByte((byte) MainCanvas.playerOutfit);
                dataOutputStream.writeByte((byte) MainCanvas.playerFace);
                dataOutputStream.writeByte((byte) MainCanvas.playerSkin);
                dataOutputStream.writeByte((byte) MainCanvas.playerExtra);
            } else {
                dataOutputStream.writeByte(backdropIndex);
                dataOutputStream.writeShort(bestCredit);
            }

            // One flag per card, so characterCount must be set by loadCharacters before either saving
            // or loading, and both must see the same count.
            for (int index = 0; index != characterCount; index++) {
                dataOutputStream.writeBoolean(usedCharacters[index]);
            }

            // The pot amount comes after the card flags, then each seat's own data for seatTotal
            // seats.
            pot.writeAmount(dataOutputStream);
            for (int index = 0; index != seatCount(); index++) {
                seats[index].save(dataOutputStream);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * seatTotal is used as the seat count in saveState.
     */
    private static int seatCount() {
        return seatTotal;
    }

    /**
     * Reverses saveState field for field, creating a new pot and new Segment objects in place of
     * the old ones; characterCount must already be set by loadCharacters and gameMode must match
     * the mode used when saving. A read failure is only printed, leaving the fields read so far in
     * place.
     */
    public void loadState(DataInputStream dataInputStream) {
        try {
            activeSeat = dataInputStream.readByte();
            dealerSeat = dataInputStream.readByte();
            seatTotal = dataInputStream.readByte();
            seatMaxSlots = dataInputStream.readByte();
            playerCount = dataInputStream.readByte();
            allInCount = dataInputStream.readByte();
            handsPlayed = dataInputStream.readShort();
            playTimeMs = dataInputStream.readLong();
            smallBlind = dataInputStream.readShort();
            bigBlind = dataInputStream.readShort();
            if (MainCanvas.gameMode != 1) {
                MainCanvas.blindLevel = dataInputStream.readByte();
                tournamentWinnings = dataInputStream.readInt();
                startingCredits = dataInputStream.readInt();
                MainCanvas.savingGame = dataInputStream.readBoolean();
                // The tally length is a signed byte, read the same way it was written.
                playerTallies = new byte[dataInputStream.readByte()];
                for (int index = 0; index != playerTallies.length; index++) {
                    playerTallies[index] = dataInputStream.readByte();
                }

                MainCanvas.roundIndex = dataInputStream.readByte();
                MainCanvas.playerOutfit = dataInputStream.readByte();
                MainCanvas.playerFace = dataInputStream.readByte();
                MainCanvas.playerSkin = dataInputStream.readByte();
                MainCanvas.playerExtra = dataInputStream.readByte();
            } else {
                backdropIndex = dataInputStream.readByte();
                bestCredit = dataInputStream.readShort();
            }

            // The flag array is rebuilt at the current characterCount, which must equal the count
            // in force when the data was saved.
            usedCharacters = new boolean[characterCount];
            for (int index = 0; index != characterCount; index++) {
                usedCharacters[index] = dataInputStream.readBoolean();
            }

            // The pot is rebuilt before the seats because the saved amount precedes the seat data.
            pot = new Widget();
            pot.readAmount(dataInputStream);
            seats = new Segment[seatTotal];
            for (int index = 0; index != seatTotal; index++) {
                seats[index] = new Segment();
                seats[index].load(dataInputStream);
            }

            // Seat 0 holds the player, so its playerName becomes MainCanvas.playerName.
            MainCanvas.playerName = seats[0].playerName;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Refreshes each live seat's scores against the board. With evaluate false, only currentScore
     * is recomputed.
     */
    public static void computeOdds(boolean evaluate) {
        // boardCards holds only the face-up community cards, so its length counts the cards dealt
        // so far: 0, 3, 4 or 5.
        boardCards = board.faceUpCards();
        if (evaluate) {
            // Each call overwrites board.score, so the score has to be copied out before the
            // next evaluation.
            board.evaluateHand(new Widget[0], totalCards - boardCards.length, deckObj.count, true);
            handPotential = board.score;
            // Passing handSize (2) scores the board as it stands against the current deck count;
            // the result lands in handValue.
            board.evaluateHand(new Widget[0], handSize, deckObj.count, true);
            handValue = board.score;
        }

        winPercent = 0;
        for (int index = 0; index != seatTotal; index++) {
            if (seats[index].inHand) {
                if (evaluate) {
                    // The number of cards still to come for a seat: on the flop 7 - 2 - 3 = 2, on
                    // the turn 1, on the river 0.
                    seats[index].hand.evaluateHand(boardCards, totalCards - handSize - boardCards.length,
                            deckObj.count, false);
                    seats[index].potentialScore = seats[index].hand.score;
                }

                // Evaluated with no further cards, so currentScore reflects only the cards now
                // showing.
                seats[index].hand.evaluateHand(boardCards, 0, deckObj.count, false);
                seats[index].currentScore = seats[index].hand.score;
                winPercent = (int) (winPercent + seats[index].currentScore);
            }
        }

        // winPercent becomes seat 0's share of the summed currentScore of all live seats, in
        // percent: 30 out of 120 gives 25. After the river (dealtRounds 3) it is reset to 0, which
        // hides that hint.
        if (dealtRounds != 3) {
            winPercent = (int) seats[0].currentScore * 100 / winPercent;
            return;
        }
        winPercent = 0;
    }

    /**
     * Applies one seat's action to the pot and its label. Actions 0 and 4 raise the level to match
     * (currentBet) and make this seat lastRaiser, so the betting round runs until play comes
     * back to it. Action 3 only adds to the pot. Actions 2 and 5 take the seat out of the hand.
     */
    public void onPlayerAction(int playerAction, int betAmount) {
        // The seat's label is set for 2.5 s whatever the action, and lastAction lets drawSeat tell
        // a muck (5) from other exits.
        seats[activeSeat].lastAction = playerAction;
        seatMessageTime[activeSeat] = System.currentTimeMillis() + 2500;
        switch (playerAction) {
            case 0:
                canvas.playSoundEffect(4);
                // The label shows the text and the amount; if that is wider than 48 pixels it
                // falls back to the text alone.
                seatMessages[activeSeat] = new String(MainCanvas.texts[64] + " " + formatMoney(betAmount));
                if (MainCanvas.smallFont.stringWidth(seatMessages[activeSeat]) > 48) {
                    seatMessages[activeSeat] = new String(MainCanvas.texts[64]);
                }

                lastRaiser = activeSeat;
                // The same amount raises currentBet, totalBet and the pot, but the seat's own
                // stack is not touched here.
                currentBet += betAmount;
                totalBet += betAmount;
                pot.setAmount(pot.amount + betAmount);
                break;
            case 1:
                // Action 1 changes no amounts, only the sound and the label.
                canvas.playSoundEffect(0);
                seatMessages[activeSeat] = new String(MainCanvas.texts[65]);
                break;
            case 5:
                // Action 5 mucks at showdown: cards turn face down and the seat leaves the hand,
                // but unlike action 2 its label is always set, and drawSeat does not replace it
                // with the folded text.
                canvas.playSoundEffect(2);
                remainingSeats--;
                seatMessages[activeSeat] = MainCanvas.texts[94];
                for (int i = 0; i != handSize; i++) {
                    seats[activeSeat].hand.childAt(i).isFaceUp = false;
                }

                seats[activeSeat].inHand = false;
                break;
            case 2:
                canvas.playSoundEffect(2);
                remainingSeats--;
                // For the player no label is shown; clearing seatMessageTime lets drawSeat fall
                // back to the stack amount.
                if (activeSeat != 0) {
                    seatMessages[activeSeat] = new String(MainCanvas.texts[66]);
                } else {
                    seatMessageTime[activeSeat] = 0L;
                }

                // The cards are turned face down so showdown drawing and the player's hint stop
                // showing them.
                for (int i = 0; i != handSize; i++) {
                    seats[activeSeat].hand.childAt(i).isFaceUp = false;
                }

                seats[activeSeat].inHand = false;
                break;
            case 3:
                // Action 3 adds to the pot and totalBet but leaves currentBet and lastRaiser
                // alone, so it matches the level without raising it.
                canvas.playSoundEffect(4);
                seatMessages[activeSeat] = new String(MainCanvas.texts[67]);
                totalBet += betAmount;
                pot.setAmount(pot.amount + betAmount);
                break;
            case 4:
                canvas.playSoundEffect(4);
                // Same as action 0, except that the label text differs and raiseCount goes up.
                seatMessages[activeSeat] = new String(MainCanvas.texts[68] + " " + formatMoney(betAmount));
                if (MainCanvas.smallFont.stringWidth(seatMessages[activeSeat]) > 48) {
                    seatMessages[activeSeat] = new String(MainCanvas.texts[68]);
                }

                lastRaiser = activeSeat;
                currentBet += betAmount;
                totalBet += betAmount;
                pot.setAmount(pot.amount + betAmount);
                raiseCount++;
                break;
        }

        // A seat left with no chips counts as a bust for this hand. Phase 5 compares
        // remainingSeats - allInCount to decide whether betting can go on.
        if (seats[activeSeat].chips.amount < 1) {
            allInCount++;
        }

        // Any action other than a muck that leaves the stack at exactly 0 replaces the label with
        // texts[95].
        if (playerAction != 5 && seats[activeSeat].chips.amount == 0) {
            seatMessages[activeSeat] = new String(MainCanvas.texts[95]);
            if (playerAction != 4 && playerAction == 0) {
                return;
            }
        }
    }

    /**
     * Starts a table through resetTable with saving allowed; carryOver true keeps the current
     * seats and card flags.
     */
    public void beginRoundOrStart(boolean carryOver) {
        resetTable(carryOver, true);
    }

    /**
     * Picks a random card not yet in usedCharacters, marks it taken and returns its index. strong limits
     * the rank (looked up through characterLooks into outfitTable) to 18..23; otherwise the rank
     * must be 0..17. tier -1 accepts any category. If no free card passes every test the loop
     * never ends, so callers must leave at least one.
     */
    public static byte pickCharacter(int tier, boolean strong) {
        int maxRank = 18;
        int minRank = 0;
        if (strong) {
            maxRank = 24;
            minRank = 18;
        }

        int character;
        byte look;
        do {
            // The tier test uses characterTier: for tier 1 only cards 12 to 27 pass.
            character = MainCanvas.randomIndex(characterCount);
            look = characterLooks[character];
        } while (usedCharacters[character] || outfitTable[look] >= maxRank
                || outfitTable[look] < minRank || tier != -1 && characterTier(character) != tier);

        // The card is flagged before returning, so the next call cannot return it again.
        usedCharacters[character] = true;
        return (byte) character;
    }

    /**
     * keepDealer leaves the dealer button where it is; resume skips the per-hand setup and only
     * restarts timing, picks the rival and deals, which is how phase 11 continues a hand after its
     * blind toast.
     */
    public void startHand(boolean keepDealer, boolean resume) {
        if (!resume) {
            // levelUp records that the blinds doubled, so the hand first detours to phase 11.
            int levelUp = 0;
            winPercent = 0;
            // blinds double every seventh hand in tournament mode
            if (MainCanvas.gameMode == 0 && MainCanvas.blindLevel < 7) {
                // E.g. after 14 hands: 14 / 7 = 2 and 2 * 7 == 14, so smallBlind 10 becomes 20 and
                // bigBlind 40. The blindLevel check allows at most seven such raises.
                int blindRounds = handsPlayed / 7;
                if (blindRounds > 0 && blindRounds * 7 == handsPlayed) {
                    smallBlind <<= 1;
                    bigBlind = smallBlind << 1;
                    MainCanvas.blindLevel++;
                    levelUp = 1;
                }
            }

            // Each hand gets a new shuffled deck, so cards drawn in the previous hand are back in
            // play.
            deckObj = new Deck(true);
            deckObj.shuffle();
            if (!keepDealer) {
                dealerSeat = nextSeat(dealerSeat);
            }

            // activeSeat becomes the first seated seat after the dealer, which posts the small
            // blind.
            activeSeat = nextSeat(dealerSeat);
            // Chips left in the pot carry into the new hand, and totalBet starts at that amount.
            pot.splitChips();
            totalBet = pot.amount;
            remainingSeats = playerCount;
            allInCount = 0;
            // Seated seats rejoin the hand; seats that left keep inHand false, since phase 8
            // cleared it.
            for (int index = 0; index != seatTotal; index++) {
                seats[index].hand.clear();
                seats[index].roundBet = 0;
                seats[index].handInvested = 0;
                seatMessages[index] = null;
                seatMessageTime[index] = 0L;
                if (seats[index].seated) {
                    seats[index].inHand = true;
                }

                seats[index].smallBlind = false;
                seats[index].bigBlind = false;
            }

            seats[activeSeat].smallBlind = true;
            // The big blind is the next seated seat after the small blind; with only two seats
            // left that is the dealer.
            int bigBlindSeat = nextSeat(activeSeat);
            seats[bigBlindSeat].bigBlind = true;
            dealtCount = 0;
            // Five empty board slots (totalCards - handSize), which phase 5 fills in order
            // through dealtCount.
            Widget[] emptyCards = new Widget[totalCards - handSize];
            for (int index = 0; index != emptyCards.length; index++) {
                emptyCards[index] = new Widget(false, false, false);
            }

            // The board is rebuilt with empty placeholder cards so drawing and setChild have all
            // five slots from the start.
            board = new Widget(emptyCards, emptyCards.length);
            boardCards = new Widget[0];
            // The player's cards start hidden at handBaseY until the deal slides them up.
            playerHandY = handBaseY;
            dealtRounds = 0;
            // When the blinds have just doubled, phase 11 shows them first; its frame handler then
            // calls startHand(false, true), which skips everything above, so the dealer does not
            // move twice.
            if (levelUp != 0) {
                setPhase(11);
                return;
            }
        }

        playTimeSession = 0L;
        roundStartTime = System.currentTimeMillis();
        int pickRival;
        // A rival seat is drawn only outside tournament mode and outside state 5; otherwise
        // rivalSeat is -1.
        if (rivalEnabled && MainCanvas.gameMode != 0 && canvas.state != 5) {
            pickRival = 1;
        } else {
            pickRival = 0;
        }

        if (pickRival == 0) {
            rivalSeat = -1;
        } else {
            // Random seats from 1 to seatTotal - 1 are tried until a seated one comes up, so at
            // least one opponent must still be seated.
            do {
                rivalSeat = 1 + MainCanvas.randomIndex(seatTotal - 1);
            } while (!seats[rivalSeat].seated);
        }

        if (isPotLimit()) {
        }

        // Phase 1 draws the hole cards and starts the deal animation.
        setPhase(1);
    }

    public void setPhase(int newPhase) {
        // Entering any phase clears pending keys, remembers the phase being left and restarts
        // phaseStep at 0.
        MainCanvas.resetKeyState();
        previousPhase = phase;
        phase = newPhase;
        phaseStep = 0;
        // Phase 2 ends a game. In the tournament, a first place adds seat 0's stack to
        // tournamentWinnings and writes playerTallies by round: round 1 stores 0, round 2 clears
        // entry 0 and stores 1, round 3 stores 2, round 4 clears entry 1 and stores 3, and round 5
        // only clears entry 2. playerTallies needs at least four entries.
        if (phase == 2) {
            if (MainCanvas.gameMode == 0) {
                if (finishPlace == 1) {
                    int tally = -1;
                    tournamentWinnings += seats[0].chips.amount;
                    if (MainCanvas.roundIndex == 1) {
                        tally = 0;
                    } else if (MainCanvas.roundIndex == 2) {
                        playerTallies[0] = 0;
                        tally = 1;
                    } else if (MainCanvas.roundIndex == 3) {
                        tally = 2;
                    } else if (MainCanvas.roundIndex == 4) {
                        playerTallies[1] = 0;
                        tally = 3;
                    } else if (MainCanvas.roundIndex == 5) {
                        playerTallies[2] = 0;
                    }

                    if (tally != -1) {
                        playerTallies[3] = (byte) tally;
                    }
                }

                // Reaching a later round than ever before is stored in the settings at once.
                if (MainCanvas.roundIndex > MainCanvas.highestRound) {
                    MainCanvas.highestRound = MainCanvas.roundIndex;
                    canvas.saveSettings();
                }
            }
        } else if (phase == 16) {
            payoutIndex = 0;
            // Phase 16 pays a split pot one winner at a time, starting from the first entry of
            // winners.
            activeSeat = winners[payoutIndex];
            panToSeat(activeSeat);
        } else if (phase == 15) {
            // Phase 15 is the finale: seat 0 moves to the middle seat's position, the camera jumps
            // to the left end (centerOnSeat clamps 0 to screenMidX), and 50 sparks are placed.
            celebrating = true;
            seats[0].x = seatX(seatTotal >> 1);
            seats[0].y = seatY(seatTotal >> 1);
            snapCamera(0);
            MainCanvas.setDeadline(1000);
            sparkX = new short[50];
            sparkY = new short[50];
            sparkColors = new int[50];
            for (int index = 0; index != 50; index++) {
                resetParticle(index);
            }

            canvas.playSoundEffect(6);
        } else if (phase == 14) {
            // Phase 14 runs the between-rounds screens. spinIndex takes the message index of the
            // round just played before levelMessageIndex moves to the current round.
            spinX = 0;
            spinY = 0;
            spinStepX = 10;
            spinStepY = 10;
            spinIndex = levelMessageIndex;
            levelMessageIndex = MainCanvas.roundIndex;
            // A roundIndex above 5 means the tournament is over, so a random message is picked and
            // the finale starts at once.
            if (MainCanvas.roundIndex > 5) {
                spinY = MainCanvas.screenWidth;
                levelMessageIndex = MainCanvas.randomIndex(2);
                MainCanvas.newTournamentRound = false;
                setPhase(15);
                return;
            }

            // The previous round's card is skipped on round 0 and after a loss; phaseStep 2 then
            // starts past that card's steps.
            int showPrevious = 1;
            MainCanvas.setDeadline(1000);
            if (!MainCanvas.tournamentLost) {
                introTextIndex = 235 + MainCanvas.roundIndex;
                if (MainCanvas.roundIndex == 0) {
                    showPrevious = 0;
                }
            } else {
                introTextIndex = 242;
                showPrevious = 0;
            }

            if (showPrevious != 0 && spinIndex != -1) {
                String text = MainCanvas.texts[147 + spinIndex];
                // The card shows the name text at 155 plus the rival's card index, the same table
                // phase 12 uses for new cards, followed by that round's message.
                String message = "> " + MainCanvas.texts[155 + roundRivals[spinIndex]] + "\\n \\n" + text;
                messageCardA = new Widget(message, null, messageWidth, messageHeight, MainCanvas.smallFont);
            } else {
                spinIndex = -1;
                phaseStep = 2;
            }

            String text = MainCanvas.texts[141 + levelMessageIndex];
            String message = "> " + MainCanvas.texts[155 + roundRivals[levelMessageIndex]] + "\\n \\n" + text;
            messageCardB = new Widget(message, null, messageWidth, messageHeight, MainCanvas.smallFont);
            // Inside this branch newTournamentRound is true, so keepPlayers is false and the table
            // is rebuilt for the new round before its intro is shown.
            if (MainCanvas.newTournamentRound && !MainCanvas.tournamentLost) {
                boolean keepPlayers;
                if (!MainCanvas.newTournamentRound) {
                    keepPlayers = true;
                } else {
                    keepPlayers = false;
                }

                beginRoundOrStart(keepPlayers);
                MainCanvas.newTournamentRound = false;
            }

            messageCardC = new Widget(MainCanvas.texts[introTextIndex], null, MainCanvas.screenWidth - 8,
                    MainCanvas.screenHeight, MainCanvas.smallFont);
            // After a saved game is resumed, the intro cards are skipped and step 7 waits for the
            // key that starts the hand.
            if (MainCanvas.savingGame) {
                phaseStep = 7;
                MainCanvas.savingGame = false;
            }
        } else if (phase == 13) {
            // Phase 13 pans to a seat that has just emptied and holds for 800 ms.
            centerOnSeat(seats[vacantSeat].x);
            MainCanvas.setDeadline(800);
        }

        // Phase 12 fills an empty seat in the free game: the two end seats get a strong card,
        // others any card, and the toast names it.
        if (phase == 12) {
            boolean edgeSeat = false;
            if (vacantSeat == 1 || vacantSeat == seatTotal - 1) {
                edgeSeat = true;
            }

            newCharacter = pickCharacter(-1, edgeSeat);
            centerOnSeat(seatX(vacantSeat));
            showToast(MainCanvas.texts[131], MainCanvas.texts[155 + newCharacter]);
            MainCanvas.setDeadline(1500);
        }

        // Phase 11 only announces the new blinds; returning skips the other entry blocks.
        if (phase == 11) {
            showToast(MainCanvas.texts[246], "$" + smallBlind + ", $" + bigBlind);
            MainCanvas.setDeadline(4000);
            return;
        }

        if (phase == 10) {
            // Bet entry starts at the call plus one step: currentBet 40, roundBet 20 and betStep
            // 20 give 40, which clampBet then limits to the stack.
            betAmount = currentBet - seats[0].roundBet + betStep;
            betAmount = clampBet(betAmount);
        }

        // The cards go straight into each seated hand; the slide animation that follows is only
        // visual.
        if (phase == 1) {
            menuIndex = 0;
            for (int index = 0; index != seatTotal; index++) {
                if (seats[index].seated) {
                    seats[index].hand.addChild(deckObj.drawCard());
                    seats[index].hand.addChild(deckObj.drawCard());
                }
            }

            dealPasses = 0;
            // Dealing and the first action both start at the first seated seat after the dealer.
            dealSeat = activeSeat = nextSeat(dealerSeat);
            panToSeat(activeSeat);
        }

        // Phase 7 reveals hands in seat order, starting after the dealer; the dealer is the stop
        // seat, so it is returned even when out of the hand.
        if (phase == 7) {
            MainCanvas.setDeadline(1000);
            activeSeat = nextActiveSeat(dealerSeat, dealerSeat);
            panToSeat(activeSeat);
            bestShownHand = seats[activeSeat].hand;
            // With two seats left, the part of the larger bet the other did not match goes back:
            // if seat 3 bet 100 and the other seat 60, seat 3 gets 40 back from the pot.
            if (remainingSeats == 2) {
                int highestBet = 0;
                int highestSeat = -1;
                for (int index = 0; index != seatTotal; index++) {
                    if (seats[index].inHand && seats[index].roundBet > highestBet) {
                        highestSeat = index;
                        highestBet = seats[index].roundBet;
                    }
                }

                // return the uncalled part of the larger bet
                for (int index = 0; index != seatTotal; index++) {
                    if (seats[index].inHand && seats[index].roundBet < highestBet && seats[highestSeat].inHand
                            && index != highestSeat && seats[highestSeat].roundBet == highestBet) {
                        int refund = highestBet - seats[index].roundBet;
                        seats[highestSeat].chips.amount += refund;
                        seats[highestSeat].chips.splitChips();
                        pot.amount -= refund;
                        pot.splitChips();
                        break;
                    }
                }
            }
        }

        if (phase == 0) {
            // Each street starts with no raises counted.
            raiseCount = 0;
            // AI thinking delay by difficulty: 0 waits 2 s, 1 (or state 5) waits 1.4 s, 2 waits
            // 0.8 s, and any other value sets no new deadline.
            if (MainCanvas.difficulty != 0) {
                if (MainCanvas.difficulty != 1 && canvas.state != 5) {
                    if (MainCanvas.difficulty == 2) {
                        MainCanvas.setDeadline(800);
                    }
                } else {
                    MainCanvas.setDeadline(1400);
                }
            } else {
                MainCanvas.setDeadline(2000);
            }

            // After the first street the levels reset, and the first seat after the dealer still
            // in with chips acts first and becomes lastRaiser, so the street ends when play comes
            // round to it. Before the flop activeSeat, lastRaiser and currentBet stay as phase 1
            // left them.
            if (dealtRounds != 0) {
                totalBet = 0;
                currentBet = 0;
                activeSeat = nextSeatWithChips(dealerSeat, -1);
                lastRaiser = activeSeat;
                betStep = bigBlind;
                for (int index = 0; index != seatTotal; index++) {
                    seats[index].roundBet = 0;
                }
            } else {
                betStep = bigBlind;
            }

            // buildActionPlan fills the shared Segment.actionPlan for the seat to act, and the
            // player's menu is built from that plan, so the order matters.
            seats[activeSeat].buildActionPlan();
            if (activeSeat == 0) {
                updateMenuOptions();
                turnDeadline = System.currentTimeMillis() + 5000;
            }

            // Every seat starts the street with no pending action and no raises.
            for (int index = 0; index != seatTotal; index++) {
                seats[index].pendingAction = -1;
                seats[index].roundRaiseCount = 0;
            }

            panToSeat(activeSeat);
        }

        if (phase == 5) {
            // The statistics are indexed before dealtRounds is increased, so the street just
            // finished is recorded.
            potSums[dealtRounds] += pot.amount;
            potCounts[dealtRounds]++;
            potAverages[dealtRounds] = potSums[dealtRounds] / potCounts[dealtRounds];
            MainCanvas.setDeadline(500);
            dealtRounds++;
            // After the first increase the flop is being dealt, so every seat still in the hand
            // counts as having seen it.
            if (dealtRounds == 1) {
                for (int index = 0; index != seatTotal; index++) {
                    if (seats[index].inHand) {
                        seats[index].flopsSeen++;
                    }
                }
            }
        }

        // Every seat still in the hand counts a showdown, even when only one is left.
        if (phase == 8) {
            for (int index = 0; index != seatTotal; index++) {
                if (seats[index].inHand) {
                    seats[index].showdownsPlayed++;
                }
            }

            // Finds the winners by going round once, starting after the dealer. A better hand
            // replaces the list and an equal one joins it. compareHand returns 1 when the calling
            // hand is better and 0 on a tie. The dealer is compared only while still in the hand.
            activeSeat = nextActiveSeat(dealerSeat, -1);
            Widget bestHand = seats[activeSeat].hand;
            winners = new byte[1];
            winners[0] = (byte) activeSeat;
            if (remainingSeats != 1) {
                do {
                    activeSeat = nextActiveSeat(activeSeat, dealerSeat);
                    if (activeSeat != dealerSeat || seats[dealerSeat].inHand) {
                        int result = seats[activeSeat].hand.compareHand(bestHand);
                        if (result != 1) {
                            if (result == 0) {
                                byte[] previous = winners;
                                winners = new byte[winners.length + 1];
                                for (int index = 0; index != previous.length; index++) {
                                    winners[index] = previous[index];
                                }

                                winners[previous.length] = (byte) activeSeat;
                            }
                        } else {
                            winners = new byte[1];
                            winners[0] = (byte) activeSeat;
                            bestHand = seats[activeSeat].hand;
                        }
                    }
                } while (activeSeat != dealerSeat);
            }

            // Division leaves any remainder in the pot: pot 101 with two winners pays 50 each, and
            // 1 stays for the next hand.
            sharePerWinner = pot.amount / winners.length;
            if (winners.length != 1) {
                activeSeat = winners[0];
            } else {
                // lastWinner changes only on an outright win.
                lastWinner = winners[0];
                activeSeat = lastWinner;
            }

            MainCanvas.setDeadline(1000);
            int playerWon = 0;
            for (int index = 0; index != winners.length; index++) {
                seats[winners[index]].handsWon++;
                // showdownsWon counts only when the hand reached phase 8 through the phase 7
                // reveal.
                if (previousPhase == 7) {
                    seats[winners[index]].showdownsWon++;
                }

                if (winners[index] == 0) {
                    playerWon = 1;
                }
            }

            // handsPlayed drives the tournament's blind schedule in startHand.
            handsPlayed++;
            // A split pot is paid winner by winner in phase 16 instead of by phase 8's own steps.
            if (winners.length != 1) {
                setPhase(16);
                return;
            }

            panToSeat(activeSeat);
            showToast(seats[activeSeat].playerName + " " + MainCanvas.texts[126] + " " + formatMoney(sharePerWinner),
                    null);
            if (playerWon != 0) {
                // The hand goes to the high scores only if the flop was dealt.
                if (dealtRounds >= 1) {
                    canvas.recordHighScore(0, seats[0].hand);
                }

                canvas.playSoundEffect(5);
                return;
            }
        }
    }

    public void updateFrame() {
        // lastPhase is read once, so most blocks below run for the phase current when the frame
        // began even if one of them calls setPhase; the phase 8 block tests phase itself.
        int lastPhase = phase;
        // While moving, the step grows by 4 per frame up to 16 until the camera is within
        // cameraSlack (40) of the target, then shrinks back to 4: at distance 30 a step of 16
        // drops to 12.
        if (cameraState == 0) {
            int distance = Math.abs(cameraTarget - cameraX);
            if (distance <= cameraSlack) {
                cameraAccelerating = false;
            }

            if (cameraAccelerating) {
                if (cameraStep < 16) {
                    cameraStep += 4;
                    if (cameraStep > 16) {
                        cameraStep = 16;
                    }
                }
            } else if (cameraStep > 4) {
                cameraStep -= 4;
                if (cameraStep < 4) {
                    cameraStep = 4;
                }
            } else {
                cameraStep = 4;
            }

            // Arriving snaps exactly to the target and holds for 400 ms in state 2 before the
            // camera counts as settled.
            if (distance <= cameraStep) {
                cameraX = cameraTarget;
                cameraState = 2;
                if (!fastMode) {
                    cameraDeadline = System.currentTimeMillis() + 400;
                }

                cameraStep = 0;
            } else if (cameraTarget <= cameraX) {
                cameraX -= cameraStep;
            } else {
                cameraX += cameraStep;
            }

            viewLeft = cameraX - MainCanvas.screenMidX;
            viewRight = viewLeft + MainCanvas.screenWidth;
        } else if (cameraState != 2) {
            if (cameraState == 3 && cameraDeadline <= System.currentTimeMillis()) {
                cameraState = 0;
            }
        } else if (cameraDeadline <= System.currentTimeMillis()) {
            cameraState = 1;
        }

        // The toast slides down with growing speed; only when it reaches y 0 does its 2.4 s
        // display time start.
        if (toastVisible) {
            if (toastY < 0) {
                if (toastSpeed < 30) {
                    toastSpeed += 5;
                    if (toastSpeed > 30) {
                        toastSpeed = 30;
                    }
                }

                toastY += toastSpeed;
                if (toastY >= 0) {
                    toastY = 0;
                    toastExpiry = System.currentTimeMillis() + 2400;
                }
            } else if (toastExpiry < System.currentTimeMillis()) {
                toastVisible = false;
            }
        }

        if (MainCanvas.keyStar && lastPhase != 10) {
            // Star cycles the top-bar hint through modes 0 to 3, but in the bet entry it raises by
            // four steps. The flag is cleared here, so one press counts once.
            hintMode++;
            if (hintMode > 3) {
                hintMode = 0;
            }

            MainCanvas.keyStar = false;
        }

        // Digit 0 switches the top bar between the hint and the opponent dots.
        if (MainCanvas.lastDigit == 0) {
            showSeatDots = !showSeatDots;
        }

        // Digits 7 and 9 step the camera between stops: 9 moves from seats 0 to 3 to seat 5 and
        // from 4 to 6 to seat 8, and 7 moves from 7 and up to seat 5 and from 4 to 6 to seat 2.
        // selectSeat ignores a seat at or past seatTotal, so on a six-seat table 9 from the middle
        // does nothing.
        if (MainCanvas.lastDigit != 7) {
            if (MainCanvas.lastDigit == 9) {
                int seat = -1;
                if (selectedSeat >= 4) {
                    if (selectedSeat < 7) {
                        seat = 8;
                    }
                } else {
                    seat = 5;
                }

                if (seat != -1) {
                    selectSeat(seat);
                }
            }
        } else {
            int seat = -1;
            if (selectedSeat <= 6) {
                if (selectedSeat > 3) {
                    seat = 2;
                }
            } else {
                seat = 5;
            }

            if (seat != -1) {
                selectSeat(seat);
            }
        }

        // Phase 16 pays each winner in turn: step 0 waits for the camera and shows the share, and
        // step 1 moves the share from the pot to that seat's chips.
        if (lastPhase == 16) {
            if (!MainCanvas.deadlinePassed()) {
                return;
            }

            Segment winner = seats[winners[payoutIndex]];
            if (phaseStep == 0) {
                if (isCameraSettled()) {
                    showToast(MainCanvas.texts[243], winner.playerName + " - " + formatMoney(sharePerWinner));
                    MainCanvas.setDeadline(1250);
                    phaseStep++;
                }
            } else if (phaseStep == 1) {
                pot.amount -= sharePerWinner;
                pot.splitChips();
                winner.chips.amount += sharePerWinner;
                winner.chips.splitChips();
                canvas.playSoundEffect(4);
                payoutIndex++;
                if (payoutIndex != winners.length) {
                    panToSeat(winners[payoutIndex]);
                    phaseStep = 0;
                } else {
                    // Setting phase directly, without setPhase, lands in phase 8 at step 2, which
                    // skips the steps that would subtract and pay the pot a second time.
                    phase = 8;
                    phaseStep = 2;
                }
            }
        } else if (lastPhase == 15) {
            if (!MainCanvas.deadlinePassed()) {
                return;
            }

            // Step 0 pans to the player; after that only the right soft key acts, turning sound
            // off, unlocking the options, saving the settings and switching to screen 16.
            if (phaseStep != 0) {
                if (MainCanvas.keySoftRight) {
                    MainCanvas.soundOn = false;
                    canvas.optionsUnlocked = true;
                    canvas.saveSettings();
                    canvas.switchScreen(16);
                    canvas.stopSound();
                    return;
                }
            } else {
                panToSeat(0);
                phaseStep++;
            }
        }

        if (lastPhase != 14) {
            // Phase 13 holds 1 s and then 0.8 s. In tournament mode it then frees the emptied
            // seat's card and looks for another empty seat whose card is still flagged, since each
            // such seat gets its own pass through phase 13; with none left the next hand starts.
            if (lastPhase == 13) {
                if (!MainCanvas.deadlinePassed()) {
                    return;
                }

                if (phaseStep == 0) {
                    MainCanvas.setDeadline(1000);
                    phaseStep++;
                } else if (phaseStep == 1) {
                    MainCanvas.setDeadline(800);
                    phaseStep++;
                } else if (phaseStep == 2) {
                    System.gc();
                    if (MainCanvas.gameMode != 1) {
                        // Starting at 1 skips the player's seat.
                        int seat = 1;
                        usedCharacters[seats[vacantSeat].characterId] = false;
                        while (true) {
                            if (seat == seatTotal) {
                                seat = -1;
                                break;
                            }

                            if (!seats[seat].seated && usedCharacters[seats[seat].characterId]) {
                                break;
                            }

                            seat++;
                        }

                        if (seat == -1) {
                            startHand(false, false);
                            if (canvas.state != 5) {
                                MainCanvas.saveGame();
                            }
                        } else {
                            vacantSeat = seat;
                            setPhase(13);
                        }
                    } else {
                        // In the free game the emptied seat is refilled through phase 12 instead.
                        setPhase(12);
                    }
                }
            }

            if (lastPhase == 12) {
                if (!MainCanvas.deadlinePassed()) {
                    return;
                }

                // The new card gets a fresh seat with 1000 chips. If another seat is still empty,
                // step 2 goes back to phase 13 for it once the toast has gone; otherwise step 1
                // starts the hand in this same frame.
                if (phaseStep == 0) {
                    usedCharacters[newCharacter] = true;
                    seats[vacantSeat] = new Segment(newCharacter, 1, seatX(vacantSeat), seatY(vacantSeat));
                    seats[vacantSeat].handsWon = 0;
                    seats[vacantSeat].chips.amount = 1000;
                    seats[vacantSeat].chips.splitChips();
                    playerCount++;
                    MainCanvas.setDeadline(1500);
                    int seat = 1;
                    while (true) {
                        if (seat == seatTotal) {
                            seat = -1;
                            break;
                        }

                        if (!seats[seat].seated) {
                            break;
                        }

                        seat++;
                    }

                    if (seat != -1) {
                        vacantSeat = seat;
                        MainCanvas.setDeadline(0);
                        phaseStep = 2;
                    } else {
                        phaseStep++;
                    }
                }

                if (phaseStep == 1) {
                    startHand(false, false);
                }

                if (phaseStep == 2 && !toastVisible) {
                    setPhase(13);
                }
            }

            // Without saved settings, this phase hands over to screen 30 before dealing.
            if (lastPhase == 1) {
                if (!MainCanvas.hasSavedSettings) {
                    canvas.switchScreen(30);
                    return;
                }

                // Deals by sliding a card to each seat. The loop skips seat 0, and each pass ends
                // at the dealer. After two passes the player's own cards slide up until
                // playerHandY reaches screenHeight - 35, which step 4 waits for.
                if (dealPasses < 2 && phaseStep > 0) {
                    if (advanceSlide()) {
                        do {
                            // Each pass ends when the card has gone to the dealer; the loop
                            // repeats while the next seat is 0, so no card slides to the player's
                            // seat.
                            if (dealSeat == dealerSeat) {
                                dealPasses++;
                                if (dealPasses == 2) {
                                    MainCanvas.setDeadline(800);
                                    playerHandY = handBaseY;
                                    break;
                                }

                                focusDealSeat(nextSeat(dealSeat));
                            } else {
                                focusDealSeat(nextSeat(dealSeat));
                            }
                        } while (dealSeat == 0);
                    }
                } else if (dealPasses == 2) {
                    // The player's cards rise 4 pixels per frame; the frame they arrive ends here.
                    int targetY = MainCanvas.screenHeight - 35;
                    if (playerHandY > targetY) {
                        playerHandY -= 4;
                        if (playerHandY <= targetY) {
                            playerHandY = targetY;
                            return;
                        }
                    }
                }

                if (!MainCanvas.deadlinePassed()) {
                    return;
                }

                // Step 0 posts the small blind once the camera is still and starts the first deal
                // slide toward that seat, which also lets the deal block above run.
                if (phaseStep == 0) {
                    if (isCameraSettled()) {
                        showToast(MainCanvas.texts[19], null);
                        MainCanvas.setDeadline(2500);
                        // placeBet may take less than asked from a short stack, so only what it
                        // returns goes into the pot.
                        int paid = seats[activeSeat].placeBet(smallBlind);
                        if (paid > 0) {
                            canvas.playSoundEffect(4);
                        }

                        if (seats[activeSeat].chips.amount < 1) {
                            allInCount++;
                        }

                        totalBet += paid;
                        pot.setAmount(pot.amount + paid);
                        focusDealSeat(activeSeat);
                        MainCanvas.setDeadline(800);
                        phaseStep++;
                    }
                } else if (phaseStep == 1) {
                    // Step 1 pans to the big blind seat, and step 2 posts it once the camera is
                    // still.
                    panToSeat(nextSeat(activeSeat));
                    phaseStep++;
                } else if (phaseStep == 2) {
                    if (isCameraSettled()) {
                        activeSeat = nextSeat(activeSeat);
                        showToast(MainCanvas.texts[20], null);
                        int paid = seats[activeSeat].placeBet(bigBlind);
                        if (paid > 0) {
                            canvas.playSoundEffect(4);
                        }

                        if (seats[activeSeat].chips.amount < 1) {
                            allInCount++;
                        }

                        totalBet += paid;
                        pot.setAmount(pot.amount + paid);
                        // The big blind sets the level to call and the smallest raise step.
                        currentBet = bigBlind;
                        betStep = bigBlind;
                        MainCanvas.setDeadline(2500);
                        phaseStep++;
                    }
                } else if (phaseStep == 3) {
                    // After the toast, action opens at the next seat still in with chips after the
                    // big blind, and lastRaiser is set to it so the street runs a full circle.
                    if (!toastVisible) {
                        activeSeat = nextSeatWithChips(activeSeat, activeSeat);
                        panToSeat(activeSeat);
                        lastRaiser = activeSeat;
                        phaseStep++;
                    }
                } else if (playerHandY == MainCanvas.screenHeight - 35) {
                    setPhase(0);
                    computeOdds(false);
                }
            }

            if (lastPhase != 11) {
                if (lastPhase != 10) {
                    if (lastPhase == 0) {
                        // The thinking delay applies only to opponents, while the player can act
                        // at once; both wait for the camera.
                        if (!MainCanvas.deadlinePassed() && activeSeat != 0 || !isCameraSettled()) {
                            return;
                        }

                        if (phaseStep == 0) {
                            if (activeSeat == 0) {
                                if (firstFrame && hintDeadline < System.currentTimeMillis()) {
                                    blinkCounter++;
                                    if (blinkCounter > 2) {
                                        blinkCounter = 1;
                                    }

                                    hintDeadline = System.currentTimeMillis() + 1500;
                                }

                                int chosen = 0;
                                // Fire or the right soft key picks Segment.actionPlan[menuIndex]:
                                // 6 does nothing, 0 and 4 open bet entry in phase 10, and anything
                                // else becomes the player's pending action. Right stops at the end
                                // of the menu or at a null entry.
                                if (!betConfirmed) {
                                    if (!MainCanvas.fire && !MainCanvas.keySoftRight) {
                                        if (!MainCanvas.keyLeft) {
                                            if (MainCanvas.keyRight) {
                                                menuIndex++;
                                                if (menuIndex == menuOptions.length) {
                                                    menuIndex--;
                                                }

                                                if (menuOptions[menuIndex] == null) {
                                                    menuIndex--;
                                                }
                                            }
                                        } else {
                                            menuIndex--;
                                            if (menuIndex < 0) {
                                                menuIndex = 0;
                                            }
                                        }
                                    } else {
                                        byte action = Segment.actionPlan[menuIndex];
                                        if (action != 6) {
                                            if (action == 0 || action == 4) {
                                                setPhase(10);
                                                return;
                                            }

                                            chosen = 1;
                                            seats[0].pendingAction = action;
                                        }
                                    }
                                } else {
                                    // A confirmed bet uses the third plan entry.
                                    betConfirmed = false;
                                    seats[0].pendingAction = Segment.actionPlan[2];
                                    chosen = 1;
                                }

                                if (chosen == 0) {
                                    if (!isTurnTimerActive() || turnDeadline >= System.currentTimeMillis()) {
                                        return;
                                    }

                                    // the hint timer ran out, so the default option is taken
                                    int option = 0;
                                    // Option 1 is used only when its action is 1, the action that
                                    // puts no chips in; otherwise option 0 is taken.
                                    if (Segment.actionPlan[1] == 1) {
                                        option = 1;
                                    }

                                    seats[0].pendingAction = Segment.actionPlan[option];
                                }

                                firstFrame = false;
                            }

                            // takeTurn plays the active seat's action, the player's being the
                            // pending one chosen above.
                            seats[activeSeat].takeTurn(activeSeat);
                            if (remainingSeats == 1) {
                                setPhase(8);
                                return;
                            }

                            // Betting goes round until it reaches lastRaiser, the last seat to
                            // raise; reaching it ends the street.
                            activeSeat = nextSeatWithChips(activeSeat, lastRaiser);
                            if (activeSeat == 0) {
                                turnDeadline = System.currentTimeMillis() + 5000;
                            }

                            // The next seat is readied: its old label is hidden, its plan is
                            // rebuilt, the player's menu is rebuilt, and it gets the same
                            // difficulty delay that setPhase(0) uses.
                            if (activeSeat != lastRaiser) {
                                seatMessageTime[activeSeat] = System.currentTimeMillis() - 1L;
                                seats[activeSeat].buildActionPlan();
                                if (activeSeat == 0) {
                                    updateMenuOptions();
                                }

                                if (MainCanvas.difficulty != 0) {
                                    if (MainCanvas.difficulty != 1 && canvas.state != 5) {
                                        if (MainCanvas.difficulty == 2) {
                                            MainCanvas.setDeadline(800);
                                        }
                                    } else {
                                        MainCanvas.setDeadline(1400);
                                    }
                                } else {
                                    MainCanvas.setDeadline(2000);
                                }

                                panToSeat(activeSeat);
                            } else if (remainingSeats != 1) {
                                if (dealtRounds == 3) {
                                    MainCanvas.setDeadline(1500);
                                    phaseStep++;
                                    return;
                                }

                                setPhase(5);
                            } else {
                                setPhase(8);
                            }
                        } else if (phaseStep == 1 && MainCanvas.deadlinePassed()) {
                            setPhase(7);
                        }
                    }
                } else if (!MainCanvas.keyRight && !MainCanvas.keyHash && !MainCanvas.keyStar) {
                    if (!MainCanvas.keyLeft) {
                        if (isTurnTimerActive() && turnDeadline < System.currentTimeMillis()) {
                            phase = 0;
                        }
                    } else {
                        betAmount -= betStep;
                        betAmount = clampBet(betAmount);
                    }
                } else {
                    if (!MainCanvas.keyRight) {
                        if (!MainCanvas.keyStar) {
                            if (MainCanvas.keyHash) {
                                betAmount = seats[0].chips.amount;
                            }
                        } else {
                            betAmount += betStep * 4;
                        }
                    } else {
                        betAmount += betStep;
                    }

                    betAmount = clampBet(betAmount);
                }

                // The reveal goes seat by seat: step 0 starts a 1 s wait, step 1 shows or mucks,
                // step 2 moves on, and step 3 goes to phase 8.
                if (lastPhase == 7) {
                    if (phaseStep == 0) {
                        MainCanvas.setDeadline(1000);
                        phaseStep++;
                    }

                    if (phaseStep == 1 && MainCanvas.deadlinePassed()) {
                        Segment seat = seats[activeSeat];
                        MainCanvas.setDeadline(2000);
                        int showsCards = 0;
                        // A beaten AI hand is shown only if isBeginner is set, or if the seat is
                        // regular and holds the same kind above 1. Otherwise it is mucked with
                        // action 5, whose amount is not used.
                        if (activeSeat != 0 && bestShownHand.compareHand(seat.hand) == 1) {
                            if (!seat.isBeginner) {
                                if (seat.isRegular && seat.hand.rank == bestShownHand.rank && bestShownHand.rank > 1) {
                                    showsCards = 1;
                                }
                            } else {
                                showsCards = 1;
                            }
                        } else {
                            showsCards = 1;
                        }

                        if (showsCards != 0) {
                            canvas.playSoundEffect(1);
                            for (int index = 0; index != handSize; index++) {
                                seat.hand.childAt(index).isFaceUp = true;
                            }
                            // Later hands are measured against the best hand shown so far.
                            if (bestShownHand.compareHand(seat.hand) == -1) {
                                bestShownHand = seat.hand;
                            }
                        } else {
                            // A muck goes through onPlayerAction(5), which also lowers
                            // remainingSeats and takes the seat out of the hand, so phase 8 skips
                            // it.
                            onPlayerAction(5, 666);
                        }

                        if (showsCards != 0) {
                            if (activeSeat == 0) {
                                showToast(MainCanvas.texts[127] + " - "
                                        + MainCanvas.texts[69 + seat.hand.rank], seat.hand.description);
                            } else {
                                showToast(seat.playerName + " - " + MainCanvas.texts[69 + seat.hand.rank],
                                        seat.hand.description);
                            }
                        } else {
                            showToast(seat.playerName + " - " + MainCanvas.texts[94], null);
                        }

                        phaseStep++;
                    }

                    if (phaseStep == 2 && MainCanvas.deadlinePassed()) {
                        // The reveal stops at the dealer; if the next seat is the dealer and it is
                        // out of the hand, the reveal ends without panning there.
                        if (activeSeat != dealerSeat) {
                            phaseStep = 0;
                            activeSeat = nextActiveSeat(activeSeat, dealerSeat);
                            if (activeSeat == dealerSeat && !seats[activeSeat].inHand) {
                                phaseStep = 3;
                                MainCanvas.setDeadline(500);
                            } else {
                                panToSeat(activeSeat);
                            }
                        } else {
                            phaseStep = 3;
                            MainCanvas.setDeadline(500);
                        }
                    }

                    if (phaseStep == 3 && MainCanvas.deadlinePassed()) {
                        setPhase(8);
                    }
                }

                if (lastPhase == 5) {
                    if (!MainCanvas.deadlinePassed()) {
                        return;
                    }

                    int cameraMoving;
                    // Cards are dealt only once the camera has stopped moving.
                    if (cameraState == 0) {
                        cameraMoving = 1;
                    } else {
                        cameraMoving = 0;
                    }

                    if (cameraMoving != 0) {
                        return;
                    }

                    // The flop (dealtRounds 1) is dealt one card at a time, 350 ms apart, until
                    // flopSize (3) cards are out. Turn and river each add one card.
                    if (phaseStep == 0 && MainCanvas.deadlinePassed()) {
                        if (dealtRounds != 1) {
                            canvas.playSoundEffect(1);
                            Widget card = deckObj.drawCard();
                            card.isFaceUp = true;
                            board.setChild(dealtCount, card);
                            dealtCount++;
                            MainCanvas.setDeadline(1200);
                            phaseStep = 2;
                        } else {
                            MainCanvas.setDeadline(250);
                            phaseStep++;
                        }
                    }

                    if (phaseStep == 1 && MainCanvas.deadlinePassed()) {
                        canvas.playSoundEffect(1);
                        Widget card = deckObj.drawCard();
                        card.isFaceUp = true;
                        board.setChild(dealtCount, card);
                        dealtCount++;
                        if (dealtCount == flopSize) {
                            MainCanvas.setDeadline(1200);
                            phaseStep++;
                        } else {
                            MainCanvas.setDeadline(350);
                        }
                    }

                    // The board is repainted before the slower scoring, unless fastMode is on.
                    if (phaseStep == 2) {
                        if (!fastMode) {
                            canvas.repaintScreen();
                        }

                        computeOdds(true);
                        Segment.log("");
                        Segment.log("MiddleCards");
                        Segment.log("hand value     : " + handValue);
                        Segment.log("hand potential : " + handPotential);
                        Segment.log("");
                        phaseStep++;
                    }

                    if (phaseStep == 3 && MainCanvas.deadlinePassed()) {
                        // Once fewer than two seats can still bet, the remaining streets are dealt
                        // without betting, then the reveal follows.
                        if (remainingSeats - allInCount < 2) {
                            if (dealtRounds == 3) {
                                setPhase(7);
                            } else {
                                setPhase(5);
                            }
                        } else {
                            setPhase(0);
                        }
                    }
                }

                if (phase == 8) {
                    if (phaseStep == 0 && MainCanvas.deadlinePassed()) {
                        // Step 0 takes the winners' total out of the pot, step 1 adds each share
                        // to its winner a second later, and step 2 does the end-of-hand
                        // bookkeeping.
                        pot.amount -= sharePerWinner * winners.length;
                        pot.splitChips();
                        System.gc();
                        phaseStep++;
                        MainCanvas.setDeadline(1000);
                        return;
                    }

                    if (phaseStep != 1) {
                        if (phaseStep == 2 && MainCanvas.deadlinePassed()) {
                            // The hand's time is added to the session and then to the total play
                            // time.
                            playTimeSession += System.currentTimeMillis() - roundStartTime;
                            playTimeMs += playTimeSession;
                            vacantSeat = -1;
                            for (int index = 0; index != seatTotal; index++) {
                                // Seats left with no chips leave the table, and vacantSeat keeps
                                // the first of them for phase 13. Outside the tournament their
                                // card is freed here.
                                if (seats[index].seated && seats[index].chips.amount == 0) {
                                    // Outside the tournament a busted opponent's card is freed
                                    // here; in the tournament phase 13 frees it.
                                    if (MainCanvas.gameMode != 0 && index != 0) {
                                        usedCharacters[seats[index].characterId] = false;
                                    }

                                    seats[index].seated = false;
                                    seats[index].inHand = false;
                                    playerCount--;
                                    if (vacantSeat == -1) {
                                        vacantSeat = index;
                                    }
                                }
                            }

                            // In the free game the best stack seat 0 has reached is kept.
                            if (MainCanvas.gameMode == 1 && seats[0].chips.amount > bestCredit) {
                                bestCredit = seats[0].chips.amount;
                            }

                            // The game ends when one seat is left or the player is out.
                            if (playerCount == 1 || !seats[0].seated) {
                                // Whole minutes are split into hours and minutes: 7,500,000 ms is
                                // 125 minutes, shown as 2 hours and 5 minutes.
                                int minutes = (int) (playTimeMs / 60000L);
                                int hours = 0;
                                if (minutes < 0) {
                                    minutes = 0;
                                }

                                for (; minutes > 59; minutes -= 60) {
                                    hours++;
                                }

                                elapsedText = minutes + MainCanvas.texts[88];
                                if (hours > 0) {
                                    elapsedText = hours + MainCanvas.texts[87] + " " + elapsedText;
                                }

                                elapsedText = MainCanvas.texts[89] + " : " + elapsedText;
                                if (seats[0].seated) {
                                    finishPlace = 1;
                                } else {
                                    lastWinner = -1;
                                    activeSeat = 0;
                                    // If the player is out of chips, finishPlace is one more than
                                    // the seats still in play, e.g. 3 left gives 4.
                                    finishPlace = playerCount + 1;
                                }

                                setPhase(2);
                                return;
                            }

                            // An emptied seat gets its leave animation in phase 13 before the next
                            // hand, except in state 5.
                            if (canvas.state != 5 && vacantSeat != -1) {
                                setPhase(13);
                                return;
                            }

                            // Otherwise the next hand starts and the game is saved.
                            startHand(false, false);
                            if (canvas.state != 5) {
                                MainCanvas.saveGame();
                                return;
                            }
                        }
                    } else if (MainCanvas.deadlinePassed()) {
                        int playerWon = 0;
                        for (int index = 0; index != winners.length; index++) {
                            if (winners[index] == 0) {
                                playerWon = 1;
                            }

                            seats[winners[index]].chips.amount += sharePerWinner;
                            seats[winners[index]].chips.splitChips();
                        }

                        MainCanvas.setDeadline(1000);
                        phaseStep++;
                        if (MainCanvas.isNokia6680) {
                            canvas.repaintScreen();
                        }

                        if (playerWon == 0) {
                            canvas.playSoundEffect(4);
                            return;
                        }
                    }
                }
            } else if (MainCanvas.deadlinePassed()) {
                startHand(false, true);
                return;
            }
        } else {
            // In phase 14, fire or the right soft key cuts the current wait short and moves step 1
            // to 2 and step 5 to 6.
            if (MainCanvas.fire || MainCanvas.keySoftRight) {
                MainCanvas.setDeadline(-1);
                if (phaseStep == 1) {
                    phaseStep = 2;
                }

                if (phaseStep == 5) {
                    phaseStep = 6;
                }
            }

            // Step 0 gives the first card 5.6 s. Step 1 waits for a key, then goes to step 2, or,
            // after the last round, to the 8 s step 8. Step 2 gives the intro 6.2 s unless the
            // tournament was lost. Step 3 waits for a key: after a loss it returns to the menu,
            // otherwise it moves to step 7.
            if (phaseStep == 8 || MainCanvas.deadlinePassed()) {
                if (phaseStep == 0) {
                    MainCanvas.setDeadline(5600);
                    phaseStep = 1;
                } else if (phaseStep == 1) {
                    if (MainCanvas.fire || MainCanvas.keySoftRight) {
                        if (MainCanvas.roundIndex <= 5) {
                            MainCanvas.setDeadline(1000);
                            phaseStep = 2;
                        } else {
                            MainCanvas.setDeadline(8000);
                            phaseStep = 8;
                        }
                    }
                } else if (phaseStep == 2) {
                    if (!MainCanvas.tournamentLost) {
                        MainCanvas.setDeadline(6200);
                    }

                    phaseStep = 3;
                } else if (phaseStep == 3) {
                    if (!MainCanvas.tournamentLost) {
                        if (MainCanvas.fire || MainCanvas.keySoftRight) {
                            phaseStep = 7;
                        }
                    } else if (MainCanvas.fire || MainCanvas.keySoftRight) {
                        canvas.switchScreen(0);
                        canvas.menuActive = true;
                        return;
                    }
                } else if (phaseStep == 4) {
                    // Step 4 slides the card in from the left, speeding up by 4 per frame to 30,
                    // and snaps it to x 0 before the 2.2 s of step 5.
                    spinX += spinStepX;
                    if (spinX < 0) {
                        spinStepX += 4;
                        if (spinStepX > 30) {
                            spinStepX = 30;
                        }
                    } else {
                        spinX = 0;
                        spinStepX = 10;
                        MainCanvas.setDeadline(2200);
                        phaseStep = 5;
                    }
                } else if (phaseStep == 5) {
                    MainCanvas.setDeadline(3800);
                    phaseStep = 6;
                } else if (phaseStep == 6) {
                    phaseStep = 7;
                } else if (phaseStep == 7 && (MainCanvas.fire || MainCanvas.keySoftRight)) {
                    // The round's first hand keeps the dealer button where it is, and the message
                    // cards are released afterwards.
                    startHand(true, false);
                    messageCardA = null;
                    messageCardB = null;
                    System.gc();
                }

                // Step 8 scrolls the two message cards across and cycles their indices until its
                // deadline opens the finale.
                if (phaseStep == 8) {
                    spinX += spinStepX;
                    spinY -= spinStepY;
                    if (spinX >= MainCanvas.screenWidth) {
                        spinX -= 0;
                        spinIndex -= 2;
                        if (spinIndex < 0) {
                            spinIndex = 5;
                        }
                    }

                    if (spinY + 0 <= 0) {
                        spinY += 0;
                        levelMessageIndex += 2;
                        if (levelMessageIndex > 5) {
                            levelMessageIndex = 0;
                        }
                    }

                    spinStepY += 4;
                    spinStepX += 4;
                    if (spinStepY > 15) {
                        spinStepY = 15;
                    }

                    if (spinStepX > 15) {
                        spinStepX = 15;
                    }

                    if (MainCanvas.deadlinePassed()) {
                        setPhase(15);
                        return;
                    }
                }
            }
        }
    }

    public static String formatMoney(int amount) {
        // Commas are added only from 9999 up: 12345 becomes $12,345 and 1234567 becomes
        // $1,234,567, while 9998 stays $9998.
        if (amount >= 9999) {
            StringBuffer sb = new StringBuffer("" + amount);
            for (int position = sb.length() - 1 - 2; position > 0; position -= 3) {
                sb.insert(position, ",");
            }
            return "$" + sb.toString();
        }
        return "$" + amount;
    }

    /**
     * A new toast while one is showing only swaps the text and restarts its 2.4 s. A hidden one
     * slides in from -toastSlideDistance at speed 15.
     */
    public static void showToast(String title, String subtitle) {
        toastTitle = title;
        toastSubtitle = subtitle;
        if (toastVisible) {
            toastExpiry = System.currentTimeMillis() + 2400;
            return;
        }

        toastVisible = true;
        toastY = -toastSlideDistance;
        toastSpeed = 15;
    }

    /**
     * Builds the three player choices from Segment.actionPlan. The second entry shows the call amount
     * only while it is below the player's stack; otherwise it shows the all-in text. A null third
     * entry hides that choice.
     */
    private void updateMenuOptions() {
        // On the first menu of a run of turns the repeating hint waits 12 s and its counter
        // restarts; later menus wait 5 s.
        if (!firstFrame) {
            hintDeadline = System.currentTimeMillis() + 12000;
            blinkCounter = 0;
            firstFrame = true;
        } else {
            hintDeadline = System.currentTimeMillis() + 5000;
        }

        menuIndex = 1;
        menuOptions[0] = MainCanvas.texts[66];
        if (Segment.actionPlan[1] != 1) {
            // activeSeat is 0 whenever this runs, so this is the player's call amount, and it is
            // compared with the player's stack.
            int toCall = currentBet - seats[activeSeat].roundBet;
            if (toCall < seats[0].chips.amount) {
                String amount;
                // Below 1000 the amount is plain, exactly 1000000 shows as $1m, and anything else
                // goes through formatMoney; the leading $ is cut and added back after a space, so
                // 1500 reads texts[67] $1500.
                if (toCall < 1000) {
                    amount = "$" + toCall;
                } else if (toCall != 1000000) {
                    amount = formatMoney(toCall);
                } else {
                    amount = "$1m";
                }

                menuOptions[1] = MainCanvas.texts[67] + " $" + amount.substring(1, amount.length());
            } else {
                menuOptions[1] = MainCanvas.texts[95];
            }
        } else {
            menuOptions[1] = MainCanvas.texts[65];
        }

        // The third choice is texts[68] when the plan's third action is 4 and texts[64] when it is
        // 0; any other value hides it, and the menu then starts on option 0, or on option 1 when
        // the second action is 3.
        if (Segment.actionPlan[2] != 0) {
            if (Segment.actionPlan[2] == 4) {
                menuOptions[2] = MainCanvas.texts[68] + "...";
                return;
            }

            if (Segment.actionPlan[1] != 3) {
                menuIndex = 0;
            } else {
                menuIndex = 1;
            }

            menuOptions[2] = null;
            return;
        }

        menuOptions[2] = MainCanvas.texts[64] + "...";
    }

    public void paint(Graphics graphics) {
        // The finale draws the table, then the sparks and soft key once step 0 has passed.
        if (phase == 15) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            drawTable(graphics, cameraX);
            if (phaseStep != 0) {
                drawParticles(graphics);
                graphics.drawImage(MainCanvas.softKeyImages[0], MainCanvas.screenWidth - 1, finaleSoftKeyY, 40);
                return;
            }
        } else if (phase == 14) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            // Phase 14 drawing by step: step 1 shows the previous round's card, step 3 the intro
            // card, step 5 and later the round banner, step 6 and later the current round's card,
            // and step 7 the back key where allowed.
            if (phaseStep != 8) {
                if (phaseStep >= 2) {
                    if (phaseStep != 3) {
                        if (phaseStep > 4) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 24, MainCanvas.screenWidth, 29);
                            String title;
                            // Rounds 0 to 3 get a numbered title, round 4 header 39 and later
                            // rounds header 40.
                            if (MainCanvas.roundIndex < 4) {
                                title = MainCanvas.headers[41] + " " + (MainCanvas.roundIndex + 1);
                            } else if (MainCanvas.roundIndex != 4) {
                                title = MainCanvas.headers[40];
                            } else {
                                title = MainCanvas.headers[39];
                            }

                            graphics.setColor(0);
                            graphics.drawString(title, MainCanvas.screenMidX, 38 - 9, 17);
                            graphics.drawString(MainCanvas.headers[32 + MainCanvas.roundIndex],
                                    MainCanvas.screenMidX, 38 - 12 + MainCanvas.uiFont.getHeight() + 3, 17);
                        }

                        if (phaseStep > 5) {
                            int messageX;
                            if (messageOnRight[levelMessageIndex]) {
                                messageX = MainCanvas.screenWidth - (4 + messageWidth);
                            } else {
                                messageX = 4;
                            }

                            messageCardB.drawPage(graphics, messageX, 57);
                        }

                        if (phaseStep == 7) {
                            // The back key is hidden after the last round, and on round 4 when the
                            // player did not finish first.
                            int showBack = 1;
                            if (MainCanvas.roundIndex >= 4) {
                                if (MainCanvas.roundIndex <= 5) {
                                    if (MainCanvas.roundIndex == 4 && finishPlace > 1) {
                                        showBack = 0;
                                    }
                                } else {
                                    showBack = 0;
                                }
                            }

                            if (showBack != 0) {
                                graphics.drawImage(MainCanvas.softKeyImages[2], 1, MainCanvas.screenHeight - 1, 36);
                            }
                        }
                    } else {
                        messageCardC.drawPage(graphics, 4, 4);
                        if (MainCanvas.tournamentLost) {
                            graphics.drawImage(MainCanvas.softKeyImages[0], MainCanvas.screenWidth - 0,
                                    MainCanvas.screenHeight, 40);
                        }
                    }
                } else {
                    int messageX;
                    if (messageOnRight[spinIndex]) {
                        messageX = MainCanvas.screenWidth - (4 + messageWidth);
                    } else {
                        messageX = 4;
                    }

                    if (phaseStep == 1) {
                        messageCardA.drawPage(graphics, messageX, 4);
                    }
                }

                if (phaseStep == 7 || phaseStep == 1 || phaseStep == 3) {
                    graphics.drawImage(MainCanvas.softKeyImages[0], MainCanvas.screenWidth - 1,
                            MainCanvas.screenHeight - 1, 40);
                    return;
                }
            } else {
                int length = ((Object[]) null).length;
            }
        } else if (phase != 1 || MainCanvas.hasSavedSettings) {
            // The main table view: table, seat 0's stack and chips, then the turn countdown during
            // the player's turn.
            drawTable(graphics, cameraX);
            drawLabel(graphics, formatMoney(seats[0].chips.amount), 4, chipsY, -1, 20);
            seats[0].chips.drawChips(graphics, false, chipStackX, chipStackY, true);
            if (isTurnTimerActive() && (phase == 0 || phase == 10) && activeSeat == 0) {
                // The cast applies before the division, and 1 is added, so 4200 ms left shows 5
                // and the display reaches 0 only once more than a full second is overdue.
                int seconds = (int) (turnDeadline - System.currentTimeMillis()) / 1000 + 1;
                if (seconds < 0) {
                    seconds = 0;
                }

                drawLabel(graphics, MainCanvas.texts[140] + " " + seconds, 4, timerY, -1, 20);
            }

            // A toast takes the top bar; otherwise it shows either the opponent dots or the
            // selected hint, and not during dealing, reveal or seat changes.
            if (!toastVisible) {
                if (!showSeatDots) {
                    if (hintMode > 0 && phase != 7 && phase != 1 && phase != 12 && phase != 13 && !showSeatDots) {
                        String hint = null;
                        if (hintMode == 1) {
                            if (playerHandY < handBaseY && seats[0].inHand) {
                                hint = MainCanvas.texts[69 + seats[0].hand.rank] + " - "
                                        + seats[0].hand.description;
                            }
                        } else if (hintMode != 2) {
                            if (hintMode == 3) {
                                if (seats[0].handInvested > 0) {
                                    // The pot is divided by what seat 0 has put in, in whole
                                    // units: pot 250 and 100 invested shows 2 : 1.
                                    int odds = pot.amount / seats[0].handInvested;
                                    hint = MainCanvas.texts[128] + " - " + odds + " : 1";
                                } else {
                                    hint = MainCanvas.texts[128] + " - 0 : 0";
                                }
                            }
                        } else if (winPercent > 0) {
                            hint = MainCanvas.texts[129] + " - " + winPercent + "%";
                        }

                        if (hint != null) {
                            drawHeaderBar(graphics);
                            MainCanvas.smallFont.drawString(graphics, hint, MainCanvas.screenMidX, 3, 17);
                        } else {
                            drawHeaderBar(graphics);
                        }
                    }
                } else if (phase != 7 && phase != 1 && phase != 12 && phase != 13) {
                    // one dot per opponent, white while still in the hand
                    int groupGap = 0;
                    if (seatMaxSlots == 10) {
                        groupGap = 3;
                    }

                    int seat = 1;
                    drawHeaderBar(graphics);
                    // The dots are centered as a group: with ten slots and a gap of 3 the width
                    // term is (6 + 27 + 24) >> 1 = 28, so the first dot sits 28 pixels left of
                    // center and each next one 6 further.
                    int dotX = MainCanvas.screenMidX
                            - ((groupGap << 1) + (seatMaxSlots - 1) * 3 + (seatMaxSlots - 2) * 3 >> 1);
                    for (; seat != seatMaxSlots; seat++) {
                        int color;
                        if (seats[seat].inHand) {
                            color = 16777215;
                        } else {
                            color = 16203583;
                        }

                        graphics.setColor(color);
                        graphics.fillRect(dotX, 4, 3, 3);
                        dotX += 6;
                        // With ten slots, an extra gap follows seats 3 and 6 to split the dots
                        // into three groups.
                        if (seat == 3 || seat == 6) {
                            dotX += groupGap;
                        }
                    }
                }
            } else if (toastY == 0) {
                // The toast is drawn only once it has fully slid in; with a subtitle the two lines
                // are stacked, without one the title is centered.
                graphics.setColor(4947153);
                graphics.fillRect(0, 1, MainCanvas.screenWidth, 16);
                graphics.setColor(7397113);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, 1);
                graphics.fillRect(0, 17, MainCanvas.screenWidth, 1);
                if (toastSubtitle != null) {
                    MainCanvas.smallFont.drawString(graphics, toastTitle, MainCanvas.screenMidX, 3, 17);
                    MainCanvas.smallFont.drawString(graphics, toastSubtitle, MainCanvas.screenMidX, 10, 17);
                } else {
                    MainCanvas.smallFont.drawString(graphics, toastTitle, MainCanvas.screenMidX, 7, 17);
                }
            }

            // The player's dealer button sits in the bottom panel, since drawSeat draws buttons
            // only for the other seats.
            if (dealerSeat == 0) {
                graphics.drawImage(dealerButtonImage, 38, dealerButtonY, 20);
            }

            // Once the player is out of the hand, their cards slide down by 4 per frame and stop
            // being drawn past handBaseY.
            if (!seats[0].inHand) {
                if (playerHandY < handBaseY) {
                    playerHandY += 4;
                    seats[0].hand.drawCards(graphics, 49, playerHandY, true, true);
                }
            } else if (playerHandY < handBaseY) {
                seats[0].hand.drawCards(graphics, 49, playerHandY, true, true);
            }

            graphics.setColor(0);
            graphics.fillRect(0, MainCanvas.screenHeight - 11, MainCanvas.screenWidth, 11);
            graphics.setColor(4234678);
            graphics.fillRect(0, MainCanvas.screenHeight - 12, MainCanvas.screenWidth, 1);
            // During the player's turn the chosen option is shown with arrows only where a
            // neighboring option exists.
            if (phase == 0 && activeSeat == 0) {
                int hasLeft = 0;
                MainCanvas.smallFont.drawString(graphics, menuOptions[menuIndex], MainCanvas.screenMidX, labelY, 17);
                int halfWidth = MainCanvas.smallFont.stringWidth(menuOptions[menuIndex]) >> 1;
                int hasRight = 0;
                if (menuIndex > 0) {
                    hasLeft = 1;
                }

                if (menuIndex < menuOptions.length - 1 && menuOptions[menuIndex + 1] != null) {
                    hasRight = 1;
                }

                int width = arrowLeftImage.getWidth();
                if (hasLeft != 0) {
                    graphics.drawImage(arrowLeftImage, MainCanvas.screenMidX - (halfWidth + width), arrowY, 24);
                }

                if (hasRight != 0) {
                    graphics.drawImage(arrowRightImage, MainCanvas.screenMidX + (halfWidth + width), arrowY, 20);
                }
            } else if (phase == 10) {
                int hasLeft = 0;
                String text = formatMoney(betAmount);
                MainCanvas.smallFont.drawString(graphics, text, MainCanvas.screenMidX, labelY, 17);
                int halfWidth = MainCanvas.smallFont.stringWidth(text) >> 1;
                int hasRight = 0;
                // In bet entry an arrow appears only when stepping that way would actually change
                // the clamped amount.
                if (clampBet(betAmount - betStep) < betAmount) {
                    hasLeft = 1;
                }

                if (clampBet(betAmount + betStep) > betAmount) {
                    hasRight = 1;
                }

                int width = arrowLeftImage.getWidth();
                graphics.setColor(0);
                graphics.fillRect(0, MainCanvas.screenHeight - 5, 12, 5);
                graphics.fillRect(MainCanvas.screenWidth - 12, MainCanvas.screenHeight - 5, 12, 5);
                graphics.drawImage(MainCanvas.softKeyImages[2], 1, softKeyY, 36);
                graphics.drawImage(MainCanvas.softKeyImages[0], MainCanvas.screenWidth - 1, softKeyY, 40);
                if (hasLeft != 0) {
                    graphics.drawImage(arrowLeftImage, MainCanvas.screenMidX - (halfWidth + width), arrowY, 24);
                }

                if (hasRight != 0) {
                    graphics.drawImage(arrowRightImage, MainCanvas.screenMidX + (halfWidth + width), arrowY, 20);
                }
            } else if (canvas.state != 5) {
                // Outside the player's turn, texts[42] sits at the right, and texts[130] is added
                // at the left while the player is out of the hand during betting or dealing.
                MainCanvas.smallFont.drawString(graphics, MainCanvas.texts[42], MainCanvas.screenWidth - 10,
                        labelY, 24);
                if (!seats[0].inHand && (phase == 0 || phase == 5)) {
                    MainCanvas.smallFont.drawString(graphics, MainCanvas.texts[130], 10, labelY, 20);
                }
            }

            if (0 != 0) {
                int length = ((Object[]) null).length;
                return;
            }
        }
    }

    public void drawParticles(Graphics graphics) {
        int bottom;
        // Sparks reset at five sixths of the screen in the finale and just above the bottom panel
        // otherwise.
        if (phase == 15) {
            bottom = MainCanvas.screenHeight * 5 / 6;
        } else {
            bottom = MainCanvas.screenHeight - 13;
        }

        for (int index = 0; index != 50; index++) {
            graphics.setColor(sparkColors[index]);
            // Each frame redraws every spark with a random shape: a short vertical line, a short
            // horizontal line, or a white cross for rolls above 80.
            int shape = MainCanvas.randomIndex(100);
            if (shape >= 50) {
                if (shape > 80) {
                    graphics.setColor(16777215);
                    graphics.fillRect(sparkX[index] + 0, sparkY[index] - 2, 1, 5);
                    graphics.fillRect(sparkX[index] + 0 - 2, sparkY[index], 5, 1);
                } else {
                    graphics.fillRect(sparkX[index] - 1, sparkY[index], 3, 1);
                }
            } else {
                graphics.fillRect(sparkX[index], sparkY[index] - 1, 1, 3);
            }

            int falling = 1;
            // In the finale a spark resets only once it is lower than y 39, with a 35 percent
            // chance per frame or on reaching the bottom; elsewhere each frame has a 10 percent
            // chance. A reset spark does not fall that frame.
            if (phase == 15) {
                if (sparkY[index] > 39 && (MainCanvas.randomIndex(100) < 35 || sparkY[index] >= bottom)) {
                    falling = 0;
                    resetParticle(index);
                }
            } else if (MainCanvas.randomIndex(100) < 10 || sparkY[index] >= bottom) {
                falling = 0;
                resetParticle(index);
            }

            if (falling != 0) {
                sparkY[index] += 6;
            }
        }
    }

    /**
     * Targets the given table x, clamped so the view never shows past either end. The lowest
     * target is screenMidX and the highest feltRightX + 12 - screenMidX. A pan starts only after
     * 250 ms.
     */
    public static void centerOnSeat(int seatX) {
        // A pan issued while the camera is already moving keeps its current speed; from any other
        // state the step restarts at 0.
        if (cameraState != 0) {
            cameraStep = 0;
        }

        cameraState = 3;
        cameraAccelerating = true;
        if (!fastMode) {
            cameraDeadline = System.currentTimeMillis() + 250;
        }

        // Example on a ten-seat table with screenMidX 88: targets below 88 become 88 and targets
        // above 352 + 12 - 88 = 276 become 276.
        if (seatX - MainCanvas.screenMidX >= 0) {
            if (seatX + MainCanvas.screenMidX > feltRightX + 12) {
                seatX = feltRightX + 12 - MainCanvas.screenMidX;
            }
        } else {
            seatX = MainCanvas.screenMidX;
        }

        cameraTarget = seatX;
    }

    /**
     * Jumps straight to the clamped target and counts as settled at once, skipping the move and
     * the hold.
     */
    public static void snapCamera(int seatX) {
        centerOnSeat(seatX);
        cameraStep = 0;
        cameraX = cameraTarget;
        cameraState = 1;
        viewLeft = cameraX - MainCanvas.screenMidX;
        viewRight = viewLeft + MainCanvas.screenWidth;
    }

    public static void drawHeaderBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, 11);
        graphics.setColor(4234678);
        graphics.fillRect(0, 11, MainCanvas.screenWidth, 1);
    }

    /**
     * Seat 0 sits at a quarter of the screen, seat 1 at x 20, the last seat at tableWidth - 20,
     * and the others 42 apart from x 56: seat 8 of ten is at 56 + 6 * 42 = 308, seat 9 at 344.
     */
    public static int seatX(int seat) {
        if (seat != 0) {
            if (seat != 1) {
                if (seat == seatTotal - 1) {
                    return tableWidth - 20;
                }
                return 56 + (seat - 2) * 42;
            }
            return 20;
        }
        return MainCanvas.screenWidth >> 2;
    }

    /**
     * The two end seats sit 12 pixels lower than the middle seats; the player's seat is at
     * playerSeatY.
     */
    public static int seatY(int seat) {
        if (seat != 0) {
            if (seat != 1 && seat != seatTotal - 1) {
                return 39;
            }
            return 51;
        }
        return playerSeatY;
    }

    /**
     * Cards 0 to 11 are category 0, 12 to 27 are category 1, and 28 and up are category 2.
     */
    public static int characterTier(int index) {
        if (index >= 12) {
            if (index < 28) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    public static boolean isPotLimit() {
        if (potLimitEnabled && MainCanvas.gameMode != 0 && canvas.state != 5) {
            return true;
        }
        return false;
    }

    /**
     * The player's turn timer runs only outside the tournament mode, with hints enabled and
     * state not 5.
     */
    public static boolean isTurnTimerActive() {
        if (turnTimerEnabled && MainCanvas.gameMode != 0 && canvas.state != 5) {
            return true;
        }
        return false;
    }

    public static boolean isCameraSettled() {
        if (cameraState != 1) {
            return false;
        }
        return true;
    }

    /**
     * Moves the sliding card up 8 pixels per call. Once it reaches dealTargetY it is snapped there and
     * true is returned.
     */
    public static boolean advanceSlide() {
        // The card climbs 8 pixels per call while x closes in proportion to the remaining height,
        // with integer division: from x 182 and y 150 toward x 100 and y 50, x becomes 182 + 82 *
        // 8 / -100 = 176.
        if (dealCardY != dealTargetY) {
            dealCardX += (dealCardX - dealTargetX) * 8 / (dealTargetY - dealCardY);
            dealCardY -= 8;
        }

        if (dealCardY > dealTargetY) {
            return false;
        }

        dealCardY = dealTargetY;
        return true;
    }

    /**
     * Each slide starts at the table's middle, 20 above dealerY, with the middle card frame, and
     * takes its first step at once; for seat 0 only dealSeat changes.
     */
    public static void focusDealSeat(int seat) {
        dealSeat = seat;
        if (seat != 0) {
            dealCardY = dealerY - 20;
            dealCardX = tableWidth >> 1;
            dealTargetX = seats[dealSeat].x;
            dealTargetY = seats[dealSeat].y;
            dealFrame = dealCardImages.length >> 1;
            advanceSlide();
        }
    }

    /**
     * Camera stop selection from the keys; a seat index past the table is ignored.
     */
    public static void selectSeat(int seatIndex) {
        if (seatIndex < seatTotal) {
            selectedSeat = seatIndex;
            snapCamera(seats[seatIndex].x);
        }
    }

    /**
     * Next seat still at the table, wrapping after seatTotal - 1. Loops forever if no seat is
     * seated.
     */
    private static int nextSeat(int seatIndex) {
        do {
            seatIndex++;
            if (seatIndex == seatTotal) {
                seatIndex = 0;
            }
        } while (!seats[seatIndex].seated);

        return seatIndex;
    }

    /**
     * Stops at stopSeat even when that seat is out of the hand; with stopSeat -1 it must find a
     * seat in the hand or it never ends.
     */
    public int nextActiveSeat(int seatIndex, int stopSeat) {
        do {
            seatIndex++;
            if (seatIndex == seatTotal) {
                seatIndex = 0;
            }
        } while (seatIndex != stopSeat && !seats[seatIndex].inHand);

        return seatIndex;
    }

    /**
     * Like nextActiveSeat, but it also skips seats with no chips, so seats that cannot bet are
     * passed over.
     */
    private int nextSeatWithChips(int seatIndex, int stopSeat) {
        do {
            seatIndex++;
            if (seatIndex == seatTotal) {
                seatIndex = 0;
            }
        } while (seatIndex != stopSeat && (!seats[seatIndex].inHand || seats[seatIndex].chips.amount <= 0));

        return seatIndex;
    }

    /**
     * When isPotLimit holds, the bet is first capped at seats[0].maxAllowed().
     */
    public int clampBet(int bet) {
        if (isPotLimit()) {
            int maxBet = seats[0].maxAllowed();
            if (bet > maxBet) {
                bet = maxBet;
            }
        }

        // Example with currentBet 40, roundBet 20, betStep 20 and a stack of 100: asking 30 gives
        // the minimum 40, asking 150 gives 100, and if the minimum exceeds a stack of 30 the
        // answer is 30.
        if (bet <= seats[0].chips.amount) {
            int minBetForSeat = currentBet - seats[0].roundBet + betStep;
            if (bet < minBetForSeat) {
                if (minBetForSeat > seats[0].chips.amount) {
                    return seats[0].chips.amount;
                }
                return minBetForSeat;
            }
            return bet;
        }
        return seats[0].chips.amount;
    }

    public void resetParticle(int index) {
        MainCanvas.randomIndex(100);
        // Sparks restart at a random x just above the top edge, higher in the finale (up to 50)
        // than elsewhere (up to 28).
        sparkX[index] = (short) MainCanvas.randomIndex(MainCanvas.screenWidth);
        int range;
        if (phase != 15) {
            range = 28;
        } else {
            range = 50;
        }

        sparkY[index] = (short) -MainCanvas.randomIndex(range);
        // Color rolls split roughly into thirds: below 33 white, 33 to 66 one color, the rest
        // another.
        int colorRoll = MainCanvas.randomIndex(100);
        if (colorRoll >= 33) {
            if (colorRoll < 67) {
                sparkColors[index] = 16776960;
                return;
            }
            sparkColors[index] = 16755366;
            return;
        }
        sparkColors[index] = 16777215;
    }

    public static void panToSeat(int seat) {
        Segment segment = seats[seat];
        int target;
        // Outside the finale, the player's seat and seats already in view never move the camera,
        // and other seats go to stop 1, 5 or 9; an unseated stop seat falls back to the seat
        // itself.
        if (phase != 15) {
            if (seat == 0) {
                return;
            }

            int left = segment.x - (0 >> 1);
            if (left > viewLeft && left + 0 < viewRight) {
                return;
            }

            // off-screen seats snap to one of three camera stops
            if (seat >= 4) {
                if (seat < 7) {
                    target = 5;
                } else {
                    target = 9;
                }
            } else {
                target = 1;
            }
        } else {
            target = seat;
        }

        if (seat != target && !seats[target].seated) {
            target = seat;
        }

        selectedSeat = target;
        centerOnSeat(seats[target].x);
    }

    public static void drawLabel(Graphics graphics, String text, int x, int y, int bgColor, int anchor) {
        int textWidth = MainCanvas.smallFont.stringWidth(text);
        // Anchor 17 centers the text on x, 24 right-aligns it, and any other value leaves x as the
        // left edge.
        switch (anchor) {
            default:
                break;
            case 17:
                x -= textWidth >> 1;
                break;
            case 24:
                x -= textWidth;
                break;
        }

        // Labels entirely off screen are skipped; bgColor -1 means no background box.
        if (x < MainCanvas.screenWidth && x + textWidth > 0) {
            if (bgColor != -1) {
                graphics.setColor(bgColor);
                graphics.fillRect(x - 1, y - 1, textWidth + 2, MainCanvas.lineHeight + 2);
            }

            MainCanvas.smallFont.drawString(graphics, text, x, y, 20);
        }
    }

    public void tickAnimation() {
        // blinkFrame cycles 0, 1, 2 while blinkState flips every call.
        blinkFrame++;
        if (blinkFrame > 2) {
            blinkFrame = 0;
        }

        blinkState = !blinkState;
    }

    /**
     * The table starts in phase 3 with no seats, and handBaseY equals screenHeight so the player's
     * cards begin below the screen.
     */
    public CardTable(MainCanvas mainCanvas) {
        canvas = mainCanvas;
        seatTotal = 0;
        pot = new Widget();
        menuOptions = new String[3];
        blinkFrame = 0;
        phase = 3;
        if (0 == 0) {
            handSize = 2;
            flopSize = 3;
            totalCards = 7;
        }

        handBaseY = MainCanvas.screenHeight - (0 + 0);
        mainCanvas.getHeight();
    }

    public static void drawTable(Graphics graphics, int x) {
        int leftRounded = 0;
        int rightRounded = 0;
        int edgeX;
        // Near the left end (viewLeft below 76) the felt's round left end shows: at viewLeft 0 the
        // arc starts at -(64 - 76) = 12. Near feltRightX the right end shows; six-seat tables
        // always count as right-rounded.
        if (viewLeft >= 76) {
            if (viewRight > feltRightX - 64) {
                rightRounded = 1;
                edgeX = MainCanvas.screenWidth - (64 - (feltRightX - viewRight));
            } else {
                edgeX = 0;
            }
        } else {
            edgeX = -(64 - (76 - viewLeft));
            leftRounded = 1;
        }

        if (seatTotal < 10) {
            rightRounded = 1;
        }

        if (backdropIndex <= -1) {
            graphics.setColor(2823256);
            graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            graphics.setColor(1162086);
        } else {
            // The backdrop scrolls slower than the table, in proportion to scaleFactor /
            // screenRange.
            graphics.drawImage(MainCanvas.backdropImages[backdropIndex], viewLeft * scaleFactor / screenRange, 0, 20);
        }

        // With both ends showing, the felt is a left arc, a middle band and a right arc whose x
        // follows feltRightX.
        if (leftRounded != 0 && rightRounded != 0) {
            graphics.fillArc(edgeX, 39, 64, 60, 90, 180);
            int rightX = MainCanvas.screenWidth - (viewRight - (feltRightX - 32));
            int startX = edgeX + 32;
            graphics.fillRect(startX, 39, rightX - startX, 60);
            graphics.fillArc(rightX - 32, 39, 64, 60, 90, -180);
        } else if (rightRounded == 0) {
            if (leftRounded != 0) {
                graphics.fillArc(edgeX, 39, 64, 60, 90, 180);
                edgeX += 32;
            }

            graphics.fillRect(edgeX, 39, MainCanvas.screenWidth - edgeX, 60);
        } else {
            graphics.fillArc(edgeX, 39, 64, 60, 90, -180);
            graphics.fillRect(0, 39, edgeX + 32, 60);
        }

        // In the finale a six-seat table shows the player's name on the felt.
        if (seatTotal < 10 && phase == 15) {
            graphics.setColor(0);
            graphics.drawString(MainCanvas.playerName, (tableWidth >> 1) - viewLeft, 66, 17);
        }

        // During the deal the sliding card is drawn while passes remain, and the deck image always
        // sits at the table's middle.
        if (phase == 1) {
            if (dealPasses < 2 && phaseStep > 0) {
                graphics.drawImage(dealCardImages[dealFrame], dealCardX - viewLeft, dealCardY, 17);
            }

            graphics.drawImage(dealCardImages[dealCardImages.length >> 1], (tableWidth >> 1) - viewLeft, dealerY - 20, 17);
        } else if (phase == 15) {
            drawSeat(graphics, 0, viewLeft);
            return;
        }

        int previousX = -1;
        int nextX = -1;
        // Off-screen seats are skipped, but a seat just outside is still drawn when its neighbor
        // is in view, so its label can overlap the edge; drawing stops at the first seat past the
        // right edge whose neighbor is past it too.
        for (int seat = 1; seat < seatTotal; seat++) {
            int seatPosX = seatX(seat);
            if (seatPosX < viewLeft || seatPosX > viewRight) {
                if (seat > 1) {
                    previousX = seatX(seat - 1);
                }

                if (seat < seatTotal - 1) {
                    nextX = seatX(seat + 1);
                }

                if (seatPosX > viewRight) {
                    if (previousX >= viewRight) {
                        break;
                    }
                } else if (seatPosX < viewLeft && nextX <= viewLeft) {
                    continue;
                }
            }

            drawSeat(graphics, seat, viewLeft);
        }

        if (phase != 11 && phase != 13 && phase != 12) {
            // The board is kept at least 44 pixels inside each end of the table, sliding with the
            // view only where needed.
            int boardTableX = viewLeft + boardX;
            int drawX;
            if (boardTableX >= 44) {
                if (boardTableX + 74 <= tableWidth - 44) {
                    drawX = boardX;
                } else {
                    drawX = boardTableX - (boardTableX + 74 - (tableWidth - 44)) - viewLeft;
                }
            } else {
                drawX = 44 - viewLeft;
            }

            int rightEdge = board.drawCards(graphics, drawX, 60, true, false);
            int potX;
            int anchor;
            // Once cards are face up, the pot goes right-aligned just left of the board if that
            // point is at least a quarter of the screen in, otherwise just right of the board;
            // before that it is centered.
            if (board.childAt(0).isFaceUp) {
                potX = drawX - 2;
                if (potX >= MainCanvas.screenWidth >> 2) {
                    anchor = 24;
                } else {
                    potX = rightEdge + 2;
                    anchor = 20;
                }
            } else {
                anchor = 17;
                potX = MainCanvas.screenMidX;
            }

            if (pot.amount > 0) {
                drawLabel(graphics, formatMoney(pot.amount), potX, 72, -1, anchor);
            }
        }
    }

    /**
     * Empty tournament seats are drawn only in phase 13 while their card is still marked taken. On
     * screen 27, MainCanvas.profileSeat is drawn instead of a seat.
     */
    public static void drawSeat(Graphics graphics, int seat, int offset) {
        Segment segment;
        if (MainCanvas.currentScreen != 27) {
            segment = seats[seat];
            if (!segment.seated && seat != 0) {
                if (MainCanvas.gameMode == 0) {
                    if (phase != 13) {
                        return;
                    }

                    if (phase == 13 && !usedCharacters[segment.characterId]) {
                        return;
                    }
                } else if (phase == 12 && phaseStep == 0 && seat == vacantSeat) {
                    return;
                }
            }
        } else {
            segment = MainCanvas.profileSeat;
        }

        int slot = segment.characterId;
        int x = segment.x;
        int y = segment.y;
        if (seat != 0) {
            byte cardValue = characterLooks[slot];
        }

        int edgeSeat;
        if (seat != 1 && seat != seatTotal - 1) {
            edgeSeat = 0;
        } else {
            edgeSeat = 1;
        }

        // Nothing is drawn in phases 4 and 15; otherwise a seated seat gets its button, cards,
        // highlight, label and name.
        if (phase != 4 && phase != 15) {
            if (segment.seated) {
                if (seat == dealerSeat) {
                    graphics.drawImage(dealerButtonImage, x - offset - 19, y + 3, 20);
                }

                // During the reveal, face-up cards are drawn; in phase 8 the active winner's cards
                // blink with blinkFrame until phaseStep passes 1.
                if (phase == 7 || phase == 8) {
                    Widget firstCard = segment.hand.childAt(0);
                    if (firstCard != null && firstCard.isFaceUp
                            && (phase == 7 || blinkFrame > 0 || phase == 8 && (activeSeat != seat || phaseStep > 1))) {
                        segment.hand.drawCards(graphics, x - 14 - offset, y - 9, true, true);
                    }
                }

                // In phase 8 the other winners are highlighted; the active seat is highlighted in
                // bet entry, betting, dealing and the early reveal steps.
                int highlighted = 0;
                if (phase == 8 && activeSeat != seat) {
                    for (int index = 0; index != winners.length; index++) {
                        if (winners[index] == seat) {
                            highlighted = 1;
                            break;
                        }
                    }
                }

                if ((activeSeat == seat || highlighted != 0)
                        && (phase == 10 || phase == 0 && phaseStep != 1 || phase == 1 || phase == 7 && phaseStep < 2)) {
                    highlighted = 1;
                }

                if (highlighted != 0) {
                    graphics.drawImage(highlightImage, x - offset, y + 0, 17);
                }

                // Label priority: the folded text for an opponent out of the hand by other than a
                // muck, then a message still in time, then the stack.
                String text;
                if (segment.seated) {
                    if (!segment.inHand && seat != 0 && segment.lastAction != 5) {
                        text = MainCanvas.texts[66];
                    } else if (seatMessageTime[seat] > System.currentTimeMillis()) {
                        text = seatMessages[seat];
                    } else {
                        text = formatMoney(segment.chips.amount);
                    }
                } else {
                    text = MainCanvas.texts[84];
                }

                // Seats still in the hand lose their label during the reveal and payout, since
                // their cards are drawn there.
                if (!segment.inHand || phase != 7 && phase != 8) {
                    int textX = x - offset;
                    int anchor = 17;
                    // End seats shift their label so it stays inside the table: left-aligned at x
                    // 1 or right-aligned at tableWidth - 1.
                    if (edgeSeat != 0) {
                        int halfWidth = MainCanvas.smallFont.stringWidth(text) >> 1;
                        if (x - halfWidth > 0) {
                            if (x + halfWidth >= tableWidth) {
                                textX = tableWidth - 1 - offset;
                                anchor = 24;
                            }
                        } else {
                            anchor = 20;
                            textX = 1 - offset;
                        }
                    }

                    drawLabel(graphics, text, textX, y - 9, 3815994, anchor);
                }

                drawLabel(graphics, segment.playerName, x - offset, y - 18, -1, 17);
                return;
            }

            // An unseated seat in phase 13 shows only its name.
            if (phase == 13) {
                drawLabel(graphics, segment.playerName, x - offset, y - 18, -1, 17);
                return;
            }
        }
    }

    public void resetTable(boolean carryOver, boolean save) {
        // Camera and hints reset first; the card flags are cleared only for a fresh table.
        snapCamera(0);
        hintMode = 0;
        if (!carryOver) {
            usedCharacters = new boolean[characterCount];
            for (int index = 0; index != characterCount; index++) {
                usedCharacters[index] = false;
            }
        }

        showSeatDots = false;
        celebrating = false;
        MainCanvas.tournamentLost = false;
        // The labeled block lets the tournament setup leave in one step once the seats are built.
        setup: {
            if (MainCanvas.gameMode == 0) {
                Segment player = seats[0];
                player.seated = true;
                backdropIndex = MainCanvas.roundIndex;
                if (backdropIndex >= MainCanvas.backdropImages.length) {
                    backdropIndex = MainCanvas.backdropImages.length - 1;
                }

                if (!carryOver) {
                    MainCanvas.blindLevel = 0;
                    MainCanvas.savingGame = false;
                    // Round 5 plays at a six-seat table; every other round uses ten seats.
                    if (MainCanvas.roundIndex != 5) {
                        seatMaxSlots = 10;
                        seatTotal = 10;
                        tableWidth = 364;
                        feltRightX = 352;
                    } else {
                        seatMaxSlots = 6;
                        seatTotal = 6;
                        tableWidth = 196;
                        feltRightX = 184;
                    }

                    seats = new Segment[seatTotal];
                    seats[0] = player;
                    seats[0].handsWon = 0;
                    byte[] opponents = new byte[seatTotal - 1];
                    // opponents still to be seated, per card category
                    byte[] perCategory;
                    // Every opponent of a round comes from one category: rounds 0 and 1 use 0,
                    // rounds 2 and 3 use 1, and later rounds use 2.
                    if (MainCanvas.roundIndex != 0) {
                        if (MainCanvas.roundIndex != 1) {
                            if (MainCanvas.roundIndex != 2) {
                                if (MainCanvas.roundIndex != 3) {
                                    if (MainCanvas.roundIndex != 4) {
                                        perCategory = new byte[3];
                                        perCategory[0] = 0;
                                        perCategory[1] = 0;
                                        perCategory[2] = (byte) (seatTotal - 1);
                                    } else {
                                        perCategory = new byte[3];
                                        perCategory[0] = 0;
                                        perCategory[1] = 0;
                                        perCategory[2] = (byte) (seatTotal - 1);
                                    }
                                } else {
                                    perCategory = new byte[3];
                                    perCategory[0] = 0;
                                    perCategory[1] = (byte) (seatTotal - 1);
                                    perCategory[2] = 0;
                                }
                            } else {
                                perCategory = new byte[3];
                                perCategory[0] = 0;
                                perCategory[1] = (byte) (seatTotal - 1);
                                perCategory[2] = 0;
                            }
                        } else {
                            perCategory = new byte[3];
                            perCategory[0] = (byte) (seatTotal - 1);
                            perCategory[1] = 0;
                            perCategory[2] = 0;
                        }
                    } else {
                        perCategory = new byte[3];
                        perCategory[0] = (byte) (seatTotal - 1);
                        perCategory[1] = 0;
                        perCategory[2] = 0;
                    }

                    // The round's rival comes from roundRivals. A low-ranked rival sits mid-table,
                    // and a strong card of its category takes seat 1, so that category's count
                    // drops twice. A high-ranked rival takes seat 1 itself.
                    byte rival = roundRivals[MainCanvas.roundIndex];
                    int rivalCategory = characterTier(rival);
                    int strongRival;
                    if (outfitTable[characterLooks[rival]] < 18) {
                        strongRival = 0;
                    } else {
                        strongRival = 1;
                    }

                    int seatPos;
                    if (strongRival == 0) {
                        seatPos = seatTotal >> 1;
                        opponents[seatPos] = rival;
                        usedCharacters[rival] = true;
                        opponents[0] = pickCharacter(rivalCategory, true);
                        perCategory[rivalCategory]--;
                    } else {
                        opponents[0] = rival;
                        usedCharacters[rival] = true;
                        seatPos = 0;
                    }

                    // The rival itself is counted for its category. Example, round 0 with ten
                    // seats and a low-ranked rival: 9 drops to 8 for the strong seat-1 card, to 7
                    // for the rival, and to 6 for the last seat, which leaves positions 1 to 4, 6
                    // and 7.
                    perCategory[rivalCategory]--;
                    int category;
                    // The last seat's card comes from a random category that still has seats left.
                    do {
                        category = MainCanvas.randomIndex(perCategory.length);
                    } while (perCategory[category] < 1);

                    int categoryIndex = 0;
                    int position = 1;
                    opponents[seatTotal - 2] = pickCharacter(category, true);
                    perCategory[category]--;
                    // Remaining positions are filled category by category, skipping the rival's
                    // position, until all three counts are used up.
                    while (true) {
                        if (perCategory[categoryIndex] <= 0) {
                            if (++categoryIndex >= 3) {
                                // Every seat starts with 100 times the round's small blind, and
                                // startingCredits totals them.
                                int credits = betTable[MainCanvas.roundIndex][0] * 100;
                                startingCredits = 0;
                                for (int index = 0; index != seatTotal; index++) {
                                    if (index > 0) {
                                        seats[index] = new Segment(opponents[index - 1], 1, seatX(index), seatY(index));
                                    }

                                    seats[index].handsWon = 0;
                                    seats[index].chips.amount = credits;
                                    startingCredits += credits;
                                    seats[index].chips.splitChips();
                                }
                                // break setup leaves the whole block, so the lines after this
                                // branch, which reset the message indexes and widths, run only for
                                // a carried-over round.
                                break setup;
                            }
                        } else {
                            if (position == seatPos) {
                                position++;
                            }

                            opponents[position] = pickCharacter(categoryIndex, false);
                            position++;
                            perCategory[categoryIndex]--;
                        }
                    }
                }

                spinIndex = -1;
                levelMessageIndex = -1;
                if (seatTotal == 10) {
                    tableWidth = 364;
                    feltRightX = 352;
                } else {
                    tableWidth = 196;
                    feltRightX = 184;
                }
            } else {
                // The free game always uses the six-seat table, and a fresh one picks a backdrop
                // up to the highest round reached.
                tableWidth = 196;
                feltRightX = 184;
                if (!carryOver) {
                    backdropIndex = MainCanvas.randomIndex(MainCanvas.highestRound + 1);
                    if (backdropIndex >= MainCanvas.backdropImages.length) {
                        backdropIndex = MainCanvas.backdropImages.length - 1;
                    }

                    seatMaxSlots = 6;
                    seatTotal = 6;
                    bestCredit = 0;
                    seats = new Segment[seatTotal];
                    byte[] perCategory;
                    // The five opponents come in one of two mixes, 2-2-1 or 1-2-2 across the
                    // categories, chosen at even odds.
                    if (MainCanvas.randomIndex(100) >= 50) {
                        perCategory = new byte[3];
                        perCategory[0] = 2;
                        perCategory[1] = 2;
                        perCategory[2] = 1;
                    } else {
                        perCategory = new byte[3];
                        perCategory[0] = 1;
                        perCategory[1] = 2;
                        perCategory[2] = 2;
                    }

                    byte[] opponents = new byte[seatTotal - 1];
                    // The seat-1 card is strong and may come from any category, and it uses up one
                    // place in its category.
                    opponents[0] = pickCharacter(-1, true);
                    perCategory[characterTier(opponents[0])]--;
                    int category;
                    do {
                        category = MainCanvas.randomIndex(perCategory.length);
                    } while (perCategory[category] < 1);

                    int categoryIndex = 0;
                    int position = 1;
                    opponents[seatTotal - 2] = pickCharacter(category, true);
                    perCategory[category]--;
                    while (true) {
                        if (perCategory[categoryIndex] <= 0) {
                            if (++categoryIndex >= 3) {
                                // A fresh player seat is created under MainCanvas.playerName, and
                                // every seat starts with 1000 chips.
                                seats[0] = new Segment(MainCanvas.playerName, 0, 0, seatX(0), seatY(0));
                                seats[0].handsWon = 0;
                                for (int index = 0; index != seatTotal; index++) {
                                    if (index > 0) {
                                        seats[index] = new Segment(opponents[index - 1], 1, seatX(index), seatY(index));
                                    }

                                    seats[index].handsWon = 0;
                                    seats[index].chips.amount = 1000;
                                    seats[index].chips.splitChips();
                                }
                                break;
                            }
                        } else {
                            opponents[position] = pickCharacter(categoryIndex, false);
                            perCategory[categoryIndex]--;
                            position++;
                        }
                    }
                }
            }
        }

        if (0 == 0) {
            // The board starts with totalCards - handSize empty slots.
            board = new Widget(totalCards - handSize);
        }

        // seatTotal follows the actual seat array, so a carried-over table keeps its size.
        seatTotal = seats.length;
        seatMessages = new String[seatTotal];
        seatMessageTime = new long[seatTotal];
        // A fresh table resets the counts, puts the button on seat 0, empties the pot and takes
        // its blinds from betTable or blindBets by mode.
        if (!carryOver) {
            playerCount = seatTotal;
            handsPlayed = 0;
            playTimeMs = 0L;
            dealerSeat = 0;
            pot = new Widget();
            if (MainCanvas.gameMode == 0) {
                smallBlind = betTable[MainCanvas.roundIndex][0];
                bigBlind = betTable[MainCanvas.roundIndex][1];
            } else {
                smallBlind = blindBets[0];
                bigBlind = blindBets[1];
            }
        }

        potSums = new int[6];
        potCounts = new short[6];
        potAverages = new int[6];
        for (int index = 0; index != 4; index++) {
            potSums[index] = 0;
            potCounts[index] = 0;
            potAverages[index] = 0;
        }

        betConfirmed = false;
        // A fresh table is saved at once, except in state 5.
        if (!carryOver && save && canvas.state != 5) {
            MainCanvas.saveGame();
        }
    }
}
