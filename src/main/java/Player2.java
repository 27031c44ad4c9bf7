/*
 * Models one seat at the table: it holds the seat's chip account, hand, per-round and total stakes
 * and a set of saved counters, and it turns a pending action code (0 bet, 1 check, 2 fold, 3
 * call, 4 raise) into a chip withdrawal plus a GameScreen.applySeatAction call. For a seat of type
 * 1, resolveAction first runs chooseAction, which grades hand strength from GameScreen state and
 * asks computeBet for an amount shaped by the flags set in applyCharacter. chooseAction then
 * writes both the action code and game.sliderValue. buildActionPlan must run before a decision,
 * because chooseAction and computeBet read the static hasCheckOption and hasBetOption flags it
 * sets, and the static game must be assigned before any action runs. save and load write and read
 * the same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 牌桌上的玩家，包含机器人下注决策、动作执行与存档读写。
 *
 * @see GameScreen
 * @see PokerCanvas
 */
public final class Player2 {
	/**
	 * 玩家名称。
	 */
	public String name;
	
	/**
	 * 玩家类型，为 1 时由机器人自动决策。
	 */
	public int type; // Player Type
	// --------------
	// Character
	// --------------
	/**
	 * 角色索引。
	 */
	public int charIndex;
    // --------------
	// Betting Manage
	// --------------
    /**
     * 玩家当前回合已下注额。
     */
	public int roundBet;
    /**
     * 玩家累计下注总额。
     *
     * @see #roundBet
     */
	public int totalBet;
	public int lastActionCode;
	/**
	 * 本回合加注次数。
	 */
	public int roundRaiseCount;
	/**
	 * 座位 x 坐標。
	 */
	public int seatX;
	/**
	 * 座位 y 坐標。
	 */
	public int seatY;
	
	// --------------
	// Game
	// --------------
	/**
	 * 玩家当前手牌。
	 */
	public Hand hand;
	/**
	 * 玩家筹码账户。
	 */
	public Bankroll chipStack;
	
	// ------------------
	// State
	// ------------------
	/**
	 * 是否参与当前这手牌。
	 */
	public boolean inCurrentHand;
	/**
	 * 玩家是否仍在局中。
	 */
	public boolean active;
	/**
	 * 估算的手牌价值。
	 */
	public long handWorth;
	/**
	 * 估算的潜在手牌价值。
	 */
	public long potentialWorth;
	/**
	 * 累计获胜次数。
	 */
	public int winCount;
	/**
	 * 累计摊牌获胜次数。
	 */
	public int showdownWinCount;
	/**
	 * 累计看到翻牌次数。
	 */
	public int flopSeenCount;
	
	// ------------------
	// Decision Stats
	// ------------------
	/**
	 * 棄牌次數。
	 */
	public int foldCount;

	/**
	 * 過牌決策次數。
	 */
	public int checkCount;

	/**
	 * 跟注次數。
	 */
	public int callCount;

	/**
	 * 下注次數。
	 */
	public int betCount;

	/**
	 * 回合內第一次加注計數。
	 */
	public int raiseCount;

	/**
	 * 回合內再次加注計數。
	 */
	public int reraiseCount;

	/**
	 * 階段 0 的棄牌計數。
	 */
	public int foldPreflopCount;

	/**
	 * 階段 1 的棄牌計數。
	 */
	public int foldFlopCount;

	/**
	 * 階段 2 的棄牌計數。
	 */
	public int foldTurnCount;

	/**
	 * 階段 3 的棄牌計數。
	 */
	public int foldRiverCount;

	/**
	 * 攤牌次數。
	 */
	public int showdownCount;

	/**
	 * 執行動作次數。
	 */
	public int decisionCount;

	/**
	 * 動作後籌碼用盡的次數。
	 */
	public int allInCount;
	/**
	 * 累计翻牌获胜次数。
	 */
	public int flopWinCount;
	/**
	 * 玩家風險特徵：低風險。
	 */
	public boolean lowRiskLevel;
	/**
	 * 玩家風險特徵：中風險。
	 */
	public boolean midRiskLevel;
	/**
	 * 玩家風險特徵：高風險。
	 */
	public boolean highRiskLevel;
	/**
	 * 角色風格：慢打。
	 */
	public boolean isSlowPlayer;
	/**
	 * 角色風格：防禦。
	 */
	public boolean isDefensive;
	
	// ------------------
	// Card Features
	// ------------------
	/**
	 * 角色風格：激進。
	 */
	public boolean isAggressive;     // Aggressive
	/**
	 * 角色風格：賭徒。
	 */
	public boolean isGambler; // Gambler
	// ----------------------
	// Action Execution (given)
	// ----------------------------
	public byte pendingAction; // Given action
	
	// ----------------------------
	// 在 buildActionPlan() 中構造的建議動作
	// ----------------------------
	public static GameScreen game;
	/**
	 * Three suggested action codes written by buildActionPlan; slot 0 is always 2. Being static,
	 * it is shared by every seat and holds whatever the last buildActionPlan call wrote.
	 */
	public static byte[] actionPlan = new byte[3];
	
	/**
	 * 建議動作中包含動作 1。
	 */
	public static boolean hasCheckOption;
	/**
	 * 建議動作中包含動作 0。
	 */
	public static boolean hasBetOption;
	
	
	// ------------------------------------
	// For chooseAction()
	// ------------------------------------
	/**
	 * 为真时，下一次决策从下注额中扣除本轮已下注额，用后复位。
	 */
	public boolean isSmallBlind;
	/**
	 * 同 {@link #isSmallBlind}，仅在其未设置时生效。
	 */
	public boolean isBigBlind;
	/**
	 * 创建 Player 实例。
	 *
	 * @param name 名称
	 * @param type 类型
	 * @param charIndex 角色索引
	 * @param x 座位 x 坐标
	 * @param y 座位 y 坐标
	 */
	public Player2(final String name, final int type, final int charIndex, 
		             			final int x, final int y) {
		// Surrounding whitespace is dropped from the supplied name; a null name throws
		// NullPointerException.
		this.name = name.trim();
		this.type = type;
		this.charIndex = charIndex;
		this.seatX = x;
		this.seatY = y;
		
		// Bet
		chipStack = new Bankroll();
		
		// State
		active = true;
		inCurrentHand = true;
		// -1 matches none of the codes resolveAction dispatches, so a call made before any action
		// is chosen only bumps decisionCount.
		pendingAction = -1;
		
		// Game
		hand = new Hand(GameScreen.handSize);
		
		// Win/lose statistics
		winCount = 0;
		showdownWinCount = 0;
		flopWinCount = 0;
		
		// Decision statistics
		flopSeenCount = 0;
		foldCount = 0;
		checkCount = 0;
		callCount = 0;
		betCount = 0;
		raiseCount = 0;
		reraiseCount  = 0;
		foldPreflopCount = 0;
		foldFlopCount = 0;
		foldTurnCount = 0;
		foldRiverCount = 0;
		showdownCount = 0;
		decisionCount = 0;
		allInCount = 0;
	}
	
