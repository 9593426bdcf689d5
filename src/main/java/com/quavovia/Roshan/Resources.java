/*
 * The MainScreen's shared resources: numbered strings from the language bundle (MainScreen's
 * currentGroup, loaded from /en-US or a downloaded pack), images by number, text formatting,
 * page URLs from the server base in the settings, the clipboard, the device capability flags,
 * resources registered by name and keyword, and two drawing helpers.
 */
package com.quavovia.Roshan;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import stx.core.ItemMenu;

public final class Resources {
	/** Server base of the pages when settings key 9 is empty: the host the code's own URLs name. */
	private static final String BASE = "http://www.mobilechat.example";
	private static final Hashtable images = new Hashtable();
	private static Hashtable registered = new Hashtable();
	private static String clipboard;

	/** String n of the language bundle; "" when the bundle lacks it. */
	public static String getString(int n) {
		ItemMenu bundle = MainScreen.currentGroup;
		String s = bundle == null ? null : bundle.getValue((short) n);
		return s == null ? "" : s;
	}

	/** Replaces the first %s of pattern with arg. */
	public static String format(String pattern, String arg) {
		int i = pattern.indexOf("%s");
		return i < 0 ? pattern : pattern.substring(0, i) + arg + pattern.substring(i + 2);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The server base plus path, %s replaced by arg unless arg is null; a full link is kept. */
	public static String buildUrl(String path, String arg) {
		if (arg != null) path = format(path, arg);
		return path.startsWith("http://") || path.startsWith("https://") ? path : base() + path;
	}

	public static String resolveUrl(String url) {
		return buildUrl(url, null);
	}

	private static String base() {
		String b = MainScreen.settings == null ? null : MainScreen.settings.getValue((short) 9);
		return isEmpty(b) ? BASE : b;
	}

	/** Image n: a blank placeholder of the icon size. */
	public static Image getImage(int n) {
		Image i = (Image) images.get(new Integer(n));
		if (i == null) {
			i = Image.createImage(16, 16);
			images.put(new Integer(n), i);
		}
		return i;
	}

	public static void setClipboard(String s) {
		clipboard = s;
	}

	/** The device can take pictures (or a stand-in camera is named in capture.player). */
	public static boolean canTakePictures() {
		return "true".equals(System.getProperty("supports.video.capture")) || System.getProperty("capture.player") != null;
	}

	/** The device has a file system. */
	public static boolean hasFileSystem() {
		return System.getProperty("microedition.io.file.FileConnection.version") != null;
	}

	/**
	 * Registers a resource under its name and each of its keywords; false when the name is taken by
	 * a resource with its data. A call without data (one keyword of addResource) adds the keyword to
	 * the name's entry; the call with the data then replaces that entry.
	 */
	public static boolean register(int type, String name, String keywords, String target, byte[] bytes) {
		ItemMenu old = (ItemMenu) registered.get(name);
		if (old != null && old.bytes != null) return false;
		ItemMenu item = old != null && bytes == null ? old : new ItemMenu(type, name, keywords, target, null, null, bytes);
		registered.put(name, item);
		if (keywords != null) {
			int s = 0;
			for (int i = 0; i <= keywords.length(); i++) {
				if (i == keywords.length() || keywords.charAt(i) == ' ') {
					if (i > s && (!registered.containsKey(keywords.substring(s, i)) || registered.get(keywords.substring(s, i)) == old)) registered.put(keywords.substring(s, i), item);
					s = i + 1;
				}
			}
		}
		return true;
	}

	public static ItemMenu findItem(String nameOrKeyword) {
		return nameOrKeyword == null ? null : (ItemMenu) registered.get(nameOrKeyword);
	}

	public static void flush() {
	}

	public static void clearCache() {
		registered = new Hashtable();
	}

	public static void reset() {
		clearCache();
	}

	/** A frame of the given style around the area. */
	public static void drawFrame(Graphics g, int x, int y, int style, int w, int h, boolean a, boolean b) {
		g.setColor(style == 2 ? 0x204080 : 0x000000);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** Dims the area: every other line is darkened, so what lies below stays visible. */
	public static void drawFill(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x404040);
		for (int i = y; i < y + h; i += 2)
			g.drawLine(x, i, x + w - 1, i);
	}
}
