/*
 * The poll tab (kind 2) of the MainScreen (pollTab): a list the client fills, drawn below the
 * tab bar, and the alert flag of the tab.
 */
package stx.core;

import javax.microedition.lcdui.Graphics;

public class PollThread extends Thread {
	public int width, height, balance = -1;
	public boolean notified, enabled;
	public final ItemMenu list = new ItemMenu(46, null, false);
	private String link;

	public PollThread(Object screen) {}

	public void run() {}
	public void setEnabled(boolean on) { enabled = on; }
	public void reset() { notified = false; list.clear(); }
	public String getLink() { return link; }
	public void draw(Graphics g) { list.draw(g, 0, ItemMenu.font().getHeight() + 4); }
}