	/**
	 * 按角色索引创建玩家，名称取自文本表。
	 * 
	 * @param characterIndex 角色索引
	 * @param type 类型
	 * @param x 座位 x 坐标
	 * @param y 座位 y 坐标
	 */
	public Player2(final int characterIndex, final int type,
		             			final int x, final int y) {
		this.type = type;
		// Sets charIndex and the risk and style flags before the name lookup below; if the index
		// equals GameScreen.characterCount the flags keep their default false values.
		applyCharacter(characterIndex);
		
		//--- Names
		PokerCanvas.debugStage = "Player setChar "+String.valueOf(155)+"_"+String.valueOf(characterIndex)+"_"+String.valueOf(PokerCanvas.texts.length);
		// Names for characters start at offset 155 of PokerCanvas.texts, so an index past the end
		// of the table throws ArrayIndexOutOfBoundsException.
		name 	 = PokerCanvas.texts[ 155 + characterIndex ];

		// Seat x, y
		seatX = x;
		seatY = y;
		
		// Bet
		chipStack = new Bankroll();
		
		// 状态
		PokerCanvas.debugStage = "Player Chip";
		active = true;
		inCurrentHand = true;
		pendingAction = -1;
		
		// Game
		PokerCanvas.debugStage = "Player HAND";
		hand = new Hand(GameScreen.handSize);
		
		// Win/lose statistics
		winCount = 0;
		showdownWinCount = 0;
		flopWinCount = 0;
		
		// Decision statistics
		flopSeenCount = 0;
		foldCount = 0;
		checkCount = 0;
		callCount = 0;
		betCount = 0;
		raiseCount = 0;
		reraiseCount  = 0;
		foldPreflopCount = 0;
		foldFlopCount = 0;
		foldTurnCount = 0;
		foldRiverCount = 0;
		showdownCount = 0;
		decisionCount = 0;
		allInCount = 0;
		PokerCanvas.debugStage = "Player Fine";
	}

	/**
	 * 创建空玩家，仅初始化手牌，其余由 {@link #load(DataInputStream)} 读入。
	 */
	public Player2() {
		// Game  
		hand = new Hand(GameScreen.handSize);
	}
	
	// ====================================
	// 角色应用：根据索引加载角色特征
	// ====================================
	/**
	 * 设置角色索引并据此设置风险等级与风格标志。
	 * 
	 * @param charValue 角色索引
	 */
	public final void applyCharacter(int charValue) {
		// charIndex is stored even for the early-return index below.
		charIndex = charValue;

		// For this index the method returns before clearing, so all flags keep their earlier
		// values; a freshly built instance keeps them all false.
		if ( charValue == GameScreen.characterCount)
			return;

		// Clears all seven flags first, so that afterwards exactly one risk flag and at most one
		// style flag are set.
		lowRiskLevel   = false;
		midRiskLevel   = false;
		highRiskLevel  = false;
		isAggressive     = false;
		isGambler	   = false;
		isDefensive    = false;
		isSlowPlayer     = false;
		
		int value;
		
		// A group of 0 gives low risk and 1 gives mid risk; any other value gives high risk.
		// chooseAction's grading reads these flags in the order high, mid, low.
		value = GameScreen.characterGroup(charValue);
		switch (value ) {
			case 0:
				lowRiskLevel = true; break;
			case 1:
				midRiskLevel = true;  break;
			default:
				highRiskLevel = true; break;
		}
		
		// Only the values 0 to 3 set a style flag; any other value leaves all four style flags
		// false.
		value = GameScreen.characterStyles[charValue];
		switch (value ) {
			case 0:
				isDefensive = true; break;
			case 1:
				isAggressive = true; break;
			case 2:
				isSlowPlayer = true;  break;
			case 3:
				isGambler = true; break;
		}
	} 
	
	// ====================================
	// 动作执行与统计
	// ====================================
	/**
	 * 从筹码中下注，并累计到本轮与总下注额。
	 * 
	 * @param amount 请求的金额
	 * @returns 实际下注的金额
	 */
	public final int placeBet(final int amount) {
		// Both stakes grow by the amount withdraw returns, not by the amount requested, and
		// callers pass that returned amount on to applySeatAction.
		final int betValue = chipStack.withdraw(amount);
		
		totalBet += betValue;
		roundBet += betValue;
		
		return betValue;
	}
	
	/**
	 * 动作 0：按滑块金额下注。
	 */
	private void actBet() {
		// Places the slider amount. If this empties the chips it is counted under allInCount
		// instead of betCount.
		GameScreen.applySeatAction(0, placeBet(game.sliderValue));
		if (chipStack.chips == 0 ) 
			allInCount++;
		else
			betCount++;
	}
	
	/**
	 * 动作 3：补足到本轮最高下注额。
	 */
	private void actCall() {
		// The gap to the highest stake of the round. For example, roundWin 50 and roundBet 20 give
		// 30; a seat that has already matched requests 0.
		final int toCall = GameScreen.roundWin - roundBet;
		// When called from actRaise, pendingAction is still 4, so callCount is left unchanged.
		GameScreen.applySeatAction(3, placeBet(toCall));
		
		// 作为加注的一部分执行时不计数
		if (pendingAction != 4)
			callCount++;
	}
	
