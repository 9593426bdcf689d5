/*
 * The messenger's canvas: it paints the splash while there is one, else the screen manager, lays
 * the screen out again when the display size changes, and hands keys (with their game action) and
 * pointer events (1 press, 2 drag, 3 release) to the screen manager.
 */
package vft.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.MessengerManager;

final class AppCanvas extends Canvas
{
	volatile SplashScreen splash;

	protected void paint(Graphics g)
	{
		SplashScreen s = splash;
		if (s != null)
		{
			s.paint(g);
			return;
		}
		MainScreen m = screen();
		if (m != null)
			m.paint(g);
	}

	private MainScreen screen()
	{
		return MessengerManager.isInstanceCreated() ? MessengerManager.getInstance().getScreenManager() : null;
	}

	/** A new display size lays the shown screen out again. */
	protected void sizeChanged(int w, int h)
	{
		if (splash == null && screen() != null)
			MessengerManager.getInstance().refreshUi();
	}

	private int action(int keyCode)
	{
		try
		{
			return getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
			return 0;
		}
	}

	protected void keyPressed(int keyCode)
	{
		MainScreen m = splash == null ? screen() : null;
		if (m != null)
			m.keyPressed(keyCode, action(keyCode));
		repaint();
	}

	protected void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	protected void pointerPressed(int x, int y)
	{
		pointer(x, y, 1);
	}

	protected void pointerDragged(int x, int y)
	{
		pointer(x, y, 2);
	}

	protected void pointerReleased(int x, int y)
	{
		pointer(x, y, 3);
	}

	private void pointer(int x, int y, int type)
	{
		MainScreen m = splash == null ? screen() : null;
		if (m != null)
			m.pointerEvent(x, y, type);
		repaint();
	}
}
