/*
 * The progress of a picture upload: the picture and a bar of the percent sent. The connection
 * drives it and tells its listener 1 (sent) or 2 (failed).
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressGauge extends ImageItem
{
	private int value;

	public ProgressGauge(String id, EventListener listener)
	{
		super(id, null, listener);
		height = 10;
	}

	public void setImage(Image image)
	{
		super.setImage(image);
		height += 10;
	}

	public void setValue(int percent)
	{
		value = percent;
	}

	protected void paint(Graphics g)
	{
		super.paint(g);
		int y = contentY + height - 8;
		g.setColor(0x666666);
		g.drawRect(contentX + 4, y, width - 9, 5);
		g.setColor(0x3399ff);
		g.fillRect(contentX + 5, y + 1, (width - 10) * value / 100, 4);
	}
}
