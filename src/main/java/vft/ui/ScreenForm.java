/*
 * A form of the screen manager: a title bar over its content, scrolled so that the focused
 * component stays in view. A form with no content shows its splash.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Resources;

public class ScreenForm extends Screen
{
	private final int id;
	private final String title;
	private final Container content;
	private int offset;
	private Component focusItem;

	public ScreenForm(int id, String title, Container content, SplashScreen splash)
	{
		super(splash);
		this.id = id;
		this.title = title;
		this.content = content;
	}

	public Container getContent()
	{
		return content;
	}

	/** The component that takes the focus when the form is shown. */
	public void setFocusItem(Component c)
	{
		focusItem = c;
	}

	public Component getFocusItem()
	{
		return focusItem;
	}

	private int titleHeight()
	{
		return Resources.getInstance().getFontHeight(1) + 6;
	}

	public void applyLayout()
	{
		content.setWidth(0);
		content.setHeight(titleHeight());
		content.setContentWidth(Display.getWidth());
	}

	/** Scrolls so that c (a component of the content) is in view. */
	void show(Component c, int viewHeight)
	{
		int top = 0;
		for (Component p = c; p != null && p != content; p = p.getOwner())
			top += p.contentY;
		int view = viewHeight - titleHeight();
		if (top - offset + c.height > view)
			offset = top + c.height - view;
		if (top < offset)
			offset = top;
		if (offset < 0)
			offset = 0;
	}

	int getOffset()
	{
		return offset;
	}

	void paint(Graphics g)
	{
		if (getContent().getItems().isEmpty())
		{
			super.paint(g);
			return;
		}
		int w = Display.getWidth();
		Resources res = Resources.getInstance();
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, Display.getHeight());
		g.translate(0, -offset);
		content.paint(g);
		g.translate(0, offset);
		Resources.fillGradient(g, 0, 0, w, titleHeight(), res.getColor(Resources.HEADER_TOP), res.getColor(Resources.HEADER_BOTTOM));
		res.setColor(0xffffff);
		res.drawString(g, res.getText(title), 4, 3, false, false, 1);
	}
}
