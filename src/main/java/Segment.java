import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One seat's state and decision logic. All instances share the table in world and the static plan
 * and flags. buffer holds the seat's chips, and consumed is its running total toward
 * world.totalScoreBase.
 */
public class Segment {
   public static CardTable world;
   // Actions offered to the seat whose turn it is
   public static byte[] plan = new byte[3];
   /**
    * Shared by every instance, like plan and hasEnd. update reads whatever the most recent
    * computeSendPlan call left, so that call must come first for the seat about to act.
    */
   public static boolean hasWork;
   public static boolean hasEnd;
   public String label;
   public int kind;
   public int slot;
   public int consumed;
   public int moved;
   public int fillCount;
   public int repeatCount;
   public int weight;
   public int level;
   public Widget history;
   public Widget buffer;
   public boolean fresh;
   public boolean flagged;
   public long receivedTotal;
   public long sentTotal;
   public int statP;
   public int statQ;
   public int statR;
   public int statS;
   public int statT;
   public int statU;
   public int statV;
   public int statW;
   public int statX;
   public int tickCount;
   public int statZ;
   public boolean skipNext;
   public boolean skipPending;
   public int statAa;
   public int statAb;
   public int statAc;
   public int statAd;
   public int statAe;
   public int statAf;
   public boolean canGrow;
   public boolean isTight;
   public boolean isLoose;
   public boolean isSpecial;
   public boolean isBlocked;
   public boolean isRush;
   public boolean isFinal;
   public byte pendingAction;

   public static void log(String text) {
   }

   /**
    * world must be set before any constructor runs. This one leaves buffer null, so load or the
    * caller must supply it before computeSendPlan, update or consume.
    */
   public Segment() {
      this.history = new Widget(world.handSize);
   }

   /**
    * Fills plan with three action codes. The codes depend on whether anything has been bet yet,
    * whether doubleCount is still below 3, and how toCall compares with this seat's chips.
    */
   public void computeSendPlan() {
      if (world.totalBet == 0) {
         plan[0] = 2;
         plan[1] = 1;
         plan[2] = 0;
      } else if (world.raiseCount < 3) {
         int toCall = world.currentBet - this.consumed;
         if (toCall != 0) {
            if (toCall < this.buffer.amount) {
               if (world.allInCount != world.remainingSeats - 1) {
                  plan[0] = 2;
                  plan[1] = 3;
                  plan[2] = 4;
               } else {
                  plan[0] = 2;
                  plan[1] = 3;
                  plan[2] = 6;
               }
            } else {
               plan[0] = 2;
               plan[1] = 3;
               plan[2] = 6;
            }
         } else {
            plan[0] = 2;
            plan[1] = 1;
            if (this.buffer.amount > 0) {
               if (world.allInCount != world.remainingSeats - 1) {
                  plan[2] = 4;
               } else {
                  plan[2] = 6;
               }
            } else {
               plan[2] = 6;
            }
         }
      } else {
         plan[0] = 2;
         plan[1] = 3;
         plan[2] = 6;
      }

      int index = 0;
      // Both flags are cleared first and set only by the scan. Only plan[1] is ever 1, and only
      // the totalBet == 0 case writes a 0, so hasEnd is true only in that case.
      hasWork = false;
      hasEnd = false;
      for (; index != plan.length; ++index) {
         if (plan[index] == 1) {
            hasWork = true;
         } else if (plan[index] == 0) {
            hasEnd = true;
         }
      }
   }

   private boolean rollChance() {
      // True when randomIndex(2) returns 0.
      return MainCanvas.randomIndex(2) == 0;
   }

   public int maxAllowed() {
      int total = world.currentBet - this.consumed + world.pot.amount;
      // Twice the amount still needed plus the pot. Example: base 40, consumed 10, pot 100 gives
      // (30 + 100) << 1 = 260.
      return total << 1;
   }

   public int consume(int amount) {
      // Both counters advance by what spend returned, not by the amount requested.
      int spent = this.buffer.withdraw(amount);
      this.moved += spent;
      this.consumed += spent;
      return spent;
   }

   public void sendRemaining() {
      int spent = this.consume(world.currentBet - this.consumed);
      world.onPlayerAction(3, spent);
      // The action-4 path calls this first to match. Because pendingAction is still 4 there, that
      // inner match does not count in statU.
      if (this.pendingAction != 4) {
         ++this.statU;
      }
   }

