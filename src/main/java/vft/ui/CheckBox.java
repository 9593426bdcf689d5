/*
 * A check box with a label; FIRE or a tap toggles it and tells its form (event type 1).
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A check box whose one child is its label, shifted right of a square box that paint draws and
 * whose side follows the font height. FIRE (action 8) or a pointer release flips the checked state
 * through toggle, which tells the form event 1.
 */
public class CheckBox extends StyledWidget
{
	private final TextItem label;

	public CheckBox(String id, String label, EventListener form)
	{
		super(id, form);
		setStyle(3);
		setFocusable(true);
		hasScrollbar = false;
		this.label = new TextItem("", label, null);
		this.label.setStyle(0);
		addChild(this.label);
	}

	/** The panel the box belongs to (the invite form), which lists it itself. */
	public void setContainer(Panel panel)
	{
		panel.append(this);
		panel.getItems().removeElement(this);
	}

	public void setActive(boolean active)
	{
		super.setActive(active);
		label.setActive(active);
	}

	/**
	 * Returns false, marking the key as consumed, only for FIRE; any other key goes on.
	 */
	protected boolean handleKey(int keyCode, int action)
	{
		if (action == 8)
		{
			toggle();
			return false;
		}
		return true;
	}

	public void pointerEvent(int x, int y, int type)
	{
		// Only a release toggles, so one tap (press then release) flips the state once.
		if (type != 3)
			return;
		if (!isFocused() && dispatcher != null)
			dispatcher.requestFocus(this);
		toggle();
	}

	private void toggle()
	{
		setChecked(!isChecked());
		if (form != null)
			form.handleEvent(new Event(this, 1, null));
	}

	public void setContentWidth(int w)
	{
		super.setContentWidth(w);
		relayout();
	}

	public void relayout()
	{
		label.contentX = box() + 6;
		super.relayout();
		// The height is the taller of the label content and the box, plus padding; a font height
		// of 16 gives a 12-pixel box and puts the label at x 18.
		setPosition(Math.max(scrollHeight, box()) + 2 * paddingY + 2);
	}

	private int box()
	{
		return resources.getFontHeight(0) - 4;
	}

	protected void paint(Graphics g)
	{
		super.paint(g);
		int s = box();
		int x = contentX + paddingX + 2;
		int y = contentY + ((height - s) >> 1);
		g.setColor(0xffffff);
		g.fillRect(x, y, s, s);
		g.setColor(0x666666);
		g.drawRect(x, y, s, s);
		if (isChecked())
		{
			g.setColor(0);
			g.drawLine(x + 2, y + s / 2, x + s / 2, y + s - 2);
			g.drawLine(x + s / 2, y + s - 2, x + s - 2, y + 2);
		}
	}
}
