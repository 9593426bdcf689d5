/*
 * Draws a progress bar that fills over the given duration of Display.getTicks() units, counted from
 * construction. Each paint recomputes the fill from the current time. When the time runs out, it
 * dispatches one type-1 event and then stays full.
 */
package vft.ui;

import com.ralnerex.messenger.Resources;
import javax.microedition.lcdui.Graphics;

public final class TimerBar extends StyledWidget
{

	private int startTime;
	private int endTime;
	private boolean finished;

	public TimerBar(String label, int duration, EventListener owner)
	{
		super(label, owner);
		setFocusable(false);
		setStyle(2);
		setLayout(1);
		hasScrollbar = false;
		// A 6-pixel inset on the left; setContentWidth removes 12 to cover both sides.
		contentX = 6;
		startTime = Display.getTicks();
		endTime = startTime + duration;
		finished = false;
	}

	public final void setContentWidth(int contentWidth)
	{
		super.setContentWidth(contentWidth - 12);
	}

	public final void paint(Graphics g)
	{
		super.paint(g);
		int time = Display.getTicks();
		// once the time is up, fire a single event and keep the bar full
		if (time >= endTime)
		{
			if (!finished)
			{
				dispatcher.dispatch(new Event(this, 1, null));
				finished = true;
			}
			time = endTime;
		}
		// Fill grows linearly, e.g. innerWidth 102 at 10000 of 20000 elapsed gives 10000*100/20000 = 50.
		int barWidth = ((time - startTime) * ((innerWidth - 2))) / (endTime - startTime);
		g.setColor(Colors.get(Resources.COLOR_BOTTOM));
		g.fillRect(contentX + paddingX + 1, contentY + paddingY, barWidth, contentHeight);
	}

}
