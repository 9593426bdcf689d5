package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import platform.Host;
import vft.ui.CheckBox;
import vft.ui.MainScreen;
import vft.ui.Storage;
import vft.ui.TextField;

/** The MIDlet's start: splash, start form by stored settings, and exit saving the settings. */
public class AppMIDletTest
{
	static MainScreen waitForForm(int id) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			if (MessengerManager.isInstanceCreated())
			{
				MainScreen s = MessengerManager.getInstance().getScreenManager();
				if (s.getCurrentScreen() == s.getPanel(id))
					return s;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("form " + id + " not shown");
	}

	private static void call(MIDlet m, String name) throws Exception
	{
		Method method = name.equals("destroyApp") ? AppMIDlet.class.getDeclaredMethod(name, new Class[] {boolean.class})
				: AppMIDlet.class.getDeclaredMethod(name, new Class[0]);
		method.setAccessible(true);
		method.invoke(m, name.equals("destroyApp") ? new Object[] {Boolean.TRUE} : new Object[0]);
	}

	@Test
	public void firstRunThenRestartKeepsSettingsAndRememberedAccount() throws Exception
	{
		MIDlet m = Host.start("com.ralnerex.messenger.AppMIDlet");
		assertSame(m, AppMIDlet.getInstance());
		assertTrue(Host.waitForCurrent(m, Canvas.class) instanceof Canvas);
		// no settings stored yet and no language loaded: the first-run form
		waitForForm(21);
		assertEquals("version 1.0.0 build 1", MessengerManager.getInstance().getVersion());

		// pause and resume keep the state
		call(m, "pauseApp");
		assertTrue(MessengerManager.getInstance().isPaused());
		call(m, "startApp");
		assertTrue(!MessengerManager.getInstance().isPaused());
		waitForForm(21);

		// exit saves the settings with this build: the next start finds them and, without an
		// account, shows the sign-up form
		call(m, "destroyApp");
		assertTrue(!MessengerManager.isInstanceCreated());
		call(m, "startApp");
		waitForForm(9);

		// a language pack chosen in one run gives the next start's first form its texts
		call(m, "destroyApp");
		Resources.putRecord(Resources.LANG_STORE, "%TXT_SIGNUP%=Sign up\n".getBytes("UTF-8"));
		call(m, "startApp");
		assertEquals("Sign up", ((vft.ui.TextItem) waitForForm(9).getPanel(9).getContent().find("gobtn")).getText());
		RecordStore.deleteRecordStore(Resources.LANG_STORE);

		// a remembered account is saved with the settings and fills the login form on the next start
		RalnerexAccount a = new RalnerexAccount("alice", "secret");
		a.setRemember(true);
		a.setSilent(true);
		MessengerManager.getInstance().setAccount(a);
		call(m, "destroyApp");
		call(m, "startApp");
		MainScreen s = waitForForm(10);
		assertEquals("alice", ((TextField) s.getPanel(10).getContent().find("username")).getText());
		assertEquals("secret", ((TextField) s.getPanel(10).getContent().find("password")).getText());
		assertTrue(((CheckBox) s.getPanel(10).getContent().find("silentlogin")).isChecked());
		assertNotNull(Display.getDisplay(m).getCurrent());

		// settings saved by another build: storage is wiped and the first-run form comes back
		call(m, "destroyApp");
		Storage.write("recentchats", new byte[] {1});
		RecordStore rs = RecordStore.openRecordStore("settings", false);
		byte[] rec = rs.getRecord(1);
		rec[3] = 7;
		rs.setRecord(1, rec, 0, rec.length);
		call(m, "startApp");
		waitForForm(21);
		assertNull(Storage.read("recentchats"));

		// the handler's exit request ends the MIDlet through the canvas's tick thread
		MessengerManager.getInstance().requestExit();
		for (int i = 0; i < 100 && MessengerManager.isInstanceCreated(); i++)
			Thread.sleep(50);
		assertTrue(!MessengerManager.isInstanceCreated());
	}
}
