/*
 * The soft-key bar at the bottom of the screen.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Resources;

/**
 * The soft-key bar is as tall as font 2 plus 4 pixels and is painted as a header-coloured gradient
 * across the whole display width.
 */
public final class CommandBar extends Component
{
	public CommandBar()
	{
		super("commandbar", null);
		height = Resources.getInstance().getFontHeight(2) + 4;
	}

	protected void paint(Graphics g)
	{
		Resources res = Resources.getInstance();
		// y comes from the display height, not from contentY, so the bar always sits on the bottom
		// edge.
		int y = Display.getHeight() - height;
		Resources.fillGradient(g, 0, y, Display.getWidth(), height, res.getColor(Resources.HEADER_TOP), res.getColor(Resources.HEADER_BOTTOM));
	}
}
