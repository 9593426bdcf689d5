/*
 * Reads the text that Node.toString writes back into nodes.
 */
package vft.ui;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * A recursive-descent reader over one string: pos is the single cursor that node, token and expect
 * all advance, so each call starts where the previous one stopped.
 */
public final class NodeParser
{
	private final String s;
	private int pos;

	private NodeParser(String s)
	{
		this.s = s;
	}

	/** The root node, or null when the text is not well formed. */
	public static Node parse(Reader reader)
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			char[] buf = new char[256];
			int n;
			// Reads chunks until read returns 0 or -1 (end of stream).
			while ((n = reader.read(buf)) > 0)
				sb.append(buf, 0, n);
			// Trimming lets surrounding whitespace pass; the length check below then rejects
			// anything left after the root element.
			NodeParser p = new NodeParser(sb.toString().trim());
			Node root = p.node();
			return p.pos == p.s.length() ? root : null;
		}
		catch (IOException e)
		{
			return null;
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private Node node()
	{
		expect('<');
		String name = unescape(token());
		Hashtable attrs = new Hashtable();
		// Each attribute must follow exactly one space, and its value runs to the next raw quote,
		// so a quote inside a value must be written as &quot;.
		while (s.charAt(pos) == ' ')
		{
			pos++;
			String key = unescape(token());
			expect('=');
			expect('"');
			int end = s.indexOf('"', pos);
			attrs.put(key, unescape(s.substring(pos, end)));
			pos = end + 1;
		}
		if (s.startsWith("/>", pos))
		{
			pos += 2;
			return new Node(name, null, attrs);
		}
		expect('>');
		// Only the text before the first '<' becomes the node's text; with none, text is null.
		int lt = s.indexOf('<', pos);
		String text = lt > pos ? unescape(s.substring(pos, lt)) : null;
		pos = lt;
		Node node = new Node(name, text, attrs);
		// Child elements are parsed recursively until the closing tag begins.
		while (!s.startsWith("</", pos))
			node.addChild(node());
		pos += 2;
		// The closing name must equal the opening one, or the whole parse fails.
		if (!name.equals(unescape(token())))
			throw new IllegalArgumentException();
		expect('>');
		return node;
	}

	private String token()
	{
		int start = pos;
		// A token stops at a space, '=', '/', '>', '"' or '<', or at the end of the string.
		while (pos < s.length() && " =/>\"<".indexOf(s.charAt(pos)) < 0)
			pos++;
		return s.substring(start, pos);
	}

	private void expect(char c)
	{
		if (s.charAt(pos++) != c)
			throw new IllegalArgumentException();
	}

	private static String unescape(String t)
	{
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < t.length())
		{
			char c = t.charAt(i);
			// An '&' with no later ';' is copied as is; otherwise, for example, "a&amp;b" gives
			// "a&b" and "&#65;" gives 'A'.
			int semi = c == '&' ? t.indexOf(';', i) : -1;
			if (semi < 0)
			{
				sb.append(c);
				i++;
				continue;
			}
			String ent = t.substring(i + 1, semi);
			if (ent.equals("amp"))
				sb.append('&');
			else if (ent.equals("lt"))
				sb.append('<');
			else if (ent.equals("gt"))
				sb.append('>');
			else if (ent.equals("quot"))
				sb.append('"');
			else if (ent.startsWith("#"))
				sb.append((char) Integer.parseInt(ent.substring(1)));
			else
				throw new IllegalArgumentException();
			i = semi + 1;
		}
		return sb.toString();
	}
}
