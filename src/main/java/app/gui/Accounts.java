/*
 * The accounts: one check box each, ticked while the account is enabled (ToggleListener logs it
 * in or out). Add, edit and delete go through the account editor; keys are given again by
 * position after a delete, so edit and delete wait until no session is open; open chats follow.
 */
package app.gui;

import java.util.Hashtable;

import rqb.a.shm.mobile.shmessenger.Account;
import rqb.a.shm.mobile.shmessenger.ContactInfo;
import rqb.a.shm.mobile.shmessenger.Main;
import rqb.a.shm.mobile.shmessenger.Protocol;

final class Accounts
	extends Window
{
	private final AccountEditor editor = new AccountEditor(this);

	Accounts()
	{
		super("titleAccounts");
		commands.addElement("cmdAdd");
		commands.addElement("cmdEdit");
		commands.addElement("cmdDelete");
	}

	void open()
	{
		controls.removeAllElements();
		ToggleListener.clear();
		focus = -1;
		for (int i = 0; i < Main.accounts.size(); ++i)
		{
			Account a = (Account)Main.accounts.elementAt(i);
			CheckBox box = new CheckBox(this, Protocol.protocolNames[a.key >> 4] + ": " + a.login);
			box.setChecked(a.enabled);
			new ToggleListener(box, a.key);
			add(box);
		}
		Drawing.show(this);
	}

	protected void commandAction(String command)
	{
		if (command.equals("cmdAdd"))
		{
			if (Main.accounts.size() >= 16) Drawing.showAlert(Lang.get("msgTooManyAccounts"));
			else editor.edit(null);
			return;
		}
		if (focus < 0) return;
		if (Main.isConnected())
		{
			Drawing.showAlert(Lang.get("msgDisconnectFirst"));
			return;
		}
		if (command.equals("cmdEdit")) editor.edit((Account)Main.accounts.elementAt(focus));
		else if (command.equals("cmdDelete"))
		{
			Hashtable old = before();
			Main.accounts.removeElementAt(focus);
			for (int i = 0; i < Main.accounts.size(); ++i)
			{
				Account a = (Account)Main.accounts.elementAt(i);
				a.key = (a.key >> 4 << 4) | i;
			}
			after(old);
			open();
		}
	}

	/** The accounts by key before their keys change; the roster empties (it comes again at connect). */
	static Hashtable before()
	{
		Screens.instance.roster.dropDisconnected();
		Hashtable old = new Hashtable();
		for (int i = 0; i < Main.accounts.size(); ++i)
		{
			Account a = (Account)Main.accounts.elementAt(i);
			old.put(new Integer(a.key), a);
		}
		return old;
	}

	/** The open chats follow their accounts' new keys; the chats of a deleted account close. */
	static void after(Hashtable old)
	{
		ChatList chats = Screens.instance.chats;
		for (int i = chats.size() - 1; i >= 0; --i)
		{
			ContactInfo c = ((Chat)chats.get(i)).getInfo();
			Account a = (Account)old.get(new Integer(c.accountId));
			if (a == null || !Main.accounts.contains(a)) chats.remove((Chat)chats.get(i));
			else c.accountId = a.key;
		}
		Screens.instance.roster.commit();
	}
}
