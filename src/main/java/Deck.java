/*
 * Holds a deck of Widget cards in a Vector, with count kept in step; a full deck is built in
 * order, shuffle reorders it with one shared Random, and drawCard takes from the front.
 */
import java.util.Random;
import java.util.Vector;

public class Deck {

	public static Random random;
	
	public Vector cards;
	public int count;
	

	static {
		Deck.random = new Random();
	}

	/**
	 * The deck must not be empty, since elementAt(0) throws on an empty Vector.
	 */
	public Widget drawCard() {
		final Widget card = (Widget)this.cards.elementAt(0);
		this.cards.removeElementAt(0);
		--this.count;
		return card;
	}

	public Deck(final boolean full) {
        if (full) {
        	int rank = 0;
        	int index = 0;
			this.cards = new Vector(52);
            this.count = 52;
        	int suit = 0;
            // Full deck: 4 groups of 13 cards each
            for (; index != this.count; ++index) {
            	// rank runs 0-12 within a group of 13 and suit counts groups, so card 13 becomes
            	// Widget(1, 0).
            	this.cards.addElement(new Widget(suit, rank));
            	if (++rank <= 12) continue;
            	++suit;
            	rank = 0;
            }
		}
		else {
			this.cards = new Vector(this.count);
			this.count = 0;
		}
	}

	public void shuffle() {
		final Vector shuffled = new Vector(this.count);
        for (int i = 0; i != this.count; ++i) {
        	// Math.abs maps the remainder into 0..size-1; e.g. -7 % 5 is -2, giving index 2.
        	final int index = Math.abs(Deck.random.nextInt() % this.cards.size());
			final Object element = this.cards.elementAt(index);
			this.cards.removeElementAt(index);
			shuffled.addElement(element);
        }
		this.cards = shuffled;
	}
}
