/*
 * Tests the betting rules and the payout by driving the static table state on CardTable and its
 * seats directly, with no screen or key input except in the bet-entry tests. The helpers either
 * make one seat act as the player's seat does or build a finished hand from card strings. The
 * tests then check chips, pot, current bet, action plans and winners. Rules.runTo advances the
 * game to a given phase and step.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The betting rules and the pot going to the best hand (CardTable, Segment). Action codes as in
 * Segment.actionPlan: 0 bet, 1 check, 2 fold, 3 call, 4 raise, 6 none.
 */
public class BettingTest {

    /**
     * Runs before every test. The tests read and write CardTable's static fields, so each one
     * depends on this to begin from a new table.
     */
    @Before
    public void setUp() throws Exception {
        Rules.setUp();
        Rules.newTable();
    }

    private static Segment seat(int index) {
        return CardTable.seats[index];
    }

    private static int chips(int index) {
        return seat(index).chips.amount;
    }

    /** The seat carries out an action as the player's seat does, with amount as the bet entry's. */
    private static void act(int index, int action, int amount) {
        // activeSeat is set before takeTurn, and kind 0 makes the seat act as the player's. The
        // amount matters only for a bet or raise: calls and folds pass 0, and the chips they move
        // come from the current bet.
        CardTable.activeSeat = index;
        seat(index).kind = 0;
        seat(index).pendingAction = (byte) action;
        Rules.game.betAmount = amount;
        seat(index).takeTurn(index);
    }

    /**
     * The hand after the river's betting: the seats still in (as digits) and each seat's hole
     * cards, evaluated on the board while it was in.
     */
    private static void afterTheRiver(String board, String live, String... holes) {
        // startHand begins the hand, and the board and hole cards set afterwards replace what it
        // dealt. remainingSeats is the number of digits, so "135" gives 3 seats still in. The
        // contains test reads single digits, so seats past 9 could not be named.
        Rules.game.startHand(true, false);
        CardTable.board = new Widget(Rules.cards(board), 5);
        CardTable.remainingSeats = live.length();
        for (int i = 0; i != holes.length; i++) {
            seat(i).hand = Rules.hand(holes[i], board);
            seat(i).inHand = live.contains("" + i);
        }
        // 3 marks the board as dealt through the river; ComputerPlayerTest uses 1 for the flop.
        CardTable.dealtRounds = 3;
    }

    /** The hand after the river's betting, with the pot, taken straight to the payout. */
    private static void river(String board, int pot, String live, String... holes) {
        afterTheRiver(board, live, holes);
        // The pot is set directly, so none of the seats' chips went into it and each stack stays
        // 1000 unless it wins.
        CardTable.pot.setAmount(pot);
        CardTable.computeOdds(false);
        Rules.game.setPhase(8);
        // paid out when the next hand starts
        Rules.runTo(1, 0);
    }

    @Test
    public void theButtonMovesOnAndTheNextTwoSeatsAtTheTablePostTheBlinds() {
        // The dealer wraps from 5 to 0, and empty seat 1 is skipped, so seats 2 and 3 post 25 and
        // 50 and seat 4 acts first. Five seated players take 10 cards, leaving 42 in the deck, and
        // the pot is 25 + 50 = 75.
        CardTable.dealerSeat = 5;
        seat(1).seated = false;
        seat(1).inHand = false;
        CardTable.playerCount = 5;
        Rules.game.startHand(false, false);
        Rules.runTo(0, 0);
        assertEquals(0, CardTable.dealerSeat);
        assertEquals(0, seat(1).hand.size);
        assertEquals(2, seat(0).hand.size);
        assertEquals(52 - 10, CardTable.deckObj.count);
        assertEquals(1000 - 25, chips(2));
        assertEquals(1000 - 50, chips(3));
        assertEquals(75, CardTable.pot.amount);
        assertEquals(50, CardTable.currentBet);
        assertEquals(4, CardTable.activeSeat);
    }

    @Test
    public void theActionsOfferedFollowWhatIsToCall() {
        // With the default dealer, seat 1 is the small blind, seat 2 the big blind and seat 3 the
        // first to act, facing 50. Each plan has three entries, and 6 fills the slot when no raise
        // is allowed.
        Rules.game.startHand(true, false);
        Rules.runTo(0, 0);
        Segment opener = seat(3);
        opener.buildActionPlan();
        assertArrayEquals("fold, call, raise", new byte[] {2, 3, 4}, Segment.actionPlan);
        seat(2).buildActionPlan();
        assertArrayEquals("the big blind: fold, check, raise", new byte[] {2, 1, 4}, Segment.actionPlan);
        opener.chips.setAmount(50);
        opener.buildActionPlan();
        assertArrayEquals("calling takes every chip: no raise", new byte[] {2, 3, 6}, Segment.actionPlan);
        opener.chips.setAmount(1000);
        CardTable.allInCount = CardTable.remainingSeats - 1;
        opener.buildActionPlan();
        assertArrayEquals("everyone else is all in: no raise", new byte[] {2, 3, 6}, Segment.actionPlan);
        CardTable.allInCount = 0;
        CardTable.raiseCount = 3;
        opener.buildActionPlan();
        assertArrayEquals("three raises made: no more", new byte[] {2, 3, 6}, Segment.actionPlan);
        CardTable.totalBet = 0;
        CardTable.currentBet = 0;
        opener.buildActionPlan();
        assertArrayEquals("nothing bet: fold, check, bet", new byte[] {2, 1, 0}, Segment.actionPlan);
    }

