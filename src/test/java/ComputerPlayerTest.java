/*
 * Tests the computer player's decision on a fresh table where the blinds have been posted. Each
 * test gives a seat cards and a plain regular habit, fixes the random chances to all or none, and
 * has the seat build its plan and take its turn. It then checks the action code left in
 * pendingAction and the chips and bets that moved. On the flop, a seat's strength is set as a
 * share of the table's hand value.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The computer player's choice of action (Segment.buildActionPlan and takeTurn, kind 1), on a normal
 * table after the blinds: seat 1 posted 25, seat 2 posted 50, seat 3 is to act; the bet step is 50.
 */
public class ComputerPlayerTest {

    /**
     * runTo(0, 0) stops once the blinds are in and the first seat is to act, so every test starts
     * with a current bet of 50.
     */
    @Before
    public void setUp() throws Exception {
        Rules.setUp();
        Rules.newTable();
        Rules.game.startHand(true, false);
        Rules.runTo(0, 0);
    }

    /** A regular (isRegular) computer seat with none of the other habits, holding these cards. */
    private static Segment seat(int index, String hole) {
        // Every other habit flag is cleared, so only the regular player's rules decide. The hole
        // cards replace the ones dealt.
        Segment seat = CardTable.seats[index];
        seat.isBeginner = seat.isExpert = false;
        seat.isRegular = true;
        seat.isCareful = seat.isAggressive = seat.isTricky = seat.isWild = false;
        seat.hand = new Widget(Rules.cards(hole), 5);
        return seat;
    }

    /** The seat decides and acts, with every chance taken or none. */
    private static int decide(Segment seat, int index, boolean chances) {
        // With chances true, every random test in the decision succeeds; with false, none does.
        // The code returned is the action taken.
        Rules.chances(chances);
        CardTable.activeSeat = index;
        seat.buildActionPlan();
        seat.takeTurn(index);
        return seat.pendingAction;
    }

    /** A flop on which the seat's hand is worth the given share of the board's. */
    private static void flop(Segment seat, int percent) {
        // With the table's value at 1000, a percent of 300 gives the seat a score of 3000, three
        // times the board's.
        CardTable.dealtRounds = 1;
        CardTable.handValue = 1000;
        CardTable.handPotential = 1000;
        seat.currentScore = 10 * percent;
        seat.potentialScore = 1000;
    }

    @Test
    public void aStrongStartCallsOrRaisesNeverFolds() {
        // The aces raise to 100, twice the step of 50. Facing 400 with no chances taken, the kings
        // call.
        Segment aces = seat(3, "Ah Ad");
        assertEquals("raise", 4, decide(aces, 3, true));
        assertEquals("to twice the step", 100, CardTable.currentBet);
        assertEquals(100, aces.roundBet);
        assertEquals(1, CardTable.raiseCount);
        // re-raised to 400
        CardTable.currentBet = 400;
        Segment kings = seat(4, "Kh Kd");
        assertEquals("call", 3, decide(kings, 4, false));
        assertEquals(400, kings.roundBet);
        assertEquals(400, CardTable.currentBet);
    }

    @Test
    public void aWeakStartFoldsToABetButChecksWhenItIsFree() {
        // Folding costs seat 3 nothing, so it keeps 1000. The big blind has nothing to call, so it
        // checks and stays at 950 after its post.
        Segment opener = seat(3, "7h 2c");
        assertEquals("fold", 2, decide(opener, 3, true));
        assertFalse(opener.inHand);
        assertEquals(1000, opener.chips.amount);
        Segment bigBlind = seat(2, "7d 2s");
        assertEquals("check", 1, decide(bigBlind, 2, true));
        assertTrue(bigBlind.inHand);
        assertEquals(950, bigBlind.chips.amount);
    }

    @Test
    public void theSmallBlindsPostCountsTowardItsCall() {
        // The small blind adds only 25 to its posted 25 to reach 50.
        Segment smallBlind = seat(1, "Ah Ad");
        assertEquals("call", 3, decide(smallBlind, 1, false));
        assertEquals(50, smallBlind.roundBet);
        assertEquals(50, CardTable.currentBet);
    }

    @Test
    public void aMadeMonsterBetsOutWhenNothingIsBet() {
        // Every bet is cleared so nothing is to call. On the flop the bet is three steps of 50,
        // which is 150.
        CardTable.totalBet = 0;
        CardTable.currentBet = 0;
        for (int i = 0; i != 6; i++) {
            CardTable.seats[i].roundBet = 0;
        }
        Segment monster = seat(3, "9h 9d");
        flop(monster, 300);
        assertEquals("bet", 0, decide(monster, 3, false));
        assertEquals("three steps on the flop", 150, CardTable.currentBet);
        assertEquals(850, monster.chips.amount);
    }

    @Test
    public void withPotLimitOnItBetsNoMoreThanThePotAllows() {
        // On the river (dealtRounds 3) with the pot limit on, the bet is 150, twice the pot of 75
        // left from the blinds.
        CardTable.totalBet = 0;
        CardTable.currentBet = 0;
        Segment monster = seat(3, "9h 9d");
        flop(monster, 300);
        CardTable.dealtRounds = 3;
        monster.roundBet = 0;
        CardTable.potLimitEnabled = true;
        decide(monster, 3, false);
        CardTable.potLimitEnabled = false;
        assertEquals("twice the pot of 75", 150, CardTable.currentBet);
        assertEquals(850, monster.chips.amount);
    }

    @Test
    public void afterThreeRaisesItOnlyCalls() {
        // Three raises are already made, so even this strong hand only calls the 100.
        Segment monster = seat(3, "9h 9d");
        flop(monster, 300);
        CardTable.raiseCount = 3;
        CardTable.currentBet = 100;
        monster.roundBet = 0;
        assertEquals("call", 3, decide(monster, 3, false));
        assertEquals(100, monster.roundBet);
        assertEquals(100, CardTable.currentBet);
    }
}
