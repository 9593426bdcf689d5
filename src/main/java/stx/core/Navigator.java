/*
 * The in-app browser (tab kind 7, screen 48): open() fetches a page over HTTP in a thread and
 * shows its text lines, its links (getLinks) and title; stack holds the pages gone through, for back().
 */
package stx.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Navigator {
	public static int width, height;
	public boolean loading, locked, atTop = true;
	public Vector stack = new Vector();
	private final Vector lines = new Vector();
	private String url, title;
	private String[] result;
	private Vector links = new Vector();
	private int top;
	/** The fetch whose page is awaited; one stopped or overtaken by another shows nothing. */
	private Thread fetching;

	private final Object screen;

	public Navigator(Object screen, Object client) {
		this.screen = screen;
	}

	public void open(final String address, final String post, boolean back, boolean playAll) {
		if (url != null && !back) stack.addElement(url);
		url = address;
		load(address, post);
	}
	public void load(String address) { open(address, null, false, false); }

	private void load(final String address, final String post) {
		loading = true;
		atTop = true;
		fetching = new Thread() {
			public void run() {
				String text;
				try {
					HttpConnection c = (HttpConnection) Connector.open(address);
					if (post != null) {
						c.setRequestMethod(HttpConnection.POST);
						OutputStream o = c.openOutputStream();
						o.write(post.getBytes());
						o.close();
					}
					InputStream in = c.openInputStream();
					StringBuffer b = new StringBuffer(), t = new StringBuffer();
					int ch, mark = 0;
					boolean tag = false;
					String href = null;
					String[] pageResult = null;
					String pageTitle = title;
					Vector found = new Vector();
					while ((ch = in.read()) != -1) {
						if (ch == '<') { tag = true; t.setLength(0); }
						else if (ch == '>') {
							tag = false;
							// <a href="url">label</a> is a link of the page, <title> its title
							String s = t.toString();
							if (s.startsWith("a href=\"") && s.indexOf('"', 8) > 0) { href = s.substring(8, s.indexOf('"', 8)); mark = b.length(); }
							else if (s.equals("title") || s.equals("result")) mark = b.length();
							else if (s.equals("/result")) pageResult = (b.toString().substring(mark).trim() + "  ").split(" ", 3);
							else if (s.equals("/title")) pageTitle = b.toString().substring(mark).trim();
							else if (s.equals("/a") && href != null) {
								ItemMenu l = new ItemMenu(-1);
								l.reference = href;
								l.roomName = b.toString().substring(mark).trim();
								found.addElement(l);
								href = null;
							}
						}
						else if (!tag) b.append((char) ch);
						else t.append((char) ch);
					}
					in.close();
					c.close();
					if (fetching != this || !loading) return;
					links = found;
					result = pageResult;
					title = pageTitle;
					text = b.toString();
				} catch (Exception e) {
					text = e.toString();
				}
				if (fetching != this || !loading) return;
				synchronized (lines) {
					lines.removeAllElements();
					int s = 0;
					for (int i = 0; i <= text.length(); i++) {
						if (i == text.length() || text.charAt(i) == '\n') {
							String l = text.substring(s, i).trim();
							if (l.length() > 0) lines.addElement(l);
							s = i + 1;
						}
					}
					top = 0;
					// a page is there: the soft keys offer its options (while loading: stop, cancel)
					atTop = false;
				}
				loading = false;
				// the page that came is drawn
				if (screen instanceof com.quavovia.Roshan.MainScreen) ((com.quavovia.Roshan.MainScreen) screen).setRepaintFlags(Integer.MAX_VALUE);
			}
		};
		fetching.start();
	}

	/** The shown page stays, and its options come back on the soft keys. */
	public void stop() { loading = false; atTop = false; }
	public boolean canGoBack() { return stack.size() > 0; }
	public void back() {
		if (stack.size() == 0) return;
		String u = (String) stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		url = u;
		load(u, null);
	}
	public String currentUrl() { return url; }
	public int getMode() { return 2; }
	public ItemMenu getLinks() {
		ItemMenu m = new ItemMenu(38, title, false);
		for (int i = 0; i < links.size(); i++) m.items.addElement(links.elementAt(i));
		return m;
	}
	/** The result of the page (<result>code value extra</result>); without one, code 3 (an album photo). */
	public String[] getResult() { return result != null ? result : new String[] {"3", null, null}; }
	public void refreshView() { top = 0; }
	public void selectNext() { if (top < lines.size() - 1) top++; }
	public void selectPrevious() { if (top > 0) top--; }
	public void pageUp() { top = Math.max(0, top - 5); }
	public void pageDown() { top = Math.max(0, Math.min(lines.size() - 1, top + 5)); }

	public void draw(Graphics g) {
		Font f = ItemMenu.font();
		int y = f.getHeight() + 6;
		g.setFont(f);
		g.setColor(0xFFFFFF);
		g.fillRect(0, y, g.getClipWidth(), g.getClipHeight() - y);
		g.setColor(0x000000);
		synchronized (lines) {
			for (int i = top; i < lines.size() && y < g.getClipHeight(); i++, y += f.getHeight())
				g.drawString((String) lines.elementAt(i), 2, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