   /**
    * Only kind 1 chooses an action here. For any other kind, the pendingAction already set by the
    * caller is carried out, and -1 carries out nothing. tickCount always advances.
    */
   public void update(int seat) {
      if (this.kind == 1) {
         // Cleared so that an action chosen on an earlier call can never leak into this one.
         this.pendingAction = -1;
         long handValue = world.handValue;
         long handPotential = world.handPotential;
         byte shoeKind = world.board.rank;
         byte shoeValue = world.board.suit;
         int potential = -1;
         int strength = -1;
         if (world.rivalSeat == seat && world.dealtRounds > 0) {
            int cardsKnown = world.board.faceUpCards().length + 1;
            if (cardsKnown < 6) {
               Widget projected = new Widget(world.board.toArray(), 5);
               projected.evaluateHand(new Widget[0], world.totalCards - cardsKnown, world.deckObj.count - 1, true);
               // projected is reused, so its score must be read after the first evaluateOutcomes
               // call and before the second overwrites it. shoeKind and shoeValue come from the
               // second call.
               handPotential = projected.score;
               projected.evaluateHand(new Widget[0], world.handSize, world.deckObj.count - 1, true);
               handValue = projected.score;
               shoeKind = projected.rank;
               shoeValue = projected.suit;
            }
         }

         if (world.dealtRounds <= 0) {
            // No round dealt yet: rate the held cards only
            byte lastValue = this.history.childAt(0).suit;
            byte lastKind = this.history.childAt(0).rank;
            // Start values of -1 and 20 let the first child whose kind lies between them replace
            // both bounds.
            byte highKind = -1;
            byte lowKind = 20;
            boolean sameValue = true;
            boolean hasHigh = false;
            boolean sameKind = true;
            for (int i = 0; i != world.handSize; i++) {
               if (this.history.childAt(i).rank >= 9) {
                  hasHigh = true;
               }

               if (this.history.childAt(i).suit != lastValue) {
                  sameValue = false;
               }

               if (this.history.childAt(i).rank != lastKind) {
                  sameKind = false;
               }

               lastValue = this.history.childAt(i).suit;
               lastKind = this.history.childAt(i).rank;
               if (lastKind < lowKind) {
                  lowKind = lastKind;
               }

               if (lastKind > highKind) {
                  highKind = lastKind;
               }
            }

            if (sameKind) {
               if (this.canGrow) {
                  if (lastKind < 6) {
                     strength = 2;
                  } else {
                     strength = 3;
                  }
               } else if (lastKind >= 9) {
                  strength = 3;
               } else {
                  strength = 2;
               }
            } else if (!hasHigh) {
               if (!sameValue) {
                  // Only children 0 and 1 are compared for the gap of more than 4.
                  if (Math.abs(this.history.childAt(0).rank - this.history.childAt(1).rank) > 4) {
                     if (!this.canGrow) {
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
            } else if (highKind >= 11) {
               if (lowKind < 9) {
                  strength = 2;
               } else {
                  strength = 3;
               }
            } else if (lowKind < 7) {
               strength = 1;
            } else {
               strength = 2;
            }
         } else {
            // Rate the totals as percentages of the hand values
            int valuePercent = (int)(100L * this.receivedTotal / handValue);
            int potentialPercent = (int)(100L * this.sentTotal / handPotential);
            // At 285 or more the profile is ignored: strength 4 and potential 3.
            if (valuePercent < 285) {
               if (this.isLoose) {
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
               } else if (!this.isTight) {
                  if (this.canGrow) {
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
                  // Reached only when isTight is set.
                  if (valuePercent <= 85) {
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

         int chips = this.buffer.amount;
         int target = world.currentBet;
         int toCall = target - this.consumed;
         int stake;
         // stake is the smaller of toCall and the chips on hand.
         if (toCall <= chips) {
            stake = toCall;
         } else {
            stake = chips;
         }

         // Example: a stake of 30 out of 200 chips gives 15. chips must be above zero here, or the
         // division throws.
         int stakePercent = stake * 100 / chips;
         boolean lateRound = false;
         boolean lastRound = false;
         // dealtRounds 2 sets lateRound. Any value other than 0, 1 or 2 sets lastRound.
         if (world.dealtRounds != 0 && world.dealtRounds != 1) {
            if (world.dealtRounds == 2) {
               lateRound = true;
            } else {
               lastRound = true;
            }
         }

         world.nextActiveSeat(world.activeSeat, world.dealerSeat);
         // In later rounds this lowers strength by one, with a floor of 0. The floor also turns an
         // unset -1 into 0.
         if ((lateRound || lastRound) && this.history.rank == 1 && shoeKind == 0 && this.history.suit < shoeValue && this.history.suit < 9) {
            --strength;
            if (strength < 0) {
               strength = 0;
            }
         }

         boolean overStack = stake > chips;
         int step = world.betStep;
         // Example: betMax 50 makes any stack of 200 or fewer chips short.
         boolean shortStack = chips <= world.bigBlind << 2;
         boolean nothingToCall = stake == 0;
         int bet = 0;
         // Base sizes by round, in multiples of betStep: round 0 uses 1 and 2, round 1 uses 2 and
         // 3, round 2 uses 3 and 4, round 3 uses 4 and 5.
         if (world.dealtRounds != 0) {
            if (world.dealtRounds != 1) {
               if (world.dealtRounds == 2) {
                  int smallBet = step * 3;
                  int bigBet = step * 4;
                  if (strength != 4) {
                     if (strength != 3) {
                        if (strength == 2) {
                           // Every rollChance in an && chain must pass, so longer chains fire less
                           // often. Short-circuiting means the number of draws taken depends on
                           // this order.
                           if (shortStack && this.rollChance()) {
                              bet = chips;
                           } else if (nothingToCall && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (this.isFinal && this.rollChance() && this.rollChance() && this.rollChance()) {
                              bet = chips;
                           } else if (this.isRush && this.rollChance()) {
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

                           if (bet < stake) {
                              if (bet <= 0 || stake > bigBet) {
                                 if (overStack) {
                                    bet = 0;
                                 } else if (stakePercent > 30) {
                                    bet = 0;
                                 } else if (stakePercent >= 50 || potential != 3) {
                                    if (this.isFinal && this.rollChance()) {
                                       bet = stake;
                                    } else if (this.isBlocked && this.rollChance()) {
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
                           if (!shortStack) {
                              if (!this.isBlocked) {
                                 if ((!this.isFinal || !this.rollChance()) && (!this.rollChance() || !this.rollChance() || !this.rollChance())) {
                                    smallBet = 0;
                                 }
                              } else {
                                 smallBet = 0;
                              }
                           } else {
                              smallBet = 0;
                           }

                           // A probe that was not zeroed calls only stakes up to bigBet. Otherwise
                           // a positive stake gives bet 0.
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
                           if (this.isSpecial && nothingToCall && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (nothingToCall && this.rollChance() && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (this.isFinal && this.rollChance() && this.rollChance()) {
                              bet = chips;
                           } else if (!this.isRush) {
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
                           bet = chips;
                        }

                        // At strength 3 and above, the bet is never below the amount needed to
                        // stay in.
                        if (bet < stake) {
                           bet = stake;
                        }
                     }
                  } else {
                     if (!this.isRush) {
                        if (this.rollChance() && this.rollChance()) {
                           bet = chips;
                        } else if (this.rollChance() && this.rollChance()) {
                           // Half the stack, rounded down to a whole step. Example: 230 chips with
                           // step 20 gives 11 >> 1 = 5, so 100. step must be non-zero.
                           bet = (chips / step >> 1) * step;
                        } else {
                           bet = step * 5;
                        }
                     } else {
                        bet = chips;
                     }

                     if (bet < stake) {
                        bet = stake;
                     }
                  }
               } else if (world.dealtRounds == 3) {
                  int bigBet = step * 5;
                  int smallBet = step * 4;
                  if (strength != 4) {
                     if (strength != 3) {
                        if (strength == 2) {
                           if (shortStack && this.rollChance()) {
                              bet = chips;
                           } else if (nothingToCall && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (this.isFinal && this.rollChance() && this.rollChance() && this.rollChance()) {
                              bet = chips;
                           } else if (this.isRush && this.rollChance()) {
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

                           if (bet < stake) {
                              if (bet > 0 && stake <= bigBet) {
                                 bet = stake;
                              } else if (!overStack) {
                                 if (stakePercent <= 30) {
                                    if (this.isFinal && this.rollChance()) {
                                       bet = stake;
                                    } else if (this.isBlocked && this.rollChance()) {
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
                           if (!shortStack) {
                              if (!this.isBlocked) {
                                 if ((!this.isFinal || !this.rollChance()) && (!this.rollChance() || !this.rollChance() || !this.rollChance())) {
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
                           if (this.isSpecial && nothingToCall && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (nothingToCall && this.rollChance() && this.rollChance() && this.rollChance()) {
                              bet = 0;
                           } else if (!this.isFinal) {
                              if (!this.isRush) {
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
                              bet = chips;
                           }
                        } else {
                           bet = chips;
                        }

                        if (bet < stake) {
                           bet = stake;
                        }
                     }
                  } else {
                     if (!this.isRush) {
                        if (!this.rollChance()) {
                           // Twice the stack, rounded to a step. Example: 230 chips with step 20
                           // gives 22 * 20 = 440, which the chips cap below reduces to 230.
                           bet = (chips / step << 1) * step;
                        } else {
                           bet = chips;
                        }
                     } else {
                        bet = chips;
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
                     if (strength == 2) {
                        if (shortStack && this.rollChance()) {
                           bet = chips;
                        } else if (nothingToCall && this.rollChance() && this.rollChance()) {
                           bet = 0;
                        } else if (this.isRush && this.rollChance()) {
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
                           if (bet <= 0 || stake > bigBet) {
                              if (overStack) {
                                 bet = 0;
                              } else if (stakePercent > 15) {
                                 bet = 0;
                              } else if (stakePercent >= 50 || potential != 3) {
                                 if (this.isFinal && this.rollChance()) {
                                    bet = stake;
                                 } else if (this.isBlocked && this.rollChance()) {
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
                        if (!shortStack) {
                           if (!this.isBlocked) {
                              if (!this.isFinal && (!this.rollChance() || !this.rollChance())) {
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
                        if (this.isSpecial && nothingToCall && this.rollChance()) {
                           bet = 0;
                        } else if (nothingToCall && this.rollChance() && this.rollChance()) {
                           bet = 0;
                        } else if (!this.isRush) {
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
                        bet = chips;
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
            if (strength < 3) {
               if (strength == 2) {
                  if (shortStack && this.rollChance()) {
                     bet = chips;
                  } else if (this.isRush && this.rollChance()) {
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

                  if (bet < stake) {
                     if (bet > 0 && stake <= bigBet) {
                        bet = stake;
                     } else if (!overStack) {
                        if (stakePercent <= 15) {
                           if (this.isFinal && this.rollChance()) {
                              bet = stake;
                           } else if (this.isBlocked && this.rollChance()) {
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
                  // When action 1 is on offer, a strength-1 hand always ends with bet 0, which
                  // becomes pendingAction 1 below.
                  if (!hasWork) {
                     if (!shortStack) {
                        if (!this.isBlocked) {
                           if (!this.isFinal && !this.rollChance()) {
                              // step is a local copy here, so zeroing it does not change
                              // world.betStep.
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
               if (!shortStack) {
                  if (!this.isRush) {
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
                  bet = chips;
               }

               if (bet < stake) {
                  bet = stake;
               }
            }
         }

         // Each flag lowers a positive bet by what was already consumed, floored at 0, and clears
         // itself so it applies once. skipNext wins, and skipPending is left set when skipNext
         // fires.
         if (!this.skipNext) {
            if (this.skipPending) {
               if (bet > 0) {
                  bet -= this.consumed;
                  if (bet < 0) {
                     bet = 0;
                  }
               }

               this.skipPending = false;
            }
         } else {
            if (bet > 0) {
               bet -= this.consumed;
               if (bet < 0) {
                  bet = 0;
               }
            }

            this.skipNext = false;
         }

         // Caps are applied in order: chips, then maxAllowed when the table is ready, then the
         // doubleCount limit. The last cap can only lower the bet further.
         if (bet > chips) {
            bet = chips;
         }

         if (world.isPotLimit()) {
            int limit = this.maxAllowed();
            if (bet > limit) {
               bet = limit;
            }
         }

         // From the third double on, the bet may only bring consumed up to target, never past it.
         if (world.raiseCount >= 3 && this.consumed + bet > target) {
            bet = target - this.consumed;
         }

         // A non-zero bet reaching or short of target is 3. One that passes target is 0 when plan
         // held a 0, else 4. A zero bet is 1 if plan held a 1, else 2.
         int total = this.consumed + bet;
         if (bet != 0) {
            if (total != target) {
               if (total >= target) {
                  if (!hasEnd) {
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
         } else if (hasWork) {
            this.pendingAction = 1;
         } else {
            this.pendingAction = 2;
         }

         // betAmount must be set before the dispatch below, because actions 0 and 4 read it.
         world.betAmount = bet;
         if (this.pendingAction == 2 && plan[1] == 1) {
            this.pendingAction = 1;
         }

         if (world.canvas.state == 5 && this.pendingAction == 2) {
            this.pendingAction = 3;
         }
      }

      // Actions 0 and 4 spend chips. statAe counts the times those leave the buffer empty.
      if (this.pendingAction == 0) {
         int spent = this.consume(world.betAmount);
         world.onPlayerAction(0, spent);
         if (this.buffer.amount != 0) {
            ++this.statV;
         } else {
            ++this.statAe;
         }
      } else if (this.pendingAction == 1) {
         world.onPlayerAction(1, 666);
         ++this.statT;
      } else if (this.pendingAction == 4) {
         int chipsBefore = this.buffer.amount;
         boolean sound = MainCanvas.soundOn;
         // soundOn is switched off only around the inner sendRemaining, so its action-3 dispatch
         // runs silently, and the saved value is put back before the action-4 dispatch.
         MainCanvas.soundOn = false;
         this.sendRemaining();
         MainCanvas.soundOn = sound;
         // The remainder is betAmount minus what the inner match already took. Example: betAmount
         // 100, chips 250 before and 210 after sendRemaining, so 40 was matched and 60 more is
         // consumed here.
         int spent = this.consume(world.betAmount - (chipsBefore - this.buffer.amount));
         world.onPlayerAction(4, spent);
         if (this.buffer.amount != 0) {
            // repeatCount only grows in this file, so statW counts just the first action 4 and
            // statX counts the rest.
            if (this.repeatCount == 0) {
               ++this.statW;
            } else {
               ++this.statX;
            }
         } else {
            ++this.statAe;
         }

         ++this.repeatCount;
      } else if (this.pendingAction == 2) {
         world.onPlayerAction(2, 666);
         ++this.statS;
         if (world.dealtRounds == 0) {
            ++this.statZ;
         } else if (world.dealtRounds == 1) {
            ++this.statAa;
         } else if (world.dealtRounds == 2) {
            ++this.statAb;
         } else if (world.dealtRounds == 3) {
            ++this.statAc;
         }
      } else if (this.pendingAction == 3) {
         this.sendRemaining();
      }

      ++this.tickCount;
   }

   /**
    * When slot equals world.cardCount, every flag keeps its previous value. Otherwise exactly one
    * of canGrow, isTight and isLoose is set. At most one of isBlocked, isRush, isSpecial and
    * isFinal is set, and a position outside 0 to 3 sets none.
    */
   public void setSlot(int slot) {
      this.slot = slot;
      if (slot != world.characterCount) {
         this.isLoose = false;
         this.isTight = false;
         this.canGrow = false;
         this.isFinal = false;
         this.isRush = false;
         this.isBlocked = false;
         this.isSpecial = false;
         int category = world.characterTier(slot);
         if (category != 0) {
            if (category == 1) {
               this.isTight = true;
            } else {
               this.isLoose = true;
            }
         } else {
            this.canGrow = true;
         }

         byte position = world.characterStyles[slot];
         if (position != 0) {
            if (position != 1) {
               if (position != 2) {
                  if (position == 3) {
                     this.isFinal = true;
                  }
               } else {
                  this.isSpecial = true;
               }
            } else {
               this.isRush = true;
            }
         } else {
            this.isBlocked = true;
         }
      }

   }

   /**
    * load reads these fields in this exact order, with statAf after statR and tickCount between
    * statAd and statAe. Any change must be mirrored there. Exceptions are printed and not
    * rethrown.
    */
   public void save(DataOutputStream stream) {
      try {
         stream.writeUTF(this.label);
         // writeByte keeps the low 8 bits, and readByte sign-extends them, so kind and slot above
         // 127 load back negative. The short counters behave the same way above 32767.
         stream.writeByte(this.kind);
         stream.writeByte(this.slot);
         stream.writeShort(this.statP);
         stream.writeShort(this.statQ);
         stream.writeShort(this.statR);
         stream.writeShort(this.statAf);
         stream.writeShort(this.statS);
         stream.writeShort(this.statT);
         stream.writeShort(this.statU);
         stream.writeShort(this.statV);
         stream.writeShort(this.statW);
         stream.writeShort(this.statX);
         stream.writeShort(this.statZ);
         stream.writeShort(this.statAa);
         stream.writeShort(this.statAb);
         stream.writeShort(this.statAc);
         stream.writeShort(this.statAd);
         stream.writeShort(this.tickCount);
         stream.writeShort(this.statAe);
         stream.writeShort(this.weight);
         stream.writeShort(this.level);
         stream.writeBoolean(this.flagged);
         this.buffer.writeAmount(stream);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public void load(DataInputStream stream) {
      try {
         this.label = stream.readUTF();
         this.kind = stream.readByte();
         this.slot = stream.readByte();
         // The flags are rebuilt from the saved slot rather than stored.
         this.setSlot(this.slot);
         this.statP = stream.readShort();
         this.statQ = stream.readShort();
         this.statR = stream.readShort();
         this.statAf = stream.readShort();
         this.statS = stream.readShort();
         this.statT = stream.readShort();
         this.statU = stream.readShort();
         this.statV = stream.readShort();
         this.statW = stream.readShort();
         this.statX = stream.readShort();
         this.statZ = stream.readShort();
         this.statAa = stream.readShort();
         this.statAb = stream.readShort();
         this.statAc = stream.readShort();
         this.statAd = stream.readShort();
         this.tickCount = stream.readShort();
         this.statAe = stream.readShort();
         // Cleared so that a loaded non-kind-1 seat does nothing on update until a caller sets an
         // action.
         this.pendingAction = -1;
         this.weight = stream.readShort();
         this.level = stream.readShort();
         this.flagged = stream.readBoolean();
         // A fresh buffer receives the saved amount. If reading fails partway, the fields already
         // read keep their new values.
         this.buffer = new Widget();
         this.buffer.readAmount(stream);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * label must not be null because of trim. setSlot is not called here, so all the profile flags
    * stay false.
    */
   public Segment(String label, int kind, int slot, int weight, int level) {
      this.label = label.trim();
      this.kind = kind;
      this.slot = slot;
      this.weight = weight;
      this.level = level;
      this.buffer = new Widget();
      this.fresh = true;
      this.flagged = true;
      this.pendingAction = -1;
      this.history = new Widget(world.handSize);
      this.statP = 0;
      this.statQ = 0;
      this.statR = 0;
      this.statAf = 0;
      this.statS = 0;
      this.statT = 0;
      this.statU = 0;
      this.statV = 0;
      this.statW = 0;
      this.statX = 0;
      this.statZ = 0;
      this.statAa = 0;
      this.statAb = 0;
      this.statAc = 0;
      this.statAd = 0;
      this.tickCount = 0;
      this.statAe = 0;
   }

   public Segment(int slot, int kind, int weight, int level) {
      this.kind = kind;
      // Runs while every flag is still false. A slot equal to world.cardCount therefore leaves
      // them all false.
      this.setSlot(slot);
      // 155 + slot must stay inside texts.
      this.label = MainCanvas.texts[155 + slot];
      this.weight = weight;
      this.level = level;
      this.buffer = new Widget();
      this.fresh = true;
      this.flagged = true;
      this.pendingAction = -1;
      this.history = new Widget(world.handSize);
      this.statP = 0;
      this.statQ = 0;
      this.statR = 0;
      this.statAf = 0;
      this.statS = 0;
      this.statT = 0;
      this.statU = 0;
      this.statV = 0;
      this.statW = 0;
      this.statX = 0;
      this.statZ = 0;
      this.statAa = 0;
      this.statAb = 0;
      this.statAc = 0;
      this.statAd = 0;
      this.tickCount = 0;
      this.statAe = 0;
   }
}
