/*
 * Wraps text to a width with BitmapFont.wrap, splits the lines into pages no taller than height,
 * and draws one page at a time. A line starting with a backslash is a command: "\iNN" draws image
 * NN, "\r", "\l" and "\c" set the alignment, and "\p" forces a page break. The constructor sets
 * images, width, height and font before wrapping and paging, because computePages() reads them.
 * paint() draws currentPage, and changePage() moves it within 0..lastPage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedTextView
{
	public BitmapFont font;
	public String[] lines;
	public Image[] images;
	
	public int width, height; // outer dimensions
	public int lastPage; // index of the last page
	public int[] pageBreaks; // first line after each page

	public int totalHeight;
	public int maxPageHeight;

	public static int lineSpacing = 2;
	
	public int currentPage;
	
	public int alignment;
	
	// page display
	public final void paint(Graphics g, int x, int y)
	{
		paint(g, x, y, -1);
	}

	// page display with highlighting
	public final void paint(Graphics g, int x, int y, int hlcolour)
	{
		int curpage = 0;
		for (int i = 0; !(i == pageBreaks[curpage] && ++curpage > currentPage); i++)
		{
			char command = 0;
			String line = lines[i];
			if (line.length() > 0 && line.charAt(0) == '\\')
			{
				command = line.charAt(1);
			}
			boolean showLine = false;
			switch (command)
			{
				case '\0': // normal line
					showLine = curpage == currentPage;
					break;
					
				case 'i': // image line "\iNN", NN is the image index
					if (curpage == currentPage)
					{
						Image image = images[Integer.parseInt(line.substring(2, 4))];
						g.drawImage(image, x + (width >> 1), y, Graphics.HCENTER | Graphics.TOP);
						y += image.getHeight() + lineSpacing;
					}
					break;

				case 'r': // align right
					alignment = RIGHT;
					break;

				case 'l': // align left
					alignment = LEFT;
					break;

				case 'c': // align center
					alignment = CENTER;
					break;

				// Commands without a case here, such as "\p", draw nothing and take no space.
				default: continue;
			}
			if (showLine)
			{
				int textWidth = 0, lineBoxY = 0, lineBoxWidth = 0, lineBoxHeight = 0;
				// The highlight box extends one pixel past the text on every side, hence the +2
				// sizes and the y - 1 top.
				if (hlcolour != -1)
				{
					g.setColor(hlcolour);
					textWidth = font.stringWidth(line);
					lineBoxWidth = textWidth + 2;
					lineBoxHeight = font.lineHeight + 2;
					lineBoxY = y - 1;	
				}
				int lineX;
				switch (alignment)
				{
					case CENTER:
						lineX = x + (width >> 1);
						if (hlcolour != -1)
							g.fillRect(lineX - ((textWidth >> 1) + 1), lineBoxY, lineBoxWidth, lineBoxHeight);
						font.drawString(g, line, lineX, y, Graphics.HCENTER | Graphics.TOP);					
						break;					

					case RIGHT:
						lineX = x + width;
						if (hlcolour != -1)
							g.fillRect(lineX - (textWidth + 2), lineBoxY, lineBoxWidth, lineBoxHeight);
						font.drawString(g, line, lineX, y, Graphics.RIGHT | Graphics.TOP);					
						break;		

					default:
						if (hlcolour != -1)
							g.fillRect(x - 1, lineBoxY, lineBoxWidth, lineBoxHeight);
						font.drawString(g, line, x, y, Graphics.LEFT | Graphics.TOP);
						break;
				}
				y += font.lineHeight + lineSpacing;
			}
		}
	} 

	// splits the lines into pages that fit the height; blank lines at the start of a page are dropped
	private void computePages()
	{
		char command;
		int lineCount = lines.length;
		lastPage = 0;
		// There is room for one break per line plus the final entry, which holds the line count.
		pageBreaks = new int[lineCount + 1]; // a page can start at every line, then the end
		maxPageHeight = 0;
		totalHeight = 0;
		int newPage = 0, lineHeight = 0, pageHeight = 0;
		for (int i = 0; i < lineCount; i++)
		{
			String line = lines[i];
			if (line.length() > 0 && line.charAt(0) == '\\')
			{
				command = line.charAt(1);
			}
			else
			{
				command = 0;
			}

			switch (command)
			{
				case '\0': // normal line
					lineHeight = font.lineHeight + lineSpacing;
					// An overflowing line is not added here; it opens the next page, where
					// pageHeight restarts at its height.
					if (pageHeight + lineHeight > height)
					{
						newPage = 1;
					}
					else
					{
						pageHeight += lineHeight;
					}
					break;				

				case 'i': // image, line format: "\iNN"
					Image image = images[Integer.parseInt(line.substring(2, 4))];
					lineHeight = image.getHeight() + lineSpacing;
					if (pageHeight + lineHeight > height)
					{
						newPage = 1;
					}
					else
					{
						pageHeight += lineHeight;
					}
					break;

				case 'p': // forced page break
					lineHeight = 0;
					// A break only happens when the page already has content, so a leading or
					// repeated "\p" never produces an empty page.
					if (pageHeight > 0)
					{
						newPage = 1;
					}
					break;

				default: 
					lineHeight = 0; // other tags take no height
					break;
			}

			// maxPageHeight is sampled at each page end and on the last line, so every page is
			// measured once.
			if (newPage == 1 || i == lineCount - 1)
			{
				if (pageHeight > maxPageHeight)
					maxPageHeight = pageHeight;
			}

			if (newPage == 1)
			{
				pageHeight = lineHeight;
				newPage = 0;
				pageBreaks[lastPage++] = i;
				
				// Lines exactly equal to "\N" or a single space at the new page's first position
				// are removed by copying lines into an array one shorter.
				while (i < lines.length)
				{
					String next = lines[i];
					if (next.compareTo("\\N") == 0 || next.compareTo(" ") == 0)
					{
						String[] shrunk = new String[lines.length - 1];
						for (int p = 0; p != i; p++)
						{
							shrunk[p] = lines[p];
						}

						for (int p = i + 1; p != lines.length; p++)
						{
							shrunk[p - 1] = lines[p];
						}

						lines = shrunk;
						lineCount--;

						if (i >= lineCount)
						{
							break;
						}
					}
					else
					{
						break;
					}
				}
			}
			totalHeight += lineHeight;
		}
		// This final entry equals the line count, so paint() stops after the last page.
		pageBreaks[lastPage] = lineCount;
	}

	/**
	 * Key 2 advances and key 1 goes back. The result is false only when asked to advance past the
	 * last page; other keys return true without moving.
	 */
	public final boolean changePage(int key)
	{
		switch(key)
		{
			case 2: // next page
				if (currentPage < lastPage) // lastPage is the index of the last page
					++currentPage;
				else
					return false;
				break;

			case 1: // previous page
				if (currentPage > 0)
					--currentPage;
				break;				
		}
		return true;
	}
	
	/**
	 * LEFT is 0, the default value of alignment, so text is left-aligned until a "\r" or "\c" line
	 * is met.
	 */
	private static final int LEFT = 0, CENTER = 1, RIGHT = 2; 

	// constructor
	public PagedTextView(String text, Image[] imgs, int iwidth, int iheight, BitmapFont f)
	{
		images = imgs;
		width = iwidth;
		height = iheight;
		font = f;
		// calculate the lines in the text
		lines = font.wrap(text, width);
		computePages();
	} // constructor
}
