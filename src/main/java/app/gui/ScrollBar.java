/*
 * A vertical scroll bar for content taller than its view. Dragging its thumb scrolls the owner.
 */
package app.gui;

import javax.microedition.lcdui.Graphics;

final class ScrollBar
{
	private final KeyHandler owner;
	private int x, y, length, viewHeight, contentHeight, offset, dragY;

	ScrollBar(KeyHandler owner)
	{
		this.owner = owner;
	}

	void setOffset(int offset)
	{
		this.offset = offset;
	}

	void setMetrics(int x, int y, int length, int viewHeight, int contentHeight, int offset)
	{
		this.x = x;
		this.y = y;
		this.length = length;
		this.viewHeight = viewHeight;
		this.contentHeight = contentHeight;
		this.offset = offset;
	}

	void paint(Graphics g)
	{
		if (contentHeight <= 0) return;
		g.setColor(Theme.trackColor);
		g.fillRect(x, y, 4, length);
		int thumb = Math.max(8, length * viewHeight / contentHeight);
		g.setColor(Theme.scrollColor);
		g.fillRect(x, y + (length - thumb) * -offset / Math.max(1, contentHeight - viewHeight), 4, thumb);
	}

	void startDrag(int y)
	{
		dragY = y;
	}

	/** Moving the thumb down shows content further down: the owner scrolls the other way. */
	void dragTo(int y)
	{
		int d = (y - dragY) * Math.max(1, contentHeight) / Math.max(1, length);
		dragY = y;
		owner.scrollBy(-d);
	}

	void endDrag(int y)
	{
		dragTo(y);
	}
}
