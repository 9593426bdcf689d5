/*
 * Downloads an emoticon pack and installs it (Emoticons). The first download of an address fetches
 * the pack and asks the user first (null-source event 34, data {bytes needed, bytes free}); the next
 * download of the same address installs what was fetched: 31 installed, 33 no space left. A pack
 * the server does not have gives 35, any other failure 32. Events reach the listener on the event
 * thread.
 */
package com.ralnerex.messenger;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import vft.ui.Event;
import vft.ui.EventListener;

public final class EmoticonLoader
{
	/** The address fetched and waiting for the user's yes, and its pack */
	private String fetchedUrl;
	private byte[] fetched;

	public void download(final EventListener listener, final String url)
	{
		if (url.equals(fetchedUrl))
		{
			byte[] pack = fetched;
			fetchedUrl = null;
			fetched = null;
			report(listener, install(pack), null);
			return;
		}
		new Thread()
		{
			public void run()
			{
				try
				{
					HttpConnection c = (HttpConnection) javax.microedition.io.Connector.open(url);
					try
					{
						if (c.getResponseCode() == HttpConnection.HTTP_NOT_FOUND)
						{
							report(listener, 35, null);
							return;
						}
						byte[] pack = ServiceClient.read(c);
						int free = free();
						fetchedUrl = url;
						fetched = pack;
						report(listener, 34, new int[] {pack.length, free});
					}
					finally
					{
						c.close();
					}
				}
				catch (IOException e)
				{
					report(listener, 32, null);
				}
			}
		}.start();
	}

	/** Bytes free in the pack's record store. */
	private static int free()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(Emoticons.STORE, true);
			try
			{
				return rs.getSizeAvailable();
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			return 0;
		}
	}

	private static int install(byte[] pack)
	{
		try
		{
			Resources.putRecord(Emoticons.STORE, pack);
			return 31;
		}
		catch (RecordStoreFullException e)
		{
			return 33;
		}
		catch (RecordStoreException e)
		{
			return 32;
		}
	}

	private static void report(final EventListener listener, int type, Object data)
	{
		final Event e = new Event(null, type, data);
		Display.getDisplay(AppMIDlet.getInstance()).callSerially(new Runnable()
		{
			public void run()
			{
				listener.handleEvent(e);
			}
		});
	}
}
