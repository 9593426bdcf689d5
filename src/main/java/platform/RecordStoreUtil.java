/*
 * Record store and resource helpers shared by the suite's MIDlets. The trailing int pairs of the
 * platform calls are ignored.
 */
package platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil
{
	/** The log. */
	public static PrintStream out = System.out;

	private RecordStoreUtil()
	{
	}

	/**
	 * The bundled resource at path. The class handed in may be a system class (Object.class),
	 * whose loader does not see the suite's resources, so the suite's own loader is asked first.
	 */
	public static InputStream openResource(Class c, String path, int a, int b)
	{
		InputStream in = RecordStoreUtil.class.getResourceAsStream(path);
		return in != null ? in : c.getResourceAsStream(path);
	}

	/** A bundled image. */
	public static Image loadImage(String path, int a, int b) throws IOException
	{
		InputStream in = openResource(RecordStoreUtil.class, path, a, b);
		if (in == null)
			throw new IOException(path);
		try
		{
			return Image.createImage(in);
		}
		finally
		{
			in.close();
		}
	}

	public static RecordStore openStore(String name, boolean create, int a, int b) throws RecordStoreException
	{
		return RecordStore.openRecordStore(name, create);
	}

	public static RecordStore openRecordStore(String name, boolean create, int a, int b) throws RecordStoreException
	{
		return openStore(name, create, a, b);
	}

	public static void deleteStore(String name, int a, int b) throws RecordStoreException
	{
		RecordStore.deleteRecordStore(name);
	}

	/** Deletes the store if it exists, so that its record ids start again at 1. */
	public static void clearStore(String name, int a, int b)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (RecordStoreException e)
		{
		}
	}

	/** Deletes the store if it exists. */
	public static void removeRecord(String name, int a, int b)
	{
		clearStore(name, a, b);
	}

	/** The names of this suite's record stores, never null. */
	public static String[] listStores(int a, int b)
	{
		String[] names = RecordStore.listRecordStores();
		return names != null ? names : new String[0];
	}

	/**
	 * The platform's hook for a command before the screen's own listener handles it; true when it
	 * consumed the command. This platform consumes none.
	 */
	public static boolean handleCommand(Object listener, Command c, Displayable d)
	{
		return false;
	}
}