    @Test
    public void raisingCallingAndFoldingMoveTheChipsTheyShould() {
        // Raising to 150 costs seat 3 150 chips, making the pot 225. The small blind then pays 125
        // more to reach 150, and the big blind's fold leaves 5 seats in. Seat 4 has only 60, so
        // its call is all in: the pot becomes 410 and the current bet stays 150.
        Rules.game.startHand(true, false);
        Rules.runTo(0, 0);
        act(3, 4, 150);
        assertEquals("the raise includes the call", 1000 - 150, chips(3));
        assertEquals(150, CardTable.currentBet);
        assertEquals(75 + 150, CardTable.pot.amount);
        assertEquals(1, CardTable.raiseCount);
        assertEquals("betting goes round to the raiser", 3, CardTable.lastRaiser);
        act(1, 3, 0);
        assertEquals("the small blind's 25 counts toward the call", 1000 - 150, chips(1));
        assertEquals(150, CardTable.currentBet);
        assertEquals(3, CardTable.lastRaiser);
        act(2, 2, 0);
        assertEquals(1000 - 50, chips(2));
        assertFalse(seat(2).inHand);
        assertEquals(5, CardTable.remainingSeats);
        seat(4).chips.setAmount(60);
        act(4, 3, 0);
        assertEquals("a short stack calls all in", 0, chips(4));
        assertEquals(1, CardTable.allInCount);
        assertEquals(75 + 150 + 125 + 60, CardTable.pot.amount);
        assertEquals(150, CardTable.currentBet);
    }

    /** The player's bet entry (phase 10) after the blinds, the call being 50. */
    private static void betEntry() {
        // With the default dealer, seat 0 acts after the blinds and faces a call of 50 with a step
        // of 50, so the entry opens at 100.
        Rules.game.startHand(true, false);
        Rules.runTo(0, 0);
        CardTable.activeSeat = 0;
        seat(0).buildActionPlan();
        Rules.game.setPhase(10);
    }

    private static void frame() {
        // The keys are cleared after each frame, so a key set by a test acts for one frame only.
        Rules.game.updateFrame();
        MainCanvas.resetKeyState();
    }

    @Test
    public void theBetEntryRunsFromTheMinimumRaiseToTheStackOrThePotLimit() {
        // The entry's lower bound is 100 and its upper bound is the 1000 stack. # jumps to the
        // upper bound. With the pot limit on, the bound is 2 × (50 call + 75 pot) = 250.
        betEntry();
        assertEquals("the call and one step", 100, Rules.game.betAmount);
        MainCanvas.keyLeft = true;
        frame();
        assertEquals("no less", 100, Rules.game.betAmount);
        MainCanvas.keyHash = true;
        frame();
        assertEquals("all in", 1000, Rules.game.betAmount);
        MainCanvas.keyRight = true;
        frame();
        assertEquals("no more", 1000, Rules.game.betAmount);
        CardTable.potLimitEnabled = true;
        MainCanvas.keyHash = true;
        frame();
        CardTable.potLimitEnabled = false;
        assertEquals("pot limit: twice the call and the pot", 250, Rules.game.betAmount);
    }

    @Test
    public void aStepPastEitherEndOfTheBetEntryIsClampedBack() {
        betEntry();
        // 50 is one step below the minimum of 100 and is raised back to it. 1050 is one step past
        // the 1000 stack and is cut back to it.
        assertEquals(100, Rules.game.clampBet(100 - 50));
        Rules.game.betAmount = 1000;
        assertEquals(1000, Rules.game.clampBet(1000 + 50));
    }