	/**
	 * 动作 4：先补足，再下注滑块金额的剩余部分。
	 */
	private void actRaise() {
		// Chips before the inner call; chipsBefore minus the chips after it is what the call used.
		final int chipsBefore = chipStack.chips;

		// 1. 静音补足到本轮最高下注额
		final boolean savedSound = PokerCanvas.soundEnabled;
		// The inner call plays silently, and the earlier sound setting is restored afterwards
		// rather than forced on.
		PokerCanvas.soundEnabled = false;
		actCall();
		PokerCanvas.soundEnabled = savedSound;

		// 2. 下注滑块金额中未被补足用掉的部分
		final int raiseAmount = game.sliderValue - (chipsBefore - chipStack.chips);
		// Only the part of the slider amount not used by the call is added. For example, with
		// slider 100, 500 chips before and a call of 30 (470 left), raiseAmount is 100 - 30 = 70, so
		// the round grows by 100 in total.
		GameScreen.applySeatAction(4, placeBet(raiseAmount));

		// Counted under allInCount when the chips run out; otherwise the first raise while
		// roundRaiseCount is 0 counts as a raise, and later raises count as re-raises.
		if (chipStack.chips == 0 ) 
			allInCount++;
		else if (roundRaiseCount == 0 )
			raiseCount++;
		else
			reraiseCount++;
		
		// Incremented after counting, so the counter chosen above reflects the depth before this
		// raise.
		roundRaiseCount++;
	}



	/**
	 * 动作 2：弃牌，并按当前阶段计数。
	 */
	private void actFold() {
		// No chips are withdrawn here; the fixed argument is passed to applySeatAction unchanged.
		GameScreen.applySeatAction(2, 666); 

		foldCount++;

		// The per-phase fold counter follows GameScreen.phase; a phase outside 0 to 3 bumps only
		// foldCount.
		if ( GameScreen.phase == 0 )
			foldPreflopCount++;
		else if ( GameScreen.phase == 1 )
			foldFlopCount++;
		else if ( GameScreen.phase == 2 )
			foldTurnCount++;
		else if ( GameScreen.phase == 3 )
			foldRiverCount++;
	}



	/**
	 * 动作 1：过牌。
	 */
	private void actCheck() {
		// Like actFold, it withdraws nothing and only reports the action and counts it.
		GameScreen.applySeatAction(1, 666);
		checkCount++;
	}



	/**
	 * 根据牌局状态生成当前可选的建议动作，并更新
	 * {@link #hasCheckOption} 与 {@link #hasBetOption}。
	 */
	public final void buildActionPlan() {
		// With GameScreen.totalWon at 0 the plan is {2,1,0}, the only case that offers code 0, so
		// both flags end up true.
		if (GameScreen.totalWon == 0 ) {
		    actionPlan[0] = 2;
		    actionPlan[1] = 1;
		    actionPlan[2] = 0;
		    
		// 加倍已达 3 次
		} else if (GameScreen.doubleCount >= 3 ) {
		    // After three or more GameScreen doubles the plan is fixed at {2,3,6}, and no option
		    // flag is set.
		    actionPlan[0] = 2;
		    actionPlan[1] = 3;
		    actionPlan[2] = 6;

        // 已与本轮最高下注持平
		} else if ( GameScreen.roundWin == roundBet ) {
		    // Already matched: the plan is {2,1,x}. x is 6 when the chips are spent or every other
		    // active seat is bust (for example, 3 bust of 4 active), and 4 otherwise.
		    actionPlan[0] = 2;
		    actionPlan[1] = 1;
		    
		    if ( chipStack.chips > 0 )
		    	if (GameScreen.bustCount == GameScreen.activeSeatCount - 1 )
		    	    actionPlan[2] = 6;	
		    	else 	
		             actionPlan[2] = 4;
		    else
	    	    actionPlan[2] = 6;
		
		// 筹码足够补足差额
		} else if (   (  (GameScreen.roundWin - roundBet) < chipStack.chips ) 
		        && (   GameScreen.bustCount != (GameScreen.activeSeatCount-1) )) {
		    // Reached only when the gap is strictly below the chips and some other seat is still
		    // in. For example, roundWin 80, roundBet 30 and 60 chips give 50 < 60; with exactly 50
		    // chips it falls to the else case.
		    actionPlan[0] = 2;
		    actionPlan[1] = 3;
		    actionPlan[2] = 4;

		} else {
		    actionPlan[0] = 2;
		    actionPlan[1] = 3;
		    actionPlan[2] = 6;
		}
		// Both flags are rebuilt from the final plan: hasCheckOption is set when a 1 is present,
		// hasBetOption when a 0 is present, and a 3 changes neither.
		hasCheckOption = false;
		hasBetOption = false;
		for ( int idx=0; idx != actionPlan.length; idx++ ) {
			if ( actionPlan[idx] == 1 ) {
				hasCheckOption = true;
			} else if ( actionPlan[idx] == 3 ) {
			} else if ( actionPlan[idx] == 0 ) {
				hasBetOption = true;
			}
		}
	}
	
