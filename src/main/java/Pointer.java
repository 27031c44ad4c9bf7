import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Pointer
{
	// constructor
	public Pointer(int c, int r, boolean b)
	{
		column = (byte)c;
		row = (byte)r;
		visible = b;
	}

	// constructor
	// default visible = false
	public Pointer(int c, int r)
	{
		column = (byte)c;
		row = (byte)r;
		visible = false;
	}

	// constructor
	// default column = -1, row = -1
	public Pointer()
	{
		column = -1;
		row = -1;
		visible = false;
	}

	public final boolean render(Graphics g, int x, int y, boolean forceDraw)
	{
		return drawCell(g, x, y, forceDraw);
	}

	// render() private helper
	private boolean drawCell(Graphics g, int x, int y, boolean forceDraw)
	{
		int suitImageX = x + 10;
		
		if (forceDraw || visible)
		{
			g.drawImage(PokerCanvas.cellImage, x, y, Graphics.TOP | Graphics.LEFT);

			int imgSet = 0;

			if (column >= 2)
			{
				imgSet = 1;
			}

			int numberX = 3;

			if (row == 8)
			{
				 numberX = 2;
			}

			g.drawImage(PokerCanvas.pointerImages[imgSet][row], x + numberX, y + 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(PokerCanvas.suitImages[column],suitImageX, y + 15, Graphics.VCENTER | Graphics.HCENTER);
		}

		return (forceDraw || visible);
	}

	// save() - save to stream
	public final void save(DataOutputStream out)
	{
		try
		{
			out.writeByte(column);
			out.writeByte(row);
		}
		catch (Exception ignore)
		{}
	}

	// load() - load from stream
	public final void load(DataInputStream in)
	{
		visible = true;
		try
		{
			column = (byte)in.readByte();
			row = (byte)in.readByte();
		}
		catch (Exception ignore)
		{}
	}

	public byte column;
	public byte row;
	public boolean visible;
}
