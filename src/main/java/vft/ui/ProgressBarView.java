/*
 * Shows a pending job of type 0: a frame filled to the job's progress.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Resources;

public class ProgressBarView extends Component
{
	protected final PendingBar bar;

	public ProgressBarView(PendingBar bar)
	{
		super("pendingbar", null);
		this.bar = bar;
	}

	/** One line of text high. */
	public void setContentWidth(int w)
	{
		super.setContentWidth(w);
		setPosition(resources.getFontHeight(0));
	}

	protected void paint(Graphics g)
	{
		g.setColor(Colors.get(Resources.COLOR_FOCUS_BORDER));
		g.drawRect(contentX + 2, contentY + 2, width - 5, height - 5);
		g.setColor(Colors.get(Resources.COLOR_BOTTOM));
		fill(g, contentX + 4, contentY + 4, width - 8, height - 8);
	}

	protected void fill(Graphics g, int x, int y, int w, int h)
	{
		g.fillRect(x, y, w * bar.getValue() / 100, h);
	}
}
