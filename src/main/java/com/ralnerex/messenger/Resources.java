/*
 * The messenger's resources: texts by %TXT_...% key (a key missing from the text table returns the
 * key itself; no table is bundled, a downloaded language pack fills it), values from the bundled
 * /messenger.cfg ("build", "device", "pictaking"), images by key (/img/<key>.png, cached), the colour
 * tables, the three fonts, and the measuring, wrapping and drawing of text that carries inline icon
 * tokens (see TextLine).
 */
package com.ralnerex.messenger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import platform.RecordStoreUtil;
import vft.ui.Icon;

public final class Resources
{
	public static final int COLOR_TOP = 0;
	public static final int COLOR_BOTTOM = 1;
	public static final int COLOR_BASE = 2;
	public static final int COLOR_BACKGROUND = 3;
	public static final int COLOR_HEADER = 4;
	public static final int HEADER_TOP = 5;
	public static final int HEADER_BOTTOM = 6;
	public static final int shadowColor = 7;
	public static final int COLOR_FOCUS_BORDER = 8;
	public static final int COLOR_FOCUS_FILL = 9;
	public static final int gradientStart = 10;
	public static final int gradientEnd = 11;

	/** Left margin per font index, kept free when a line is cropped. */
	public static final int[] MARGINS = {2, 2, 1};

	private static final int[] COLORS = {0x6dd0f7, 0x29ade7, 0x29ade7, 0xeaf6fb, 0x29ade7, 0xbde9fb, 0x6dd0f7,
			0x999999, 0x29ade7, 0xeff5f7, 0xbde9fb, 0x6dd0f7};
	private static final int[] GREYS = {0xc8c8c8, 0x808080, 0x808080, 0xf0f0f0, 0x808080, 0xe0e0e0, 0xc8c8c8,
			0x999999, 0x808080, 0xf4f4f4, 0xe0e0e0, 0xc8c8c8};
	private static final int[][] THEMES = {COLORS, GREYS};

	/** The record store of the downloaded language pack. */
	public static final String LANG_STORE = "lang";

	private static Resources instance;

