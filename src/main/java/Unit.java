import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A seat at the table. cards holds the dealt cards and chipStack the amount drawn on by placeBet. Type 1
 * units choose their own action in decide, while other types run an action set before the call.
 */
public class Unit {
    public Hand cards;
    public Hand chipStack;
    public long handWorth;
    public long potentialWorth;
    public String name;
    public byte action;
    public int flopWinCount;
    public int winCount;
    public int showdownWinCount;
    public int flopSeenCount;
    public int speed;
    public int seatY;
    public int seatX;
    public int charIndex;
    public int type;
    public int roundBet;
    public int totalBet;
    public int foldCount;
    public int checkCount;
    public int callCount;
    public int betCount;
    public int raiseCount;
    public int reraiseCount;
    public int foldPreflopCount;
    public int foldFlopCount;
    public int foldTurnCount;
    public int foldRiverCount;
    public int showdownCount;
    public int allInCount;
    public int decisionCount;
    public int roundRaiseCount;
    public boolean visible;
    public boolean active;
    public boolean highRiskLevel;
    public boolean midRiskLevel;
    public boolean lowRiskLevel;
    public boolean isSlowPlayer;
    public boolean isGambler;
    public boolean isAggressive;
    public boolean isDefensive;
    public boolean isSmallBlind;
    public boolean isBigBlind;
    public static byte[] plan = new byte[3];
    public static boolean hasCheckOption;
    public static boolean hasBetOption;
    public static Game game;
    
    public static void debug(final String s) {
    }
    
    /**
     * Leaves name and chipStack unset; load fills them in.
     */
    public Unit() {
        this.cards = new Hand(Game.splitLimit);
    }
    
    /**
     * Fair coin drawn from Engine.randomBelow. Chaining n calls with && gives odds of 1 in 2^n.
     * Because of short-circuiting, later coins are only tossed when the earlier parts hold, so
     * reordering a condition changes both its odds and which draws happen afterwards.
     */
    private boolean chance() {
        return Engine.randomBelow(2) == 0;
    }
    
