import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

	public final int lineHeight, spaceWidth;
	public int charSpacing;
	private Image fontImage;
	private Image[] charImages;
	private int type;
	private short[] charX, charY;
	private byte[] charWidths, charOffsetsY;
	private int[][] charIndex = new int[ 16 ][];
	private static int ALIGNMASK = Graphics.HCENTER | Graphics.VCENTER | Graphics.RIGHT | Graphics.BOTTOM;

	/**
	 * Loads a bitmap font from a resource. Type 0 fonts keep all glyphs in one image, type 1 fonts use one image
	 * per glyph.
	 * @param path Resource path of the font.
	 * @param charSpacingParam Extra width to add to the end of each character.
	 */
	public BitmapFont(String path, int charSpacingParam)
	{
		charSpacing = charSpacingParam;

		try
		{
			System.gc();
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));

			// read in the header
			type = in.read();

			int columns = 0;

			if (type == 0)
			{
				columns = in.readByte();
			}

			int charWidthAndSpacing = in.readByte();
			lineHeight = in.readByte();

			spaceWidth = charWidthAndSpacing >> 1;

			String chars = in.readUTF();
			char[] charArray = chars.toCharArray();
			final int len = charArray.length;

			if (type == 0)
			{
				// render out the x and y position of each character
				charX = new short[len];
				charY = new short[len];
			}

			int[] numEntries = new int[ 16 ];

			for (int i = 0; i < len; i++)
			{
				char c = charArray[ i ];
				numEntries[ c & 0xF ]++; // hash bucket of the character
			}
			int[] indexedChars;
			for (int i = 16; --i >= 0;)
			{
				charIndex[ i ] = new int[ numEntries[ i ] << 1 ];
			}

			int[] filled = new int[ 16 ];
			for (int i = 0; i < len; i++)
			{
				char c = charArray[ i ];
				if (type == 0)
				{
					charX[ i ] = (short)((i % columns) * charWidthAndSpacing);
					charY[ i ] = (short)((i / columns) * lineHeight);
				}

				final int bucketPosition = c & 0xF;     // hash bucket of the character
				indexedChars = charIndex[ bucketPosition ];
				indexedChars[ filled[ bucketPosition ] ] = c;
				indexedChars[ filled[ bucketPosition ] + 1 ] = i;
				filled[ bucketPosition ] += 2;
			}

			charWidths = new byte[ len ];
			in.readFully(charWidths);

			if (type == 1)
			{
				charOffsetsY = new byte[ len ];
				in.readFully(charOffsetsY);
			}           

			byte[] srcImg;
			
			switch (type)
			{
				case 0:
					srcImg = new byte[ in.readInt() ];
					in.readFully( srcImg );

					fontImage = Image.createImage(srcImg, 0, srcImg.length);
					break;

				case 1:
					charImages = new Image[len];
					for (int i = 0; i < len; i++)
					{
						srcImg = new byte[ in.readInt() ];
						in.readFully( srcImg );

						charImages[ i ] = Image.createImage( srcImg, 0, srcImg.length );
					}
					break;
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
		System.gc();
	}

	/**
	 * Splits a string up into lines so that each line is no larger than the given width using the font.
	 * @param textParam The string that will be split into lines.
	 * @param wrapWidth The width that each line must not exceed.
	 * @return The String[] object of the string that has been split up into lines.
	 */
	public final String[] wrap(String textParam, int wrapWidth)
	{
		String[] lineArray = new String[10];
		int lines = 0, lineCapacity = 10;

		final char[] text = textParam.toCharArray();
		int pos = 0, lineWidth = 0, lineStart = 0, wordWidth = 0, lineEnd = 0;
		boolean escape = false, forced = false;
		
		int appendNewline = 0;
		boolean finished = false;

		while (!finished)
		{
			if (pos == text.length)
			{
				lineEnd = pos;
				finished = true;
				// nothing is left to emit when the line start lies past the end
				if (lineStart <= pos)
				{
					appendNewline = 1;
				}
			}
			else
			{
				char c = text[pos];
				if (escape)
				{
					if (c == 'n')
					{
						lineStart = pos + 1;
					}
					else
					{
						appendNewline = 1;
						forced = true;
						
						if (c == 'l')
						{
							lineStart = pos - 1;
							lineEnd = pos + 1;
						}
						else
						{
							if (c == 'i' || c == 'g')
							{
								lineEnd = (pos + 3);
								lineStart = pos - 1;								
							}
							else
							{
								lineEnd = (pos + 1);
								lineStart = pos - 1;
							}
						}	
						wordWidth = 0;
					}	
					escape = false;				
				}
				else if (c == '\n')
				{
					appendNewline = 1;
					lineEnd = pos;
					wordWidth = 0;
				}
				else if (c == '\\')
				{
					escape = true;
					// force new lines for line headers so we can use them for line alignments etc
					if (lineStart < pos || pos + 1 < text.length && text[pos + 1] == 'n')
					{
						appendNewline = 1;
						lineEnd = pos;
						wordWidth = 0;
					}					
				}
				else if (c == ' ')
				{
					lineWidth += spaceWidth;
					lineEnd = pos;
					wordWidth = 0;
				}
				else
				{
					final int charWidth = charWidth(c) + charSpacing;
					wordWidth += charWidth;
					if ((lineWidth += charWidth) > wrapWidth)
					{
						appendNewline = 1;
					}
				}
			}
			if (appendNewline != 0)
			{
				if (lines >= lineCapacity)
				{
					lineCapacity += 5;
					final String[] grown = new String[lineCapacity];
					for (int i = lineArray.length; --i >= 0;)
					{
						grown[i] = lineArray[i];
					}
					lineArray = grown;
				}

				boolean noBreakPoint = lineEnd <= lineStart;

				if (noBreakPoint)
				{
					lineEnd = pos;
				}
				
				lineArray[lines] = new String(text, lineStart, lineEnd - lineStart);
				

				// no break point in this line or a forced break: the next line starts right here
				if (noBreakPoint || (forced == true))
				{
					lineWidth = 0;
					lineStart = lineEnd;
				}
				else
				{
					lineStart = lineEnd + 1;
					lineWidth = wordWidth;
				} 
				
				appendNewline = 0;
				forced = false;
				lines++;

			}
			pos++;
		}
		final String[] result = new String[lines];
		for (int i = lines; --i >= 0;)
		{
			result[i] = lineArray[i];
		}
		return result;
	}

	/**
	 * Computes the width of the string being used that is only one line. Use wrap(String, int) to check the size of
	 * multiple lines.
	 * @param text A single line String.
	 * @return The width of the string using the font.
	 */
	public final int stringWidth(String text)
	{
		return charsWidth(text.toCharArray(), 0, text.length());
	}

	/**
	 * An extension of the stringWidth(String) method that counts characters of a single line from the start.
	 * @param text A single line String.
	 * @param start The first character to be counted.
	 * @param length How many characters to count, going up.
	 */
	private int charsWidth(char[] text, int start, int length)
	{
		int width = 0;

		for (int i = length; --i >= 0;)
		{
			char c = text[start];
			width += charWidth(c);

			if ((c != ' ') && (i != 0))
			{
				width += charSpacing;
			}
			start++;
		}
		return width;
	}

	private int charWidth(char c)
	{
		if (c == ' ')
		{
			return spaceWidth;
		}
		else
		{
			final int i = findCharIndex(c);

			if (i == -1)
			{
				return 0;
			}
			else
			{
				return charWidths[i];
			}
		}
	}

	private int findCharIndex(int c)
	{
		int index = -1;
		final int[] bucket = charIndex[ c & 0xF ];
		for (int i = bucket.length - 2; i >= 0; i -= 2)
		{
			if (bucket[i] == c)
			{
				index = bucket[ i + 1 ];
				break;
			}
		}
		return index;
	}

    public final void drawString(Graphics g, String text, int x, int y, int alignmentParam)
    {
        drawAlignedChars(g, text.toCharArray(), x, y, alignmentParam);
    }

    public final boolean drawPartialString(Graphics g, String text, int x, int y, int alignment, int numChars)
    {
        final int strLen = text.length();

        int requestedChars = numChars;
        if (numChars > strLen)
        {
            numChars = strLen;
        }

        final char[] chars = new char[numChars];
        text.getChars(0, numChars, chars, 0);

        drawAlignedChars(g, chars, x, y, alignment);
        return (requestedChars >= strLen);
    }

    private void drawAlignedChars(Graphics g, char[] chars, int x, int y, int alignment)
    {
        if ((alignment & ALIGNMASK) > 0)
        {
            final int alignWidth = charsWidth(chars, 0, chars.length);

            if ((alignment & Graphics.RIGHT) > 0)
            {
                x -= alignWidth;
            }
            else if ((alignment & Graphics.HCENTER) > 0)
            {
                x -= alignWidth / 2;
            }

            if ((alignment & Graphics.BOTTOM) > 0)
            {
                y -= lineHeight;
            }
            else if ((alignment & Graphics.VCENTER) > 0)
            {
                y -= lineHeight / 2;
            }
        }
        drawCharsAt(g, chars, x, y);
    }

    private void drawCharsAt(Graphics g, char[] chars, int x, int y)
    {
        final int len = chars.length;
        char c;
        int clipX, clipY, clipWidth, clipHeight, index;
        int width;
        switch (type)
        {
            case 0:
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();

                g.setClip(clipX, clipY, clipWidth, clipHeight);
                for (int i = 0; i < len; i++)
                {
                    c = chars[i];
                    if (c == ' ')
                    {
                        x += spaceWidth;
                    }
                    else
                    {
                        index = findCharIndex(c);

                        if (index != -1)
                        {
                            width = charWidths[index];
                            g.clipRect(x, y, width, lineHeight);
                            g.drawImage(fontImage, x - charX[index], y - charY[index], Graphics.TOP | Graphics.LEFT);
                            g.setClip(clipX, clipY, clipWidth, clipHeight);
                            x += width + charSpacing;
                        }
                    }
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                break;

            case 1:
                for (int i = 0; i < len; i++)
                {
                    c = chars[i];

                    if (c == ' ')
                    {
                        x += spaceWidth;
                    }
                    else
                    {
                        index = findCharIndex(c);

                        if (index != -1)
                        {
                            width = charWidths[index];
                            g.drawImage(charImages[index], x, y + charOffsetsY[index], Graphics.TOP | Graphics.LEFT);
                            x += width + charSpacing;
                        }
                    }
                }
                break;
        }
    }
}
