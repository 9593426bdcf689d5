/*
 * A labelled two-state box that draws one of two theme images for its state. It flips on touch or
 * on a confirm key unless an attached ToggleListener refuses. Layout and paint share the inherited
 * lock. Changes to the state or label refresh the display only while the control is visible.
 */
package app.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CheckBox
	extends Control
{
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private String label = "";
	private boolean checked = false;

	private ToggleListener listener;

	public
	CheckBox(Window display, String label)
	{
		super(display);

		this.label = label.toString();
	}

	protected final void
	layout(int pw, int ph)
	{
		synchronized (lock)
		{
			width = pw;
			// The box is always at least 20 px tall and grows only when the font exceeds 16 px; an
			// 18 px font gives 22.
			height = (font.getHeight() > 16 ? font.getHeight() + 4 : 20);

			sized = true;
		}
	}

	protected final void
	paint(Graphics g, boolean focused)
	{
		synchronized (lock)
		{
			if (!sized) return;

			// The clip keeps the label inside the padded width, so long labels are cut off.
			g.clipRect(left + padding, top, width - 2 * padding, height);

			g.setColor(Theme.selectionColor);
			g.setFont(font);
			// The label starts 23 px in, right of the state image drawn at 5 px. Both are
			// bottom-aligned 3 px above the lower edge.
			g.drawString(label, left + 23, top + height - 3, Graphics.BOTTOM | Graphics.LEFT);
			if (checked) g.drawImage(Theme.arrowUpImage, left + 5, top + height - 3, Graphics.BOTTOM | Graphics.LEFT);
			else g.drawImage(Theme.arrowDownImage, left + 5, top + height - 3, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	protected final void
	handlePress(int touchX, int touchY)
	{
		if (listener == null || listener.allowToggle(this)) setChecked(!checked);
	}

	protected final boolean
	handleKey(int keyCode)
	{
		if (display != null)
		{
			// The parent sees every key first; only keys it does not consume can toggle the box.
			if (display.dispatchKey(keyCode)) return true;
		}

		// Select, enter and '5' keys toggle the box
		if (keyCode == -5 || keyCode == -42 || keyCode == 13 || keyCode == 10 || keyCode == Canvas.KEY_NUM5)
		{
			if (listener == null || listener.allowToggle(this)) setChecked(!checked);

			return true;
		}

		return false;
	}

	public final void
	setListener(ToggleListener tl)
	{
		listener = tl;
	}

	public final boolean
	isChecked()
	{
		return checked;
	}

	public final void
	setChecked(boolean checked)
	{
		this.checked = checked;

		if (visible) app.gui.Display.refresh();
	}

	public final String
	getLabel()
	{
		return label;
	}

	public final void
	setLabel(String label)
	{
		this.label = label.toString();

		if (visible) app.gui.Display.refresh();
	}
}
