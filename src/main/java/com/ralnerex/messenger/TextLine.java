/*
 * A line of text with inline icon tokens: a backtick, "i", an image name, an optional
 * ".<frames>/<frame>" part that picks one frame of a horizontal strip, and a closing backtick.
 * Its content is an Object[] of Strings and vft.ui.Icon objects.
 */
package com.ralnerex.messenger;

import java.util.Vector;

import vft.ui.Icon;

public final class TextLine
{
	private final String text;

	public TextLine(String text)
	{
		this(text, Fonts.DEFAULT);
	}

	/** The network type selects nothing yet: all networks share one icon set. */
	public TextLine(String text, Fonts font)
	{
		this.text = text == null ? "" : text;
	}

	/** The content; with merge, neighbouring strings are joined into one. */
	public Object[] toContent(boolean merge)
	{
		Vector v = new Vector();
		int i = 0;
		while (i < text.length())
		{
			int tick = text.indexOf('`', i);
			int close = tick < 0 ? -1 : text.indexOf('`', tick + 1);
			if (tick < 0 || close < 0 || tick + 1 >= text.length() || text.charAt(tick + 1) != 'i' && text.charAt(tick + 1) != 'c')
			{
				add(v, text.substring(i), merge);
				break;
			}
			if (tick > i)
				add(v, text.substring(i, tick), merge);
			v.addElement(text.charAt(tick + 1) == 'c' ? (Object) colour(text.substring(tick + 2, close)) : icon(text.substring(tick + 2, close)));
			i = close + 1;
		}
		Object[] out = new Object[v.size()];
		v.copyInto(out);
		return out;
	}

	private static void add(Vector v, String s, boolean merge)
	{
		if (merge && v.size() > 0 && v.lastElement() instanceof String)
			v.setElementAt((String) v.lastElement() + s, v.size() - 1);
		else
			v.addElement(s);
	}

	/** A colour token: the text after it is drawn in this colour (black when unreadable). */
	private static Integer colour(String hex)
	{
		try
		{
			return new Integer(Integer.parseInt(hex, 16));
		}
		catch (NumberFormatException e)
		{
			return new Integer(0);
		}
	}

	private static Icon icon(String spec)
	{
		int dot = spec.lastIndexOf('.');
		int slash = spec.indexOf('/', dot + 1);
		if (dot > 0 && slash > dot)
		{
			try
			{
				return new Icon(spec.substring(0, dot), Integer.parseInt(spec.substring(dot + 1, slash)),
						Integer.parseInt(spec.substring(slash + 1)));
			}
			catch (NumberFormatException e)
			{
			}
		}
		return new Icon(spec, 1, 0);
	}

	/** The content of each wrapped line, one Object[] per line. */
	public static Object[] breakLines(int fontIndex, Resources res, int width, String text, Fonts font)
	{
		String[] lines = res.wrapText(text, width, font, fontIndex);
		Object[] out = new Object[lines.length];
		for (int i = 0; i < lines.length; i++)
			out[i] = new TextLine(lines[i], font).toContent(true);
		return out;
	}

	/** The content of the first line that fits width, with "..." when the text had to be cut. */
	public static Object[] cropContent(int fontIndex, Resources res, int width, String text, Fonts font)
	{
		String[] lines = res.wrapText(text, width - res.textWidth("...", font, fontIndex), font, fontIndex);
		String first = lines.length > 0 ? lines[0] : "";
		if (lines.length > 1)
			first += "...";
		return new TextLine(first, font).toContent(true);
	}
}
