/*
 * A horizontal bar filled to a percentage.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Resources;

public final class ProgressBar extends StyledWidget
{
	private int value;

	public ProgressBar(String id)
	{
		super(id, null);
		setStyle(2);
	}

	/** percent, 0 to 100. */
	public void setValue(int percent)
	{
		value = percent;
	}

	public void setContentWidth(int w)
	{
		super.setContentWidth(w);
		// Each width change resets the height to one line of font 0.
		setPosition(resources.getFontHeight(0));
	}

	protected void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(Colors.get(Resources.COLOR_BOTTOM));
		// The fill is inset 2 pixels and scaled by integer division: width 104 at 50 percent gives
		// 100 * 50 / 100 = 50 pixels.
		g.fillRect(contentX + 2, contentY + 2, (width - 4) * value / 100, height - 4);
	}
}
