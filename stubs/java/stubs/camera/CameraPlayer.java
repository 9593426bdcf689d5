/*
 * Stand-in for a device camera (a JSR-135 "capture://video" player with its VideoControl), which
 * the host lacks: a MIDlet that finds no camera player may be pointed at this class by the system
 * property "capture.player". Each snapshot is a PNG of a 160x120 picture that changes with the time.
 */
package stubs.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public class CameraPlayer implements Player, VideoControl
{
	private int state = UNREALIZED;

	public byte[] getSnapshot(String type) throws MediaException
	{
		if (state != STARTED)
			throw new MediaException("not started");
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((System.currentTimeMillis() % 10000) / 10000f, 0.5f, 0.9f));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.DARK_GRAY);
		g.fillOval(50, 20, 60, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(img, "png", out);
		}
		catch (IOException e)
		{
			throw new MediaException(e.getMessage());
		}
		return out.toByteArray();
	}

	public Object initDisplayMode(int mode, Object arg) { return null; }
	public void setDisplaySize(int width, int height) { }
	public void realize() { state = REALIZED; }
	public void prefetch() { state = PREFETCHED; }
	public void start() { state = STARTED; }
	public void stop() { state = PREFETCHED; }
	public void deallocate() { state = REALIZED; }
	public void close() { state = CLOSED; }
	public long setMediaTime(long t) { return 0; }
	public long getMediaTime() { return TIME_UNKNOWN; }
	public int getState() { return state; }
	public long getDuration() { return TIME_UNKNOWN; }
	public String getContentType() { return "video/x-raw"; }
	public void setLoopCount(int n) { }
	public void addPlayerListener(PlayerListener l) { }
	public void removePlayerListener(PlayerListener l) { }
	public Control[] getControls() { return new Control[] {this}; }
	public Control getControl(String name) { return name.endsWith("VideoControl") ? this : null; }
}
