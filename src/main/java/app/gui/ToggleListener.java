/*
 * Ties an account's CheckBox to the account: ticking enables it (and logs it in when a session is
 * open), unticking disables it and logs it out. resetAccount unticks the box of an account whose
 * login failed or that the server removed, and disables the account.
 */
package app.gui;

import java.util.Hashtable;

import rqb.a.shm.mobile.shmessenger.Account;
import rqb.a.shm.mobile.shmessenger.Main;

public class ToggleListener
{
	private static final Hashtable boxes = new Hashtable();
	private final int key;

	public ToggleListener(CheckBox box, int key)
	{
		this.key = key;
		boxes.put(new Integer(key), box);
		box.setListener(this);
	}

	public boolean allowToggle(CheckBox box)
	{
		Account account = Main.findAccount(key);
		if (account == null) return false;
		account.enabled = !box.isChecked();
		if (!account.enabled && account.connected) Main.disconnectAccount(key);
		else if (account.enabled && Main.isConnected()) Screens.connect();
		return true;
	}

	public static void resetAccount(int key)
	{
		Account account = Main.findAccount(key);
		if (account != null) account.enabled = false;
		CheckBox box = (CheckBox)boxes.get(new Integer(key));
		if (box != null) box.setChecked(false);
	}

	static void clear()
	{
		boxes.clear();
	}
}
