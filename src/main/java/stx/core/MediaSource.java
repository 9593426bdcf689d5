/*
 * The file picker (screen 47, download in paint): status 0 until a file is chosen, then its bytes
 * in data. The host offers no file system here, so browse() reports that in message.
 */
package stx.core;

import javax.microedition.lcdui.Graphics;

public class MediaSource {
	public int mode, source, status;
	public byte[] data;
	public String message;
	public Object target;

	public MediaSource(Object screen) {}

	public void start() {}
	public void browse() { message = "-"; }
	public boolean moveLeft() { return false; }
	public boolean moveRight() { return false; }
	public void selectNext() {}
	public void selectPrevious() {}
	public void draw(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor(0x000000);
		if (message != null) g.drawString(message, 4, 4, Graphics.TOP | Graphics.LEFT);
	}
}
