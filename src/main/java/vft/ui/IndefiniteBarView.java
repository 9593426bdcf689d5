/*
 * Shows a pending job of type 1, whose progress is unknown: a block that runs to and fro in the
 * frame, once every two seconds.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

public final class IndefiniteBarView extends ProgressBarView
{
	public IndefiniteBarView(PendingBar bar)
	{
		super(bar);
	}

	protected void fill(Graphics g, int x, int y, int w, int h)
	{
		int block = w / 4;
		int t = Display.getTicks() % 2000;
		int pos = (t < 1000 ? t : 2000 - t) * (w - block) / 1000;
		g.fillRect(x + pos, y, block, h);
	}
}
