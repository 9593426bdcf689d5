/*
 * The app's full-screen canvas: paints the current Window under the overlays of Drawing (notes,
 * progress, ticker) and passes keys and pointer events on to them.
 */
package app.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Display
	extends Canvas
{
	Window current;
	/**
	 * Horizontal offset for the window only; Chat.buzz alternates it between 4 and -4 and then
	 * sets it back to 0, while overlays stay unshifted.
	 */
	int shakeX;

	Display()
	{
		setFullScreenMode(true);
	}

	public static void refresh()
	{
		if (Drawing.canvas != null) Drawing.canvas.repaint();
	}

	protected void paint(Graphics g)
	{
		Window w = current;
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(Theme.panelColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Until a theme is loaded, only the background and the overlays are painted.
		if (w != null && Drawing.ready)
		{
			g.translate(shakeX, 0);
			w.paint(g);
			g.translate(-shakeX, 0);
		}
		Drawing.paintOverlays(g, getWidth(), getHeight());
	}

	protected void keyPressed(int k)
	{
		// While a note or the busy box is up, it takes every key and the window gets none.
		if (Drawing.overlayKey(k)) { repaint(); return; }
		if (current != null) current.keyPressed(k);
	}

	protected void keyRepeated(int k)
	{
		// Only codes -1 and -2 repeat, so any other held key acts once.
		if (k == -1 || k == -2) keyPressed(k);
	}

	protected void pointerPressed(int x, int y)
	{
		// A tap becomes the soft key code at that point, so notes can be answered by touch.
		if (Drawing.overlayKey(SoftKeys.keyAt(x, y))) { repaint(); return; }
		if (current != null) current.pointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y)
	{
		if (current != null) current.pointerDragged(x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		if (current != null) current.pointerReleased(x, y);
	}

	protected void sizeChanged(int w, int h)
	{
		if (current != null) current.relayout();
	}
}