	/**
	 * 机器人先选择动作，然后执行待定动作。
	 *
	 * @param seat 传给决策的座位值，与 GameScreen.randomSeat 比较
	 */
	public final void resolveAction(int seat) {
		// Only type 1 seats decide here; other seats use the pendingAction set elsewhere.
		if ( type == 1) {
			chooseAction(seat);
			
			// 修正不可用的动作
			if ( pendingAction == 2 ) {
				// A chosen 2 becomes 1 when the plan's second slot offers 1.
				if ( actionPlan[1] == 1 )
				 	pendingAction = 1;
			}		
			// With the engine in state 5, a remaining 2 becomes 3. This runs after the check
			// above, so a 2 already turned into 1 stays 1.
			if ( GameScreen.canvas.state == 5) {
				if ( pendingAction == 2 )
					pendingAction = 3;
			}
		}
		
		// ---- 下注 ----------------------	
		if (pendingAction == 0) {
			actBet();
		
		// ---- 过牌 ----------------------
		} else if (pendingAction == 1) {
			actCheck();
		
		// ---- 加注 ----------------------
		} else if (pendingAction == 4) {
			actRaise();

		// ---- 弃牌 ----------------------
		} else if (pendingAction == 2) {
			actFold();
		
		// ---- 跟注 ---------------------
		} else if (pendingAction == 3) {
			actCall();
		}

		// Counted on every call, including when pendingAction matches no code.
		decisionCount++;
	}
	
	
	/**
	 * 按阶段、牌力等级与角色风格计算下注额。
	 * 
	 * @param toCall 需补足的金额
	 * @param stack 玩家筹码
	 * @param strengthLevel 牌力等级
	 * @param potentialLevel 潜在牌力等级
	 * @returns 计算出的下注额
	 */
    private int computeBet(final int toCall, final int stack, int strengthLevel, int potentialLevel) {
		// 需补足金额占筹码的百分比
		final int toCallPercent = toCall *100 /stack;
      
		// toCallPercent is the required amount as an integer percentage of the chips (for example, 30
		// of 200 gives 15). This flag is 1 when the required amount exceeds the chips.
		final int overStack = 	(toCall > stack) ? 1 : 0;
		final int baseUnit     = 	GameScreen.stepSize;
		// 1 when the chips are at most four times GameScreen.bigBlind; for example, with bigBlind 100,
		// 400 chips qualify and 401 do not.
		final int shortStack    = 	(stack <= (GameScreen.bigBlind << 2)) ? 1 : 0;
		// 1 when nothing is owed, which lets some strong-hand branches check with 0.
		final int nothingToCall    = 	(toCall == 0) ? 1 : 0;
		int betAmount; 
		
		// Starts at 0, so a phase outside 0 to 3, or a level with no branch (such as -1), returns
		// 0.
		betAmount = 0;
		
		// ==============================================
		// phase=0
		// ==============================================
		if (GameScreen.phase == 0) { 
		    // Units grow with the phase: 2 and 1 base units here, 3 and 2 in phase 1, 4 and 3 in
		    // phase 2, 5 and 4 in phase 3.
		    final int bigUnit = baseUnit * 2;
		    final int smallUnit = baseUnit;
	
		    // Strong hand: a small stack bets everything and an aggressive style takes the big unit;
		    // otherwise two coin flips that both succeed give the big unit, else the small
		    // unit.
		    if (strengthLevel >= 3) {
		    	if ( shortStack != 0 ) 	betAmount = stack;
		    	else if ( isAggressive ) betAmount = bigUnit;
                else if ( this.coinFlip() && this.coinFlip() )
                     betAmount = bigUnit; 
                else betAmount = smallUnit;
		        // A strong hand never bets below what is owed. For example, owing 30 with a small
		        // unit of 10 gives 30.
		        betAmount = ( betAmount < toCall ) ? toCall : betAmount; 
		        
		    } else if (strengthLevel == 2) {
				// A small stack goes all in on one coin flip; otherwise aggressive style or three
				// successful flips give the big unit, else the small unit.
				if ( shortStack != 0 && coinFlip() )
					betAmount = stack;
				else if ( isAggressive && coinFlip() )
					betAmount = bigUnit;
				else if ( coinFlip() && coinFlip() && coinFlip() )
					betAmount = bigUnit;
				else betAmount = smallUnit;
				
				if ( betAmount < toCall ) {
					// If the pick falls short of the amount owed, it is raised to match when it is
					// positive and the amount owed is within the big unit. It drops to 0 when
					// the amount owed exceeds the chips or takes more than 15 percent of them (for
					// example, 40 of 200 is 20 percent). Otherwise style and coin flips decide
					// between matching and 0.
					final int foldPercent = 15;
					if ( betAmount > 0 && toCall <= bigUnit )
						betAmount = toCall;
					else if ( (overStack != 0 ) || ( toCallPercent > foldPercent ) )
						betAmount = 0;
					else if ( this.isGambler && this.coinFlip() ) 
						betAmount = toCall;
					else if ( this.isDefensive && this.coinFlip() )
						betAmount = 0;
					else if ( this.coinFlip() && this.coinFlip() )
						betAmount = 0;
					else
						betAmount = toCall;
				}

	    	} else if ( strengthLevel == 1 ) {
				// A weak hand bets nothing when the current plan offers code 1, the stack is
				// small, or the style is defensive.
				if ( hasCheckOption 
							|| shortStack != 0
			    	  || isDefensive )
					betAmount = 0;
				else if ( isGambler )
					betAmount = smallUnit;
				else if ( this.coinFlip() )
					betAmount = smallUnit;
				else betAmount = 0;
				
				// A weak hand matches only a positive pick facing an amount within the big
				// unit; otherwise it folds to 0.
				if ( betAmount < toCall ) {
					if ( betAmount > 0 && toCall <= bigUnit )
						betAmount = toCall;
					else 
						betAmount = 0;
		    	}

		    } else if ( strengthLevel == 0 ) {
		    	 // The weakest level never bets.
		    	 betAmount = 0;
		    }
		}
		
		// ==============================================
		// phase=1
		// ==============================================
		else if (GameScreen.phase == 1) {
			// Phase 1 scales the units to 3 and 2 base units.
			final int bigUnit = baseUnit * 3;
			final int smallUnit = baseUnit * 2;

			// Level 4 only arises when the value ratio reaches 285 percent; it bets at least the
			// big unit or the amount owed, whichever is larger.
			if ( strengthLevel == 4 ) {
		        betAmount = bigUnit;
		
		        betAmount = (betAmount<toCall) ? toCall : betAmount; 
		

			} else if ( strengthLevel == 3 ) {
				
				// With nothing owed, a slow-playing style can check on one flip, and any style can
				// check on two.
				if ( shortStack != 0 ) 
					betAmount = stack;
				else if ( isSlowPlayer && nothingToCall != 0 && coinFlip() )
					betAmount = 0;
				else if ( nothingToCall != 0 && coinFlip() && coinFlip() )	
					betAmount = 0;
				else if ( isAggressive ) 
					betAmount = bigUnit;
				else if ( coinFlip() && coinFlip() )
					betAmount = bigUnit;
				else
					betAmount = smallUnit;
				
				betAmount = ( betAmount < toCall ) ? toCall : betAmount;		
		        
				
		    } else if (strengthLevel == 2) {
				// Same shape as phase 0 level 2, plus an early check with 0 when nothing is owed
				// and two flips succeed.
				if ( shortStack != 0 && coinFlip() )
					betAmount = stack;
				else if ( nothingToCall != 0 && coinFlip() && coinFlip() )
					betAmount = 0;
				else if ( isAggressive && coinFlip() )
					betAmount = bigUnit;
				else if ( coinFlip() && coinFlip() && coinFlip() )
					betAmount = bigUnit;
				else betAmount = smallUnit;
				
				// Same 15 percent threshold as phase 0; in this phase the branch also matches when
				// potentialLevel is 3 and toCallPercent is below 50.
				if ( betAmount < toCall ) {
					final int foldPercent = 15;
					if ( betAmount > 0 && toCall <= bigUnit )
						betAmount = toCall;
					else if ( (overStack != 0 ) || ( toCallPercent > foldPercent ) )
						betAmount = 0;
					else if ( toCallPercent < 50 && potentialLevel==3 )
						betAmount = toCall;
					else if ( this.isGambler && this.coinFlip() ) 
						betAmount = toCall;
					else if ( this.isDefensive && this.coinFlip() )
						betAmount = 0;
					else if ( this.coinFlip() && this.coinFlip() )
						betAmount = 0;
					else
						betAmount = toCall;
				}
		
		    } else if ( strengthLevel == 1 ) {
				// Unlike phase 0, this level ignores hasCheckOption; gambler style always takes
				// the small unit.
				if ( shortStack != 0 
							|| isDefensive)
					betAmount = 0;
				else if ( isGambler )
					betAmount = smallUnit;
				else if ( coinFlip()&& coinFlip() )
					betAmount = smallUnit;
				else betAmount = 0;
				
				if ( betAmount < toCall ) {
					if ( betAmount > 0 && toCall <= bigUnit )
						betAmount = toCall;
					else 
						betAmount = 0;
		    	}
		
		    } else if ( strengthLevel == 0 ) {
				betAmount = 0;
		    }
		}
		
		// ==============================================
		// phase=2
		// ==============================================
		else if (GameScreen.phase == 2) {
			// Phase 2 scales the units to 4 and 3 base units.
			final int bigUnit = baseUnit *4;
			final int smallUnit = baseUnit *3;
			
			// Level 4: aggressive style or two successful flips bet all chips; a further pair of flips
			// bets half the chips rounded down to whole base units (230 chips with a unit of 20
			// give 11 >> 1 = 5, so 100); otherwise 5 units.
			if ( strengthLevel == 4 ) {
				
		        if ( isAggressive )                    
		            betAmount = stack;
		        else if ( coinFlip() && coinFlip() ) 
		            betAmount = stack;
		        else if ( coinFlip() && coinFlip() ) {
		            betAmount = (stack/baseUnit) >> 1;
		            betAmount *= baseUnit; 
		        } else          
		            betAmount = baseUnit *5;
		
		        betAmount = (betAmount<toCall) ? toCall : betAmount;	
			
		    } else if (strengthLevel == 3) {
				// As in phase 1, but checking needs more flips, and a gambler style can bet all
				// chips on two flips.
				if ( shortStack != 0 )
					betAmount = stack;
				else if ( isSlowPlayer && nothingToCall != 0 && coinFlip() && coinFlip() )	
					betAmount = 0;
				else if ( nothingToCall != 0 && coinFlip() && coinFlip() && coinFlip() )	
					betAmount = 0;
				else if ( this.isGambler 
						&& this.coinFlip() && coinFlip() ) 
					betAmount = stack;
				else if ( isAggressive ) 
					betAmount = bigUnit;
				else if ( coinFlip()&& coinFlip() )
					betAmount = bigUnit;
				else
					betAmount = smallUnit;
				betAmount = ( betAmount < toCall ) ? toCall : betAmount;	
				
		    } else if (strengthLevel == 2) {
				// Gambler style needs three flips here to bet all chips.
				if ( shortStack != 0 && coinFlip() )					betAmount = stack;
				else if ( nothingToCall != 0&& coinFlip()&& coinFlip() )					betAmount = 0;
				else if ( this.isGambler && this.coinFlip()
						&&this.coinFlip() && coinFlip() ) 
					betAmount = stack;
				else if ( isAggressive && coinFlip())				betAmount = bigUnit;
				else if ( coinFlip()&& coinFlip()&& coinFlip())				betAmount = bigUnit;
				else betAmount = smallUnit;
				
				if ( betAmount < toCall ) {
					// The fold threshold rises to 30 percent of the chips in phase 2.
					final int foldPercent = 30;
					if ( betAmount > 0 && toCall <= bigUnit )
						betAmount = toCall;
					else if ( (overStack != 0 ) || ( toCallPercent > foldPercent ) )
						betAmount = 0;
					else if ( toCallPercent < 50 && potentialLevel==3 )
						betAmount = toCall;
					else if ( this.isGambler && this.coinFlip() ) 
						betAmount = toCall;
					else if ( this.isDefensive && this.coinFlip() )
						betAmount = 0;
					else if ( this.coinFlip() && this.coinFlip() )
						betAmount = 0;
					else
						betAmount = toCall;
				}
		
			} else if ( strengthLevel == 1 ) {
				// Gambler style needs a flip here, and other styles need three.
				if ( shortStack != 0 
							|| isDefensive)
					betAmount = 0;
				else if ( isGambler && coinFlip() )			betAmount = smallUnit;
				else if ( coinFlip()&& coinFlip()&& coinFlip() )			betAmount = smallUnit;
				else betAmount = 0;
				
				if ( betAmount < toCall ) {
					if ( betAmount > 0 && toCall <= bigUnit )
						betAmount = toCall;
					else 
						betAmount = 0;
		    	}
		
		    } else if ( strengthLevel == 0 ) {
				betAmount = 0;
		    }
		}
		
		// ==============================================
		// phase=3
		// ==============================================
		else if (GameScreen.phase == 3
				) {
			// Phase 3 scales the units to 5 and 4 base units.
			final int bigUnit = baseUnit *5;
			final int smallUnit = baseUnit *4;
		
			if ( strengthLevel == 4 ) {
				// Division binds before the shift. For example, 230 chips with a unit of 20 give
				// (11 << 1) * 20 = 440, and chooseAction later caps the result at the chips.
				if ( isAggressive ) 	betAmount = stack;
				else if ( coinFlip() ) betAmount = stack;
				else betAmount = (stack/baseUnit <<1) *baseUnit;	
				
				betAmount = (betAmount<toCall) ? toCall : betAmount;
				
			} else if ( strengthLevel == 3 ) {
				// In phase 3 a gambler style bets all chips at this level without a coin flip.
				if ( shortStack != 0 ) 
					betAmount = stack; 
				else if ( isSlowPlayer && nothingToCall != 0 
						&& coinFlip() && coinFlip() )	
					betAmount = 0;
				else if ( nothingToCall != 0 && coinFlip() && coinFlip() && coinFlip() )			
					betAmount = 0;
				else if ( this.isGambler ) 
		            betAmount = stack;
				else if ( isAggressive ) 	betAmount = bigUnit;		
				else if ( coinFlip()&& coinFlip() )			betAmount = bigUnit;		
				else betAmount = smallUnit;
				betAmount = ( betAmount < toCall ) ? toCall : betAmount;    
				
			} else if (strengthLevel == 2) {
				// Gambler style needs three flips here to bet all chips.
				if ( shortStack != 0 
						&& coinFlip() ) betAmount = stack;
				else if ( nothingToCall != 0 && coinFlip()&& coinFlip() )				betAmount = 0;
				else if ( this.isGambler 
						&&this.coinFlip()&&this.coinFlip()&&this.coinFlip() ) 
					betAmount = stack;
				else if ( isAggressive && coinFlip())							betAmount = bigUnit;
				else if ( coinFlip()&& coinFlip()&& coinFlip())			betAmount = bigUnit;
				else betAmount = smallUnit;
			
				
				if ( betAmount < toCall ) {
					// Same 30 percent threshold as phase 2, but without the potentialLevel branch.
					final int foldPercent = 30;
					if ( betAmount > 0 && toCall <= bigUnit )
						betAmount = toCall;
					else if ( (overStack != 0 ) || ( toCallPercent > foldPercent ) )
						betAmount = 0;
					else if ( this.isGambler && this.coinFlip() ) 
						betAmount = toCall;
					else if ( this.isDefensive && this.coinFlip() )
						betAmount = 0;
					else if ( this.coinFlip() && this.coinFlip() )
						betAmount = 0;
					else
						betAmount = toCall;
				}
			} else if ( strengthLevel == 1 ) {
				// Same rule as the phase 2 weak level.
				if ( shortStack != 0 
						|| isDefensive)	betAmount = 0;
				else if ( isGambler && coinFlip() )			betAmount = smallUnit;
				else if ( coinFlip()&& coinFlip()&& coinFlip() )			betAmount = smallUnit;
				else betAmount = 0;
				
				if ( betAmount < toCall ) {
					if ( betAmount > 0 && toCall <= bigUnit )
						betAmount = toCall;
					else 
						betAmount = 0;
		    	}
		
			} else if ( strengthLevel == 0 ) {
				betAmount = 0;
		    }
		}
		
		// The result can be 0, or larger than the chips; chooseAction clamps it afterwards.
		return betAmount;
	}
	
