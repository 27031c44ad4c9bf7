/*
 * Evaluates a poker-style hand: computeHands merges this hand's cards with the extra cards, sorts
 * them by rank, and walks nine hand types from high card to straight flush. For each candidate it
 * asks scoreCombo for either 32 (already held) or a 0–32 estimate of completing it with the cards
 * still to be drawn. Each type adds a per-phase group cost and each candidate a unit cost to a
 * rising ladder. A made candidate sets score to its rung times 32, an unmade one adds rung times
 * chance, and the last made candidate fixes category, ranks, suits and description. compareTo
 * orders evaluated hands, write and read persist the result, and the scratch arrays and costs are
 * static, so evaluations share them and must not overlap.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hand
{
	// score added once per group of hands, by game phase
	public static short[] groupScales = {
		300, 302, 305
	};
	
	// score added per rank step inside a group, by game phase
	public static short[] unitScales = {
		5, 9, 13
	};
		
	/**
	 * Set at the start of computeHands from GameScreen.phase: phases 0 and 1 both use index 0,
	 * phase 2 uses index 1 and phase 3 uses index 2 (group 305, unit 13).
	 */
	public static int groupCost = 0;
	public static int unitCost = 0;
	
	/**
	 * size follows cards.size() only while cards change through the constructors, addCard and
	 * clearCards; setCard replaces in place and leaves the count alone.
	 */
	public Vector cards;
	public int size;

	/**
	 * After computeHands: the made hand's rung times 32, plus rung times chance for each unmade
	 * candidate evaluated after it.
	 */
	public long score;
	
	/**
	 * The best cards, at most five, with the made combination first and then kickers in descending
	 * rank; suits is parallel, and both arrays are replaced by each computeHands or read call.
	 */
	public byte [] ranks;
	public byte [] suits;
	/**
	 * All three are -1 until evaluated. category runs 0 to 8 by evaluation type, plus 9 for a
	 * straight flush whose top rank is 12; secondaryRank is the second rank for two pair and full
	 * house, but the suit for flush and straight flush.
	 */
	public byte category, primaryRank, secondaryRank;
	
	public String description;
	
	public Hand()
	{
		// cards stays null here, so addCard or draw would fail until read assigns a vector.
		category = primaryRank = secondaryRank = -1;
	}
	
	public Hand(int size)
	{
		// The argument only sets the vector's initial capacity; the hand starts empty.
		this.size = 0;
		
		cards  = new Vector(size);
		
		category = primaryRank = secondaryRank = -1;
	}
	
	public Hand(Pointer [] cards, int size)
	{
		// size comes from the array length, and the int argument is only a capacity hint; the
		// Pointer objects are shared with the caller's array.
		this.size = cards.length;
		
		this.cards = new Vector(size);
		for(int i = 0; i != this.size; i++)
		{
			this.cards.addElement(cards[i]);
		}
		
		category = primaryRank = secondaryRank = -1;
	}
	
	/**
	 * Unseen counts per suit (start 13) and per rank (start 4), decremented by computeHands for
	 * every card in allSuits/allRanks; scoreCombo reads them as how many deck cards can still fill
	 * a slot.
	 */
	private static byte [] suitsRemaining = new byte[4];
	private static byte [] ranksRemaining = new byte[13];
	
	/**
	 * others are extra cards evaluated together with this hand, drawCount is how many cards are
	 * still to come and deckSize how many are unseen; there must be at least one card in total,
	 * because type 0 reads allRanks[0], and ranks must lie in 0..12 and suits in 0..3.
	 */
	public final void computeHands(Pointer [] others, int drawCount, int deckSize, boolean visibleOnly)
	{
		// Example: phase 2 gives unitCost 9 and groupCost 302; phase must be 0..3 or the table
		// lookup goes out of range.
		if ( GameScreen.phase == 0 ) 
		{
			unitCost = unitScales[0];
			groupCost = groupScales[0];
		}
		else
		{
			unitCost = unitScales[GameScreen.phase - 1];
			groupCost = groupScales[GameScreen.phase - 1];
		}
		
		this.score = 0;
		
		int visible = size;

		if ( visibleOnly )
		{
			visible = 0;
			// Only counts the visible cards; the copy loop below then takes that many from the
			// front of the vector.
			for(int r = 0; r != size; r++)
			{
				if ( ((Pointer)cards.elementAt(r)).visible ) visible++;
			}
		}
		
		// Static so countCombos can read them without parameters.
		allSuits = new byte[visible + others.length];
		allRanks = new byte[visible + others.length];

		// working values to compare this hand against other hands
		byte [] bestCards;
		
		bestCards = new byte[allSuits.length];
		// ranks holds min(total cards, 5) entries, so with two cards in all the fill loops only
		// ever write two slots.
		if ( bestCards.length > 5 ) bestCards = new byte[5];
		ranks = bestCards;
		
		suits = new byte[ranks.length];
		
		for(int r = 0; r != visible; r++)
		{
			allSuits[r] = ((Pointer)cards.elementAt(r)).suit;
			allRanks[r] = ((Pointer)cards.elementAt(r)).rank;
		}
		
		for(int r = 0; r != others.length; r++)
		{
			allSuits[visible + r] = others[r].suit;
			allRanks[visible + r] = others[r].rank;
		}
		
		{
			// Bubble sort into descending rank, moving each suit with its rank, so allRanks[0] is
			// the top card and every fill loop below picks kickers highest first.
			for(int r = 0; r != allRanks.length; r++)
			{
				for(int i = 0; i != allRanks.length - 1; i++)
				{
					if ( allRanks[i] < allRanks[i + 1] )
					{
						byte rankSwap = allRanks[i];
						byte suitSwap = allSuits[i];
						
						allRanks[i] = allRanks[i + 1];
						allSuits[i] = allSuits[i + 1];
						
						allRanks[i + 1] = rankSwap;
						allSuits[i + 1] = suitSwap;
					}
				}
			}			
		}
		
		// set suits and ranks remaining
		
		for(int i = 0; i != 4; i++)
		{
			suitsRemaining[i] = 13;
		}
		
		for(int i = 0; i != 13; i++)
		{
			ranksRemaining[i] = 4;
		}
		
		// check the deck which suits and ranks we need
		for(int i = 0; i != allSuits.length; i++)
		{
			// Removes every known card from the unseen counts; a rank or suit outside its range
			// would index past these arrays.
			suitsRemaining[allSuits[i]]--;
		}
		
		for(int i = 0; i != allRanks.length; i++)
		{
			ranksRemaining[allRanks[i]]--;
		}
		
		long currentScore = 0;
		
		// wanted card counts (counts) and values (pattern) per slot;
		// slots 0 to 4 hold ranks, slot 5 holds a suit
		byte [] counts = new byte[6];
		byte [] pattern = new byte[6];
		
		// Ordered ways to draw drawCount cards from deckSize, the denominator of every chance: 46
		// and 2 give 46*45 = 2070, and 0 draws give 1.
		int permutations = 1;
		int remaining = deckSize;
		for(int i = 0; i != drawCount; i++)
		{
			permutations *= remaining;
			remaining--;
		}
		
		// Types run from weakest to strongest and each made candidate overwrites category, ranks
		// and score, so the strongest made hand is what remains.
		for(int type = 0; type < 9; type++)
		{
			for(byte r = 0; r != 6; r++) counts[r] = 0;
			for(byte r = 0; r != 6; r++) pattern[r] = 0;

			byte a = 0, b = 0, c = 0;

			if ( type == 0 )
			{
				primaryRank = -1;
				
				// common, trivial case
				for(byte k = 0; k != 13; k++)
				{
					// No chance is computed here because the top card always exists. Each rank
					// step adds unitCost, so in phase 0 (unit 5) an ace-high at rank 12 reaches
					// 13*5 = 65 and score 65*32 = 2080.
					currentScore += unitCost;
					
					if ( k == allRanks[0] )
					{
						primaryRank = k;
						score = currentScore * 32;
						
						for(int r = 0; r != ranks.length; r++)
						{
							ranks[r] = allRanks[r];
							suits[r] = allSuits[r];
						}
					}
				}
				
				category = 0;
				secondaryRank = -1;
				
				{
					StringBuffer sb = new StringBuffer();
					// Rank r maps to label 113 + r here, while paired ranks below use 96 + r.
					sb.append(PokerCanvas.labels[113 + primaryRank] + ", ");
					
					for(int i = 1; i != ranks.length; i++)
					{
						// Ranks below 9 print as the numeral r + 2 (rank 8 prints 10); ranks 9 to
						// 12 use labels 109 to 112.
						if ( ranks[i] < 9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
							
						if ( i < ranks.length - 1 ) sb.append(",");
					}
					
					description = sb.toString() + "";
				}				
			}
			else if ( type == 1 )
			{
				// The group cost lifts the whole pair ladder above every high card: in phase 0 a
				// pair of rank 0 sits at 65 + 300 = 365.
				currentScore += groupCost;
				
				// pair, 2 at row a
				counts[0] = 2;
				
				for(a = 0; a < 13; a++)
				{
					pattern[0] = a;
					
					// we get a combination (with respect to suits)
					int chance = scoreCombo(counts, pattern, drawCount, deckSize, permutations, false);
					
					// Holding three or four of rank a also returns 32, because countCombos clamps
					// the shortfall to zero; a higher made pair later in the loop overwrites a
					// lower one.
					if ( chance == 32 )
					{
						category = 1;
						primaryRank = a;
						secondaryRank = -1;
						
						{
							ranks[0] = a;
							ranks[1] = a;
							
							int suitIndex = 0, rankIndex = 2;
							
							// Puts the pair's suits at 0 and up, and fills slots from 2 with the
							// other cards, which are already in descending order.
							for(int i = 0; i != allRanks.length; i++)
							{
								if ( allRanks[i] == a )
								{
									suits[suitIndex++] = allSuits[i];
								}
								else
								{
									// complete with the other cards
									if ( rankIndex < ranks.length )
									{
										ranks[rankIndex] = allRanks[i];
										suits[rankIndex] = allSuits[i];
										rankIndex++;
									}	
								}
							}
							
							score = currentScore * 32;
						}
						
						StringBuffer sb = new StringBuffer();
						
						sb.append(PokerCanvas.labels[96 + primaryRank]);

						if ( ranks.length > 2 )
						{
							sb.append(", ");
							
							for(int i = 2; i != ranks.length; i++)
							{
								if ( ranks[i] < 9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
								if ( i < ranks.length - 1 ) sb.append(",");
							}
						}
							
						description = sb.toString() + "";
					}
					else
					{
						// An unmade pair still adds its rung weighted by the 0–32 chance of
						// completing it.
						score += currentScore * chance;
					}
					
					currentScore += unitCost;
				}

				// Undoes the increment after the last rank, so the next group starts from the top
				// rung of this one.
				currentScore -= unitCost;
			}
			else if ( type == 2 )
			{
				currentScore += groupCost;
				
				// pair, 2 and 2 at rows a and b resp.
				counts[0] = 2;
				counts[1] = 2;
								
				for(a = 0; a < 13; a++)
				{
					for(b = 0; b < 13; b++)
					{
						// Only b below a is tried, giving 78 pairs with a always the higher pair;
						// the last made pair has the highest a and, for it, the highest b.
						if ( b == a ) continue; else if ( b > a ) break;
						
						pattern[0] = a;
						pattern[1] = b;
						
						// we get a combination (with respect to suits)
						int chance = scoreCombo(counts, pattern, drawCount, deckSize, permutations, false);
						
						if ( chance == 32 )
						{
							category = 2;
							primaryRank = a;
							secondaryRank = b;
							
							{
								ranks[0] = a;
								ranks[1] = a;
								
								ranks[2] = b;
								ranks[3] = b;
								
								// complete with the other cards
								int cardsIndex = 4;
								
								// Kickers are written first, then the suits of both pairs at slots
								// 0–1 and 2–3.
								for(int i = 0; i != allRanks.length; i++)
								{
									if ( allRanks[i] != a && allRanks[i] != b )
									{
										if ( cardsIndex < ranks.length )
										{
											ranks[cardsIndex] = allRanks[i];
											suits[cardsIndex] = allSuits[i];
											cardsIndex++;
										}
									}
								}
								
								// these are a and b suits
								int suitIndex = 0, rankIndex = 2;
								
								for(int i = 0; i != allRanks.length; i++)
								{
									if ( allRanks[i] == a )
									{
										suits[suitIndex++] = allSuits[i];
									}
									else if ( allRanks[i] == b )
									{
										// Guards the case of fewer than four best slots, for
										// example an unmade candidate never reaches here but trips
										// of b would overrun.
										if ( rankIndex < suits.length ) suits[rankIndex++] = allSuits[i];										
									}
								}
							}							
														
							{
								StringBuffer sb = new StringBuffer();
								sb.append(PokerCanvas.labels[96 + primaryRank] + ", " + PokerCanvas.labels[96 + secondaryRank]);
																
								if ( ranks.length > 4 )
								{	
									sb.append(", ");
									for(int i = 4; i != ranks.length; i++)
									{
										if ( ranks[i] < 9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
										if ( i < ranks.length - 1) sb.append(",");
									}
								}
								
								description = sb.toString() + "";
								score = currentScore * 32;
							}
						}
						else
						{
							score += currentScore * chance;
						}
						
						currentScore += unitCost;
					}
					
					b = 0;
				}

				currentScore -= unitCost;
			}
			else if ( type == 3 )
			{
				currentScore += groupCost;
				
				// three of a kind, 3 at row a
				counts[0] = 3;
								
				// Same ladder as the pair, with three of rank a required.
				for(a = 0; a < 13; a++)
				{
					pattern[0] = a;
					
					// we get a combination (with respect to suits)
					int chance = scoreCombo(counts, pattern, drawCount, deckSize, permutations, false);
					
					if ( chance == 32 )
					{
						category = 3;
						primaryRank = a;
						secondaryRank = -1;
						
						{
							ranks[0] = a;
							ranks[1] = a;
							ranks[2] = a;
														
							int suitIndex = 0, rankIndex = 3;
							
							for(int i = 0; i != allRanks.length; i++)
							{
								if ( allRanks[i] == a )
								{
									suits[suitIndex++] = allSuits[i];
								}
								else
								{
									if ( rankIndex < ranks.length )
									{
										ranks[rankIndex] = allRanks[i];
										suits[rankIndex] = allSuits[i];
										rankIndex++;
									}
								}
							}
						}							
						
						{
							StringBuffer sb = new StringBuffer();
							sb.append(PokerCanvas.labels[96 + primaryRank]);
							
							if ( ranks.length > 3 )
							{
								sb.append(", ");
								for(int i = 3; i != ranks.length; i++)
								{
									if ( ranks[i] < 9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
									if ( i < ranks.length - 1 ) sb.append(",");
								}
							}
							
							description = sb.toString() + "";
							score = currentScore * 32;
						}
					}
					else
					{
						score += currentScore * chance;
					}
					
					currentScore += unitCost;
				}

				currentScore -= unitCost;
			}
			else if ( type == 4 )
			{
				currentScore += groupCost;
				
				// straight
				counts[0] = 1;
				counts[1] = 1;
				counts[2] = 1;
				counts[3] = 1;
				counts[4] = 1;
				
				// a is the top rank of the straight; for a == 3 the ace plays low
				for(a = 3; a < 13; a++)
				{
					pattern[0] = (byte)(a - 4);
					pattern[1] = (byte)(a - 3);
					pattern[2] = (byte)(a - 2);
					pattern[3] = (byte)(a - 1);
					pattern[4] = (byte)(a - 0);
					
					if ( a == 3 ) pattern[0] = 12;
					
					// we get a combination (with respect to suits)
					int chance = scoreCombo(counts, pattern, drawCount, deckSize, permutations, false);
					
					if ( chance == 32 )
					{
						category = 4;
						primaryRank = a;
						secondaryRank = -1;
						
						// sort the ranks of the straight
						{
							// Writes ranks from a downward, turning -1 into 12 so a low straight
							// ends with rank 12; each suit comes from the first card of that rank
							// in the sorted arrays.
							for(b = 0; b != ranks.length; b++)
							{
								ranks[b] = (byte)(a - b);
								if ( ranks[b] < 0 ) ranks[b] = 12;
								
								for(int i = 0; i != allRanks.length; i++)
								{
									if ( allRanks[i] == ranks[b] )
									{
										suits[b] = allSuits[i];
										break;
									}
								}
							}
						}
						
						{
							StringBuffer sb = new StringBuffer();
							
							sb.append(PokerCanvas.labels[113 + primaryRank] + ", ");
							
							// Lists the four ranks under the top: for a = 3 it appends 4, 3, 2 and
							// then label 112 for the -1 step.
							for(int i = a - 1; i != a - 5; i--)
							{
								if ( i < 9 )
								{
									// 2 to 10, or a low ace
									if ( i != -1 )
									{ 
										sb.append(i + 2);
									} 
									else
									{
										sb.append(PokerCanvas.labels[112]);
									}
								}
								else
								{
									// J/Q/K
									sb.append(PokerCanvas.labels[109 + (i - 9)]);
								}
								
								// No comma after the last entry, i = a - 4.
								if ( i > (a - 4)  ) sb.append(",");
							}
							
							description = sb.toString() + "";
							score = currentScore * 32;
						}
					}
					else
					{
						score += currentScore * chance;
					}
					
					currentScore += unitCost;
				}

				currentScore -= unitCost;
			}
			else if ( type == 5 )
			{
				currentScore += groupCost;
				
				// Slot 5 is the suit slot; five cards of the suit in pattern[5] are wanted.
				counts[5] = 5;
				
				// fast color comparison
				for(a = 0; a < 4; a++)
				{
					pattern[5] = a;
					
					// we get a combination (with respect to suits)
					int chance = scoreCombo(counts, pattern, drawCount, deckSize, permutations, false);
					
					if ( chance == 32 )
					{
						category = 5;
						
						int currentIndex = 0;
						
						// Takes the first five cards of the suit, which are its highest because
						// the arrays are sorted.
						for(int i = 0; i != allRanks.length; i++)
						{
							if ( allSuits[i] == a )
							{
								if ( currentIndex < ranks.length )
								{
									ranks[currentIndex] = allRanks[i];
									suits[currentIndex] = allSuits[i];
									currentIndex++;
								}
							}
						}
						
						primaryRank = ranks[0];
						secondaryRank = a;	// suit of the flush
						
						{
							StringBuffer sb = new StringBuffer();
							sb.append(PokerCanvas.labels[113 + primaryRank] + ", ");
							
							for(int i = 1; i < ranks.length; i++)
							{
								if ( ranks[i] < 9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
								if ( i < ranks.length - 1 ) sb.append(",");
							}
							
							description = sb.toString() + "";
						}

						score = currentScore * 32;
					}
					else
					{
						score += currentScore * chance;
					}
				}
			}
			else if ( type == 6 )
			{
				// cost of computing this kind of hand
				currentScore += groupCost;

				// fullboat, 3 and 2 at rows a and b resp.
				counts[0] = 3;
				counts[1] = 2;
				
				// Every b other than a is tried (156 pairs), so the last made full house has the
				// highest triple rank and, for it, the highest pair rank.
				for(a = 0; a < 13; a++)
				{
					for(b = 0; b < 13; b++)
					{
						if ( b == a ) continue;
						
						pattern[0] = a;
						pattern[1] = b;
						
						// we get a combination (with respect to suits)
						int chance = scoreCombo(counts, pattern, drawCount, deckSize, permutations, false);
						
						if ( chance == 32 )
						{
							category = 6;
							
							primaryRank = a;
							secondaryRank = b;
							
							{
								// these are a and b ranks and suits
								ranks[0] = a;
								ranks[1] = a;
																
								ranks[2] = a;
								
								ranks[3] = b;
								ranks[4] = b;
								
								// Suits of rank a fill slots from 0, suits of rank b from 3.
								int suitIndex = 0, rankIndex = 3;
								
								for(int i = 0; i != allRanks.length; i++)
								{
									if ( allRanks[i] == a )
									{
										suits[suitIndex++] = allSuits[i];
									}
									else if ( allRanks[i] == b )
									{
										if ( rankIndex < ranks.length ) suits[rankIndex++] = allSuits[i];										
									}
								}
							}
							
							description = PokerCanvas.labels[96 + primaryRank] + ", " + PokerCanvas.labels[96 + secondaryRank] + "";
							score = currentScore * 32;
						}
						else
						{
							score += currentScore * chance;
						}
						
						currentScore += unitCost;
					}
					
					b = 0;
				}

				currentScore -= unitCost;
			}
			else if ( type == 7 )
			{
				// cost of computing this kind of hand
				currentScore += groupCost;

				// four of a kind, 4 at row a
				counts[0] = 4;
				
				// Four of rank a; a single kicker can follow at slot 4 when five best slots exist.
				for(a = 0; a < 13; a++)
				{
					pattern[0] = a;
					
					// we get a combination (with respect to suits)
					int chance = scoreCombo(counts, pattern, drawCount, deckSize, permutations, false);
					
					if ( chance == 32 )
					{
						category = 7;
						
						primaryRank = a;
						secondaryRank = -1;
						
						{
							ranks[0] = a;
							ranks[1] = a;
							ranks[2] = a;
							ranks[3] = a;
							
							int suitIndex = 0, rankIndex = 4;
							
							for(int i = 0; i != allRanks.length; i++)
							{
								if ( allRanks[i] == a )
								{
									suits[suitIndex++] = allSuits[i];
								}
								else
								{
									if ( rankIndex < ranks.length )
									{
										ranks[rankIndex] = allRanks[i];
										suits[rankIndex] = allSuits[i];
										rankIndex++;
									}
								}
							}
						}
												
						{
							StringBuffer sb = new StringBuffer();
							sb.append(PokerCanvas.labels[96 + primaryRank]);
							
							if ( ranks.length > 4 )
							{
								sb.append(", ");
								for(int i = 4; i != ranks.length; i++)
								{
									if ( ranks[i] < 9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
									if ( i < ranks.length - 1) sb.append(",");
								}
							}
							
							description = sb.toString() + "";
							score = currentScore * 32;
						}
					}
					else
					{
						score += currentScore * chance;
					}
					
					currentScore += unitCost;
				}
				
				currentScore -= unitCost;
			}
			else if ( type == 8 )
			{
				// cost of computing this kind of hand
				currentScore += groupCost;

				// straight flush (note, this is X out of 32 as well!)
				counts[0] = 1;
				counts[1] = 1;
				counts[2] = 1;
				counts[3] = 1;
				counts[4] = 1;
												
				// a is the top rank of the straight; for a == 3 the ace plays low
				for(a = 3; a < 13; a++)
				{
					for(c = 0; c != 4; c++)
					{
						pattern[5] = c;
						
						pattern[0] = (byte)(a - 4);
						pattern[1] = (byte)(a - 3);
						pattern[2] = (byte)(a - 2);
						pattern[3] = (byte)(a - 1);
						pattern[4] = (byte)(a - 0);
						
						if ( a == 3 ) pattern[0] = 12;
						
						// flush mode asks for the exact card of each rank in suit c, not any card
						// of that rank.
						int chance = scoreCombo(counts, pattern, drawCount, deckSize, permutations, true);
						
						if ( chance == 32 )
						{
							category = 8;
							
							primaryRank = a;
							secondaryRank = c;	// suit of the straight
							
							// A straight flush topped by rank 12 becomes category 9.
							if ( primaryRank == 12 ) 
							{
								category = 9;
							}
							
							// sort the ranks of the straight
							{
								for(b = 0; b < ranks.length; b++)
								{
									ranks[b] = (byte)(a - b);
									if ( ranks[b] < 0 ) ranks[b] = 12;
									suits[b] = secondaryRank;
								}
							}
							
							{
								StringBuffer sb = new StringBuffer();
								
								sb.append(PokerCanvas.labels[113 + primaryRank] + ", ");
								
								for(int i = 1; i < ranks.length; i++)
								{
									if ( ranks[i] < 9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
									if ( i < ranks.length - 1 ) sb.append(",");
								}
								
								description = sb.toString() + "";
								score = currentScore * 32;
							}
						}
						else
						{
							score += currentScore * chance;
						}
					}
										
					currentScore += unitCost;
				}

				currentScore -= unitCost;
			}
		}
	}
	
	// ranks, suits
	private static byte [] allRanks, allSuits;
	
	/**
	 * Fills missing with the cards still needed per slot and returns their sum. Without flush,
	 * cards already held are subtracted: a pair of rank a with one held has ranksRemaining 3, so 2
	 * - (4 - 3) = 1 is missing. With flush, each rank slot is 1 unless that exact rank-and-suit
	 * card is held, and slot 5 is skipped so missing[5] keeps its initial 0.
	 */
	private static int countCombos(byte [] counts, byte [] pattern, byte [] missing, boolean flush)
	{
		int needed = 0;
		int count;
		
		for(int i = 0; i != 6; i++)
		{
			count = counts[i];
			
			if ( count > 0 )
			{
				if ( flush )
				{
					// the suit slot is not counted
					if ( i == 5 ) continue;
					
					// see if the combination is already here (exactly!)
					for(int r = 0; r != allRanks.length; r++)
					{
						if ( allRanks[r] == pattern[i] && allSuits[r] == pattern[5] )
						{
							count = 0;
						}
					}
				}
				else
				{
					// pattern[i] has one or more cards on the current pile
					if ( i == 5 )
					{
						// it's a suit, 13 - suitsRemaining[pattern[i]] is how many cards of this suit we already have 
						count -= (13 - suitsRemaining[pattern[i]]);
					}
					else
					{
						count -= (4 - ranksRemaining[pattern[i]]);
					}
					
					// Holding more than the slot asks for counts as complete, not as a negative
					// shortfall.
					if ( count < 0 )
					{
						count = 0;
					}					
				}
								
				needed += count;
			}
			
			missing[i] = (byte)count;
		}
		
		return needed;
	}

	/**
	 * Returns 32 if the combination is already held, otherwise orders*ways*32/permutations
	 * truncated to int, where orders places the needed cards among the draws, ways counts ordered
	 * choices of those cards and of the filler draws, and permutations is every ordered draw.
	 */
	private int scoreCombo(byte[] counts, byte[] pattern, int drawCount, int deckSize, long permutations, boolean flush)
	{	
		// the "count" for the current desired combo, see which ones are 0
		byte [] missing = new byte[6];

		// all combinations must be there
		int needed = countCombos(counts, pattern, missing, flush);
		
		// it's already here
		if ( needed == 0 ) return 32;
		
		// More cards are needed than remain to be drawn, so the chance is 0.
		if ( drawCount < needed ) return 0;

		// we get a combination (find all the possible "leaves")
		int orders = choose(drawCount, needed);

		// we take all the cards out of the deck
		// these must be combined [both with respect to suit and rank]
		int used = 0;
		
		long ways = 1;
		
		// get all combinations of A * B * C * D * E
		for(int i = 0; i != missing.length; i++)
		{
			if ( missing[i] != 0 )
			{
				if ( flush )
				{
					if ( i == 5 ) continue;
					// In flush mode only one card fits each slot, so the product stays 1.
					int available = 1;
					
					used += available;
					
					for(int j = 0; j != missing[i]; j++)
					{
						ways *= available;
						available--;
						
						if ( available == 0 ) break;
					}
				}
				else
				{
					int available = 1;
					if ( i == 5 )
					{
						available = suitsRemaining[pattern[i]];
					}
					else
					{
						available = ranksRemaining[pattern[i]];
					}
					
					// The whole pool is set aside so the filler draws below come only from other
					// cards.
					used += available;
					
					for(int j = 0; j != missing[i]; j++)
					{
						ways *= available;
						available--;
						
						if ( available == 0 ) break;
					}
				}
			}
		}

		// Remaining draws are free: a falling product over the deck minus the pools used above.
		if ( drawCount > needed )
		{
			// the other draws come from the cards not counted above
			int remaining = deckSize - used;
			
			// we need remaining C (needed ... drawCount)
			for(int i = needed; i != drawCount; i++)
			{				
				ways *= remaining;
				remaining--;
				
				if ( remaining == 0 ) break;
			}
		}		
		
		// Example: 46 unseen, 2 draws, one more card of a rank with 3 left: orders 2, ways 3*43 =
		// 129, 2*129*32 = 8256, 8256/2070 = 3.
		long score = orders;

		score *= ways;
		score *= 32;
		score /= permutations;
		
		return (int)score;
	}

	/**
	 * Uses int factorials, so n must stay at or below 12 for n! to fit in an int.
	 */
	private int choose(int n, int k)
	{
		return factorial(n) / (factorial(n - k) * factorial(k));
	}
	
	private static int factorial(int n)
	{
		int r = 1;
		
		for(; n > 1; n--)
		{
			r *= n;
		}
		
		return r;
	}
	
	/**
	 * Counts the visible cards, then returns that many cards from the front of the vector.
	 */
	public final Pointer [] getVisibleCards()
	{
		int count = 0, i;
		
		for(i = 0; i != size; i++)
		{
			if ( ((Pointer)cards.elementAt(i)).visible ) count++;
		}
		
		Pointer [] r = new Pointer[count];
		
		for(i = 0; i != count; i++)
		{
			r[i] = (Pointer)cards.elementAt(i);
		}
		
		return r;
	}
	
	public final Pointer[] getAllCards()
	{
		// Sized from the vector itself rather than from size.
		Pointer [] r = new Pointer[cards.size()];
		for(int i = 0; i != r.length; i++)
		{
			r[i] = (Pointer)cards.elementAt(i);
		}
		
		return r;
	}
	
	public final Pointer getCard(int index)
	{
		return (Pointer)cards.elementAt(index);
	}
	
	/**
	 * Replaces the card at index, which must be below cards.size(); size is unchanged.
	 */
	public final void setCard(int index, Pointer cp)
	{
		cards.removeElementAt(index);
		cards.insertElementAt(cp, index);
	}
	
	public final void addCard(Pointer cp)
	{
		cards.addElement(cp);
		// Keeps size equal to the vector length; cards must be non-null.
		size++;
	}
	
	public final void reset()
	{		
		// Clears the evaluation result and the cards; ranks, suits, score and description keep
		// their old values.
		category = primaryRank = secondaryRank = -1;
		clearCards();
	}
	
	private void clearCards()
	{
		while(cards.size() > 0)
		{
			cards.removeElementAt(0);
		}
		
		size = 0;
	}
	
	/**
	 * Draws cards left to right 20 pixels apart, starting 39 pixels further left when full is
	 * false. It stops at the first card whose render returns false and returns the x where the
	 * next card would go.
	 */
	public final int draw(Graphics g, int x, int y, boolean full, boolean ignoreVisibility)
	{
		if ( !full ) x -= 39;
		
		for(int i = 0; i != size; i++)
		{
			if ( !((Pointer)cards.elementAt(i)).render(g, x, y, ignoreVisibility) ) break;
			else x += 20;
		}
		
		return x;
	}
	
	/**
	 * Returns -1, 0 or 1 after computeHands (or read) on both hands: category first, then
	 * primaryRank, then secondaryRank for two pair and full house, then kickers. The kicker loop
	 * reads other.ranks at the same indexes, so it must be at least as long as ranks.
	 */
	public final int compareTo(Hand other)
	{
		// less category
		if ( other.category > category ) 
		{
			return -1;
		}
		else if ( other.category < category )
		{
			return 1;
		}
				
		// same category
		if ( primaryRank > other.primaryRank ) 
		{
			return 1;
		}
		else if ( primaryRank < other.primaryRank )
		{
			return -1;
		}
		
		// Straights and straight flushes of equal top rank tie, since nothing else separates them.
		if ( category == 8 )
		{
			return 0;
		}
		else if ( category == 4 )
		{
			return 0;
		}
		else if ( category == 2 || category == 6 )
		{
			if ( secondaryRank > other.secondaryRank )
			{
				return 1;
			}
			else if ( secondaryRank < other.secondaryRank )
			{
				return -1;
			}

			// same primary and secondary ranks
			if ( category == 6 ) return 0;
		}
		
		// Index of the first kicker for each category; category 9 starts at 0 and compares every
		// card.
		int i = 0;
		
		if ( category == 0 )
		{
			i = 1;
		}
		else if ( category == 1 )
		{
			i  = 2;
		}
		else if ( category == 2 )
		{
			i = 4;
		}
		else if ( category == 3 )
		{
			i = 3;
		}
		else if ( category == 5 )
		{
			i = 1;
		}
		else if ( category == 7 )
		{
			i = 4;
		}
		
		// same primary rank
		for(; i != ranks.length; i++)
		{
			// sort by the rest of the cards
			if ( i >= ranks.length ) return 0;
			
			if ( ranks[i] > other.ranks[i] )
			{	
				return 1;
			}
			else if ( ranks[i] < other.ranks[i] )
			{
				return -1;
			}
		}

		return 0;
	}
	
	/**
	 * Saves the best cards from ranks and suits (not the original hand), then score and the three
	 * category bytes, so computeHands or read must have run first. An I/O error is printed and the
	 * method returns normally with whatever was already written.
	 */
	public final void write(DataOutputStream dos)
	{
		try
		{
			// 1. write the contiguous length of the cards
			dos.writeByte(ranks.length);
			
			// 2. write the pointer object
			for(int i = 0; i != ranks.length; i++)
			{
				Pointer cp = new Pointer(suits[i], ranks[i]);
				cp.save(dos);
			}
			
			// 3. write out the other variables
			dos.writeLong(score);
			
			dos.writeByte(category);
			dos.writeByte(primaryRank);
			dos.writeByte(secondaryRank);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors write field for field. cards is rebuilt from the saved best cards, so afterwards the
	 * hand holds at most those five. An error is printed and leaves the fields partly updated.
	 */
	public final void read(DataInputStream dis)
	{
		try
		{
			size = dis.readByte();
			
			cards = new Vector(size);
			
			ranks = new byte[size];
			suits = new byte[size];

			for(int i = 0; i != size; i++)
			{
				Pointer cp = new Pointer();
				cp.load(dis);
				cards.addElement(cp);
				
				ranks[i] = cp.rank;
				suits[i] = cp.suit;
			}
			
			score = dis.readLong();

			category = dis.readByte();
			primaryRank = dis.readByte();
			secondaryRank = dis.readByte();			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
