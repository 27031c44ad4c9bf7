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
		
	public static int groupCost = 0;
	public static int unitCost = 0;
	
	public Vector cards;
	public int size;

	public long score;
	
	public byte [] ranks;
	public byte [] suits;
	public byte category, primaryRank, secondaryRank;
	
	public String description;
	
	public Hand()
	{
		category = primaryRank = secondaryRank = -1;
	}
	
	public Hand(int size)
	{
		this.size = 0;
		
		cards  = new Vector(size);
		
		category = primaryRank = secondaryRank = -1;
	}
	
	public Hand(Pointer [] cards, int size)
	{
		this.size = cards.length;
		
		this.cards = new Vector(size);
		for(int i = 0; i != this.size; i++)
		{
			this.cards.addElement(cards[i]);
		}
		
		category = primaryRank = secondaryRank = -1;
	}
	
	private static byte [] suitsRemaining = new byte[4];
	private static byte [] ranksRemaining = new byte[13];
	
	public final void computeHands(Pointer [] required, int mine, int total, boolean concealing)
	{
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

		if ( concealing )
		{
			visible = 0;
			for(int r = 0; r != size; r++)
			{
				if ( ((Pointer)cards.elementAt(r)).visible ) visible++;
			}
		}
		
		allSuits = new byte[visible + required.length];
		allRanks = new byte[visible + required.length];

		// working values to compare this hand against other hands
		byte [] srd;
		
		srd = new byte[allSuits.length];
		if ( srd.length > 5 ) srd = new byte[5];
		ranks = srd;
		
		srd = new byte[ranks.length];
		suits = srd;
		
		for(int r = 0; r != visible; r++)
		{
			allSuits[r] = ((Pointer)cards.elementAt(r)).suit;
			allRanks[r] = ((Pointer)cards.elementAt(r)).rank;
		}
		
		for(int r = 0; r != required.length; r++)
		{
			allSuits[visible + r] = required[r].suit;
			allRanks[visible + r] = required[r].rank;
		}
		
		{
			for(int r = 0; r != allRanks.length; r++)
			{
				for(int i = 0; i != allRanks.length - 1; i++)
				{
					if ( allRanks[i] < allRanks[i + 1] )
					{
						byte vr = allRanks[i];
						byte vc = allSuits[i];
						
						allRanks[i] = allRanks[i + 1];
						allSuits[i] = allSuits[i + 1];
						
						allRanks[i + 1] = vr;
						allSuits[i + 1] = vc;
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
			suitsRemaining[allSuits[i]]--;
		}
		
		for(int i = 0; i != allRanks.length; i++)
		{
			ranksRemaining[allRanks[i]]--;
		}
		
		long currentScore = 0;
		
		// wanted card counts (pd) and values (pv) per slot;
		// slots 0 to 4 hold ranks, slot 5 holds a suit
		byte [] pd = new byte[6];
		byte [] pv = new byte[6];
		
		int player = 1;
		int left = total;
		for(int i = 0; i != mine; i++)
		{
			player *= left;
			left--;
		}
		
		for(int s = 0; s < 9; s++)
		{
			for(byte r = 0; r != 6; r++) pd[r] = 0;
			for(byte r = 0; r != 6; r++) pv[r] = 0;

			byte a = 0, b = 0, c = 0;

			if ( s == 0 )
			{
				primaryRank = -1;
				
				// common, trivial case
				for(byte k = 0; k != 13; k++)
				{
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
					sb.append(PokerCanvas.labels[113 + primaryRank] + ", ");
					
					for(int i = 1; i != ranks.length; i++)
					{
						if ( ranks[i] < (byte)9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
							
						if ( i < ranks.length - 1 ) sb.append(",");
					}
					
					description = sb.toString() + "";
				}				
			}
			else if ( s == 1 )
			{
				currentScore += groupCost;
				
				// pair, 2 at row a
				pd[0] = 2;
				
				for(a = 0; a < (byte)13; a++)
				{
					pv[0] = a;
					
					// we get a combination (with respect to suits)
					int combinations = scoreCombo(pd, pv, mine, total, player, false);
					
					if ( combinations == 32 )
					{
						category = 1;
						primaryRank = a;
						secondaryRank = -1;
						
						{
							ranks[0] = a;
							ranks[1] = a;
							
							int suitIndex = 0, rankIndex = 2;
							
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
								if ( ranks[i] < (byte)9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
								if ( i < ranks.length - 1 ) sb.append(",");
							}
						}
							
						description = sb.toString() + "";
					}
					else
					{
						score += currentScore * combinations;
					}
					
					currentScore += unitCost;
				}

				currentScore -= unitCost;
			}
			else if ( s == 2 )
			{
				currentScore += groupCost;
				
				// pair, 2 and 2 at rows a and b resp.
				pd[0] = 2;
				pd[1] = 2;
								
				for(a = 0; a < 13; a++)
				{
					for(b = 0; b < 13; b++)
					{
						if ( b == a ) continue; else if ( b > a ) break;
						
						pv[0] = a;
						pv[1] = b;
						
						// we get a combination (with respect to suits)
						int combinations = scoreCombo(pd, pv, mine, total, player, false);
						
						if ( combinations == 32 )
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
										if ( ranks[i] < (byte)9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
										if ( i < ranks.length - 1) sb.append(",");
									}
								}
								
								description = sb.toString() + "";
								score = currentScore * 32;
							}
						}
						else
						{
							score += currentScore * combinations;
						}
						
						currentScore += unitCost;
					}
					
					b = 0;
				}

				currentScore -= unitCost;
			}
			else if ( s == 3 )
			{
				currentScore += groupCost;
				
				// three of a kind, 3 at row a
				pd[0] = 3;
								
				for(a = 0; a < 13; a++)
				{
					pv[0] = a;
					
					// we get a combination (with respect to suits)
					int combinations = scoreCombo(pd, pv, mine, total, player, false);
					
					if ( combinations == 32 )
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
									if ( ranks[i] < (byte)9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
									if ( i < ranks.length - 1 ) sb.append(",");
								}
							}
							
							description = sb.toString() + "";
							score = currentScore * 32;
						}
					}
					else
					{
						score += currentScore * combinations;
					}
					
					currentScore += unitCost;
				}

				currentScore -= unitCost;
			}
			else if ( s == 4 )
			{
				currentScore += groupCost;
				
				// straight
				pd[0] = 1;
				pd[1] = 1;
				pd[2] = 1;
				pd[3] = 1;
				pd[4] = 1;
				
				// a is the top rank of the straight; for a == 3 the ace plays low
				for(a = 3; a < 13; a++)
				{
					pv[0] = (byte)(a - 4);
					pv[1] = (byte)(a - 3);
					pv[2] = (byte)(a - 2);
					pv[3] = (byte)(a - 1);
					pv[4] = (byte)(a - 0);
					
					if ( a == 3 ) pv[0] = 12;
					
					// we get a combination (with respect to suits)
					int combinations = scoreCombo(pd, pv, mine, total, player, false);
					
					if ( combinations == 32 )
					{
						category = 4;
						primaryRank = a;
						secondaryRank = -1;
						
						// sort the ranks of the straight
						{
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
								
								if ( i > (a - 4)  ) sb.append(",");
							}
							
							description = sb.toString() + "";
							score = currentScore * 32;
						}
					}
					else
					{
						score += currentScore * combinations;
					}
					
					currentScore += unitCost;
				}

				currentScore -= unitCost;
			}
			else if ( s == 5 )
			{
				currentScore += groupCost;
				
				pd[5] = 5;
				
				// fast color comparison
				for(a = 0; a < 4; a++)
				{
					pv[5] = a;
					
					// we get a combination (with respect to suits)
					int combinations = scoreCombo(pd, pv, mine, total, player, false);
					
					if ( combinations == 32 )
					{
						category = 5;
						
						int currentIndex = 0;
						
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
								if ( ranks[i] < (byte)9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
								if ( i < ranks.length - 1 ) sb.append(",");
							}
							
							description = sb.toString() + "";
						}

						score = currentScore * 32;
					}
					else
					{
						score += currentScore * combinations;
					}
				}
			}
			else if ( s == 6 )
			{
				// cost of computing this kind of hand
				currentScore += groupCost;

				// fullboat, 3 and 2 at rows a and b resp.
				pd[0] = 3;
				pd[1] = 2;
				
				for(a = 0; a < 13; a++)
				{
					for(b = 0; b < 13; b++)
					{
						if ( b == a ) continue;
						
						pv[0] = a;
						pv[1] = b;
						
						// we get a combination (with respect to suits)
						int combinations = scoreCombo(pd, pv, mine, total, player, false);
						
						if ( combinations == 32 )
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
							score += currentScore * combinations;
						}
						
						currentScore += unitCost;
					}
					
					b = 0;
				}

				currentScore -= unitCost;
			}
			else if ( s == 7 )
			{
				// cost of computing this kind of hand
				currentScore += groupCost;

				// four of a kind, 4 at row a
				pd[0] = 4;
				
				for(a = 0; a < 13; a++)
				{
					pv[0] = a;
					
					// we get a combination (with respect to suits)
					int combinations = scoreCombo(pd, pv, mine, total, player, false);
					
					if ( combinations == 32 )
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
									if ( ranks[i] < (byte)9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
									if ( i < ranks.length - 1) sb.append(",");
								}
							}
							
							description = sb.toString() + "";
							score = currentScore * 32;
						}
					}
					else
					{
						score += currentScore * combinations;
					}
					
					currentScore += unitCost;
				}
				
				currentScore -= unitCost;
			}
			else if ( s == 8 )
			{
				// cost of computing this kind of hand
				currentScore += groupCost;

				// straight flush (note, this is X out of 32 as well!)
				pd[0] = 1;
				pd[1] = 1;
				pd[2] = 1;
				pd[3] = 1;
				pd[4] = 1;
												
				// a is the top rank of the straight; for a == 3 the ace plays low
				for(a = 3; a < 13; a++)
				{
					for(c = 0; c != 4; c++)
					{
						pv[5] = c;
						
						pv[0] = (byte)(a - 4);
						pv[1] = (byte)(a - 3);
						pv[2] = (byte)(a - 2);
						pv[3] = (byte)(a - 1);
						pv[4] = (byte)(a - 0);
						
						if ( a == 3 ) pv[0] = 12;
						
						int combinations = scoreCombo(pd, pv, mine, total, player, true);
						
						if ( combinations == 32 )
						{
							category = 8;
							
							primaryRank = a;
							secondaryRank = c;	// suit of the straight
							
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
									if ( ranks[i] < (byte)9 ) sb.append(ranks[i] + 2); else sb.append(PokerCanvas.labels[109 + (ranks[i] - 9)]);
									if ( i < ranks.length - 1 ) sb.append(",");
								}
								
								description = sb.toString() + "";
								score = currentScore * 32;
							}
						}
						else
						{
							score += currentScore * combinations;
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
	
	private static int countCombos(byte [] d, byte [] v, byte [] out, boolean flush)
	{
		int combos = 0;
		int count;
		
		for(int i = 0; i != 6; i++)
		{
			count = d[i];
			
			if ( count > 0 )
			{
				if ( flush )
				{
					// the suit slot is not counted
					if ( i == 5 ) continue;
					
					// see if the combination is already here (exactly!)
					for(int r = 0; r != allRanks.length; r++)
					{
						if ( allRanks[r] == v[i] && allSuits[r] == v[5] )
						{
							count = 0;
						}
					}
				}
				else
				{
					// v[i] has one or more cards on the current pile
					if ( i == 5 )
					{
						// it's a suit, 13 - suitsRemaining[v[i]] is how many cards of this suit we already have 
						count -= (13 - suitsRemaining[v[i]]);
					}
					else
					{
						count -= (4 - ranksRemaining[v[i]]);
					}
					
					if ( count < 0 )
					{
						count = 0;
					}					
				}
								
				combos += count;
			}
			
			out[i] = (byte)count;
		}
		
		return combos;
	}

	private int scoreCombo(byte[] d, byte[] v, int mine, int total, long player, boolean flush)
	{	
		// the "count" for the current desired combo, see which ones are 0
		byte [] comboCount = new byte[6];

		// all combinations must be there
		int combos = countCombos(d, v, comboCount, flush);
		
		// it's already here
		if ( combos == 0 ) return 32;
		
		if ( mine < combos ) return 0;

		// we get a combination (find all the possible "leaves")
		int couldBe = choose(mine, combos);

		// we take all the cards out of the deck
		// these must be combined [both with respect to suit and rank]
		int minCards = 0;
		
		long others = 1;
		
		// get all combinations of A * B * C * D * E
		for(int i = 0; i != comboCount.length; i++)
		{
			if ( comboCount[i] != 0 )
			{
				if ( flush )
				{
					if ( i == 5 ) continue;
					int id = 1;
					
					minCards += id;
					
					for(int j = 0; j != comboCount[i]; j++)
					{
						others *= id;
						id--;
						
						if ( id == 0 ) break;
					}
				}
				else
				{
					int id = 1;
					if ( i == 5 )
					{
						id = suitsRemaining[v[i]];
					}
					else
					{
						id = ranksRemaining[v[i]];
					}
					
					minCards += id;
					
					for(int j = 0; j != comboCount[i]; j++)
					{
						others *= id;
						id--;
						
						if ( id == 0 ) break;
					}
				}
			}
		}

		if ( mine > combos )
		{
			// the other draws come from the cards not counted above
			int remaining = total - minCards;
			
			// we need remaining C (combos ... mine)
			for(int i = combos; i != mine; i++)
			{				
				others *= remaining;
				remaining--;
				
				if ( remaining == 0 ) break;
			}
		}		
		
		long score = couldBe;

		score *= others;
		score *= 32;
		score /= player;
		
		return (int)score;
	}

	private int choose(int mine, int total)
	{
		return factorial(mine) / (factorial(mine - total) * factorial(total));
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
	
	public final void setCard(int index, Pointer cp)
	{
		cards.removeElementAt(index);
		cards.insertElementAt(cp, index);
	}
	
	public final void addCard(Pointer cp)
	{
		cards.addElement(cp);
		size++;
	}
	
	public final void reset()
	{		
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
	
	public final int draw(Graphics g, int x, int y, boolean concealing, boolean ignoreVisibility)
	{
		if ( !concealing ) x -= 39;
		
		for(int i = 0; i != size; i++)
		{
			if ( !((Pointer)cards.elementAt(i)).render(g, x, y, ignoreVisibility) ) break;
			else x += 20;
		}
		
		return x;
	}
	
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
	
	public final void read(DataInputStream dis)
	{
		try
		{
			size = (int)dis.readByte();
			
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