    @Test
    public void theLastSeatLeftWinsThePotWithoutAShowdown() {
        // With these blinds, seat 0 posts 25 and seat 1 posts 50, as the final chip counts show.
        // Seats 2 to 5 fold, and seat 0's plan begins with fold (2), so menu entry 0 fired folds
        // it, leaving seat 1 alone to take the pot of 75.
        CardTable.dealerSeat = 5;
        Rules.game.startHand(true, false);
        Rules.runTo(0, 0);
        for (int i = 2; i <= 5; i++) {
            act(i, 2, 0);
        }
        CardTable.activeSeat = 0;
        seat(0).buildActionPlan();
        Rules.game.menuIndex = 0;
        MainCanvas.fire = true;
        Rules.runUntil(() -> !seat(0).inHand);
        assertEquals("no more betting", 8, CardTable.phase);
        assertArrayEquals(new byte[] {1}, CardTable.winners);
        Rules.runTo(8, 2);
        assertEquals(1000 - 25, chips(0));
        assertEquals(1000 - 50 + 75, chips(1));
        assertEquals(0, CardTable.pot.amount);
    }

    @Test
    public void theBestHandStillInTakesThePot() {
        // Seat 1 makes an ace-high flush, seat 3 sixes full of nines, and seat 5 kings and nines.
        // Seat 4's four nines are not counted because it folded, so seat 3 wins 600.
        CardTable.dealerSeat = 3;
        // the dealer (3) is the last compared; seat 4 folded four nines
        river("9h 9c 6h 2h Kd", 600, "135", "7c 8c", "Ah 4h", "Qs Jd", "6s 6d", "9d 9s", "Kc 2c");
        assertArrayEquals(new byte[] {3}, CardTable.winners);
        assertEquals(1600, chips(3));
        assertEquals(1000, chips(1));
        assertEquals(1000, chips(5));
        assertEquals(0, CardTable.pot.amount);
    }

    @Test
    public void atTheShowdownAHandBeatenByTheBestShownIsMucked() {
        // Seat 1 shows a pair of kings, seat 2 a heart flush, and seat 3 nines and sixes. Seat 3's
        // two pair beats only the kings, so its cards stay face down and it leaves the hand,
        // leaving 2 seats in. The habit flags are cleared on every seat before the showdown.
        CardTable.dealerSeat = 0;
        // shown in turn: a pair of kings, a flush, then two pair, which beats the first only
        afterTheRiver("9h 6h 2h Kd 4c", "123", "7c 8c", "Kc 7s", "Ah 3h", "9c 6d", "Qs Jd", "Ts 5d");
        for (int i = 0; i != 6; i++) {
            seat(i).isBeginner = seat(i).isRegular = false;
        }
        Rules.game.setPhase(7);
        Rules.runTo(8, 0);
        assertTrue(seat(2).hand.childAt(0).isFaceUp);
        assertFalse(seat(3).hand.childAt(0).isFaceUp);
        assertEquals(2, CardTable.remainingSeats);
    }

    @Test
    public void equalBestHandsSplitThePotAndTheOddChipStays() {
        // Seats 1 and 2 both play A K Q J 9 and beat seat 5's A K Q J 8. The pot of 301 splits 150
        // each, and the leftover chip stays in the pot.
        river("Ac Kd Qs Jh 3c", 301, "125", "Ad Ah", "9c 2d", "9h 2s", "Kc Ks", "Qc Qd", "8d 7d");
        assertEquals(1150, chips(1));
        assertEquals(1150, chips(2));
        assertEquals(1000, chips(5));
        assertEquals(1, CardTable.pot.amount);
    }

    @Test
    public void headsUpTheBetTheOtherCouldNotMatchGoesBack() {
        // Seat 2 is all in for 300 and seat 1 bet 500. Entering phase 7, the 200 that seat 2 could
        // not match goes back to seat 1 (500 → 700), and the pot falls from 800 to 600.
        Rules.game.startHand(true, false);
        for (int i = 0; i != 6; i++) {
            seat(i).inHand = i == 1 || i == 2;
        }
        CardTable.remainingSeats = 2;
        seat(1).roundBet = 500;
        seat(1).chips.setAmount(500);
        seat(2).roundBet = 300;
        seat(2).chips.setAmount(0);
        CardTable.pot.setAmount(800);
        Rules.game.setPhase(7);
        assertEquals(700, chips(1));
        assertEquals(0, chips(2));
        assertEquals(600, CardTable.pot.amount);
    }

    @Test
    public void tournamentBlindsDoubleEverySeventhHand() {
        // gameMode 0 is the mode under test here. With handsPlayed at 8 the blinds stay at 25 and
        // the hand opens in phase 1. With handsPlayed at 7 they double to 50/100 and phase 11
        // comes first.
        MainCanvas.gameMode = 0;
        MainCanvas.blindLevel = 0;
        CardTable.handsPlayed = 8;
        Rules.game.startHand(false, false);
        assertEquals(25, CardTable.smallBlind);
        assertEquals(1, CardTable.phase);
        CardTable.handsPlayed = 7;
        Rules.game.startHand(false, false);
        assertEquals(50, CardTable.smallBlind);
        assertEquals(100, CardTable.bigBlind);
        assertEquals("the new blinds are announced", 11, CardTable.phase);
    }
}
