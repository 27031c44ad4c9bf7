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
	 * Removes the front card; count must stay equal to cards.size(), and drawing from an empty
	 * deck throws.
	 */
	public Widget drawCard() {
		final Widget card = (Widget)this.cards.elementAt(0);
		this.cards.removeElementAt(0);
		--this.count;
		return card;
	}

	public Deck(final boolean b) {
        if (b) {
        	int n = 0;
        	int n2 = 0;
			this.cards = new Vector(52);
            this.count = 52;
        	int n3 = 0;
            // Full deck: 4 groups of 13 cards each
            for (; n2 != this.count; ++n2) {
            	// n runs 0-12 within a group of 13 and n3 counts groups, so card 13 becomes
            	// Widget(1, 0).
            	final Widget card = new Widget(n3, n);
            	this.cards.addElement(card);
            	if (++n <= 12) continue;
            	++n3;
            	n = 0;
            }
		}
		else {
			// count is still 0 here, so the empty deck starts with no capacity.
			this.cards = new Vector(this.count);
			this.count = 0;
		}
	}

	public void shuffle() {
		final Vector cards = new Vector(this.count);
        for (int i = 0; i != this.count; ++i) {
        	final int index = Math.abs(Deck.random.nextInt() % this.cards.size());
			final Object element = this.cards.elementAt(index);
			this.cards.removeElementAt(index);
			cards.addElement(element);
        }
		this.cards = cards;
	}
}
