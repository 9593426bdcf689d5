/*
 * The open chats, newest last; fire shows one.
 */
package app.gui;

import java.util.Vector;

import rqb.a.shm.mobile.shmessenger.ContactInfo;

public final class ChatList
	extends Window
{
	ChatList()
	{
		super("titleChats");
		items = new Vector();
	}

	public int size()
	{
		return items.size();
	}

	public Object get(int i)
	{
		return items.elementAt(i);
	}

	/** A chat already in the list is not added again. */
	public void add(Chat chat)
	{
		// Keeps one entry per chat, and the first chat added selects row 0 so that fire has a
		// target.
		if (!items.contains(chat)) items.addElement(chat);
		if (selected < 0) selected = 0;
		repaint();
	}

	void remove(Chat chat)
	{
		items.removeElement(chat);
		// Clamps the selection to the last row, so removing the only chat leaves -1.
		if (selected >= items.size()) selected = items.size() - 1;
	}

	/**
	 * Matches on both account key and contact id and returns null when no open chat matches;
	 * Accounts.after rewrites accountId when keys change, so lookups still match.
	 */
	Chat find(int key, String id)
	{
		for (int i = 0; i < items.size(); ++i)
		{
			ContactInfo c = ((Chat)items.elementAt(i)).getInfo();
			if (c.accountId == key && c.id.equals(id)) return (Chat)items.elementAt(i);
		}
		return null;
	}

	protected void itemFired(int index)
	{
		Screens.instance.showChat((Chat)items.elementAt(index));
	}
}