	/**
	 * 估算牌力等级，计算下注额，并据此确定待定动作与滑块金额。
	 * 
	 * @param seat 与 GameScreen.randomSeat 比较的座位值
	 */
	private void chooseAction(final int seat)  {
		// Cleared first, so any path that assigns nothing leaves -1.
		pendingAction = -1;
		int potentialLevel = -1;
		int strengthLevel = -1;
		// The GameScreen estimates and the shoe's category and rank are used unless the block
		// below recomputes them.
		long handBaseline = GameScreen.handBaseline;
		long handPotential = GameScreen.handPotential;
		byte boardCategory = GameScreen.shoe.category;
		byte boardRank = GameScreen.shoe.primaryRank;

		// 本座位且已过阶段 0 时，按公共牌重新计算基准值
		if ( GameScreen.randomSeat == seat && 
				GameScreen.phase > 0 ) {
			// Recomputed only for the seat matching GameScreen.randomSeat after phase 0.
			int cardCount = GameScreen.shoe.getVisibleCards().length;

			// Only while fewer than five cards are visible: 3 visible give 4 < 6, so it
			// recomputes; 5 visible skip it.
			if ( (cardCount+1) < 6 ) {
				// The first evaluation sets handPotential and the second sets handBaseline.
				// category and primaryRank are read after the second call, so they come from the
				// baseline evaluation.
				Hand projectedHand = new Hand( GameScreen.shoe.getAllCards(), 5 );
				
				projectedHand.computeHands( new Pointer[0], 
										  GameScreen.maxSeats - (cardCount+1),
										  GameScreen.deck.size -1,
										   true );
				handPotential = projectedHand.score;
				
				projectedHand.computeHands( new Pointer[0], 
						GameScreen.handSize,
						GameScreen.deck.size -1,
						   true );
				handBaseline = projectedHand.score;
				boardCategory = projectedHand.category;
				boardRank = projectedHand.primaryRank;
			}
		}

		// After phase 0, strength is graded from value ratios; in phase 0 it is graded from the
		// hand's cards alone.
		if ( GameScreen.phase > 0 ) {
			// 手牌价值相对基准的百分比
			int worthPercent = (int)(handWorth*100L / handBaseline);
			// Both ratios are whole percentages computed in long arithmetic. For example,
			// handWorth 300 over a baseline of 200 gives 150.
			int potentialPercent = (int)(potentialWorth*100L / handPotential);

			// At 285 percent or above, the risk profile is ignored and the levels are fixed at 4
			// and 3.
			if ( worthPercent >= 285 ) {
				strengthLevel = 4;
				potentialLevel = 3;
			} else if ( highRiskLevel ) {
				// Thresholds differ by risk. A ratio of 150 gives level 2 for high risk (above 95,
				// below 190), 2 for mid risk (above 85, below 170) and 3 for low risk (at least
				// 150).
				if ( worthPercent > 95 ) {
					if ( worthPercent >= 190 )
						strengthLevel = 3;
					else
						strengthLevel = 2;
				} else if ( worthPercent <= 25 ) {
					strengthLevel = 0;
				} else {
					strengthLevel = 1;
				}
				// potentialLevel is graded from potentialPercent with the same thresholds.
				if ( potentialPercent > 95 ) {
					if ( potentialPercent >= 190 )
						potentialLevel = 3;
					else
						potentialLevel = 2;
				} else if ( potentialPercent <= 25 ) {
					potentialLevel = 0;
				} else {
					potentialLevel = 1;
				}
			} else if ( midRiskLevel ) {
				// Mid-risk thresholds are 85, 170 and 20.
				if ( worthPercent > 85 ) {
					if ( worthPercent >= 170 )
						strengthLevel = 3;
					else
						strengthLevel = 2;
				} else if ( worthPercent <= 20 ) {
					strengthLevel = 0;
				} else {
					strengthLevel = 1;
				}
				if ( potentialPercent > 85 ) {
					if ( potentialPercent >= 170 )
						potentialLevel = 3;
					else
						potentialLevel = 2;
				} else if ( potentialPercent <= 20 ) {
					potentialLevel = 0;
				} else {
					potentialLevel = 1;
				}
			} else if ( lowRiskLevel ) {
				// Low-risk thresholds are 75, 150 and 15. With no risk flag set, both levels stay
				// -1.
				if ( worthPercent > 75 ) {
					if ( worthPercent >= 150 )
						strengthLevel = 3;
					else
						strengthLevel = 2;
				} else if ( worthPercent <= 15 ) {
					strengthLevel = 0;
				} else {
					strengthLevel = 1;
				}
				if ( potentialPercent > 75 ) {
					if ( potentialPercent >= 150 )
						potentialLevel = 3;
					else
						potentialLevel = 2;
				} else if ( potentialPercent <= 15 ) {
					potentialLevel = 0;
				} else {
					potentialLevel = 1;
				}
			}
		} else {
		
			// 阶段 0：只看自己的手牌
			int firstRank = 0;
			int secondRank = 0;
			int rankGap = 0;

			boolean sameSuit  = true;
			boolean sameRank = true;
			boolean hasHighCard   = false;

		    // Starts from card 0, so the first pass compares that card with itself.
		    byte lastSuit  = hand.getCard(0).suit;
			byte lastRank = hand.getCard(0).rank;
			
			byte lowRank = 20;
			byte highRank = -1;
			
		    // Comparing each card with the previous one is enough to decide whether all cards
		    // share a suit or a rank; the loop also tracks whether any rank is at least 9, plus
		    // the lowest and highest rank.
		    for(int idx = 0; idx != GameScreen.handSize; idx++ ) {
				// 有点数不低于 9 的牌
				if ( hand.getCard(idx).rank >= 9 )	hasHighCard = true;
				
				if ( hand.getCard(idx).suit != lastSuit)	sameSuit 	= false;
				if ( hand.getCard(idx).rank != lastRank) 	sameRank = false;
				
				lastSuit 		= hand.getCard(idx).suit;
				lastRank    	= hand.getCard(idx).rank;
				
				if ( lastRank < lowRank )        	lowRank = lastRank;
				if ( lastRank > highRank )        	highRank = lastRank;
			}
			
			// A matching rank gives level 3 from rank 6 for low risk and from rank 9 for others;
			// below that it gives level 2.
			if ( sameRank ) {
				if ( this.lowRiskLevel ) {
					if ( lastRank >= 6 )
						strengthLevel = 3;
					else
						strengthLevel = 2;
				} else {
					if ( lastRank >= 9 )
						strengthLevel = 3;
					else
						strengthLevel = 2;
				}
				
			} else if ( hasHighCard ) {
				// With a high card present, ranks 12 and 8 give level 2, because the highest rank is
				// at least 11 but the lowest is below 9.
				if ( highRank >= 11 ) {
					if ( lowRank >= 9 )
						strengthLevel = 3;
					else
						strengthLevel = 2;
				} else {
					if ( lowRank >= 7 )
						strengthLevel = 2;
					else
						strengthLevel = 1;
				}
				
			} else if ( sameSuit ) {
				// Cards sharing a suit, with no high card and no matching rank, get level 1.
				strengthLevel = 1;
				
			} else {
				// Otherwise only the first two cards are used. Ranks 10 and 4 give a gap of 6,
				// which is level 0 unless the risk is low.
				firstRank   = hand.getCard(0).rank;
				secondRank   = hand.getCard(1).rank;
				rankGap  = firstRank - secondRank;
				int absVal = Math.abs(rankGap);

				if ( absVal <= 4 ) {
					strengthLevel = 1;
				} else {
					if ( this.lowRiskLevel ) {
						strengthLevel = 1;
					} else {
						strengthLevel = 0;
					}	
				}
			}
		}
		
		// 需补足的金额，不超过现有筹码
		final int stack = chipStack.chips;
		// The amount owed, capped at the chips. For example, roundWin 120, roundBet 40 and 50
		// chips give 50.
		final int toCall   = (GameScreen.roundWin - roundBet) > stack ? stack : (GameScreen.roundWin - roundBet); 
		// 1 for any phase other than 0 and 1.
		final int latePhase = (
									(GameScreen.phase == 0 )
									|| (GameScreen.phase == 1 )
									)
								   ? 0
								   : 1;

		// 阶段 2 以后，自己牌型不及公共牌时降低一级
		if ( ( latePhase == 1 )
				&& ( hand.category == 1 )
				&& (boardCategory == 0 ) 
				&& (hand.primaryRank < boardRank) 
				&& (hand.primaryRank < 9) ) {
			// Drops one level when the hand's category is 1, the board's is 0, and the hand's rank
			// is below both the board's and 9. The floor of 0 also turns a level of -1 into 0.
			strengthLevel--;
			if ( strengthLevel < 0 ) strengthLevel = 0;
		}

		// The amount owed is passed as toCall and the chips as stack.
		int betAmount = computeBet( toCall,
				stack, 
				strengthLevel, 
				potentialLevel);
		    
		// Subtracts the round stake from a positive result, floors it at 0 and clears the flag.
		// For example, 100 with roundBet 30 gives 70. When this branch runs, isBigBlind stays
		// set for a later call.
		if ( isSmallBlind) {
			betAmount = (betAmount > 0 ) ? betAmount-roundBet:0;
		    if ( betAmount < 0 )  betAmount = 0;
		    isSmallBlind = false;
		    
		} else if ( isBigBlind) {
		    if (betAmount > 0) {
		        betAmount -= roundBet;
		        if (betAmount < 0) betAmount = 0;
		    }
		    isBigBlind = false;
		}
		
	    // 不超过现有筹码
	    // Never more than the chips held.
	    betAmount = ( betAmount < stack ) ? betAmount : stack;
	
	    // With auto deal on, also capped by betLimit.
	    if ( GameScreen.isAutoDeal()) {
	        final int cap = betLimit();
	        if ( betAmount > cap ) {
	            betAmount = cap;
	        }
	    }
	    int nextStake;
	    // After three GameScreen doubles, the seat may only match, not raise. For example,
	    // roundWin 80, roundBet 30 and 100 give 50.
	    if ( GameScreen.doubleCount >=3 && (roundBet + betAmount) > GameScreen.roundWin ) {
	    	betAmount = GameScreen.roundWin - roundBet;
	    }
	    // The seat's round stake if the chosen amount were placed.
	    nextStake = roundBet + betAmount;
	    
		// 0 maps to 1 or 2. Reaching or staying below roundWin maps to 3. Going above maps to 0 or
		// 4. For example, with roundWin 80 and roundBet 30, 50 gives 3 and 70 gives 0 or 4.
		if ( betAmount == 0 ) {
			if (hasCheckOption) 		pendingAction = 1;
			else						pendingAction = 2;
		} else if ( nextStake == GameScreen.roundWin ) {
			pendingAction = 3;
		} else if ( nextStake < GameScreen.roundWin ) {
			pendingAction = 3;
		} else {
			if (hasBetOption)	pendingAction = 0;
			else 							pendingAction = 4;
		}
		
		// actBet and actRaise read this amount; actCall computes its own from roundWin.
		game.sliderValue = betAmount;
	}
	
