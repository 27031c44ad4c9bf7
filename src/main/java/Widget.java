/*
 * Models playing cards, chip stacks, poker hands, bitmap fonts, animated menus and paged text
 * boxes in one class. The constructor picks the role, and the same fields are reused in each role:
 * amount is a chip total, a font's letter gap or a text box's tallest page; cursor is a menu
 * selection, a font's space width or a text box's total height; size is a hand's card count, a
 * glyph height, a menu's repaint marker or a text alignment. A hand runs evaluateHand over its
 * children and the shared cards to fill score, rank, suit, secondaryRank, values, codes and
 * description, which compareHand and writeHand then read. Text boxes wrap and page their text with
 * a font widget at construction, after which drawPage and changeStep show one page at a time. Menu
 * layout lives in static fields, so setGlobals must run with the loaded menu font before resetMenu
 * and paintMenu, and evaluateHand keeps its working card tables in statics shared by every hand.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * General purpose element: a playing card, a stack of chips, a poker hand,
 * a bitmap font, a menu or a paged text box, depending on the constructor used.
 */
public class Widget {
    /**
     * Denominations from lowest to highest, used when MainCanvas.gameMode is not 0; its length
     * also sizes every chip widget's values array, so each stake row must have the same length.
     */
    public static final short[] CHIP_VALUES;
    /**
     * One denomination row per MainCanvas.roundIndex for game mode 0; within a row each entry is
     * five times the one before, and row 2 equals CHIP_VALUES.
     */
    public static final int[][] STAKE_CHIP_VALUES;
    /**
     * Union of the Graphics anchor bits that move the text origin: HCENTER (1), VCENTER (2), RIGHT
     * (8) and BOTTOM (32).
     */
    private static int anchorMask = 43;
    /**
     * Cards of each suit not among the known cards in evaluateHand, starting from 13 per suit.
     */
    private static byte[] suitsLeft;
    /**
     * Cards of each rank not among the known cards in evaluateHand, starting from 4 per rank.
     */
    private static byte[] ranksLeft;
    /**
     * Known cards of the hand being evaluated, kept as parallel suit and rank arrays sorted by
     * rank with the highest first; handChance and the category loops read them.
     */
    private static byte[] knownSuits;
    private static byte[] knownRanks;
    private static int menuRed;
    private static int menuGreen;
    private static int menuBlue;
    /**
     * Offset added to base at the start of each hand category, chosen by MainCanvas.difficulty.
     */
    public static short[] handBaseScores;
    /**
     * Pixels each chip is drawn above the one below it in a column.
     */
    public static int chipStepY;
    public static Widget menuFont;
    /**
     * Horizontal advance from one chip column to the next in drawChips.
     */
    public static int chipColumnWidth;
    /**
     * Increment between successive patterns within a hand category, chosen by difficulty like
     * handBaseScores.
     */
    public static short[] handStepScores;
    /**
     * Extra horizontal gap between chip columns when drawChips is called with spaced set.
     */
    public static int chipColumnGap;
    /**
     * Characters of each menu label revealed so far in the typing effect; -1 once every item is
     * fully shown, which also lets the cursor arrow appear.
     */
    public static int revealChars;
    /**
     * Extra pixels below each text or image line of paged text, applied both when paging and when
     * drawing so the two agree.
     */
    public static int lineSpacing;
    /**
     * handBaseScore and handStepScore hold the table entries picked for the current evaluateHand
     * call.
     */
    public static int handBaseScore;
    /**
     * Menu items shown so far; paintMenu raises it by one every second frame, up to 10.
     */
    public static int visibleItems;
    /**
     * Frame countdown for revealChars; it is reset to 1, so one more character appears each frame.
     */
    public static int revealTimer;
    /**
     * Y of the first menu item, centred in the menu area by resetMenu.
     */
    public static int menuTop;
    /**
     * menuAreaTop, menuAreaBottom, menuAreaHeight and menuAreaCenter describe the band between the
     * 28-pixel title bar and a 13-pixel bottom margin; setGlobals computes them.
     */
    public static int menuAreaHeight;
    public static int menuAreaTop;
    public static int menuAreaBottom;
    public static int menuAreaCenter;
    /**
     * When nonzero, paintMenu repaints the background, title and text box every frame instead of
     * only after a reset.
     */
    public static int titleOverflow;
    /**
     * Height of one menu item, copied from the menu font's glyph height by setGlobals.
     */
    public static int menuItemHeight;
    public static int itemGap = 6;
    /**
     * Frame countdown for visibleItems; it is reset to 2, so items appear on every second frame.
     */
    public static int itemTimer;
    public static int handStepScore;
    /**
     * Type 0 fonts draw every glyph from this one sheet image.
     */
    private Image fontImage;
    /**
     * For type 0 fonts, the top-left corner of each glyph's cell in fontImage, indexed by glyph
     * number.
     */
    private short[] glyphX;
    private short[] glyphY;
    /**
     * Sixteen buckets keyed by a character's low four bits, each holding pairs of character code
     * and glyph index.
     */
    private int[][] glyphTable;
    // card suit; for a hand its main rank
    public byte suit;
    // card rank; for a hand its category
    public byte rank;
    /**
     * Font widget used to measure and draw a text box's lines.
     */
    public Widget font;
    // card face up; for a menu screen, a plain text screen without items
    public boolean isFaceUp;
    /**
     * Width a text box wraps its lines to; drawPage also centres and right-aligns against it.
     */
    public int wrapWidth;
    /**
     * Cards of a hand; the card loops read only the first size of them.
     */
    public Vector children;
    /**
     * For a font, 0 for a single sheet image or 1 for one image per glyph; for a text box, the
     * page height limit in pixels.
     */
    public int type;
    /**
     * Chip total for a chip stack, the gap added after each glyph for a font, or the tallest page
     * height for a text box.
     */
    public int amount;
    /**
     * Hand value from evaluateHand: 32 times the value of the last complete pattern, plus
     * chance-weighted values of the patterns after it.
     */
    public long score;
    /**
     * For chips, how many denominations are in use after splitChips; for a text box, the page
     * currently shown.
     */
    public int step;
    /**
     * Chip counts per denomination, glyph widths for a font, or the ranks of a hand's best five
     * cards from evaluateHand.
     */
    public byte[] values;
    /**
     * Selected menu item, a font's space width, or the summed height of a text box's lines.
     */
    public int cursor;
    /**
     * Wrapped lines of a text box, including command lines that start with a backslash.
     */
    public String[] lines;
    /**
     * Glyph images of a type 1 font, or the pictures that a text box's image lines refer to by
     * index.
     */
    public Image[] images;
    /**
     * Second deciding rank for two pair and full house, the flush suit for a flush, the suit for a
     * straight flush, and -1 otherwise.
     */
    public byte secondaryRank;
    /**
     * Text indices of menu items, per-glyph y offsets for a type 1 font, or the suits matching
     * values in an evaluated hand.
     */
    public byte[] codes;
    /**
     * pageStarts[p] is the first line after page p; pageStarts[pageCount] is the line count and
     * ends the last page.
     */
    public int[] pageStarts;
    /**
     * Readable summary of the best made hand, built from MainCanvas.texts.
     */
    public String description;
    /**
     * Index of the last page, so pages run from 0 to pageCount.
     */
    public int pageCount;
    /**
     * Number of cards in a hand, a font's glyph height, a menu's last drawn cursor or -1 to force
     * a full repaint, or a text box's current alignment.
     */
    public int size;

    static {
        menuRed = 132;
        menuGreen = 132;
        menuBlue = 132;
        lineSpacing = 1;
        // Indexed by difficulty - 1 in evaluateHand, with difficulty 0 falling back to the first
        // entry, so difficulty runs from 0 to 3.
        handStepScores = new short[]{5, 9, 13};
        handBaseScores = new short[]{300, 302, 305};
        // Sized for four suits and thirteen ranks; evaluateHand refills them on each call.
        suitsLeft = new byte[4];
        ranksLeft = new byte[13];
        CHIP_VALUES = new short[]{10, 50, 250, 1250};
        STAKE_CHIP_VALUES = new int[][]{{1, 5, 25, 125}, {5, 25, 125, 625}, {10, 50, 250, 1250}, {25, 125, 625, 3125},
                {50, 250, 1250, 6250}, {100, 500, 2500, 12500}};
        chipColumnGap = 1;
    }

    /**
     * A card with the given suit and rank; faceUp decides whether drawCards shows it when showAll
     * is off, or stops at it.
     */
    public Widget(int suit, int rank, boolean faceUp) {
        this.suit = (byte) suit;
        this.rank = (byte) rank;
        this.isFaceUp = faceUp;
    }

    /**
     * A plain text screen: isFaceUp makes paintMenu draw no items and moveCursor do nothing, and
     * size -1 asks for a full first paint.
     */
    public Widget(boolean selectable) {
        isFaceUp = true;
        size = -1;
        codes = new byte[0];
    }

    /**
     * A selectable menu whose items are the MainCanvas.texts entries at these indices; size -1
     * asks for a full first paint.
     */
    public Widget(byte[] codes) {
        this.codes = codes;
        size = -1;
    }

