/*
 * Holds one table seat's chip stack, held cards, profile flags and lifetime counters, and chooses
 * what a kind 1 seat does on its turn. buildActionPlan writes the shared static actionPlan,
 * canCheck and canBet from the table's betting state. takeTurn then reads them: it rates the hand,
 * picks a bet from the dealt round, the strength and coin flips, caps the bet, and maps it to an
 * action code in pendingAction. That code is carried out through placeBet, call and
 * table.onPlayerAction, which also advance the counters. save and load move the name, kind,
 * characterId, counters, position, seated flag and chip amount through a data stream in one fixed
 * order, and the static table must be assigned before any constructor runs.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One seat's state and decision logic. All instances share the CardTable in table and the static
 * actionPlan and flags. chips is the seat's chip stack, and roundBet is its running total toward
 * table.currentBet.
 */
public class Segment {
   /**
    * Constructors take handSize from it, buildActionPlan and takeTurn read and write its betting
    * state, and setCharacter looks up characterTier and characterStyles.
    */
   public static CardTable table;
   // Actions offered to the seat whose turn it is
   public static byte[] actionPlan = new byte[3];
   /**
    * Shared by every instance, like actionPlan and canBet. takeTurn reads whatever the most recent
    * buildActionPlan call left, so that call must come first for the seat about to act.
    */
   public static boolean canCheck;
   public static boolean canBet;
   public String playerName;
   public int kind;
   /**
    * Indexes table.characterStyles in setCharacter, and MainCanvas.texts at offset 155 in the
    * four-argument constructor.
    */
   public int characterId;
   public int roundBet;
   /**
    * handInvested and roundBet both grow by each amount placeBet takes. Neither is reset or saved
    * in this file.
    */
   public int handInvested;
   public int lastAction;
   /**
    * Grows once for each carried-out code 4 and decides whether raiseCount or reraiseCount grows.
    * It is not reset or saved here.
    */
   public int roundRaiseCount;
   /**
    * Seat position, written and read as 16-bit values.
    */
   public int x;
   public int y;
   /**
    * Created with table.handSize slots. Before any round is dealt, takeTurn reads its children's
    * rank and suit. In later rounds it reads the hand's own rank and suit for the strength check.
    */
   public Widget hand;
   /**
    * amount is the stack that takeTurn bets from and that buildActionPlan compares with toCall.
    * withdraw in placeBet lowers it, and save and load carry it through writeAmount and
    * readAmount.
    */
   public Widget chips;
   public boolean inHand;
   public boolean seated;
   /**
    * takeTurn divides currentScore by table.handValue, and potentialScore by table.handPotential,
    * to get percentages. Neither field is written in this file.
    */
   public long currentScore;
   public long potentialScore;
   public int handsWon;
   public int showdownsWon;
   public int flopsSeen;
   public int foldCount;
   public int checkCount;
   public int callCount;
   public int betCount;
   public int raiseCount;
   public int reraiseCount;
   public int decisionCount;
   public int foldPreflopCount;
   public boolean smallBlind;
   public boolean bigBlind;
   public int foldFlopCount;
   public int foldTurnCount;
   public int foldRiverCount;
   public int showdownsPlayed;
   public int allInCount;
   public int flopsWon;
   /**
    * Profile flags written only by setCharacter. In takeTurn, isBeginner, isRegular and isExpert
    * choose the rating thresholds, and the other four steer the coin-flip branches of the bet
    * choice.
    */
   public boolean isBeginner;
   public boolean isRegular;
   public boolean isExpert;
   public boolean isTricky;
   public boolean isCareful;
   public boolean isAggressive;
   public boolean isWild;
   /**
    * Holds the code takeTurn carries out. The argument-taking constructors and load set it to -1,
    * while the no-argument constructor leaves it at 0.
    */
   public byte pendingAction;

   /**
    * The body is empty, so calls discard their text.
    */
   public static void log(String text) {
   }

   /**
    * table must be set before any constructor runs. This one leaves chips null, so load or the
    * caller must supply it before buildActionPlan, takeTurn or placeBet.
    */
   public Segment() {
      // Unlike the other constructors, this one leaves playerName null, inHand and seated false,
      // and pendingAction 0. save therefore prints an exception at writeUTF until load or the
      // caller sets a name.
      this.hand = new Widget(table.handSize);
   }

   /**
    * Fills actionPlan with three action codes. The codes depend on whether anything has been bet
    * yet, whether table.raiseCount is still below 3, and how toCall compares with this seat's chips.
    */
   public void buildActionPlan() {
      // Nothing has been bet yet, so the plan is 2, 1, 0.
      if (table.totalBet == 0) {
         actionPlan[0] = 2;
         actionPlan[1] = 1;
         actionPlan[2] = 0;
      } else if (table.raiseCount < 3) {
         int toCall = table.currentBet - this.roundBet;
         if (toCall != 0) {
            // Only a stack strictly larger than toCall can offer 4. With exactly toCall chips
            // left, such as 30 owed and 30 held, slot 2 becomes 6.
            if (toCall < this.chips.amount) {
               // When allInCount equals remainingSeats - 1, for example 3 of 4, slot 2 is 6
               // instead of 4.
               if (table.allInCount != table.remainingSeats - 1) {
                  actionPlan[0] = 2;
                  actionPlan[1] = 3;
                  actionPlan[2] = 4;
               } else {
                  actionPlan[0] = 2;
                  actionPlan[1] = 3;
                  actionPlan[2] = 6;
               }
            } else {
               actionPlan[0] = 2;
               actionPlan[1] = 3;
               actionPlan[2] = 6;
            }
         } else {
            // Nothing is owed, so slot 1 becomes 1 and canCheck will be set. Slot 2 offers 4 only
            // when chips remain and the same allInCount test passes.
            actionPlan[0] = 2;
            actionPlan[1] = 1;
            if (this.chips.amount > 0) {
               if (table.allInCount != table.remainingSeats - 1) {
                  actionPlan[2] = 4;
               } else {
                  actionPlan[2] = 6;
               }
            } else {
               actionPlan[2] = 6;
            }
         }
      } else {
         // At three or more raises the plan is fixed at 2, 3, 6, whatever is owed.
         actionPlan[0] = 2;
         actionPlan[1] = 3;
         actionPlan[2] = 6;
      }

      int index = 0;
      // Both flags are cleared first and set only by the scan. Only actionPlan[1] is ever 1, and
      // only the totalBet == 0 case writes a 0, so canBet is true only in that case.
      canCheck = false;
      canBet = false;
      for (; index != actionPlan.length; ++index) {
         if (actionPlan[index] == 1) {
            canCheck = true;
         } else if (actionPlan[index] == 0) {
            canBet = true;
         }
      }
   }

