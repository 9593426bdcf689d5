/*
 * The texts of the current language: key to text. A pack is a table in the Storage layout; its
 * "version" entry names the application version it was made for.
 */
package app.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Lang
{
	public static Hashtable strings = new Hashtable();

	/** The text for key, or the key itself when the pack has none. */
	public static String get(String key)
	{
		Object s = strings.get(key);
		return s != null ? s.toString() : key;
	}

	/** The text for key with {0}, {1} ... replaced by args. */
	public static String format(String key, String[] args)
	{
		StringBuffer b = new StringBuffer(get(key));
		for (int i = 0; i < args.length; ++i)
		{
			String p = "{" + i + "}";
			int at = b.toString().indexOf(p);
			if (at >= 0) b.delete(at, at + p.length()).insert(at, String.valueOf(args[i]));
		}
		return b.toString();
	}

	public static void loadPack(InputStream in) throws IOException
	{
		if (in == null) throw new IOException("no pack");
		strings = Storage.readTable(in);
	}
}