	/**
	 * 自动下注时的上限：需补足的金额加上庄家筹码，再乘以 2。
	 * 
	 * @returns 下注上限
	 */
	public final int betLimit() {
		// For example, roundWin 80, roundBet 30 and 200 bankroll chips give (50 + 200) << 1 = 500.
		return (GameScreen.roundWin - roundBet + GameScreen.bankroll.chips)<<1;
	}

	/**
	 * 随机二选一。
	 * 
	 * @returns 一半概率为 true
	 */
	private static boolean coinFlip() {
		// True exactly when randomInt(2) returns 0; chained calls require every flip to succeed.
		return PokerCanvas.randomInt(2) == 0;
	}
	
	// ==========================
	// 存档读写
	// ==========================
	public final void save(final DataOutputStream stream) {
		// Fields go out in the exact order load reads them. writeByte and writeShort keep only the
		// low 8 and 16 bits, so values beyond those ranges do not read back unchanged.
		try {
			// Per-round state, such as roundBet, totalBet, roundRaiseCount, handWorth and the hand, is
			// not written.
			stream.writeUTF(name);
			stream.writeByte(type);
			stream.writeByte(charIndex);

			// ------------- Win/Lose ------------------------------------
			stream.writeShort(winCount);
			stream.writeShort(showdownWinCount);
			stream.writeShort(flopSeenCount);
			stream.writeShort(flopWinCount);
			stream.writeShort(foldCount);

			// ------------- Strategy/Numeric ------------------------------------
			stream.writeShort(checkCount);
			stream.writeShort(callCount);
			stream.writeShort(betCount);
			stream.writeShort(raiseCount);
			stream.writeShort(reraiseCount);
			stream.writeShort(foldPreflopCount);
			stream.writeShort(foldFlopCount);
			stream.writeShort(foldTurnCount);
			stream.writeShort(foldRiverCount);
			stream.writeShort(showdownCount);
			stream.writeShort(decisionCount);
			stream.writeShort(allInCount);

			// ------------- Seat X/Y ------------------------------------
			stream.writeShort(seatX);
			stream.writeShort(seatY);

			// ------------- Betting Active Status ------------------------------------
			stream.writeBoolean(active);

			// The bankroll is written last and must stay last to match load.
			chipStack.save(stream);
			
		} catch (Exception e) {
			// Any exception is printed and the remaining fields are skipped, which leaves a
			// partial record in the stream.
			e.printStackTrace();
		}
	}

