/*
 * A screen on the app's canvas: a title bar, a body and the soft-key bar. The body holds either
 * controls laid out top to bottom (one has the focus) or a list of rows (one is selected). The
 * left soft key runs the window's only command or opens the menu of its commands; the right soft
 * key goes back. Command names and the title are language keys, looked up when painted.
 */
package app.gui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Window
{
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * The header uses the soft-key bar's font, so the title and the soft-key labels match.
	 */
	static final Font bold = SoftKeys.font;

	/** The body's size, set by relayout. */
	public int width, height;
	protected String title;
	protected final Vector controls = new Vector();
	/**
	 * -1 means no control has the focus; add() sets 0 when the first control arrives.
	 */
	protected int focus = -1;
	/** List rows, or null for a window of controls. */
	protected Vector items;
	protected int selected = -1;
	/**
	 * first is the index of the top list row shown; scrollY is how many pixels the controls are
	 * shifted up.
	 */
	private int first, scrollY;
	protected final Vector commands = new Vector();
	/**
	 * Set to null, the right soft key shows no label even when back is set.
	 */
	protected String backLabel = "cmdBack";
	/** The window the right soft key goes back to. */
	public Window back;
	private boolean menuOpen;
	private int menuIndex;
	private Control pressed;

	public Window(String title)
	{
		this.title = title;
	}

	public void add(Control c)
	{
		c.visible = true;
		controls.addElement(c);
		if (focus < 0) focus = 0;
		relayout();
	}

	public void remove(Control c)
	{
		c.visible = false;
		controls.removeElement(c);
		// Removing the last control moves the focus to the new last one, or to -1 when none are
		// left.
		if (focus >= controls.size()) focus = controls.size() - 1;
		relayout();
		repaint();
	}

	public Control getFocused()
	{
		return focus >= 0 && focus < controls.size() ? (Control)controls.elementAt(focus) : null;
	}

	protected int rowHeight()
	{
		return font.getHeight() + 4;
	}

	protected int headerHeight()
	{
		return bold.getHeight() + 4;
	}

	/** Sizes the body and places the controls, scrolled so that the focused one shows. */
	public void relayout()
	{
		// Controls added before Drawing.canvas exists are laid out later, on the next call.
		if (Drawing.canvas == null) return;
		int top = headerHeight();
		width = Drawing.canvas.getWidth();
		height = Drawing.canvas.getHeight() - top - SoftKeys.height();
		int y = 0, fy = 0, fh = 0;
		for (int i = 0; i < controls.size(); ++i)
		{
			Control c = (Control)controls.elementAt(i);
			c.layout(width, height);
			if (i == focus) { fy = y; fh = c.height; }
			y += c.height;
		}
		// Example: body height 100, focused control at 120 and 20 tall, scrollY 0, so scrollY
		// becomes 40 and its bottom sits at the body's bottom; the next check runs second, so a
		// control taller than the body shows its top.
		if (fy + fh - scrollY > height) scrollY = fy + fh - height;
		if (fy < scrollY) scrollY = fy;
		// Positions are canvas coordinates: the body starts under the header, shifted up by
		// scrollY.
		y = top - scrollY;
		for (int i = 0; i < controls.size(); ++i)
		{
			Control c = (Control)controls.elementAt(i);
			c.setPosition(0, y);
			y += c.height;
		}
	}

	public void repaint()
	{
		if (Drawing.getCurrent() == this) Display.refresh();
	}

	void paint(Graphics g)
	{
		int w = Drawing.canvas.getWidth(), top = headerHeight();
		g.setClip(0, 0, w, Drawing.canvas.getHeight());
		g.setColor(Theme.panelColor);
		g.fillRect(0, 0, w, Drawing.canvas.getHeight());
		Drawing.drawFrame(g, Theme.backgroundImage, 0, top, w, height);
		paintHeader(g, w, top);
		// Left label: Select while the menu is open, else the only command's name, Menu for
		// several, nothing for none; right label: Cancel while the menu is open, else backLabel
		// only when there is a window to go back to.
		Control.softKeys.draw(g, menuOpen ? Lang.get("shGUICmdSelect") : commands.size() == 1 ? Lang.get((String)commands.elementAt(0)) : commands.size() > 1 ? Lang.get("cmdMenu") : null,
			menuOpen ? Lang.get("shGUICmdCancel") : backLabel != null && back != null ? Lang.get(backLabel) : null);
		g.setClip(0, top, w, height);
		if (items != null) paintItems(g, top);
		for (int i = 0; i < controls.size(); ++i)
		{
			Control c = (Control)controls.elementAt(i);
			// The clip is set again for each control because a control's paint may change it.
			g.setClip(0, top, w, height);
			if (i == focus)
			{
				g.setColor(Theme.hoverColor);
				g.fillRect(c.left, c.top, c.width, c.height);
			}
			c.paint(g, i == focus);
		}
		g.setClip(0, 0, w, Drawing.canvas.getHeight());
		if (menuOpen)
		{
			// The menu sits at the bottom of the body, two thirds of the width, with 2 pixels of
			// padding above and below; 3 commands with 16-pixel rows make it 52 pixels tall.
			int rh = rowHeight(), mh = commands.size() * rh + 4, my = top + height - mh;
			g.setColor(Theme.menuBackColor);
			g.fillRect(0, my, w * 2 / 3, mh);
			g.setFont(font);
			for (int i = 0; i < commands.size(); ++i)
			{
				if (i == menuIndex) { g.setColor(Theme.pressedColor); g.fillRect(2, my + 2 + i * rh, w * 2 / 3 - 4, rh); }
				g.setColor(Theme.menuTextColor);
				g.drawString(Lang.get((String)commands.elementAt(i)), 6, my + 4 + i * rh, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	protected void paintHeader(Graphics g, int w, int h)
	{
		g.setColor(Theme.headerColor);
		g.fillRect(0, 0, w, h);
		g.setColor(Theme.menuTextColor);
		g.setFont(bold);
		g.drawString(Lang.get(title), 3, 2, Graphics.TOP | Graphics.LEFT);
	}

	private void paintItems(Graphics g, int top)
	{
		Vector rows = items;
		// n is the number of whole rows that fit; first moves just enough to keep the selected row
		// in view (height 100, rows 16 gives n 6, so selected 8 makes first 3); one more row is
		// painted, cut off by the clip.
		int rh = rowHeight(), n = height / rh;
		if (selected >= 0 && selected < first) first = selected;
		if (selected >= first + n) first = selected - n + 1;
		g.setFont(font);
		for (int i = first, y = top; i < rows.size() && i < first + n + 1; ++i, y += rh)
		{
			if (i == selected) Drawing.drawSelection(g, 0, y, width, rh);
			paintItem(g, rows.elementAt(i), y, rh);
		}
	}

	protected void paintItem(Graphics g, Object item, int y, int h)
	{
		g.setColor(Theme.textColor);
		g.drawString(item.toString(), 4, y + 2, Graphics.TOP | Graphics.LEFT);
	}

	void keyPressed(int k)
	{
		if (menuOpen)
		{
			// While the menu is open it takes every key: -1 and -2 move the highlight, -6 (the
			// left soft key, as SoftKeys.keyAt reports it), -5, 10 and 13 run the highlighted
			// command, and -7 (the right soft key) closes it.
			if (k == -1 && menuIndex > 0) menuIndex--;
			else if (k == -2 && menuIndex < commands.size() - 1) menuIndex++;
			else if (k == -6 || k == -5 || k == 10 || k == 13) { menuOpen = false; commandAction((String)commands.elementAt(menuIndex)); }
			else if (k == -7) menuOpen = false;
			Display.refresh();
			return;
		}
		Control c = getFocused();
		// The focused control gets each key first; only keys it does not take reach the window.
		if (c == null || !c.processKey(k)) dispatchKey(k);
		Display.refresh();
	}

	/** The window's own keys: soft keys, moving the focus or selection, firing a row. */
	public boolean dispatchKey(int k)
	{
		switch (k)
		{
			case -6:
				if (commands.size() == 1) commandAction((String)commands.elementAt(0));
				else if (commands.size() > 1) { menuOpen = true; menuIndex = 0; }
				return commands.size() > 0;
			case -7:
				if (back == null) return false;
				goBack();
				return true;
			case -1:
			case -2:
				if (items != null)
				{
					int s = selected + (k == -1 ? -1 : 1);
					if (s >= 0 && s < items.size()) selected = s;
					// In a list the key is taken even at the first or last row, where the
					// selection stays; among controls, the ends return false.
					return true;
				}
				int f = focus + (k == -1 ? -1 : 1);
				if (f < 0 || f >= controls.size()) return false;
				setFocus(f);
				return true;
			case -5:
			case 10:
			case 13:
				if (items == null || selected < 0 || selected >= items.size()) return false;
				itemFired(selected);
				return true;
		}
		return false;
	}

	void setFocus(int f)
	{
		Control old = getFocused();
		focus = f;
		// The old control is told only when the focus really moved; f must index a control, as
		// getFocused() is dereferenced next.
		if (old != null && old != getFocused()) old.onActiveChanged(false);
		getFocused().onActiveChanged(true);
		relayout();
	}

	void pointerPressed(int x, int y)
	{
		int sk = SoftKeys.keyAt(x, y);
		if (menuOpen)
		{
			// my is where paint() draws the first menu row (the menu's top plus its 2-pixel
			// padding), so (y - my) / rh is the tapped row.
			int rh = rowHeight(), my = headerHeight() + height - commands.size() * rh - 2;
			int i = (y - my) / rh;
			// Any tap closes the menu: a tap on a row runs that command, a tap on the left soft
			// key keeps it open, and anything else cancels.
			menuOpen = false;
			if (sk == 0 && y >= my && i < commands.size()) commandAction((String)commands.elementAt(i));
			else if (sk == -6) menuOpen = true;
		} else if (sk != 0)
		{
			// Soft-key taps become key presses; keyPressed refreshes by itself, hence the return.
			keyPressed(sk);
			return;
		} else if (items != null)
		{
			// A tap on the selected row fires it; a tap on another row only selects it.
			int i = first + (y - headerHeight()) / rowHeight();
			if (i == selected) itemFired(i);
			else if (i >= 0 && i < items.size()) selected = i;
		} else
		{
			for (int i = 0; i < controls.size(); ++i)
			{
				Control c = (Control)controls.elementAt(i);
				if (y >= c.top && y < c.top + c.height)
				{
					if (i != focus) setFocus(i);
					// The pressed control keeps getting drags and the release even after the
					// pointer leaves it.
					pressed = c;
					c.pointerPressed(x, y);
					break;
				}
			}
		}
		Display.refresh();
	}

	void pointerDragged(int x, int y)
	{
		if (pressed != null) pressed.pointerDragged(x, y);
	}

	void pointerReleased(int x, int y)
	{
		if (pressed != null) pressed.handlePress(x, y);
		pressed = null;
		Display.refresh();
	}

	protected void goBack()
	{
		Drawing.show(back);
	}

	protected void commandAction(String command)
	{
	}

	protected void itemFired(int index)
	{
	}

	/** Text the user typed in the text box opened with Drawing.editText(this, tag, ...). */
	protected void textEntered(int tag, String text)
	{
	}
}