   /**
    * Draws anew on each call. In chains joined by && every draw must return 0, and evaluation
    * stops at the first failure. How many draws a decision makes therefore depends on the earlier
    * outcomes.
    */
   private boolean rollChance() {
      return MainCanvas.randomIndex(2) == 0;
   }

   /**
    * takeTurn uses the result as the bet cap when table.isPotLimit() is true.
    */
   public int maxAllowed() {
      int total = table.currentBet - this.roundBet + table.pot.amount;
      // Twice the amount still needed plus the pot. Example: currentBet 40, roundBet 10, pot 100
      // gives (30 + 100) << 1 = 260.
      return total << 1;
   }

   /**
    * call and takeTurn pass the returned amount on to table.onPlayerAction.
    */
   public int placeBet(int amount) {
      // Both counters advance by what withdraw returned, not by the amount requested.
      int spent = this.chips.withdraw(amount);
      this.handInvested += spent;
      this.roundBet += spent;
      return spent;
   }

   public void call() {
      // Owes currentBet minus roundBet. When roundBet already equals currentBet, this places 0 and
      // still reports code 3 to the table. If withdraw returns less than what is owed, only that
      // smaller amount is reported.
      int spent = this.placeBet(table.currentBet - this.roundBet);
      table.onPlayerAction(3, spent);
      // The action-4 path calls this first to match. Because pendingAction is still 4 there, that
      // inner match does not count in callCount.
      if (this.pendingAction != 4) {
         ++this.callCount;
      }
   }

