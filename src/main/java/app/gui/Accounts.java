/*
 * The accounts: one check box each, ticked while the account is enabled (ToggleListener logs it
 * in or out). Add, edit and delete go through the account editor; keys are given again by
 * position after a delete, so edit and delete wait until no session is open.
 */
package app.gui;

import rqb.a.shm.mobile.shmessenger.Account;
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
			Main.accounts.removeElementAt(focus);
			for (int i = 0; i < Main.accounts.size(); ++i)
			{
				Account a = (Account)Main.accounts.elementAt(i);
				a.key = (a.key >> 4 << 4) | i;
			}
			Screens.instance.roster.commit();
			open();
		}
	}
}
