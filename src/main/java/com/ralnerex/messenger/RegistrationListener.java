/*
 * Receives the server's answer to a registration. Accepted (event type 1): the new account is
 * registered and logged in on the same connection, so the client stops registering and logs in
 * with it through a LoginListener (which replaces the registration in the pending list). Refused
 * (type 2, data the reason: 0 no connection, 3 missing details, 4 user name taken): the connection
 * is dropped and an alert tells why.
 */
package com.ralnerex.messenger;

import java.util.Vector;

import vft.ui.Event;
import vft.ui.EventListener;

public final class RegistrationListener implements EventListener
{
	private final MessengerCommandHandler handler;

	public RegistrationListener(MessengerCommandHandler handler)
	{
		this.handler = handler;
	}

	public void handleEvent(Event e)
	{
		MessengerManager client = MessengerCommandHandler.getClient(handler);
		client.setRegistering(false);
		if (e.getType() == 2)
		{
			LoginListener.refused(handler, ((Integer) e.getData()).intValue());
			return;
		}
		RalnerexAccount account = client.getAccount();
		account.setRegistered(true);
		Vector pending = client.getPendingList();
		pending.removeAllElements();
		client.setListener(new LoginListener(handler, account));
		pending.addElement(client.getConnection().login());
	}
}
