/*
 * A playing card described by suit and rank bytes plus a visibility flag; the no-argument
 * constructor uses -1 for both. drawCard() draws the cell image, a rank image and a suit image,
 * but only when forced or visible. save() and load() move suit and rank as two bytes in that
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Pointer
{
	// constructor
	public Pointer(int suitIndex, int rankIndex, boolean isVisible)
	{
		suit = (byte)suitIndex;
		rank = (byte)rankIndex;
		visible = isVisible;
	}

	// constructor
	// default visible = false
	public Pointer(int suitIndex, int rankIndex)
	{
		suit = (byte)suitIndex;
		rank = (byte)rankIndex;
		visible = false;
	}

	// constructor
	// default suit = -1, rank = -1
	public Pointer()
	{
		suit = -1;
		rank = -1;
		visible = false;
	}

	public final boolean render(Graphics g, int x, int y, boolean forceDraw)
	{
		return drawCard(g, x, y, forceDraw);
	}

	// render() private helper
	private boolean drawCard(Graphics g, int x, int y, boolean forceDraw)
	{
		int suitImageX = x + 10;
		
		if (forceDraw || visible)
		{
			g.drawImage(PokerCanvas.cellImage, x, y, Graphics.TOP | Graphics.LEFT);

			int imgSet = 0;

			// Suits 2 and above take their rank images from the second set.
			if (suit >= 2)
			{
				imgSet = 1;
			}

			int numberX = 3;

			// Rank 8 is drawn one pixel further left than the others.
			if (rank == 8)
			{
				 numberX = 2;
			}

			g.drawImage(PokerCanvas.pointerImages[imgSet][rank], x + numberX, y + 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(PokerCanvas.suitImages[suit],suitImageX, y + 15, Graphics.VCENTER | Graphics.HCENTER);
		}

		// Tells the caller whether anything was drawn.
		return (forceDraw || visible);
	}

	// save() - save to stream
	public final void save(DataOutputStream out)
	{
		try
		{
			out.writeByte(suit);
			out.writeByte(rank);
		}
		catch (Exception ignore)
		{}
	}

	// load() - load from stream
	public final void load(DataInputStream in)
	{
		// The card is marked visible before reading, so it stays visible even if the read fails.
		visible = true;
		try
		{
			suit = in.readByte();
			rank = in.readByte();
		}
		catch (Exception ignore)
		{}
	}

	public byte suit;
	public byte rank;
	public boolean visible;
}
