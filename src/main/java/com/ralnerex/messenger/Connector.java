/*
 * The account view of the network accounts, handed to the status listener and to the command
 * handler. Not javax.microedition.io.Connector, which it shadows inside this package.
 */
package com.ralnerex.messenger;

public final class Connector
{
	private final MessengerManager manager;

	public Connector(MessengerManager manager)
	{
		this.manager = manager;
	}
}