    /**
     * Fields are read in exactly the order save writes them, so a change must be made in both.
     * action is reset rather than stored. handWorth, potentialWorth, roundBet, totalBet,
     * roundRaiseCount, active and the blind flags are not part of the record. On a read error
     * the trace is printed, and the fields read so far keep their new values.
     */
    public void load(final DataInputStream in) {
        try {
            this.name = in.readUTF();
            this.type = in.readByte();
            this.classify(this.charIndex = in.readByte());
            this.winCount = in.readShort();
            this.showdownWinCount = in.readShort();
            this.flopSeenCount = in.readShort();
            this.flopWinCount = in.readShort();
            this.foldCount = in.readShort();
            this.checkCount = in.readShort();
            this.callCount = in.readShort();
            this.betCount = in.readShort();
            this.raiseCount = in.readShort();
            this.reraiseCount = in.readShort();
            this.foldPreflopCount = in.readShort();
            this.foldFlopCount = in.readShort();
            this.foldTurnCount = in.readShort();
            this.foldRiverCount = in.readShort();
            this.showdownCount = in.readShort();
            this.decisionCount = in.readShort();
            this.allInCount = in.readShort();
            this.action = -1;
            this.seatX = in.readShort();
            this.seatY = in.readShort();
            this.visible = in.readBoolean();
            (this.chipStack = new Hand(false, false, false, false)).load(in);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * type and charIndex are written as single bytes and the counters as shorts, so larger values are
     * truncated. readByte brings back indexes above 127 as negative values.
     */
    public void save(final DataOutputStream out) {
        try {
            out.writeUTF(this.name);
            out.writeByte(this.type);
            out.writeByte(this.charIndex);
            out.writeShort(this.winCount);
            out.writeShort(this.showdownWinCount);
            out.writeShort(this.flopSeenCount);
            out.writeShort(this.flopWinCount);
            out.writeShort(this.foldCount);
            out.writeShort(this.checkCount);
            out.writeShort(this.callCount);
            out.writeShort(this.betCount);
            out.writeShort(this.raiseCount);
            out.writeShort(this.reraiseCount);
            out.writeShort(this.foldPreflopCount);
            out.writeShort(this.foldFlopCount);
            out.writeShort(this.foldTurnCount);
            out.writeShort(this.foldRiverCount);
            out.writeShort(this.showdownCount);
            out.writeShort(this.decisionCount);
            out.writeShort(this.allInCount);
            out.writeShort(this.seatX);
            out.writeShort(this.seatY);
            out.writeBoolean(this.visible);
            this.chipStack.save(out);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * charIndex is stored without calling classify, so all tier and rank flags stay false.
     */
    public Unit(final String _name, final int _type, final int _charIndex, final int _seatX, final int _seatY) {
        this.name = _name.trim();
        this.type = _type;
        this.charIndex = _charIndex;
        this.seatX = _seatX;
        this.seatY = _seatY;
        this.chipStack = new Hand(false, false, false, false);
        this.visible = true;
        this.active = true;
        this.action = -1;
        this.cards = new Hand(Game.splitLimit);
        this.winCount = 0;
        this.showdownWinCount = 0;
        this.flopSeenCount = 0;
        this.flopWinCount = 0;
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
        this.showdownCount = 0;
        this.decisionCount = 0;
        this.allInCount = 0;
    }
    
    /**
     * classify runs before the lookup. The name is read from Engine.textTable at 275 plus the
     * _charIndex, so that index must exist.
     */
    public Unit(final int _charIndex, final int _type, final int _seatX, final int _seatY) {
        this.type = _type;
        this.classify(_charIndex);
        this.name = Engine.textTable[275 + _charIndex];
        this.seatX = _seatX;
        this.seatY = _seatY;
        this.chipStack = new Hand(false, false, false, false);
        this.visible = true;
        this.active = true;
        this.action = -1;
        this.cards = new Hand(Game.splitLimit);
        this.winCount = 0;
        this.showdownWinCount = 0;
        this.flopSeenCount = 0;
        this.flopWinCount = 0;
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
        this.showdownCount = 0;
        this.decisionCount = 0;
        this.allInCount = 0;
    }
    
    /**
     * charIndex is stored first. For Game.cardPoolSize the method returns before touching the
     * flags, which keep their earlier values. Otherwise exactly one of lowRiskLevel, midRiskLevel
     * and highRiskLevel is set (tier 0, 1, anything else), and at most one of isDefensive,
     * isAggressive, isSlowPlayer and isGambler is set, for pool rank 0 to 3.
     */
    public void classify(final int newCharIndex) {
        this.charIndex = newCharIndex;
        if (newCharIndex == Game.cardPoolSize) {
            return;
        }
        this.highRiskLevel = false;
        this.midRiskLevel = false;
        this.lowRiskLevel = false;
        this.isGambler = false;
        this.isAggressive = false;
        this.isDefensive = false;
        this.isSlowPlayer = false;
        switch (Game.cardTier(newCharIndex)) {
            case 0: {
                this.lowRiskLevel = true;
                break;
            }
            case 1: {
                this.midRiskLevel = true;
                break;
            }
            default: {
                this.highRiskLevel = true;
                break;
            }
        }
        switch (Game.poolRanks[newCharIndex]) {
            case 0: {
                this.isDefensive = true;
                break;
            }
            case 1: {
                this.isAggressive = true;
                break;
            }
            case 2: {
                this.isSlowPlayer = true;
                break;
            }
            case 3: {
                this.isGambler = true;
                break;
            }
        }
    }
    
    /**
     * Closes the gap to Game.balance as far as chipStack allows.
     */
    public void call() {
        final int paid = this.placeBet(Game.balance - this.roundBet);
        Unit.game.applyAction(3, paid);
        if (this.action != 4) {
            ++this.callCount;
        }
    }
    
    /**
     * Twice the sum of the gap to Game.balance and the bank amount. For example, balance 40,
     * roundBet 10 and bank 30 give (30 + 30) << 1 = 120.
     */
    public int limit() {
        return (Game.balance - this.roundBet + Game.bank.amount) << 1;
    }
    
    /**
     * Places only what chipStack.take returns, which may be less than requested. roundBet and
     * totalBet grow by the same amount.
     */
    public int placeBet(final int requested) {
        final int placed = this.chipStack.take(requested);
        this.totalBet += placed;
        this.roundBet += placed;
        return placed;
    }
    
    /**
     * Fills the shared three-slot plan. plan[0] is always 2. plan[1] is 1 only when Game.betSum is
     * 0, or when the unit already matches Game.balance with fewer than three doubles. 0 appears
     * only when Game.betSum is 0. In the final round, where bustCount equals maxRounds - 1, a last
     * slot of 4 becomes 6.
     */
    public void planMoves() {
        if (Game.betSum == 0) {
            Unit.plan[0] = 2;
            Unit.plan[1] = 1;
            Unit.plan[2] = 0;
        }
        else if (Game.doubleCount < 3) {
            final int gap = Game.balance - this.roundBet;
            if (gap == 0) {
                Unit.plan[0] = 2;
                Unit.plan[1] = 1;
                if (this.chipStack.amount > 0) {
                    if (Game.bustCount == Game.maxRounds - 1) {
                        Unit.plan[2] = 6;
                    }
                    else {
                        Unit.plan[2] = 4;
                    }
                }
                else {
                    Unit.plan[2] = 6;
                }
            }
            else if (gap < this.chipStack.amount) {
                if (Game.bustCount != Game.maxRounds - 1) {
                    Unit.plan[0] = 2;
                    Unit.plan[1] = 3;
                    Unit.plan[2] = 4;
                }
                else {
                    Unit.plan[0] = 2;
                    Unit.plan[1] = 3;
                    Unit.plan[2] = 6;
                }
            }
            else {
                Unit.plan[0] = 2;
                Unit.plan[1] = 3;
                Unit.plan[2] = 6;
            }
        }
        else {
            Unit.plan[0] = 2;
            Unit.plan[1] = 3;
            Unit.plan[2] = 6;
        }
        // plan, hasCheckOption and hasBetOption are static and shared, so decide sees them as the
        // last planMoves call on any unit left them.
        Unit.hasCheckOption = false;
        Unit.hasBetOption = false;
        for (int a = 0; a != Unit.plan.length; ++a) {
            switch (Unit.plan[a]) {
                case 1: {
                    Unit.hasCheckOption = true;
                    break;
                }
                case 3: {
                    break;
                }
                case 0: {
                    Unit.hasBetOption = true;
                    break;
                }
                case 4: {
                    break;
                }
            }
        }
    }
    
    public void decide(final int seat) {
        int strengthLevel = -1;
        int potentialLevel = -1;
        if (this.type == 1) {
            this.action = -1;
            long handValue = Game.handValue;
            long handPotential = Game.handPotential;
            byte boardCategory = Game.chipStack.kind;
            byte boardRank = Game.chipStack.suit;
            // The lookahead runs only for the seat that Game.pendingSeat names, after phase 0, and
            // only while fewer than six cards would be known once the next one is counted.
            if (Game.pendingSeat == seat && Game.phaseIndex > 0) {
                final int cardsKnown = Game.chipStack.cardList().length + 1;
                if (cardsKnown < 6) {
                    final Hand projected = new Hand(Game.chipStack.copyCards(), 5);
                    // The order of the two evaluate calls matters. The second call overwrites
                    // projected.value, so the potential value has to be copied into handPotential
                    // before the hand is evaluated again with Game.splitLimit.
                    projected.evaluate(new Hand[0], Game.handsLimit - cardsKnown, Game.deck.count - 1, true);
                    handPotential = projected.value;
                    projected.evaluate(new Hand[0], Game.splitLimit, Game.deck.count - 1, true);
                    handValue = projected.value;
                    boardCategory = projected.kind;
                    boardRank = projected.suit;
                }
            }
            if (Game.phaseIndex <= 0) {
                // Rate the starting cards: pairs, high cards, suits and gaps
                strengthLevel = 1;
                byte high = -1;
                byte low = 20;
                int highCard = 0;
                boolean sameSuit = true;
                byte lastSuit = this.cards.cardAt(0).suit;
                byte lastRank = this.cards.cardAt(0).rank;
                // Each card is compared with the one before it, card 0 with itself. So strengthLevel
                // stays 1 only when all ranks are equal, and sameSuit stays true only when all
                // suits are equal. low and high end as the smallest and largest rank.
                for (int i = 0; i != Game.splitLimit; ++i) {
                    if (this.cards.cardAt(i).rank >= 9) {
                        highCard = 1;
                    }
                    if (this.cards.cardAt(i).suit != lastSuit) {
                        sameSuit = false;
                    }
                    if (this.cards.cardAt(i).rank != lastRank) {
                        strengthLevel = 0;
                    }
                    lastSuit = this.cards.cardAt(i).suit;
                    lastRank = this.cards.cardAt(i).rank;
                    if (lastRank < low) {
                        low = lastRank;
                    }
                    if (lastRank > high) {
                        high = lastRank;
                    }
                }
                // Unequal ranks with none of 9 or more: matching suits, or a gap of at most 4
                // between the first two cards, rate 1. A wider gap rates 0 unless lowRiskLevel is
                // set. With a rank of 9 or more, a top rank of 11 or more rates 2 or 3 depending
                // on whether the lowest rank reaches 9. Otherwise the rating is 1 or 2 depending
                // on whether the lowest reaches 7.
                if (strengthLevel == 0) {
                    if (highCard == 0) {
                        if (!sameSuit) {
                            if (Math.abs(this.cards.cardAt(0).rank - this.cards.cardAt(1).rank) > 4) {
                                if (!this.lowRiskLevel) {
                                    strengthLevel = 0;
                                }
                                else {
                                    strengthLevel = 1;
                                }
                            }
                            else {
                                strengthLevel = 1;
                            }
                        }
                        else {
                            strengthLevel = 1;
                        }
                    }
                    else if (high >= 11) {
                        if (low < 9) {
                            strengthLevel = 2;
                        }
                        else {
                            strengthLevel = 3;
                        }
                    }
                    else if (low < 7) {
                        strengthLevel = 1;
                    }
                    else {
                        strengthLevel = 2;
                    }
                }
                else if (this.lowRiskLevel) {
                    if (lastRank >= 6) {
                        strengthLevel = 3;
                    }
                    else {
                        strengthLevel = 2;
                    }
                }
                else if (lastRank < 9) {
                    strengthLevel = 2;
                }
                else {
                    strengthLevel = 3;
                }
            }
            else {
                // Both ratios are percentages of the reference values. For example, handWorth 30
                // against handValue 20 gives worthPercent 150. handValue and handPotential must be
                // nonzero here, or the long division throws ArithmeticException.
                final int worthPercent = (int)(this.handWorth * 100L / handValue);
                final int potentialPercent = (int)(this.potentialWorth * 100L / handPotential);
                // At 285 percent or more the tier no longer matters: the unit gets strengthLevel 4,
                // which only the phase 1 to 3 branches below handle. Below that, each tier has its
                // own cut points: lowRiskLevel 15/75/150, midRiskLevel 20/85/170, highRiskLevel
                // 25/95/190. If classify set no tier flag, both levels stay -1.
                if (worthPercent < 285) {
                    if (!this.highRiskLevel) {
                        if (!this.midRiskLevel) {
                            if (this.lowRiskLevel) {
                                if (worthPercent > 75) {
                                    if (worthPercent >= 150) {
                                        strengthLevel = 3;
                                    }
                                    else {
                                        strengthLevel = 2;
                                    }
                                }
                                else if (worthPercent > 15) {
                                    strengthLevel = 1;
                                }
                                else {
                                    strengthLevel = 0;
                                }
                                if (potentialPercent > 75) {
                                    if (potentialPercent >= 150) {
                                        potentialLevel = 3;
                                    }
                                    else {
                                        potentialLevel = 2;
                                    }
                                }
                                else if (potentialPercent > 15) {
                                    potentialLevel = 1;
                                }
                                else {
                                    potentialLevel = 0;
                                }
                            }
                        }
                        else {
                            if (worthPercent <= 85) {
                                if (worthPercent <= 20) {
                                    strengthLevel = 0;
                                }
                                else {
                                    strengthLevel = 1;
                                }
                            }
                            else if (worthPercent >= 170) {
                                strengthLevel = 3;
                            }
                            else {
                                strengthLevel = 2;
                            }
                            if (potentialPercent > 85) {
                                if (potentialPercent >= 170) {
                                    potentialLevel = 3;
                                }
                                else {
                                    potentialLevel = 2;
                                }
                            }
                            else if (potentialPercent <= 20) {
                                potentialLevel = 0;
                            }
                            else {
                                potentialLevel = 1;
                            }
                        }
                    }
                    else {
                        if (worthPercent <= 95) {
                            if (worthPercent <= 25) {
                                strengthLevel = 0;
                            }
                            else {
                                strengthLevel = 1;
                            }
                        }
                        else if (worthPercent >= 190) {
                            strengthLevel = 3;
                        }
                        else {
                            strengthLevel = 2;
                        }
                        if (potentialPercent <= 95) {
                            if (potentialPercent > 25) {
                                potentialLevel = 1;
                            }
                            else {
                                potentialLevel = 0;
                            }
                        }
                        else if (potentialPercent < 190) {
                            potentialLevel = 2;
                        }
                        else {
                            potentialLevel = 3;
                        }
                    }
                }
                else {
                    potentialLevel = 3;
                    strengthLevel = 4;
                }
            }
            final int stack = this.chipStack.amount;
            final int currentBet = Game.balance;
            final int owed = currentBet - this.roundBet;
            int toCall;
            // toCall is the amount needed to reach Game.balance, capped at what chipStack holds.
            // For example, balance 50, roundBet 20 and chipStack 25 give toCall 25.
            if (owed > stack) {
                toCall = stack;
            }
            else {
                toCall = owed;
            }
            // Game.stepSize must be nonzero, because this division runs on every decision by a
            // type 1 unit.
            final int stepsToCall = toCall / Game.stepSize;
            // toCallPercent is the call as a percentage of the stack, e.g. toCall 15 of stack 60 gives
            // 25. The chipStack amount must be nonzero by this point, or the int division throws.
            int toCallPercent = toCall * 100 / stack;
            int onTurn = 0;
            int onRiver = 0;
            if (Game.phaseIndex != 0 && Game.phaseIndex != 1) {
                if (Game.phaseIndex == 2) {
                    onTurn = 1;
                }
                else {
                    onRiver = 1;
                }
            }
            Unit.game.nextSeat(Game.currentSeat, Game.dealerSeat);
            // In phase 2 and later, strengthLevel drops by one when the unit's cards have kind 1,
            // the table has kind 0 with a higher suit value, and the unit's suit is below 9. The
            // decrement only runs when every earlier test passes. The floor of 0 also turns an
            // unset level of -1 into 0.
            if ((onTurn != 0 || onRiver != 0) && this.cards.kind == 1 && boardCategory == 0 && this.cards.suit < boardRank && this.cards.suit < 9 && --strengthLevel < 0) {
                strengthLevel = 0;
            }
            toCallPercent = toCall * 100 / stack;
            int overStack = 0;
            if (toCall > stack) {
                overStack = 1;
            }
            final int baseUnit = Game.stepSize;
            int shortStack = 0;
            // shortStack holds when the stack is at most four times Game.maxBet, e.g. maxBet 10 with
            // a stack of 40.
            if (stack <= Game.maxBet << 2) {
                shortStack = 1;
            }
            int nothingToCall = 0;
            if (toCall == 0) {
                nothingToCall = 1;
            }
            int target = 0;
            // Sizes grow with the phase. With stepSize 10, bigUnit is 20 in phase 0, and
            // smallUnit/bigUnit are 20/30 in phase 1, 30/40 in phase 2 and 40/50 in phase 3. A
            // level with no branch, including -1, leaves target at 0.
            if (Game.phaseIndex == 0) {
                final int bigUnit = baseUnit << 1;
                if (strengthLevel >= 3) {
                    if (shortStack == 0) {
                        if (!this.isAggressive) {
                            if (this.chance()) {
                                if (this.chance()) {
                                    target = bigUnit;
                                }
                                else {
                                    target = baseUnit;
                                }
                            }
                            else {
                                target = baseUnit;
                            }
                        }
                        else {
                            target = bigUnit;
                        }
                    }
                    else {
                        target = stack;
                    }
                    if (target < toCall) {
                        target = toCall;
                    }
                }
                else if (strengthLevel == 2) {
                    if (shortStack != 0 && this.chance()) {
                        target = stack;
                    }
                    else if (this.isAggressive && this.chance()) {
                        target = bigUnit;
                    }
                    else if (this.chance()) {
                        if (this.chance()) {
                            if (this.chance()) {
                                target = bigUnit;
                            }
                            else {
                                target = baseUnit;
                            }
                        }
                        else {
                            target = baseUnit;
                        }
                    }
                    else {
                        target = baseUnit;
                    }
                    // A level 2 target short of the call becomes the call when the call fits
                    // within the larger size. Otherwise the unit drops to 0 once toCallPercent passes
                    // the threshold, and below it the rank flags and coins decide.
                    if (target < toCall) {
                        if (target > 0 && toCall <= bigUnit) {
                            target = toCall;
                        }
                        else if (overStack != 0) {
                            target = 0;
                        }
                        else if (toCallPercent > 15) {
                            target = 0;
                        }
                        else if (this.isGambler && this.chance()) {
                            target = toCall;
                        }
                        else if (this.isDefensive && this.chance()) {
                            target = 0;
                        }
                        else if (this.chance()) {
                            if (this.chance()) {
                                target = 0;
                            }
                            else {
                                target = toCall;
                            }
                        }
                        else {
                            target = toCall;
                        }
                    }
                }
                else if (strengthLevel == 1) {
                    int chip = baseUnit;
                    // Gambler units keep the single step unless hasCheckOption, shortStack or
                    // isDefensive zeroes it. Non-gambler units keep it with odds of 1 in 2.
                    if (Unit.hasCheckOption || shortStack != 0 || this.isDefensive || (!this.isGambler && !this.chance())) {
                        chip = 0;
                    }
                    if (chip < toCall) {
                        if (chip > 0 && toCall <= bigUnit) {
                            target = toCall;
                        }
                        else {
                            target = 0;
                        }
                    }
                    else {
                        target = chip;
                    }
                }
                else if (strengthLevel == 0) {
                    target = 0;
                }
            }
            else if (Game.phaseIndex == 1) {
                final int smallUnit = baseUnit << 1;
                final int bigUnit = baseUnit * 3;
                if (strengthLevel == 4) {
                    if (bigUnit < toCall) {
                        target = toCall;
                    }
                    else {
                        target = bigUnit;
                    }
                }
                else if (strengthLevel == 3) {
                    if (shortStack == 0) {
                        if (this.isSlowPlayer && nothingToCall != 0 && this.chance()) {
                            target = 0;
                        }
                        else if (nothingToCall != 0 && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (!this.isAggressive) {
                            if (this.chance()) {
                                if (!this.chance()) {
                                    target = smallUnit;
                                }
                                else {
                                    target = bigUnit;
                                }
                            }
                            else {
                                target = smallUnit;
                            }
                        }
                        else {
                            target = bigUnit;
                        }
                    }
                    else {
                        target = stack;
                    }
                    if (target < toCall) {
                        target = toCall;
                    }
                }
                else if (strengthLevel == 2) {
                    if (shortStack != 0 && this.chance()) {
                        target = stack;
                    }
                    else if (nothingToCall != 0 && this.chance() && this.chance()) {
                        target = 0;
                    }
                    else if (this.isAggressive && this.chance()) {
                        target = bigUnit;
                    }
                    else if (this.chance()) {
                        if (this.chance()) {
                            if (!this.chance()) {
                                target = smallUnit;
                            }
                            else {
                                target = bigUnit;
                            }
                        }
                        else {
                            target = smallUnit;
                        }
                    }
                    else {
                        target = smallUnit;
                    }
                    if (target < toCall) {
                        if (target > 0 && toCall <= bigUnit) {
                            target = toCall;
                        }
                        else if (overStack != 0) {
                            target = 0;
                        }
                        else if (toCallPercent > 15) {
                            target = 0;
                        }
                        else if (toCallPercent >= 50 || potentialLevel != 3) {
                            if (this.isGambler && this.chance()) {
                                target = toCall;
                            }
                            else if (this.isDefensive && this.chance()) {
                                target = 0;
                            }
                            else if (this.chance()) {
                                if (this.chance()) {
                                    target = 0;
                                }
                                else {
                                    target = toCall;
                                }
                            }
                            else {
                                target = toCall;
                            }
                        }
                        else {
                            target = toCall;
                        }
                    }
                }
                else if (strengthLevel == 1) {
                    int chip = smallUnit;
                    // Same test as in phase 0 but with two coins, so non-gambler units keep the two
                    // steps 1 time in 4.
                    if (shortStack != 0 || this.isDefensive || (!this.isGambler && (!this.chance() || !this.chance()))) {
                        chip = 0;
                    }
                    target = chip;
                    if (target < toCall) {
                        if (target > 0 && toCall <= bigUnit) {
                            target = toCall;
                        }
                        else {
                            target = 0;
                        }
                    }
                }
                else if (strengthLevel == 0) {
                    target = 0;
                }
            }
            else if (Game.phaseIndex == 2) {
                final int smallUnit = baseUnit * 3;
                final int bigUnit = baseUnit << 2;
                if (strengthLevel == 4) {
                    if (!this.isAggressive) {
                        if (this.chance() && this.chance()) {
                            target = stack;
                        }
                        else if (this.chance() && this.chance()) {
                            // Division binds before the shift, so this is half the stack rounded
                            // down to whole steps. For example, stack 95 with step 10 gives 9 >> 1 =
                            // 4, so target 40.
                            target = (stack / baseUnit >> 1) * baseUnit;
                        }
                        else {
                            target = baseUnit * 5;
                        }
                    }
                    else {
                        target = stack;
                    }
                    if (target < toCall) {
                        target = toCall;
                    }
                }
                else if (strengthLevel == 3) {
                    if (shortStack == 0) {
                        if (this.isSlowPlayer && nothingToCall != 0 && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (nothingToCall != 0 && this.chance() && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (this.isGambler && this.chance() && this.chance()) {
                            target = stack;
                        }
                        else if (!this.isAggressive) {
                            if (this.chance()) {
                                if (!this.chance()) {
                                    target = smallUnit;
                                }
                                else {
                                    target = bigUnit;
                                }
                            }
                            else {
                                target = smallUnit;
                            }
                        }
                        else {
                            target = bigUnit;
                        }
                    }
                    else {
                        target = stack;
                    }
                    if (target < toCall) {
                        target = toCall;
                    }
                }
                else if (strengthLevel == 2) {
                    if (shortStack != 0 && this.chance()) {
                        target = stack;
                    }
                    else if (nothingToCall != 0 && this.chance() && this.chance()) {
                        target = 0;
                    }
                    else if (this.isGambler && this.chance() && this.chance() && this.chance()) {
                        target = stack;
                    }
                    else if (this.isAggressive && this.chance()) {
                        target = bigUnit;
                    }
                    else if (this.chance()) {
                        if (this.chance()) {
                            if (!this.chance()) {
                                target = smallUnit;
                            }
                            else {
                                target = bigUnit;
                            }
                        }
                        else {
                            target = smallUnit;
                        }
                    }
                    else {
                        target = smallUnit;
                    }
                    if (target < toCall) {
                        if (target > 0 && toCall <= bigUnit) {
                            target = toCall;
                        }
                        else if (overStack != 0) {
                            target = 0;
                        }
                        else if (toCallPercent > 30) {
                            target = 0;
                        }
                        else if (toCallPercent >= 50 || potentialLevel != 3) {
                            if (this.isGambler && this.chance()) {
                                target = toCall;
                            }
                            else if (this.isDefensive && this.chance()) {
                                target = 0;
                            }
                            else if (this.chance()) {
                                if (!this.chance()) {
                                    target = toCall;
                                }
                                else {
                                    target = 0;
                                }
                            }
                            else {
                                target = toCall;
                            }
                        }
                        else {
                            target = toCall;
                        }
                    }
                }
                else if (strengthLevel == 1) {
                    int chip = smallUnit;
                    // Non-gambler units keep chip only when three coins all land, 1 in 8. Gambler
                    // units keep it when the first coin lands or, failing that, when the three coins
                    // do: 1/2 + 1/2 × 1/8 = 9/16. shortStack or isDefensive always gives 0.
                    if (shortStack != 0 || this.isDefensive || ((!this.isGambler || !this.chance()) && (!this.chance() || !this.chance() || !this.chance()))) {
                        chip = 0;
                    }
                    if (chip < toCall) {
                        if (chip > 0 && toCall <= bigUnit) {
                            target = toCall;
                        }
                        else {
                            target = 0;
                        }
                    }
                    else {
                        target = chip;
                    }
                }
                else if (strengthLevel == 0) {
                    target = 0;
                }
            }
            else if (Game.phaseIndex == 3) {
                final int smallUnit = baseUnit << 2;
                final int bigUnit = baseUnit * 5;
                if (strengthLevel == 4) {
                    if (!this.isAggressive) {
                        if (!this.chance()) {
                            // Twice the stack in whole steps. For example, stack 95 with step 10
                            // gives 180, which the clamp to stack below brings back to 95.
                            target = (stack / baseUnit << 1) * baseUnit;
                        }
                        else {
                            target = stack;
                        }
                    }
                    else {
                        target = stack;
                    }
                    if (target < toCall) {
                        target = toCall;
                    }
                }
                else if (strengthLevel == 3) {
                    if (shortStack == 0) {
                        if (this.isSlowPlayer && nothingToCall != 0 && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (nothingToCall != 0 && this.chance() && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (!this.isGambler) {
                            if (!this.isAggressive) {
                                if (this.chance()) {
                                    if (this.chance()) {
                                        target = bigUnit;
                                    }
                                    else {
                                        target = smallUnit;
                                    }
                                }
                                else {
                                    target = smallUnit;
                                }
                            }
                            else {
                                target = bigUnit;
                            }
                        }
                        else {
                            target = stack;
                        }
                    }
                    else {
                        target = stack;
                    }
                    if (target < toCall) {
                        target = toCall;
                    }
                }
                else if (strengthLevel == 2) {
                    if (shortStack != 0 && this.chance()) {
                        target = stack;
                    }
                    else if (nothingToCall != 0 && this.chance() && this.chance()) {
                        target = 0;
                    }
                    else if (this.isGambler && this.chance() && this.chance() && this.chance()) {
                        target = stack;
                    }
                    else if (this.isAggressive && this.chance()) {
                        target = bigUnit;
                    }
                    else if (this.chance()) {
                        if (this.chance()) {
                            if (this.chance()) {
                                target = bigUnit;
                            }
                            else {
                                target = smallUnit;
                            }
                        }
                        else {
                            target = smallUnit;
                        }
                    }
                    else {
                        target = smallUnit;
                    }
                    if (target < toCall) {
                        if (target > 0 && toCall <= bigUnit) {
                            target = toCall;
                        }
                        else if (overStack != 0) {
                            target = 0;
                        }
                        else if (toCallPercent > 30) {
                            target = 0;
                        }
                        else if (this.isGambler && this.chance()) {
                            target = toCall;
                        }
                        else if (this.isDefensive && this.chance()) {
                            target = 0;
                        }
                        else if (this.chance()) {
                            if (this.chance()) {
                                target = 0;
                            }
                            else {
                                target = toCall;
                            }
                        }
                        else {
                            target = toCall;
                        }
                    }
                }
                else if (strengthLevel == 1) {
                    int chip = smallUnit;
                    if (shortStack != 0 || this.isDefensive || ((!this.isGambler || !this.chance()) && (!this.chance() || !this.chance() || !this.chance()))) {
                        chip = 0;
                    }
                    if (chip < toCall) {
                        if (chip > 0 && toCall <= bigUnit) {
                            target = toCall;
                        }
                        else {
                            target = 0;
                        }
                    }
                    else {
                        target = chip;
                    }
                }
                else if (strengthLevel == 0) {
                    target = 0;
                }
            }
            // Only one of the two flags is consumed per call. When both are set, isBigBlind
            // survives until the next decision. A positive target is reduced by what roundBet
            // already holds, never below 0.
            if (this.isSmallBlind) {
                if (target > 0) {
                    target -= this.roundBet;
                    if (target < 0) {
                        target = 0;
                    }
                }
                this.isSmallBlind = false;
            }
            else if (this.isBigBlind) {
                if (target > 0) {
                    target -= this.roundBet;
                    if (target < 0) {
                        target = 0;
                    }
                }
                this.isBigBlind = false;
            }
            // These caps only ever lower target, and they apply in this order: the stack, then
            // limit() when the game has a bet limit, then, with three or more doubles, the amount
            // that exactly reaches currentBet.
            if (target > stack) {
                target = stack;
            }
            if (Game.hasBetLimit()) {
                final int cap = this.limit();
                if (target > cap) {
                    target = cap;
                }
            }
            if (Game.doubleCount >= 3 && this.roundBet + target > currentBet) {
                target = currentBet - this.roundBet;
            }
            final int total = this.roundBet + target;
            // A target of 0 maps to action 2, or to 1 when the plan holds a 1. A target that
            // reaches currentBet exactly or falls short maps to 3. One that passes currentBet maps
            // to 4, or to 0 when the plan holds a 0, which planMoves only writes when Game.betSum
            // is 0.
            if (target != 0) {
                if (total != currentBet) {
                    if (total >= currentBet) {
                        if (Unit.hasBetOption) {
                            this.action = 0;
                        }
                        else {
                            this.action = 4;
                        }
                    }
                    else {
                        this.action = 3;
                    }
                }
                else {
                    this.action = 3;
                }
            }
            else if (!Unit.hasCheckOption) {
                this.action = 2;
            }
            else {
                this.action = 1;
            }
            // sliderValue must be set before the switch below, because cases 0 and 4 read it as
            // the amount to bet.
            Unit.game.sliderValue = target;
            if (this.action == 2 && Unit.plan[1] == 1) {
                this.action = 1;
            }
            // In option mode 5 a unit never ends on action 2; it calls instead.
            if (Game.options.mode == 5 && this.action == 2) {
                this.action = 3;
            }
        }
        else if (this.type != 0 && this.type != 2) {}
        // For types other than 1, action is whatever was set before this call. This method does
        // not clear it after running it.
        switch (this.action) {
            case 0: {
                final int betPaid = this.placeBet(Unit.game.sliderValue);
                Unit.game.applyAction(0, betPaid);
                if (this.chipStack.amount != 0) {
                    ++this.betCount;
                    break;
                }
                ++this.allInCount;
                break;
            }
            case 1: {
                // Actions 1 and 2 pass the fixed value 666 rather than a placed amount.
                Unit.game.applyAction(1, 666);
                ++this.checkCount;
                break;
            }
            case 4: {
                // Case 4 first closes the gap through call, with sound muted and then restored.
                // It then places only the rest of sliderValue: with chipStack 100, sliderValue 50
                // and a call that takes 20, the second placeBet is 30. Since action is 4, call
                // does not bump callCount.
                final int chipsBefore = this.chipStack.amount;
                final boolean savedSound = Engine.soundEnabled;
                Engine.soundEnabled = false;
                this.call();
                Engine.soundEnabled = savedSound;
                final int raisePaid = this.placeBet(Unit.game.sliderValue - (chipsBefore - this.chipStack.amount));
                Unit.game.applyAction(4, raisePaid);
                if (this.chipStack.amount != 0) {
                    if (this.roundRaiseCount != 0) {
                        ++this.reraiseCount;
                    }
                    else {
                        ++this.raiseCount;
                    }
                }
                else {
                    ++this.allInCount;
                }
                ++this.roundRaiseCount;
                break;
            }
            case 2: {
                Unit.game.applyAction(2, 666);
                ++this.foldCount;
                switch (Game.phaseIndex) {
                    case 0: {
                        ++this.foldPreflopCount;
                        break;
                    }
                    case 1: {
                        ++this.foldFlopCount;
                        break;
                    }
                    case 2: {
                        ++this.foldTurnCount;
                        break;
                    }
                    case 3: {
                        ++this.foldRiverCount;
                        break;
                    }
                }
                break;
            }
            case 3: {
                this.call();
                break;
            }
        }
        // decisionCount counts every call whatever the action, including -1, which runs no case.
        ++this.decisionCount;
    }
}
