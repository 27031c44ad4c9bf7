import javax.microedition.lcdui.Graphics;

public final class MenuList
{
	public static int listTop, listBottom, listHeight, listCenter;

	public byte[] items;

	public boolean placeholder;

	public int selectedIndex, lastIndex;

	public static int scrollLimit, scrollOffset;

	// placeholder menu constructor
	public MenuList()
	{
		placeholder = true;
		selectedIndex = 0;
		lastIndex = -1;
		items = new byte[0];
	}

	// menu with the given items
	public MenuList(byte[] _items)
	{
		placeholder = false;
		items = _items;
		selectedIndex = 0;
		lastIndex = -1;
	}

	public static int startY; // Y of the first item in the list

	public static BitmapFont font;
	public static int lineHeight;
	public static int itemPadding = 6;

	private static int defaultWidth = 132, defaultHeight = 132, defaultSize = 132;        

	// reset menu, in case it will be reused
	public final void reset(boolean keepSelection)
	{
		visibleCount = 0;
		revealCount = 0;
		revealDelay = 1;
		itemTimer = 2;

		if (!keepSelection)
		{
			selectedIndex = 0;   
		}

		lastIndex = -1;
		if (placeholder)
			return; // place holder menu

		// compute the start y so that the list is vertically centered
		final int len = items.length;
		final int blockHeight = len * lineHeight + (len - 1) * 5;

		startY = listCenter - (blockHeight >> 1);
		startY += PokerCanvas.titleHeight >> 1;
	} // reset()

	// move selection
	// _selectUp - true moves the selection up
	public final void moveSelection(boolean _selectUp)
	{
		if (placeholder)
			return;

		if(_selectUp)
		{
			lastIndex = selectedIndex;

			if (--selectedIndex < 0)
				selectedIndex = items.length - 1;

			// item 3 is skipped on screen 26
			if (PokerCanvas.currentScreen == 26 &&
					selectedIndex == 3)
				--selectedIndex;

			lastIndex = -1;
		}
		else 
		{
			lastIndex = selectedIndex;

			if (++selectedIndex == items.length)
				selectedIndex = 0;

			// item 3 is skipped on screen 26
			if (PokerCanvas.currentScreen == 26 && selectedIndex == 3) 
				++selectedIndex;

			lastIndex = -1;
		}
	} // moveSelection()        

	// menu display
	public final void drawMenu(Graphics g, int title)
	{
		if( (lastIndex == -1) || (scrollLimit != 0))
		{
			// render background
			if (!PokerCanvas.useAltBackground && PokerCanvas.altBackground != null)
			{
				g.drawImage(PokerCanvas.altBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			else
			{            
				g.drawImage(PokerCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

			// draw menu title
			if (title != 20)
			{
				// scroll the title back and forth
				if (scrollLimit != 0 && PokerCanvas.isAnimating())
				{
					if (scrollForward)
					{
						scrollOffset--;
						if (scrollOffset <= -scrollLimit)
						{
							scrollOffset = -scrollLimit;
							scrollForward = false;
						}
					}
					else
					{
						scrollOffset++;
						if (scrollOffset > 0)
						{
							scrollOffset = 0;
							scrollForward = true;
						}
					}
				}

				if (scrollLimit != 0)
					g.setClip(7, 0, 112, 100);

				PokerCanvas.menuFont.drawString(g, PokerCanvas.menuTitles[title], 7 + scrollOffset, 16, Graphics.LEFT | Graphics.VCENTER);

				g.setClip(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
			}

			// draw banner if one was loaded
			if (PokerCanvas.banner != null && !(PokerCanvas.currentScreen == 27 && PokerCanvas.bannerHidden))
				PokerCanvas.banner.paint(g, PokerCanvas.bannerX, PokerCanvas.bannerY);

			if (placeholder)
				lastIndex = 0;
		}

		if (placeholder)
			return; // place holder menu has no items to draw

		// render menu text items
		int y = startY;

		tickReveal();

		String itemText = null;
		boolean allRevealed = true;
		for (int i = 0; (i != items.length) && (i < visibleCount); i++) 
		{    
			if ((PokerCanvas.currentScreen == 26) && (i != 4))
			{
				int itemAlternateVal = 27;

				if ((i != 3))
				{
					// use the alternate label when the option is set
					if (i == 0)
					{
						if (GameScreen.canSuggest)
							itemAlternateVal--;
					}

					else if (i == 1)
					{
						if (GameScreen.autoPlay)
							itemAlternateVal--;
					}

					else if (i == 2)
					{
						if (GameScreen.canShowHint)
							itemAlternateVal--;
					}

					itemText = PokerCanvas.itemNames[items[i]] + " " + PokerCanvas.itemNames[itemAlternateVal];
				}
				else
				{
					// item 3 has a blank entry
					itemText = "";
				}
			}
			else
			{
				itemText = PokerCanvas.itemNames[ items[ i ] ];
			}

			// draw highlight if item is selected
			if ((selectedIndex == i) && (revealCount == -1))
			{
				if (PokerCanvas.cursorShadow != null)
				{
					g.drawImage(PokerCanvas.cursorShadow, 3, y - 6, Graphics.TOP | Graphics.LEFT);
				}
				g.drawImage(PokerCanvas.cursor, 14, y, Graphics.VCENTER | Graphics.RIGHT);
			}

			if (revealCount > -1)
			{
				if (!font.drawPartialString(g, itemText, 21, y, Graphics.LEFT | Graphics.VCENTER, revealCount))
				{
					allRevealed = false;
				}
			}
			else
			{
				font.drawString(g, itemText, 21, y, Graphics.LEFT | Graphics.VCENTER);    
			}
			y += lineHeight + 5;
		} // for i    

		if (allRevealed && visibleCount >= items.length)
		{
			revealCount = -1;
		}

		lastIndex = selectedIndex;

	}

	public static void init(BitmapFont fnt, int fnt_width, int fnt_height, int screen_h)
	{

		listTop 	= 40;
		listBottom 	= PokerCanvas.screenHeight - 23;
		listHeight	= listBottom - listTop; 

		listCenter = listTop + (listHeight >> 1);

		font = fnt;

		lineHeight = font.lineHeight;
	}

	public static int revealDelay;
	public static int itemTimer;
	public static int visibleCount;
	public static int revealCount;
	public static boolean scrollForward;

	// advances the item and character reveal animation
	private static void tickReveal()
	{
		revealDelay--;
		itemTimer--;

		if (revealDelay == 0 && revealCount > -1)
		{
			revealCount++;
			revealDelay = 1;
		}

		if (itemTimer == 0 && visibleCount < 10)
		{
			visibleCount++;
			itemTimer = 2;
		}
	} 
}
