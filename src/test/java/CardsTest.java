import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** Hand evaluation and comparison (Widget) and the deck. */
public class CardsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Rules.setUp();
    }

    private static Widget hand(String hole, String board) {
        return Rules.hand(hole, board);
    }

    /** +1 when the first hole cards win on the board, -1 when they lose, 0 on a split. */
    private static int showdown(String board, String first, String second) {
        int result = hand(first, board).compareHand(hand(second, board));
        assertEquals("the reverse comparison", -result, hand(second, board).compareHand(hand(first, board)));
        return result;
    }

    @Test
    public void sevenCardsMakeTheBestKindTheyHold() {
        assertEquals(0, hand("Ah 9c", "2d 5s 7h Jc Kd").rank);
        assertEquals(1, hand("Ah 9c", "2d 9s 7h Jc Kd").rank);
        assertEquals(2, hand("Ah 9c", "2d 9s 7h Ac Kd").rank);
        assertEquals(3, hand("9h 9c", "2d 9s 7h Jc Kd").rank);
        assertEquals(4, hand("8h 9c", "Td Js Qh 2c 3d").rank);
        assertEquals(5, hand("Ah 9h", "2h 5h 7h Jc Kd").rank);
        assertEquals(6, hand("7h 7c", "2d 9s 9c 7d Kd").rank);
        assertEquals(7, hand("9h 9c", "2d 9s 9d Jc Kd").rank);
        assertEquals(8, hand("5h 6h", "7h 8h 9h Tc 2d").rank);
        assertEquals(9, hand("Ah Kh", "Qh Jh Th 2c 3d").rank);
        // a flush over the straight in the same cards
        assertEquals(5, hand("4h 5h", "6h 7s 8h Kh 2c").rank);
    }

    @Test
    public void theBestFiveOfSevenAreKept() {
        // three pairs: the two highest, with the best card left (from the third pair) as kicker
        assertArrayEquals(new byte[] {11, 11, 7, 7, 2}, hand("Kh Kd", "9c 9s 4d 4h 2c").values);
        // two threes: a full house of the higher three and a pair of the lower
        Widget full = hand("9h 9d", "9c 5s 5d 5h 2c");
        assertEquals(6, full.rank);
        assertEquals(7, full.suit);
        assertEquals(3, full.secondaryRank);
        // six of a suit: the five highest
        assertArrayEquals(new byte[] {12, 7, 5, 3, 1}, hand("Ah 2h", "9h 7h 5h 3h Kc").values);
        // a run of six: the highest five
        assertEquals(7, hand("4c 5d", "6h 7s 8c 9d Kh").suit);
        // the ace plays low in the five-high straight
        Widget wheel = hand("Ah 2c", "3d 4s 5h Kc 9d");
        assertEquals(4, wheel.rank);
        assertArrayEquals(new byte[] {3, 2, 1, 0, 12}, wheel.values);
    }

    /** The suits of the best five cards, as "cdhs" letters in the order of the values. */
    private static String suits(String hole, String board) {
        StringBuilder suits = new StringBuilder();
        for (byte suit : hand(hole, board).codes) {
            suits.append("cdhs".charAt(suit));
        }
        return suits.toString();
    }

    @Test
    public void eachOfTheBestFiveCardsKeepsItsOwnSuit() {
        // the lower pair sorts past the fifth card
        assertEquals("dhscc", suits("Ad Ah", "Kc Qs 9s 9c 2d"));
        // the pair of a full house sorts past the fifth card
        assertEquals("dhcsh", suits("As Kd", "5d 5h 5c 3s 3h"));
        // kickers of three and four of a kind
        assertEquals("cdhsd", suits("9c 9d", "9h As Kd 5c 2h"));
        assertEquals("cdhsd", suits("9c 9d", "9h 9s Kd 5c 2h"));
    }

    @Test
    public void aHigherKindWinsWhateverItsRanks() {
        assertEquals(1, showdown("Kd 8s 5c 3h 2d", "4c 4h", "Ac Qh"));
        assertEquals(1, showdown("Ad Ks 2c 7h 9d", "2h 2s", "Ac Kc"));
        assertEquals(-1, showdown("Ah 9h 6h 2c 3d", "Kc Ks", "4h 5s"));
    }

    @Test
    public void withinAKindTheMainRankDecidesFirst() {
        assertEquals(1, showdown("Kd 8s 5c 3h 2d", "Kc 4h", "8c Ah"));
        // nines full of fives beat fives full of nines
        assertEquals(1, showdown("9d 9s 5c 5h 2d", "9c 3c", "5d Ac"));
        assertEquals(1, showdown("6d 7s 8c Kh 2d", "9c Tc", "5c 9d"));
        // the five-high straight is the lowest
        assertEquals(-1, showdown("3d 4s 5c Kh 9d", "Ac 2c", "6c 2d"));
    }

    @Test
    public void twoPairGoesByTheSecondPairThenTheFifthCard() {
        assertEquals(1, showdown("Kd Ks 8c 5h 2d", "8h 3c", "5c Ac"));
        assertEquals(1, showdown("Kd Ks 8c 8h 2d", "Ac 3c", "Qc 3d"));
    }

    @Test
    public void kickersDecideInOrderWhenTheKindAndRanksTie() {
        assertEquals(1, showdown("Kd 8s 5c 3h 2d", "Qc 7h", "Jc 7d"));
        assertEquals(1, showdown("Kd 8s 5c 3h 2d", "Kc Jh", "Kh Th"));
        assertEquals(1, showdown("9d 9s 9c 5h 2d", "Ac 3c", "Kc 3d"));
        assertEquals(1, showdown("Ah 9h 6h 2c 3d", "Kh 2h", "Qh Jh"));
        assertEquals(1, showdown("7c 7d 7h 7s 2d", "Ac 3c", "Kc Qc"));
    }

    @Test
    public void handsOfTheSameFiveRanksSplit() {
        assertEquals(0, showdown("Ac Kd Qs Jh 9c", "2c 3d", "2h 4s"));
        assertEquals(0, showdown("6d 7s 8c 9h 2d", "Tc Kc", "Th Ac"));
    }

    @Test
    public void aNewDeckHoldsEachOfTheFiftyTwoCardsOnce() {
        Deck deck = new Deck(true);
        assertEquals(52, deck.count);
        assertEquals(52, names(deck).size());
        assertEquals(52, new HashSet<>(names(deck)).size());
    }

    @Test
    public void aShuffledDeckDealsTheSameCardsFromTheFront() {
        Deck fresh = new Deck(true);
        Deck deck = new Deck(true);
        Deck.random = new Random(8);
        deck.shuffle();
        assertEquals(52, deck.count);
        assertNotEquals(names(fresh), names(deck));
        Set<String> cards = new HashSet<>(names(fresh));
        for (int left = 51; left >= 0; left--) {
            String front = names(deck).get(0);
            Widget card = deck.drawCard();
            assertEquals(front, card.suit + "/" + card.rank);
            assertTrue(cards.remove(front));
            assertEquals(left, deck.count);
            assertEquals(left, deck.cards.size());
        }
        try {
            deck.drawCard();
            fail("drew from an empty deck");
        } catch (RuntimeException expected) {
        }
    }

    private static List<String> names(Deck deck) {
        List<String> names = new ArrayList<>();
        for (Object card : deck.cards) {
            Widget widget = (Widget) card;
            assertTrue(widget.suit >= 0 && widget.suit < 4 && widget.rank >= 0 && widget.rank < 13);
            names.add(widget.suit + "/" + widget.rank);
        }
        return names;
    }
}
