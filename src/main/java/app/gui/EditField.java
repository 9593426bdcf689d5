/*
 * A labelled line of text; fire opens a text box to change it.
 */
package app.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class EditField
	extends Control
{
	private final String label;
	private String text;
	private final int constraints;

	public EditField(Window display, String label, String text, int constraints)
	{
		super(display);
		this.label = label;
		this.text = text == null ? "" : text;
		this.constraints = constraints;
	}

	protected void layout(int w, int h)
	{
		width = w;
		// One font line for the label and one for the input box, plus 8 pixels; a font height of
		// 14 gives 36.
		height = 2 * Window.font.getHeight() + 8;
		sized = true;
	}

	protected void paint(Graphics g, boolean focused)
	{
		int fh = Window.font.getHeight();
		g.setFont(Window.font);
		g.setColor(Theme.accentColor);
		g.drawString(Lang.get(label), left + 4, top + 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(Theme.inputColor);
		g.fillRect(left + 4, top + fh + 3, width - 8, fh + 2);
		Drawing.drawFrame(g, Theme.dropdownImage, left + 4, top + fh + 3, width - 8, fh + 2);
		g.setColor(Theme.textColor);
		String shown = text;
		// Shows at most eight asterisks, so "abc" gives "***" and any text of eight or more
		// characters shows "********".
		if ((constraints & TextField.PASSWORD) != 0) shown = "********".substring(0, Math.min(8, text.length()));
		g.drawString(shown, left + 7, top + fh + 4, Graphics.TOP | Graphics.LEFT);
	}

	protected boolean handleKey(int k)
	{
		// The window gets the key first, and only keys it leaves alone reach the fire check below.
		if (display.dispatchKey(k)) return true;
		if (k == -5 || k == 10 || k == 13)
		{
			// Cancel leaves the text unchanged; on OK, Drawing.editText hands the new text back
			// through setText.
			Drawing.editText(this, 0, label, text, constraints);
			return true;
		}
		return false;
	}

	protected void handlePress(int x, int y)
	{
		Drawing.editText(this, 0, label, text, constraints);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		// Null is not replaced here, unlike in the constructor.
		this.text = text;
		repaint();
	}
}
