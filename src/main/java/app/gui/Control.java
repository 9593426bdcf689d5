/*
 * The base of the controls a Window lays out top to bottom: origin (left, top), size, state, and
 * the key and pointer entries the window calls. The window sets the width through layout; the
 * control sets its own height there.
 */
package app.gui;

import javax.microedition.lcdui.Graphics;

public abstract class Control
{
	static final SoftKeys softKeys = new SoftKeys();

	protected final Object lock = new Object();
	/** The window that holds this control. */
	protected Window display;
	protected int left, top, width, height;
	protected int padding = 2, indent = 2;
	protected boolean sized, visible, enabled = true;
	protected String caption;
	/** A control that gets keys before this one, if any. */
	protected Control child;

	protected Control(Window display)
	{
		this.display = display;
	}

	protected void layout(int w, int h)
	{
		width = w;
		sized = true;
	}

	protected void setPosition(int x, int y)
	{
		left = x;
		top = y;
	}

	protected void onActiveChanged(boolean active)
	{
	}

	protected abstract void paint(Graphics g, boolean focused);

	protected abstract boolean handleKey(int keyCode);

	/** A tap on the control, told when the pointer is released. */
	protected void handlePress(int x, int y)
	{
	}

	protected void pointerPressed(int x, int y)
	{
	}

	protected void pointerDragged(int x, int y)
	{
	}

	public void repaint()
	{
		Display.refresh();
	}

	public boolean processKey(int keyCode)
	{
		return handleKey(keyCode);
	}
}
