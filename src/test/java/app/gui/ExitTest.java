/*
 * Replaces the accounts with 16 generated ones, changes a setting and the theme name, then asks to
 * exit. Answering no must save nothing. Answering yes must store a settings table and then an
 * accounts table. The test then empties both in memory and calls the private loadSettings by
 * reflection, checking that every setting and account field comes back exactly as it was.
 */
package app.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import platform.Host;
import rqb.a.shm.mobile.shmessenger.Account;
import rqb.a.shm.mobile.shmessenger.Main;

public class ExitTest
{
	static MIDlet midlet;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Host.start("rqb.a.shm.mobile.shmessenger.Main");
	}

	/** Opens the current window's menu and picks the command. */
	static void menu(String command)
	{
		keys(-6);
		for (int i = ((Window)Drawing.getCurrent()).commands.indexOf(command); i > 0; --i) keys(-2);
		keys(-5);
	}

	static void keys(int... k)
	{
		for (int i = 0; i < k.length; ++i) Drawing.canvas.keyPressed(k[i]);
	}

	static void waitForNote(String text) throws InterruptedException
	{
		for (int i = 0; i < 100 && !text.equals(Drawing.getNote()); ++i) Thread.sleep(50);
		assertEquals(text, Drawing.getNote());
	}

	@Test
	public void settingsAndSixteenAccountsSavedAtConfirmedExitComeBackAtStart() throws Exception
	{
		Host.waitForCurrent(midlet, Display.class);
		Main.accounts.removeAllElements();
		for (int i = 0; i < 16; ++i)
		{
			Account a = new Account();
			// The upper bits take i % 4 and the low four bits take i, so i = 13 gives (1 << 4) |
			// 13 = 29; the 16 accounts use every low-bit value from 0 to 15.
			a.key = ((i % 4) << 4) | i;
			a.enabled = i % 2 == 0;
			a.secure = i % 3 == 0;
			a.login = "user" + i;
			// Passwords with spaces check that the stored form keeps them intact.
			a.password = "pass word " + i;
			Main.accounts.addElement(a);
		}
		Main.settings.put("sound", "false");
		Theme.setName("http://127.0.0.1/a.shtheme");  // a theme loaded from this address
		menu("cmdExit");                       // it asks first
		waitForNote(Lang.get("msgConfirmExit"));
		// -7 answers no to the exit question.
		keys(-7);                              // no
		// Leaves time for a save that should not happen before checking that the settings table
		// still has no sound entry.
		Thread.sleep(300);
		assertNull(Storage.loadTable("shmessenger.settings").get("sound"));
		assertSame(Screens.instance.roster, Drawing.getCurrent());
		menu("cmdExit");
		waitForNote(Lang.get("msgConfirmExit"));
		keys(-6);                              // yes
		// the accounts table is written after the settings table
		for (int i = 0; i < 100 && Storage.loadTable("shmessenger.accounts").size() < 16; ++i) Thread.sleep(50);
		// Settings are written before accounts, so once 16 accounts are stored the settings must
		// be there too.
		assertEquals("false", Storage.loadTable("shmessenger.settings").get("sound"));

		Main.accounts.removeAllElements();
		// A fresh table, so every value checked below must come from storage.
		Main.settings = new Hashtable();
		Method load = Main.class.getDeclaredMethod("loadSettings");
		load.setAccessible(true);
		load.invoke(Main.instance);

		assertEquals("false", Main.settings.get("sound"));
		assertEquals("http://127.0.0.1/a.shtheme", Main.settings.get("theme"));
		// Vibration is never set by this test, yet it must read "true" after loading.
		assertEquals("true", Main.settings.get("vibration"));
		assertEquals(16, Main.accounts.size());
		for (int i = 0; i < 16; ++i)
		{
			Account a = (Account)Main.accounts.elementAt(i);
			assertEquals(((i % 4) << 4) | i, a.key);
			assertEquals(i % 2 == 0, a.enabled);
			assertEquals(i % 3 == 0, a.secure);
			assertEquals("user" + i, a.login);
			assertEquals("pass word " + i, a.password);
		}
	}
}