	private final Hashtable texts = new Hashtable();
	private final Hashtable values = new Hashtable();
	private final Hashtable images = new Hashtable();
	private final Font[] fonts = {Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)};
	private int color;
	private int theme;

	private Resources()
	{
		load("/messenger.cfg", values);
	}

	public static synchronized Resources getInstance()
	{
		if (instance == null)
			instance = new Resources();
		return instance;
	}

	/** Reads "key=value" lines (UTF-8) of a bundled file into table; a missing file leaves it empty. */
	private static void load(String path, Hashtable table)
	{
		InputStream in = RecordStoreUtil.openResource(Resources.class, path, 9, 0);
		if (in != null)
			parse(in, table);
	}

	private static void parse(InputStream in, Hashtable table)
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			byte[] buf = new byte[512];
			int n;
			while ((n = in.read(buf)) > 0)
				sb.append(new String(buf, 0, n, "UTF-8"));
			in.close();
			String s = sb.toString();
			int start = 0;
			while (start < s.length())
			{
				int end = s.indexOf('\n', start);
				if (end < 0)
					end = s.length();
				String line = s.substring(start, end).trim();
				int eq = line.indexOf('=');
				if (eq > 0 && !line.startsWith("#"))
					table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				start = end + 1;
			}
		}
		catch (IOException e)
		{
		}
	}

	/** The text of key, or the key itself when the table has none. */
	public String getText(String key)
	{
		String s = (String) texts.get(key);
		return s != null ? s : key;
	}

	/** The same as getText: the text of key, or the key itself. */
	public String get(String key)
	{
		return getText(key);
	}

	/**
	 * Reads the texts of the language pack that LanguageLoadThread stored (record store "lang",
	 * "key=value" lines); without one the table stays empty and every key stands for itself.
	 */
	public void loadStrings()
	{
		texts.clear();
		byte[] pack = null;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(LANG_STORE, true);
			try
			{
				if (rs.getNumRecords() > 0)
					pack = rs.getRecord(1);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
		}
		if (pack != null)
			parse(new ByteArrayInputStream(pack), texts);
	}

	/** Puts a pack in the first record of a store (language or emoticons), making both if missing. */
	static void putRecord(String store, byte[] pack) throws RecordStoreException
	{
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try
		{
			if (rs.getNumRecords() == 0)
				rs.addRecord(pack, 0, pack.length);
			else
				rs.setRecord(1, pack, 0, pack.length);
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	/** True once a text table is loaded. */
	public boolean hasTexts()
	{
		return !texts.isEmpty();
	}

	public String getValue(String key)
	{
		return (String) values.get(key);
	}

	/** The image numbered index (/img/<index>.png). */
	public Image getImage(int index)
	{
		return getImage(Integer.toString(index));
	}

	/** Drops the cached images, so they are loaded again when next used. */
	public void resetCache()
	{
		images.clear();
	}

	/** The image of key, or null when there is none. */
	public Image getImage(String key)
	{
		Image img = (Image) images.get(key);
		if (img == null)
		{
			try
			{
				img = RecordStoreUtil.loadImage("/img/" + key + ".png", 9, 0);
				images.put(key, img);
			}
			catch (IOException e)
			{
			}
		}
		return img;
	}

	public int getColor(int key)
	{
		return THEMES[theme][key];
	}

	/** Chooses the colour table: 0 the blue one, 1 the grey one. */
	public void setColorTheme(int theme)
	{
		this.theme = theme >= 0 && theme < THEMES.length ? theme : 0;
	}

	/** Sets the colour of the text drawn next. */
	public void setColor(int color)
	{
		this.color = color;
	}

	public Font getFont(int fontIndex)
	{
		return fonts[fontIndex];
	}

	public int getFontHeight(int fontIndex)
	{
		return fonts[fontIndex].getHeight();
	}

	public int textWidth(String text, Fonts font, int fontIndex)
	{
		return measureTokens(new TextLine(text, font).toContent(false), fontIndex);
	}

	/** The width of content: strings in the font, icons by their width. */
	public int measureTokens(Object[] content, int fontIndex)
	{
		int w = 0;
		for (int i = 0; i < content.length; i++)
		{
			if (content[i] instanceof Icon)
				w += ((Icon) content[i]).getWidth();
			else if (!(content[i] instanceof Integer))
				w += fonts[fontIndex].stringWidth(String.valueOf(content[i]));
		}
		return w;
	}

	public int getContentHeight(Object[] content, int fontIndex)
	{
		int h = fonts[fontIndex].getHeight();
		for (int i = 0; i < content.length; i++)
			if (content[i] instanceof Icon && ((Icon) content[i]).getHeight() > h)
				h = ((Icon) content[i]).getHeight();
		return h;
	}

	/**
	 * Wraps text to lines no wider than width, breaking at spaces and newlines; a word wider than
	 * width is broken between characters. An icon token is never split.
	 */
	public String[] wrapText(String text, int width, Fonts font, int fontIndex)
	{
		java.util.Vector lines = new java.util.Vector();
		int start = 0;
		int n = text.length();
		while (start <= n)
		{
			int nl = text.indexOf('\n', start);
			String para = text.substring(start, nl < 0 ? n : nl);
			wrapParagraph(para, width, font, fontIndex, lines);
			if (nl < 0)
				break;
			start = nl + 1;
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	private void wrapParagraph(String para, int width, Fonts font, int fontIndex, java.util.Vector lines)
	{
		String line = "";
		int i = 0;
		while (i < para.length())
		{
			int sp = para.indexOf(' ', i);
			int tick = para.indexOf('`', i);
			// a token with spaces inside stays whole
			if (tick >= 0 && (sp < 0 || tick < sp))
			{
				int close = para.indexOf('`', tick + 1);
				sp = close < 0 ? -1 : para.indexOf(' ', close);
			}
			String word = para.substring(i, sp < 0 ? para.length() : sp + 1);
			String tryLine = line + word;
			if (textWidth(tryLine.trim(), font, fontIndex) <= width || line.length() == 0 && word.indexOf('`') >= 0)
				line = tryLine;
			else if (line.length() > 0)
			{
				lines.addElement(line.trim());
				line = "";
				continue;
			}
			else
			{
				// a single word wider than the line
				int k = word.length() - 1;
				while (k > 1 && textWidth(word.substring(0, k), font, fontIndex) > width)
					k--;
				k = Math.max(k, 1);
				lines.addElement(word.substring(0, k));
				i += k;
				continue;
			}
			i += word.length();
		}
		lines.addElement(line.trim());
	}

	/**
	 * Draws content at x, y (x the centre when centred, y the middle when vCentred) in the current
	 * text colour, and returns the height drawn.
	 */
	public int drawContent(Graphics g, Object[] content, int x, int y, boolean centred, boolean vCentred, int fontIndex)
	{
		int h = getContentHeight(content, fontIndex);
		if (centred)
			x -= measureTokens(content, fontIndex) >> 1;
		if (vCentred)
			y -= h >> 1;
		g.setFont(fonts[fontIndex]);
		g.setColor(color);
		int c = color;
		for (int i = 0; i < content.length; i++)
		{
			if (content[i] instanceof Integer)
				c = ((Integer) content[i]).intValue();
			else if (content[i] instanceof Icon)
			{
				Icon icon = (Icon) content[i];
				icon.paint(g, x, y + ((h - icon.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
				x += icon.getWidth();
			}
			else
			{
				String s = String.valueOf(content[i]);
				g.setColor(c);
				g.drawString(s, x, y + h - fonts[fontIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
				x += fonts[fontIndex].stringWidth(s);
			}
		}
		return h;
	}

	/** Draws a plain string (its icon tokens drawn as icons). */
	public int drawString(Graphics g, String text, int x, int y, boolean centred, boolean vCentred, int fontIndex)
	{
		return drawContent(g, new TextLine(text).toContent(false), x, y, centred, vCentred, fontIndex);
	}

	public void drawChar(Graphics g, char c, int x, int y)
	{
		g.setFont(fonts[0]);
		g.setColor(color);
		g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** A vertical gradient from colour from (top) to to (bottom). */
	public static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to)
	{
		for (int i = 0; i < h; i++)
		{
			g.setColor(mix(from, to, i, h));
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
	}

	private static int mix(int from, int to, int i, int n)
	{
		int r = 0;
		for (int s = 0; s <= 16; s += 8)
		{
			int a = (from >> s) & 0xff;
			int b = (to >> s) & 0xff;
			r |= (a + (b - a) * i / Math.max(1, n - 1)) << s;
		}
		return r;
	}

	/** A frame whose edges fade from top to bottom, over a gradient of the same colours. */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int top, int bottom)
	{
		fillGradient(g, x, y, w, h, top, bottom);
		g.setColor(bottom);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h, int border, int fill)
	{
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** Repeats img from x across width w. */
	public static void drawTiled(Image img, int x, int y, int w, Graphics g)
	{
		if (img == null || img.getWidth() == 0)
			return;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, img.getHeight());
		for (int i = x; i < x + w; i += img.getWidth())
			g.drawImage(img, i, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}
}
