/*
 * The service requests the messenger makes over HTTP to its server (the host:port of the JAD
 * attribute Messenger-Server, 127.0.0.1:5050 when it is missing): the list of language packs,
 * sent with the device's model, version and screen size, and the download of one pack. One
 * request runs at a time; abort ends it, and an aborted request reports nothing.
 */
package com.ralnerex.messenger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

public final class ServiceClient
{
	private String model = "";
	private String version = "";
	private String width = "";
	private String height = "";
	private Vector languages = new Vector();
	private HttpConnection connection;
	private volatile boolean aborted;

	public void setDeviceInfo(String model, String version, String width, String height)
	{
		this.model = model;
		this.version = version;
		this.width = width;
		this.height = height;
	}

	/** The codes (pack names) of the languages the server offers, as last fetched. */
	public Vector getLanguages()
	{
		return languages;
	}

	/**
	 * Fetches the language list on a thread of its own, then runs done or failed on the event
	 * thread, unless aborted first.
	 */
	public void start(final Runnable done, final Runnable failed)
	{
		aborted = false;
		new Thread()
		{
			public void run()
			{
				boolean ok;
				try
				{
					String list = new String(fetch("/langs"), "UTF-8");
					Vector v = new Vector();
					for (int i = 0; i < list.length();)
					{
						int end = list.indexOf('\n', i);
						if (end < 0)
							end = list.length();
						String code = list.substring(i, end).trim();
						if (code.length() > 0)
							v.addElement(code);
						i = end + 1;
					}
					languages = v;
					ok = true;
				}
				catch (IOException e)
				{
					ok = false;
				}
				if (!aborted)
					Display.getDisplay(AppMIDlet.getInstance()).callSerially(ok ? done : failed);
			}
		}.start();
	}

	/** The language pack of code ("key=value" lines). */
	public byte[] getLanguagePack(String code) throws IOException
	{
		aborted = false;
		return fetch("/lang/" + code);
	}

	/** Ends the running request. */
	public void abort()
	{
		aborted = true;
		close();
	}

	public boolean isAborted()
	{
		return aborted;
	}

	/** The messenger server's base address. */
	static String server()
	{
		String a = AppMIDlet.getInstance().getAppProperty("Messenger-Server");
		return "http://" + (a == null ? "127.0.0.1:5050" : a.trim());
	}

	/** GETs path from the server with the device info; anything but 200 is an IOException. */
	private byte[] fetch(String path) throws IOException
	{
		try
		{
			HttpConnection c = (HttpConnection) javax.microedition.io.Connector.open(server() + path);
			synchronized (this)
			{
				connection = c;
			}
			if (aborted)
				throw new IOException("aborted");
			c.setRequestProperty("X-Device-Model", model);
			c.setRequestProperty("X-Client-Version", version);
			c.setRequestProperty("X-Screen-Size", width + "x" + height);
			return read(c);
		}
		finally
		{
			close();
		}
	}

	/** The body of a 200 answer. */
	static byte[] read(HttpConnection c) throws IOException
	{
		if (c.getResponseCode() != HttpConnection.HTTP_OK)
			throw new IOException("HTTP " + c.getResponseCode());
		InputStream in = c.openInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private synchronized void close()
	{
		try
		{
			if (connection != null)
				connection.close();
		}
		catch (IOException e)
		{
		}
		connection = null;
	}
}
