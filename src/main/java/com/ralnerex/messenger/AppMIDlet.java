/*
 * The messenger MIDlet. The first start loads the resources (with the stored language pack's
 * texts), puts the canvas behind vft.ui.Display on screen with the splash, and builds the messenger
 * (MessengerManager.init) on a worker thread;
 * the canvas then paints the start form that MessengerManager chose. Pause and resume keep the
 * state; exit saves the recent chats and the settings.
 */
package com.ralnerex.messenger;

import javax.microedition.midlet.MIDletStateChangeException;

import platform.AppBase;
import platform.AssetLoader;
import vft.ui.Display;
import vft.ui.SplashScreen;

public final class AppMIDlet extends AppBase
{
	private static AppMIDlet instance;

	private Display display;
	private boolean exited;

	public AppMIDlet()
	{
		super(9, 0);
		instance = this;
	}

	public static AppMIDlet getInstance()
	{
		return instance;
	}

	protected void startApp() throws MIDletStateChangeException
	{
		if (display == null)
		{
			exited = false;
			Resources.getInstance().loadStrings();
			final Display d = Display.create(this);
			display = d;
			d.setSplash(new SplashScreen());
			new Thread()
			{
				public void run()
				{
					MessengerManager.init(d);
					d.setSplash(null);
				}
			}.start();
		}
		else
		{
			if (MessengerManager.isInstanceCreated())
				MessengerManager.getInstance().setPaused(false);
			display.setFullScreenMode(true);
			AssetLoader.getDisplay(this).setCurrent(display.getCanvas());
		}
	}

	protected void pauseApp()
	{
		if (MessengerManager.isInstanceCreated())
			MessengerManager.getInstance().setPaused(true);
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		shutdown();
	}

	/** Saves and tears down once, then tells the host that the MIDlet has ended. */
	public void exit()
	{
		shutdown();
		notifyDestroyed();
	}

	private synchronized void shutdown()
	{
		if (exited)
			return;
		exited = true;
		if (display != null)
			display.stop();
		display = null;
		if (MessengerManager.isInstanceCreated())
		{
			MessengerManager mm = MessengerManager.getInstance();
			RecentChatsManager.getInstance().syncFromSession();
			RecentChatsManager.getInstance().saveRecentChats(mm.getAccount());
			mm.getPrefs().saveSettings();
			mm.stopLoginThread();
			mm.cancelActiveTask();
			MessengerManager.destroy();
		}
	}
}
