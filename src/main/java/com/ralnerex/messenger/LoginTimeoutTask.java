/*
 * Ends a login that has had no answer in time: on the event thread, the pending login and the
 * connection are dropped and an alert says the login timed out. Cancelled (client.setTimer) when
 * the answer comes.
 */
package com.ralnerex.messenger;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;

public final class LoginTimeoutTask extends TimerTask
{
	private final MessengerCommandHandler handler;

	public LoginTimeoutTask(MessengerCommandHandler handler)
	{
		this.handler = handler;
	}

	public void run()
	{
		Display.getDisplay(AppMIDlet.getInstance()).callSerially(new Runnable()
		{
			public void run()
			{
				MessengerCommandHandler.getClient(handler).setListener(null);
				LoginListener.refused(handler, 0);
			}
		});
	}
}
