/*
 * A buddy's or the user's picture, loaded from its URL. When editable, FIRE tells the form (the
 * command handler opens the camera).
 */
package vft.ui;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProfilePicture extends StyledWidget
{
	private ItemView buddy;
	private String url;
	private Image picture;
	private boolean editable;

	public ProfilePicture(String id, EventListener form)
	{
		super(id, form);
		// 52 leaves 2 pixels around the 48-pixel frame drawn in paint.
		height = 52;
	}

	public void setBuddy(ItemView buddy)
	{
		this.buddy = buddy;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
		// Only an editable picture can take focus, and so receive FIRE.
		setFocusable(editable);
	}

	public void setPicture(Image picture)
	{
		this.picture = picture;
	}

	public void reset()
	{
		url = null;
		picture = null;
	}

	/** Fetches the picture of the URL on a thread of its own. */
	public void load()
	{
		// The URL is captured at call time so a later setUrl or reset can be detected when the
		// fetch ends.
		final String u = url;
		if (u == null)
			return;
		new Thread() {
			public void run()
			{
				HttpConnection c = null;
				try
				{
					c = (HttpConnection) Connector.open(u);
					InputStream in = c.openInputStream();
					Image img = Image.createImage(in);
					in.close();
					// The image is kept only if the URL is unchanged, so a stale fetch cannot
					// replace a newer picture; any failure leaves the old picture.
					if (u.equals(url))
						picture = img;
				}
				catch (Exception e)
				{
				}
				finally
				{
					try
					{
						if (c != null)
							c.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}.start();
	}

	protected boolean handleKey(int keyCode, int action)
	{
		// FIRE on an editable picture sends event 1 and returns false; every other case returns
		// true without reaching the superclass.
		if (action == 8 && editable && form != null)
		{
			form.handleEvent(new Event(this, 1, null));
			return false;
		}
		return true;
	}

	protected void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(0x999999);
		g.drawRect(contentX + 2, contentY + 2, 48, 48);
		// The point 26,26 is the centre of the frame, which spans 2 to 50.
		if (picture != null)
			g.drawImage(picture, contentX + 26, contentY + 26, Graphics.HCENTER | Graphics.VCENTER);
	}
}
