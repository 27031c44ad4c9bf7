import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedTextView
{
	public BitmapFont font;
	public String[] lines;
	public Image[] images;
	
	public int width, height; // outer dimensions
	public int pageCount; // index of the last page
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
			char c, c2 = 0;
			String line = lines[i];
			if (line.length() > 0 && (c = line.charAt(0)) == '\\')
			{
				c2 = line.charAt(1);
			}
			boolean copy_line = false;
			switch (c2)
			{
				case '\0': // normal line
					copy_line = curpage == currentPage;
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

				default: continue;
			}
			if (copy_line)
			{
				int textWidth = 0, lineBoxY = 0, lineBoxWidth = 0, lineBoxHeight = 0;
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
		char c, c2;
		int lcount = lines.length;
		pageCount = 0;
		pageBreaks = new int[lcount + 1]; // a page can start at every line, then the end
		maxPageHeight = 0;
		totalHeight = 0;
		int inc = 0, newY = 0, y = 0;
		for (int i = 0; i < lcount; i++)
		{
			String line = lines[i];
			if (line.length() > 0 && (c = line.charAt(0)) == '\\')
			{
				c2 = line.charAt(1);
			}
			else
			{
				c2 = 0;
			}

			switch (c2)
			{
				case '\0': // normal line
					newY = font.lineHeight + lineSpacing;
					if (y + newY > height)
					{
						inc = 1;
					}
					else
					{
						y += newY;
					}
					break;				

				case 'i': // image, line format: "\iNN"
					Image image = images[Integer.parseInt(line.substring(2, 4))];
					newY = image.getHeight() + lineSpacing;
					if (y + newY > height)
					{
						inc = 1;
					}
					else
					{
						y += newY;
					}
					break;

				case 'p': // forced page break
					newY = 0;
					if (y > 0)
					{
						inc = 1;
					}
					break;

				default: 
					newY = 0; // other tags take no height
					break;
			}

			if (inc == 1 || i == lcount - 1)
			{
				if (y > maxPageHeight)
					maxPageHeight = y;
			}

			if (inc == 1)
			{
				y = newY;
				inc = 0;
				pageBreaks[pageCount++] = i;
				
				while (i < lines.length)
				{
					String cprev = lines[i];
					if (cprev.compareTo("\\N") == 0 || cprev.compareTo(" ") == 0)
					{
						String[] lines2 = new String[lines.length - 1];
						for (int p = 0; p != i; p++)
						{
							lines2[p] = lines[p];
						}

						for (int p = i + 1; p != lines.length; p++)
						{
							lines2[p - 1] = lines[p];
						}

						lines = lines2;
						lcount--;

						if (i >= lcount)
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
			totalHeight += newY;
		}
		pageBreaks[pageCount] = lcount;
	}

	public final boolean changePage(int key)
	{
		switch(key)
		{
			case 2: // next page
				if (currentPage < pageCount) // pageCount is the index of the last page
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
