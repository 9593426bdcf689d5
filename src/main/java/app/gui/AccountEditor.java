/*
 * Adds or edits one account: protocol, login, password and the secure-login flag.
 */
package app.gui;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import rqb.a.shm.mobile.shmessenger.Account;
import rqb.a.shm.mobile.shmessenger.Main;
import rqb.a.shm.mobile.shmessenger.Protocol;

/**
 * Stores its fields into the account on save and creates and appends a new account when none was
 * given; it then rebuilds the roster and reopens the accounts list.
 */
final class AccountEditor
	extends Window
{
	private Account account;
	PopupList protocol;
	EditField login, password;
	CheckBox secure;

	AccountEditor(Window back)
	{
		super("titleAccount");
		this.back = back;
		commands.addElement("cmdSave");
	}

	/** Opens the editor on account, or on a new one when account is null. */
	void edit(Account account)
	{
		this.account = account;
		controls.removeAllElements();
		focus = -1;
		protocol = new PopupList(this, Lang.get("lblProtocol"));
		for (int i = 0; i < Protocol.protocolNames.length; ++i) protocol.addItem(Protocol.protocolNames[i]);
		// The protocol index sits above the low four bits of the key; for example, key 0x23
		// selects protocol 2.
		if (account != null) protocol.setSelectedIndex(account.key >> 4);
		login = new EditField(this, "lblLogin", account != null ? account.login : "", TextField.ANY);
		password = new EditField(this, "lblPassword", account != null ? account.password : "", TextField.PASSWORD);
		secure = new CheckBox(this, Lang.get("lblSecure"));
		secure.setChecked(account != null && account.secure);
		add(protocol);
		add(login);
		add(password);
		add(secure);
		Drawing.show(this);
	}

	protected void commandAction(String command)
	{
		Account a = account;
		// Only an existing account is snapshotted by its old key before the key is rewritten, so
		// that Accounts.after can move its open chats to the new key.
		Hashtable old = a != null ? Accounts.before() : null;
		if (a == null)
		{
			a = new Account();
			a.enabled = true;
			// The account is appended before the key is built so that indexOf finds it; protocol 1
			// at position 3 gives (1 << 4) | 3 = 19.
			Main.accounts.addElement(a);
		}
		a.key = (protocol.getSelectedIndex() << 4) | Main.accounts.indexOf(a);
		a.login = login.getText();
		a.password = password.getText();
		a.secure = secure.isChecked();
		if (old != null) Accounts.after(old);
		Screens.instance.roster.commit();
		Screens.instance.accounts.open();
	}
}