    /**
     * Takes up to requested from the stack and returns what was actually taken; the stack never goes
     * below 0. For example, 30 held and 50 asked gives -20, so 30 is returned and 0 remains.
     */
    public int withdraw(int requested) {
        // When amount goes negative, adding it back to requested leaves exactly the old amount,
        // which is what was taken.
        amount -= requested;
        if (amount < 0) {
            requested += amount;
            amount = 0;
        }
        // values drives drawChips, so the chip split is refreshed after every change to amount.
        splitChips();
        return requested;
    }

    /**
     * An empty chip stack with one zero count per entry of CHIP_VALUES.
     */
    public Widget() {
        values = new byte[CHIP_VALUES.length];
        amount = 0;
        for (int index = 0; index != values.length; index++) {
            values[index] = 0;
        }
    }

    // Splits the amount into chip counts per denomination, at most 5 of each.
    public void splitChips() {
        // Greedy split from the highest denomination down. With CHIP_VALUES and 1340, one 1250
        // leaves 90, no 250, one 50 leaves 40, and four 10s leave 0, giving values {4, 1, 0, 1}
        // and step 3.
        int rest = this.amount;
        step = 0;
        for (int index = values.length - 1; index >= 0; index--) {
            int chipValue;
            // Game mode 0 takes the row for MainCanvas.roundIndex, which must be 0 to 5. Every row
            // needs as many entries as CHIP_VALUES, because values is sized from it.
            if (MainCanvas.gameMode == 0) {
                chipValue = STAKE_CHIP_VALUES[MainCanvas.roundIndex][index];
            } else {
                chipValue = CHIP_VALUES[index];
            }
            // Once the amount is used up, the lower denominations are cleared rather than divided.
            if (rest != 0) {
                int count = rest / chipValue;
                // With the cap at five, 10000 in CHIP_VALUES gets five of every denomination and
                // leaves 2200 out of values, while amount still holds the full total.
                if (count > 5) {
                    count = 5;
                }
                if (count > 0) {
                    step++;
                }
                values[index] = (byte) count;
                rest -= count * chipValue;
            } else {
                values[index] = 0;
            }
        }
    }

    /**
     * Steps the menu cursor forward or back with wrap-around; widgets with isFaceUp set (plain text
     * screens) ignore it. In state 26 item 3 is stepped over.
     */
    public void moveCursor(boolean back) {
        if (!isFaceUp) {
            if (!back) {
                // size briefly holds the previous cursor but ends at -1, which makes the next
                // paintMenu repaint the whole screen.
                size = cursor;
                cursor++;
                // Wraps from the last item back to the first.
                if (cursor == codes.length) {
                    cursor = 0;
                }
                if (MainCanvas.currentScreen == 26 && cursor == 3) {
                    cursor++;
                }
                size = -1;
                return;
            }
            size = cursor;
            cursor--;
            // Wraps from the first item to the last.
            if (cursor < 0) {
                cursor = codes.length - 1;
            }
            if (MainCanvas.currentScreen == 26 && cursor == 3) {
                cursor--;
            }
            size = -1;
        }
    }

    public void resetMenu(boolean keepCursor) {
        // Restarts the typing effect with no items shown and no characters revealed; the timers
        // fire characters on the next frame and items on the one after.
        visibleItems = 0;
        revealChars = 0;
        revealTimer = 1;
        itemTimer = 2;
        // With keepCursor set, the current selection survives the reset.
        if (!keepCursor) {
            cursor = 0;
        }
        size = -1;
        if (!isFaceUp) {
            int length = codes.length;
            // Half the stack height of length items with 5-pixel gaps; the shift applies to the
            // whole sum. For 4 items of height 12: 48 + 15 = 63, half is 31, so the first item
            // starts 31 pixels above the area centre, then moves down by half of
            // MainCanvas.menuPadding.
            int halfHeight = length * menuItemHeight + (length - 1) * 5 >> 1;
            menuTop = menuAreaCenter - halfHeight;
            menuTop += MainCanvas.menuPadding >> 1;
        }
    }

    public boolean changeStep(int key) {
        // Key 2 moves to the next page and returns false only when already on the last page; key 1
        // moves back if it can; every other case returns true without a change.
        if (key == 2) {
            if (step >= pageCount) {
                return false;
            }
            step++;
        } else if (key == 1 && step > 0) {
            step--;
            return true;
        }
        return true;
    }

    public int charWidth(char ch) {
        // A space uses the space width held in cursor, which is half the cell width; characters
        // the font lacks measure 0.
        if (ch != ' ') {
            int glyph = glyphIndex(ch);
            if (glyph != -1) {
                return values[glyph];
            }
            return 0;
        }
        return cursor;
    }

    /**
     * Sums glyph widths plus the gap in amount after each non-space character except the last.
     * "ab" with widths 5 and 6 and spacing 1 gives 12.
     */
    public int textWidth(char[] cs, int offset, int count) {
        int width = 0;
        while (--count >= 0) {
            char ch = cs[offset];
            width = charWidth(ch) + width;
            if (ch != ' ' && count != 0) {
                width += amount;
            }
            offset++;
        }
        return width;
    }

    /**
     * Counts face-up cards among the first size children and returns that many from the front, so
     * face-up cards must come before face-down ones.
     */
    public Widget[] faceUpCards() {
        int faceUp = 0;
        // Counting only within the first size children keeps cards beyond size out, as the other
        // card loops do.
        for (int index = 0; index != size; index++) {
            if (((Widget) children.elementAt(index)).isFaceUp) {
                faceUp++;
            }
        }
        Widget[] cards = new Widget[faceUp];
        for (int index = 0; index != faceUp; index++) {
            cards[index] = (Widget) children.elementAt(index);
        }
        return cards;
    }

    public Widget[] toArray() {
        // Unlike the size-bound loops, this copies every element of children.
        Widget[] cards = new Widget[children.size()];
        for (int index = 0; index != cards.length; index++) {
            cards[index] = (Widget) children.elementAt(index);
        }
        return cards;
    }

    public static void setGlobals(Widget widget, int x, int y, int width) {
        // 28 matches the title bar height drawn by paintMenu, and the band ends 13 pixels above
        // the screen bottom. With screenHeight 320: bottom is 307, height is 279 and centre is 28
        // + 139 = 167.
        menuAreaTop = 28;
        menuAreaBottom = MainCanvas.screenHeight - 13;
        menuAreaHeight = menuAreaBottom - menuAreaTop;
        menuAreaCenter = menuAreaTop + (menuAreaHeight >> 1);
        menuFont = widget;
        // menuItemHeight comes from the font's glyph height, so the font must be loaded first.
        menuItemHeight = menuFont.size;
    }

    /**
     * Replaces a child in place without changing size.
     */
    public void setChild(int pos, Widget widget) {
        children.removeElementAt(pos);
        children.insertElementAt(widget, pos);
    }

