/*
 * The auto-login of start form 6: it advances the form's progress bar, then leads on to the login
 * form when a main account is known, or to the sign-up form when none is. The connection
 * (vft.ui.ItemList) joins the build with the command handler; logging in through it comes then.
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
		if (!aborted)
			manager.getScreenManager().showScreen(manager.getCurrentAccount() != null ? 10 : 9, true);
	}

	public void abort()
	{
		aborted = true;
		interrupt();
	}
}
