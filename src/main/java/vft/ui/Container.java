/*
 * A styled box of child components, laid out from the top, scrolled to keep a point in view, with
 * its own colour set. Its height follows its content (minHeight), at most maxHeight when one is set
 * by a subclass. Events of the components whose form it is go on to its own form.
 */
package vft.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Container extends StyledWidget
{
	protected boolean cyclic = true;
	protected int minHeight;
	protected int padding;
	/** True while the content is scrolled away from the top. */
	protected boolean scrolled;
	private int[] colors = {0xffffff, 0xffffff, 0xffffff, 0, 0, 0, 0};

	public Container(String id, EventListener owner, MainScreen dispatcher)
	{
		super(id, owner);
		setStyle(11);
		this.dispatcher = dispatcher;
	}

	/** Background top, middle, bottom, text, border, shadow and highlight colours. */
	public void setColors(int top, int middle, int bottom, int text, int border, int shadow, int highlight)
	{
		colors = new int[] {top, middle, bottom, text, border, shadow, highlight};
	}

	public void setCyclic(boolean cyclic)
	{
		this.cyclic = cyclic;
	}

	public void removeItems()
	{
		Vector items = getItems();
		while (!items.isEmpty())
			removeChild((Component) items.lastElement());
	}

	/** Scrolls so that y (in content coordinates) lies in the middle of the view, where possible. */
	public void scrollTo(int y)
	{
		int max = scrollHeight - contentHeight;
		int off = y - (contentHeight >> 1);
		if (off > max)
			off = max;
		if (off < 0)
			off = 0;
		scrollOffset = off;
		scrolled = off != 0;
	}

	public boolean contains(int x, int y)
	{
		return x >= contentX && x < contentX + width && y >= contentY && y < contentY + height;
	}

	public void setContentWidth(int contentWidth)
	{
		super.setContentWidth(contentWidth);
		fit();
	}

	public void relayout()
	{
		fit();
	}

	/** Lays the contents out and takes the height they need. */
	private void fit()
	{
		layoutContents();
		height = minHeight;
		updateSize();
	}

	/** Lays out the children and works out the height they need. */
	public void layoutContents()
	{
		layoutChildren();
		adjustHeight();
	}

	/** minHeight becomes the content height plus the padding. */
	protected void adjustHeight()
	{
		minHeight = scrollHeight + 2 * paddingY + 2 * padding;
	}

	/** A tap inside the box; true lets it go on to the child under it. */
	public boolean onClick(int x, int y)
	{
		return true;
	}

	public void pointerEvent(int x, int y, int type)
	{
		if (type != 3 || onClick(x, y))
			super.pointerEvent(x, y, type);
	}

	public void paint(Graphics g)
	{
		if (colors[0] != colors[2] || colors[0] != 0xffffff)
		{
			com.ralnerex.messenger.Resources.fillGradient(g, contentX, contentY, width, height, colors[0], colors[2]);
			if (colors[4] != 0)
			{
				g.setColor(colors[4]);
				g.drawRect(contentX, contentY, width - 1, height - 1);
			}
		}
		super.paint(g);
	}

	/** Events of the components whose form this container is go on to its own form. */
	public void handleEvent(Event e)
	{
		if (form != null)
			form.handleEvent(e);
	}
}
