/*
 * Downloads a language pack and stores it where Resources.loadStrings reads it (record store
 * "lang"), then tells the handler on the event thread: 21 loaded, 22 failed, 23 no space left.
 * A download aborted through the service client tells nothing.
 */
package com.ralnerex.messenger;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import vft.ui.Event;

public final class LanguageLoadThread extends Thread
{
	private final MessengerCommandHandler handler;
	private final ServiceClient service;
	private final String language;

	public LanguageLoadThread(MessengerCommandHandler handler, ServiceClient service, String language)
	{
		this.handler = handler;
		this.service = service;
		this.language = language;
	}

	public void run()
	{
		int result;
		try
		{
			byte[] pack = service.getLanguagePack(language);
			Resources.putRecord(Resources.LANG_STORE, pack);
			result = 21;
		}
		catch (RecordStoreFullException e)
		{
			result = 23;
		}
		catch (RecordStoreException e)
		{
			result = 22;
		}
		catch (IOException e)
		{
			result = 22;
		}
		if (service.isAborted())
			return;
		final Event done = new Event(null, result, null);
		Display.getDisplay(AppMIDlet.getInstance()).callSerially(new Runnable()
		{
			public void run()
			{
				handler.handleEvent(done);
			}
		});
	}
}
