package rqb.a.shm.mobile.shmessenger;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import app.gui.Display;
import app.gui.Storage;
import platform.Host;

public class MainExitTest
{
	static MIDlet midlet;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Host.start("rqb.a.shm.mobile.shmessenger.Main");
	}

	@Test
	public void settingsAndSixteenAccountsSavedAtExitComeBackAtStart() throws Exception
	{
		Host.waitForCurrent(midlet, Display.class);
		Main.accounts.removeAllElements();
		for (int i = 0; i < 16; ++i)
		{
			Account a = new Account();
			a.key = ((i % 4) << 4) | i;
			a.enabled = i % 2 == 0;
			a.secure = i % 3 == 0;
			a.login = "user" + i;
			a.password = "pass word " + i;
			Main.accounts.addElement(a);
		}
		Main.settings.put("sound", "false");
		Main.instance.destroyApp(true);
		assertEquals("false", Storage.loadTable("shmessenger.settings").get("sound"));

		Main.accounts.removeAllElements();
		Main.settings = new Hashtable();
		Method load = Main.class.getDeclaredMethod("loadSettings");
		load.setAccessible(true);
		load.invoke(Main.instance);

		assertEquals("false", Main.settings.get("sound"));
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
