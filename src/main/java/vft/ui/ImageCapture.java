/*
 * The camera view of panels 15 (profile picture) and 20 (picture to a buddy): start() opens the
 * camera, capture() takes a snapshot and then dispatches the panel's confirm command (93 on panel 15,
 * 91 on panel 20), confirm(id) tells the form Event(this, 1, id, image).
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class ImageCapture extends Container
{
	private Player player;
	private VideoControl video;
	private byte[] data;
	private Image image;
	private Object recipient;
	private final int confirmCommand;

	public ImageCapture(String id, int confirmCommand, EventListener form, MainScreen dispatcher)
	{
		super(id, form, dispatcher);
		this.confirmCommand = confirmCommand;
		setFocusable(true);
		height = 120;
	}

	public void start()
	{
		data = null;
		image = null;
		try
		{
			player = Manager.createPlayer("capture://video");
			// a host without a camera may name a stand-in camera player in "capture.player"
			if (player == null)
				player = (Player) Class.forName(System.getProperty("capture.player")).newInstance();
			player.realize();
			video = (VideoControl) player.getControl("VideoControl");
			if (video != null)
				player.start();
		}
		catch (Exception e)
		{
			video = null;
		}
	}

	public void capture()
	{
		try
		{
			if (video != null)
			{
				data = video.getSnapshot(null);
				image = Image.createImage(data, 0, data.length);
			}
		}
		catch (Exception e)
		{
			data = null;
			image = null;
		}
		stop();
		if (image != null)
			javax.microedition.lcdui.Display.getDisplay(com.ralnerex.messenger.AppMIDlet.getInstance()).callSerially(new Runnable() {
				public void run()
				{
					// the capture key has left the camera: going back from here no longer leads to it
					dispatcher.clearHistory();
					dispatcher.dispatch(new Event(dispatcher, confirmCommand, null));
				}
			});
	}

	private void stop()
	{
		try
		{
			if (player != null)
				player.close();
		}
		catch (Exception e)
		{
		}
		player = null;
		video = null;
	}

	public void restart()
	{
		stop();
		data = null;
		image = null;
	}

	public void confirm(String id)
	{
		if (form != null)
			form.handleEvent(new Event(this, 1, id, image));
	}

	public int getImageSize()
	{
		return data == null ? 0 : data.length;
	}

	public byte[] getImageData()
	{
		return data;
	}

	public Image getImage()
	{
		return image;
	}

	public void setRecipient(Object recipient)
	{
		this.recipient = recipient;
	}

	public Object getRecipient()
	{
		return recipient;
	}

	public void relayout()
	{
		height = 120;
	}

	public void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(contentX, contentY, width, height);
		if (image != null)
			g.drawImage(image, contentX + width / 2, contentY + height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