	public final void load(final DataInputStream stream) {
		try {
			// Must mirror save field for field; readByte and readShort return signed values.
			name = stream.readUTF();
			type = stream.readByte();
			charIndex = stream.readByte();

			// The risk and style flags are not saved, so they are rebuilt from the restored index.
			applyCharacter(charIndex);
			
			// ------------- Win/Lose ------------------------------------
			winCount = stream.readShort();
			showdownWinCount = stream.readShort();
			flopSeenCount = stream.readShort();
			flopWinCount = stream.readShort();
			foldCount = stream.readShort();

			// ------------- Strategy/Numeric ------------------------------------
			checkCount = stream.readShort();
			callCount = stream.readShort();
			betCount = stream.readShort();
			raiseCount = stream.readShort();
			reraiseCount = stream.readShort();
			foldPreflopCount = stream.readShort();
			foldFlopCount = stream.readShort();
			foldTurnCount = stream.readShort();
			foldRiverCount = stream.readShort();
			showdownCount = stream.readShort();
			decisionCount = stream.readShort();
			allInCount = stream.readShort();

			// ------------- Reset Action State ------------------------------------
			pendingAction = -1;

			// ------------- Seat X/Y ------------------------------------
			seatX = stream.readShort();
			// pendingAction was just reset to -1, so a loaded seat starts with no chosen action.
			seatY = stream.readShort();

			// ------------- Betting Active Status ------------------------------------
			active = stream.readBoolean();

			// A fresh Bankroll is created before reading, which also gives an instance from the
			// no-argument constructor its first chip account.
			chipStack = new Bankroll();
			chipStack.load(stream);
			
		} catch (Exception e) {
			// On failure, fields read before the error keep their new values and the rest keep
			// their previous ones.
			e.printStackTrace();
		}
	}
}
