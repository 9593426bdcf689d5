/*
 * The main screen: each account with its groups and contacts, and their presence (1 = offline).
 * Group ids are positions in groups; a removed account's groups keep their place, emptied. The
 * rows are rebuilt after every change: an account (Account), a group (its Integer id) or a
 * contact (ContactInfo). Fire on a contact opens its chat, on an account the accounts screen.
 * "Add contact" asks a contact to join the selected row's account; "Status" sets the own status.
 */
package app.gui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import rqb.a.shm.mobile.shmessenger.Account;
import rqb.a.shm.mobile.shmessenger.ContactInfo;
import rqb.a.shm.mobile.shmessenger.Main;
import rqb.a.shm.mobile.shmessenger.Protocol;

public final class Roster
	extends Window
{
	/** Each group: Object[] {Integer account key (null once removed), String name}. */
	private final Vector groups = new Vector();
	private final Vector contacts = new Vector();
	final Hashtable avatars = new Hashtable();
	private int nextEntry;

	Roster()
	{
		super("titleRoster");
		items = new Vector();
		backLabel = null;
		String[] c = {"cmdConnect", "cmdDisconnect", "cmdAddContact", "cmdStatus", "cmdChats", "cmdAccounts", "cmdSettings", "cmdTransfers", "cmdExit"};
		for (int i = 0; i < c.length; ++i) commands.addElement(c[i]);
		commit();
	}

	public synchronized void commit()
	{
		Vector rows = new Vector();
		for (int a = 0; a < Main.accounts.size(); ++a)
		{
			Account account = (Account)Main.accounts.elementAt(a);
			rows.addElement(account);
			for (int g = -1; g < groups.size(); ++g)
			{
				if (g >= 0 && !new Integer(account.key).equals(((Object[])groups.elementAt(g))[0])) continue;
				if (g >= 0) rows.addElement(new Integer(g));
				for (int i = 0; i < contacts.size(); ++i)
				{
					ContactInfo c = (ContactInfo)contacts.elementAt(i);
					if (c.accountId == account.key && c.group == g) rows.addElement(c);
				}
			}
		}
		items = rows;
		if (selected >= rows.size() || selected < 0) selected = rows.size() - 1;
		repaint();
	}

	public synchronized void removeAccount(int key)
	{
		for (int g = 0; g < groups.size(); ++g)
		{
			Object[] group = (Object[])groups.elementAt(g);
			if (new Integer(key).equals(group[0])) group[0] = null;
		}
		for (int i = contacts.size() - 1; i >= 0; --i)
		{
			if (((ContactInfo)contacts.elementAt(i)).accountId == key) contacts.removeElementAt(i);
		}
		commit();
	}

	/** The group's id, added if the account has no group of that name yet. */
	public synchronized int addGroup(int key, String name)
	{
		int g = findGroup(key, name);
		if (g >= 0) return g;
		groups.addElement(new Object[] {new Integer(key), name});
		return groups.size() - 1;
	}

	/** The group's id, or -1 (no group) when the account has none of that name. */
	public synchronized int findGroup(int key, String name)
	{
		for (int g = 0; g < groups.size(); ++g)
		{
			Object[] group = (Object[])groups.elementAt(g);
			if (new Integer(key).equals(group[0]) && name.equals(group[1])) return g;
		}
		return -1;
	}

	public synchronized void addContact(int key, int group, String id, String name, int presence, boolean pending)
	{
		ContactInfo c = getContact(key, id);
		if (c == null)
		{
			contacts.addElement(c = new ContactInfo(key, id, name));
			c.entry = nextEntryNumber();
		}
		c.name = name;
		c.group = group;
		c.presence = presence;
		c.pending = pending;
		commit();
	}

	synchronized void addEntry(int entry, int key, String id)
	{
		if (getContact(key, id) != null) return;
		ContactInfo c = new ContactInfo(key, id, id);
		c.entry = entry;
		c.pending = true;
		contacts.addElement(c);
		commit();
	}

	/** -1 when the contact is not in the roster. */
	public synchronized int getPresence(int key, String id)
	{
		ContactInfo c = getContact(key, id);
		return c == null ? -1 : c.presence;
	}

	public synchronized void setPresence(int key, String id, int presence)
	{
		ContactInfo c = getContact(key, id);
		if (c == null) return;
		c.presence = presence;
		commit();
	}

	public synchronized ContactInfo getContact(int key, String id)
	{
		for (int i = 0; i < contacts.size(); ++i)
		{
			ContactInfo c = (ContactInfo)contacts.elementAt(i);
			if (c.accountId == key && c.id.equals(id)) return c;
		}
		return null;
	}

	public synchronized void removeEntry(ContactInfo contact, boolean refresh)
	{
		contacts.removeElement(contact);
		if (refresh) commit();
	}

	/** A new roster entry number. */
	public synchronized int nextEntryNumber()
	{
		return nextEntry++;
	}

	synchronized void dropDisconnected()
	{
		for (int a = 0; a < Main.accounts.size(); ++a)
		{
			Account account = (Account)Main.accounts.elementAt(a);
			if (!account.connected) removeAccount(account.key);
		}
	}

	synchronized void setAllOffline()
	{
		for (int i = 0; i < contacts.size(); ++i) ((ContactInfo)contacts.elementAt(i)).presence = 1;
		commit();
	}

	protected void paintItem(Graphics g, Object item, int y, int h)
	{
		if (item instanceof Account)
		{
			Account a = (Account)item;
			Image av = (Image)avatars.get(new Integer(a.key));
			g.setFont(bold);
			g.setColor(a.connected ? Theme.successColor : Theme.disabledColor);
			g.fillRect(3, y + h / 2 - 3, 6, 6);
			g.setColor(Theme.accentColor);
			g.drawString(Protocol.protocolNames[a.key >> 4] + ": " + a.login, 12, y + 2, Graphics.TOP | Graphics.LEFT);
			if (av != null) g.drawImage(av, width - 2, y + h / 2, Graphics.VCENTER | Graphics.RIGHT);
			g.setFont(font);
		} else if (item instanceof Integer)
		{
			g.setColor(Theme.primaryColor);
			g.drawString((String)((Object[])groups.elementAt(((Integer)item).intValue()))[1], 12, y + 2, Graphics.TOP | Graphics.LEFT);
		} else
		{
			ContactInfo c = (ContactInfo)item;
			g.setColor(c.pending ? Theme.warningColor : c.presence == 1 ? Theme.disabledColor : Theme.successColor);
			g.fillRect(20, y + h / 2 - 3, 6, 6);
			g.setColor(c.presence == 1 ? Theme.disabledColor : Theme.textColor);
			g.drawString(c.toString(), 30, y + 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void itemFired(int index)
	{
		Object item = items.elementAt(index);
		if (item instanceof ContactInfo)
		{
			ContactInfo c = (ContactInfo)item;
			Screens.instance.showChat(Screens.instance.openChat(c.accountId, c.id));
		} else if (item instanceof Account) commandAction("cmdAccounts");
	}

	/**
	 * Tag 0: asks the contact id typed to join the selected row's account (in the row's group, or
	 * the default group). Tag 1: the text becomes every logged-in account's status.
	 */
	protected void textEntered(int tag, String text)
	{
		Object row = selected >= 0 && selected < items.size() ? items.elementAt(selected) : null;
		if (tag == 1)
		{
			for (int a = 0; a < Main.accounts.size(); ++a)
			{
				Account account = (Account)Main.accounts.elementAt(a);
				if (account.connected) Main.connection.setStatus(account.key, 0, text);
			}
			return;
		}
		int key = row instanceof Account ? ((Account)row).key : row instanceof ContactInfo ? ((ContactInfo)row).accountId : -1;
		int group = row instanceof Integer ? ((Integer)row).intValue() : row instanceof ContactInfo ? ((ContactInfo)row).group : -1;
		if (row instanceof Integer) key = ((Integer)((Object[])groups.elementAt(group))[0]).intValue();
		if (key < 0 || text.length() == 0 || !Main.isAccountActive(key)) return;
		Main.connection.addContact(key, group >= 0 ? (String)((Object[])groups.elementAt(group))[1] : Lang.get("lblDefaultGroup"), text, "");
	}

	protected void commandAction(String command)
	{
		if (command.equals("cmdConnect")) Screens.connect();
		else if (command.equals("cmdDisconnect")) Screens.disconnect();
		else if (command.equals("cmdAddContact") || command.equals("cmdStatus"))
		{
			if (Main.isConnected()) Drawing.editText(this, command.equals("cmdStatus") ? 1 : 0, command, "", TextField.ANY);
			else Drawing.showAlert(Lang.get("msgAccountInactive"));
		}
		else if (command.equals("cmdChats")) Drawing.show(Screens.instance.chats);
		else if (command.equals("cmdAccounts")) Screens.instance.accounts.open();
		else if (command.equals("cmdSettings")) Screens.instance.settings.open();
		else if (command.equals("cmdTransfers")) { Screens.instance.transfers.back = this; Drawing.show(Screens.instance.transfers); }
		else if (command.equals("cmdExit")) Screens.exit();
	}
}