    public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        drawString(graphics, text.toCharArray(), x, y, anchor);
    }

    /**
     * A card left face down, since isFaceUp keeps its default false.
     */
    public Widget(int suit, int rank) {
        this.suit = (byte) suit;
        this.rank = (byte) rank;
    }

    /**
     * A blank card with suit and rank -1; readHand fills it in.
     */
    public Widget(boolean first, boolean second, boolean third) {
        suit = -1;
        rank = -1;
    }

    /**
     * size counts the children and must follow every change to the Vector, since the card loops run
     * to size rather than children.size().
     */
    public void addChild(Widget widget) {
        children.addElement(widget);
        size++;
    }

    /**
     * -1 in rank, suit and secondaryRank marks a hand not yet evaluated.
     */
    public void clear() {
        rank = -1;
        suit = -1;
        secondaryRank = -1;
        // Elements are removed one by one, so the same Vector instance is kept.
        while (children.size() > 0) {
            children.removeElementAt(0);
        }
        size = 0;
    }

    public Widget childAt(int index) {
        return (Widget) children.elementAt(index);
    }

    public void setAmount(int amount) {
        this.amount = amount;
        splitChips();
    }

    public void readAmount(DataInputStream stream) {
        try {
            // If the read fails, amount and values stay as they were and the error is only
            // printed.
            amount = stream.readInt();
            splitChips();
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
    }

    public void writeAmount(DataOutputStream stream) {
        try {
            // Writes the 4-byte amount that readAmount reads back.
            stream.writeInt(amount);
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
    }

    private int factorial(int n) {
        // Zero and one give 1. The int product is exact up to n = 12, and larger n wraps.
        int result = 1;
        for (; n > 1; n--) {
            result *= n;
        }
        return result;
    }

    // Looks up the glyph index of a character, hashed by its low four bits.
    private int glyphIndex(int ch) {
        // For example 'A' (code 65) falls in bucket 1. Pairs are scanned from the last, so a
        // character listed twice resolves to its later glyph, and -1 means the font lacks it.
        int[] entries = glyphTable[ch & 0xf];
        for (int index = entries.length - 2; index >= 0; index -= 2) {
            if (entries[index] == ch) {
                return entries[index + 1];
            }
        }
        return -1;
    }

    public int stringWidth(String text) {
        return textWidth(text.toCharArray(), 0, text.length());
    }

    public Widget(boolean first, boolean second) {
        rank = -1;
        suit = -1;
        secondaryRank = -1;
    }

    public Widget(int capacity) {
        children = new Vector<>(capacity);
        rank = -1;
        suit = -1;
        secondaryRank = -1;
    }

    public Widget(Widget[] cards, int capacity) {
        // size is taken from the array, matching the number of elements added.
        size = cards.length;
        children = new Vector<>(capacity);
        for (int index = 0; index != size; index++) {
            children.addElement(cards[index]);
        }
        rank = -1;
        suit = -1;
        secondaryRank = -1;
    }

    /**
     * Layout: a card count byte, a suit and a rank byte per card of the best five (codes and
     * values), score as a long, then rank, suit and secondaryRank. readHand reads the same layout.
     */
    public void writeHand(DataOutputStream stream) {
        try {
            int index = 0;
            // values.length is the best-five count set by evaluateHand or readHand, so the hand
            // must be evaluated or read first.
            stream.writeByte(values.length);
            for (; index != values.length; index++) {
                // Each suit and rank pair goes through a temporary card; a failure on one card is
                // swallowed and the loop goes on.
                Widget card = new Widget(codes[index], values[index]);
                try {
                    stream.writeByte(card.suit);
                    stream.writeByte(card.rank);
                } catch (Exception e1) {}
            }
            stream.writeLong(score);
            stream.writeByte(rank);
            stream.writeByte(suit);
            stream.writeByte(secondaryRank);
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
    }

    /**
     * Read cards become the children, all face up, and also refill values and codes; size is set to
     * the count read.
     */
    public void readHand(DataInputStream stream) {
        try {
            // The count is read as a signed byte and sets the sizes of children, values and codes.
            size = stream.readByte();
            children = new Vector<>(size);
            values = new byte[size];
            codes = new byte[size];
            for (int index = 0; index != size; index++) {
                // Cards use the blank constructor and are forced face up, so every read card
                // counts in faceUpCards and drawCards.
                Widget card = new Widget(false, false, false);
                card.isFaceUp = true;
                // A failing card read is ignored, which leaves that card at suit and rank -1 while
                // the loop reads on.
                try {
                    card.suit = stream.readByte();
                    card.rank = stream.readByte();
                } catch (Exception e1) {}
                children.addElement(card);
                values[index] = card.rank;
                codes[index] = card.suit;
            }
            score = stream.readLong();
            rank = stream.readByte();
            suit = stream.readByte();
            secondaryRank = stream.readByte();
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
    }

    /**
     * Returns 1 if this evaluated hand beats other, -1 if it loses and 0 on a tie. Both hands must
     * come from evaluateHand with values of the same length. Comparison order is: category in
     * rank, then the main rank in suit, then for two pair and full house the second rank in
     * secondaryRank, then the remaining values from the first index not already covered.
     */
    public int compareHand(Widget other) {
        // A lower category loses outright; a higher one reaches the final return 1.
        if (other.rank <= rank) {
            // In the same category the main rank in suit decides next, and a lower one loses at
            // the return -1 below.
            if (other.rank >= rank && suit <= other.suit) {
                if (suit >= other.suit) {
                    // Straights and straight flushes tie once their top ranks match, since the
                    // rest of the run follows from the top rank.
                    if (rank != 8 && rank != 4) {
                        if (rank == 2 || rank == 6) {
                            if (secondaryRank > other.secondaryRank) {
                                return 1;
                            }
                            if (secondaryRank < other.secondaryRank) {
                                return -1;
                            }
                            // A full house is settled by its two ranks; two pair goes on to the
                            // kicker.
                            if (rank == 6) {
                                return 0;
                            }
                        }
                        // start skips the values slots that rank and secondaryRank have already
                        // settled: 1 for high card and flush, 2 for one pair, 3 for three of a
                        // kind, and 4 for two pair and four of a kind. Two one-pair hands with the
                        // same pair compare values[2], values[3] and values[4] in turn.
                        int start = 0;
                        if (rank != 0) {
                            if (rank != 1) {
                                if (rank != 2) {
                                    if (rank != 3) {
                                        if (rank != 5) {
                                            if (rank == 7) {
                                                start = 4;
                                            }
                                        } else {
                                            start = 1;
                                        }
                                    } else {
                                        start = 3;
                                    }
                                } else {
                                    start = 4;
                                }
                            } else {
                                start = 2;
                            }
                        } else {
                            start = 1;
                        }
                        // Running out of slots means every remaining card matched, which is a tie.
                        for (; start != values.length && start < values.length; start++) {
                            if (values[start] > other.values[start]) {
                                return 1;
                            }
                            if (values[start] < other.values[start]) {
                                return -1;
                            }
                        }
                    }
                    return 0;
                }
                return -1;
            }
            return 1;
        }
        return -1;
    }

    /**
     * Draws the menu one frame at a time. size == -1 (set by resetMenu) or a nonzero titleOverflow
     * repaints the background, title bar and popup; afterwards size keeps the last drawn cursor.
     * Title 20 draws no title bar.
     */
    public void paintMenu(Graphics graphics, int title) {
        // size == -1 marks a first or reset paint; plain text screens then set size to 0 so that
        // later frames skip this block.
        if (size == -1 || titleOverflow != 0) {
            graphics.setColor(5403086);
            // The whole screen is refilled, then a bar 28 pixels high, matching menuAreaTop,
            // carries the header text anchored TOP|LEFT (20).
            graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            if (title != 20) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, 28);
                graphics.setColor(0);
                graphics.drawString(MainCanvas.headers[title], 5, 9, 20);
            }
            // The text box is drawn under the title, except on screen 27 while pictureMode is set.
            if (MainCanvas.textBox != null && (MainCanvas.currentScreen != 27 || !MainCanvas.pictureMode)) {
                MainCanvas.textBox.drawPage(graphics, MainCanvas.textLeft, MainCanvas.textTop);
            }
            if (isFaceUp) {
                size = 0;
            }
        }
        // Selectable menus animate on every call, whether or not the background was repainted.
        if (!isFaceUp) {
            int y = menuTop;
            revealTimer--;
            itemTimer--;
            // revealChars advances every frame until the animation ends at -1.
            if (revealTimer == 0 && revealChars > -1) {
                revealChars++;
                revealTimer = 1;
            }
            if (itemTimer == 0 && visibleItems < 10) {
                visibleItems++;
                itemTimer = 2;
            }
            // Stays 1 only if every visible item has its whole label revealed.
            int allShown = 1;
            for (int index = 0; index != codes.length && index < visibleItems; index++) {
                String label;
                // In state 26 the first three items append texts[26] when their CardTable
                // option is on and texts[27] when it is off. Item 3 is drawn empty, and
                // moveCursor steps over it.
                if (MainCanvas.currentScreen == 26 && index != 4) {
                    int stateText = 27;
                    if (index != 3) {
                        if (index != 0) {
                            if (index != 1) {
                                // stateText 26 marks an option that is on, and 27 one that is off.
                                if (index == 2 && CardTable.rivalEnabled) {
                                    stateText = 27 - 1;
                                }
                            } else if (CardTable.turnTimerEnabled) {
                                stateText = 27 - 1;
                            }
                        } else if (CardTable.potLimitEnabled) {
                            stateText = 27 - 1;
                        }
                        label = new StringBuffer().append(MainCanvas.texts[codes[index]]).append(" ")
                                .append(MainCanvas.texts[stateText]).toString();
                    } else {
                        label = "";
                    }
                } else {
                    label = MainCanvas.texts[codes[index]];
                }
                // The arrow, anchored RIGHT|VCENTER (10) at x 10, appears only once the typing
                // effect is over.
                if (cursor == index && revealChars == -1) {
                    graphics.drawImage(CardTable.arrowRightImage, 10, y, 10);
                }
                if (revealChars > -1) {
                    // Each visible label shows its first revealChars characters, clamped to its
                    // length.
                    int shown = revealChars;
                    int length = label.length();
                    int visible;
                    if (shown <= length) {
                        visible = shown;
                    } else {
                        visible = length;
                    }
                    char[] cs = new char[visible];
                    label.getChars(0, visible, cs, 0);
                    // Anchor 6 is LEFT|VCENTER, so y is the vertical middle of the item.
                    menuFont.drawString(graphics, cs, 15, y, 6);
                    int complete;
                    if (shown >= length) {
                        complete = 1;
                    } else {
                        complete = 0;
                    }
                    if (complete == 0) {
                        allShown = 0;
                    }
                } else {
                    menuFont.drawString(graphics, label, 15, y, 6);
                }
                // This is the same 5-pixel gap that resetMenu used to centre the stack.
                y += menuItemHeight + 5;
            }
            // The effect ends when all items are visible and fully typed. With three items and a
            // longest label of 12, items finish appearing on frame 6 and characters on frame 12,
            // so revealChars becomes -1 on frame 12.
            if (allShown != 0 && visibleItems >= codes.length) {
                revealChars = -1;
            }
            // size now holds the cursor that was drawn; moveCursor and resetMenu set it back to -1
            // for a full repaint.
            size = cursor;
        }
    }

    public void drawChips(Graphics graphics, boolean leftToRight, int x, int y, boolean spaced) {
        // An empty stack draws nothing.
        if (amount != 0) {
            // Right to left starts from the highest denomination and anchors chips BOTTOM|RIGHT
            // (40) at x; left to right starts from the lowest with BOTTOM|LEFT (36). Only
            // denominations that have chips take a column.
            if (!leftToRight) {
                for (int index = values.length - 1; index >= 0; index--) {
                    byte count = values[index];
                    if (count != 0) {
                        int chipY = y;
                        // Each chip is stacked chipStepY pixels above the previous one, going up
                        // from y.
                        for (int chip = 0; chip != count; chip++) {
                            // The chip image is picked by game mode and denomination index.
                            graphics.drawImage(MainCanvas.chipImages[MainCanvas.gameMode][index], x, chipY, 40);
                            chipY -= chipStepY;
                        }
                        x -= chipColumnWidth;
                        if (spaced) {
                            x -= chipColumnGap;
                        }
                    }
                }
            } else {
                // With values {4, 1, 0, 1}, four chips of index 0 fill the first column, one of
                // index 1 the second, and index 3 the third, while index 2 takes no space.
                for (int index = 0; index != values.length; index++) {
                    byte count = values[index];
                    if (count != 0) {
                        int chipY = y;
                        for (int chip = 0; chip != count; chip++) {
                            graphics.drawImage(MainCanvas.chipImages[MainCanvas.gameMode][index], x, chipY, 36);
                            chipY -= chipStepY;
                        }
                        x += chipColumnWidth;
                        if (spaced) {
                            x += chipColumnGap;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads a bitmap font. The resource holds, in order: a type byte; for type 0 a column count;
     * cell width; glyph height (kept in size); the characters as UTF; one width byte per glyph; for
     * type 1 one y offset byte per glyph. Then type 0 has one length-prefixed image holding all
     * glyphs, and type 1 has one length-prefixed image per glyph. Any failure is printed and
     * rethrown as IllegalArgumentException.
     */
    public Widget(String path, int spacing) {
        // glyphTable must exist before the bucket arrays are allocated into it; amount takes the
        // gap between glyphs.
        glyphTable = new int[16][];
        this.amount = spacing;
        try {
            byte columns = 0;
            System.gc();
            MainCanvas.openResource(path);
            // read() returns the type as an unsigned byte, unlike the signed readByte calls after
            // it.
            type = MainCanvas.resourceStream.read();
            if (type == 0) {
                columns = MainCanvas.resourceStream.readByte();
            }
            byte cellWidth = MainCanvas.resourceStream.readByte();
            size = MainCanvas.resourceStream.readByte();
            // The space width is half the cell width, so a cell of 8 gives spaces of 4.
            cursor = cellWidth >> 1;
            char[] chars = MainCanvas.resourceStream.readUTF().toCharArray();
            int length = chars.length;
            if (type == 0) {
                glyphX = new short[length];
                glyphY = new short[length];
            }
            // Two passes: first count characters per bucket, then allocate each bucket with two
            // ints per character so that filling it never overruns.
            int[] bucketSizes = new int[16];
            for (int index = 0; index < length; index++) {
                bucketSizes[chars[index] & 0xf]++;
            }
            int bucket = 16;
            while (--bucket >= 0) {
                glyphTable[bucket] = new int[bucketSizes[bucket] << 1];
            }
            int[] filled = new int[16];
            int index = 0;
            while (index < length) {
                char ch = chars[index];
                if (type == 0) {
                    // Glyphs sit row by row in the sheet; with 10 columns, cell width 8 and height
                    // 12, glyph 13 is at x 24, y 12.
                    glyphX[index] = (short) (index % columns * cellWidth);
                    glyphY[index] = (short) (index / columns * size);
                }
                int slot = ch & 0xf;
                int[] entries = glyphTable[slot];
                int pos = filled[slot];
                // filled tracks the next free pair in each bucket.
                entries[pos] = ch;
                entries[pos + 1] = index;
                index++;
                filled[slot] += 2;
            }
            values = new byte[length];
            // One width byte per glyph in character order; readFully throws on a short resource
            // instead of leaving zeros.
            MainCanvas.resourceStream.readFully(values);
            if (type == 1) {
                codes = new byte[length];
                // Type 1 glyphs each carry a vertical offset, which is added to y when drawn.
                MainCanvas.resourceStream.readFully(codes);
            }
            switch (type) {
                case 0:
                    {
                        // Each image is prefixed by its length as a 4-byte int.
                        byte[] bs = new byte[MainCanvas.resourceStream.readInt()];
                        MainCanvas.resourceStream.readFully(bs);
                        fontImage = Image.createImage(bs, 0, bs.length);
                        break;
                    }
                case 1:
                    {
                        int glyph = 0;
                        images = new Image[length];
                        for (; glyph < length; glyph++) {
                            byte[] bs = new byte[MainCanvas.resourceStream.readInt()];
                            MainCanvas.resourceStream.readFully(bs);
                            images[glyph] = Image.createImage(bs, 0, bs.length);
                        }
                        break;
                    }
                default:
                    break;
            }
            // The shared resource stream is closed once everything is read.
            MainCanvas.resourceStream.close();
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            // Callers see every load failure as an IllegalArgumentException with no cause
            // attached.
            throw new IllegalArgumentException();
        }
    }

    public int drawCards(Graphics graphics, int x, int y, boolean full, boolean showAll) {
        // With full false, the row starts 29 pixels further left.
        if (!full) {
            x -= 29;
        }
        int index = 0;
        // Walks the first size cards and stops at the first face-down one unless showAll is set,
        // so no card after a hidden one is drawn.
        while (index != size) {
            Widget card = (Widget) children.elementAt(index);
            if (showAll || card.isFaceUp) {
                graphics.setColor(16777215);
                // Each card is a 13 by 20 face at x + 1, and cards are 15 pixels apart.
                graphics.fillRect(x + 1, y, 13, 20);
                int color;
                // Suits 0 and 1 use rank image set 0, and the others use set 1.
                if (card.suit < 2) {
                    color = 0;
                } else {
                    color = 1;
                }
                if (card.rank != 8) {}
                if (0 == 0) {
                    // The rank image is anchored TOP|LEFT one pixel inside the face.
                    graphics.drawImage(MainCanvas.cardImages[color][card.rank], 2 + x, 1 + y, 20);
                } else {
                    graphics.drawImage(MainCanvas.cardImages[color][card.rank], 2 + x + 11, 1 + y, 24);
                }
                int suitX = x + 7;
                int suitY = y + 12;
                // Suit 0 is drawn one pixel lower; the suit image is centred (HCENTER|VCENTER, 3)
                // near the lower middle of the face.
                if (card.suit != 0) {
                    if (card.suit == 1) {}
                } else {
                    suitY++;
                }
                graphics.drawImage(MainCanvas.suitImages[card.suit], suitX, suitY, 3);
            }
            int drawn;
            if (!showAll && !card.isFaceUp) {
                drawn = 0;
            } else {
                drawn = 1;
            }
            if (drawn == 0) {
                break;
            }
            index++;
            x += 15;
        }
        // Returns x just past the last card drawn, where a next card would go.
        return x;
    }

    /**
     * Draws page step at x, y. Lines on earlier pages are still walked so that the alignment
     * commands "\l", "\c" and "\r" keep their effect. size holds that alignment (0 left, 1 center, 2
     * right) and it persists between calls.
     */
    public void drawPage(Graphics graphics, int x, int y) {
        int line = 0;
        int page = 0;
        while (true) {
            if (line == pageStarts[page]) {
                page++;
                if (page > step) {
                    return;
                }
            }
            char command = '\0';
            String text = lines[line];
            // A leading backslash makes the second character a command; any other line is plain
            // text.
            if (text.length() > 0 && text.charAt(0) == '\\') {
                command = text.charAt(1);
            }
            // \l, \c and \r set the alignment for the lines after them, including lines on later
            // pages.
            if (command != 'l') {
                if (command != 'i') {
                    if (command != 'c') {
                        if (command != 'r') {
                            // Only plain lines of the current page are drawn and move y down;
                            // plain lines of earlier pages are skipped without adding height.
                            if (command == '\0' && page == step) {
                                int boxHeight = 0;
                                int textWidth = 0;
                                int boxWidth = 0;
                                if (-1 != -1) {
                                    graphics.setColor(-1);
                                    textWidth = font.stringWidth(text);
                                    boxWidth = textWidth + (1 << 1);
                                    boxHeight = font.size + (1 << 1);
                                }
                                // Alignment 1 centres within wrapWidth (TOP|HCENTER, 17), 2
                                // right-aligns at x + wrapWidth (TOP|RIGHT, 24), and anything else
                                // starts at x (TOP|LEFT, 20).
                                switch (size) {
                                    case 1:
                                        {
                                            int centerX = x + (wrapWidth >> 1);
                                            if (-1 != -1) {
                                                graphics.fillRect(centerX - ((textWidth >> 1) + 1), y - 1, boxWidth, boxHeight);
                                            }
                                            font.drawString(graphics, text, centerX, y, 17);
                                            break;
                                        }
                                    case 2:
                                        {
                                            int rightX = x + wrapWidth;
                                            if (-1 != -1) {
                                                graphics.fillRect(rightX - (textWidth + (1 << 1)), y - 1, boxWidth, boxHeight);
                                            }
                                            font.drawString(graphics, text, rightX, y, 24);
                                            break;
                                        }
                                    default:
                                        if (-1 != -1) {
                                            graphics.fillRect(x - 1, y - 1, boxWidth, boxHeight);
                                        }
                                        font.drawString(graphics, text, x, y, 20);
                                        break;
                                }
                                y += font.size + lineSpacing;
                            }
                        } else {
                            size = 2;
                        }
                    } else {
                        size = 1;
                    }
                } else if (page == step) {
                    // "\iNN" draws image NN centred on the line and moves down by its height.
                    Image image = images[Integer.parseInt(text.substring(2, 4))];
                    graphics.drawImage(image, x + (wrapWidth >> 1), y, 17);
                    y += image.getHeight() + lineSpacing;
                }
            } else {
                size = 0;
            }
            line++;
        }
    }

    public void drawString(Graphics graphics, char[] cs, int x, int y, int anchor) {
        // Text is measured only when the anchor asks for centring or for right or bottom
        // alignment; TOP|LEFT text is drawn where given.
        if ((anchor & anchorMask) > 0) {
            int width = textWidth(cs, 0, cs.length);
            if ((anchor & Graphics.RIGHT) <= 0) {
                if ((anchor & Graphics.HCENTER) > 0) {
                    // HCENTER moves left by half the width, so 40 pixels of text centred at 100
                    // start at 80; VCENTER moves up by half the glyph height in size.
                    x -= width / 2;
                }
            } else {
                x -= width;
            }
            if ((anchor & Graphics.BOTTOM) <= 0) {
                if ((anchor & Graphics.VCENTER) > 0) {
                    y -= size / 2;
                }
            } else {
                y -= size;
            }
        }
        int length = cs.length;
        switch (type) {
            case 0:
                {
                    // The current clip is saved and set again so that each glyph can be clipped to
                    // its own cell and the clip restored afterwards.
                    int clipX = graphics.getClipX();
                    int index = 0;
                    int clipY = graphics.getClipY();
                    int clipWidth = graphics.getClipWidth();
                    int clipHeight = graphics.getClipHeight();
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    for (; index < length; index++) {
                        char ch = cs[index];
                        if (ch != ' ') {
                            int glyph = glyphIndex(ch);
                            if (glyph != -1) {
                                byte glyphWidth = values[glyph];
                                // Clipping to the glyph's width and height, then drawing the sheet
                                // offset by the glyph's cell position, puts just that glyph at x,
                                // y.
                                graphics.clipRect(x, y, glyphWidth, size);
                                graphics.drawImage(fontImage, x - glyphX[glyph], y - glyphY[glyph], 20);
                                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                                // The next glyph starts after this one's width plus the gap in
                                // amount.
                                x += glyphWidth + amount;
                            }
                        } else {
                            // Spaces advance by the space width without the gap in amount;
                            // characters the font lacks do not advance.
                            x += cursor;
                        }
                    }
                    // The caller's clip is restored at the end.
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    break;
                }
            case 1:
                for (int index = 0; index < length; index++) {
                    char ch = cs[index];
                    if (ch != ' ') {
                        int glyph = glyphIndex(ch);
                        if (glyph != -1) {
                            byte glyphWidth = values[glyph];
                            // Type 1 glyphs are separate images, shifted down by their offset in
                            // codes.
                            graphics.drawImage(images[glyph], x, y + codes[glyph], 20);
                            x += glyphWidth + amount;
                        }
                    } else {
                        x += cursor;
                    }
                }
                break;
            default:
                break;
        }
    }

    public Widget(String text, Image[] images, int wrapWidth, int type, Widget font) {
        this.images = images;
        this.wrapWidth = wrapWidth;
        // For a text box, type is the page height limit used by the paging pass below.
        this.type = type;
        this.font = font;
        int escaped = 0;
        int lineEnd = 0;
        int lineStart = 0;
        long fontScore = font.score;
        String[] buffer = new String[10];
        char[] cs = text.toCharArray();
        int wordWidth = 0;
        int finished = 0;
        int capacity = 10;
        int breakLine = 0;
        int lineWidth = 0;
        int forced = 0;
        int pos = 0;
        int lineCount = 0;
        // split the text into lines that fit the wrap width
        while (finished == 0) {
            scan: {
                if (pos != cs.length) {
                    char ch = cs[pos];
                    // The character after a backslash decides what is emitted: 'n' starts a new
                    // line without emitting itself, 'i' and 'g' make four-character command lines
                    // such as an image index line, and any other letter makes a two-character
                    // command line.
                    if (escaped != 0) {
                        if (ch != 'n') {
                            breakLine = 1;
                            forced = 1;
                            if (ch != 'i' && ch != 'g') {
                                lineEnd = pos + 1;
                                lineStart = pos - 1;
                            } else {
                                lineStart = pos - 1;
                                lineEnd = pos + 3;
                            }
                            wordWidth = 0;
                        } else {
                            lineStart = pos + 1;
                        }
                        escaped = 0;
                    } else if (ch != '\n') {
                        if (ch == '\\') {
                            escaped = 1;
                            // A backslash first ends any text gathered since lineStart as its own
                            // line, so commands always stand alone; before 'n' it also ends an
                            // empty line, so repeated line escapes leave blank lines.
                            if (lineStart < pos || pos + 1 < cs.length && cs[pos + 1] == 'n') {
                                wordWidth = 0;
                                breakLine = 1;
                                lineEnd = pos;
                            }
                        } else if (ch != ' ') {
                            // Each non-space character costs its width plus the font gap, added
                            // both to the running word and to the line.
                            int charWidth = font.charWidth(ch) + font.amount;
                            wordWidth += charWidth;
                            lineWidth += charWidth;
                            // On overflow the line breaks at the last space, which lineEnd
                            // records.
                            if (lineWidth > wrapWidth) {
                                breakLine = 1;
                            }
                        } else {
                            // A space is a possible break point: lineEnd points at it and the word
                            // width restarts.
                            wordWidth = 0;
                            lineEnd = pos;
                            lineWidth += font.cursor;
                        }
                    } else {
                        // A real newline character breaks the line at its position.
                        lineEnd = pos;
                        breakLine = 1;
                        wordWidth = 0;
                    }
                } else {
                    // End of text flushes whatever remains as the last line, and the loop then
                    // stops.
                    breakLine = 1;
                    finished = 1;
                    if (lineStart > pos) {
                        lineEnd = pos;
                        break scan;
                    }
                    lineEnd = pos;
                }
                if (breakLine != 0) {
                    String[] grown;
                    // When full, the line buffer grows by five slots and the old entries are
                    // copied across.
                    if (lineCount >= capacity) {
                        capacity += 5;
                        int length = buffer.length;
                        grown = new String[capacity];
                        while (--length >= 0) {
                            grown[length] = buffer[length];
                        }
                    } else {
                        grown = buffer;
                    }
                    int empty;
                    // If no break point lies past lineStart, as with a single word wider than
                    // wrapWidth, the line is cut just before the current character.
                    if (lineEnd <= lineStart) {
                        empty = 1;
                    } else {
                        empty = 0;
                    }
                    if (empty != 0) {
                        lineEnd = pos;
                    }
                    grown[lineCount] = new String(cs, lineStart, lineEnd - lineStart);
                    // After a normal wrap, the space at lineEnd is skipped and the carried word's
                    // width starts the new line. With wrapWidth 30, 6 pixels per letter and 4 per
                    // space, "abc defg" reaches 34 at 'e', so "abc" is emitted and the new line
                    // starts at 'd' with width 12.
                    if (empty == 0 && forced == 0) {
                        lineStart = lineEnd + 1;
                        lineWidth = wordWidth;
                    } else {
                        // Command lines and hard cuts restart at lineEnd with zero width.
                        lineWidth = 0;
                        lineStart = lineEnd;
                    }
                    buffer = grown;
                    breakLine = 0;
                    lineCount++;
                    forced = 0;
                }
            }
            pos++;
        }
        // lines is trimmed to the exact number of lines.
        String[] result = new String[lineCount];
        while (--lineCount >= 0) {
            result[lineCount] = buffer[lineCount];
        }
        lines = result;
        int length = lines.length;
        pageStarts = new int[length + 1];
        // From here amount holds the tallest page height and cursor the summed height of the
        // lines. pageStarts fits a page break at every line plus the end marker.
        amount = 0;
        cursor = 0;
        int newPage = 0;
        int pages = 0;
        int pageHeight = 0;
        int index = 0;
        // split the lines into pages that fit the height
        while (index < length) {
            char command = '\0';
            String line = lines[index];
            if (line.length() > 0 && line.charAt(0) == '\\') {
                command = line.charAt(1);
            }
            int lineHeight = 0;
            // "\p" forces a new page unless the current one is still empty. Command lines other
            // than images take no height.
            if (command != 'p') {
                if (command == 'i') {
                    // An image line takes the image's height and is paged like a text line.
                    lineHeight = this.images[Integer.parseInt(line.substring(2, 4))].getHeight() + lineSpacing;
                    if (lineHeight + pageHeight > this.type) {
                        newPage = 1;
                    } else {
                        pageHeight += lineHeight;
                    }
                }
                if (command == '\0') {
                    lineHeight = this.font.size + lineSpacing;
                    // With a limit of 40, font height 12 and lineSpacing 1, three lines take 39
                    // and a fourth would make 52, so the fourth opens a new page.
                    if (lineHeight + pageHeight > this.type) {
                        newPage = 1;
                    } else {
                        pageHeight += lineHeight;
                    }
                }
            } else if (pageHeight > 0) {
                newPage = 1;
            }
            // amount keeps the tallest page, checked when a page closes and at the last line; at a
            // close, pageHeight still excludes the line that overflowed.
            if ((newPage != 0 || index == length - 1) && pageHeight > amount) {
                amount = pageHeight;
            }
            int nextPages;
            counted: {
                trimmed: {
                    // The overflowing line becomes the first line of the next page, is recorded in
                    // pageStarts, and its height starts the new pageHeight.
                    if (newPage != 0) {
                        nextPages = pages + 1;
                        pageStarts[pages] = index;
                        newPage = 0;
                        if (index >= length) {
                            pageHeight = lineHeight;
                            break counted;
                        }
                        String next = lines[index];
                        while (true) {
                            // Lines that are exactly "\N" or a single space are removed from lines
                            // when they would open a page, which shrinks length, so no page begins
                            // with them.
                            if (next.compareTo("\\N") != 0 && next.compareTo(" ") != 0) {
                                pageHeight = lineHeight;
                                break trimmed;
                            }
                            String[] shrunk = new String[lines.length - 1];
                            for (int k = 0; k != index; k++) {
                                shrunk[k] = lines[k];
                            }
                            for (int k = index + 1; k != lines.length; k++) {
                                shrunk[k - 1] = lines[k];
                            }
                            length--;
                            lines = shrunk;
                            if (index >= length) {
                                break;
                            }
                            next = lines[index];
                        }
                        pageHeight = lineHeight;
                    } else {
                        nextPages = pages;
                    }
                }
                // cursor sums the heights of the lines.
                cursor += lineHeight;
            }
            index++;
            pages = nextPages;
        }
        // pageCount becomes the last page index, and pageStarts gets the end marker that stops
        // drawPage.
        pageCount = pages;
        pageStarts[pages] = length;
    }

    // Chance, scaled to 32, of completing the given pattern with the cards still to come.
    private int handChance(byte[] counts, byte[] pattern, int drawCount, int deckSize, long total, boolean sameSuit) {
        // missing[slot] is how many cards of pattern[slot] must still come; slots 0 to 4 hold
        // ranks, slot 5 holds a suit, and counts gives how many of each the pattern needs.
        byte[] missing = new byte[6];
        int needed = 0;
        for (int slot = 0; slot != 6; slot++) {
            int count = counts[slot];
            if (count > 0) {
                // For a straight flush each rank slot needs the exact card of suit pattern[5], so
                // a known one drops the need to 0, and the suit slot itself adds nothing.
                if (sameSuit) {
                    if (slot == 5) {
                        continue;
                    }
                    for (int k = 0; k != knownRanks.length; k++) {
                        if (knownRanks[k] == pattern[slot] && knownSuits[k] == pattern[5]) {
                            count = 0;
                        }
                    }
                } else if (slot != 5) {
                    // Otherwise the known cards of that rank (4 minus ranksLeft) or of that suit
                    // (13 minus suitsLeft) count toward the need, and any surplus is clamped to 0.
                    count -= 4 - ranksLeft[pattern[slot]];
                } else {
                    count -= 13 - suitsLeft[pattern[slot]];
                }
                if (count < 0) {
                    count = 0;
                }
                needed += count;
            }
            missing[slot] = (byte) count;
        }
        // No missing card means the pattern is already made and is worth the full 32; needing more
        // cards than will come gives 0.
        if (needed != 0) {
            if (drawCount >= needed) {
                long ways = 1L;
                int used = 0;
                // orders is C(drawCount, needed), the number of ways to choose which draws supply
                // the missing cards.
                int orders = factorial(drawCount) / (factorial(drawCount - needed) * factorial(needed));
                for (int slot = 0; slot != 6; slot++) {
                    if (missing[slot] != 0) {
                        int available;
                        if (!sameSuit) {
                            if (slot == 5) {
                                available = suitsLeft[pattern[slot]];
                            } else {
                                available = ranksLeft[pattern[slot]];
                            }
                        } else {
                            if (slot == 5) {
                                continue;
                            }
                            available = 1;
                        }
                        int k = 0;
                        used += available;
                        // Ordered ways to draw the missing cards of each slot: available, then
                        // available - 1, and so on, one factor per card needed.
                        for (; k != missing[slot]; k++) {
                            ways *= available;
                            if (--available == 0) {
                                break;
                            }
                        }
                    }
                }
                // The remaining draws may be any card outside the slots counted in used, again as
                // ordered choices.
                if (drawCount > needed) {
                    int others = deckSize - used;
                    for (; needed != drawCount; needed++) {
                        ways *= others;
                        if (--others == 0) {
                            break;
                        }
                    }
                }
                // Dividing by total, the ordered draw count from evaluateHand, gives a probability
                // scaled to 32 and truncated. Needing one more card of a rank with 3 unseen, and 2
                // draws from 47: orders is 2, ways is 3 times 44 = 132, total is 2162, so 132 * 2
                // * 32 / 2162 = 3.
                return (int) (ways * orders * 32 / total);
            }
            return 0;
        }
        return 32;
    }

    /**
     * Computes the expected value of the hand over every pattern of every category. It uses this
     * hand's cards plus the shared cards in others, with drawCount cards still to come from
     * deckSize unseen ones. Patterns get ascending values chained through base, so any pattern of
     * a higher category outranks any of a lower one. When a pattern is already complete, score
     * restarts at its value times 32, and rank, suit, secondaryRank, values, codes and description
     * describe it. Because categories run from low to high, the last complete one is the best made
     * hand. Incomplete patterns add value times their chance.
     */
    public void evaluateHand(Widget[] others, int drawCount, int deckSize, boolean faceUpOnly) {
        // Difficulty 0 and 1 share the first step and base; 2 and 3 take the next entries.
        if (MainCanvas.difficulty != 0) {
            handStepScore = handStepScores[MainCanvas.difficulty - 1];
            handBaseScore = handBaseScores[MainCanvas.difficulty - 1];
        } else {
            handStepScore = handStepScores[0];
            handBaseScore = handBaseScores[0];
        }
        score = 0L;
        int own = this.size;
        // With faceUpOnly, only the first own children are used, so face-up cards must lead the
        // hand, as in faceUpCards.
        if (faceUpOnly) {
            own = 0;
            for (int index = 0; index != this.size; index++) {
                if (((Widget) children.elementAt(index)).isFaceUp) {
                    own++;
                }
            }
        }
        knownSuits = new byte[own + others.length];
        knownRanks = new byte[own + others.length];
        int length = knownSuits.length;
        // values and codes hold at most the best five cards.
        if (length > 5) {
            length = 5;
        }
        values = new byte[length];
        codes = new byte[length];
        for (int index = 0; index != own; index++) {
            knownSuits[index] = ((Widget) children.elementAt(index)).suit;
            knownRanks[index] = ((Widget) children.elementAt(index)).rank;
        }
        for (int index = 0; index != others.length; index++) {
            knownSuits[own + index] = others[index].suit;
            knownRanks[own + index] = others[index].rank;
        }
        // sort the known cards by rank, highest first
        for (int pass = 0; pass != knownRanks.length; pass++) {
            for (int k = 0; k != knownRanks.length - 1; k++) {
                if (knownRanks[k] < knownRanks[k + 1]) {
                    byte rankSwap = knownRanks[k];
                    byte suitSwap = knownSuits[k];
                    knownRanks[k] = knownRanks[k + 1];
                    knownSuits[k] = knownSuits[k + 1];
                    knownRanks[k + 1] = rankSwap;
                    knownSuits[k + 1] = suitSwap;
                }
            }
        }
        // Unseen cards per suit and per rank are the full deck minus every known card.
        for (int index = 0; index != 4; index++) {
            suitsLeft[index] = 13;
        }
        for (int index = 0; index != 13; index++) {
            ranksLeft[index] = 4;
        }
        for (int index = 0; index != knownSuits.length; index++) {
            suitsLeft[knownSuits[index]]--;
        }
        for (int index = 0; index != knownRanks.length; index++) {
            ranksLeft[knownRanks[index]]--;
        }
        int remaining = deckSize;
        byte[] counts = new byte[6];
        byte[] pattern = new byte[6];
        long base = 0L;
        int drawn = 0;
        int combos = 1;
        // combos is the number of ordered draws of drawCount cards from deckSize: 47 and 2 give
        // 2162, and zero draws give 1.
        while (drawn != drawCount) {
            drawn++;
            combos *= remaining;
            remaining--;
        }
        // Categories run from 0 upward, and each category's pattern values start above the last
        // value of the category before it.
        for (int category = 0; category < 9; category++) {
            byte first = 0;
            for (int slot = 0; slot != 6; slot++) {
                counts[slot] = 0;
            }
            for (int slot = 0; slot != 6; slot++) {
                pattern[slot] = 0;
            }
            if (category != 0) {
                if (category != 1) {
                    if (category == 2) {
                        // two pair
                        long value = base + handBaseScore;
                        // Patterns are pairs of ranks with second below first, 78 in all, and each
                        // one steps value.
                        counts[0] = 2;
                        counts[1] = 2;
                        while (true) {
                            byte second = 0;
                            if (first >= 13) {
                                break;
                            }
                            for (; second < 13; second++) {
                                if (second != first) {
                                    // Only lower second ranks are tried, so the higher pair always
                                    // goes in suit and the lower one in secondaryRank.
                                    if (second > first) {
                                        break;
                                    }
                                    pattern[0] = first;
                                    pattern[1] = second;
                                    int chance = handChance(counts, pattern, drawCount, deckSize, combos, false);
                                    if (chance == 32) {
                                        rank = 2;
                                        suit = first;
                                        secondaryRank = second;
                                        values[0] = first;
                                        values[1] = first;
                                        values[2] = second;
                                        int slot = 4;
                                        values[3] = second;
                                        // values[4], when present, takes the highest known card of
                                        // neither pair rank.
                                        for (int k = 0; k != knownRanks.length && slot != values.length; k++) {
                                            if (knownRanks[k] != first && knownRanks[k] != second) {
                                                values[slot] = knownRanks[k];
                                                codes[slot] = knownSuits[k];
                                                slot++;
                                            }
                                        }
                                        int firstSlot = 0;
                                        int secondSlot = 2;
                                        // codes collect the suits of known cards of each pair
                                        // rank, in rank-sorted order.
                                        for (int k = 0; k != knownRanks.length; k++) {
                                            if (knownRanks[k] != first) {
                                                if (knownRanks[k] == second && secondSlot < codes.length) {
                                                    codes[secondSlot] = knownSuits[k];
                                                    secondSlot++;
                                                }
                                            } else {
                                                codes[firstSlot] = knownSuits[k];
                                                firstSlot++;
                                            }
                                        }
                                        StringBuffer buffer = new StringBuffer();
                                        // texts[96 + rank] names a paired rank.
                                        buffer.append(new StringBuffer().append(MainCanvas.texts[96 + suit]).append(", ")
                                                .append(MainCanvas.texts[96 + secondaryRank]).toString());
                                        if (values.length > 4) {
                                            buffer.append(", ");
                                            for (int k = 4; k != values.length; k++) {
                                                if (values[k] >= 9) {
                                                    buffer.append(MainCanvas.texts[109 + (values[k] - 9)]);
                                                } else {
                                                    buffer.append(values[k] + 2);
                                                }
                                                if (k < values.length - 1) {
                                                    buffer.append(",");
                                                }
                                            }
                                        }
                                        description = new StringBuffer().append(buffer.toString()).append("").toString();
                                        score = value * 32;
                                    } else {
                                        score += value * chance;
                                    }
                                    value += handStepScore;
                                }
                            }
                            first++;
                        }
                        base = value - handStepScore;
                        continue;
                    }
                    if (category != 3) {
                        if (category != 4) {
                            if (category != 5) {
                                if (category == 6) {
                                    // full house
                                    long value = base + handBaseScore;
                                    // Every ordered pair of distinct ranks is a pattern, 156 in
                                    // all, needing three of first and two of second.
                                    counts[0] = 3;
                                    counts[1] = 2;
                                    while (true) {
                                        byte second = 0;
                                        if (first >= 13) {
                                            break;
                                        }
                                        for (; second < 13; second++) {
                                            if (second != first) {
                                                pattern[0] = first;
                                                pattern[1] = second;
                                                int chance = handChance(counts, pattern, drawCount, deckSize, combos, false);
                                                if (chance == 32) {
                                                    rank = 6;
                                                    suit = first;
                                                    secondaryRank = second;
                                                    values[0] = first;
                                                    values[1] = first;
                                                    values[2] = first;
                                                    values[3] = second;
                                                    values[4] = second;
                                                    int firstSlot = 0;
                                                    int secondSlot = 3;
                                                    for (int k = 0; k != knownRanks.length; k++) {
                                                        if (knownRanks[k] != first) {
                                                            if (knownRanks[k] == second && secondSlot < values.length) {
                                                                codes[secondSlot] = knownSuits[k];
                                                                secondSlot++;
                                                            }
                                                        } else {
                                                            codes[firstSlot] = knownSuits[k];
                                                            firstSlot++;
                                                        }
                                                    }
                                                    description = new StringBuffer().append(MainCanvas.texts[96 + suit]).append(", ")
                                                            .append(MainCanvas.texts[96 + secondaryRank]).append("").toString();
                                                    score = value * 32;
                                                } else {
                                                    score += value * chance;
                                                }
                                                value += handStepScore;
                                            }
                                        }
                                        first++;
                                    }
                                    base = value - handStepScore;
                                    continue;
                                }
                                if (category != 7) {
                                    if (category == 8) {
                                        // straight flush
                                        long value = base + handBaseScore;
                                        // Ten top ranks times four suits; value steps once per top
                                        // rank, so all suits with the same top rank share a value.
                                        counts[0] = 1;
                                        counts[1] = 1;
                                        counts[2] = 1;
                                        counts[3] = 1;
                                        counts[4] = 1;
                                        if (0 < 3) {
                                            first = 3;
                                        }
                                        for (; first < 13; first++) {
                                            for (byte suitIndex = 0; suitIndex != 4; suitIndex++) {
                                                int slot = 0;
                                                pattern[5] = suitIndex;
                                                for (int r = first - 4; r != first + 1; r++) {
                                                    pattern[slot] = (byte) r;
                                                    slot++;
                                                }
                                                if (first == 3) {
                                                    pattern[0] = 12;
                                                }
                                                int chance = handChance(counts, pattern, drawCount, deckSize, combos, true);
                                                if (chance == 32) {
                                                    rank = 8;
                                                    suit = first;
                                                    secondaryRank = suitIndex;
                                                    // A top rank of 12 is reported as category 9.
                                                    if (suit == 12) {
                                                        rank = 9;
                                                    }
                                                    for (int k = 0; k < values.length; k++) {
                                                        // All five cards share the suit held in
                                                        // secondaryRank.
                                                        values[k] = (byte) (first - k);
                                                        if (values[k] < 0) {
                                                            values[k] = 12;
                                                        }
                                                        codes[k] = secondaryRank;
                                                    }
                                                    StringBuffer buffer = new StringBuffer();
                                                    buffer.append(new StringBuffer().append(MainCanvas.texts[113 + suit]).append(", ")
                                                            .toString());
                                                    for (int k = 1; k < values.length; k++) {
                                                        if (values[k] >= 9) {
                                                            buffer.append(MainCanvas.texts[109 + (values[k] - 9)]);
                                                        } else {
                                                            buffer.append(values[k] + 2);
                                                        }
                                                        if (k < values.length - 1) {
                                                            buffer.append(",");
                                                        }
                                                    }
                                                    description = new StringBuffer().append(buffer.toString()).append("")
                                                            .toString();
                                                    score = value * 32;
                                                } else {
                                                    score += value * chance;
                                                }
                                            }
                                            value += handStepScore;
                                        }
                                        base = value - handStepScore;
                                    }
                                } else {
                                    // four of a kind
                                    long value = base + handBaseScore;
                                    // Thirteen patterns, each needing four of one rank; values[4]
                                    // takes the highest other known card.
                                    counts[0] = 4;
                                    while (first < 13) {
                                        pattern[0] = first;
                                        int chance = handChance(counts, pattern, drawCount, deckSize, combos, false);
                                        if (chance == 32) {
                                            rank = 7;
                                            suit = first;
                                            secondaryRank = -1;
                                            values[0] = first;
                                            values[1] = first;
                                            values[2] = first;
                                            int k = 0;
                                            int suitSlot = 0;
                                            int slot = 4;
                                            values[3] = first;
                                            for (; k != knownRanks.length; k++) {
                                                if (knownRanks[k] != first) {
                                                    if (slot < values.length) {
                                                        values[slot] = knownRanks[k];
                                                        codes[slot] = knownSuits[k];
                                                        slot++;
                                                    }
                                                } else {
                                                    codes[suitSlot] = knownSuits[k];
                                                    suitSlot++;
                                                }
                                            }
                                            StringBuffer buffer = new StringBuffer();
                                            buffer.append(MainCanvas.texts[96 + suit]);
                                            if (values.length > 4) {
                                                buffer.append(", ");
                                                for (int n = 4; n != values.length; n++) {
                                                    if (values[n] >= 9) {
                                                        buffer.append(MainCanvas.texts[109 + (values[n] - 9)]);
                                                    } else {
                                                        buffer.append(values[n] + 2);
                                                    }
                                                    if (n < values.length - 1) {
                                                        buffer.append(",");
                                                    }
                                                }
                                            }
                                            description = new StringBuffer().append(buffer.toString()).append("").toString();
                                            score = value * 32;
                                        } else {
                                            score += value * chance;
                                        }
                                        first++;
                                        value += handStepScore;
                                    }
                                    base = value - handStepScore;
                                }
                            } else {
                                // flush
                                base += handBaseScore;
                                // All four suits share one value, base + handBaseScore, because
                                // the flush suit does not rank, and base advances only once.
                                counts[5] = 5;
                                for (; first < 4; first++) {
                                    pattern[5] = first;
                                    int chance = handChance(counts, pattern, drawCount, deckSize, combos, false);
                                    if (chance == 32) {
                                        int k = 0;
                                        int slot = 0;
                                        rank = 5;
                                        // values take the first five known cards of the suit,
                                        // which are already sorted highest first.
                                        for (; k != knownRanks.length && slot != values.length; k++) {
                                            if (knownSuits[k] == first) {
                                                values[slot] = knownRanks[k];
                                                codes[slot] = knownSuits[k];
                                                slot++;
                                            }
                                        }
                                        // For a flush, suit holds the highest flush rank and
                                        // secondaryRank the flush suit, the reverse of the straight
                                        // flush.
                                        suit = values[0];
                                        secondaryRank = first;
                                        StringBuffer buffer = new StringBuffer();
                                        buffer.append(new StringBuffer().append(MainCanvas.texts[113 + suit]).append(", ").toString());
                                        for (int n = 1; n < values.length; n++) {
                                            if (values[n] >= 9) {
                                                buffer.append(MainCanvas.texts[109 + (values[n] - 9)]);
                                            } else {
                                                buffer.append(values[n] + 2);
                                            }
                                            if (n < values.length - 1) {
                                                buffer.append(",");
                                            }
                                        }
                                        description = new StringBuffer().append(buffer.toString()).append("").toString();
                                        score = base * 32;
                                    } else {
                                        score += base * chance;
                                    }
                                }
                            }
                        } else {
                            // straight
                            long value = base + handBaseScore;
                            // Straights are named by their top rank from 3 to 12, ten patterns in
                            // all; a top rank of 3 puts rank 12 at the low end.
                            counts[0] = 1;
                            counts[1] = 1;
                            counts[2] = 1;
                            counts[3] = 1;
                            counts[4] = 1;
                            if (0 < 3) {
                                first = 3;
                            }
                            for (; first < 13; first++) {
                                int r = first - 4;
                                int slot = 0;
                                while (r != first + 1) {
                                    pattern[slot] = (byte) r;
                                    r++;
                                    slot++;
                                }
                                if (first == 3) {
                                    pattern[0] = 12;
                                }
                                int chance = handChance(counts, pattern, drawCount, deckSize, combos, false);
                                if (chance == 32) {
                                    int k = 0;
                                    rank = 4;
                                    suit = first;
                                    secondaryRank = -1;
                                    for (; k != values.length; k++) {
                                        // values run down from the top rank, with -1 turned into
                                        // 12; codes take the first known suit found for each rank.
                                        values[k] = (byte) (first - k);
                                        if (values[k] < 0) {
                                            values[k] = 12;
                                        }
                                        for (int n = 0; n != knownRanks.length; n++) {
                                            if (knownRanks[n] == values[k]) {
                                                codes[k] = knownSuits[n];
                                                break;
                                            }
                                        }
                                    }
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append(new StringBuffer().append(MainCanvas.texts[113 + suit]).append(", ").toString());
                                    // The description lists the four ranks below the top one,
                                    // writing -1 as texts[112].
                                    for (int n = first - 1; n != first - 5; n--) {
                                        if (n < 9) {
                                            if (n == -1) {
                                                buffer.append(MainCanvas.texts[112]);
                                            } else {
                                                buffer.append(n + 2);
                                            }
                                        } else {
                                            buffer.append(MainCanvas.texts[109 + (n - 9)]);
                                        }
                                        if (n > first - 4) {
                                            buffer.append(",");
                                        }
                                    }
                                    description = new StringBuffer().append(buffer.toString()).append("").toString();
                                    score = value * 32;
                                } else {
                                    score += value * chance;
                                }
                                value += handStepScore;
                            }
                            base = value - handStepScore;
                        }
                    } else {
                        // three of a kind
                        long value = base + handBaseScore;
                        // Thirteen patterns, one per rank, each needing three of that rank.
                        counts[0] = 3;
                        while (first < 13) {
                            pattern[0] = first;
                            int chance = handChance(counts, pattern, drawCount, deckSize, combos, false);
                            if (chance == 32) {
                                int slot = 3;
                                int k = 0;
                                rank = 3;
                                suit = first;
                                secondaryRank = -1;
                                values[0] = first;
                                values[1] = first;
                                values[2] = first;
                                int suitSlot = 0;
                                for (; k != knownRanks.length; k++) {
                                    if (knownRanks[k] != first) {
                                        if (slot < values.length) {
                                            values[slot] = knownRanks[k];
                                            codes[slot] = knownSuits[k];
                                            slot++;
                                        }
                                    } else {
                                        codes[suitSlot] = knownSuits[k];
                                        suitSlot++;
                                    }
                                }
                                StringBuffer buffer = new StringBuffer();
                                buffer.append(MainCanvas.texts[96 + suit]);
                                if (values.length > 3) {
                                    buffer.append(", ");
                                    for (int n = 3; n != values.length; n++) {
                                        if (values[n] >= 9) {
                                            buffer.append(MainCanvas.texts[109 + (values[n] - 9)]);
                                        } else {
                                            buffer.append(values[n] + 2);
                                        }
                                        if (n < values.length - 1) {
                                            buffer.append(",");
                                        }
                                    }
                                }
                                description = new StringBuffer().append(buffer.toString()).append("").toString();
                                score = value * 32;
                            } else {
                                score += value * chance;
                            }
                            first++;
                            value += handStepScore;
                        }
                        base = value - handStepScore;
                    }
                } else {
                    // one pair
                    long value = base + handBaseScore;
                    // value runs from base + handBaseScore and goes up by handStepScore per rank.
                    // With step 5 and offset 300 after high card's 65, pairs range from 365 to
                    // 425, and two pair then starts at 725.
                    counts[0] = 2;
                    while (first < 13) {
                        pattern[0] = first;
                        int chance = handChance(counts, pattern, drawCount, deckSize, combos, false);
                        // A made pair puts the pair and then the highest other known cards in
                        // values, and their suits in codes. Ranks ascend, so when two pairs are
                        // made the higher one overwrites the lower.
                        if (chance == 32) {
                            rank = 1;
                            suit = first;
                            int suitSlot = 0;
                            int k = 0;
                            secondaryRank = -1;
                            values[0] = first;
                            values[1] = first;
                            int slot = 2;
                            for (; k != knownRanks.length; k++) {
                                if (knownRanks[k] != first) {
                                    if (slot < values.length) {
                                        values[slot] = knownRanks[k];
                                        codes[slot] = knownSuits[k];
                                        slot++;
                                    }
                                } else {
                                    codes[suitSlot] = knownSuits[k];
                                    suitSlot++;
                                }
                            }
                            score = value * 32;
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(MainCanvas.texts[96 + suit]);
                            if (values.length > 2) {
                                buffer.append(", ");
                                for (int n = 2; n != values.length; n++) {
                                    if (values[n] >= 9) {
                                        buffer.append(MainCanvas.texts[109 + (values[n] - 9)]);
                                    } else {
                                        buffer.append(values[n] + 2);
                                    }
                                    if (n < values.length - 1) {
                                        buffer.append(",");
                                    }
                                }
                            }
                            description = new StringBuffer().append(buffer.toString()).append("").toString();
                        } else {
                            score += value * chance;
                        }
                        first++;
                        value += handStepScore;
                    }
                    // base ends at the last pattern's value, so the next category starts above it.
                    base = value - handStepScore;
                }
            } else {
                // high card
                suit = -1;
                // Each of the 13 ranks adds handStepScore to base; the rank equal to the highest
                // known card sets score to that value times 32 and copies the top known cards into
                // values and codes. knownRanks[0] must exist. With step 5, a highest rank of 4
                // scores 25 * 32.
                for (byte r = 0; r != 13; r++) {
                    base += handStepScore;
                    if (r == knownRanks[0]) {
                        suit = r;
                        int k = 0;
                        score = base * 32;
                        for (; k != values.length; k++) {
                            values[k] = knownRanks[k];
                            codes[k] = knownSuits[k];
                        }
                    }
                }
                rank = 0;
                secondaryRank = -1;
                StringBuffer buffer = new StringBuffer();
                // The description starts with texts[113 + suit] for the top rank, then lists the
                // other ranks: rank + 2 as a number for ranks below 9, and texts[109] to
                // texts[112] for ranks 9 to 12.
                buffer.append(new StringBuffer().append(MainCanvas.texts[113 + suit]).append(", ").toString());
                for (int k = 1; k != values.length; k++) {
                    if (values[k] >= 9) {
                        buffer.append(MainCanvas.texts[109 + (values[k] - 9)]);
                    } else {
                        buffer.append(values[k] + 2);
                    }
                    if (k < values.length - 1) {
                        buffer.append(",");
                    }
                }
                description = new StringBuffer().append(buffer.toString()).append("").toString();
            }
        }
    }
}
