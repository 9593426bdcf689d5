/*
 * The camera view (screen 45). The host has no camera: count stays 0, so nothing is drawn and no
 * picture is taken.
 */
package stx.core;

import javax.microedition.lcdui.Graphics;

public class Displayer {
	public int count, mode;
	public byte[] imageData;

	public Displayer(Object screen) {}

	public void start() {}
	public void close() {}
	public void draw(Graphics g) {}
}
