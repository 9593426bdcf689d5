/*
 * Drives the running MIDlet with simulated key presses (-6 opens the menu or saves, -2 moves down,
 * -1 up, -5 fires) and direct command calls. It adds two accounts, unticks and reticks one, edits
 * the other, then deletes it. Each account's key packs the protocol above the low four bits and
 * the account's list position in them. The test checks that keys, checkboxes and open chats stay
 * in step throughout, including the renumbering after a delete.
 */
package app.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import platform.Host;
import rqb.a.shm.mobile.shmessenger.Account;
import rqb.a.shm.mobile.shmessenger.Main;

public class AccountsScreenTest
{
	/** Opens the current window's menu and picks the command. */
	static void menu(String command)
	{
		keys(-6);
		// Presses down once per position the command has in the menu; for index 0 no press is
		// needed.
		for (int i = ((Window)Drawing.getCurrent()).commands.indexOf(command); i > 0; --i) keys(-2);
		keys(-5);
	}

	static void keys(int... k)
	{
		for (int i = 0; i < k.length; ++i) Drawing.canvas.keyPressed(k[i]);
	}

	static void add(int protocol, String login, String password)
	{
		Accounts accounts = Screens.instance.accounts;
		accounts.commandAction("cmdAdd");
		AccountEditor e = (AccountEditor)Drawing.getCurrent();
		e.protocol.setSelectedIndex(protocol);
		e.login.setText(login);
		e.password.setText(password);
		keys(-2, -2, -2, -5);                  // tick "secure"
		keys(-6);                              // Save
		// Saving must bring the accounts screen back as the current one.
		assertSame(accounts, Drawing.getCurrent());
	}

	@Test
	public void accountsAddedEditedToggledAndDeletedKeepTheirKeysInStep() throws Exception
	{
		MIDlet midlet = Host.start("rqb.a.shm.mobile.shmessenger.Main");
		Host.waitForCurrent(midlet, Display.class);
		menu("cmdAccounts");
		assertSame(Screens.instance.accounts, Drawing.getCurrent());
		add(2, "alice", "alice1");
		add(1, "bob", "bob1");
		Account alice = (Account)Main.accounts.elementAt(0), bob = (Account)Main.accounts.elementAt(1);
		// Alice was added first with protocol 2: (2 << 4) | 0 = 32. Bob, second with protocol 1,
		// gets (1 << 4) | 1 = 17.
		assertEquals((2 << 4) | 0, alice.key);
		assertEquals((1 << 4) | 1, bob.key);
		// Bob is enabled and has the secure flag set by the three down presses and the fire in
		// add.
		assertTrue(bob.enabled && bob.secure);
		assertEquals("bob1", bob.password);

		keys(-2, -5);                          // untick bob
		assertFalse(bob.enabled);
		assertFalse(((CheckBox)Screens.instance.accounts.getFocused()).isChecked());
		// Firing again on the same row ticks bob back.
		keys(-5);
		assertTrue(bob.enabled);
		ToggleListener.resetAccount(bob.key);  // a failed login
		assertFalse(bob.enabled);
		assertFalse(((CheckBox)Screens.instance.accounts.getFocused()).isChecked());

		// Moving up puts the focus on alice's row, so the edit and later the delete act on her.
		keys(-1);
		Screens.instance.accounts.commandAction("cmdEdit");
		((AccountEditor)Drawing.getCurrent()).login.setText("alice2");
		keys(-6);
		assertEquals("alice2", alice.login);
		// Changing the login leaves the key untouched.
		assertEquals((2 << 4) | 0, alice.key);

		Chat withAlice = Screens.instance.openChat(alice.key, "x"), withBob = Screens.instance.openChat(bob.key, "y");
		// Deletes the focused account, alice, with both chats open.
		Screens.instance.accounts.commandAction("cmdDelete");
		assertFalse(Screens.instance.chats.items.contains(withAlice));
		assertEquals(1, Main.accounts.size());
		// Bob moves to position 0, so his key drops from 17 to (1 << 4) | 0 = 16, and his open
		// chat follows the new key.
		assertEquals((1 << 4) | 0, bob.key);
		assertSame(bob, Main.findAccount(bob.key));
		assertEquals(bob.key, withBob.getInfo().accountId);
		assertEquals("Network B: bob", ((CheckBox)Screens.instance.accounts.getFocused()).getLabel());
	}
}
