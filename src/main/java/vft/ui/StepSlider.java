/*
 * Shows a level from 0 to 10 as ten bars of rising height, under a grey text label. Left and right
 * actions change the level by one. A pointer press on either arrow does the same, and dragging
 * sideways steps once per bar spacing. Sizes scale with display height; paint centres the bars and
 * marks the current level by switching the colour to grey after it.
 */
package vft.ui;

import com.ralnerex.messenger.Resources;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StepSlider extends StyledWidget
{

	private TextItem valueLabel;
	private int step;
	private int stepWidth;
	private int barHeight;
	private int gap;
	private Image arrowLeft;
	private Image arrowRight;
	private int dragStartX;

	public StepSlider(String label, String text, EventListener owner)
	{
		super(label, owner);
		setStyle(0);
		setFocusable(true);
		paddingX = 4;
		paddingY = 2;
		// Each size is display height times a factor over 128, rounded up; e.g. height 320 gives
		// stepWidth 8, barHeight 30 and gap 3.
		stepWidth = (3 * Display.getHeight() + 127) / 128;
		barHeight = (12 * Display.getHeight() + 127) / 128;
		gap = (1 * Display.getHeight() + 127) / 128;
		valueLabel = new TextItem("", text, null);
		valueLabel.setFocusable(false);
		valueLabel.paddingX = 0;
		valueLabel.setFontIndex(1);
		valueLabel.setTextColor(0x666666);
		addChild(valueLabel);
		arrowLeft = Resources.getInstance().getImage("arrow_left");
		arrowRight = Resources.getInstance().getImage("arrow_right");
	}

	public final void setContentWidth(int contentWidth)
	{
		super.setContentWidth(contentWidth);
		relayout();
		// Content reaches from the label's bottom through the bar strip.
		contentHeight = valueLabel.contentY + valueLabel.height + barHeight;
		height = contentHeight + 4;
	}

	public final void pointerEvent(int x, int y, int type)
	{
		if (type == 1)
		{
			// A press within 30 pixels plus the arrow width of either edge steps down or up;
			// elsewhere it records where a drag starts.
			if (x < 30 + arrowLeft.getWidth()) handleKey(-1, 2);
			else if (x > contentX + width - 30 - arrowRight.getWidth()) handleKey(-1, 5);
			else dragStartX = x;
			if (dispatcher != null) dispatcher.dispatch(new Event(this, 1, null));
			return;
		}
		if (type == 2)
		{
			// one step per bar width dragged
			if (x < dragStartX - (stepWidth + gap))
			{
				if (step > 0) step--;
				dragStartX = x;
			}
			else if (x > dragStartX + (stepWidth + gap))
			{
				if (step < 10) step++;
				dragStartX = x;
			}
		}
	}

	protected final boolean handleKey(int keyCode, int action)
	{
		if (action == 2)
		{
			if (step > 0) step--;
			return false;
		}
		if (action == 5)
		{
			if (step < 10) step++;
			return false;
		}
		return true;
	}

	protected final void paint(Graphics g)
	{
		super.paint(g);
		// Centres the ten bar slots, shifting left by half of 10*(stepWidth + gap).
		int startX = contentX + paddingX + (innerWidth >> 1) - ((10 * (stepWidth + gap)) >> 1);
		int startY = contentY + paddingY + contentHeight - 2;
		if (isFocused()) Resources.drawFrame(g, contentX, (contentY + valueLabel.contentY + valueLabel.height + 2), width, barHeight, Colors.get(Resources.COLOR_TOP), Colors.get(Resources.COLOR_BOTTOM));
		g.setColor(0);
		// bars grow in height, the first one step high; those after the current step are drawn grey
		int incr = ((barHeight  - 1) << 8) / 10;
		int total = incr;
		for (int i = 0; i < 10; i++)
		{
			// Bars before index step are black and the rest grey: level n shows n black bars.
			if (i == step) g.setColor(0xbbbbbb);
			g.fillRect(startX, startY - (total >> 8), stepWidth, (total >> 8));
			total += incr;
			startX += stepWidth + gap;
		}
		if (isFocused())
		{
			int yArrow = contentY + valueLabel.contentY + valueLabel.height + 2 + (barHeight - arrowLeft.getHeight()) / 2;
			g.drawImage(arrowLeft, contentX + 3, yArrow, Graphics.TOP | Graphics.LEFT);
			g.drawImage(arrowRight, contentX + width - 3 - arrowRight.getWidth(), yArrow, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final int getStep()
	{
		return step;
	}

	public final void setStep(int step)
	{
		// Stores the value without clamping; key and drag input keep it within 0 to 10.
		this.step = step;
	}

}
