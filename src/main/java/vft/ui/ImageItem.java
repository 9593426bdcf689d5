/*
 * An image laid out at the width of its form (centred with layout 11).
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Component
{
	private Image image;

	public ImageItem(String id, Image image, EventListener form)
	{
		super(id, form);
		setImage(image);
	}

	public void setImage(Image image)
	{
		this.image = image;
		height = image == null ? 0 : image.getHeight() + 4;
	}

	public Image getImage()
	{
		return image;
	}

	protected void paint(Graphics g)
	{
		if (image != null)
			g.drawImage(image, contentX + width / 2, contentY + 2, Graphics.TOP | Graphics.HCENTER);
	}
}