   /**
    * Only kind 1 chooses an action here. For any other kind, the pendingAction already set by the
    * caller is carried out, and -1 carries out nothing. decisionCount always advances.
    */
   public void takeTurn(int seat) {
      if (this.kind == 1) {
         // Every path of this branch overwrites it in the mapping near the end.
         this.pendingAction = -1;
         // Starts from the table's values. For the seat equal to table.rivalSeat, once dealtRounds
         // is above 0, a fresh projection below may replace them.
         long handValue = table.handValue;
         long handPotential = table.handPotential;
         byte boardCategory = table.board.rank;
         byte boardRank = table.board.suit;
         // Both stay -1 unless a rating branch below sets them. A strength of -1 matches none of
         // the bet branches, and the later-round check can only floor it to 0, so the bet stays 0
         // either way.
         int potential = -1;
         int strength = -1;
         if (table.rivalSeat == seat && table.dealtRounds > 0) {
            // cardsKnown below 6 means faceUpCards() returned at most four cards.
            int cardsKnown = table.board.faceUpCards().length + 1;
            if (cardsKnown < 6) {
               Widget projected = new Widget(table.board.toArray(), 5);
               projected.evaluateHand(new Widget[0], table.totalCards - cardsKnown, table.deckObj.count - 1, true);
               // projected is reused, so its score must be read after the first evaluateHand
               // call and before the second overwrites it. boardCategory and boardRank come from
               // the second call.
               handPotential = projected.score;
               projected.evaluateHand(new Widget[0], table.handSize, table.deckObj.count - 1, true);
               handValue = projected.score;
               boardCategory = projected.rank;
               boardRank = projected.suit;
            }
         }

         // Rates 0 to 3 from the held cards alone; this branch never gives 4.
         if (table.dealtRounds <= 0) {
            // No round dealt yet: rate the held cards only
            byte lastSuit = this.hand.childAt(0).suit;
            byte lastRank = this.hand.childAt(0).rank;
            // Start values of -1 and 20 let the first child whose rank lies between them replace
            // both bounds.
            byte highRank = -1;
            byte lowRank = 20;
            boolean sameSuit = true;
            boolean hasHigh = false;
            boolean sameRank = true;
            // Each card is compared with the one before it. sameSuit and sameRank end true only
            // when all table.handSize cards share a suit or a rank, and hasHigh records any rank
            // of 9 or more.
            for (int i = 0; i != table.handSize; i++) {
               if (this.hand.childAt(i).rank >= 9) {
                  hasHigh = true;
               }

               if (this.hand.childAt(i).suit != lastSuit) {
                  sameSuit = false;
               }

               if (this.hand.childAt(i).rank != lastRank) {
                  sameRank = false;
               }

               lastSuit = this.hand.childAt(i).suit;
               lastRank = this.hand.childAt(i).rank;
               if (lastRank < lowRank) {
                  lowRank = lastRank;
               }

               if (lastRank > highRank) {
                  highRank = lastRank;
               }
            }

            // For matching ranks, a beginner rates ranks below 6 as 2 and the rest as 3, while
            // other seats rate 9 and above as 3. Example: two rank 7 cards give 3 for a beginner
            // and 2 otherwise.
            if (sameRank) {
               if (this.isBeginner) {
                  if (lastRank < 6) {
                     strength = 2;
                  } else {
                     strength = 3;
                  }
               } else if (lastRank >= 9) {
                  strength = 3;
               } else {
                  strength = 2;
               }
            } else if (!hasHigh) {
               if (!sameSuit) {
                  if (Math.abs(this.hand.childAt(0).rank - this.hand.childAt(1).rank) > 4) {
                     if (!this.isBeginner) {
                        strength = 0;
                     } else {
                        strength = 1;
                     }
                  } else {
                     strength = 1;
                  }
               } else {
                  strength = 1;
               }
            } else if (highRank >= 11) {
               if (lowRank < 9) {
                  strength = 2;
               } else {
                  strength = 3;
               }
            } else if (lowRank < 7) {
               strength = 1;
            } else {
               strength = 2;
            }
         } else {
            // Rate the totals as percentages of the hand values
            int valuePercent = (int)(100L * this.currentScore / handValue);
            int potentialPercent = (int)(100L * this.potentialScore / handPotential);
            // At 285 or more, every profile rates strength 4 and potential 3. Below that, isExpert
            // is tested first, then isRegular, then isBeginner, so the first flag set decides the
            // thresholds.
            if (valuePercent < 285) {
               // Expert thresholds are 25, 95 and 190. Example: valuePercent 120 gives strength 2.
               // A potentialPercent of exactly 95 still gives 1 because that side tests <= 95.
               if (this.isExpert) {
                  if (valuePercent > 95) {
                     if (valuePercent < 190) {
                        strength = 2;
                     } else {
                        strength = 3;
                     }
                  } else if (valuePercent > 25) {
                     strength = 1;
                  } else {
                     strength = 0;
                  }

                  if (potentialPercent <= 95) {
                     if (potentialPercent > 25) {
                        potential = 1;
                     } else {
                        potential = 0;
                     }
                  } else if (potentialPercent < 190) {
                     potential = 2;
                  } else {
                     potential = 3;
                  }
               } else if (!this.isRegular) {
                  if (this.isBeginner) {
                     if (valuePercent > 75) {
                        if (valuePercent < 150) {
                           strength = 2;
                        } else {
                           strength = 3;
                        }
                     } else if (valuePercent > 15) {
                        strength = 1;
                     } else {
                        strength = 0;
                     }

                     if (potentialPercent <= 75) {
                        if (potentialPercent > 15) {
                           potential = 1;
                        } else {
                           potential = 0;
                        }
                     } else if (potentialPercent < 150) {
                        potential = 2;
                     } else {
                        potential = 3;
                     }
                  }
               } else {
                  // Reached only when isRegular is set.
                  if (valuePercent <= 85) {
                     // Regular thresholds are 20, 85 and 170. Example: valuePercent 85 gives
                     // strength 1, and 86 gives 2.
                     if (valuePercent > 20) {
                        strength = 1;
                     } else {
                        strength = 0;
                     }
                  } else if (valuePercent < 170) {
                     strength = 2;
                  } else {
                     strength = 3;
                  }

                  if (potentialPercent <= 85) {
                     if (potentialPercent > 20) {
                        potential = 1;
                     } else {
                        potential = 0;
                     }
                  } else if (potentialPercent < 170) {
                     potential = 2;
                  } else {
                     potential = 3;
                  }
               }
            } else {
               potential = 3;
               strength = 4;
            }
         }

         int stack = this.chips.amount;
         int target = table.currentBet;
         int toCall = target - this.roundBet;
         int stake;
         // stake is the smaller of toCall and stack.
         if (toCall <= stack) {
            stake = toCall;
         } else {
            stake = stack;
         }

         // Example: a stake of 30 out of 200 chips gives 15. stack must be above zero here, or the
         // division throws.
         int stakePercent = stake * 100 / stack;
         // lateRound is set only for dealtRounds 2. lastRound is set for any value other than 0, 1
         // and 2.
         boolean lateRound = false;
         boolean lastRound = false;
         if (table.dealtRounds != 0 && table.dealtRounds != 1) {
            if (table.dealtRounds == 2) {
               lateRound = true;
            } else {
               lastRound = true;
            }
         }

         table.nextActiveSeat(table.activeSeat, table.dealerSeat);
         // In a later round, strength drops by one, floored at 0, when the hand's rank is 1,
         // boardCategory is 0, and the hand's suit is below both boardRank and 9.
         if ((lateRound || lastRound) && this.hand.rank == 1 && boardCategory == 0 && this.hand.suit < boardRank && this.hand.suit < 9) {
            --strength;
            if (strength < 0) {
               strength = 0;
            }
         }

         boolean overStack = stake > stack;
         // Bet sizes below are multiples of step. Round 0 uses 1 and 2 steps, round 1 uses 2 and
         // 3, round 2 uses 3 and 4, and round 3 uses 4 and 5. Example: step 10 in round 2 gives 30
         // and 40.
         int step = table.betStep;
         // Example: table.bigBlind 50 makes any stack of 200 or fewer chips short.
         boolean shortStack = stack <= table.bigBlind << 2;
         // True when nothing is owed. Several strong-hand branches then choose a bet of 0 on coin
         // flips.
         boolean nothingToCall = stake == 0;
         int bet = 0;
         // A dealtRounds outside 0 to 3 matches no branch here, so the bet stays 0 before the caps
         // and the mapping.
         if (table.dealtRounds != 0) {
            if (table.dealtRounds != 1) {
               if (table.dealtRounds == 2) {
                  int smallBet = step * 3;
                  int bigBet = step * 4;
                  if (strength != 4) {
                     if (strength != 3) {
                        // Strength 2: a short stack may go all in on one flip. Otherwise the
                        // choice tries the nothing-owed, wild and aggressive branches in that
                        // order, then the random one. In the random branch, bigBet needs three
                        // successful flips, and every other outcome gives smallBet.
                        if (strength == 2) {
                           if (shortStack && this.rollChance()) {
                              bet = stack;
                           } else if (nothingToCall && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (this.isWild && this.rollChance() && this.rollChance() && this.rollChance()) {
                              bet = stack;
                           } else if (this.isAggressive && this.rollChance()) {
                              bet = bigBet;
                           } else if (this.rollChance()) {
                              if (this.rollChance()) {
                                 if (!this.rollChance()) {
                                    bet = smallBet;
                                 } else {
                                    bet = bigBet;
                                 }
                              } else {
                                 bet = smallBet;
                              }
                           } else {
                              bet = smallBet;
                           }

                           // Facing more than the chosen bet: a positive bet with stake up to
                           // bigBet simply matches. Otherwise a stakePercent above 30 gives 0. At
                           // or below 30, a potential of 3 always matches, and any other potential
                           // goes through the wild, careful and random flips. Example: bigBet 40
                           // and stake 50 from 200 chips is 25 percent, so the flips decide.
                           if (bet < stake) {
                              if (bet <= 0 || stake > bigBet) {
                                 if (overStack) {
                                    bet = 0;
                                 } else if (stakePercent > 30) {
                                    bet = 0;
                                 } else if (stakePercent >= 50 || potential != 3) {
                                    if (this.isWild && this.rollChance()) {
                                       bet = stake;
                                    } else if (this.isCareful && this.rollChance()) {
                                       bet = 0;
                                    } else if (this.rollChance()) {
                                       if (!this.rollChance()) {
                                          bet = stake;
                                       } else {
                                          bet = 0;
                                       }
                                    } else {
                                       bet = stake;
                                    }
                                 } else {
                                    bet = stake;
                                 }
                              } else {
                                 bet = stake;
                              }
                           }
                        } else if (strength == 1) {
                           // Strength 1: smallBet survives only when the stack is not short and
                           // the seat is not careful. Even then, a wild seat must win one flip, or
                           // three flips must all succeed; otherwise smallBet becomes 0.
                           if (!shortStack) {
                              if (!this.isCareful) {
                                 if ((!this.isWild || !this.rollChance()) && (!this.rollChance() || !this.rollChance() || !this.rollChance())) {
                                    smallBet = 0;
                                 }
                              } else {
                                 smallBet = 0;
                              }
                           } else {
                              smallBet = 0;
                           }

                           // A zeroed smallBet always gives 0. A kept one matches stakes up to
                           // bigBet, refuses larger ones, and is bet as it stands when it is at
                           // least stake.
                           if (smallBet < stake) {
                              if (smallBet > 0 && stake <= bigBet) {
                                 bet = stake;
                              } else {
                                 bet = 0;
                              }
                           } else {
                              bet = smallBet;
                           }
                        } else if (strength == 0) {
                           bet = 0;
                        }
                     } else {
                        // Strength 3: a short stack goes all in. Otherwise the nothing-owed flips
                        // may give 0 and a wild seat goes all in on two flips. An aggressive seat
                        // bets bigBet, and the rest bet bigBet on two flips, else smallBet.
                        if (!shortStack) {
                           if (this.isTricky && nothingToCall && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (nothingToCall && this.rollChance() && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (this.isWild && this.rollChance() && this.rollChance()) {
                              bet = stack;
                           } else if (!this.isAggressive) {
                              if (this.rollChance()) {
                                 if (this.rollChance()) {
                                    bet = bigBet;
                                 } else {
                                    bet = smallBet;
                                 }
                              } else {
                                 bet = smallBet;
                              }
                           } else {
                              bet = bigBet;
                           }
                        } else {
                           bet = stack;
                        }

                        // The bet is raised to at least stake, so this strength never answers a
                        // stake with 0.
                        if (bet < stake) {
                           bet = stake;
                        }
                     }
                  } else {
                     // Strength 4: an aggressive seat goes all in. Others go all in on two flips;
                     // failing that, two more flips bet half the stack rounded down to a step
                     // multiple; otherwise they bet five steps.
                     if (!this.isAggressive) {
                        if (this.rollChance() && this.rollChance()) {
                           bet = stack;
                        } else if (this.rollChance() && this.rollChance()) {
                           // Example: stack 230 and step 20 give 230 / 20 = 11, shifted right to
                           // 5, times 20 is 100. step must be non-zero for the division.
                           bet = (stack / step >> 1) * step;
                        } else {
                           bet = step * 5;
                        }
                     } else {
                        bet = stack;
                     }

                     if (bet < stake) {
                        bet = stake;
                     }
                  }
               } else if (table.dealtRounds == 3) {
                  int bigBet = step * 5;
                  int smallBet = step * 4;
                  if (strength != 4) {
                     if (strength != 3) {
                        // Same choice as strength 2 in round 2, with the larger round 3 sizes.
                        if (strength == 2) {
                           if (shortStack && this.rollChance()) {
                              bet = stack;
                           } else if (nothingToCall && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (this.isWild && this.rollChance() && this.rollChance() && this.rollChance()) {
                              bet = stack;
                           } else if (this.isAggressive && this.rollChance()) {
                              bet = bigBet;
                           } else if (this.rollChance()) {
                              if (this.rollChance()) {
                                 if (!this.rollChance()) {
                                    bet = smallBet;
                                 } else {
                                    bet = bigBet;
                                 }
                              } else {
                                 bet = smallBet;
                              }
                           } else {
                              bet = smallBet;
                           }

                           // Unlike round 2, potential plays no part. A positive bet with stake up
                           // to bigBet matches, a stakePercent up to 30 goes to the flips, and
                           // anything above 30 gives 0.
                           if (bet < stake) {
                              if (bet > 0 && stake <= bigBet) {
                                 bet = stake;
                              } else if (!overStack) {
                                 if (stakePercent <= 30) {
                                    if (this.isWild && this.rollChance()) {
                                       bet = stake;
                                    } else if (this.isCareful && this.rollChance()) {
                                       bet = 0;
                                    } else if (this.rollChance()) {
                                       if (this.rollChance()) {
                                          bet = 0;
                                       } else {
                                          bet = stake;
                                       }
                                    } else {
                                       bet = stake;
                                    }
                                 } else {
                                    bet = 0;
                                 }
                              } else {
                                 bet = 0;
                              }
                           }
                        } else if (strength == 1) {
                           // smallBet survives under the same rule as strength 1 in round 2.
                           if (!shortStack) {
                              if (!this.isCareful) {
                                 if ((!this.isWild || !this.rollChance()) && (!this.rollChance() || !this.rollChance() || !this.rollChance())) {
                                    smallBet = 0;
                                 }
                              } else {
                                 smallBet = 0;
                              }
                           } else {
                              smallBet = 0;
                           }

                           if (smallBet < stake) {
                              if (smallBet > 0 && stake <= bigBet) {
                                 bet = stake;
                              } else {
                                 bet = 0;
                              }
                           } else {
                              bet = smallBet;
                           }
                        } else if (strength == 0) {
                           bet = 0;
                        }
                     } else {
                        // Unlike round 2, a wild seat that gets past the nothing-owed flips goes
                        // all in with no further flip.
                        if (!shortStack) {
                           if (this.isTricky && nothingToCall && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (nothingToCall && this.rollChance() && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (!this.isWild) {
                              if (!this.isAggressive) {
                                 if (this.rollChance()) {
                                    if (!this.rollChance()) {
                                       bet = smallBet;
                                    } else {
                                       bet = bigBet;
                                    }
                                 } else {
                                    bet = smallBet;
                                 }
                              } else {
                                 bet = bigBet;
                              }
                           } else {
                              bet = stack;
                           }
                        } else {
                           bet = stack;
                        }

                        if (bet < stake) {
                           bet = stake;
                        }
                     }
                  } else {
                     if (!this.isAggressive) {
                        // An aggressive seat goes all in. Others take the doubled amount below on
                        // a failed flip and the whole stack on a successful one.
                        if (!this.rollChance()) {
                           // Twice the stack, rounded to a step. Example: 230 chips with step 20
                           // gives 22 * 20 = 440, which the stack cap below reduces to 230.
                           bet = (stack / step << 1) * step;
                        } else {
                           bet = stack;
                        }
                     } else {
                        bet = stack;
                     }

                     if (bet < stake) {
                        bet = stake;
                     }
                  }
               }
            } else {
               int bigBet = step * 3;
               int smallBet = step * 2;
               if (strength != 4) {
                  if (strength != 3) {
                     // Strength 2 in round 1 has no wild all-in option, and the fold threshold
                     // below is 15 percent instead of 30.
                     if (strength == 2) {
                        if (shortStack && this.rollChance()) {
                           bet = stack;
                        } else if (nothingToCall && this.rollChance() && this.rollChance()) {
                           bet = 0;
                        } else if (this.isAggressive && this.rollChance()) {
                           bet = bigBet;
                        } else if (this.rollChance()) {
                           if (this.rollChance()) {
                              if (this.rollChance()) {
                                 bet = bigBet;
                              } else {
                                 bet = smallBet;
                              }
                           } else {
                              bet = smallBet;
                           }
                        } else {
                           bet = smallBet;
                        }

                        if (bet < stake) {
                           // With stakePercent at most 15, a potential of 3 always matches, and
                           // other potentials go through the flips. Example: step 10 gives bigBet
                           // 30, and a stake of 40 from 200 chips is 20 percent, above 15, so the
                           // bet is 0.
                           if (bet <= 0 || stake > bigBet) {
                              if (overStack) {
                                 bet = 0;
                              } else if (stakePercent > 15) {
                                 bet = 0;
                              } else if (stakePercent >= 50 || potential != 3) {
                                 if (this.isWild && this.rollChance()) {
                                    bet = stake;
                                 } else if (this.isCareful && this.rollChance()) {
                                    bet = 0;
                                 } else if (this.rollChance()) {
                                    if (!this.rollChance()) {
                                       bet = stake;
                                    } else {
                                       bet = 0;
                                    }
                                 } else {
                                    bet = stake;
                                 }
                              } else {
                                 bet = stake;
                              }
                           } else {
                              bet = stake;
                           }
                        }
                     } else if (strength == 1) {
                        // Here smallBet survives for any wild seat, or for others on two
                        // successful flips, provided the stack is not short and the seat is not
                        // careful.
                        if (!shortStack) {
                           if (!this.isCareful) {
                              if (!this.isWild && (!this.rollChance() || !this.rollChance())) {
                                 smallBet = 0;
                              }
                           } else {
                              smallBet = 0;
                           }
                        } else {
                           smallBet = 0;
                        }

                        if (smallBet < stake) {
                           if (smallBet > 0 && stake <= bigBet) {
                              bet = stake;
                           } else {
                              bet = 0;
                           }
                        } else {
                           bet = smallBet;
                        }
                     } else if (strength == 0) {
                        bet = 0;
                     }
                  } else {
                     if (!shortStack) {
                        // Here a single flip, not two, lets a tricky seat with nothing owed bet 0,
                        // and isWild plays no part.
                        if (this.isTricky && nothingToCall && this.rollChance()) {
                           bet = 0;
                        } else if (nothingToCall && this.rollChance() && this.rollChance()) {
                           bet = 0;
                        } else if (!this.isAggressive) {
                           if (this.rollChance()) {
                              if (this.rollChance()) {
                                 bet = bigBet;
                              } else {
                                 bet = smallBet;
                              }
                           } else {
                              bet = smallBet;
                           }
                        } else {
                           bet = bigBet;
                        }
                     } else {
                        bet = stack;
                     }

                     if (bet < stake) {
                        bet = stake;
                     }
                  }
               } else if (bigBet < stake) {
                  bet = stake;
               } else {
                  bet = bigBet;
               }
            }
         } else {
            int bigBet = step * 2;
            // Strength here is 0 to 3 from the held-card rating, and 3 takes the else branch.
            if (strength < 3) {
               if (strength == 2) {
                  if (shortStack && this.rollChance()) {
                     bet = stack;
                  } else if (this.isAggressive && this.rollChance()) {
                     bet = bigBet;
                  } else if (this.rollChance()) {
                     if (this.rollChance()) {
                        if (this.rollChance()) {
                           bet = bigBet;
                        } else {
                           bet = step;
                        }
                     } else {
                        bet = step;
                     }
                  } else {
                     bet = step;
                  }

                  // A positive bet with stake up to bigBet matches. Otherwise a stakePercent up to
                  // 15 goes to the flips and anything larger gives 0. Example: with step 10, a
                  // stake of 30 from 500 chips is 6 percent, so the flips decide.
                  if (bet < stake) {
                     if (bet > 0 && stake <= bigBet) {
                        bet = stake;
                     } else if (!overStack) {
                        if (stakePercent <= 15) {
                           if (this.isWild && this.rollChance()) {
                              bet = stake;
                           } else if (this.isCareful && this.rollChance()) {
                              bet = 0;
                           } else if (this.rollChance()) {
                              if (!this.rollChance()) {
                                 bet = stake;
                              } else {
                                 bet = 0;
                              }
                           } else {
                              bet = stake;
                           }
                        } else {
                           bet = 0;
                        }
                     } else {
                        bet = 0;
                     }
                  }
               } else if (strength == 1) {
                  // Strength 1: a bet of one step stands only when checking is not offered, the
                  // stack is not short and the seat is not careful. The seat must also be wild or
                  // win one flip.
                  if (!canCheck) {
                     if (!shortStack) {
                        if (!this.isCareful) {
                           if (!this.isWild && !this.rollChance()) {
                              // step is a local copy here, so zeroing it does not change
                              // table.betStep.
                              step = 0;
                           }
                        } else {
                           step = 0;
                        }
                     } else {
                        step = 0;
                     }
                  } else {
                     step = 0;
                  }

                  // A kept step matches stakes up to bigBet and refuses larger ones; a zeroed step
                  // gives 0.
                  bet = step;
                  if (bet < stake) {
                     if (bet > 0 && stake <= bigBet) {
                        bet = stake;
                     } else {
                        bet = 0;
                     }
                  }
               } else if (strength == 0) {
                  bet = 0;
               }
            } else {
               // Strength 3: a short stack goes all in and aggressive seats bet bigBet. Others bet
               // bigBet on two flips, else one step.
               if (!shortStack) {
                  if (!this.isAggressive) {
                     if (this.rollChance()) {
                        if (this.rollChance()) {
                           bet = bigBet;
                        } else {
                           bet = step;
                        }
                     } else {
                        bet = step;
                     }
                  } else {
                     bet = bigBet;
                  }
               } else {
                  bet = stack;
               }

               if (bet < stake) {
                  bet = stake;
               }
            }
         }

         // Each flag lowers a positive bet by roundBet, floored at 0, and clears
         // itself so it applies once. smallBlind wins, and bigBlind is left set when
         // smallBlind fires.
         if (!this.smallBlind) {
            if (this.bigBlind) {
               // Example: with bigBlind set, a bet of 100 and roundBet 20 give 80, while a bet of
               // 10 with roundBet 20 gives 0.
               if (bet > 0) {
                  bet -= this.roundBet;
                  if (bet < 0) {
                     bet = 0;
                  }
               }

               this.bigBlind = false;
            }
         } else {
            if (bet > 0) {
               bet -= this.roundBet;
               if (bet < 0) {
                  bet = 0;
               }
            }

            this.smallBlind = false;
         }

         // Caps are applied in order: stack, then maxAllowed when pot limit is on, then the
         // table.raiseCount limit. The last cap can only lower the bet further.
         if (bet > stack) {
            bet = stack;
         }

         if (table.isPotLimit()) {
            int limit = this.maxAllowed();
            if (bet > limit) {
               bet = limit;
            }
         }

         // From the third raise on, the bet may only bring roundBet up to target, never past it.
         if (table.raiseCount >= 3 && this.roundBet + bet > target) {
            // Example: target 60, roundBet 20 and a bet of 100 give 40, which the mapping turns
            // into code 3.
            bet = target - this.roundBet;
         }

         // A non-zero bet reaching or short of target is 3. One that passes target is 0 when
         // actionPlan held a 0, else 4. A zero bet is 1 if actionPlan held a 1, else 2.
         int total = this.roundBet + bet;
         // Example: with target 60 and roundBet 20, a bet of 40 gives 3, and 80 gives 4, or 0 when
         // canBet is set.
         if (bet != 0) {
            if (total != target) {
               if (total >= target) {
                  if (!canBet) {
                     this.pendingAction = 4;
                  } else {
                     this.pendingAction = 0;
                  }
               } else {
                  this.pendingAction = 3;
               }
            } else {
               this.pendingAction = 3;
            }
         } else if (canCheck) {
            this.pendingAction = 1;
         } else {
            this.pendingAction = 2;
         }

         // betAmount carries the chosen bet to the dispatch below, where codes 0 and 4 read it.
         table.betAmount = bet;
         if (this.pendingAction == 2 && actionPlan[1] == 1) {
            this.pendingAction = 1;
         }

         // When table.canvas.state is 5, a fold becomes a call.
         if (table.canvas.state == 5 && this.pendingAction == 2) {
            this.pendingAction = 3;
         }
      }

      // Actions 0 and 4 spend chips. allInCount counts the times those leave chips empty.
      if (this.pendingAction == 0) {
         // Code 0 places the whole betAmount in one step.
         int spent = this.placeBet(table.betAmount);
         table.onPlayerAction(0, spent);
         if (this.chips.amount != 0) {
            ++this.betCount;
         } else {
            ++this.allInCount;
         }
      } else if (this.pendingAction == 1) {
         // Check and fold report the fixed value 666 instead of an amount taken from chips.
         table.onPlayerAction(1, 666);
         ++this.checkCount;
      } else if (this.pendingAction == 4) {
         int chipsBefore = this.chips.amount;
         boolean sound = MainCanvas.soundOn;
         // soundOn is switched off only around the inner call, so its action-3 dispatch
         // runs silently, and the saved value is put back before the action-4 dispatch.
         MainCanvas.soundOn = false;
         this.call();
         MainCanvas.soundOn = sound;
         // The remainder is betAmount minus what the inner match already took. Example: betAmount
         // 100, chips 250 before and 210 after call, so 40 was matched and 60 more is
         // placed here.
         int spent = this.placeBet(table.betAmount - (chipsBefore - this.chips.amount));
         table.onPlayerAction(4, spent);
         if (this.chips.amount != 0) {
            // roundRaiseCount only grows in this file, so raiseCount counts just the first action 4
            // and reraiseCount counts the rest.
            if (this.roundRaiseCount == 0) {
               ++this.raiseCount;
            } else {
               ++this.reraiseCount;
            }
         } else {
            ++this.allInCount;
         }

         // This counts after either branch, so even an all-in raise sends this seat's later raises
         // into reraiseCount.
         ++this.roundRaiseCount;
      } else if (this.pendingAction == 2) {
         table.onPlayerAction(2, 666);
         ++this.foldCount;
         // The fold is also filed by round. A dealtRounds outside 0 to 3 counts only in foldCount.
         if (table.dealtRounds == 0) {
            ++this.foldPreflopCount;
         } else if (table.dealtRounds == 1) {
            ++this.foldFlopCount;
         } else if (table.dealtRounds == 2) {
            ++this.foldTurnCount;
         } else if (table.dealtRounds == 3) {
            ++this.foldRiverCount;
         }
      } else if (this.pendingAction == 3) {
         // Code 3 matches through call, which also adds to callCount.
         this.call();
      }

      // This also advances when pendingAction is none of 0 to 4 and nothing was carried out.
      ++this.decisionCount;
   }

   /**
    * When characterId equals table.characterCount, every flag keeps its previous value. Otherwise
    * exactly one of isBeginner, isRegular and isExpert is set. At most one of isCareful,
    * isAggressive, isTricky and isWild is set, and a position outside 0 to 3 sets none.
    */
   public void setCharacter(int characterId) {
      // characterId is stored even when the flags are left unchanged.
      this.characterId = characterId;
      if (characterId != table.characterCount) {
         this.isExpert = false;
         this.isRegular = false;
         this.isBeginner = false;
         this.isWild = false;
         this.isAggressive = false;
         this.isCareful = false;
         this.isTricky = false;
         // A characterTier of 0 marks a beginner, 1 a regular, and any other value an expert.
         int category = table.characterTier(characterId);
         if (category != 0) {
            if (category == 1) {
               this.isRegular = true;
            } else {
               this.isExpert = true;
            }
         } else {
            this.isBeginner = true;
         }

         // characterId must lie inside table.characterStyles. Values 0, 1, 2 and 3 set isCareful,
         // isAggressive, isTricky and isWild in that order.
         byte position = table.characterStyles[characterId];
         if (position != 0) {
            if (position != 1) {
               if (position != 2) {
                  if (position == 3) {
                     this.isWild = true;
                  }
               } else {
                  this.isTricky = true;
               }
            } else {
               this.isAggressive = true;
            }
         } else {
            this.isCareful = true;
         }
      }

   }

   /**
    * load reads these fields in this exact order, with flopsWon after flopsSeen and decisionCount
    * between showdownsPlayed and allInCount. Any change must be mirrored there. Exceptions are
    * printed and not rethrown.
    */
   public void save(DataOutputStream stream) {
      try {
         // writeUTF throws on a null name, such as the one the no-argument constructor leaves. The
         // exception is printed and nothing after it is written, so the record is shorter than
         // load expects.
         stream.writeUTF(this.playerName);
         // writeByte keeps the low 8 bits, and readByte sign-extends them, so kind and characterId
         // above 127 load back negative. The short counters behave the same way above 32767.
         stream.writeByte(this.kind);
         stream.writeByte(this.characterId);
         stream.writeShort(this.handsWon);
         stream.writeShort(this.showdownsWon);
         stream.writeShort(this.flopsSeen);
         stream.writeShort(this.flopsWon);
         stream.writeShort(this.foldCount);
         stream.writeShort(this.checkCount);
         stream.writeShort(this.callCount);
         stream.writeShort(this.betCount);
         stream.writeShort(this.raiseCount);
         stream.writeShort(this.reraiseCount);
         stream.writeShort(this.foldPreflopCount);
         stream.writeShort(this.foldFlopCount);
         stream.writeShort(this.foldTurnCount);
         stream.writeShort(this.foldRiverCount);
         stream.writeShort(this.showdownsPlayed);
         stream.writeShort(this.decisionCount);
         stream.writeShort(this.allInCount);
         // x and y are written as 16-bit values, like the counters.
         stream.writeShort(this.x);
         stream.writeShort(this.y);
         stream.writeBoolean(this.seated);
         // The chip amount comes last, so a null chips field fails only after every other field is
         // written.
         this.chips.writeAmount(stream);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public void load(DataInputStream stream) {
      try {
         this.playerName = stream.readUTF();
         this.kind = stream.readByte();
         // setCharacter below needs table set. When the loaded id equals table.characterCount, the
         // flags already on this object are kept.
         this.characterId = stream.readByte();
         // The flags are rebuilt from the saved characterId rather than stored.
         this.setCharacter(this.characterId);
         this.handsWon = stream.readShort();
         this.showdownsWon = stream.readShort();
         this.flopsSeen = stream.readShort();
         this.flopsWon = stream.readShort();
         this.foldCount = stream.readShort();
         this.checkCount = stream.readShort();
         this.callCount = stream.readShort();
         this.betCount = stream.readShort();
         this.raiseCount = stream.readShort();
         this.reraiseCount = stream.readShort();
         this.foldPreflopCount = stream.readShort();
         this.foldFlopCount = stream.readShort();
         this.foldTurnCount = stream.readShort();
         this.foldRiverCount = stream.readShort();
         this.showdownsPlayed = stream.readShort();
         this.decisionCount = stream.readShort();
         this.allInCount = stream.readShort();
         // Cleared so that a loaded non-kind-1 seat does nothing on takeTurn until a caller sets an
         // action.
         this.pendingAction = -1;
         this.x = stream.readShort();
         this.y = stream.readShort();
         // seated is restored, but inHand keeps whatever value it had.
         this.seated = stream.readBoolean();
         // A fresh chips Widget receives the saved amount. If reading fails partway, the fields
         // already read keep their new values.
         this.chips = new Widget();
         this.chips.readAmount(stream);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * playerName must not be null because of trim. setCharacter is not called here, so all the
    * profile flags stay false.
    */
   public Segment(String playerName, int kind, int characterId, int x, int y) {
      this.playerName = playerName.trim();
      this.kind = kind;
      this.characterId = characterId;
      this.x = x;
      this.y = y;
      this.chips = new Widget();
      // inHand and seated start true, unlike in the no-argument constructor.
      this.inHand = true;
      this.seated = true;
      this.pendingAction = -1;
      this.hand = new Widget(table.handSize);
      // Zeroing the counters repeats Java's defaults, so a fresh seat saves all zeros.
      this.handsWon = 0;
      this.showdownsWon = 0;
      this.flopsSeen = 0;
      this.flopsWon = 0;
      this.foldCount = 0;
      this.checkCount = 0;
      this.callCount = 0;
      this.betCount = 0;
      this.raiseCount = 0;
      this.reraiseCount = 0;
      this.foldPreflopCount = 0;
      this.foldFlopCount = 0;
      this.foldTurnCount = 0;
      this.foldRiverCount = 0;
      this.showdownsPlayed = 0;
      this.decisionCount = 0;
      this.allInCount = 0;
   }

   public Segment(int characterId, int kind, int x, int y) {
      // kind is set first and characterId goes in through setCharacter, which needs table set.
      this.kind = kind;
      // Runs while every flag is still false. A characterId equal to table.characterCount
      // therefore leaves them all false.
      this.setCharacter(characterId);
      // 155 + characterId must stay inside texts.
      this.playerName = MainCanvas.texts[155 + characterId];
      this.x = x;
      this.y = y;
      // From here on this matches the five-argument constructor; only playerName differs, coming
      // from texts.
      this.chips = new Widget();
      this.inHand = true;
      this.seated = true;
      this.pendingAction = -1;
      this.hand = new Widget(table.handSize);
      this.handsWon = 0;
      this.showdownsWon = 0;
      this.flopsSeen = 0;
      this.flopsWon = 0;
      this.foldCount = 0;
      this.checkCount = 0;
      this.callCount = 0;
      this.betCount = 0;
      this.raiseCount = 0;
      this.reraiseCount = 0;
      this.foldPreflopCount = 0;
      this.foldFlopCount = 0;
      this.foldTurnCount = 0;
      this.foldRiverCount = 0;
      this.showdownsPlayed = 0;
      this.decisionCount = 0;
      this.allInCount = 0;
   }
}
