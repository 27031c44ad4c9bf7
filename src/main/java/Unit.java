import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A seat at the table. cards holds the dealt cards and reserve the amount drawn on by move. Type 1
 * units choose their own action in decide, while other types run an action set before the call.
 */
public class Unit {
    public Hand cards;
    public Hand reserve;
    public long dealt;
    public long taken;
    public String name;
    public byte action;
    public int power;
    public int attack;
    public int defense;
    public int range;
    public int speed;
    public int level;
    public int size;
    public int code;
    public int type;
    public int position;
    public int travelled;
    public int waits;
    public int stops;
    public int idles;
    public int passes;
    public int retreats;
    public int pushes;
    public int reverses;
    public int shots;
    public int volleys;
    public int charges;
    public int strikes;
    public int skips;
    public int ticks;
    public int streak;
    public boolean visible;
    public boolean active;
    public boolean heavy;
    public boolean mixed;
    public boolean plain;
    public boolean split;
    public boolean full;
    public boolean partial;
    public boolean open;
    public boolean boosted;
    public boolean pendingBoost;
    public static byte[] plan = new byte[3];
    public static boolean hasStop;
    public static boolean hasIdle;
    public static Game game;
    
    public static void debug(final String s) {
    }
    
    /**
     * Leaves name and reserve unset; load fills them in.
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
     * action is reset rather than stored. dealt, taken, position, travelled, streak, active and
     * the boost flags are not part of the record. On a read error the trace is printed, and the
     * fields read so far keep their new values.
     */
    public void load(final DataInputStream in) {
        try {
            this.name = in.readUTF();
            this.type = in.readByte();
            this.classify(this.code = in.readByte());
            this.attack = in.readShort();
            this.defense = in.readShort();
            this.range = in.readShort();
            this.power = in.readShort();
            this.waits = in.readShort();
            this.stops = in.readShort();
            this.idles = in.readShort();
            this.passes = in.readShort();
            this.retreats = in.readShort();
            this.pushes = in.readShort();
            this.reverses = in.readShort();
            this.shots = in.readShort();
            this.volleys = in.readShort();
            this.charges = in.readShort();
            this.strikes = in.readShort();
            this.ticks = in.readShort();
            this.skips = in.readShort();
            this.action = -1;
            this.size = in.readShort();
            this.level = in.readShort();
            this.visible = in.readBoolean();
            (this.reserve = new Hand(false, false, false, false)).load(in);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * type and code are written as single bytes and the counters as shorts, so larger values are
     * truncated. readByte brings back codes above 127 as negative values.
     */
    public void save(final DataOutputStream out) {
        try {
            out.writeUTF(this.name);
            out.writeByte(this.type);
            out.writeByte(this.code);
            out.writeShort(this.attack);
            out.writeShort(this.defense);
            out.writeShort(this.range);
            out.writeShort(this.power);
            out.writeShort(this.waits);
            out.writeShort(this.stops);
            out.writeShort(this.idles);
            out.writeShort(this.passes);
            out.writeShort(this.retreats);
            out.writeShort(this.pushes);
            out.writeShort(this.reverses);
            out.writeShort(this.shots);
            out.writeShort(this.volleys);
            out.writeShort(this.charges);
            out.writeShort(this.strikes);
            out.writeShort(this.ticks);
            out.writeShort(this.skips);
            out.writeShort(this.size);
            out.writeShort(this.level);
            out.writeBoolean(this.visible);
            this.reserve.save(out);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The code is stored without calling classify, so all tier and rank flags stay false.
     */
    public Unit(final String _name, final int _type, final int _code, final int _size, final int _level) {
        this.name = _name.trim();
        this.type = _type;
        this.code = _code;
        this.size = _size;
        this.level = _level;
        this.reserve = new Hand(false, false, false, false);
        this.visible = true;
        this.active = true;
        this.action = -1;
        this.cards = new Hand(Game.splitLimit);
        this.attack = 0;
        this.defense = 0;
        this.range = 0;
        this.power = 0;
        this.waits = 0;
        this.stops = 0;
        this.idles = 0;
        this.passes = 0;
        this.retreats = 0;
        this.pushes = 0;
        this.reverses = 0;
        this.shots = 0;
        this.volleys = 0;
        this.charges = 0;
        this.strikes = 0;
        this.ticks = 0;
        this.skips = 0;
    }
    
    /**
     * classify runs before the lookup. The name is read from Engine.textTable at 275 plus the
     * code, so that index must exist.
     */
    public Unit(final int _code, final int _type, final int _size, final int _level) {
        this.type = _type;
        this.classify(_code);
        this.name = Engine.textTable[275 + _code];
        this.size = _size;
        this.level = _level;
        this.reserve = new Hand(false, false, false, false);
        this.visible = true;
        this.active = true;
        this.action = -1;
        this.cards = new Hand(Game.splitLimit);
        this.attack = 0;
        this.defense = 0;
        this.range = 0;
        this.power = 0;
        this.waits = 0;
        this.stops = 0;
        this.idles = 0;
        this.passes = 0;
        this.retreats = 0;
        this.pushes = 0;
        this.reverses = 0;
        this.shots = 0;
        this.volleys = 0;
        this.charges = 0;
        this.strikes = 0;
        this.ticks = 0;
        this.skips = 0;
    }
    
    /**
     * The code is stored first. For Game.cardPoolSize the method returns before touching the
     * flags, which keep their earlier values. Otherwise exactly one of plain, mixed and heavy is
     * set (tier 0, 1, anything else), and at most one of open, partial, split and full is set, for
     * pool rank 0 to 3.
     */
    public void classify(final int newCode) {
        this.code = newCode;
        if (newCode == Game.cardPoolSize) {
            return;
        }
        this.heavy = false;
        this.mixed = false;
        this.plain = false;
        this.full = false;
        this.partial = false;
        this.open = false;
        this.split = false;
        switch (Game.cardTier(newCode)) {
            case 0: {
                this.plain = true;
                break;
            }
            case 1: {
                this.mixed = true;
                break;
            }
            default: {
                this.heavy = true;
                break;
            }
        }
        switch (Game.poolRanks[newCode]) {
            case 0: {
                this.open = true;
                break;
            }
            case 1: {
                this.partial = true;
                break;
            }
            case 2: {
                this.split = true;
                break;
            }
            case 3: {
                this.full = true;
                break;
            }
        }
    }
    
    /**
     * Closes the gap to Game.balance as far as the reserve allows.
     */
    public void advance() {
        final int advanced = this.move(Game.balance - this.position);
        Unit.game.applyAction(3, advanced);
        if (this.action != 4) {
            ++this.idles;
        }
    }
    
    /**
     * Twice the sum of the gap to Game.balance and the bank amount. For example, balance 40,
     * position 10 and bank 30 give (30 + 30) << 1 = 120.
     */
    public int limit() {
        return (Game.balance - this.position + Game.bank.amount) << 1;
    }
    
    /**
     * Moves only what reserve.take returns, which may be less than requested. position and
     * travelled grow by the same amount.
     */
    public int move(final int requested) {
        final int forward = this.reserve.take(requested);
        this.travelled += forward;
        this.position += forward;
        return forward;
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
            final int gap = Game.balance - this.position;
            if (gap == 0) {
                Unit.plan[0] = 2;
                Unit.plan[1] = 1;
                if (this.reserve.amount > 0) {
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
            else if (gap < this.reserve.amount) {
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
        // plan, hasStop and hasIdle are static and shared, so decide sees them as the last
        // planMoves call on any unit left them.
        Unit.hasStop = false;
        Unit.hasIdle = false;
        for (int a = 0; a != Unit.plan.length; ++a) {
            switch (Unit.plan[a]) {
                case 1: {
                    Unit.hasStop = true;
                    break;
                }
                case 3: {
                    break;
                }
                case 0: {
                    Unit.hasIdle = true;
                    break;
                }
                case 4: {
                    break;
                }
            }
        }
    }
    
    public void decide(final int seat) {
        int dealtClass = -1;
        int takenClass = -1;
        if (this.type == 1) {
            this.action = -1;
            long tHand = Game.handValue;
            long tTarget = Game.handPotential;
            byte tKind = Game.chipStack.kind;
            byte tStart = Game.chipStack.suit;
            final byte tEnd = Game.chipStack.rank;
            // The lookahead runs only for the seat that Game.pendingSeat names, after phase 0, and
            // only while fewer than six cards would be known once the next one is counted.
            if (Game.pendingSeat == seat && Game.phaseIndex > 0) {
                final int drawn = Game.chipStack.cardList().length + 1;
                if (drawn < 6) {
                    final Hand future = new Hand(Game.chipStack.copyCards(), 5);
                    // The order of the two evaluate calls matters. The second call overwrites
                    // future.value, so the potential value has to be copied into tTarget before
                    // the hand is evaluated again with Game.splitLimit.
                    future.evaluate(new Hand[0], Game.handsLimit - drawn, Game.deck.count - 1, true);
                    tTarget = future.value;
                    future.evaluate(new Hand[0], Game.splitLimit, Game.deck.count - 1, true);
                    tHand = future.value;
                    tKind = future.kind;
                    tStart = future.suit;
                }
            }
            if (Game.phaseIndex <= 0) {
                // Rate the starting cards: pairs, high cards, suits and gaps
                dealtClass = 1;
                byte high = -1;
                byte low = 20;
                int top = 0;
                boolean oddPair = true;
                byte kind3 = this.cards.cardAt(0).suit;
                byte kind4 = this.cards.cardAt(0).rank;
                // Each card is compared with the one before it, card 0 with itself. So dealtClass
                // stays 1 only when all ranks are equal, and oddPair stays true only when all
                // suits are equal. low and high end as the smallest and largest rank.
                for (int i = 0; i != Game.splitLimit; ++i) {
                    if (this.cards.cardAt(i).rank >= 9) {
                        top = 1;
                    }
                    if (this.cards.cardAt(i).suit != kind3) {
                        oddPair = false;
                    }
                    if (this.cards.cardAt(i).rank != kind4) {
                        dealtClass = 0;
                    }
                    kind3 = this.cards.cardAt(i).suit;
                    kind4 = this.cards.cardAt(i).rank;
                    if (kind4 < low) {
                        low = kind4;
                    }
                    if (kind4 > high) {
                        high = kind4;
                    }
                }
                // Unequal ranks with none of 9 or more: matching suits, or a gap of at most 4
                // between the first two cards, rate 1. A wider gap rates 0 unless the unit is
                // plain. With a rank of 9 or more, a top rank of 11 or more rates 2 or 3 depending
                // on whether the lowest rank reaches 9. Otherwise the rating is 1 or 2 depending
                // on whether the lowest reaches 7.
                if (dealtClass == 0) {
                    if (top == 0) {
                        if (!oddPair) {
                            if (Math.abs(this.cards.cardAt(0).rank - this.cards.cardAt(1).rank) > 4) {
                                if (!this.plain) {
                                    dealtClass = 0;
                                }
                                else {
                                    dealtClass = 1;
                                }
                            }
                            else {
                                dealtClass = 1;
                            }
                        }
                        else {
                            dealtClass = 1;
                        }
                    }
                    else if (high >= 11) {
                        if (low < 9) {
                            dealtClass = 2;
                        }
                        else {
                            dealtClass = 3;
                        }
                    }
                    else if (low < 7) {
                        dealtClass = 1;
                    }
                    else {
                        dealtClass = 2;
                    }
                }
                else if (this.plain) {
                    if (kind4 >= 6) {
                        dealtClass = 3;
                    }
                    else {
                        dealtClass = 2;
                    }
                }
                else if (kind4 < 9) {
                    dealtClass = 2;
                }
                else {
                    dealtClass = 3;
                }
            }
            else {
                // Both ratios are percentages of the reference values. For example, dealt 30
                // against tHand 20 gives tGap 150. tHand and tTarget must be nonzero here, or the
                // long division throws ArithmeticException.
                final int tGap = (int)(this.dealt * 100L / tHand);
                final int tNerve = (int)(this.taken * 100L / tTarget);
                // At 285 percent or more the tier no longer matters: the unit gets class 4, which
                // only the phase 1 to 3 branches below handle. Below that, each tier has its own
                // cut points: plain 15/75/150, mixed 20/85/170, heavy 25/95/190. If classify set
                // no tier flag, both classes stay -1.
                if (tGap < 285) {
                    if (!this.heavy) {
                        if (!this.mixed) {
                            if (this.plain) {
                                if (tGap > 75) {
                                    if (tGap >= 150) {
                                        dealtClass = 3;
                                    }
                                    else {
                                        dealtClass = 2;
                                    }
                                }
                                else if (tGap > 15) {
                                    dealtClass = 1;
                                }
                                else {
                                    dealtClass = 0;
                                }
                                if (tNerve > 75) {
                                    if (tNerve >= 150) {
                                        takenClass = 3;
                                    }
                                    else {
                                        takenClass = 2;
                                    }
                                }
                                else if (tNerve > 15) {
                                    takenClass = 1;
                                }
                                else {
                                    takenClass = 0;
                                }
                            }
                        }
                        else {
                            if (tGap <= 85) {
                                if (tGap <= 20) {
                                    dealtClass = 0;
                                }
                                else {
                                    dealtClass = 1;
                                }
                            }
                            else if (tGap >= 170) {
                                dealtClass = 3;
                            }
                            else {
                                dealtClass = 2;
                            }
                            if (tNerve > 85) {
                                if (tNerve >= 170) {
                                    takenClass = 3;
                                }
                                else {
                                    takenClass = 2;
                                }
                            }
                            else if (tNerve <= 20) {
                                takenClass = 0;
                            }
                            else {
                                takenClass = 1;
                            }
                        }
                    }
                    else {
                        if (tGap <= 95) {
                            if (tGap <= 25) {
                                dealtClass = 0;
                            }
                            else {
                                dealtClass = 1;
                            }
                        }
                        else if (tGap >= 190) {
                            dealtClass = 3;
                        }
                        else {
                            dealtClass = 2;
                        }
                        if (tNerve <= 95) {
                            if (tNerve > 25) {
                                takenClass = 1;
                            }
                            else {
                                takenClass = 0;
                            }
                        }
                        else if (tNerve < 190) {
                            takenClass = 2;
                        }
                        else {
                            takenClass = 3;
                        }
                    }
                }
                else {
                    takenClass = 3;
                    dealtClass = 4;
                }
            }
            final int max = this.reserve.amount;
            final int wallet = Game.balance;
            final int gap2 = wallet - this.position;
            int bet;
            // bet is the amount needed to reach Game.balance, capped at what the reserve holds.
            // For example, balance 50, position 20 and reserve 25 give bet 25.
            if (gap2 > max) {
                bet = max;
            }
            else {
                bet = gap2;
            }
            int pot = 0;
            if (bet == max) {
                pot = 1;
            }
            // Game.stepSize must be nonzero, because this division runs on every decision by a
            // type 1 unit.
            final int tapsNeeded = bet / Game.stepSize;
            // fill is the call as a percentage of the reserve, e.g. bet 15 of max 60 gives 25. The
            // reserve amount must be nonzero by this point, or the int division throws.
            int fill = bet * 100 / max;
            int fan = 0;
            int turn = 0;
            if (Game.phaseIndex != 0 && Game.phaseIndex != 1) {
                if (Game.phaseIndex == 2) {
                    fan = 1;
                }
                else {
                    turn = 1;
                }
            }
            Unit.game.nextSeat(Game.currentSeat, Game.dealerSeat);
            // In phase 2 and later, the class drops by one when the unit's cards have kind 1, the
            // table has kind 0 with a higher suit value, and the unit's suit is below 9. The
            // decrement only runs when every earlier test passes. The floor of 0 also turns an
            // unset class of -1 into 0.
            if ((fan != 0 || turn != 0) && this.cards.kind == 1 && tKind == 0 && this.cards.suit < tStart && this.cards.suit < 9 && --dealtClass < 0) {
                dealtClass = 0;
            }
            fill = bet * 100 / max;
            int hot = 0;
            if (bet > max) {
                hot = 1;
            }
            final int mineTaps = Game.stepSize;
            int small = 0;
            // small holds when the reserve is at most four times Game.maxBet, e.g. maxBet 10 with
            // a reserve of 40.
            if (max <= Game.maxBet << 2) {
                small = 1;
            }
            int zero = 0;
            if (bet == 0) {
                zero = 1;
            }
            int target = 0;
            // Sizes grow with the phase. With stepSize 10, taps is 20 in phase 0, and taps/taps2
            // are 20/30 in phase 1, 30/40 in phase 2 and 40/50 in phase 3. A class with no branch,
            // including -1, leaves target at 0.
            if (Game.phaseIndex == 0) {
                final int taps = mineTaps << 1;
                if (dealtClass >= 3) {
                    if (small == 0) {
                        if (!this.partial) {
                            if (this.chance()) {
                                if (this.chance()) {
                                    target = taps;
                                }
                                else {
                                    target = mineTaps;
                                }
                            }
                            else {
                                target = mineTaps;
                            }
                        }
                        else {
                            target = taps;
                        }
                    }
                    else {
                        target = max;
                    }
                    if (target < bet) {
                        target = bet;
                    }
                }
                else if (dealtClass == 2) {
                    if (small != 0 && this.chance()) {
                        target = max;
                    }
                    else if (this.partial && this.chance()) {
                        target = taps;
                    }
                    else if (this.chance()) {
                        if (this.chance()) {
                            if (this.chance()) {
                                target = taps;
                            }
                            else {
                                target = mineTaps;
                            }
                        }
                        else {
                            target = mineTaps;
                        }
                    }
                    else {
                        target = mineTaps;
                    }
                    // A class 2 target short of the call becomes the call when the call fits
                    // within the larger size. Otherwise the unit drops to 0 once fill passes the
                    // threshold, and below it the rank flags and coins decide.
                    if (target < bet) {
                        if (target > 0 && bet <= taps) {
                            target = bet;
                        }
                        else if (hot != 0) {
                            target = 0;
                        }
                        else if (fill > 15) {
                            target = 0;
                        }
                        else if (this.full && this.chance()) {
                            target = bet;
                        }
                        else if (this.open && this.chance()) {
                            target = 0;
                        }
                        else if (this.chance()) {
                            if (this.chance()) {
                                target = 0;
                            }
                            else {
                                target = bet;
                            }
                        }
                        else {
                            target = bet;
                        }
                    }
                }
                else if (dealtClass == 1) {
                    int chip = mineTaps;
                    // Full units keep the single step unless hasStop, small or open zeroes it.
                    // Non-full units keep it with odds of 1 in 2.
                    if (Unit.hasStop || small != 0 || this.open || (!this.full && !this.chance())) {
                        chip = 0;
                    }
                    if (chip < bet) {
                        if (chip > 0 && bet <= taps) {
                            target = bet;
                        }
                        else {
                            target = 0;
                        }
                    }
                    else {
                        target = chip;
                    }
                }
                else if (dealtClass == 0) {
                    target = 0;
                }
            }
            else if (Game.phaseIndex == 1) {
                final int taps = mineTaps << 1;
                final int taps2 = mineTaps * 3;
                if (dealtClass == 4) {
                    if (taps2 < bet) {
                        target = bet;
                    }
                    else {
                        target = taps2;
                    }
                }
                else if (dealtClass == 3) {
                    if (small == 0) {
                        if (this.split && zero != 0 && this.chance()) {
                            target = 0;
                        }
                        else if (zero != 0 && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (!this.partial) {
                            if (this.chance()) {
                                if (!this.chance()) {
                                    target = taps;
                                }
                                else {
                                    target = taps2;
                                }
                            }
                            else {
                                target = taps;
                            }
                        }
                        else {
                            target = taps2;
                        }
                    }
                    else {
                        target = max;
                    }
                    if (target < bet) {
                        target = bet;
                    }
                }
                else if (dealtClass == 2) {
                    if (small != 0 && this.chance()) {
                        target = max;
                    }
                    else if (zero != 0 && this.chance() && this.chance()) {
                        target = 0;
                    }
                    else if (this.partial && this.chance()) {
                        target = taps2;
                    }
                    else if (this.chance()) {
                        if (this.chance()) {
                            if (!this.chance()) {
                                target = taps;
                            }
                            else {
                                target = taps2;
                            }
                        }
                        else {
                            target = taps;
                        }
                    }
                    else {
                        target = taps;
                    }
                    if (target < bet) {
                        if (target > 0 && bet <= taps2) {
                            target = bet;
                        }
                        else if (hot != 0) {
                            target = 0;
                        }
                        else if (fill > 15) {
                            target = 0;
                        }
                        else if (fill >= 50 || takenClass != 3) {
                            if (this.full && this.chance()) {
                                target = bet;
                            }
                            else if (this.open && this.chance()) {
                                target = 0;
                            }
                            else if (this.chance()) {
                                if (this.chance()) {
                                    target = 0;
                                }
                                else {
                                    target = bet;
                                }
                            }
                            else {
                                target = bet;
                            }
                        }
                        else {
                            target = bet;
                        }
                    }
                }
                else if (dealtClass == 1) {
                    int chip = taps;
                    // Same test as in phase 0 but with two coins, so non-full units keep the two
                    // steps 1 time in 4.
                    if (small != 0 || this.open || (!this.full && (!this.chance() || !this.chance()))) {
                        chip = 0;
                    }
                    target = chip;
                    if (target < bet) {
                        if (target > 0 && bet <= taps2) {
                            target = bet;
                        }
                        else {
                            target = 0;
                        }
                    }
                }
                else if (dealtClass == 0) {
                    target = 0;
                }
            }
            else if (Game.phaseIndex == 2) {
                final int taps = mineTaps * 3;
                final int taps2 = mineTaps << 2;
                if (dealtClass == 4) {
                    if (!this.partial) {
                        if (this.chance() && this.chance()) {
                            target = max;
                        }
                        else if (this.chance() && this.chance()) {
                            // Division binds before the shift, so this is half the reserve rounded
                            // down to whole steps. For example, max 95 with step 10 gives 9 >> 1 =
                            // 4, so target 40.
                            target = (max / mineTaps >> 1) * mineTaps;
                        }
                        else {
                            target = mineTaps * 5;
                        }
                    }
                    else {
                        target = max;
                    }
                    if (target < bet) {
                        target = bet;
                    }
                }
                else if (dealtClass == 3) {
                    if (small == 0) {
                        if (this.split && zero != 0 && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (zero != 0 && this.chance() && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (this.full && this.chance() && this.chance()) {
                            target = max;
                        }
                        else if (!this.partial) {
                            if (this.chance()) {
                                if (!this.chance()) {
                                    target = taps;
                                }
                                else {
                                    target = taps2;
                                }
                            }
                            else {
                                target = taps;
                            }
                        }
                        else {
                            target = taps2;
                        }
                    }
                    else {
                        target = max;
                    }
                    if (target < bet) {
                        target = bet;
                    }
                }
                else if (dealtClass == 2) {
                    if (small != 0 && this.chance()) {
                        target = max;
                    }
                    else if (zero != 0 && this.chance() && this.chance()) {
                        target = 0;
                    }
                    else if (this.full && this.chance() && this.chance() && this.chance()) {
                        target = max;
                    }
                    else if (this.partial && this.chance()) {
                        target = taps2;
                    }
                    else if (this.chance()) {
                        if (this.chance()) {
                            if (!this.chance()) {
                                target = taps;
                            }
                            else {
                                target = taps2;
                            }
                        }
                        else {
                            target = taps;
                        }
                    }
                    else {
                        target = taps;
                    }
                    if (target < bet) {
                        if (target > 0 && bet <= taps2) {
                            target = bet;
                        }
                        else if (hot != 0) {
                            target = 0;
                        }
                        else if (fill > 30) {
                            target = 0;
                        }
                        else if (fill >= 50 || takenClass != 3) {
                            if (this.full && this.chance()) {
                                target = bet;
                            }
                            else if (this.open && this.chance()) {
                                target = 0;
                            }
                            else if (this.chance()) {
                                if (!this.chance()) {
                                    target = bet;
                                }
                                else {
                                    target = 0;
                                }
                            }
                            else {
                                target = bet;
                            }
                        }
                        else {
                            target = bet;
                        }
                    }
                }
                else if (dealtClass == 1) {
                    int chip = taps;
                    // Non-full units keep chip only when three coins all land, 1 in 8. Full units
                    // keep it when the first coin lands or, failing that, when the three coins do:
                    // 1/2 + 1/2 × 1/8 = 9/16. Small or open units always get 0.
                    if (small != 0 || this.open || ((!this.full || !this.chance()) && (!this.chance() || !this.chance() || !this.chance()))) {
                        chip = 0;
                    }
                    if (chip < bet) {
                        if (chip > 0 && bet <= taps2) {
                            target = bet;
                        }
                        else {
                            target = 0;
                        }
                    }
                    else {
                        target = chip;
                    }
                }
                else if (dealtClass == 0) {
                    target = 0;
                }
            }
            else if (Game.phaseIndex == 3) {
                final int taps = mineTaps << 2;
                final int taps2 = mineTaps * 5;
                if (dealtClass == 4) {
                    if (!this.partial) {
                        if (!this.chance()) {
                            // Twice the reserve in whole steps. For example, max 95 with step 10
                            // gives 180, which the clamp to max below brings back to 95.
                            target = (max / mineTaps << 1) * mineTaps;
                        }
                        else {
                            target = max;
                        }
                    }
                    else {
                        target = max;
                    }
                    if (target < bet) {
                        target = bet;
                    }
                }
                else if (dealtClass == 3) {
                    if (small == 0) {
                        if (this.split && zero != 0 && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (zero != 0 && this.chance() && this.chance() && this.chance()) {
                            target = 0;
                        }
                        else if (!this.full) {
                            if (!this.partial) {
                                if (this.chance()) {
                                    if (this.chance()) {
                                        target = taps2;
                                    }
                                    else {
                                        target = taps;
                                    }
                                }
                                else {
                                    target = taps;
                                }
                            }
                            else {
                                target = taps2;
                            }
                        }
                        else {
                            target = max;
                        }
                    }
                    else {
                        target = max;
                    }
                    if (target < bet) {
                        target = bet;
                    }
                }
                else if (dealtClass == 2) {
                    if (small != 0 && this.chance()) {
                        target = max;
                    }
                    else if (zero != 0 && this.chance() && this.chance()) {
                        target = 0;
                    }
                    else if (this.full && this.chance() && this.chance() && this.chance()) {
                        target = max;
                    }
                    else if (this.partial && this.chance()) {
                        target = taps2;
                    }
                    else if (this.chance()) {
                        if (this.chance()) {
                            if (this.chance()) {
                                target = taps2;
                            }
                            else {
                                target = taps;
                            }
                        }
                        else {
                            target = taps;
                        }
                    }
                    else {
                        target = taps;
                    }
                    if (target < bet) {
                        if (target > 0 && bet <= taps2) {
                            target = bet;
                        }
                        else if (hot != 0) {
                            target = 0;
                        }
                        else if (fill > 30) {
                            target = 0;
                        }
                        else if (this.full && this.chance()) {
                            target = bet;
                        }
                        else if (this.open && this.chance()) {
                            target = 0;
                        }
                        else if (this.chance()) {
                            if (this.chance()) {
                                target = 0;
                            }
                            else {
                                target = bet;
                            }
                        }
                        else {
                            target = bet;
                        }
                    }
                }
                else if (dealtClass == 1) {
                    int chip = taps;
                    if (small != 0 || this.open || ((!this.full || !this.chance()) && (!this.chance() || !this.chance() || !this.chance()))) {
                        chip = 0;
                    }
                    if (chip < bet) {
                        if (chip > 0 && bet <= taps2) {
                            target = bet;
                        }
                        else {
                            target = 0;
                        }
                    }
                    else {
                        target = chip;
                    }
                }
                else if (dealtClass == 0) {
                    target = 0;
                }
            }
            // Only one of the two flags is consumed per call. When both are set, pendingBoost
            // survives until the next decision. A positive target is reduced by what position
            // already holds, never below 0.
            if (this.boosted) {
                if (target > 0) {
                    target -= this.position;
                    if (target < 0) {
                        target = 0;
                    }
                }
                this.boosted = false;
            }
            else if (this.pendingBoost) {
                if (target > 0) {
                    target -= this.position;
                    if (target < 0) {
                        target = 0;
                    }
                }
                this.pendingBoost = false;
            }
            // These caps only ever lower target, and they apply in this order: the reserve, then
            // limit() when the game has a bet limit, then, with three or more doubles, the amount
            // that exactly reaches the wallet.
            if (target > max) {
                target = max;
            }
            if (Game.hasBetLimit()) {
                final int cap = this.limit();
                if (target > cap) {
                    target = cap;
                }
            }
            if (Game.doubleCount >= 3 && this.position + target > wallet) {
                target = wallet - this.position;
            }
            final int total = this.position + target;
            // A target of 0 maps to action 2, or to 1 when the plan holds a 1. A target that
            // reaches the wallet exactly or falls short maps to 3. One that passes the wallet maps
            // to 4, or to 0 when the plan holds a 0, which planMoves only writes when Game.betSum
            // is 0.
            if (target != 0) {
                if (total != wallet) {
                    if (total >= wallet) {
                        if (Unit.hasIdle) {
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
            else if (!Unit.hasStop) {
                this.action = 2;
            }
            else {
                this.action = 1;
            }
            // sliderValue must be set before the switch below, because cases 0 and 4 read it as
            // the amount to move.
            Unit.game.sliderValue = target;
            if (this.action == 2 && Unit.plan[1] == 1) {
                this.action = 1;
            }
            // In option mode 5 a unit never ends on action 2; it advances instead.
            if (Game.options.mode == 5 && this.action == 2) {
                this.action = 3;
            }
        }
        else if (this.type != 0 && this.type != 2) {}
        // For types other than 1, action is whatever was set before this call. This method does
        // not clear it after running it.
        switch (this.action) {
            case 0: {
                final int wallet2 = this.move(Unit.game.sliderValue);
                Unit.game.applyAction(0, wallet2);
                if (this.reserve.amount != 0) {
                    ++this.passes;
                    break;
                }
                ++this.skips;
                break;
            }
            case 1: {
                // Actions 1 and 2 pass the fixed value 666 rather than a moved amount.
                Unit.game.applyAction(1, 666);
                ++this.stops;
                break;
            }
            case 4: {
                // Case 4 first closes the gap through advance, with sound muted and then restored.
                // It then moves only the rest of sliderValue: with reserve 100, sliderValue 50 and
                // an advance that takes 20, the second move is 30. Since action is 4, advance
                // counts no idle.
                final int bet3 = this.reserve.amount;
                final boolean audible = Engine.soundEnabled;
                Engine.soundEnabled = false;
                this.advance();
                Engine.soundEnabled = audible;
                final int next = this.move(Unit.game.sliderValue - (bet3 - this.reserve.amount));
                Unit.game.applyAction(4, next);
                if (this.reserve.amount != 0) {
                    if (this.streak != 0) {
                        ++this.pushes;
                    }
                    else {
                        ++this.retreats;
                    }
                }
                else {
                    ++this.skips;
                }
                ++this.streak;
                break;
            }
            case 2: {
                Unit.game.applyAction(2, 666);
                ++this.waits;
                switch (Game.phaseIndex) {
                    case 0: {
                        ++this.reverses;
                        break;
                    }
                    case 1: {
                        ++this.shots;
                        break;
                    }
                    case 2: {
                        ++this.volleys;
                        break;
                    }
                    case 3: {
                        ++this.charges;
                        break;
                    }
                }
                break;
            }
            case 3: {
                this.advance();
                break;
            }
        }
        // ticks counts every call whatever the action, including -1, which runs no case.
        ++this.ticks;
    }
}
