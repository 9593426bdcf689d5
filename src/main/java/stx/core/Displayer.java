/*
 * The camera view (screen 45): a capture player (the device's, or on a host without one the stand-in
 * named by the system property "capture.player"). count is 1 while the camera is on, 2 once start()
 * has taken the picture (imageData, drawn by draw()).
 */
package stx.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class Displayer {
	public int count, mode;
	public byte[] imageData;
	private Player player;
	private VideoControl video;
	private Image image;

	/** Throws when there is no camera (the screen then tells so). */
	public Displayer(Object screen) throws Exception {
		player = Manager.createPlayer("capture://video");
		if (player == null)
			player = (Player) Class.forName(System.getProperty("capture.player")).newInstance();
		player.realize();
		video = (VideoControl) player.getControl("VideoControl");
		player.start();
		count = 1;
	}

	/** Takes the picture. */
	public void start() {
		try {
			imageData = video.getSnapshot(null);
			image = Image.createImage(imageData, 0, imageData.length);
			count = 2;
		} catch (Exception e) {
		}
	}

	public void close() {
		player.close();
	}

	public void draw(Graphics g) {
		if (image != null)
			g.drawImage(image, g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
