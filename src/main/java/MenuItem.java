/*
 * Packs several roles into one class that reuse the same fields: a bitmap font that loads glyphs
 * and measures and draws text; a word-wrapped, paged text block; a menu with a typewriter reveal
 * and a wrapping selection; chip stacks built from an amount; and cards or hands whose best poker
 * hand and odds-weighted score are computed. Static fields hold the menu layout, typing progress,
 * title scrolling, card tallies and MIDI players. setActiveMenu must run before resetLayout and
 * drawPanel, computeScores fills the tallies that scoreHand reads, and loadMidi must fill players
 * before playTrack or stopTrack.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MenuItem {
   /**
    * Mode 0 fonts keep every glyph in this one image; drawChars clips to a glyph's cell and shifts
    * the sheet so that the cell lands at the pen position.
    */
   private Image glyphSheet;
   /**
    * Left edge in glyphSheet of each glyph's cell, indexed by the glyph's position in the font's
    * character string; glyphY holds the matching top edge.
    */
   private short[] glyphX;
   private short[] glyphY;
   /**
    * Per-glyph images for mode 1 fonts; for a wrapped text block, the images that \i lines pick by
    * a two-digit index.
    */
   public Image[] images;
   /**
    * Sixteen buckets chosen by the low four bits of a character code, each a flat list of
    * (character, glyph index) pairs searched by findGlyph.
    */
   private int[][] glyphIndex;
   /**
    * Role-dependent: a font's glyph widths in pixels; after computeScores, the ranks of the best
    * five cards; after readState, the rank read for each child.
    */
   public byte[] glyphWidths;
   /**
    * A font's glyph storage, 0 for one sheet and 1 for one image per glyph; a wrapped text block
    * stores its page height limit here instead.
    */
   public int glyphMode;
   /**
    * Role-dependent: chip counts per chip-value slot (recalcSlots); a menu's item indices into
    * GameState.strings; mode 1 glyph y offsets; or the suits matching glyphWidths after
    * computeScores.
    */
   public byte[] slotCounts;
   /**
    * Line width limit in pixels for wrapping, also the width that drawLines centres or
    * right-aligns lines within.
    */
   public int wrapWidth;
   /**
    * Font that a wrapped text block measures with while wrapping and draws with in drawLines.
    */
   public MenuItem font;
   public String[] lines;
   /**
    * Index of the last page: pages run 0..pageCount, so a text with one page break has pageCount
    * 1.
    */
   public int pageCount;
   /**
    * Role-dependent: a font's extra pixels after each glyph; a text block's tallest page height; a
    * chip display's number of non-empty stacks.
    */
   public int letterSpacing;
   /**
    * Page drawn by drawLines and moved by changePage.
    */
   public int currentPage;
   private static int defaultWidth = 132;
   private static int defaultHeight = 132;
   private static int defaultDepth = 132;
   private static int anchorMask = 43;
   public static int defaultCount = 6;
   /**
    * Unseen cards per rank 0..12, four minus the known cards of that rank, filled by computeScores
    * for scoreHand.
    */
   private static byte[] rankCounts = new byte[13];
   /**
    * Suits of the known cards, kept parallel to cardRanks through the sort in computeScores.
    */
   private static byte[] cardSuits;
   /**
    * Unseen cards per suit, thirteen minus the known cards of that suit.
    */
   private static byte[] suitCounts = new byte[4];
   /**
    * Ranks of the known cards, sorted high to low by computeScores, so index 0 is the top card.
    */
   private static byte[] cardRanks;
   /**
    * Pixels added below each text or image line, both when paging and when drawing.
    */
   public static int lineGap = 1;
   /**
    * Role-dependent: a font's glyph height; a chip display's amount; a menu's last drawn
    * selection, where -1 asks drawPanel to repaint the background.
    */
   public int height;
   /**
    * Menu area bounds shared by all menus, set by setActiveMenu.
    */
   public static int menuAreaTop;
   public static int menuAreaBottom;
   public static int menuAreaHeight;
   public static int menuAreaCenter;
   /**
    * Role-dependent: a font's space width; a menu's selected item; a hand's number of children; a
    * text block's alignment (0 left, 1 centre, 2 right) while drawing.
    */
   public int count;
   /**
    * Cards of a hand, each a MenuItem whose primaryValue is its suit and secondaryValue its rank.
    */
   public Vector children;
   /**
    * Font shared by all menus; lineHeight caches its height.
    */
   public static MenuItem menuFont;
   public static int lineHeight;
   /**
    * First line index of each page after the first, ending with the total line count.
    */
   public int[] pageStarts;
   /**
    * Menu items shown so far, raised by one every second drawPanel frame up to ten.
    */
   public static int visibleCount;
   /**
    * Characters shown per menu item during the typewriter reveal; -1 means typing is finished and
    * the cursor may appear.
    */
   public static int revealedChars;
   /**
    * Frame countdowns in drawPanel until the next character and the next item appear.
    */
   public static int revealDelay;
   public static int itemDelay;
   /**
    * Vertical pixels between chips in a stack; columnStep is the horizontal distance between
    * stacks.
    */
   public static int chipStepY;
   /**
    * Top y of the first menu item, set by resetLayout to centre the block.
    */
   public static int menuY;
   /**
    * Odds-weighted value of a hand from computeScores, restarting at the made hand's weight times
    * 32.
    */
   public long score;
   public static int columnStep;
   /**
    * For a card, its suit; for a hand, its main rank (pair rank, top card, straight top), or -1
    * when unset.
    */
   public byte primaryValue;
   /**
    * For a card, its rank 0..12; for a hand, the second rank (two pair, full house) or the suit
    * (flush, straight flush), else -1.
    */
   public byte secondaryValue;
   /**
    * Best hand found: 0 high card, 1 pair, 2 two pair, 3 three of a kind, 4 straight, 5 flush, 6
    * full house, 7 four of a kind, 8 straight flush, 9 ace-high straight flush; -1 when unset.
    */
   public byte handType;
   /**
    * Text for the best hand, built from GameState.strings entries and card numbers.
    */
   public String label;
   /**
    * Per Settings.level 1..3: the weight added per rank within a hand type; levelBonus is the
    * weight added between hand types.
    */
   public static short[] levelSteps = new short[] { 5, 9, 13 };
   public static short[] levelBonus = new short[] { 300, 302, 305 };
   public static int stepSize;
   public static int baseBonus;
   /**
    * Chip value per slot when GameState.mode is not 0.
    */
   public static final short[] chipValues = new short[] { 10, 50, 250, 1250 };
   /**
    * Chip values per slot in GameState.mode 0, one row per GameState.level.
    */
   public static final int[][] stakeChipValues = new int[][] {
    {1, 5, 25, 125}, 
    {5, 25, 125, 625}, 
    {10, 50, 250, 1250}, 
    {25, 125, 625, 3125}, 
    {50, 250, 1250, 6250},
    {100, 500, 2500, 12500}
   };
   /**
    * Extra pixels between chip stacks when drawSlots is asked for spacing.
    */
   public static int chipColumnGap = 1;
   /**
    * How far left in pixels the title may scroll, with 0 turning scrolling off; scrollOffset is
    * the current shift and scrollForward its direction.
    */
   public static int scrollRange;
   public static int scrollOffset;
   public static boolean scrollForward;
   /**
    * Role-dependent: for a card, true means face up, the state drawChildren and faceUpChildren
    * treat as shown; for a menu, true means it draws no items.
    */
   public boolean isHidden;
   /**
    * One realized MIDI player per track, filled by loadMidi; currentTrack is the index last
    * started, or -1 for none.
    */
   public static Player[] players;
   public static int currentTrack = -1;

   /**
    * Reads a track count, then each track as a length-prefixed byte block, and builds and realizes
    * a MIDI player from it. An exception ends the loop and is only printed, so later entries stay
    * null.
    */
   public final void loadMidi(DataInputStream in) {
      try {
         int count = in.readInt();
         players = new Player[count];
         byte[] track;
         for(int i = 0; i < count; i++) {
            track = new byte[in.readInt()];
            in.readFully(track);
            players[i] = Manager.createPlayer(new ByteArrayInputStream(track), "audio/midi");
            players[i].realize();
            System.gc();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Stops the current track only while it is playing; the player keeps its resources and
    * currentTrack is unchanged, so playTrack can restart it without prefetching.
    */
   public final void stopTrack() {
      if (currentTrack >= 0 && currentTrack < players.length) {
         if (players[currentTrack].getState() == Player.STARTED) {
            try {
               players[currentTrack].stop();
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
      }
   }

   public final void playTrack(int index, int count) {
      // A playing track 7 is never interrupted: any request to play a track returns here.
      if (currentTrack == 7 && players[7].getState() == Player.STARTED) {
         return;
      }
      stopTrack();
      try {
         // On a track change the old player is deallocated and the new one prefetched; replaying
         // the same track skips both.
         if (currentTrack != index) {
            if (currentTrack >= 0) {
               players[currentTrack].deallocate();
            }
            if (players[index].getState() != Player.PREFETCHED) {
               players[index].prefetch();
            }
         }
         // A count of 0 becomes -1, which Player.setLoopCount treats as looping forever; e.g.
         // playTrack(2, 0) loops track 2 until stopped.
         if (count == 0) {
            count = -1;
         }
         if (players[index].getState() != Player.STARTED) {
            // With looping disabled neither the loop count nor the rewind is applied, so the
            // player keeps its earlier loop count and media position.
            if(!GameState.loopDisabled) {
               players[index].setLoopCount(count);
               try {
                  players[index].setMediaTime(0);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            }
            // currentTrack is set before start, so stopTrack and later calls reach this player
            // even if start throws.
            currentTrack = index;
            Thread.yield();
            players[index].start();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } 
   }
   
   /**
    * Reads what writeState writes: a card count, a suit and rank byte per card, then the score,
    * hand type and the two hand values. Each card becomes a face-up child and its rank and suit
    * are also copied into glyphWidths and slotCounts. A card whose bytes fail to read keeps -1 for
    * both.
    */
   public void readState(DataInputStream in) {
      try {
         count = in.readByte();
         children = new Vector(count);
         glyphWidths = new byte[count];
         slotCounts = new byte[count];
         for(int i = 0; i != count; i++) {
            MenuItem item = new MenuItem(false, false, false);
            item.isHidden = true;
            try {
               item.primaryValue = in.readByte();
               item.secondaryValue = in.readByte();
            } catch (Exception ex) {}
            children.addElement(item);
            glyphWidths[i] = item.secondaryValue;
            slotCounts[i] = item.primaryValue;
         }
         score = in.readLong();
         handType = in.readByte();
         primaryValue = in.readByte();
         secondaryValue = in.readByte();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Saves the cards in glyphWidths and slotCounts, which after computeScores are the best five,
    * so a reload rebuilds children from those cards rather than the whole hand. Each pair goes
    * through a temporary card, so suit is written before rank.
    */
   public void writeState(DataOutputStream out) {
      try {
         out.writeByte(glyphWidths.length);
         for(int i = 0; i != glyphWidths.length; i++) {
            MenuItem item = new MenuItem(slotCounts[i], glyphWidths[i]);
            try {
               out.writeByte(item.primaryValue);
               out.writeByte(item.secondaryValue);
            } catch (Exception ex) {}
         }
         out.writeLong(score);
         out.writeByte(handType);
         out.writeByte(primaryValue);
         out.writeByte(secondaryValue);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Takes up to amount from height and returns the amount taken; e.g. height 30 and amount 50 return
    * 30 and leave 0.
    */
   public int withdraw(int amount) {
      height -= amount;
      if (height < 0) {
         amount += height;
         height = 0;
      }
      recalcSlots();
      return amount;
   }
   
   /**
    * Moves the selection one item up or down with wraparound; e.g. with 5 items, up from 0 selects
    * 4. On screen state 26 item 3 is skipped, so down from 2 selects 4. height ends as -1 so the
    * next drawPanel repaints the background.
    */
   public void shiftSelection(boolean up) {
      if (!isHidden) {
         if (up) {
            height = count;
            count--;
            if (count < 0) {
               count = slotCounts.length - 1;
            }
            if (GameState.screenState == 26 && count == 3) {
               count--;
            }
            height = -1;
         } else {
            height = count;
            count++;
            if (count == slotCounts.length) {
               count = 0;
            }
            if (GameState.screenState == 26 && count == 3) {
               count++;
            }
            height = -1;
         }       
      }
   }

   public void resetLayout(boolean keepSelection) {
      // Restarts the typewriter reveal: no items shown and no characters typed, with the first
      // character due after one frame and the first item after two.
      visibleCount = 0;
      revealedChars = 0;
      revealDelay = 1;
      itemDelay = 2;
      if (!keepSelection) {
         count = 0;
      }
      // -1 makes the next drawPanel repaint the background and title.
      height = -1;
      if (!isHidden) {
         int len = slotCounts.length, seperation = 5;
         // Half the block height: len lines with 5-pixel gaps between them, so the menu is centred
         // on menuAreaCenter.
         int halfHeight = len * lineHeight + (len - 1) * seperation >> 1;
         // The shift binds looser than +, so the whole sum is halved; e.g. 4 items with lineHeight
         // 10 make 4*10 + 3*5 = 55 pixels, halved to 27, so with menuAreaCenter 110 the first item
         // starts at 83 before the width adjustment.
         menuY = menuAreaCenter - halfHeight;
         menuY += GameState.widthAdjust >> 1;
      }
   }

   /**
    * Fixes the menu area 30 pixels below the top and 18 above the bottom of the screen; e.g.
    * screenHeight 208 gives bottom 190, height 160 and centre 110. lineHeight is copied from the
    * font, so a later change of font height needs another call.
    */
   public static void setActiveMenu(MenuItem font, int x, int y, int anchor) {
      menuAreaTop = 30;
      menuAreaBottom = GameState.screenHeight - 18;
      menuAreaHeight = menuAreaBottom - menuAreaTop;
      menuAreaCenter = menuAreaTop + (menuAreaHeight >> 1);
      menuFont = font;
      lineHeight = menuFont.height;
   }

   public MenuItem() {}

   /**
    * Empty chip display: one zero slot per entry in chipValues and an amount of 0.
    */
   public MenuItem(boolean slots, boolean zeroed, boolean stacked, boolean shown) {
      slotCounts = new byte[chipValues.length];
      height = 0;
      for(int i = 0; i != slotCounts.length; i++) {
         slotCounts[i] = 0;
      }
   }

   /**
    * Blank card with suit and rank -1; readState fills them from the stream.
    */
   public MenuItem(boolean isParent, boolean inHand, boolean hasScore) {
      primaryValue = -1;
      secondaryValue = -1;
   }

   /**
    * Menu whose items are the given GameState.strings indices; height -1 makes the first drawPanel
    * paint the background.
    */
   public MenuItem(byte[] slots) {
      slotCounts = slots;
      height = -1;
   }

   /**
    * Hidden menu with no items; drawPanel paints the background, then sets height to 0 and draws
    * nothing more.
    */
   public MenuItem(boolean isLeaf) {
      isHidden = true;
      height = -1;
      slotCounts = new byte[0];
   }

   /**
    * Hand result cleared to -1, without a children Vector.
    */
   public MenuItem(boolean isChild, boolean wrapText) {
      primaryValue = -1;
      secondaryValue = -1;
      handType = -1;
   }

   /**
    * Card with the given suit (0..3) and rank (0..12, where 12 is the ace).
    */
   public MenuItem(int suit, int rank) {
      primaryValue = (byte)suit;
      secondaryValue = (byte)rank;
   }

   /**
    * faceUp is stored in isHidden, where true means the card is shown.
    */
   public MenuItem(int suit, int rank, boolean faceUp) {
      this(suit, rank);
      isHidden = faceUp;
   }

   /**
    * Empty hand with room for maxItems cards and no result.
    */
   public MenuItem(int maxItems) {
      children = new Vector(maxItems);
      primaryValue = -1;
      secondaryValue = -1;
      handType = -1;
   }

   /**
    * Hand holding the given cards in order; count starts at their number.
    */
   public MenuItem(MenuItem[] cards, int maxItems) {
      count = cards.length;
      children = new Vector(maxItems);
      for(int i = 0; i != count; i++) {
         children.addElement(cards[i]);
      }
      primaryValue = -1;
      secondaryValue = -1;
      handType = -1;
   }

   /**
    * Empties the hand and resets its result; count returns to 0 to stay in step with children.
    */
   public void clear() {
      primaryValue = -1;
      secondaryValue = -1;
      handType = -1;
      while (children.size() > 0) {
         children.removeElementAt(0);
      }
      count = 0;
   }

   /**
    * Returns n! for n above 1 and 1 otherwise; e.g. 4 gives 24.
    */
   private int factorial(int n) {
      int result = 1;
      while (n > 1) {
         result *= n;
         n--;
      }
      return result;
   }

   /**
    * Returns 1 when this hand beats other, -1 when it loses and 0 on a tie. Hand type decides
    * first, then primaryValue; two pair and full house then compare secondaryValue, and a full
    * house ties there. Straights and straight flushes tie once their top ranks match. Otherwise
    * the ranks in glyphWidths are compared from the first kicker, so other's glyphWidths must be
    * at least as long as this one's.
    */
   public int compareHand(MenuItem other) {
      if(other.handType > handType) {
         return -1;
      }
      if(other.handType < handType || primaryValue > other.primaryValue) {
         return 1;
      }
      if(primaryValue < other.primaryValue) {
         return -1;
      }
      if(handType != 8 && handType != 4) {
         if(handType == 2 || handType == 6) {
            if(secondaryValue > other.secondaryValue) {
               return 1;
            }
            if(secondaryValue < other.secondaryValue) {
               return -1;
            }
            if(handType == 6) {
               return 0;
            }
         }
         // first kicker position for each hand type
         int start = 0;
         // E.g. two pair holds its pairs at 0..3 so the kicker is at 4; a flush or high card
         // starts at 1 because index 0 was already compared as primaryValue.
         if(handType == 0) {
            start = 1;
         } else if(handType == 1) {
            start = 2;
         } else if(handType == 2) {
            start = 4;
         } else if(handType == 3) {
            start = 3;
         } else if(handType == 5) {
            start = 1;
         } else if(handType == 7) {
            start = 4;
         }
         for(; start < glyphWidths.length; start++) {
            if(glyphWidths[start] > other.glyphWidths[start]) {
               return 1;
            }
            if(glyphWidths[start] < other.glyphWidths[start]) {
               return -1;
            }
         }
      }
      return 0;
   }

   /**
    * Returns 32 times the chance of reaching the hand described by copies and pattern over
    * drawCount more draws from deckSize cards. copies[0..4] are cards needed per rank in
    * pattern[0..4]; copies[5] is cards needed of suit pattern[5]. Needs cardRanks, cardSuits,
    * rankCounts and suitCounts filled by computeScores first.
    */
   private int scoreHand(byte[] copies, byte[] pattern, int drawCount, int deckSize, long permutations, boolean sameSuit) {
      int needed = 0;
      byte[] missing = new byte[6];
      for(int i = 0; i != 6; i++) {
         // need starts as the number of cards the pattern asks for at this index.
         int need = copies[i];
         if(need > 0) {
            if(sameSuit) {
               if(i == 5) { // index 5 holds the suit
                  continue;
               }
               for(int j = 0; j != cardRanks.length; j++) { // the card is already known
                  // In straight-flush mode each rank must come in the one suit held in pattern[5];
                  // if that exact card is held it needs no draw.
                  if(cardRanks[j] == pattern[i] && cardSuits[j] == pattern[5]) {
                     need = 0;
                  }
               }
            } else {
               // Outside straight-flush mode, known cards of the rank or suit are subtracted,
               // since 13 - suitCounts and 4 - rankCounts count them; e.g. a pair of rank 5 with
               // one 5 known needs 1 more.
               if(i == 5) {
                  need -= 13 - suitCounts[pattern[i]];
               } else {
                  need -= 4 - rankCounts[pattern[i]];
               }
            }
            // Holding more than needed, as three cards for a pair, counts as none needed.
            if(need < 0) {
               need = 0;
            }
            needed += need;
         }
         // missing[5] stays 0 in straight-flush mode because the suit slot is skipped before this
         // store.
         missing[i] = (byte)need;
      }
      // 32 means the hand is already made; computeScores uses this exact value to tell made hands
      // from odds.
      if(needed == 0) {
         return 32;
      } else if(drawCount < needed) {
         return 0;
      }
      // available counts unseen cards of the needed ranks or suits; the other draws come from the
      // rest of the deck.
      int available = 0;
      int uses;
      long ways = 1;
      // Binomial C(drawCount, needed), the ways to pick which draws complete the hand; e.g.
      // drawCount 2, needed 1 gives 2!/(1!*1!) = 2. factorial uses int, so drawCount above 12
      // overflows.
      int orders = factorial(drawCount) / (factorial(drawCount - needed) * factorial(needed));
      for(int i = 0; i != 6; i++) {
         if(missing[i] != 0) {
            if(!sameSuit) {
               if(i == 5) {
                  uses = suitCounts[pattern[i]];
               } else {
                  uses = rankCounts[pattern[i]];
               }
            } else if(i == 5) {
               continue;
            } else {
               uses = 1; // card in hand 
            }
            available += uses;
            // Ordered ways to draw missing[i] cards from "uses" remaining ones: uses * (uses-1) *
            // ...; stops at zero so a short supply gives 0.
            for(int k = 0; k != missing[i]; k++) {
               ways *= uses;
               if(--uses == 0) {
                  break;
               }
            }
         }
      }
      // Draws not used to complete the hand are ordered picks from the deckSize - available other
      // cards. E.g. deckSize 47, drawCount 2 and one more of a rank with 3 unseen give ways = 3 *
      // 44 = 132, orders 2 and permutations 47 * 46 = 2162, so 132 * 2 * 32 / 2162 truncates to 3.
      if(drawCount > needed) {
         uses = deckSize - available;
         for(int k = needed; k != drawCount; k++) {
            ways *= uses;
            if(--uses == 0) {
               break;
            }
         }
      }
      // Scaling by 32 before the integer division keeps a coarse fraction; any chance below 1/32
      // gives 0.
      return (int)(ways * orders * 32L / permutations);
   }

   /**
    * Builds the known cards from the children (only face-up ones when faceUpOnly) plus extra, sorts
    * them by rank high to low, finds the best made hand and sets handType, primaryValue,
    * secondaryValue, label and the top five cards in glyphWidths/slotCounts. score adds, for every
    * hand type and rank, multiplier times the chance of drawing it; a made hand resets score to
    * multiplier * 32, so later, stronger hands overwrite earlier ones. Card ranks are 0..12 with
    * 12 as ace; suits are 0..3.
    */
   public void computeScores(MenuItem[] extra, int drawCount, int deckSize, boolean faceUpOnly) {
      // Level 0 uses the same weights as level 1; levels 1..3 index levelSteps and levelBonus at
      // level - 1.
      if(Settings.level != 0) {
         stepSize = levelSteps[Settings.level - 1];
         baseBonus = levelBonus[Settings.level - 1];
      } else {
         stepSize = levelSteps[0];
         baseBonus = levelBonus[0];
      }
      System.out.println("h0");
      score = 0;
      // j is the number of known cards taken from children; with faceUpOnly it counts face-up
      // children but then takes the first j, as faceUpChildren does.
      int j = count;
      if(faceUpOnly) {
         j = 0;
         for(int i = 0; i != count; i++) {
            if(((MenuItem)children.elementAt(i)).isHidden) {
               j++;
            }
         }
      }
      cardSuits = new byte[j + extra.length];
      cardRanks = new byte[j + extra.length];
      // The best hand holds at most five cards, fewer when fewer are known.
      int bestCount = cardSuits.length;
      if(bestCount > 5) {
         bestCount = 5;
      }
      glyphWidths = new byte[bestCount];
      slotCounts = new byte[bestCount];

      // load card arrays
      for(int i = 0; i != j; i++) {
         cardSuits[i] = ((MenuItem)children.elementAt(i)).primaryValue;
         cardRanks[i] = ((MenuItem)children.elementAt(i)).secondaryValue;
      }
      for(int i = 0; i != extra.length; i++) {
         cardSuits[j + i] = extra[i].primaryValue;
         cardRanks[j + i] = extra[i].secondaryValue;
      }
      System.out.println("h1");

      // sort cards by rank
      for(int i = 0; i != cardRanks.length; i++) {
         // Bubble sort by rank, high to low, moving each suit with its rank; equal ranks keep
         // their order.
         for(j = 0; j != cardRanks.length - 1; j++) {
            if(cardRanks[j] < cardRanks[j + 1]) {
               byte suit, rank;
               rank = cardRanks[j];
               suit = cardSuits[j];
               cardRanks[j] = cardRanks[j + 1];
               cardSuits[j] = cardSuits[j + 1];
               cardRanks[j + 1] = rank;
               cardSuits[j + 1] = suit;
            }
         }
      }

      // tally values
      System.out.println("h3");
      // Start from a full deck of 4 per rank and 13 per suit and remove every known card; e.g.
      // holding two kings leaves rankCounts[11] at 2.
      for(j = 0; j != 4; j++) {
         suitCounts[j] = 13;
      }
      for(int i = 0; i != 13; i++) {
         rankCounts[i] = 4;
      }
      for(int i = 0; i != cardSuits.length; i++) {
         suitCounts[cardSuits[i]]--;
      }
      for(int i = 0; i != cardRanks.length; i++) {
         rankCounts[cardRanks[i]]--;
      }

      int remaining = deckSize;
      byte[] copies = new byte[6];
      byte[] pattern = new byte[6];
      // permutations is computed in int and widened when passed to scoreHand.
      int permutations = 1;
      // multiplier is the weight of each candidate hand: it grows by stepSize per rank or rank
      // pair and by baseBonus at each new hand type, so stronger candidates weigh more. Cases that
      // add stepSize per rank end with one stepSize taken back, so the next type starts exactly
      // baseBonus above the last weight.
      long multiplier = 0;
      // Ordered draws of drawCount cards: deckSize * (deckSize-1) * ...; e.g. 47 and 2 give 2162.
      // Used as the divisor in scoreHand; int overflows past about five draws from a full deck.
      for(int i = 0; i != drawCount; i++) { // compute deck permutations
         permutations *= remaining;
         remaining--;
      }
      System.out.println("h6");

      // score the paying hands
      for(int i = 0; i < 9; i++) {
         // rank restarts at 0 for each hand type; the flush case reuses it as a suit index.
         byte rank = 0;
         int odds;
         for(j = 0; j != 6; j++) { // clear arrays
            copies[j] = 0;
         }
         for(j = 0; j != 6; j++) {
            pattern[j] = 0;
         }
         switch (i) {
            case 0: // high card
               primaryValue = -1;
               // High card adds no odds: only the top card's rank sets score, to multiplier * 32
               // with multiplier = (rank + 1) * stepSize; e.g. stepSize 5 and a queen (rank 10) on
               // top give 55 * 32 = 1760.
               for(rank = 0; rank != 13; rank++) {
                  multiplier += stepSize;
                  if(rank == cardRanks[0]) {
                     primaryValue = rank;
                     score = multiplier * 32;
                     for(int k = 0; k != glyphWidths.length; k++) {
                        glyphWidths[k] = cardRanks[k];
                        slotCounts[k] = cardSuits[k];
                     }
                  }
               }
               handType = 0;
               secondaryValue = -1;
               // The label is the top card's name from GameState.strings, then the other cards:
               // ranks 9 and up by name, lower ranks as rank + 2, so rank 4 shows as 6.
               StringBuffer buf = new StringBuffer();
               buf.append(GameState.strings[233 + primaryValue] + ", ");
               for(j = 1; j != glyphWidths.length; j++) { // append other cards
                  if(glyphWidths[j] >= 9) { // face card
                     buf.append(GameState.strings[229 + (glyphWidths[j] - 9)]);
                  } else {
                     buf.append((glyphWidths[j]) + 2);
                  }
                  if(j < glyphWidths.length - 1) {
                     buf.append(",");
                  }
               }
               label = buf.toString() + "";
               break;
            case 1: // pair
               // Ranks are scanned low to high, so a higher made pair overwrites a lower one and
               // its score = multiplier * 32 replaces the odds summed before it.
               multiplier += baseBonus;
               copies[0] = 2;
               for(; rank < 13; rank++) {
                  pattern[0] = rank;
                  odds = scoreHand(copies, pattern, drawCount, deckSize, permutations, false);
                  if(odds == 32) {
                     handType = 1;
                     primaryValue = rank;
                     secondaryValue = -1;
                     int k = 2; // pairs are already in position
                     int l = 0;
                     // The pair goes first, its suits into slotCounts 0 and 1, and the other cards
                     // fill positions from 2 in rank order.
                     glyphWidths[0] = rank;
                     glyphWidths[1] = rank;
                     for(int m = 0; m != cardRanks.length; m++) {
                        if(cardRanks[m] == rank) {
                           slotCounts[l] = cardSuits[m];
                           l++;
                        } else if(k < glyphWidths.length) {
                           glyphWidths[k] = cardRanks[m];
                           slotCounts[k] = cardSuits[m];
                           k++;
                        }
                     }
                     score = multiplier * 32;
                     buf = new StringBuffer();
                     buf.append(GameState.strings[216 + primaryValue]);
                     if(glyphWidths.length > 2) {
                        buf.append(", ");
                        for(k = 2; k != glyphWidths.length; k++) {
                           if(glyphWidths[k] >= 9) {
                              buf.append(GameState.strings[229 + (glyphWidths[k] - 9)]);
                           } else {
                              buf.append(glyphWidths[k] + 2);
                           }
                           if(k < glyphWidths.length - 1) {
                              buf.append(",");
                           }
                        }
                     }
                     label = buf.toString() + "";
                  } else {
                     score += multiplier * odds;
                  }
                  multiplier += stepSize;
               }
               multiplier -= stepSize;
               break;
            case 2: // two pair
               multiplier += baseBonus;
               copies[0] = 2;
               copies[1] = 2;
               while (rank < 13) {
                  // Only rank2 below rank is tried, so each two pair is scored once with its
                  // higher pair in primaryValue; e.g. rank 5 tries rank2 0..4.
                  for(byte rank2 = 0; rank2 < 13; rank2++) {
                     if(rank2 == rank) {
                        continue;
                     }
                     if(rank2 > rank) break;
                     pattern[0] = rank;
                     pattern[1] = rank2;
                     odds = scoreHand(copies, pattern, drawCount, deckSize, permutations, false);
                     if(odds == 32) {
                        handType = 2;
                        primaryValue = rank;
                        secondaryValue = rank2;
                        int k = 0;
                        glyphWidths[0] = rank;
                        glyphWidths[1] = rank;
                        glyphWidths[2] = rank2;
                        glyphWidths[3] = rank2;
                        int l = 4; // kickers start at index 4
                        while (k != cardRanks.length && l != glyphWidths.length) {
                           if(cardRanks[k] == rank || cardRanks[k] == rank2) {
                              k++;
                              continue;
                           }
                           glyphWidths[l] = cardRanks[k];
                           slotCounts[l] = cardSuits[k];
                           l++;
                           k++;
                        }
                        // k now places the higher pair's suits from 0 and l the lower pair's from
                        // 2.
                        k = 0;
                        l = 2;
                        // The pairs' suits are found among all the known cards.
                        for(int m = 0; m != cardRanks.length; m++) {
                           if(cardRanks[m] == rank) {
                              slotCounts[k] = cardSuits[m];
                              k++;
                           } else if(cardRanks[m] == rank2) {
                              if(l < slotCounts.length) {
                                 slotCounts[l] = cardSuits[m];
                                 l++;
                              }
                           }
                        }
                        buf = new StringBuffer();
                        buf.append(GameState.strings[216 + primaryValue] + ", " + GameState.strings[216 + secondaryValue]);
                        if(glyphWidths.length > 4) {
                           buf.append(", ");
                           for(k = 4; k != glyphWidths.length; k++) {
                              if(glyphWidths[k] >= 9) {
                                 buf.append(GameState.strings[229 + (glyphWidths[k] - 9)]);
                              } else {
                                 buf.append(glyphWidths[k] + 2);
                              }
                              if(k < glyphWidths.length - 1) {
                                 buf.append(",");
                              }
                           }
                        }
                        label = buf.toString() + "";
                        score = multiplier * 32;
                     } else {
                        score += multiplier * odds;
                     }
                     multiplier += stepSize;
                  }
                  rank++;
               }
               multiplier -= stepSize;
               break;
            case 3: // three of a kind
               multiplier += baseBonus;
               copies[0] = 3;
               // A made three of a kind also satisfies the pair case above, and this case then
               // overwrites that result.
               for(; rank < 13; rank++) {
                  pattern[0] = rank;
                  odds = scoreHand(copies, pattern, drawCount, deckSize, permutations, false);
                  if(odds == 32) {
                     handType = 3;
                     primaryValue = rank;
                     secondaryValue = -1;
                     int k = 3; // kickers start at index 3
                     int l = 0;
                     glyphWidths[0] = rank;
                     glyphWidths[1] = rank;
                     glyphWidths[2] = rank;
                     for(int m = 0; m != cardRanks.length; m++) {
                        if(cardRanks[m] == rank) {
                           slotCounts[l] = cardSuits[m];
                           l++;
                        } else if(k < glyphWidths.length) {
                           glyphWidths[k] = cardRanks[m];
                           slotCounts[k] = cardSuits[m];
                           k++;
                        }
                     }
                     buf = new StringBuffer();
                     buf.append(GameState.strings[216 + primaryValue]);
                     if(glyphWidths.length > 3) {
                        buf.append(", ");
                        for(k = 3; k != glyphWidths.length; k++) {
                           if(glyphWidths[k] >= 9) {
                              buf.append(GameState.strings[229 + (glyphWidths[k] - 9)]);
                           } else {
                              buf.append(glyphWidths[k] + 2);
                           }
                           if(k < glyphWidths.length - 1) {
                              buf.append(",");
                           }
                        }
                     }
                     label = buf.toString() + "";
                     score = multiplier * 32;
                  } else {
                     score += multiplier * odds;
                  }
                  multiplier += stepSize;
               }
               multiplier -= stepSize;
               break;
            case 4: // straight
               multiplier += baseBonus;
               copies[0] = 1;
               copies[1] = 1;
               copies[2] = 1;
               copies[3] = 1;
               copies[4] = 1;
               // rank here is the straight's top card, 3..12, where 3 stands for the five-high
               // straight.
               if(rank < 3) {
                  rank = 3;
               }
               while (rank < 13) {
                  // pattern holds the five ranks rank-4..rank; e.g. rank 7 gives 3..7, shown as 5
                  // to 9.
                  int next = rank - 4;
                  int l = 0;
                  while(next != rank + 1) {
                     pattern[l] = (byte)next;
                     next++;
                     l++;
                  }
                  if(rank == 3) { // low ace
                     pattern[0] = 12;
                  }
                  odds = scoreHand(copies, pattern, drawCount, deckSize, permutations, false);
                  if(odds == 32) {
                     handType = 4;
                     primaryValue = rank;
                     secondaryValue = -1;
                     for(int m = 0; m != glyphWidths.length; m++) {
                        // Ranks count down from the top, and the -1 of a five-high straight
                        // becomes 12, the ace; each suit comes from the first known card of that
                        // rank.
                        glyphWidths[m] = (byte)(rank - m);
                        if(glyphWidths[m] < 0) {
                           glyphWidths[m] = 12;
                        }
                        for(int n = 0; n != cardRanks.length; n++) {
                           if(cardRanks[n] == glyphWidths[m]) {
                              slotCounts[m] = cardSuits[n];
                              break;
                           }
                        }
                     }
                     buf = new StringBuffer();
                     buf.append(GameState.strings[233 + primaryValue] + ", ");
                     // The label names the top card, then the four below it: m = -1 is the low ace
                     // (strings[232]), m below 9 prints m + 2, and 9 and up print by name.
                     for(int m = rank - 1; m != rank - 5; m--) {
                        if(m < 9) {
                           if(m == -1) {
                              buf.append(GameState.strings[232]);
                           } else {
                              buf.append(m + 2);
                           }
                        } else {
                           buf.append(GameState.strings[229 + (m - 9)]);
                        }
                        if(m > rank - 4) {
                           buf.append(",");
                        }
                     }
                     label = buf.toString() + "";
                     score = multiplier * 32;
                  } else {
                     score += multiplier * odds;
                  }
                  rank++;
                  multiplier += stepSize;
               }
               multiplier -= stepSize;
               break;
            case 5: // flush
               // All four suits share one weight, with no stepSize added per suit, so there is
               // none to take back after the loop.
               multiplier += baseBonus;
               // copies[5] asks scoreHand for five cards of suit pattern[5].
               copies[5] = 5;
               for(; rank < 4; rank++) {
                  pattern[5] = rank;
                  odds = scoreHand(copies, pattern, drawCount, deckSize, permutations, false);
                  if(odds == 32) {
                     int k = 0;
                     int l = 0;
                     handType = 5;
                     // The flush cards are taken highest first from the sorted cards, so with more
                     // than five of the suit only the top five are kept.
                     while (k != cardRanks.length && l != glyphWidths.length) {
                        if(cardSuits[k] == rank) {
                           glyphWidths[l] = cardRanks[k];
                           slotCounts[l] = cardSuits[k];
                           l++;
                        }
                        k++;
                     }
                     primaryValue = glyphWidths[0];
                     secondaryValue = rank;
                     buf = new StringBuffer();
                     buf.append(GameState.strings[233 + primaryValue] + ", ");
                     for(int m = 1; m < glyphWidths.length; m++) { // append other cards
                        if(glyphWidths[m] >= 9) { // face card
                           buf.append(GameState.strings[229 + (glyphWidths[m] - 9)]);
                        } else {
                           buf.append((glyphWidths[m]) + 2);
                        }
                        if(m < glyphWidths.length - 1) {
                           buf.append(",");
                        }
                     }
                     label = buf.toString() + "";
                     score = multiplier * 32;
                  } else {
                     score += multiplier * odds;
                  }
               }
               break;
            case 6: // full house
               multiplier += baseBonus;
               copies[0] = 3;
               copies[1] = 2;
               while (rank < 13) {
                  // Unlike two pair, every other rank is tried for the pair, since trips of one
                  // rank over a pair of another differ from the reverse; that makes 13 * 12
                  // weights.
                  for(byte rank2 = 0; rank2 < 13; rank2++) {
                     if(rank2 == rank) {
                        continue;
                     }
                     pattern[0] = rank;
                     pattern[1] = rank2;
                     odds = scoreHand(copies, pattern, drawCount, deckSize, permutations, false);
                     if(odds == 32) {
                        handType = 6;
                        primaryValue = rank;
                        secondaryValue = rank2;
                        int k = 0;
                        // Writing positions 3 and 4 relies on at least five known cards, which a
                        // made full house implies.
                        int l = 3;
                        glyphWidths[0] = rank;
                        glyphWidths[1] = rank;
                        glyphWidths[2] = rank;
                        glyphWidths[3] = rank2;
                        glyphWidths[4] = rank2;
                        // Suits of the trips go to 0..2 and of the pair to 3 and 4.
                        for(int m = 0; m != cardRanks.length; m++) {
                           if(cardRanks[m] == rank) {
                              slotCounts[k] = cardSuits[m];
                              k++;
                           } else if(cardRanks[m] == rank2 && l < glyphWidths.length) {
                              slotCounts[l] = cardSuits[m];
                              l++;
                           }
                        }
                        label = GameState.strings[216 + primaryValue] + ", " + GameState.strings[216 + secondaryValue] + "";
                        score = multiplier * 32;
                     } else {
                        score += multiplier * odds;
                     }
                     multiplier += stepSize;
                  }
                  rank++;
               }
               multiplier -= stepSize;
               break;
            case 7: // four of a kind
               multiplier += baseBonus;
               // Four of a kind fills positions 0..3, plus one kicker at 4 when five cards are
               // known.
               copies[0] = 4;
               for(; rank < 13; rank++) {
                  pattern[0] = rank;
                  odds = scoreHand(copies, pattern, drawCount, deckSize, permutations, false);
                  if(odds == 32) {
                     handType = 7;
                     primaryValue = rank;
                     secondaryValue = -1;
                     glyphWidths[0] = rank;
                     glyphWidths[1] = rank;
                     glyphWidths[2] = rank;
                     glyphWidths[3] = rank;
                     int k = 0;
                     int l = 4;
                     for(int m = 0; m != cardRanks.length; m++) {
                        if(cardRanks[m] != rank) {
                           if(l < glyphWidths.length) {
                              glyphWidths[l] = cardRanks[m];
                              slotCounts[l] = cardSuits[m];
                              l++;
                           }
                        } else {
                           slotCounts[k] = cardSuits[m];
                           k++;
                        }
                     }
                     buf = new StringBuffer();
                     buf.append(GameState.strings[216 + primaryValue]);
                     if(glyphWidths.length > 4) {
                        buf.append(", ");
                        for(k = 4; k != glyphWidths.length; k++) {
                           if(glyphWidths[k] >= 9) {
                              buf.append(GameState.strings[229 + (glyphWidths[k] - 9)]);
                           } else {
                              buf.append(glyphWidths[k] + 2);
                           }
                           if(k < glyphWidths.length - 1) {
                              buf.append(",");
                           }
                        }
                     }
                     label = buf.toString() + "";
                     score = multiplier * 32;
                  } else {
                     score += multiplier * odds;
                  }
                  multiplier += stepSize;
               }
               multiplier -= stepSize;
               break;
            case 8: // straight flush
               multiplier += baseBonus;
               copies[0] = 1;
               copies[1] = 1;
               copies[2] = 1;
               copies[3] = 1;
               copies[4] = 1;
               if(rank < 3) {
                  rank = 3;
               }
               for(; rank < 13; rank++) {
                  // Each top rank is tried in every suit; multiplier rises per top rank only, so
                  // all four suits of one straight flush share a weight.
                  for(byte rank2 = 0; rank2 != 4; rank2++) {
                     pattern[5] = rank2;
                     int k = rank - 4;
                     int l = 0;
                     while(k != rank + 1) {
                        pattern[l] = (byte)k;
                        k++;
                        l++;
                     }
                     if(rank == 3) { // low ace
                        pattern[0] = 12;
                     }
                     // Straight-flush mode asks scoreHand for the exact five cards of suit rank2.
                     odds = scoreHand(copies, pattern, drawCount, deckSize, permutations, true);
                     if(odds == 32) {
                        primaryValue = rank;
                        secondaryValue = rank2;
                        if(primaryValue == 12) { // ace high
                           handType = 9;
                        } else {
                           handType = 8;
                        }
                        for(int m = 0; m < glyphWidths.length; m++) {
                           glyphWidths[m] = (byte)(rank - m);
                           if(glyphWidths[m] < 0) {
                              glyphWidths[m] = 12;
                           }
                           // Every card of a straight flush takes the same suit.
                           slotCounts[m] = secondaryValue;
                        }
                        buf = new StringBuffer();
                        buf.append(GameState.strings[233 + primaryValue] + ", ");
                        for(int l2 = 1; l2 < glyphWidths.length; l2++) { // append other cards
                           if(glyphWidths[l2] >= 9) { // face card
                              buf.append(GameState.strings[229 + (glyphWidths[l2] - 9)]);
                           } else {
                              buf.append((glyphWidths[l2]) + 2);
                           }
                           if(l2 < glyphWidths.length - 1) {
                              buf.append(",");
                           }
                        }
                        label = buf.toString() + "";
                        score = multiplier * 32;
                     } else {
                        score += multiplier * odds;
                     }
                  }
                  multiplier += stepSize;
               }
               multiplier -= stepSize;
         }
      }
      System.out.println("end");
   }

   /**
    * Word-wraps text into lines no wider than maxWidth pixels, measured with the font in
    * textFont, then splits them into pages no taller than pageLimit pixels. Backslash codes: \n
    * forces a break, \i and \g carry two more characters, other codes take a line of their own.
    */
   public MenuItem(String text, Image[] layoutImages, int maxWidth, int pageLimit, MenuItem textFont) {
      int pos = 0;
      images = layoutImages;
      int breakPos = 0;
      boolean done = false;
      // The line buffer starts at 10 entries and grows by 5 whenever it is full.
      String[] lineList = new String[10];
      wrapWidth = maxWidth;
      // glyphMode holds the page height limit in pixels for a text block.
      glyphMode = pageLimit;
      font = textFont;
      char[] chars = text.toCharArray();
      int currentLine = 0;
      int capacity = 10;
      boolean endLine = false;
      boolean forced = false;
      int lineStart = 0;
      int wordWidth = 0;
      int curWidth = 0;
      boolean escapeCode = false;
      // split the text into lines no wider than wrapWidth
      while (!done) {
         // Labelled block so the end-of-text case can leave with break scan and emit no line.
         scan: {
            if(pos != chars.length) {
               char curChar = chars[pos];
               // The character after a backslash: \n is dropped by moving lineStart past it; any
               // other code becomes a line of its own from the backslash, two characters long, or
               // four for \i and \g with their two following characters, and forced starts the
               // next line right after it.
               if(escapeCode) {
                  if(curChar != 'n') {
                     forced = true;
                     endLine = true;
                     if(curChar != 'i' && curChar != 'g') {
                        breakPos = pos + 1;
                        lineStart = pos - 1;
                     } else { // image codes carry two more characters
                        lineStart = pos - 1;
                        breakPos = pos + 3;
                     }
                     wordWidth = 0;
                  } else {
                     lineStart = pos + 1;
                  }
                  escapeCode = false;
               } else if(curChar == '\n') {
                  breakPos = pos;
                  wordWidth = 0;
                  endLine = true;
               } else if(curChar == '\\') {
                  escapeCode = true;
                  // A backslash starts a new line unless it begins the pending line and is not \n.
                  if(lineStart < pos || pos + 1 < chars.length && chars[pos + 1] == 'n') {
                     endLine = true;
                     breakPos = pos;
                     wordWidth = 0;
                  }
               } else if(curChar == ' ') { // word break
                  // A space is a possible break point; it adds the font's space width and starts a
                  // new word.
                  breakPos = pos;
                  curWidth += textFont.count;
                  wordWidth = 0;
               } else {
                  int charWidth = textFont.widthOfChar(curChar) + textFont.letterSpacing;
                  wordWidth += charWidth;
                  curWidth += charWidth;
                  // Overflow ends the line at the last break point, and the partial word after it
                  // carries its width onto the next line.
                  if(curWidth > maxWidth) {
                     endLine = true;
                  }
               }
            } else {
               done = true;
               endLine = true;
               // When an escape line already reached past the end nothing is left to emit;
               // otherwise the rest becomes the last line, empty when the text ended right at a
               // break.
               if(lineStart > pos) {
                  breakPos = pos;
                  break scan;
               }
               breakPos = pos;
            }
            if(endLine) {
               if(currentLine >= capacity) {
                  int length = lineList.length;
                  capacity += 5;
                  String[] arr = new String[capacity];
                  while (--length >= 0) {
                     arr[length] = lineList[length];
                  }
                  lineList = arr;
               }
               // With no break point after lineStart, as with one word wider than maxWidth, the
               // line is cut just before the current character.
               boolean wholeLine = breakPos <= lineStart;
               if(wholeLine) {
                  breakPos = pos;
               }
               lineList[currentLine] = new String(chars, lineStart, breakPos - lineStart);
               // A soft break skips the character it broke at; a forced or whole-line cut starts
               // the next line exactly at breakPos with width 0.
               if(!wholeLine && !forced) {
                  lineStart = breakPos + 1;
                  curWidth = wordWidth;
               } else {
                  curWidth = 0;
                  lineStart = breakPos;
               }
               currentLine++;
               forced = false;
               endLine = false;
            }
         }
         pos++;
      }
      // Trim the buffer to the lines actually produced.
      String[] arr = new String[currentLine];
      while (--currentLine >= 0) {
         arr[currentLine] = lineList[currentLine];
      }
      int segHeight = 0;
      lines = arr;
      int lineTotal = lines.length;
      pageStarts = new int[lineTotal + 1];
      // letterSpacing here records the tallest page height and height accumulates the measured
      // line heights.
      letterSpacing = 0;
      height = 0;
      int index = 0;
      boolean newPage = false;
      int page = 0;
      // group the lines into pages no taller than glyphMode
      while (true) {
         // pageHeight is the height already on the current page; segHeight keeps it between
         // iterations.
         int pageHeight = segHeight;
         if(index >= lineTotal) {
            break;
         }
         String curLine = lines[index];
         char escSeq = 0;
         // Text lines take the font height plus lineGap and image lines their image height plus
         // lineGap; \p breaks the page if it has content, and other codes take no space.
         if(curLine.length() > 0 && curLine.charAt(0) == '\\') {
            escSeq = curLine.charAt(1);
         }
         segHeight = 0;
         if(escSeq != 'p') {
            if(escSeq == 'i') {
               // An image line takes the image's height plus lineGap and is paged like a text line.
               segHeight = images[Integer.parseInt(curLine.substring(2, 4))].getHeight() + lineGap;
               if(segHeight + pageHeight > glyphMode) {
                  newPage = true;
               } else {
                  pageHeight += segHeight;
               }
            }
            if(escSeq == 0) {
               segHeight = font.height + lineGap;
               if(segHeight + pageHeight > glyphMode) {
                  newPage = true;
               } else {
                  pageHeight += segHeight;
               }
            }
         } else if(pageHeight > 0) {
            newPage = true;
         }
         // The page height is recorded when a page closes or the last line is reached.
         if((newPage || index == lineTotal - 1) && pageHeight > letterSpacing) {
            letterSpacing = pageHeight;
         }
         int pages = page;
         // On a new page segHeight keeps the height of the line that did not fit, so the next page
         // begins with it counted, and after \p it is 0; otherwise segHeight carries the running
         // page height into the next pass.
         if(newPage) {
            pages = page + 1;
            newPage = false;
            // pageStarts[k] is the first line of page k+1; a page can start at every line, so
            // pageStarts holds one entry per line and the end.
            pageStarts[page] = index;
            if(index < lineTotal) {
               String next = lines[index];
               // drop blank lines at the start of a page
               while(next.compareTo("\\N") == 0 || next.compareTo(" ") == 0) {
                  // Each removal copies the lines into an array one shorter and shrinks lineTotal;
                  // the loop stops when no line is left at index.
                  String[] shorter = new String[lines.length - 1];
                  for(int j = 0; j != index; j++) {
                     shorter[j] = lines[j];
                  }
                  for(int j = index + 1; j != lines.length; j++) {
                     shorter[j - 1] = lines[j];
                  }
                  lines = shorter;
                  if(index >= --lineTotal) break;
                  next = lines[index];
               }
               height += segHeight;
            }
         } else {
            height += segHeight;
            segHeight = pageHeight;
         }
         index++;
         page = pages;
      }
      // pageCount is the number of page breaks, and pageStarts[pageCount] = lineTotal closes the
      // last page for drawLines.
      pageCount = page;
      pageStarts[page] = lineTotal;
   }

   /**
    * Sets the chip amount and rebuilds the stacks from it.
    */
   public void setAmount(int amount) {
      height = amount;
      recalcSlots();
   }

   public MenuItem childAt(int index) {
      return(MenuItem)children.elementAt(index);
   }

   /**
    * Puts newChild at index in place of the old card without changing count.
    */
   public void replaceChild(int index, MenuItem newChild) {
      children.removeElementAt(index);
      children.insertElementAt(newChild, index);
   }

   /**
    * count must rise with every card added, since computeScores, drawChildren and faceUpChildren
    * read count, not the Vector size.
    */
   public void addChild(MenuItem child) {
      children.addElement(child);
      count++;
   }

   /**
    * Returns every child, sized by the Vector rather than by count.
    */
   public MenuItem[] childArray() {
      MenuItem[] result = new MenuItem[children.size()];
      for(int index = 0; index != result.length; index++) {
         result[index] = (MenuItem)children.elementAt(index);
      }
      return result;
   }

   /**
    * Takes the first faceUpCount children, which matches the face-up ones only when face-up cards
    * come first.
    */
   public MenuItem[] faceUpChildren() {
      int faceUpCount = 0;
      for(int index = 0; index != count; index++) {
         if(((MenuItem)children.elementAt(index)).isHidden) {
            faceUpCount++;
         }
      }
      MenuItem[] retVal = new MenuItem[faceUpCount];
      for(int index = 0; index != faceUpCount; index++) {
         retVal[index] = (MenuItem)children.elementAt(index);
      }
      return retVal;
   }

   /**
    * Looks in the bucket for the low four bits of charCode, e.g. 'A' (65) in bucket 1, and returns
    * the glyph index paired with it, or -1 when the font lacks it.
    */
   private int findGlyph(int charCode) {
      int[] indexArray = glyphIndex[charCode & 0xf];
      for(int i = indexArray.length - 2; i >= 0; i -= 2) {
         if(indexArray[i] == charCode) {
            return indexArray[i + 1];
         }
      }
      return -1;
   }

   /**
    * Loads a bitmap font from the named resource. Mode 0 reads one sheet cut into a grid
    * columns glyphs wide; mode 1 reads one image per glyph with a vertical offset in
    * slotCounts. count becomes half the glyph width and is used as the space width. Any read error
    * is rethrown as IllegalArgumentException.
    */
   public MenuItem(String path, int spacing) {
      // One bucket per value of a character code's low four bits.
      glyphIndex = new int[16][]; 
      letterSpacing = spacing;
      try {
         int columns = 0;
         System.gc();
         GameState.openStream(path);
         // read returns the mode byte unsigned; only modes 0 and 1 load glyph images.
         glyphMode = GameState.dataStream.read();
         if (glyphMode == 0) {
            columns = GameState.dataStream.readByte();
         }
         int cellWidth = GameState.dataStream.readByte();
         height = GameState.dataStream.readByte();
         count = cellWidth >> 1;
         char[] glyphChars = GameState.dataStream.readUTF().toCharArray();
         int charCount = glyphChars.length;
         if (glyphMode == 0) {
            glyphX = new short[charCount];
            glyphY = new short[charCount];
         }
         // A first pass counts characters per bucket so each bucket can be sized to two ints per
         // character.
         int[] categoryCounts = new int[16];
         for (int index = 0; index < charCount; index++) {
            categoryCounts[glyphChars[index] & 0xf]++;
         }
         for (int index = categoryCounts.length; --index >= 0; ) {
            glyphIndex[index] = new int[categoryCounts[index] << 1];
         }
         int charIndex = 0;
         // Reset to serve as each bucket's next write position, stepping by 2 per stored pair.
         categoryCounts = new int[16];
         while (charIndex < charCount) {
            char currentChar = glyphChars[charIndex];
            if (glyphMode == 0) {
               // Grid position of glyph n: column n % columns, row n / columns; e.g. 10
               // per row and cell width 8 put glyph 13 at x 24, one row down.
               glyphX[charIndex] = (short)((charIndex % columns) * cellWidth);
               glyphY[charIndex] = (short)((charIndex / columns) * height);
            }
            int categoryIndex = currentChar & 0xf;
            int[] categoryArray = glyphIndex[categoryIndex];
            int insertionIndex = categoryCounts[categoryIndex];
            categoryArray[insertionIndex] = currentChar;
            categoryArray[insertionIndex + 1] = charIndex;
            charIndex++;
            categoryCounts[categoryIndex] += 2;
         }
         // One width byte per character, in the order of the character string.
         glyphWidths = new byte[charCount];
         GameState.dataStream.readFully(glyphWidths);
         if (glyphMode == 1) {
            slotCounts = new byte[charCount];
            GameState.dataStream.readFully(slotCounts);
         }
         switch (glyphMode) {
            case 0:
               // The sheet is a length-prefixed encoded image decoded with Image.createImage.
               byte[] imageData = new byte[GameState.dataStream.readInt()];
               GameState.dataStream.readFully(imageData);
               glyphSheet = Image.createImage(imageData, 0, imageData.length);
               break;
            case 1:
               images = new Image[charCount];
               // Mode 1 stores each glyph as its own length-prefixed image, in character order.
               for (int imageIndex = 0; imageIndex < charCount; imageIndex++) { 
                  byte[] pixelData = new byte[GameState.dataStream.readInt()];
                  GameState.dataStream.readFully(pixelData);
                  images[imageIndex] = Image.createImage(pixelData, 0, pixelData.length);
               }
               break;
            default:
               break;
         }
         GameState.dataStream.close();
      } catch (Exception e) {
         e.printStackTrace();
         throw new IllegalArgumentException();
      }
   }

   /**
    * Returns false only when asked to go forward from the last page; any direction other than 1 or
    * 2 changes nothing and returns true.
    */
   public boolean changePage(int direction) {
      if (direction == 2) {
         // currentPage may reach pageCount, one past the last page index; direction 2 moves forward, 1
         // moves back to no lower than 0.
         if (currentPage >= pageCount) {
            return false;
         }
         currentPage += 1;
      } else if (direction == 1 && currentPage > 0) {
         currentPage -= 1;
      }
      return true;
   }

   /**
    * A space measures as count, half the cell width; a character missing from the font measures 0.
    */
   public int widthOfChar(char theChar) {
      if (theChar != ' ') {
         int index = findGlyph(theChar);
         if (index != -1) {
            return glyphWidths[index];
         }
      } else {
         return count;
      }
      return 0;
   }

   /**
    * Adds letterSpacing after each non-space character except the last; e.g. widths 5 and 6 with
    * spacing 1 give 12.
    */
   public int measureChars(char[] charData, int offset, int charCount) {
      int width = 0;
      while(--charCount >= 0) {
         char ch = charData[offset];
         width += widthOfChar(ch);
         if(ch != ' ' && charCount != 0) {
            width += letterSpacing;
         }
         offset++;
      }
      return width;
   }

   public int measureWidth(String text) {
      return measureChars(text.toCharArray(), 0, text.length());
   }

   /**
    * Draws glyphs left to right from the anchor-adjusted position; spaces advance by count and
    * characters missing from the font are skipped without advancing.
    */
   public void drawChars(Graphics g, char[] charData, int leftX, int topY, int anchor) {
      int drawX = leftX;
      int drawY = topY;
      int charCount;
      // anchorMask covers the right, horizontal-centre, bottom and vertical-centre anchor bits, so
      // the text width is measured only when one is set.
      if ((anchor & anchorMask) > 0) {
         charCount = measureChars(charData, 0, charData.length);
         if ((anchor & Graphics.RIGHT) > 0) {
            drawX -= charCount;
         } else if ((anchor & Graphics.HCENTER) > 0) {
            drawX -= charCount / 2;
         }
         if ((anchor & Graphics.BOTTOM) > 0) {
            // Vertical anchoring uses the font's height, shared by all its glyphs.
            drawY -= height;
         } else if ((anchor & Graphics.VCENTER) > 0) {
            drawY -= height / 2;
         }
      }
      charCount = charData.length;
      switch (glyphMode) {
         case 0: {
            // The caller's clip is saved so each glyph can be clipped to its own cell and the clip
            // restored after it.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int i = 0;
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            for (; i < charCount;) { 
               char theChar = charData[i];
               if(theChar != ' ') {
                  int index = findGlyph(theChar);
                  if(index != -1) {
                     byte glyphWidth = glyphWidths[index];
                     // Clip to this glyph's cell, then draw the whole sheet shifted so that cell
                     // lands at drawX, drawY; anchor 20 is TOP|LEFT.
                     g.clipRect(drawX, drawY, glyphWidth, height);
                     g.drawImage(glyphSheet, drawX - glyphX[index], drawY - glyphY[index], 20);
                     g.setClip(clipX, clipY, clipWidth, clipHeight);
                     drawX += glyphWidth + letterSpacing;
                  }
               } else {
                  drawX += count;
               }
               i++;
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            break;
         }
         case 1:
            for (int i = 0; i < charCount; i++) {
               char theChar = charData[i];
               if (theChar != ' ') {
                  int index = findGlyph(theChar);
                  if (index != -1) {
                     byte glyphWidth = glyphWidths[index];
                     // Mode 1 glyphs are drawn lowered by their own offset from slotCounts.
                     g.drawImage(images[index], drawX, drawY + slotCounts[index], 20);
                     drawX += glyphWidth + letterSpacing;
                  }
               } else {
                  drawX += count;
               }
            }
            break;
         default:
            break;
      }
   }

   public void drawString(Graphics g, String str, int x, int y, int anchor) {
      drawChars(g, str.toCharArray(), x, y, anchor);
   }

   /**
    * Draws the lines of page currentPage, with x as left edge and y as first baseline; color -1
    * means no background box. Alignment codes \l, \c, \r set count to 0, 1 or 2 for the lines that
    * follow.
    */
   public void drawLines(Graphics g, int x, int y, int color) {
      String line;
      int i = 0;
      int page = 0;
      while (true) {
         // Each pageStarts entry passed moves to the next page; drawing stops once past page
         // currentPage.
         if (i == pageStarts[page]) {
            page++;
            if (page > currentPage) {
               return;
            }
         }
         // Lines before currentPage are still read, so alignment codes set on earlier pages carry
         // over.
         line = lines[i];
         char escSeq = 0;
         if (line.length() > 0 && line.charAt(0) == '\\') {
            escSeq = line.charAt(1);
         }
         switch (escSeq) {
            case 'l' :
               count = 0;
               break;
            case 'i' :
               // Image lines are centred in wrapWidth, anchor 17 being HCENTER|TOP.
               if (page == currentPage) {
                  Image image = images[Integer.parseInt(line.substring(2, 4))];
                  g.drawImage(image, x + (wrapWidth >> 1), y, 17);
                  y += image.getHeight() + lineGap;
               }
               break;
            case 'c' :
               count = 1;
               break;
            case 'r' :
               count = 2;
               break;
            case 0 :
               if (page == currentPage) {
                  int textWidth = 0;
                  int boxWidth = 0;
                  int boxHeight = 0;
                  int border = 1;
                  // The background box adds a 1-pixel border around the text; e.g. a 40-pixel line
                  // gives a box 42 wide and font.height + 2 tall.
                  if (color != -1) {
                     g.setColor(color);
                     textWidth = font.measureWidth(line);
                     boxWidth = textWidth + (border << 1);
                     boxHeight = font.height + (border << 1);
                  }
                  int anchorX;
                  // Anchor 17 centres on the middle of wrapWidth, 24 (RIGHT|TOP) aligns to its
                  // right edge and 20 (LEFT|TOP) starts at x.
                  switch (count) {
                     case 1 :
                        anchorX = x + (wrapWidth >> 1);
                        if (color != -1) {
                           g.fillRect(anchorX - ((textWidth >> 1) + border), y - border, boxWidth, boxHeight);
                        }
                        font.drawString(g, line, anchorX, y, 17);
                        break;
                     case 2 :
                        anchorX = x + wrapWidth;
                        if (color != -1) {
                           g.fillRect(anchorX - (textWidth + (border << 1)), y - border, boxWidth, boxHeight);
                        }
                        font.drawString(g, line, anchorX, y, 24);
                        break;
                     default :
                        if (color != -1) {
                           g.fillRect(x - border, y - border, boxWidth, boxHeight);
                        }
                        font.drawString(g, line, x, y, 20);
                        break;
                  }
                  y += font.height + lineGap;
               }
               break;
            default :
               break;
         }
         i++;
      }
   }
   
   /**
    * Draws the current page with no background boxes.
    */
   public void drawAt(Graphics g, int x, int y) {
      drawLines(g, x, y, -1);
   }

   /**
    * Draws a chip stack per slot, up to slotCounts[i] chips rising by chipStepY. Not facing left
    * goes from the highest slot leftward with a bottom-right anchor; facing left goes from slot 0
    * rightward with a bottom-left anchor.
    */
   public void drawSlots(Graphics g, boolean facingLeft, int xCoord, int yStart, boolean spaced) {
      // An empty amount draws nothing.
      if(height == 0) {
         return;
      }
      if(!facingLeft) {
         for(int i = slotCounts.length - 1; i >= 0; i--) {
            byte chips = slotCounts[i];
            if(chips != 0) {
               int yPos = yStart;
               for(int k = 0; k != chips; k++) {
                  g.drawImage(GameState.cardImages[GameState.mode][i], xCoord, yPos, 40);
                  yPos -= chipStepY;
               }
               // Only non-empty slots take up a column.
               xCoord -= columnStep;
               if(spaced) {
                  xCoord -= chipColumnGap;
               }
            }
         }
      } else {
         for(int i = 0; i != slotCounts.length; i++) {
            byte chips = slotCounts[i];
            if(chips != 0) {
               int yPos = yStart;
               for(int k = 0; k != chips; k++) {
                  g.drawImage(GameState.cardImages[GameState.mode][i], xCoord, yPos, 36);
                  yPos -= chipStepY;
               }
               xCoord += columnStep;
               if(spaced) {
                  xCoord += chipColumnGap;
               }
            }
         }
      }
   }

   /**
    * Splits height into chips greedily from the highest-value slot down, at most five per slot,
    * counting non-empty stacks in letterSpacing. E.g. with chipValues, 1730 gives 1, 1, 4 and 3
    * chips of 1250, 250, 50 and 10. The cap can leave value unshown: 10000 shows 5 of each, 7800
    * in all.
    */
   public void recalcSlots() {
      int rest = height;
      letterSpacing = 0;
      for(int slot = slotCounts.length - 1; slot >= 0; slot--) {
         int chipValue;
         // Mode 0 chip values depend on GameState.level; other modes use the fixed chipValues.
         if(GameState.mode == 0) {
            chipValue = stakeChipValues[GameState.level][slot];
         } else {
            chipValue = chipValues[slot];
         }
         if(rest != 0) {
            int chips = rest / chipValue;
            if(chips > 5) { // at most five chips per slot
               chips = 5;
            }
            if(chips > 0) {
               letterSpacing++;
            }
            slotCounts[slot] = (byte)chips;
            rest -= chips * chipValue;
         } else {
            slotCounts[slot] = 0;
         }
      }
   }

   public void drawPanel(Graphics g, int title) {
      // The background and title are redrawn only when height is -1 or the title scrolls.
      if (height == -1 || scrollRange != 0) {
         g.drawImage(GameState.background, 0, 0, 20);
         // Title index 20 draws no title.
         if(title != 20) {
            // The title scrolls one pixel per animated frame, left until -scrollRange and then
            // back to 0, clipped to an 81-pixel strip from x 5.
            if(scrollRange != 0 && GameState.isAnimating()) {
               if(scrollForward) {
                  scrollOffset--;
                  if(scrollOffset <= -scrollRange) {
                     scrollOffset = -scrollRange;
                     scrollForward = false;
                  }
               } else {
                  scrollOffset++;
                  if(scrollOffset > 0) {
                     scrollOffset = 0;
                     scrollForward = true;
                  }
               }
            }
            g.setClip(5, 0, 81, 100);
            GameState.font.drawText(g, GameState.titles[title], 5 + scrollOffset, 11, 6);
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
         }
         // The overlay is drawn except on screen state 27 while overlayHidden is set.
         if(GameState.overlay != null
         && (GameState.screenState != 27 || !GameState.overlayHidden)) {
            GameState.overlay.draw(g, GameState.overlayX, GameState.overlayY);
         }
         // A hidden menu records height 0, so later calls skip the repaint unless the title
         // scrolls.
         if(isHidden) {
            height = 0;
            return;
         }
      }
      if(isHidden) {
         return;
      }
      int itemY = menuY;
      // revealDelay reaches 0 every frame, so one more character appears per frame while typing;
      // items appear every second frame up to ten.
      revealDelay--;
      itemDelay--;
      if(revealDelay == 0 && revealedChars > -1) {
         revealedChars++;
         revealDelay = 1;
      }
      if(itemDelay == 0 && visibleCount < 10) {
         visibleCount++;
         itemDelay = 2;
      }
      boolean doneTyping = true;
      int i = 0;
      while (i != slotCounts.length && i < visibleCount) {
         String string;
         // On screen state 26, items 0..2 get a suffix string, 26 instead of 27 when the matching
         // Settings flag is set; item 3 is blank and item 4 plain.
         if(GameState.screenState == 26 && i != 4) {
            int stringIndex = 27;
            if(i != 3) {
               if(i == 0) {
                  if(Settings.altSlotZero) {
                     stringIndex--;
                  }
               } else if(i == 1) {
                  if(Settings.altSlotOne) {
                     stringIndex--;
                  }
               } else if(i == 2 && Settings.altSlotTwo) {
                  stringIndex--;
               }
               string = GameState.strings[slotCounts[i]] + " " + GameState.strings[stringIndex];
            } else {
               string = "";
            }
         } else {
            string = GameState.strings[slotCounts[i]];
         }
         // The cursor marks the selected item only once typing has finished; anchor 10 is
         // VCENTER|RIGHT.
         if(count == i && revealedChars == -1) {
            if(GameState.cursorImage != null) {
               g.drawImage(GameState.cursorImage, 2, itemY - 5, 20);
            }
            g.drawImage(Settings.cursorSprite, 10, itemY, 10);
         }
         if(revealedChars > -1) {
            // typewriter effect: only the first revealedChars characters are shown
            int shown = revealedChars;
            int length = string.length();
            // E.g. revealedChars 3 on an item "Play" draws "Pla" and marks typing unfinished.
            shown = shown > length ? length : shown;
            char[] temp = new char[shown];
            string.getChars(0, shown, temp, 0);
            // Items are drawn at x 15, anchor 6 being VCENTER|LEFT.
            menuFont.drawChars(g, temp, 15, itemY, 6);
            doneTyping = shown < length ? false : doneTyping;
         } else {
            menuFont.drawString(g, string, 15, itemY, 6);
         }
         i++;
         // Rows are lineHeight + 5 apart, matching the 5-pixel separation that resetLayout centres
         // with.
         itemY += lineHeight + 5;
      }
      // Typing ends only when every item is visible and fully typed.
      if(doneTyping && visibleCount >= slotCounts.length) {
         revealedChars = -1;
      }
      // Storing the selection in height marks this frame drawn; a -1 height or title scroll makes the
      // next call repaint the background.
      height = count;
   }

   /**
    * Saves the chip amount; readAmount restores it and rebuilds the stacks.
    */
   public void writeAmount(DataOutputStream out) {
      try {
         out.writeInt(height);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void readAmount(DataInputStream in) {
      try {
         height = in.readInt();
         recalcSlots();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws each child card 15 pixels apart from x; unless showAll is set it stops at the first
    * face-down card. Returns the x after the last card drawn.
    */
   public int drawChildren(Graphics g, int x, int y, boolean full, boolean showAll) {
      int color = 0;
      // A partial hand starts 29 pixels further left.
      if(!full) {
         x -= 29;
      }
      int i = 0;
      for(; i != count; i++, x += 15) {
         MenuItem card = (MenuItem)children.elementAt(i);
         if(!showAll && !card.isHidden) {
            break;
         } else {
            g.drawImage(GameState.slotFrame, x, y, 20);
            // Suits 0 and 1 use rank icon set 0, suits 2 and 3 set 1.
            color = card.primaryValue < 2 ? 0 : 1;
            boolean isTrailer = false;
            if(!isTrailer) {
               g.drawImage(GameState.rankIcons[color][card.secondaryValue], 2 + x, 1 + y, 20);
            } else {
               g.drawImage(GameState.rankIcons[color][card.secondaryValue], 2 + x + 11, 1 + y, 24);
            }
            int suitY = y;
            suitY += 12;
            // The suit icon is centred below the rank (anchor 3 is HCENTER|VCENTER), nudged a
            // pixel down for suit 0 and right for suit 1.
            int suitX = x + 7;
            if(card.primaryValue == 0) {
               suitY++;
            } else if(card.primaryValue == 1) {
               suitX++;
            }
            g.drawImage(GameState.suitIcons[card.primaryValue], suitX, suitY, 3);
         }
      }
      // x advances after each drawn card, so the result is where a next card would go; e.g. three
      // cards from x 10 return 55.
      return x;
   }
}
