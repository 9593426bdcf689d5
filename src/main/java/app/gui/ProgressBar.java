/*
 * A horizontal progress bar with a label. The filled length is value/max of the inner width. The
 * setters store the number and repaint, and key presses are only passed on to the parent.
 */
package app.gui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ProgressBar
	extends Control
{
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private String label = "";
	private long max = 100;
	private long value = 0;

	public
	ProgressBar(Window display, String label)
	{
		super(display);
		this.label = label.toString();
	}

	protected final void
	layout(int pw, int ph)
	{
		width = pw;
		// The label line and a 4 px gap come first, then 20 px that hold the 16 px frame.
		height = font.getHeight() + 4 + 20;

		sized = true;
	}

	protected final void
	paint(Graphics g, boolean focus)
	{
		if (!sized) return;

		g.setColor(Theme.accentColor);
		if (focus)
		{
			g.setFont(font);
			g.drawString(label, left + 4, top + 2, Graphics.TOP | Graphics.LEFT);
		}

		Drawing.drawFrame(g, Theme.listItemImage, left + 2, top + font.getHeight() + 4, width - 4, 16);
		// The fill scales value over max onto the inner width. For example, width 240, value 50
		// and max 100 give 50*234/100 = 117 px; a max of 0 (no length) gives no fill.
		long size = max == 0 ? 0 : value * (width - 6) / max;
		int p = left + 3;
		while (size > 0)
		{
			// The fill is drawn in slices of at most 96 px, so 117 px becomes 96 then 21. Each
			// slice copies two 8 px rows of the pressed image, at source rows 0 and 16, stacked
			// into a 16 px bar.
			int blockSize = (int)(size > 96 ? 96 : size);
			g.drawRegion(Theme.pressedImage, 0, 0, blockSize, 8, Sprite.TRANS_NONE, p, top + font.getHeight() + 4, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Theme.pressedImage, 0, 16, blockSize, 8, Sprite.TRANS_NONE, p, top + font.getHeight() + 12, Graphics.TOP | Graphics.LEFT);
			size -= blockSize;
			p += blockSize;
		}
	}

	protected final boolean
	handleKey(int keyCode)
	{
		if (display != null)
		{
			if (display.dispatchKey(keyCode)) return true;
		}

		return false;
	}

	public final void
	setMax(long max)
	{
		this.max = max;
		repaint();
	}

	public final void
	setValue(long value)
	{
		this.value = value;
		repaint();
	}

	public final long
	getValue()
	{
		return value;
	}
}
