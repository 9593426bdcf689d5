/*
 * The account view of the network accounts, handed to the status listener and to the command
 * handler: it reconnects the client (restart), brings an account's entries up to date after its
 * state changed (refreshSession) and signs every account out (signOutAll). Not
 * javax.microedition.io.Connector, which it shadows inside this package.
 */
package com.ralnerex.messenger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import vft.ui.ItemList;
import vft.ui.ItemModel;
import vft.ui.ItemView;
import vft.ui.MainScreen;
import vft.ui.Session;

public final class Connector
{
	private final MessengerManager manager;

	public Connector(MessengerManager manager)
	{
		this.manager = manager;
	}

	/**
	 * Connects again: a new connection replays the pending requests (the login), then the
	 * accounts are shown, or the login form when there is no main account.
	 */
	public void restart()
	{
		ItemList old = manager.getConnection();
		if (old != null)
			old.stop(false);
		manager.createConnection();
		for (Enumeration e = manager.getPendingList().elements(); e.hasMoreElements();)
			manager.getConnection().connect((Hashtable) e.nextElement());
		manager.getScreenManager().showPanel(manager.getAccount() != null ? 12 : 10, true);
	}

	/**
	 * After the account's state changed: its buddies leave the buddy list unless it is kept and
	 * online (the server sends them again at its next sign-in); with keep, the accounts panel shows
	 * the new state (without, the account is about to go).
	 */
	public void refreshSession(Session s, boolean keep)
	{
		if (!keep || s.getStatus() != 2)
		{
			ItemModel buddies = manager.getBuddyList();
			Vector v = buddies.getItems();
			for (int i = 0; i < v.size(); i++)
				if (((ItemView) v.elementAt(i)).getSession() == s)
					buddies.remove((ItemView) v.elementAt(i));
		}
		if (keep)
			manager.getScreenManager().getAccountsPanel().refresh();
	}

	/** Signs out every account that is online or signing in. */
	public void signOutAll()
	{
		MainScreen screen = manager.getScreenManager();
		Vector accounts = manager.getAccounts();
		for (int i = 0; i < accounts.size(); i++)
		{
			Session s = (Session) accounts.elementAt(i);
			if (s.getStatus() == 1 || s.getStatus() == 2)
			{
				if (manager.getConnection() != null)
					manager.getConnection().signOut(s);
				s.setStatus(0);
				refreshSession(s, false);
			}
		}
		screen.getAccountsPanel().refresh();
	}
}
