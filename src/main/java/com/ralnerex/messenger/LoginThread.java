/*
 * The auto-login of start form 6: it advances the form's progress bar, then, when a main account is
 * known, shows the login form and logs in with it through the command handler's login command (on
 * the event thread); with no account it leads on to the sign-up form.
 */
package com.ralnerex.messenger;

import vft.ui.LoginScreen;

public final class LoginThread extends Thread
{
	private final MessengerManager manager;
	private final LoginScreen screen;
	private volatile boolean aborted;

	public LoginThread(MessengerManager manager, LoginScreen screen)
	{
		this.manager = manager;
		this.screen = screen;
	}

	public void run()
	{
		for (int i = 0; i <= 10; i++)
		{
			if (aborted)
				return;
			screen.getProgress().setValue(i * 10);
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
		if (aborted)
			return;
		javax.microedition.lcdui.Display.getDisplay(AppMIDlet.getInstance()).callSerially(new Runnable() {
			public void run()
			{
				vft.ui.MainScreen navigator = manager.getScreenManager();
				navigator.showPanel(manager.getAccount() != null ? 10 : 9, true);
				if (manager.getAccount() != null)
					manager.getDefaultListener().handleEvent(new vft.ui.Event(navigator, 65, null));
			}
		});
	}

	public void abort()
	{
		aborted = true;
		interrupt();
	}
}
