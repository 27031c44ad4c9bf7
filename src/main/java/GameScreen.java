/*
 * Runs one poker table as a state machine. tick() advances the blinds, dealing, betting streets,
 * board cards, showdown and payout, and paint() draws the scrolling table, the seats, the board,
 * the banner and the betting controls for the current state. Nearly all table data lives in static
 * fields (seats, pot, deck, board, currentSeat, dealerSeat, state, subState, phase) that the
 * update, paint and save code share. setGameState resets subState and does each state's one-time
 * setup, then update performs that state's per-tick steps. A hand runs from startHand through
 * prepareRound, the dealing state, betting via applySeatAction and the next-seat helpers, and ends
 * in the payout state; seats must already be filled by setupTable or loadTable.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    /**
     * When 0, the constructor fixes the card counts and setupTable builds a new board; any other
     * value leaves handSize, flopSize, totalCards and board as they already are.
     */
    public static int loadState = 0;
    /**
     * These layout finals are computed once, when the class is initialised, from
     * PokerCanvas.screenWidth and screenHeight, so those sizes must be final before GameScreen is
     * first touched.
     */
    public static final int dialogWidth = PokerCanvas.screenWidth - 10;
    public static final int dialogHeight = PokerCanvas.screenHeight;
    public static final int panelWidth = PokerCanvas.screenWidth - 18;
    public static final int bottomBarY = PokerCanvas.screenHeight - 4;
    public static final int dealerButtonY = PokerCanvas.screenHeight - 32;
    public static final int firstSeatY = PokerCanvas.screenHeight - 78;
    public static final int headerY = PokerCanvas.screenHeight - 29;
    public static final int secondSeatY = GameScreen.firstSeatY - 32;
    public static final int chipsY = PokerCanvas.screenHeight - 27;
    public static final int timerY = PokerCanvas.screenHeight - 39;
    public static final int chipStackX = PokerCanvas.screenWidth - 6;
    public static final int chipStackY = PokerCanvas.screenHeight - 20;
    public static final int betTextY = PokerCanvas.screenHeight - 11;
    public static final int betArrowY = PokerCanvas.screenHeight - 11;
    public static final int bottomArrowY = PokerCanvas.screenHeight + 1;
    /**
     * Screen x that centres the 99-pixel-wide board; paintTable converts it to table coordinates
     * and clamps it inside the felt.
     */
    public static final int boardLeftX = PokerCanvas.screenWidth - 99 >> 1;
    /**
     * Indexed by story panel index 0 to 5; true places that panel's dialog against the right
     * screen edge, false at x 5.
     */
    public static boolean[] rightAlignFlags = {true, false, true, false, true, false};
    public static int borderWidth;
    public static int tileWidth;
    /**
     * Distance from the target at which the scroll starts braking; the static block sets it to 40.
     */
    public static int brakeDistance;
    /**
     * Scroll helpers use scrollPos as the table x at the centre of the screen.
     */
    public static int scrollX;
    public static int cardCount;
    public static int pendingCount;
    public static int mapDenominator;
    public static int tableY;
    public static int cardWidth;
    public static int stripWidth;
    public static int frameY;
    public static int mapNumerator;
    public static int scrollPos;
    /**
     * viewLeft and viewRight bound the visible table x range; both are always recomputed together,
     * screenWidth apart around scrollPos.
     */
    public static int viewLeft;
    public static int viewRight;
    public static int scrollVelocity;
    /**
     * Scroll phase used by updateScroll: 3 waits for scrollDeadline before moving, 0 moves toward
     * scrollTarget, 2 holds after arrival, 1 is idle.
     */
    public static int scrollPhase;
    public static int scrollTarget;
    public static int tableWidth;
    /**
     * In both table sizes set up here, tableRightX + 17 equals tableWidth (483 + 17 = 500, 259 +
     * 17 = 276); startScroll uses this sum as the right limit of the view.
     */
    public static int tableRightX;
    public static int tableInnerWidth;
    /**
     * Seat the view was last aimed at; the 7 and 9 keys step from it to a neighbouring group.
     */
    public static int selectedSeat;
    public static long scrollDeadline;
    public static boolean scrollAccelerating;
    public static int characterCount;
    public static byte[] rankTable;
    public static byte[] suitTable;
    public static byte[] typeTable;
    public static byte[] colorTable;
    public static byte[] cardValues;
    public static byte[] characterStyles;
    public static byte[] levelHosts;
    public static int bannerSlideDistance;
    public static int bannerX;
    public static int bannerSpeed;
    public static boolean bannerShowing = false;
    public static long bannerDeadline;
    public static String bannerTitle;
    public static String bannerSubtitle;
    public static int dealSeat;
    /**
     * Flying-card animation of state 1: current position, target seat position and image frame,
     * set by focusDealSeat and advanced by stepDealCard.
     */
    public static int dealCardX;
    public static int dealCardY;
    public static int dealTargetX;
    public static int dealTargetY;
    public static int dealFrame;
    /**
     * Counts how often the dealing animation has passed the dealer seat; two passes end the
     * animation.
     */
    public static int dealRounds;
    /**
     * Top y of the player's own cards: they are drawn only while handY is below handBaseY, rise to
     * screenHeight - 47 during the deal, and slide back down after the player leaves the hand.
     */
    public static int handY;
    public static Hand board;
    public static int infoMode;
    /**
     * Percentage computed by computeOdds; 0 means nothing to show in the info bar.
     */
    public static int winPercent;
    /**
     * Lowest seat emptied by removeBrokePlayers at the last payout, or -1; states 12 and 13 move
     * it on to the next empty seat.
     */
    public static int vacantSeat;
    public static int newCharacterId;
    /**
     * One flag per character id, set by pickCharacter or host placement so no character sits
     * twice. In mode 0 a busted opponent keeps its flag until state 13 has shown its message.
     */
    public static boolean[] usedCharacters;
    public static PagedTextView messageBox;
    public static boolean hideInfo;
    public static boolean blinkFlag;
    public static long autoPlayDeadline;
    public static boolean autoPlay;
    public static boolean inFinale;
    public static int finishPlace;
    public static int maxChips;
    /**
     * Index into winners of the seat being paid in state 16.
     */
    public static int payoutIndex;
    public static int topStripX;
    public static int bottomStripX;
    public static int topStripSpeed;
    public static int bottomStripSpeed;
    public static int leftPanelIndex;
    public static int rightPanelIndex;
    public static int infoMsg;
    public static PagedTextView panelLeft;
    public static PagedTextView panelRight;
    public static PagedTextView panelCenter;
    public static int chipsWon;
    public static int totalStartChips;
    public static byte[] statsBytes;
    /**
     * Positions and colours of the 82 falling sparkles, allocated when the finale begins.
     */
    public static short[] sparkleX;
    public static short[] sparkleY;
    public static int[] sparkleColor;
    public static boolean canShowHint;
    public static boolean canSuggest;
    /**
     * Opponent picked at random for each hand when hints are allowed, otherwise -1.
     */
    public static int randomSeat;
    /**
     * Hole cards per seat, board cards of the first board deal, and cards in a final hand; the
     * board holds totalCards - handSize cards.
     */
    public static int handSize;
    public static int flopSize;
    public static int totalCards;
    public String[] buttonLabels;
    public static int headerHeight;
    public static int footerHeight;
    /**
     * handY value at which the player's cards are not drawn.
     */
    public static int handBaseY;
    public static int smallBlind;
    public static int bigBlind;
    /**
     * Blinds used outside mode 0; mode 0 takes them from betLevels by level.
     */
    public final byte[] blindBets = {25, 50};
    /**
     * Small and big blind per career level. setupTable also starts each seat with 100 small
     * blinds, so level 3 begins at 2500 chips with blinds of 25 and 50.
     */
    public static final short[][] betLevels = {{1, 2}, {5, 10}, {10, 20}, {25, 50}, {50, 100}, {100, 200}};
    public static Bankroll pot;
    /**
     * Pot divided by the number of winners with integer division. The remainder stays in pot, and
     * prepareRound does not empty pot, so it carries into the next hand; a pot of 1001 shared by
     * two pays 500 each and leaves 1.
     */
    public int sharePerWinner;
    /**
     * Running sum, count and mean of pot.amount taken each time a street closes, indexed by phase.
     */
    public int[] potAverages;
    public short[] potCounts;
    public int[] potSums;
    /**
     * Seats sharing the current pot, built in setGameState(8); more than one sends the table
     * through the one-at-a-time payout of state 16.
     */
    public static byte[] winners;
    /**
     * Time at which the next betting tip is shown; refreshButtons re-arms it.
     */
    public long nextTipTime;
    private int tipIndex = 0;
    private boolean tipEnabled = true;
    public static Deck deck;
    /**
     * Board slots filled so far this hand; it is also the slot for the next board card.
     */
    public int dealtCount;
    public static Pointer[] boardCards;
    /**
     * Board value and potential, stored by computeOdds when called with full.
     */
    public static long handValue;
    public static long handPotential;
    public static Player2[] seats;
    public static int currentSeat;
    public static int dealerSeat;
    public static int seatCount;
    public static int seatCountInit;
    /**
     * Seat at which a betting round closes: nextSeatWithChips stops on it, and applySeatAction
     * moves it to any seat that adds to currentBet.
     */
    public static int lastRaiser;
    /**
     * Seats still in the hand. It starts at playerCount each hand and drops on actions 2 and 5;
     * once it reaches 1 the hand ends.
     */
    public static int activeSeatCount;
    /**
     * Seated players. It falls when players bust and rises when state 12 seats a newcomer, while
     * seatCount stays the table size.
     */
    public static int playerCount;
    /**
     * Seats left without chips during this hand; betting is skipped once fewer than two seats can
     * still bet.
     */
    public static int allInCount;
    /**
     * Per-seat action text, and the time until which paintSeat shows it in place of the chip
     * count; a deadline in the past or 0 shows chips.
     */
    public static String[] seatMessages;
    public static long[] seatDeadlines;
    /**
     * Cycles 0 to 2 through toggleBlink; paintSeat uses it to blink the winner's cards.
     */
    public static int blinkPhase;
    public static int lastWinner;
    /**
     * When set, the player's next turn takes availableActions[2] without input; setupTable clears
     * it.
     */
    public boolean firstTurn;
    /**
     * Amount shown on the raise slider of state 10, kept inside clampBet's range.
     */
    public int sliderValue;
    /**
     * Current state id; update dispatches on it and setGameState performs each state's setup.
     */
    public static int state;
    public static int previousState;
    /**
     * Step within the current state; setGameState resets it to 0.
     */
    public static int subState;
    public static int buttonIndex;
    public static int potTotal;
    /**
     * Highest total for the current street; a seat's call amount is currentBet minus its roundBet.
     */
    public static int currentBet;
    /**
     * Increment the slider moves by, and the margin the minimum raise adds above a call.
     */
    public static int raiseStep;
    /**
     * Raises in the current betting round; counted by action 4 and reset when betting starts.
     */
    public static int raiseCount;
    /**
     * Hands completed; in mode 0 the blinds double each time it reaches a multiple of 7.
     */
    public static int roundCount;
    /**
     * Total play time and the current hand's time, in milliseconds; used for the time text at the
     * end of a table.
     */
    public static long playTime;
    public static long roundTime;
    public static long roundStart;
    /**
     * Background image index, capped at the last available background; a negative value makes
     * paintTable fill a plain colour.
     */
    public static int backdropIndex;
    public static boolean fastMode;
    /**
     * Best hand revealed so far in the showdown of state 7; it decides whether the next seat shows
     * or mucks.
     */
    public Hand bestHand;
    public boolean paused = false;
    public String timeText;
    /**
     * Street counter: 0 before the board, 1 after the first flopSize cards, then one card per
     * street. Closing the betting at phase 3 leads to the showdown instead of more cards.
     */
    public static int phase;
    public static PokerCanvas canvas;

    static {
        // 16 + 12 + 8 + 4 = 40, the distance covered while slowing from top speed 16 in steps of
        // 4, so braking that starts within 40 pixels ends close to the target.
        brakeDistance = 0;
        for (int step = 16; step > 0; step -= 4) {
            brakeDistance += step;
        }
        blinkFlag = false;
        fastMode = false;
    }

    /**
     * Starts the screen in state 3 with an empty pot and three button label slots. With loadState
     * 0 there are 2 hole cards, 3 cards in the first board deal and 7 cards per final hand, so the
     * board has 5 slots.
     */
    public GameScreen(PokerCanvas canvas) {
        GameScreen.canvas = canvas;
        seatCount = 0;
        pot = new Bankroll();
        buttonLabels = new String[3];
        blinkPhase = 0;
        state = 3;
        if (loadState == 0) {
            handSize = 2;
            flopSize = 3;
            totalCards = 7;
        }
        // Hand start y: screen height less the footer and header heights.
        handBaseY = PokerCanvas.screenHeight - (footerHeight + headerHeight);
        ((Displayable) GameScreen.canvas).getHeight();
    }

    /**
     * Cycles blinkPhase through 0, 1 and 2 and flips blinkFlag on each call; paintSeat shows a
     * winner's cards while blinkPhase is above 0, so they are hidden one call in three.
     */
    public static void toggleBlink() {
        blinkPhase++;
        if (blinkPhase > 2) {
            blinkPhase = 0;
        }
        blinkFlag = !blinkFlag;
    }

    // Keeps a bet between the minimum raise and the player's chips (and the cap, when enabled).
    private int clampBet(int amount) {
        // The chip check comes first, so a request above the chips becomes exactly the chips even
        // when that is under the minimum raise. Example: currentBet 100, roundBet 40 and raiseStep
        // 50 give a minimum of 110; a request of 60 becomes 110, or the chip count if the player
        // holds less.
        int result = amount;
        // The betCap limit applies only when isAutoDeal holds, and before the chip limit.
        if (isAutoDeal()) {
            int cap = seats[0].betCap();
            if (result > cap) {
                result = cap;
            }
        }
        if (result > seats[0].chips.amount) {
            result = seats[0].chips.amount;
        } else {
            int minimum = currentBet - seats[0].roundBet + raiseStep;
            if (result < minimum) {
                result = minimum;
                if (result > seats[0].chips.amount) {
                    result = seats[0].chips.amount;
                }
            }
        }
        return result;
    }

    /**
     * Jumps the view to a seat with no animation. A seat at or beyond seatCount is ignored, so the
     * 7 and 9 keys can name seat 8 on a six-seat table harmlessly.
     */
    private static void selectSeat(int seat) {
        if (seat >= seatCount) {
            return;
        }
        selectedSeat = seat;
        snapScroll(seats[seat].posX);
    }

    /**
     * Uses startScroll only for its clamping of the target, then puts the view on that target at
     * once and marks it idle, so no wait or movement follows.
     */
    private static void snapScroll(int target) {
        startScroll(target);
        scrollVelocity = 0;
        scrollPos = scrollTarget;
        scrollPhase = 1;
        viewLeft = scrollPos - PokerCanvas.centerX;
        viewRight = viewLeft + PokerCanvas.screenWidth;
    }

    /**
     * Clamps the target so the view stays within 0 and tableRightX + 17, and arms phase 3, which
     * waits 250 ms before moving. A scroll already under way loses its speed. Example: with
     * tableRightX 483 and a centerX of 88, a target of 480 would reach 568, so it becomes 412.
     */
    private static void startScroll(int target) {
        if (scrollPhase != 0) {
            scrollVelocity = 0;
        }
        scrollPhase = 3;
        scrollAccelerating = true;
        // In fastMode the deadline is not renewed, so the wait ends as soon as the previous
        // deadline has passed.
        if (!fastMode) {
            scrollDeadline = System.currentTimeMillis() + 250L;
        }
        if (target - PokerCanvas.centerX < 0) {
            target = PokerCanvas.centerX;
        } else if (target + PokerCanvas.centerX > tableRightX + 17) {
            target = tableRightX + 17 - PokerCanvas.centerX;
        }
        scrollTarget = target;
    }

    /**
     * Brings a seat into view. Outside state 15, seat 0 is never scrolled to, and a seat whose
     * card span already lies inside the view causes no scroll. Otherwise the view aims at seat 1,
     * 5 or 9 for seats 1-3, 4-6 and 7 up. If that seat is empty, the requested seat is used.
     */
    private static void focusSeat(int seat) {
        Player2 player = seats[seat];
        int requested = seat;
        if (state != 15) {
            if (seat == 0) {
                return;
            }
            int left;
            // The seat's card span: cardWidth pixels centred on the seat's x.
            int right = (left = player.posX - (cardWidth >> 1)) + cardWidth;
            if (left > viewLeft && right < viewRight) {
                return;
            }
            if (seat < 4) {
                seat = 1;
            } else if (seat < 7) {
                seat = 5;
            } else {
                seat = 9;
            }
        }
        if (requested != seat && !seats[seat].seated) {
            seat = requested;
        }
        selectedSeat = seat;
        startScroll(seats[seat].posX);
    }

    /**
     * True only in phase 1, after the hold that follows arrival has ended; states that must wait
     * for the camera test this.
     */
    private static boolean isScrollIdle() {
        if (scrollPhase == 1) {
            return true;
        }
        return false;
    }

    /**
     * True only in phase 0, while the view actually moves; the start wait of phase 3 and the hold
     * of phase 2 return false.
     */
    private static boolean isScrollMoving() {
        if (scrollPhase == 0) {
            return true;
        }
        return false;
    }

    /**
     * Called once per tick. In phase 0 the speed rises by 4 per tick to 16 until the remaining
     * distance is within brakeDistance, then falls by 4 per tick to a floor of 4. Example: from
     * 100 pixels away the moves are 4, 8, 12, 16, 16, 16 (28 left), then 12, 8, 4, and the last 4
     * pixels snap to the target.
     */
    private static void updateScroll() {
        if (scrollPhase == 0) {
            int distance;
            if ((distance = Math.abs(scrollTarget - scrollPos)) <= brakeDistance) {
                // Braking, once started, stays on until the next startScroll sets
                // scrollAccelerating again.
                scrollAccelerating = false;
            }
            if (scrollAccelerating) {
                if (scrollVelocity < 16) {
                    scrollVelocity += 4;
                    if (scrollVelocity > 16) {
                        scrollVelocity = 16;
                    }
                }
            } else if (scrollVelocity > 4) {
                scrollVelocity -= 4;
                if (scrollVelocity < 4) {
                    scrollVelocity = 4;
                }
            } else {
                scrollVelocity = 4;
            }
            if (distance <= scrollVelocity) {
                scrollPos = scrollTarget;
                // Arrival starts a 400 ms hold in phase 2; only after it does isScrollIdle return
                // true, which gives the update states a pause before they act.
                scrollPhase = 2;
                if (!fastMode) {
                    scrollDeadline = System.currentTimeMillis() + 400L;
                }
                scrollVelocity = 0;
            } else if (scrollTarget > scrollPos) {
                scrollPos += scrollVelocity;
            } else {
                scrollPos -= scrollVelocity;
            }
            viewLeft = scrollPos - PokerCanvas.centerX;
            viewRight = viewLeft + PokerCanvas.screenWidth;
            return;
        }
        if (scrollPhase == 2) {
            if (scrollDeadline <= System.currentTimeMillis()) {
                scrollPhase = 1;
                return;
            }
        } else if (scrollPhase == 3 && scrollDeadline <= System.currentTimeMillis()) {
            scrollPhase = 0;
        }
    }

    /**
     * Evaluates each in-hand seat against the current board and stores its score, then sets
     * winPercent to seat 0's share of the summed scores. With full, it first stores the board's
     * potential and value and each seat's potential for the cards still to come. Example: in-hand
     * scores 30, 10 and 20, with seat 0 at 30, give 30 * 100 / 60 = 50. At phase 3 winPercent is
     * forced to 0.
     */
    private static void computeOdds(boolean full) {
        boardCards = board.getCards();
        if (full) {
            board.evaluate(new Pointer[0], totalCards - boardCards.length, deck.size, true);
            handPotential = board.score;
            board.evaluate(new Pointer[0], handSize, deck.size, true);
            handValue = board.score;
        }
        winPercent = 0;
        for (int seat = 0; seat != seatCount; seat++) {
            if (seats[seat].inHand) {
                if (full) {
                    // Cards still to come for a seat: totalCards less hole cards less board cards,
                    // e.g. 7 - 2 - 3 = 2 after the first board deal.
                    seats[seat].hand.evaluate(boardCards, totalCards - handSize - boardCards.length, deck.size, false);
                    seats[seat].potentialScore = seats[seat].hand.score;
                }
                seats[seat].hand.evaluate(boardCards, 0, deck.size, false);
                seats[seat].currentScore = seats[seat].hand.score;
                winPercent = (int) (winPercent + seats[seat].currentScore);
            }
        }
        if (phase == 3) {
            winPercent = 0;
            return;
        }
        winPercent = (int) seats[0].currentScore * 100 / winPercent;
    }

    /**
     * Reads the character block in a fixed order: an int that is skipped, three bytes summed into
     * characterCount, an interleaved value and style byte per character, a length-prefixed host
     * list, then four tables of characterCount bytes each. The four tables get one extra slot that
     * stays 0. A read error is printed, and the arrays read so far stay in place.
     */
    public static void loadCharacters(DataInputStream stream) {
        try {
            stream.readInt();
            // Only the sum of the three bytes is kept, but all three must be read to stay aligned
            // with the stream.
            characterCount = stream.readByte() + stream.readByte() + stream.readByte();
            cardValues = new byte[characterCount];
            characterStyles = new byte[characterCount];
            for (int index = 0; index != characterCount; index++) {
                cardValues[index] = stream.readByte();
                characterStyles[index] = stream.readByte();
            }
            levelHosts = new byte[stream.readByte()];
            for (int index = 0; index != levelHosts.length; index++) {
                levelHosts[index] = stream.readByte();
            }
            cardCount = characterCount;
            rankTable = new byte[characterCount + 1];
            suitTable = new byte[characterCount + 1];
            typeTable = new byte[characterCount + 1];
            colorTable = new byte[characterCount + 1];
            for (int index = 0; index != characterCount; index++) {
                rankTable[index] = stream.readByte();
            }
            for (int index = 0; index != characterCount; index++) {
                suitTable[index] = stream.readByte();
            }
            for (int index = 0; index != characterCount; index++) {
                typeTable[index] = stream.readByte();
            }
            for (int index = 0; index != characterCount; index++) {
                colorTable[index] = stream.readByte();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Passes the state by value, so update keeps dispatching on the state the tick began with even
     * if setGameState switches it partway through.
     */
    public final void tick() {
        update(state);
    }

    /**
     * Does the shared per-tick work first (scroll, banner, info and view keys), then the block for
     * stateId. The blocks are separate ifs rather than one chain, and the last one tests the field
     * state, so a switch into state 8 made earlier in the same tick runs state 8's step at once.
     */
    private void update(int stateId) {
        updateScroll();
        updateBanner();
        // The info key cycles infoMode through 0 to 3 and is consumed here, except in state 10,
        // where the slider reads it to add four raise steps.
        if (PokerCanvas.keyInfo && stateId != 10) {
            infoMode++;
            if (infoMode > 3) {
                infoMode = 0;
            }
            PokerCanvas.keyInfo = false;
        }
        if (PokerCanvas.lastKey == 0) {
            hideInfo = !hideInfo;
        }
        // Keys 7 and 9 step the view one group left or right: 7 goes from seats 7 up to seat 5 and
        // from 4-6 to seat 2; 9 goes from 1-3 to seat 5 and from 4-6 to seat 8.
        if (PokerCanvas.lastKey == 7) {
            int seat = -1;
            if (selectedSeat > 6) {
                seat = 5;
            } else if (selectedSeat > 3) {
                seat = 2;
            }
            if (seat != -1) {
                selectSeat(seat);
            }
        } else if (PokerCanvas.lastKey == 9) {
            int seat = -1;
            if (selectedSeat < 4) {
                seat = 5;
            } else if (selectedSeat < 7) {
                seat = 8;
            }
            if (seat != -1) {
                selectSeat(seat);
            }
        }
        // Pays a split pot one winner at a time. Once the scroll is idle it shows a banner with
        // the winner and the share. After a timer of 1250 it moves the share from pot to that seat
        // and focuses the next winner.
        if (stateId == 16) {
            if (!PokerCanvas.timerExpired()) {
                return;
            }
            Player2 player = seats[winners[payoutIndex]];
            if (subState == 0) {
                if (isScrollIdle()) {
                    showBanner(PokerCanvas.texts[243], player.name + " - " + formatMoney(sharePerWinner));
                    PokerCanvas.startTimer(1250);
                    subState++;
                }
            } else if (subState == 1) {
                pot.amount -= sharePerWinner;
                pot.refresh();
                player.chips.amount += sharePerWinner;
                player.chips.refresh();
                canvas.playSound(4);
                payoutIndex++;
                // After the last share the state field is set straight to 8 at sub-state 2,
                // bypassing setGameState, so winners are not recomputed and state 8 skips its own
                // payout steps; the final block of update can close the hand in this same tick.
                if (payoutIndex == winners.length) {
                    state = 8;
                    subState = 2;
                } else {
                    focusSeat(winners[payoutIndex]);
                    subState = 0;
                }
            }
        } else if (stateId == 15) {
            if (!PokerCanvas.timerExpired()) {
                return;
            }
            if (subState == 0) {
                focusSeat(0);
                subState++;
            } else if (PokerCanvas.keyConfirm) {
                PokerCanvas.careerActive = false;
                canvas.careerCompleted = true;
                canvas.saveSettings();
                canvas.setScreen(16);
                PokerCanvas.stopSound();
                return;
            }
        }
        // Story and level screens. Fire or confirm calls startTimer(-1) and cuts short the waits
        // of sub-states 1 and 5. Sub-state 8 runs every tick whatever the timer; the other
        // sub-states run only after it expires.
        if (stateId == 14) {
            if (PokerCanvas.keyFire || PokerCanvas.keyConfirm) {
                PokerCanvas.startTimer(-1);
                if (subState == 1) {
                    subState = 2;
                }
                if (subState == 5) {
                    subState = 6;
                }
            }
            if (subState != 8 && !PokerCanvas.timerExpired()) {
                return;
            }
            if (subState == 0) {
                PokerCanvas.startTimer(5600);
                subState = 1;
            } else if (subState == 1) {
                if (PokerCanvas.keyFire || PokerCanvas.keyConfirm) {
                    if (PokerCanvas.level > 5) {
                        PokerCanvas.startTimer(8000);
                        subState = 8;
                    } else {
                        PokerCanvas.startTimer(1000);
                        subState = 2;
                    }
                }
            } else if (subState == 2) {
                // An eliminated player gets no timer; sub-state 3 then needs a key to return to
                // screen 0 and the menu.
                if (!PokerCanvas.eliminated) {
                    PokerCanvas.startTimer(6200);
                }
                subState = 3;
            } else if (subState == 3) {
                if (PokerCanvas.eliminated) {
                    if (PokerCanvas.keyFire || PokerCanvas.keyConfirm) {
                        canvas.setScreen(0);
                        canvas.returnToMenu = true;
                        return;
                    }
                } else if (PokerCanvas.keyFire || PokerCanvas.keyConfirm) {
                    subState = 7;
                }
            } else if (subState == 4) {
                topStripX += topStripSpeed;
                if (topStripX < 0) {
                    topStripSpeed += 8;
                    if (topStripSpeed > 52) {
                        topStripSpeed = 52;
                    }
                } else {
                    topStripX = 0;
                    topStripSpeed = 20;
                    PokerCanvas.startTimer(2200);
                    subState = 5;
                }
            } else if (subState == 5) {
                PokerCanvas.startTimer(3800);
                subState = 6;
            } else if (subState == 6) {
                subState = 7;
            } else if (subState == 7 && (PokerCanvas.keyFire || PokerCanvas.keyConfirm)) {
                startHand(true, false);
                panelLeft = null;
                panelRight = null;
                System.gc();
            }
            // Sub-state 8 moves the top row right and the bottom row left, each speed rising by 8
            // to 26. When a strip image fully leaves, its row shifts back by stripWidth and its
            // image index steps by 2, wrapping within 0 to 5 the same way paint draws them. When
            // the timer ends, the finale begins.
            if (subState == 8) {
                topStripX += topStripSpeed;
                bottomStripX -= bottomStripSpeed;
                if (topStripX >= PokerCanvas.screenWidth) {
                    topStripX -= stripWidth;
                    leftPanelIndex -= 2;
                    if (leftPanelIndex < 0) {
                        leftPanelIndex = 5;
                    }
                }
                if (bottomStripX + stripWidth <= 0) {
                    bottomStripX += stripWidth;
                    rightPanelIndex += 2;
                    if (rightPanelIndex > 5) {
                        rightPanelIndex = 0;
                    }
                }
                bottomStripSpeed += 8;
                topStripSpeed += 8;
                if (bottomStripSpeed > 26) {
                    bottomStripSpeed = 26;
                }
                if (topStripSpeed > 26) {
                    topStripSpeed = 26;
                }
                if (PokerCanvas.timerExpired()) {
                    setGameState(15);
                }
            }
            return;
        }
        // Shows the vacated seat's message through two timers, then cleans up. In mode 0 the
        // busted character's flag is cleared only now, and the next unseated seat whose flag is
        // still set gets its own pass through state 13. When none remains the next hand starts,
        // and the game is saved outside canvas state 5. Other modes go on to state 12 to seat a
        // newcomer.
        if (stateId == 13) {
            if (!PokerCanvas.timerExpired()) {
                return;
            }
            if (subState == 0) {
                PokerCanvas.startTimer(3000);
                subState++;
            } else if (subState == 1) {
                PokerCanvas.startTimer(800);
                subState++;
            } else if (subState == 2) {
                messageBox = null;
                System.gc();
                if (PokerCanvas.mode != 1) {
                    usedCharacters[seats[vacantSeat].characterId] = false;
                    int next = -1;
                    for (int seat = 1; seat != seatCount; seat++) {
                        if (!seats[seat].seated && usedCharacters[seats[seat].characterId]) {
                            next = seat;
                            break;
                        }
                    }
                    if (next != -1) {
                        vacantSeat = next;
                        setGameState(13);
                    } else {
                        startHand(false, false);
                        if (canvas.state != 5) {
                            PokerCanvas.saveGame();
                        }
                    }
                } else {
                    setGameState(12);
                }
            }
        }
        // Seats the character chosen in setGameState(12) at the vacant seat with 1000 chips. If
        // another seat is still empty, sub-state 2 waits for the banner to leave and returns to
        // state 13 for that seat. Otherwise sub-state 1 starts the next hand in this same tick.
        if (stateId == 12) {
            if (!PokerCanvas.timerExpired()) {
                return;
            }
            if (subState == 0) {
                usedCharacters[newCharacterId] = true;
                seats[vacantSeat] = new Player2(newCharacterId, 1, seatX(vacantSeat), seatY(vacantSeat));
                seats[vacantSeat].handsWon = 0;
                seats[vacantSeat].chips.amount = 1000;
                seats[vacantSeat].chips.refresh();
                playerCount++;
                PokerCanvas.startTimer(1500);
                int next = -1;
                for (int seat = 1; seat != seatCount; seat++) {
                    if (!seats[seat].seated) {
                        next = seat;
                        break;
                    }
                }
                if (next != -1) {
                    vacantSeat = next;
                    PokerCanvas.startTimer(0);
                    subState = 2;
                } else {
                    subState++;
                }
            }
            if (subState == 1) {
                startHand(false, false);
            }
            if (subState == 2 && !bannerShowing) {
                setGameState(13);
            }
        }
        // Posts the blinds and plays the deal animation. Without loaded resources it hands over to
        // screen 30. Once sub-state 0 has posted the small blind, each tick moves the flying card.
        // On arrival, dealSeat moves to the next seated seat, and the second pass over the dealer
        // ends the animation.
        if (stateId == 1) {
            if (!PokerCanvas.resourcesLoaded) {
                canvas.setScreen(30);
                return;
            }
            if (dealRounds < 2 && subState > 0) {
                if (stepDealCard()) {
                    // The do-while skips seat 0, whose cards are not animated; a pass over seat 0
                    // when it is the dealer still counts as a round.
                    do {
                        if (dealSeat == dealerSeat) {
                            dealRounds++;
                            if (dealRounds == 2) {
                                PokerCanvas.startTimer(800);
                                handY = handBaseY;
                                break;
                            }
                            focusDealSeat(nextSeat(dealSeat));
                        } else {
                            focusDealSeat(nextSeat(dealSeat));
                        }
                    } while (dealSeat == 0);
                }
            } else if (dealRounds == 2) {
                // After the animation the player's cards rise 5 pixels per tick to screenHeight -
                // 47. Sub-state 4 waits for exactly that y before betting starts.
                int top = PokerCanvas.screenHeight - 47;
                if (handY > top) {
                    handY -= 5;
                    if (handY <= top) {
                        handY = top;
                        return;
                    }
                }
            }
            if (!PokerCanvas.timerExpired()) {
                return;
            }
            if (subState == 0) {
                if (isScrollIdle()) {
                    showBanner(PokerCanvas.texts[19]);
                    PokerCanvas.startTimer(2500);
                    // The small blind comes from currentSeat, the seat after the dealer chosen in
                    // setGameState(1). The amount postBlind returns goes into potTotal and pot.
                    // focusDealSeat then launches the first flying card from this seat, and the
                    // step to sub-state 1 lets it move.
                    int paid;
                    if ((paid = seats[currentSeat].postBlind(smallBlind)) > 0) {
                        canvas.playSound(4);
                    }
                    if (seats[currentSeat].chips.amount < 1) {
                        allInCount++;
                    }
                    potTotal += paid;
                    pot.set(pot.amount + paid);
                    focusDealSeat(currentSeat);
                    PokerCanvas.startTimer(800);
                    subState++;
                }
            } else if (subState == 1) {
                focusSeat(nextSeat(currentSeat));
                subState++;
            } else if (subState == 2) {
                if (isScrollIdle()) {
                    currentSeat = nextSeat(currentSeat);
                    showBanner(PokerCanvas.texts[20]);
                    int paid;
                    // The big blind comes from the next seated seat. currentBet and raiseStep both
                    // become the big blind, so with blinds of 25 and 50 a seat that has posted
                    // nothing faces a minimum raise of 100.
                    if ((paid = seats[currentSeat].postBlind(bigBlind)) > 0) {
                        canvas.playSound(4);
                    }
                    if (seats[currentSeat].chips.amount < 1) {
                        allInCount++;
                    }
                    potTotal += paid;
                    pot.set(pot.amount + paid);
                    currentBet = bigBlind;
                    raiseStep = bigBlind;
                    PokerCanvas.startTimer(2500);
                    subState++;
                }
            } else if (subState == 3) {
                if (!bannerShowing) {
                    // First to act is the next seat after the big blind that is in the hand and
                    // has chips. It also becomes lastRaiser, so the round closes when play returns
                    // to it. If no seat qualifies, the search stops on the big blind itself.
                    currentSeat = nextSeatWithChips(currentSeat, currentSeat);
                    focusSeat(currentSeat);
                    lastRaiser = currentSeat;
                    subState++;
                }
            } else if (handY == PokerCanvas.screenHeight - 47) {
                setGameState(0);
                computeOdds(false);
            }
        }
        // prepareRound has already run and raised the blinds. When the banner's timer ends, the
        // hand starts without preparing again.
        if (stateId == 11) {
            if (PokerCanvas.timerExpired()) {
                startHand(false, true);
            }
            return;
        }
        // Raise slider: right adds raiseStep, info adds four steps, all-in jumps to the chips,
        // left takes a step away, and each result goes through clampBet. When auto-play's deadline
        // passes, the state field returns to 0 directly, keeping subState, so state 0's automatic
        // choice takes over.
        if (stateId == 10) {
            if (!PokerCanvas.keyRight && !PokerCanvas.keyAllIn && !PokerCanvas.keyInfo) {
                if (PokerCanvas.keyLeft) {
                    sliderValue -= raiseStep;
                    sliderValue = clampBet(sliderValue);
                } else if (isAutoPlay() && autoPlayDeadline < System.currentTimeMillis()) {
                    state = 0;
                }
            } else {
                if (PokerCanvas.keyRight) {
                    sliderValue += raiseStep;
                } else if (PokerCanvas.keyInfo) {
                    sliderValue += raiseStep * 4;
                } else if (PokerCanvas.keyAllIn) {
                    sliderValue = seats[0].chips.amount;
                }
                sliderValue = clampBet(sliderValue);
            }
        } else if (stateId == 0) {
            // A computer seat acts only after its timer, while the player's turn is checked every
            // tick; both wait until the scroll is idle.
            if (!PokerCanvas.timerExpired() && currentSeat != 0) {
                return;
            }
            if (!isScrollIdle()) {
                return;
            }
            if (subState == 0) {
                if (currentSeat == 0) {
                    // While tips are on, tipIndex alternates between 1 and 2 every 1.5 s during
                    // the player's turn.
                    if (tipEnabled && nextTipTime < System.currentTimeMillis()) {
                        tipIndex++;
                        if (tipIndex > 2) {
                            tipIndex = 1;
                        }
                        nextTipTime = System.currentTimeMillis() + 1500L;
                    }
                    boolean chosen = false;
                    if (firstTurn) {
                        firstTurn = false;
                        seats[0].chosenAction = Player2.availableActions[2];
                        chosen = true;
                    } else if (!PokerCanvas.keyFire && !PokerCanvas.keyConfirm) {
                        if (PokerCanvas.keyLeft) {
                            buttonIndex--;
                            if (buttonIndex < 0) {
                                buttonIndex = 0;
                            }
                        } else if (PokerCanvas.keyRight) {
                            buttonIndex++;
                            if (buttonIndex == buttonLabels.length) {
                                buttonIndex--;
                            }
                            // A null label marks a missing third button, so the index stops before
                            // it.
                            if (buttonLabels[buttonIndex] == null) {
                                buttonIndex--;
                            }
                        }
                    } else {
                        byte action;
                        // Action 6 does nothing. Actions 0 and 4 open the amount slider of state
                        // 10. Any other action becomes the seat's choice.
                        if ((action = Player2.availableActions[buttonIndex]) != 6) {
                            if (action == 0 || action == 4) {
                                setGameState(10);
                                return;
                            }
                            seats[0].chosenAction = action;
                            chosen = true;
                        }
                    }
                    if (!chosen) {
                        // With nothing chosen the turn keeps waiting until auto-play's 5 s
                        // deadline passes. It then takes availableActions[1] when that is 1,
                        // otherwise availableActions[0].
                        if (!isAutoPlay() || autoPlayDeadline >= System.currentTimeMillis()) {
                            return;
                        }
                        int index = 0;
                        if (Player2.availableActions[1] == 1) {
                            index = 1;
                        }
                        seats[0].chosenAction = Player2.availableActions[index];
                    }
                    // Any answer turns tips off until refreshButtons re-arms them for the player's
                    // next turn.
                    tipEnabled = false;
                }
                seats[currentSeat].takeTurn(currentSeat);
                // After takeTurn, an activeSeatCount of 1 means every other seat has left the
                // hand, so the pot is awarded at once.
                if (activeSeatCount == 1) {
                    setGameState(8);
                    return;
                }
                // Next seat that is in the hand and still has chips, stopping at lastRaiser; seats
                // without chips are passed over.
                currentSeat = nextSeatWithChips(currentSeat, lastRaiser);
                if (currentSeat == 0) {
                    autoPlayDeadline = System.currentTimeMillis() + 5000L;
                }
                // Back at lastRaiser the street is over. After phase 3, a pause of 1500 leads
                // through sub-state 1 to the showdown in state 7; otherwise state 5 deals more
                // board cards.
                if (currentSeat == lastRaiser) {
                    if (activeSeatCount == 1) {
                        setGameState(8);
                    } else {
                        if (phase == 3) {
                            PokerCanvas.startTimer(1500);
                            subState++;
                            return;
                        }
                        setGameState(5);
                    }
                } else {
                    // A deadline just in the past hides the new actor's previous message
                    // immediately.
                    seatDeadlines[currentSeat] = System.currentTimeMillis() - 1L;
                    seats[currentSeat].startTurn();
                    if (currentSeat == 0) {
                        refreshButtons();
                    }
                    // The turn timer follows gameSpeed: 2000 for speed 0, 1400 for speed 1 or any
                    // speed in canvas state 5, 800 for speed 2. Other speeds keep the timer
                    // already running.
                    if (PokerCanvas.gameSpeed == 0) {
                        PokerCanvas.startTimer(2000);
                    } else if (PokerCanvas.gameSpeed != 1 && canvas.state != 5) {
                        if (PokerCanvas.gameSpeed == 2) {
                            PokerCanvas.startTimer(800);
                        }
                    } else {
                        PokerCanvas.startTimer(1400);
                    }
                    focusSeat(currentSeat);
                }
            } else if (subState == 1 && PokerCanvas.timerExpired()) {
                setGameState(7);
            }
        }
        // Showdown, seat by seat from the first active seat after the dealer up to the dealer.
        // Each seat shows its cards or mucks under a banner, and the timer of 2000 paces them.
        if (stateId == 7) {
            if (subState == 0) {
                PokerCanvas.startTimer(1000);
                subState++;
            }
            if (subState == 1 && PokerCanvas.timerExpired()) {
                Player2 player = seats[currentSeat];
                PokerCanvas.startTimer(2000);
                boolean shows = false;
                // A seat shows when it is the player, when bestHand is not better than its hand,
                // when its alwaysShows flag is set, or when showsOnTie is set and it holds
                // bestHand's rank above rank 1. Otherwise it mucks.
                if (currentSeat == 0 || bestHand.compareWith(player.hand) != 1 || player.alwaysShows
                        || player.showsOnTie && player.hand.rank == bestHand.rank && bestHand.rank > 1) {
                    shows = true;
                }
                if (shows) {
                    canvas.playSound(1);
                    for (int card = 0; card != handSize; card++) {
                        player.hand.getCard(card).visible = true;
                    }
                    // Later hands are measured against the best hand shown so far.
                    if (bestHand.compareWith(player.hand) == -1) {
                        bestHand = player.hand;
                    }
                } else {
                    // Action 5 hides the cards and takes the seat out of the hand; the amount
                    // argument plays no part in that action.
                    applySeatAction(5, 666);
                }
                if (shows) {
                    if (currentSeat == 0) {
                        showBanner(PokerCanvas.texts[127] + " - " + PokerCanvas.texts[69 + player.hand.rank],
                                player.hand.description);
                    } else {
                        showBanner(player.name + " - " + PokerCanvas.texts[69 + player.hand.rank],
                                player.hand.description);
                    }
                } else {
                    showBanner(player.name + " - " + PokerCanvas.texts[94]);
                }
                subState++;
            }
            // The dealer reveals last. The reveal also ends when the next-seat search stops on a
            // dealer who is out of the hand.
            if (subState == 2 && PokerCanvas.timerExpired()) {
                if (currentSeat == dealerSeat) {
                    subState = 3;
                    PokerCanvas.startTimer(500);
                } else {
                    subState = 0;
                    currentSeat = nextActiveSeat(currentSeat, dealerSeat);
                    if (currentSeat == dealerSeat && !seats[currentSeat].inHand) {
                        subState = 3;
                        PokerCanvas.startTimer(500);
                    } else {
                        focusSeat(currentSeat);
                    }
                }
            }
            if (subState == 3 && PokerCanvas.timerExpired()) {
                setGameState(8);
            }
        }
        // Deals board cards once the timer has expired and the scroll is not in its moving phase.
        // At phase 1 the first flopSize cards come one per timer of 350; later phases deal one
        // card. The odds are then recomputed with the cards still to come.
        if (stateId == 5) {
            if (!PokerCanvas.timerExpired()) {
                return;
            }
            if (isScrollMoving()) {
                return;
            }
            if (subState == 0 && PokerCanvas.timerExpired()) {
                if (phase == 1) {
                    PokerCanvas.startTimer(250);
                    subState++;
                } else {
                    canvas.playSound(1);
                    Pointer card;
                    (card = deck.deal()).visible = true;
                    board.setCard(dealtCount, card);
                    dealtCount++;
                    PokerCanvas.startTimer(1200);
                    subState = 2;
                }
            }
            if (subState == 1 && PokerCanvas.timerExpired()) {
                canvas.playSound(1);
                Pointer card;
                (card = deck.deal()).visible = true;
                board.setCard(dealtCount, card);
                dealtCount++;
                if (dealtCount == flopSize) {
                    PokerCanvas.startTimer(1200);
                    subState++;
                } else {
                    PokerCanvas.startTimer(350);
                }
            }
            if (subState == 2) {
                if (!fastMode) {
                    canvas.vibrate();
                }
                computeOdds(true);
                new StringBuffer().append("hand value     : ").append(handValue).toString();
                new StringBuffer().append("hand potential : ").append(handPotential).toString();
                subState++;
            }
            if (subState == 3 && PokerCanvas.timerExpired()) {
                // With fewer than two seats able to bet (active seats less all-in seats), betting
                // is skipped: more board cards follow until phase 3, then the showdown.
                if (activeSeatCount - allInCount < 2) {
                    if (phase == 3) {
                        setGameState(7);
                    } else {
                        setGameState(5);
                    }
                } else {
                    setGameState(0);
                }
            }
        }
        // Sub-state 0 removes the winners' total from pot. Sub-state 1 adds each share to its seat
        // a timer of 1000 later. Sub-state 2 closes the hand.
        if (state == 8) {
            if (subState == 0 && PokerCanvas.timerExpired()) {
                pot.amount -= sharePerWinner * winners.length;
                pot.refresh();
                System.gc();
                subState++;
                PokerCanvas.startTimer(1000);
                return;
            }
            if (subState == 1) {
                if (PokerCanvas.timerExpired()) {
                    boolean playerWon = false;
                    for (int index = 0; index != winners.length; index++) {
                        if (winners[index] == 0) {
                            playerWon = true;
                        }
                        seats[winners[index]].chips.amount += sharePerWinner;
                        seats[winners[index]].chips.refresh();
                    }
                    PokerCanvas.startTimer(1000);
                    subState++;
                    if (PokerCanvas.vibrationOn) {
                        canvas.vibrate();
                    }
                    // Sound 4 plays only when seat 0 is not among the winners; a sole win by the
                    // player already played sound 5 in setGameState(8).
                    if (!playerWon) {
                        canvas.playSound(4);
                    }
                    return;
                }
            } else if (subState == 2 && PokerCanvas.timerExpired()) {
                // The hand's time is added to playTime, then busted seats are removed before
                // deciding what comes next.
                roundTime += System.currentTimeMillis() - roundStart;
                playTime += roundTime;
                removeBrokePlayers();
                if (PokerCanvas.mode == 1 && seats[0].chips.amount > maxChips) {
                    maxChips = seats[0].chips.amount;
                }
                // The table ends when one player remains or seat 0 has busted. playTime is split
                // into hours and minutes, so 135 minutes gives 2 hours and 15 minutes. finishPlace
                // is 1 for a winner, or the number of players left plus one.
                if (playerCount == 1 || !seats[0].seated) {
                    int hours = 0;
                    int minutes;
                    if ((minutes = (int) (playTime / 60000L)) < 0) {
                        minutes = 0;
                    }
                    for (; minutes > 59; minutes -= 60) {
                        hours++;
                    }
                    timeText = minutes + PokerCanvas.texts[88];
                    if (hours > 0) {
                        timeText = hours + PokerCanvas.texts[87] + " " + timeText;
                    }
                    timeText = PokerCanvas.texts[89] + " : " + timeText;
                    if (!seats[0].seated) {
                        lastWinner = -1;
                        currentSeat = 0;
                        finishPlace = playerCount + 1;
                    } else {
                        finishPlace = 1;
                    }
                    setGameState(2);
                    return;
                }
                // Outside canvas state 5, an emptied seat first goes through state 13. Otherwise
                // the next hand starts with the dealer moving on, and the game is saved.
                if (canvas.state != 5 && vacantSeat != -1) {
                    setGameState(13);
                    return;
                }
                startHand(false, false);
                if (canvas.state != 5) {
                    PokerCanvas.saveGame();
                }
            }
        }
    }

    /**
     * Records a seat's action for display and adds chips to the pot; the seat's own chip count is
     * not changed here. Actions 0 and 4 add amount to currentBet and the pot and make the seat
     * lastRaiser, and 4 also counts a raise. Action 3 adds amount to the pot only, 1 adds nothing,
     * and 2 and 5 hide the cards and take the seat out of the hand. The message shows for 2500 ms.
     */
    public static void applySeatAction(int action, int amount) {
        seats[currentSeat].lastAction = action;
        seatDeadlines[currentSeat] = System.currentTimeMillis() + 2500L;
        if (action == 0) {
            canvas.playSound(4);
            seatMessages[currentSeat] = new String(PokerCanvas.texts[64] + " " + formatMoney(amount));
            // A message wider than 58 pixels drops the amount, so it fits above the seat.
            if (PokerCanvas.smallFont.stringWidth(seatMessages[currentSeat]) > 58) {
                seatMessages[currentSeat] = new String(PokerCanvas.texts[64]);
            }
            lastRaiser = currentSeat;
            currentBet += amount;
            potTotal += amount;
            pot.set(pot.amount + amount);
        } else if (action == 1) {
            canvas.playSound(0);
            seatMessages[currentSeat] = new String(PokerCanvas.texts[65]);
        } else if (action == 5) {
            canvas.playSound(2);
            activeSeatCount--;
            seatMessages[currentSeat] = PokerCanvas.texts[94];
            for (int card = 0; card != handSize; card++) {
                seats[currentSeat].hand.getCard(card).visible = false;
            }
            seats[currentSeat].inHand = false;
        } else if (action == 2) {
            canvas.playSound(2);
            activeSeatCount--;
            if (currentSeat != 0) {
                seatMessages[currentSeat] = new String(PokerCanvas.texts[66]);
            } else {
                // The player's own fold shows no message: a deadline of 0 keeps the chip count
                // visible.
                seatDeadlines[currentSeat] = 0L;
            }
            for (int card = 0; card != handSize; card++) {
                seats[currentSeat].hand.getCard(card).visible = false;
            }
            seats[currentSeat].inHand = false;
        } else if (action == 3) {
            canvas.playSound(4);
            seatMessages[currentSeat] = new String(PokerCanvas.texts[67]);
            potTotal += amount;
            pot.set(pot.amount + amount);
        } else if (action == 4) {
            canvas.playSound(4);
            seatMessages[currentSeat] = new String(PokerCanvas.texts[68] + " " + formatMoney(amount));
            if (PokerCanvas.smallFont.stringWidth(seatMessages[currentSeat]) > 58) {
                seatMessages[currentSeat] = new String(PokerCanvas.texts[68]);
            }
            lastRaiser = currentSeat;
            currentBet += amount;
            potTotal += amount;
            pot.set(pot.amount + amount);
            raiseCount++;
        }
        // A seat left without chips counts as all-in, and its message becomes texts[95] unless the
        // action was a muck.
        if (seats[currentSeat].chips.amount < 1) {
            allInCount++;
        }
        if (action != 5 && seats[currentSeat].chips.amount == 0) {
            seatMessages[currentSeat] = new String(PokerCanvas.texts[95]);
        }
    }

    /**
     * Table x of a seat: seat 0 at a quarter of the screen width, seat 1 at 28, the last seat at
     * tableWidth - 28, and the seats between every 55 pixels from 82. Ten seats give 82, 137, ...,
     * 412 for seats 2 to 8 and 472 for seat 9. Six seats give 82, 137 and 192 for seats 2 to 4 and
     * 248 for seat 5.
     */
    public static int seatX(int seat) {
        if (seat == 0) {
            return PokerCanvas.screenWidth >> 2;
        }
        if (seat == 1) {
            return 28;
        }
        if (seat == seatCount - 1) {
            return tableWidth - 28;
        }
        seat -= 2;
        return 82 + seat * 55;
    }

    /**
     * Seat 0 sits at firstSeatY; the two end seats sit lower, at y 103, than the middle seats at
     * 90.
     */
    public static int seatY(int seat) {
        if (seat == 0) {
            return firstSeatY;
        }
        if (seat != 1 && seat != seatCount - 1) {
            return 90;
        }
        return 103;
    }

    /**
     * Next seated seat after the given one, wrapping past the last seat to 0. It needs at least
     * one seated seat, or it never returns.
     */
    private static int nextSeat(int seat) {
        do {
            seat++;
            if (seat == seatCount) {
                seat = 0;
            }
        } while (!seats[seat].seated);
        return seat;
    }

    /**
     * Next seat still in the hand. It returns stopSeat as soon as it reaches it, even if that seat
     * is out; a stopSeat of -1 never matches, so the search runs until it finds an in-hand seat.
     */
    public static int nextActiveSeat(int seat, int stopSeat) {
        do {
            seat++;
            if (seat == seatCount) {
                seat = 0;
            }
            if (seat == stopSeat) {
                return seat;
            }
        } while (!seats[seat].inHand);
        return seat;
    }

    /**
     * Same walk as nextActiveSeat, but a seat must also have chips, so all-in seats are passed
     * over; reaching stopSeat returns it regardless.
     */
    private static int nextSeatWithChips(int seat, int stopSeat) {
        do {
            seat++;
            if (seat == seatCount) {
                seat = 0;
            }
            if (seat == stopSeat) {
                return seat;
            }
        } while (!seats[seat].inHand || seats[seat].chips.amount <= 0);
        return seat;
    }

    /**
     * Builds the player's button labels from Player2.availableActions and re-arms the tip timer: 5
     * s while tips are on, otherwise 12 s with tips switched back on from index 0. The default
     * selection is the middle button.
     */
    private void refreshButtons() {
        if (tipEnabled) {
            nextTipTime = System.currentTimeMillis() + 5000L;
        } else {
            nextTipTime = System.currentTimeMillis() + 12000L;
            tipIndex = 0;
            tipEnabled = true;
        }
        String currency = " $";
        buttonIndex = 1;
        buttonLabels[0] = PokerCanvas.texts[66];
        if (Player2.availableActions[1] == 1) {
            buttonLabels[1] = PokerCanvas.texts[65];
        } else {
            int toCall;
            // The call amount is currentBet less what this seat has put in this street; if it
            // meets or exceeds the chips, the all-in label is used instead. Example: currentBet
            // 200 and roundBet 50 give a label ending in $150.
            if ((toCall = currentBet - seats[currentSeat].roundBet) >= seats[0].chips.amount) {
                buttonLabels[1] = PokerCanvas.texts[95];
            } else {
                buttonLabels[1] = PokerCanvas.texts[67] + currency + formatShort(toCall);
            }
        }
        // Actions 0 and 4 in the third slot open the slider, so their label gets a trailing
        // ellipsis.
        if (Player2.availableActions[2] == 0) {
            buttonLabels[2] = PokerCanvas.texts[64] + "...";
            return;
        }
        if (Player2.availableActions[2] == 4) {
            buttonLabels[2] = PokerCanvas.texts[68] + "...";
            return;
        }
        // With no third action the slot is cleared. The default button is the second when it holds
        // action 3, otherwise the first.
        if (Player2.availableActions[1] == 3) {
            buttonIndex = 1;
        } else {
            buttonIndex = 0;
        }
        buttonLabels[2] = null;
    }

    /**
     * Below 9999 the number is printed plain. From 9999 up a comma goes in every three digits from
     * the right, inserted right to left so the positions still to come stay valid. Example:
     * 1234567 becomes 1234,567 after the first insert and $1,234,567 after the second; 9999 gives
     * $9,999.
     */
    public static String formatMoney(int amount) {
        if (amount < 9999) {
            return "$" + amount;
        }
        StringBuffer buffer = new StringBuffer("" + amount);
        for (int last = buffer.length() - 1, pos = last - 2; pos > 0; pos -= 3) {
            buffer.insert(pos, ",");
        }
        return "$" + buffer.toString();
    }

    /**
     * formatMoneyRaw without its leading dollar sign, for the call label, which adds its own " $".
     */
    private static String formatShort(int amount) {
        String text = formatMoneyRaw(amount);
        return text.substring(1, text.length());
    }

    /**
     * Short form: plain below 1000, $1m for exactly one million, otherwise formatMoney, which adds
     * commas only from 9999.
     */
    private static String formatMoneyRaw(int amount) {
        if (amount < 1000) {
            return "$" + amount;
        }
        if (amount == 1000000) {
            return "$1m";
        }
        return formatMoney(amount);
    }

    /**
     * Shorthand that lets a new table be saved.
     */
    public final void setupTable(boolean resume) {
        setupTable(resume, true);
    }

    /**
     * Prepares the table for play. A new mode 0 table gets ten seats, or six at level 5, with the
     * level host and strong characters at both ends. A new table in any other mode gets six seats
     * with mixed groups and 1000 chips each. A resume keeps the loaded seats and only sets table
     * sizes. Both paths then rebuild the per-seat arrays; a new table also resets counters,
     * dealer, pot and blinds and may be saved.
     */
    public final void setupTable(boolean resume, boolean save) {
        snapScroll(0);
        infoMode = 0;
        // A new table frees every character; a resumed one keeps the flags loaded by loadTable.
        if (!resume) {
            usedCharacters = new boolean[characterCount];
            for (int index = 0; index != characterCount; index++) {
                usedCharacters[index] = false;
            }
        }
        hideInfo = false;
        inFinale = false;
        PokerCanvas.eliminated = false;
        setup: {
            if (PokerCanvas.mode == 0) {
                Player2 player;
                (player = seats[0]).seated = true;
                backdropIndex = PokerCanvas.level;
                if (backdropIndex >= PokerCanvas.backgrounds.length) {
                    backdropIndex = PokerCanvas.backgrounds.length - 1;
                }
                if (!resume) {
                    PokerCanvas.blindRaises = 0;
                    PokerCanvas.resumePending = false;
                    if (PokerCanvas.level == 5) {
                        seatCountInit = 6;
                        seatCount = 6;
                        tableWidth = 276;
                        tableRightX = 259;
                        tableInnerWidth = 242;
                    } else {
                        seatCountInit = 10;
                        seatCount = 10;
                        tableWidth = 500;
                        tableRightX = 483;
                        tableInnerWidth = 466;
                    }
                    seats = new Player2[seatCount];
                    seats[0] = player;
                    seats[0].handsWon = 0;
                    byte[] opponents = new byte[seatCount - 1];
                    byte[] groupCounts;
                    // How many opponents each of the three character groups supplies: all from
                    // group 0 at levels 0 and 1, from group 1 at levels 2 and 3, and from group 2
                    // from level 4 up.
                    if (PokerCanvas.level == 0) {
                        groupCounts = new byte[]{(byte) (seatCount - 1), 0, 0};
                    } else if (PokerCanvas.level == 1) {
                        groupCounts = new byte[]{(byte) (seatCount - 1), 0, 0};
                    } else if (PokerCanvas.level == 2) {
                        groupCounts = new byte[]{0, (byte) (seatCount - 1), 0};
                    } else if (PokerCanvas.level == 3) {
                        groupCounts = new byte[]{0, (byte) (seatCount - 1), 0};
                    } else {
                        groupCounts = new byte[]{0, 0, (byte) (seatCount - 1)};
                    }
                    byte host;
                    int hostGroup = characterGroup(host = levelHosts[PokerCanvas.level]);
                    int hostSlot;
                    // A high-rank host takes seat 1. Any other host sits at opponent slot
                    // seatCount >> 1 (seat 6 of ten, seat 4 of six), and seat 1 gets a strong
                    // character from the host's group.
                    if (isHighRank(host)) {
                        opponents[0] = host;
                        hostSlot = 0;
                        usedCharacters[host] = true;
                    } else {
                        hostSlot = seatCount >> 1;
                        opponents[hostSlot] = host;
                        usedCharacters[host] = true;
                        opponents[0] = pickCharacter(hostGroup, true);
                        groupCounts[hostGroup]--;
                    }
                    // The host's own place comes out of its group's count, after any strong seat-1
                    // pick from the same group.
                    groupCounts[hostGroup]--;
                    int group;
                    // The last seat gets a strong character from a random group that still has
                    // places; this loop needs at least one group above zero.
                    do {
                        group = PokerCanvas.random(groupCounts.length);
                    } while (groupCounts[group] < 1);
                    opponents[seatCount - 2] = pickCharacter(group, true);
                    groupCounts[group]--;
                    int slot = 1;
                    int fillGroup = 0;
                    // The remaining slots fill in group order 0, 1, 2, skipping the host's slot.
                    // Every fixed pick was already taken off the counts, so the free slots and the
                    // remaining counts agree.
                    while (true) {
                        if (groupCounts[fillGroup] > 0) {
                            if (slot == hostSlot) {
                                slot++;
                            }
                            opponents[slot] = pickCharacter(fillGroup, false);
                            groupCounts[fillGroup]--;
                            slot++;
                            continue;
                        }
                        if (++fillGroup >= 3) {
                            // Each seat starts with 100 small blinds of its level, e.g. 100 chips
                            // at level 0; totalStartChips records the table's total.
                            int startChips = betLevels[PokerCanvas.level][0] * 100;
                            totalStartChips = 0;
                            for (int seat = 0; seat != seatCount; seat++) {
                                if (seat > 0) {
                                    seats[seat] = new Player2(opponents[seat - 1], 1, seatX(seat), seatY(seat));
                                }
                                seats[seat].handsWon = 0;
                                seats[seat].chips.amount = startChips;
                                totalStartChips += startChips;
                                seats[seat].chips.refresh();
                            }
                            break setup;
                        }
                    }
                }
                // Reached only on resume: the story panel indexes start empty and the table size
                // follows the loaded seat count.
                leftPanelIndex = -1;
                rightPanelIndex = -1;
                if (seatCount == 10) {
                    tableWidth = 500;
                    tableRightX = 483;
                    tableInnerWidth = 466;
                } else {
                    tableWidth = 276;
                    tableRightX = 259;
                    tableInnerWidth = 242;
                }
            } else {
                // Outside mode 0 the table is always the six-seat size.
                tableWidth = 276;
                tableRightX = 259;
                tableInnerWidth = 242;
                if (!resume) {
                    // Any background up to the highest level reached, capped at the last available
                    // image.
                    backdropIndex = PokerCanvas.random(PokerCanvas.highestLevel + 1);
                    if (backdropIndex >= PokerCanvas.backgrounds.length) {
                        backdropIndex = PokerCanvas.backgrounds.length - 1;
                    }
                    seatCountInit = 6;
                    seatCount = 6;
                    maxChips = 0;
                    seats = new Player2[seatCount];
                    byte[] groupCounts;
                    // Even odds between the group splits 1,2,2 and 2,2,1 for the five opponents.
                    if (PokerCanvas.random(100) < 50) {
                        groupCounts = new byte[]{1, 2, 2};
                    } else {
                        groupCounts = new byte[]{2, 2, 1};
                    }
                    byte[] opponents;
                    (opponents = new byte[seatCount - 1])[0] = pickCharacter(-1, true);
                    groupCounts[characterGroup(opponents[0])]--;
                    int group;
                    do {
                        group = PokerCanvas.random(groupCounts.length);
                    } while (groupCounts[group] < 1);
                    opponents[seatCount - 2] = pickCharacter(group, true);
                    groupCounts[group]--;
                    int slot = 1;
                    int fillGroup = 0;
                    while (true) {
                        if (groupCounts[fillGroup] > 0) {
                            opponents[slot] = pickCharacter(fillGroup, false);
                            groupCounts[fillGroup]--;
                            slot++;
                            continue;
                        }
                        if (++fillGroup >= 3) {
                            seats[0] = new Player2(PokerCanvas.playerName, 0, 0, seatX(0), seatY(0));
                            seats[0].handsWon = 0;
                            for (int seat = 0; seat != seatCount; seat++) {
                                PokerCanvas.debugText = PokerCanvas.debugText + String.valueOf(seat);
                                if (seat > 0) {
                                    seats[seat] = new Player2(opponents[seat - 1], 1, seatX(seat), seatY(seat));
                                }
                                seats[seat].handsWon = 0;
                                seats[seat].chips.amount = 1000;
                                seats[seat].chips.refresh();
                            }
                            PokerCanvas.debugText = "RIECCOMI QUA1234";
                            break;
                        }
                    }
                }
            }
        }
        PokerCanvas.debugText = "RIECCOMI QUA!!!!asdasda";
        if (loadState == 0) {
            board = new Hand(totalCards - handSize);
        }
        // seatCount is taken from the seats array, so a resumed table sizes the per-seat arrays by
        // what was loaded.
        seatCount = seats.length;
        seatMessages = new String[seatCount];
        seatDeadlines = new long[seatCount];
        if (!resume) {
            // A new table starts with every seat playing, no hands played, no play time and seat 0
            // as dealer.
            playerCount = seatCount;
            roundCount = 0;
            playTime = 0L;
            dealerSeat = 0;
            pot = new Bankroll();
            if (PokerCanvas.mode == 0) {
                smallBlind = betLevels[PokerCanvas.level][0];
                bigBlind = betLevels[PokerCanvas.level][1];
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
        firstTurn = false;
        if (!resume && save && canvas.state != 5) {
            PokerCanvas.saveGame();
        }
    }

    /**
     * All three checks below share one rule: the feature flag must be set, mode must not be 0, and
     * canvas.state must not be 5.
     */
    private static boolean isHintAllowed() {
        if (canShowHint && PokerCanvas.mode != 0 && canvas.state != 5) {
            return true;
        }
        return false;
    }

    public static boolean isAutoDeal() {
        if (canSuggest && PokerCanvas.mode != 0 && canvas.state != 5) {
            return true;
        }
        return false;
    }

    private static boolean isAutoPlay() {
        if (autoPlay && PokerCanvas.mode != 0 && canvas.state != 5) {
            return true;
        }
        return false;
    }

    /**
     * A character counts as high rank when the rank table entry for its value is 18 or more, the
     * same boundary pickCharacter uses for strong picks.
     */
    private static boolean isHighRank(int index) {
        if (rankTable[cardValues[index]] < 18) {
            return false;
        }
        return true;
    }

    /**
     * Draws random ids until one is free, inside the rank band ([18, 24) for strong, [0, 18)
     * otherwise) and in the group unless group is -1, then marks it used. If no id qualifies, the
     * loop never ends.
     */
    private static byte pickCharacter(int group, boolean strong) {
        int minRank = 0;
        int maxRank = 18;
        if (strong) {
            minRank = 18;
            maxRank = 24;
        }
        int index;
        byte value;
        do {
            index = PokerCanvas.random(characterCount);
            value = cardValues[index];
        } while (usedCharacters[index] || rankTable[value] >= maxRank || rankTable[value] < minRank
                || group != -1 && characterGroup(index) != group);
        usedCharacters[index] = true;
        return (byte) index;
    }

    /**
     * Ids 0 to 11 form group 0, 12 to 27 group 1, and 28 up group 2.
     */
    public static int characterGroup(int index) {
        if (index < 12) {
            return 0;
        }
        if (index < 28) {
            return 1;
        }
        return 2;
    }

    /**
     * Unseats every seated seat with exactly zero chips and lowers playerCount; vacantSeat ends as
     * the lowest such seat, or -1. Outside mode 0 an opponent's character is freed at once. In
     * mode 0 its flag stays set, so state 13 and paintSeat can still find and show that character.
     */
    private static void removeBrokePlayers() {
        vacantSeat = -1;
        for (int seat = 0; seat != seatCount; seat++) {
            if (seats[seat].seated && seats[seat].chips.amount == 0) {
                if (PokerCanvas.mode != 0 && seat != 0) {
                    usedCharacters[seats[seat].characterId] = false;
                }
                seats[seat].seated = false;
                seats[seat].inHand = false;
                playerCount--;
                if (vacantSeat == -1) {
                    vacantSeat = seat;
                }
            }
        }
    }

    /**
     * Starts a flying card from the table centre toward a seat. Seat 0 only records dealSeat. The
     * start frame is the middle image, tilted up to three frames toward the target side by
     * distance. Example: with tableInnerWidth 466 the thresholds are 155, 93 and 66, so a seat at
     * x 28 seen from 250 (dx 222, to the left) uses the middle frame minus 3.
     */
    private static void focusDealSeat(int seat) {
        dealSeat = seat;
        if (seat == 0) {
            return;
        }
        dealCardY = tableY - 24;
        dealCardX = tableWidth >> 1;
        dealTargetX = seats[dealSeat].posX;
        dealTargetY = seats[dealSeat].posY;
        dealFrame = PokerCanvas.dealCardImages.length >> 1;
        int dx = dealCardX - dealTargetX;
        int direction = 1;
        if (dx > 0) {
            direction = -1;
        }
        int distance;
        if ((distance = Math.abs(dx)) > tableInnerWidth / 3) {
            dealFrame += direction * 3;
        } else if (distance > tableInnerWidth / 5) {
            dealFrame += direction * 2;
        } else if (distance > tableInnerWidth / 7) {
            dealFrame += direction * 1;
        }
        stepDealCard();
    }

    /**
     * Moves the card 12 pixels up per call, while x closes the horizontal gap in proportion to the
     * vertical distance left, so both reach a target above the start together. Example: from (250,
     * 150) toward (28, 90), x changes by 222 * 12 / -60 = -44. Returns true once y has reached the
     * target.
     */
    private static boolean stepDealCard() {
        if (dealCardY != dealTargetY) {
            dealCardX += (dealCardX - dealTargetX) * 12 / (dealTargetY - dealCardY);
            dealCardY -= 12;
        }
        if (dealCardY <= dealTargetY) {
            dealCardY = dealTargetY;
            return true;
        }
        return false;
    }

    /**
     * Draws the top info line chosen by infoMode, and nothing during states 7, 1, 12 and 13 or
     * while hideInfo is set. Mode 1 shows the player's hand rank, with its description if it fits
     * in 84% of the screen. Mode 2 shows the win percentage when above 0. Mode 3 shows pot odds.
     * The bar image goes underneath when it exists.
     */
    private static void paintInfo(Graphics graphics) {
        if (state != 7 && state != 1 && state != 12 && state != 13) {
            if (hideInfo) {
                return;
            }
            String text = null;
            if (infoMode == 1) {
                if (handY < handBaseY && seats[0].inHand) {
                    text = PokerCanvas.texts[69 + seats[0].hand.rank] + " - " + seats[0].hand.description;
                    if (PokerCanvas.smallFont.stringWidth(text) > PokerCanvas.screenWidth * 84 / 100) {
                        text = PokerCanvas.texts[69 + seats[0].hand.rank];
                    }
                }
            } else if (infoMode == 2) {
                if (winPercent > 0) {
                    text = PokerCanvas.texts[129] + " - " + winPercent + "%";
                }
            } else if (infoMode == 3) {
                if (seats[0].handInvested > 0) {
                    // Integer ratio of the pot to what the player has put in this hand, e.g. a pot
                    // of 300 against 50 gives 6 : 1.
                    int ratio = pot.amount / seats[0].handInvested;
                    text = PokerCanvas.texts[128] + " - " + ratio + " : 1";
                } else {
                    text = PokerCanvas.texts[128] + " - 0 : 0";
                }
            }
            if (text != null) {
                if (PokerCanvas.infoBarImage != null) {
                    graphics.drawImage(PokerCanvas.infoBarImage, PokerCanvas.centerX, 0, 17);
                    PokerCanvas.smallFont.drawString(graphics, text, PokerCanvas.centerX, 2, 17);
                    return;
                }
                PokerCanvas.smallFont.drawString(graphics, text, PokerCanvas.centerX, 2, 17);
                return;
            }
            if (PokerCanvas.infoBarImage == null) {
                return;
            }
            graphics.drawImage(PokerCanvas.infoBarImage, PokerCanvas.centerX, 0, 17);
        }
    }

    /**
     * Draws the sliding banner, either from three tiled images or from one image at bannerX.
     */
    private static void paintBanner(Graphics graphics) {
        if (PokerCanvas.bannerImage != null || PokerCanvas.bannerLeftImage != null) {
            if (PokerCanvas.bannerLeftImage != null) {
                int width = PokerCanvas.bannerLeftImage.getWidth();
                int x;
                // The left cap is anchored by its right edge at bannerX plus its width, so it
                // begins at bannerX. Ten middle tiles follow, each drawn only when its anchor x is
                // positive, and the right cap closes after the last tile.
                if ((x = bannerX + width) > 0) {
                    graphics.drawImage(PokerCanvas.bannerLeftImage, x, 5, 24);
                }
                int middleWidth = PokerCanvas.bannerMiddleImage.getWidth();
                int tileX = x + middleWidth;
                for (int tile = 0; tile != 10; tile++) {
                    if (tileX > 0) {
                        graphics.drawImage(PokerCanvas.bannerMiddleImage, tileX, 5, 24);
                    }
                    tileX += middleWidth;
                }
                graphics.drawImage(PokerCanvas.bannerRightImage, tileX - middleWidth, 5, 20);
            } else {
                graphics.drawImage(PokerCanvas.bannerImage, bannerX, 5, 20);
            }
            // Text appears only once the banner has fully slid in; a subtitle splits it into two
            // lines.
            if (bannerX == 0) {
                if (bannerSubtitle == null) {
                    PokerCanvas.smallFont.drawString(graphics, bannerTitle, bannerX + 28, 17, 20);
                    return;
                }
                PokerCanvas.smallFont.drawString(graphics, bannerTitle, bannerX + 28, 13, 20);
                PokerCanvas.smallFont.drawString(graphics, bannerSubtitle, bannerX + 28, 21, 20);
            }
        }
    }

    private static void showBanner(String title) {
        showBanner(title, null);
    }

    /**
     * If a banner is already up, only its text changes and its deadline moves 2400 ms on, with no
     * new slide. Otherwise the banner starts bannerSlideDistance to the left at speed 15.
     */
    private static void showBanner(String title, String subtitle) {
        bannerTitle = title;
        bannerSubtitle = subtitle;
        if (bannerShowing) {
            bannerDeadline = System.currentTimeMillis() + 2400L;
            return;
        }
        bannerShowing = true;
        bannerX = -bannerSlideDistance;
        bannerSpeed = 15;
    }

    /**
     * Slides the banner in with speed rising by 5 per tick to 30, clamps it at x 0, holds it 2400
     * ms, then hides it. Example: with a slide distance of 120, x goes -100, -75, -45, -15 and is
     * then clamped to 0.
     */
    private static void updateBanner() {
        if (!bannerShowing) {
            return;
        }
        if (bannerX < 0) {
            if (bannerSpeed < 30) {
                bannerSpeed += 5;
                if (bannerSpeed > 30) {
                    bannerSpeed = 30;
                }
            }
            bannerX += bannerSpeed;
            if (bannerX >= 0) {
                bannerX = 0;
                bannerDeadline = System.currentTimeMillis() + 2400L;
                return;
            }
        } else if (bannerDeadline < System.currentTimeMillis()) {
            bannerShowing = false;
        }
    }

    /**
     * Respawns one sparkle at a random x and a random height above the screen, up to 82 pixels in
     * the finale and 40 otherwise, with one of three colours at about a third each.
     */
    public static void resetSparkle(int index) {
        PokerCanvas.random(100);
        sparkleX[index] = (short) PokerCanvas.random(PokerCanvas.screenWidth);
        int range;
        if (state == 15) {
            range = 82;
        } else {
            range = 40;
        }
        sparkleY[index] = (short) -PokerCanvas.random(range);
        int roll;
        if ((roll = PokerCanvas.random(100)) < 33) {
            sparkleColor[index] = 16777215;
            return;
        }
        if (roll < 67) {
            sparkleColor[index] = 16776960;
            return;
        }
        sparkleColor[index] = 16755366;
    }

    /**
     * Clears keys, remembers the previous state, resets subState to 0 and runs the one-time setup
     * of the new state. Some setups call setGameState again, so the state on return can differ
     * from newState.
     */
    public final void setGameState(int newState) {
        PokerCanvas.clearKeys();
        previousState = GameScreen.state;
        GameScreen.state = newState;
        subState = 0;
        if (GameScreen.state == 2) {
            if (PokerCanvas.mode == 0) {
                // A career level won adds the player's chips to chipsWon and writes level-specific
                // values into statsBytes; level 0 and levels from 5 up leave statsBytes[3]
                // unchanged.
                if (finishPlace == 1) {
                    chipsWon += seats[0].chips.amount;
                    int record = -1;
                    if (PokerCanvas.level == 1) {
                        record = 0;
                    } else if (PokerCanvas.level == 2) {
                        statsBytes[0] = 0;
                        record = 1;
                    } else if (PokerCanvas.level == 3) {
                        record = 2;
                    } else if (PokerCanvas.level == 4) {
                        statsBytes[1] = 0;
                        record = 3;
                    } else if (PokerCanvas.level == 5) {
                        statsBytes[2] = 0;
                    }
                    if (record != -1) {
                        statsBytes[3] = (byte) record;
                    }
                }
                // A new highest level is saved in the settings straight away.
                if (PokerCanvas.level > PokerCanvas.highestLevel) {
                    PokerCanvas.highestLevel = PokerCanvas.level;
                    canvas.saveSettings();
                }
            }
        } else if (GameScreen.state == 16) {
            // Split-pot payout starts with the first winner in the list.
            payoutIndex = 0;
            currentSeat = GameScreen.winners[payoutIndex];
            focusSeat(currentSeat);
        } else if (GameScreen.state == 15) {
            // In the finale the player's seat takes the middle seat's position, the view snaps to
            // the left end, 82 sparkles are scattered above the screen and sound 6 plays.
            inFinale = true;
            seats[0].posX = seatX(seatCount >> 1);
            seats[0].posY = seatY(seatCount >> 1);
            snapScroll(0);
            PokerCanvas.startTimer(1000);
            sparkleX = new short[82];
            sparkleY = new short[82];
            sparkleColor = new int[82];
            for (int index = 0; index != 82; index++) {
                resetSparkle(index);
            }
            canvas.playSound(6);
        } else if (GameScreen.state == 14) {
            // Both strip rows start one strip off the left edge. The previous level's panel index
            // moves to the left slot, and the current level takes the right slot.
            topStripX = -stripWidth;
            bottomStripX = -stripWidth;
            topStripSpeed = 20;
            bottomStripSpeed = 20;
            leftPanelIndex = rightPanelIndex;
            rightPanelIndex = PokerCanvas.level;
            // Past level 5 there is no story: the bottom row starts at the right edge and the
            // finale begins at once.
            if (PokerCanvas.level > 5) {
                bottomStripX = PokerCanvas.screenWidth;
                rightPanelIndex = PokerCanvas.random(2);
                PokerCanvas.newTablePending = false;
                setGameState(15);
                return;
            }
            PokerCanvas.startTimer(1000);
            boolean showPrevious = true;
            // An eliminated player gets message 242; otherwise the message is 235 plus the level.
            if (PokerCanvas.eliminated) {
                infoMsg = 242;
                showPrevious = false;
            } else {
                infoMsg = 235 + PokerCanvas.level;
                if (PokerCanvas.level == 0) {
                    showPrevious = false;
                }
            }
            // The previous host's panel appears only when the player was not eliminated, the level
            // is above 0 and a previous panel exists; otherwise sub-states 0 and 1 are skipped.
            if (showPrevious && leftPanelIndex != -1) {
                String story = PokerCanvas.texts[147 + leftPanelIndex];
                // The string holds a literal backslash-n pair, not a newline character, between
                // the host name and the story.
                String text = "> " + PokerCanvas.texts[155 + levelHosts[leftPanelIndex]] + "\\n \\n" + story;
                panelLeft = new PagedTextView(text, null, dialogWidth, dialogHeight, PokerCanvas.smallFont);
            } else {
                leftPanelIndex = -1;
                subState = 2;
            }
            String story = PokerCanvas.texts[141 + rightPanelIndex];
            String text = "> " + PokerCanvas.texts[155 + levelHosts[rightPanelIndex]] + "\\n \\n" + story;
            panelRight = new PagedTextView(text, null, dialogWidth, dialogHeight, PokerCanvas.smallFont);
            // A pending new table is built here as a fresh one: the flag is still true, so the
            // negation passes false for resume.
            if (PokerCanvas.newTablePending && !PokerCanvas.eliminated) {
                setupTable(!PokerCanvas.newTablePending);
                PokerCanvas.newTablePending = false;
            }
            panelCenter = new PagedTextView(PokerCanvas.texts[infoMsg], null, PokerCanvas.screenWidth - 10,
                    PokerCanvas.screenHeight, PokerCanvas.smallFont);
            // A resumed career jumps straight to sub-state 7 and its key prompt to start the hand.
            if (PokerCanvas.resumePending) {
                subState = 7;
                PokerCanvas.resumePending = false;
            }
        } else if (GameScreen.state == 13) {
            // Scrolls to the vacated seat and builds its message from texts[195] plus the
            // character id.
            startScroll(seats[vacantSeat].posX);
            String text = PokerCanvas.texts[195 + seats[vacantSeat].characterId];
            messageBox = new PagedTextView(text, null, PokerCanvas.screenWidth - 8, PokerCanvas.screenHeight,
                    PokerCanvas.smallFont);
            PokerCanvas.startTimer(800);
        }
        if (GameScreen.state == 12) {
            boolean strong = false;
            // A newcomer for seat 1 or the last seat is strong, matching the strong ends
            // setupTable creates.
            if (vacantSeat == 1 || vacantSeat == seatCount - 1) {
                strong = true;
            }
            newCharacterId = pickCharacter(-1, strong);
            startScroll(seatX(vacantSeat));
            showBanner(PokerCanvas.texts[131], PokerCanvas.texts[155 + newCharacterId]);
            PokerCanvas.startTimer(1500);
        }
        if (GameScreen.state == 11) {
            // Banner with the new blind amounts; the return skips the remaining setup checks.
            showBanner(PokerCanvas.texts[246], "$" + smallBlind + ", $" + bigBlind);
            PokerCanvas.startTimer(4000);
            return;
        }
        if (GameScreen.state == 10) {
            // The slider opens at the minimum raise, the call amount plus raiseStep, kept within
            // the chips by clampBet.
            sliderValue = currentBet - seats[0].roundBet + raiseStep;
            sliderValue = clampBet(sliderValue);
        }
        if (GameScreen.state == 1) {
            buttonIndex = 0;
            // Both hole cards of every seated seat come from the deck here; the flying-card
            // animation in update only shows the deal.
            for (int seat = 0; seat != seatCount; seat++) {
                if (seats[seat].seated) {
                    seats[seat].hand.addCard(deck.deal());
                    seats[seat].hand.addCard(deck.deal());
                }
            }
            dealRounds = 0;
            dealSeat = currentSeat = nextSeat(dealerSeat);
            focusSeat(currentSeat);
        }
        if (GameScreen.state == 7) {
            PokerCanvas.startTimer(1000);
            // The first revealer is the first in-hand seat after the dealer; its hand starts as
            // bestHand.
            currentSeat = nextActiveSeat(dealerSeat, dealerSeat);
            focusSeat(currentSeat);
            bestHand = seats[currentSeat].hand;
            if (activeSeatCount == 2) {
                // Return the uncalled part of the larger bet to its owner.
                int highest = 0;
                int highSeat = -1;
                for (int seat = 0; seat != seatCount; seat++) {
                    if (seats[seat].inHand && seats[seat].roundBet > highest) {
                        highest = seats[seat].roundBet;
                        highSeat = seat;
                    }
                }
                for (int seat = 0; seat != seatCount; seat++) {
                    if (seats[seat].inHand && seats[seat].roundBet < highest && seats[highSeat].inHand
                            && seat != highSeat && seats[highSeat].roundBet == highest) {
                        // Only the first seat below the high bet is used. Example: roundBets of
                        // 200 and 120 return 80 to the 200 seat and take 80 out of the pot.
                        // roundBet covers only the current street.
                        int refund = highest - seats[seat].roundBet;
                        seats[highSeat].chips.amount += refund;
                        seats[highSeat].chips.refresh();
                        pot.amount -= refund;
                        pot.refresh();
                        break;
                    }
                }
            }
        }
        if (GameScreen.state == 0) {
            raiseCount = 0;
            if (PokerCanvas.gameSpeed == 0) {
                PokerCanvas.startTimer(2000);
            } else if (PokerCanvas.gameSpeed != 1 && canvas.state != 5) {
                if (PokerCanvas.gameSpeed == 2) {
                    PokerCanvas.startTimer(800);
                }
            } else {
                PokerCanvas.startTimer(1400);
            }
            // Each street after the first resets potTotal, currentBet and every roundBet. The
            // first seat with chips after the dealer acts, and closes the round as lastRaiser.
            if (phase != 0) {
                potTotal = 0;
                currentBet = 0;
                currentSeat = nextSeatWithChips(dealerSeat, -1);
                lastRaiser = currentSeat;
                raiseStep = bigBlind;
                for (int seat = 0; seat != seatCount; seat++) {
                    seats[seat].roundBet = 0;
                }
            } else {
                // Before the board, currentSeat and lastRaiser stay as state 1 set them after the
                // blinds.
                raiseStep = bigBlind;
            }
            seats[currentSeat].startTurn();
            if (currentSeat == 0) {
                refreshButtons();
                autoPlayDeadline = System.currentTimeMillis() + 5000L;
            }
            // Every seat's choice is cleared to -1 and its action count to 0 for the new round.
            for (int seat = 0; seat != seatCount; seat++) {
                seats[seat].chosenAction = -1;
                seats[seat].actionCount = 0;
            }
            focusSeat(currentSeat);
        }
        if (GameScreen.state == 5) {
            // potAverages[phase] is the mean pot at the close of that street, e.g. pots of 300 and
            // 500 give 400.
            potSums[phase] += pot.amount;
            potCounts[phase]++;
            potAverages[phase] = potSums[phase] / potCounts[phase];
            PokerCanvas.startTimer(500);
            phase++;
            // Every seat still in when the first board deal begins counts a seen flop.
            if (phase == 1) {
                for (int seat = 0; seat != seatCount; seat++) {
                    if (seats[seat].inHand) {
                        seats[seat].flopsSeen++;
                    }
                }
            }
        }
        // Every seat still in the hand counts a showdown played, including a sole survivor.
        if (GameScreen.state == 8) {
            for (int seat = 0; seat != seatCount; seat++) {
                if (seats[seat].inHand) {
                    seats[seat].showdownsPlayed++;
                }
            }
            // The winner search starts at the first in-hand seat after the dealer and walks the
            // in-hand seats up to the dealer. A better hand (compareWith returns 1) replaces the
            // list, and an equal one (0) is appended.
            currentSeat = nextActiveSeat(dealerSeat, -1);
            Hand best = seats[currentSeat].hand;
            GameScreen.winners = new byte[1];
            GameScreen.winners[0] = (byte) currentSeat;
            if (activeSeatCount != 1) {
                do {
                    currentSeat = nextActiveSeat(currentSeat, dealerSeat);
                    // The walk stops on the dealer even when the dealer is out of the hand; such a
                    // dealer is not compared.
                    if (currentSeat != dealerSeat || seats[dealerSeat].inHand) {
                        int result;
                        if ((result = seats[currentSeat].hand.compareWith(best)) == 1) {
                            GameScreen.winners = new byte[1];
                            GameScreen.winners[0] = (byte) currentSeat;
                            best = seats[currentSeat].hand;
                        } else if (result == 0) {
                            byte[] previous = GameScreen.winners;
                            GameScreen.winners = new byte[GameScreen.winners.length + 1];
                            for (int index = 0; index != previous.length; index++) {
                                GameScreen.winners[index] = previous[index];
                            }
                            GameScreen.winners[previous.length] = (byte) currentSeat;
                        }
                    }
                } while (currentSeat != dealerSeat);
            }
            sharePerWinner = pot.amount / GameScreen.winners.length;
            if (GameScreen.winners.length == 1) {
                lastWinner = GameScreen.winners[0];
                currentSeat = lastWinner;
            } else {
                currentSeat = GameScreen.winners[0];
            }
            PokerCanvas.startTimer(1000);
            boolean playerWon = false;
            for (int index = 0; index != GameScreen.winners.length; index++) {
                seats[GameScreen.winners[index]].handsWon++;
                // showdownsWon counts only wins decided by the showdown of state 7, not wins
                // because every other seat left.
                if (previousState == 7) {
                    seats[GameScreen.winners[index]].showdownsWon++;
                }
                if (GameScreen.winners[index] == 0) {
                    playerWon = true;
                }
            }
            roundCount++;
            // A single winner is focused with a banner. A player win records the hand once a board
            // exists and returns before any further checks. Several winners go to state 16.
            if (GameScreen.winners.length == 1) {
                focusSeat(currentSeat);
                showBanner(seats[currentSeat].name + " " + PokerCanvas.texts[126] + " " + formatMoney(sharePerWinner));
                if (playerWon) {
                    if (phase >= 1) {
                        canvas.recordHand(0, seats[0].hand);
                    }
                    canvas.playSound(5);
                    return;
                }
            } else {
                setGameState(16);
            }
        }
    }

    /**
     * Resets per-hand data and returns whether the blinds went up. In mode 0, up to 7 times, the
     * blinds double whenever roundCount is a non-zero multiple of 7: level 0's 1 and 2 become 2
     * and 4 after 7 hands, and 4 and 8 after 14. A new shuffled deck and an empty board are made,
     * and the dealer moves on unless keepDealer is set.
     */
    private boolean prepareRound(boolean keepDealer) {
        winPercent = 0;
        boolean blindsRaised = false;
        int blindLevel;
        if (PokerCanvas.mode == 0 && PokerCanvas.blindRaises < 7 && (blindLevel = roundCount / 7) > 0
                && blindLevel * 7 == roundCount) {
            smallBlind <<= 1;
            bigBlind = smallBlind << 1;
            blindsRaised = true;
            PokerCanvas.blindRaises++;
        }
        deck = new Deck(true);
        deck.shuffle();
        if (!keepDealer) {
            dealerSeat = nextSeat(dealerSeat);
        }
        currentSeat = nextSeat(dealerSeat);
        pot.refresh();
        potTotal = pot.amount;
        // Every seated player starts the hand active, with no all-ins.
        activeSeatCount = playerCount;
        allInCount = 0;
        for (int seat = 0; seat != seatCount; seat++) {
            seats[seat].hand.reset();
            seats[seat].roundBet = 0;
            seats[seat].handInvested = 0;
            seatMessages[seat] = null;
            seatDeadlines[seat] = 0L;
            if (seats[seat].seated) {
                seats[seat].inHand = true;
            }
            seats[seat].smallBlind = false;
            seats[seat].bigBlind = false;
        }
        // The seat after the dealer is marked small blind and the next seated seat big blind, the
        // same seats state 1 charges.
        seats[currentSeat].smallBlind = true;
        int next = nextSeat(currentSeat);
        seats[next].bigBlind = true;
        dealtCount = 0;
        // The board gets totalCards - handSize empty card slots, 5 with the default counts, filled
        // later by state 5.
        Pointer[] cards = new Pointer[totalCards - handSize];
        for (int index = 0; index != cards.length; index++) {
            cards[index] = new Pointer();
        }
        board = new Hand(cards, cards.length);
        boardCards = new Pointer[0];
        handY = handBaseY;
        phase = 0;
        return blindsRaised;
    }

    /**
     * Starts a hand. When prepareRound raises the blinds, state 11 shows them first and then calls
     * back with skipPrepare. The hand's timing restarts, a hint seat is drawn, and dealing begins
     * in state 1.
     */
    public final void startHand(boolean keepDealer, boolean skipPrepare) {
        if (!skipPrepare && prepareRound(keepDealer)) {
            setGameState(11);
            return;
        }
        roundTime = 0L;
        roundStart = System.currentTimeMillis();
        // The hint seat is a random seated opponent from 1 to seatCount - 1, so at least one
        // opponent must be seated.
        if (isHintAllowed()) {
            do {
                randomSeat = 1 + PokerCanvas.random(seatCount - 1);
            } while (!seats[randomSeat].seated);
        } else {
            randomSeat = -1;
        }
        setGameState(1);
    }

    /**
     * Writes the table in the order loadTable reads it. The middle block depends on
     * PokerCanvas.mode, and the character flags assume characterCount is set. Seat numbers and
     * counts are written as single bytes, and roundCount, the blinds and maxChips as 16-bit
     * shorts, so they read back unchanged only within the signed ranges of those types.
     */
    public static void saveTable(DataOutputStream stream) {
        try {
            stream.writeByte(currentSeat);
            stream.writeByte(dealerSeat);
            stream.writeByte(seatCount);
            stream.writeByte(seatCountInit);
            stream.writeByte(playerCount);
            stream.writeByte(allInCount);
            stream.writeShort(roundCount);
            stream.writeLong(playTime);
            stream.writeShort(smallBlind);
            stream.writeShort(bigBlind);
            if (PokerCanvas.mode == 1) {
                stream.writeByte(backdropIndex);
                stream.writeShort(maxChips);
            } else {
                stream.writeByte((byte) PokerCanvas.blindRaises);
                stream.writeInt(chipsWon);
                stream.writeInt(totalStartChips);
                stream.writeBoolean(PokerCanvas.resumePending);
                stream.writeByte((byte) statsBytes.length);
                for (int index = 0; index != statsBytes.length; index++) {
                    stream.writeByte(statsBytes[index]);
                }
                stream.writeByte(PokerCanvas.level);
                stream.writeByte((byte) PokerCanvas.careerStatFirst);
                stream.writeByte((byte) PokerCanvas.careerStatSecond);
                stream.writeByte((byte) PokerCanvas.careerStatThird);
                stream.writeByte((byte) PokerCanvas.careerStatFourth);
            }
            for (int index = 0; index != characterCount; index++) {
                stream.writeBoolean(usedCharacters[index]);
            }
            pot.save(stream);
            for (int seat = 0; seat != seatCount; seat++) {
                seats[seat].save(stream);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the layout written by saveTable. PokerCanvas.mode and characterCount must match what
     * was saved, or later fields are read out of place. It rebuilds pot and seats from the stream
     * and takes the player's name from seat 0. On a read error the exception is printed, and the
     * fields read so far keep their new values.
     */
    public static void loadTable(DataInputStream stream) {
        try {
            currentSeat = stream.readByte();
            dealerSeat = stream.readByte();
            seatCount = stream.readByte();
            seatCountInit = stream.readByte();
            playerCount = stream.readByte();
            allInCount = stream.readByte();
            roundCount = stream.readShort();
            playTime = stream.readLong();
            smallBlind = stream.readShort();
            bigBlind = stream.readShort();
            if (PokerCanvas.mode == 1) {
                backdropIndex = stream.readByte();
                maxChips = stream.readShort();
            } else {
                PokerCanvas.blindRaises = stream.readByte();
                chipsWon = stream.readInt();
                totalStartChips = stream.readInt();
                PokerCanvas.resumePending = stream.readBoolean();
                statsBytes = new byte[stream.readByte()];
                for (int index = 0; index != statsBytes.length; index++) {
                    statsBytes[index] = stream.readByte();
                }
                PokerCanvas.level = stream.readByte();
                PokerCanvas.careerStatFirst = stream.readByte();
                PokerCanvas.careerStatSecond = stream.readByte();
                PokerCanvas.careerStatThird = stream.readByte();
                PokerCanvas.careerStatFourth = stream.readByte();
            }
            usedCharacters = new boolean[characterCount];
            for (int index = 0; index != characterCount; index++) {
                usedCharacters[index] = stream.readBoolean();
            }
            pot = new Bankroll();
            pot.load(stream);
            seats = new Player2[seatCount];
            for (int seat = 0; seat != seatCount; seat++) {
                seats[seat] = new Player2();
                seats[seat].load(stream);
            }
            PokerCanvas.playerName = seats[0].name;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws one seat at its table x less offsetX, usually viewLeft: dealer button, revealed cards,
     * turn marker, money or message line, and name. Screen 27 draws detailsPlayer instead.
     * Unseated opponents are hidden, except that in mode 0 during state 13 a seat whose character
     * flag is still set shows its name. Any exception is stored in errorMessage instead of
     * stopping the paint.
     */
    public static void paintSeat(Graphics graphics, int seat, int offsetX) {
        try {
            Player2 player;
            if (PokerCanvas.currentScreen == 27) {
                player = PokerCanvas.detailsPlayer;
            } else if (!(player = seats[seat]).seated && seat != 0) {
                if (PokerCanvas.mode == 0) {
                    if (state != 13) {
                        return;
                    }
                    if (state == 13 && !usedCharacters[player.characterId]) {
                        return;
                    }
                } else if (state == 12 && subState == 0 && seat == vacantSeat) {
                    return;
                }
            }
            int x = player.posX;
            int y = player.posY;
            boolean edgeSeat = seat == 1 || seat == seatCount - 1;
            if (state == 4 || state == 15) {
                return;
            }
            if (!player.seated) {
                if (state == 13) {
                    drawText(graphics, player.name, x - offsetX, y - 23, -1, 17);
                }
                return;
            }
            if (seat == dealerSeat) {
                graphics.drawImage(PokerCanvas.dealerButtonImage, x - offsetX - 19, y + 3, 20);
            }
            Pointer firstCard;
            // Revealed cards are drawn in states 7 and 8 once the first card is visible. In state
            // 8 the seat being announced blinks with blinkPhase until sub-state 2.
            if ((state == 7 || state == 8) && (firstCard = player.hand.getCard(0)) != null && firstCard.visible
                    && (state == 7 || blinkPhase > 0 || state == 8 && (currentSeat != seat || subState > 1))) {
                player.hand.draw(graphics, x - 19 - offsetX, y - 11, true, true);
            }
            boolean highlight = false;
            if (state == 8 && currentSeat != seat) {
                for (int index = 0; index != winners.length; index++) {
                    if (winners[index] == seat) {
                        highlight = true;
                        break;
                    }
                }
            }
            // The marker shows for other winners during payout, and for the current seat while
            // betting, sliding, dealing or revealing.
            if ((currentSeat == seat || highlight)
                    && (state == 10 || state == 0 && subState != 1 || state == 1 || state == 7 && subState < 2)) {
                highlight = true;
            }
            if (highlight) {
                graphics.drawImage(PokerCanvas.turnMarkerImage, x - offsetX, y + 2, 17);
            }
            String text;
            if (!player.seated) {
                text = PokerCanvas.texts[84];
            } else if (!player.inHand && seat != 0 && player.lastAction != 5) {
                text = PokerCanvas.texts[66];
            } else if (seatDeadlines[seat] > System.currentTimeMillis()) {
                text = seatMessages[seat];
            } else {
                text = formatMoney(player.chips.amount);
            }
            // The money line is left out for in-hand seats during showdown and payout.
            if (!player.inHand || state != 7 && state != 8) {
                int anchor = 17;
                int textX = x - offsetX;
                // On the two end seats, text that would cross a table edge is aligned to that
                // edge, at x 1 or tableWidth - 1, instead of centred.
                if (edgeSeat) {
                    int half = PokerCanvas.smallFont.stringWidth(text) >> 1;
                    if (x - half <= 0) {
                        textX = 1 - offsetX;
                        anchor = 20;
                    } else if (x + half >= tableWidth) {
                        textX = tableWidth - 1 - offsetX;
                        anchor = 24;
                    }
                }
                drawText(graphics, text, textX, y - 13, -1, anchor);
            }
            drawText(graphics, player.name, x - offsetX, y - 23, -1, 17);
        } catch (Exception exception) {
            PokerCanvas.errorMessage = exception.getMessage();
        }
    }

    /**
     * With hideInfo, shows one dot per opponent seat at the top, coloured by whether the seat is
     * in the hand. Ten-seat tables add a gap after seats 3 and 6.
     */
    private static void paintSeatDots(Graphics graphics) {
        if (state != 7 && state != 1 && state != 12 && state != 13) {
            int gap = 0;
            if (seatCountInit == 10) {
                gap = 5;
            }
            if (PokerCanvas.infoBarImage != null) {
                graphics.drawImage(PokerCanvas.infoBarImage, PokerCanvas.centerX, 0, 17);
            }
            // The row width is 2 * gap + (n - 1) * 5 + (n - 2) * 5; for ten seats that is 10 + 45
            // + 40 = 95, so the row starts 47 pixels left of centre.
            int x = PokerCanvas.centerX - ((gap << 1) + (seatCountInit - 1) * 5 + (seatCountInit - 2) * 5 >> 1);
            for (int seat = 1; seat != seatCountInit; seat++) {
                int color;
                if (seats[seat].inHand) {
                    color = 16777215;
                } else {
                    color = 16203583;
                }
                graphics.setColor(color);
                graphics.fillRect(x, 4, 5, 5);
                x += 10;
                if (seat == 3 || seat == 6) {
                    x += gap;
                }
            }
        }
    }

    /**
     * Anchor 17 shifts x left by half the text width, 24 by the full width, and any other anchor
     * keeps x as the left edge. Text wholly off screen is skipped, and a background of -1 means no
     * box.
     */
    private static void drawText(Graphics graphics, String text, int x, int y, int background, int anchor) {
        int width = PokerCanvas.smallFont.stringWidth(text);
        if (anchor == 17) {
            x -= width >> 1;
        } else if (anchor == 24) {
            x -= width;
        }
        if (x < PokerCanvas.screenWidth && x + width > 0) {
            if (background != -1) {
                graphics.setColor(background);
                graphics.fillRect(x - 1, y - 1, width + 2, PokerCanvas.fontHeight + 2);
            }
            PokerCanvas.smallFont.drawString(graphics, text, x, y, 20);
        }
    }

    /**
     * Paints the background, the table edges and tiles, the finale title, the deal animation, the
     * visible seats, the board and the pot for the view at viewLeft.
     */
    private static void paintTable(Graphics graphics, int scroll) {
        boolean leftEdge = false;
        boolean rightEdge = false;
        int x;
        // A view within 17 + borderWidth of the left end draws the left cap, one near tableRightX
        // the right cap, and a view spanning the whole table draws both.
        if (viewLeft < 17 + borderWidth) {
            leftEdge = true;
            x = -(borderWidth - (17 + borderWidth - viewLeft));
            if (viewRight > tableRightX - borderWidth) {
                rightEdge = true;
            }
        } else if (viewRight > tableRightX - borderWidth) {
            rightEdge = true;
            x = PokerCanvas.screenWidth - (borderWidth - (tableRightX - viewRight));
        } else {
            x = 0;
        }
        if (backdropIndex > -1) {
            // The background moves at mapNumerator / mapDenominator of the table scroll.
            graphics.drawImage(PokerCanvas.backgrounds[backdropIndex], viewLeft * mapNumerator / mapDenominator, -30, 20);
        } else {
            graphics.setColor(2823256);
            graphics.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
        }
        if (leftEdge && rightEdge) {
            graphics.drawImage(PokerCanvas.tableLeftImage, x, 90, 20);
            int tileX = x + (-1 + borderWidth + tileWidth);
            int endX = PokerCanvas.screenWidth - (viewRight - (tableRightX - borderWidth));
            for (; tileX < endX; tileX += tileWidth) {
                graphics.drawImage(PokerCanvas.tableTileImage, tileX, 90, 24);
            }
            graphics.drawImage(PokerCanvas.tableTileImage, endX, 90, 24);
            graphics.drawImage(PokerCanvas.tableRightImage, endX, 90, 20);
        } else if (rightEdge) {
            graphics.drawImage(PokerCanvas.tableRightImage, x, 90, 20);
            for (; x > 0; x -= tileWidth) {
                graphics.drawImage(PokerCanvas.tableTileImage, x, 90, 24);
            }
        } else {
            if (leftEdge) {
                graphics.drawImage(PokerCanvas.tableLeftImage, x, 90, 20);
                x += -1 + borderWidth;
            }
            for (; x < PokerCanvas.screenWidth; x += tileWidth) {
                graphics.drawImage(PokerCanvas.tableTileImage, x, 90, 20);
            }
        }
        // On a short table in the finale, the player's name is drawn at the table middle between
        // two decorations.
        if (seatCount < 10 && state == 15) {
            int middleX = (tableWidth >> 1) - viewLeft;
            int middleY = 103 + (PokerCanvas.logoImage.getHeight() >> 1);
            PokerCanvas.largeFont.drawString(graphics, PokerCanvas.playerName, middleX, middleY, 3);
            if (PokerCanvas.finaleImage != null) {
                graphics.drawImage(PokerCanvas.finaleImage, middleX - PokerCanvas.screenWidth * 3 / 10, middleY, 3);
            } else {
                graphics.drawImage(PokerCanvas.decorImages[2], middleX - PokerCanvas.screenWidth * 3 / 10, middleY, 3);
            }
            graphics.drawImage(PokerCanvas.decorImages[2], middleX + PokerCanvas.screenWidth * 3 / 10, middleY, 3);
        }
        // During the deal, the flying card shows while the animation runs, and a card image always
        // marks the deck at the table centre.
        if (state == 1) {
            if (dealRounds < 2 && subState > 0) {
                graphics.drawImage(PokerCanvas.dealCardImages[dealFrame], dealCardX - viewLeft, dealCardY, 17);
            }
            graphics.drawImage(PokerCanvas.dealCardImages[PokerCanvas.dealCardImages.length >> 1],
                    (tableWidth >> 1) - viewLeft, tableY - 24, 17);
        } else if (state == 15) {
            paintSeat(graphics, 0, viewLeft);
            return;
        }
        int previousX = -1;
        int nextX = -1;
        // Seats outside the view are skipped, but an off-screen seat whose neighbour toward the
        // view is on screen is still drawn, so overhanging text shows at the edges.
        for (int seat = 1; seat < seatCount; seat++) {
            int seatPos;
            if ((seatPos = seatX(seat)) < viewLeft || seatPos > viewRight) {
                if (seat > 1) {
                    previousX = seatX(seat - 1);
                }
                if (seat < seatCount - 1) {
                    nextX = seatX(seat + 1);
                }
                if (seatPos > viewRight) {
                    if (previousX >= viewRight) {
                        break;
                    }
                } else if (seatPos < viewLeft && nextX <= viewLeft) {
                    continue;
                }
            }
            paintSeat(graphics, seat, viewLeft);
        }
        if (state != 11 && state != 13 && state != 12) {
            // The board keeps its screen-centred place unless that would push it past a margin of
            // 17 + two thirds of borderWidth from either table end.
            int boardX = viewLeft + boardLeftX;
            int margin = 17 + borderWidth * 2 / 3;
            int drawX;
            if (boardX < margin) {
                drawX = margin - viewLeft;
            } else if (boardX + 99 > tableWidth - margin) {
                drawX = boardX - (boardX + 99 - (tableWidth - margin)) - viewLeft;
            } else {
                drawX = boardLeftX;
            }
            int boardRight = board.draw(graphics, drawX, 116, true, false);
            int anchor;
            // With no board card visible, the pot is centred on screen. Otherwise it is
            // right-aligned 2 pixels left of the board, or left-aligned after the x board.draw
            // returns when that spot falls in the left quarter of the screen.
            if (!board.getCard(0).visible) {
                drawX = PokerCanvas.centerX;
                anchor = 17;
            } else {
                drawX -= 2;
                if (drawX < PokerCanvas.screenWidth >> 2) {
                    drawX = boardRight + 2;
                    anchor = 20;
                } else {
                    anchor = 24;
                }
            }
            if (pot.amount > 0) {
                drawText(graphics, formatMoney(pot.amount), drawX, 128, -1, anchor);
            }
        }
    }

    /**
     * Each sparkle is drawn as a vertical dash, a horizontal dash or a cross picked at random per
     * frame, and falls 10 pixels per frame. In the finale, below y 90 it respawns with a 35%
     * chance or at the limit. Elsewhere it respawns with a 10% chance or at the limit.
     */
    public final void paintSparkles(Graphics graphics) {
        int limitY;
        if (state == 15) {
            limitY = PokerCanvas.screenHeight * 5 / 6;
        } else {
            limitY = PokerCanvas.screenHeight - 23;
        }
        for (int index = 0; index != 82; index++) {
            graphics.setColor(sparkleColor[index]);
            int roll;
            if ((roll = PokerCanvas.random(100)) < 50) {
                graphics.fillRect(sparkleX[index], sparkleY[index] - 1, 1, 3);
            } else if (roll > 80) {
                graphics.setColor(16777215);
                graphics.fillRect(sparkleX[index], sparkleY[index] - 2, 1, 5);
                graphics.fillRect(sparkleX[index] - 2, sparkleY[index], 5, 1);
            } else {
                graphics.fillRect(sparkleX[index] - 1, sparkleY[index], 3, 1);
            }
            boolean moving = true;
            if (state == 15) {
                if (sparkleY[index] > 90 && (PokerCanvas.random(100) < 35 || sparkleY[index] >= limitY)) {
                    resetSparkle(index);
                    moving = false;
                }
            } else if (PokerCanvas.random(100) < 10 || sparkleY[index] >= limitY) {
                resetSparkle(index);
                moving = false;
            }
            if (moving) {
                sparkleY[index] += 10;
            }
        }
    }

    /**
     * Paints the whole screen for the current state: the finale, the story screens, or the table
     * with the player's chips, cards and betting controls.
     */
    public final void paint(Graphics graphics) {
        if (state == 15) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
            paintTable(graphics, scrollPos);
            if (subState != 0) {
                paintSparkles(graphics);
                graphics.drawImage(PokerCanvas.softkeyIcons[0], PokerCanvas.screenWidth - 1, bottomBarY, 40);
            }
            return;
        }
        if (state == 14) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
            // The top row is drawn from topStripX leftwards and the bottom row from bottomStripX
            // rightwards, stepping the image index by 2 each strip just as update wraps them, with
            // the level text on a band between.
            if (subState == 8) {
                int topX = GameScreen.topStripX;
                int topIndex = GameScreen.leftPanelIndex;
                do {
                    graphics.drawImage(PokerCanvas.stripImages[topIndex], topX, 0, 20);
                    topX -= stripWidth;
                    topIndex -= 2;
                    if (topIndex < 0) {
                        topIndex = 5;
                    }
                } while (topX + stripWidth > 0);
                int bottomX = GameScreen.bottomStripX;
                int bottomIndex = GameScreen.rightPanelIndex;
                do {
                    graphics.drawImage(PokerCanvas.stripImages[bottomIndex], bottomX, PokerCanvas.screenHeight, 36);
                    bottomX += stripWidth;
                    bottomIndex += 2;
                    if (bottomIndex > 5) {
                        bottomIndex = 0;
                    }
                } while (bottomX < PokerCanvas.screenWidth);
                int middleY = PokerCanvas.centerY;
                graphics.setColor(16777215);
                graphics.fillRect(0, frameY, PokerCanvas.screenWidth, PokerCanvas.screenHeight - (frameY << 1));
                PokerCanvas.largeFont.drawString(graphics, PokerCanvas.menuTexts[42], PokerCanvas.centerX, middleY - 2, 33);
                PokerCanvas.largeFont.drawString(graphics, PokerCanvas.menuTexts[43], PokerCanvas.centerX, middleY, 17);
                return;
            }
            if (subState < 2) {
                int x;
                if (rightAlignFlags[GameScreen.leftPanelIndex]) {
                    x = PokerCanvas.screenWidth - (5 + dialogWidth);
                } else {
                    if (PokerCanvas.portraitImages != null) {
                        PokerCanvas.portraitImages[GameScreen.leftPanelIndex].getWidth();
                    }
                    x = 5;
                }
                if (subState == 1) {
                    panelLeft.paint(graphics, x, 5);
                }
            } else if (subState == 3) {
                panelCenter.paint(graphics, 5, 5);
                if (PokerCanvas.eliminated) {
                    graphics.drawImage(PokerCanvas.softkeyIcons[0], PokerCanvas.screenWidth, PokerCanvas.screenHeight, 40);
                }
            } else {
                if (subState > 4) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 39, PokerCanvas.screenWidth, 47);
                    String title;
                    // Levels 0 to 3 show a numbered title, level 4 and higher levels their own
                    // titles.
                    if (PokerCanvas.level < 4) {
                        title = PokerCanvas.menuTexts[41] + " " + (PokerCanvas.level + 1);
                    } else if (PokerCanvas.level == 4) {
                        title = PokerCanvas.menuTexts[39];
                    } else {
                        title = PokerCanvas.menuTexts[40];
                    }
                    PokerCanvas.largeFont.drawString(graphics, title, PokerCanvas.centerX, 60, 33);
                    PokerCanvas.largeFont.drawString(graphics, PokerCanvas.menuTexts[32 + PokerCanvas.level],
                            PokerCanvas.centerX, 62, 17);
                }
                if (subState > 5) {
                    int x;
                    if (rightAlignFlags[GameScreen.rightPanelIndex]) {
                        x = PokerCanvas.screenWidth - (5 + dialogWidth);
                    } else {
                        x = 5;
                    }
                    panelRight.paint(graphics, x, 91);
                }
                if (subState == 7) {
                    boolean showBack = true;
                    // The back softkey is hidden past level 5, and at level 4 when the player did
                    // not finish first.
                    if (PokerCanvas.level >= 4) {
                        if (PokerCanvas.level > 5) {
                            showBack = false;
                        } else if (PokerCanvas.level == 4 && finishPlace > 1) {
                            showBack = false;
                        }
                    }
                    if (showBack) {
                        graphics.drawImage(PokerCanvas.softkeyIcons[2], 0, PokerCanvas.screenHeight, 36);
                    }
                }
            }
            if (subState == 7 || subState == 1 || subState == 3) {
                graphics.drawImage(PokerCanvas.softkeyIcons[0], PokerCanvas.screenWidth, PokerCanvas.screenHeight, 40);
            }
            return;
        }
        if (state == 1 && !PokerCanvas.resourcesLoaded) {
            return;
        }
        boolean showMessage = state == 13 && subState == 1;
        graphics.setColor(0);
        graphics.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
        paintTable(graphics, scrollPos);
        drawText(graphics, formatMoney(seats[0].chips.amount), 8, chipsY, -1, 20);
        seats[0].chips.draw(graphics, false, chipStackX, chipStackY, true);
        if (isAutoPlay() && (state == 0 || state == 10) && currentSeat == 0) {
            // Whole seconds left, rounded up: 4300 ms shows 5, and an expired deadline shows 0.
            int seconds = (int) (autoPlayDeadline - System.currentTimeMillis()) / 1000;
            if (++seconds < 0) {
                seconds = 0;
            }
            drawText(graphics, PokerCanvas.texts[140] + " " + seconds, 8, timerY, -1, 20);
        }
        // Only one top strip is drawn: the banner first, then the seat dots when info is hidden,
        // then the info line.
        if (bannerShowing) {
            paintBanner(graphics);
        } else if (hideInfo) {
            paintSeatDots(graphics);
        } else if (infoMode > 0) {
            paintInfo(graphics);
        }
        if (dealerSeat == 0) {
            graphics.drawImage(PokerCanvas.dealerButtonImage, 54, dealerButtonY, 20);
        }
        if (seats[0].inHand) {
            if (handY < handBaseY) {
                seats[0].hand.draw(graphics, 68, handY, true, true);
                graphics.drawImage(PokerCanvas.handOverlayImage, 101, handY + 10, 20);
            }
        } else if (handY < handBaseY) {
            handY += 5;
            seats[0].hand.draw(graphics, 68, handY, true, true);
            graphics.drawImage(PokerCanvas.handOverlayImage, 101, handY + 10, 20);
        }
        if (PokerCanvas.bottomBarImage != null) {
            graphics.drawImage(PokerCanvas.bottomBarImage, PokerCanvas.centerX, PokerCanvas.screenHeight, 33);
        }
        // The selected button label is centred with an arrow on each side that has another button;
        // a null label blocks the right arrow.
        if (state == 0 && currentSeat == 0) {
            boolean canLeft = false;
            boolean canRight = false;
            PokerCanvas.smallFont.drawString(graphics, buttonLabels[buttonIndex], PokerCanvas.centerX, betTextY, 17);
            int half = PokerCanvas.smallFont.stringWidth(buttonLabels[buttonIndex]) >> 1;
            if (buttonIndex > 0) {
                canLeft = true;
            }
            if (buttonIndex < buttonLabels.length - 1 && buttonLabels[buttonIndex + 1] != null) {
                canRight = true;
            }
            int arrowWidth = PokerCanvas.leftArrowImage.getWidth();
            if (canLeft) {
                graphics.drawImage(PokerCanvas.leftArrowImage, PokerCanvas.centerX - (half + arrowWidth), betArrowY, 24);
            }
            if (canRight) {
                graphics.drawImage(PokerCanvas.rightArrowImage, PokerCanvas.centerX + (half + arrowWidth), betArrowY, 20);
            }
        } else if (state == 10) {
            boolean canLeft = false;
            boolean canRight = false;
            String text = formatMoney(sliderValue);
            PokerCanvas.smallFont.drawString(graphics, text, PokerCanvas.centerX, betTextY, 17);
            int half = PokerCanvas.smallFont.stringWidth(text) >> 1;
            // Each arrow appears only if a step in its direction would change the clamped amount.
            if (clampBet(sliderValue - raiseStep) < sliderValue) {
                canLeft = true;
            }
            if (clampBet(sliderValue + raiseStep) > sliderValue) {
                canRight = true;
            }
            int arrowWidth = PokerCanvas.leftArrowImage.getWidth();
            graphics.setColor(0);
            graphics.fillRect(0, PokerCanvas.screenHeight - 5, 12, 5);
            graphics.fillRect(PokerCanvas.screenWidth - 12, PokerCanvas.screenHeight - 5, 12, 5);
            graphics.drawImage(PokerCanvas.softkeyIcons[2], 1, bottomArrowY, 36);
            graphics.drawImage(PokerCanvas.softkeyIcons[0], PokerCanvas.screenWidth - 1, bottomArrowY, 40);
            if (canLeft) {
                graphics.drawImage(PokerCanvas.leftArrowImage, PokerCanvas.centerX - (half + arrowWidth), betArrowY, 24);
            }
            if (canRight) {
                graphics.drawImage(PokerCanvas.rightArrowImage, PokerCanvas.centerX + (half + arrowWidth), betArrowY, 20);
            }
        } else if (canvas.state != 5) {
            PokerCanvas.smallFont.drawString(graphics, PokerCanvas.texts[42], PokerCanvas.screenWidth - 13, betTextY, 24);
            if (!seats[0].inHand && (state == 0 || state == 5)) {
                PokerCanvas.smallFont.drawString(graphics, PokerCanvas.texts[130], 13, betTextY, 20);
            }
        }
        if (showMessage) {
            messageBox.paint(graphics, 4, 4, 0);
        }
    }
}
