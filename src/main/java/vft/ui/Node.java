/*
 * A document node: a name, attributes, an optional text and child nodes. toString writes it as
 * XML-like text that NodeParser reads back; names and values are escaped (&amp; &lt; &gt; &quot;
 * and, in names, any character but letters, digits, '-' and '_' as &#n;).
 */
package vft.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Node
{
	private final String name;
	private final String text;
	private final Hashtable attributes;
	private Vector children;

	public Node(String name, String text, Hashtable attributes)
	{
		this.name = name;
		this.text = text;
		this.attributes = attributes == null ? new Hashtable() : attributes;
	}

	public String getName()
	{
		return name;
	}

	public void addChild(Node child)
	{
		if (children == null)
			children = new Vector();
		children.addElement(child);
	}

	/** The children, or null when there are none. */
	public Vector getChildren()
	{
		return children;
	}

	/** The first child named name, or null. */
	public Node getChild(String name)
	{
		for (int i = 0; children != null && i < children.size(); i++)
			if (((Node) children.elementAt(i)).name.equals(name))
				return (Node) children.elementAt(i);
		return null;
	}

	public void setAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	public String getAttribute(String key)
	{
		return (String) attributes.get(key);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuffer sb)
	{
		sb.append('<').append(escapeName(name));
		for (Enumeration e = attributes.keys(); e.hasMoreElements();)
		{
			String k = (String) e.nextElement();
			sb.append(' ').append(escapeName(k)).append("=\"").append(escape((String) attributes.get(k))).append('"');
		}
		if (text == null && children == null)
		{
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (text != null)
			sb.append(escape(text));
		for (int i = 0; children != null && i < children.size(); i++)
			((Node) children.elementAt(i)).write(sb);
		sb.append("</").append(escapeName(name)).append('>');
	}

	static String escape(String s)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '"')
				sb.append("&quot;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	static String escapeName(String s)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '-' || c == '_')
				sb.append(c);
			else
				sb.append("&#").append((int) c).append(';');
		}
		return sb.toString();
	}
}
