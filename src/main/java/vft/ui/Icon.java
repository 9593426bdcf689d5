/*
 * An image by Resources key, or one frame of a horizontal strip of frames; an image that cannot be
 * had is drawn as nothing and has no size.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.ralnerex.messenger.Resources;

public class Icon implements Focusable
{
	private final Image image;
	private final int frames;
	private final int frame;
	private int focusState;

	/** A single image; the mode is the one LabelIcon takes. */
	public Icon(String name, int mode)
	{
		this(name, 1, 0);
	}

	public Icon(String name, int frames, int frame)
	{
		image = Resources.getInstance().getImage(name);
		this.frames = frames < 1 ? 1 : frames;
		this.frame = frame;
	}

	public int getWidth()
	{
		return image == null ? 0 : image.getWidth() / frames;
	}

	public int getHeight()
	{
		return image == null ? 0 : image.getHeight();
	}

	public void paint(Graphics g, int x, int y, int anchor)
	{
		if (image == null)
			return;
		int w = getWidth();
		g.drawRegion(image, w * frame, 0, w, image.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
	}

	public void setFocusState(int state)
	{
		focusState = state;
	}
}
