package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import platform.Host;
import stubs.roshan.ChatServer;
import stx.core.ItemMenu;

/** Job 4: the text-to-a-number form, against the stand-in server (helpers of RoshanNetTest); its start serves the other jobs with a server. */
public class MainScreenFormsTest {

	@BeforeClass
	public static void startUp() throws Exception {
		RoshanNetTest.server = new ChatServer(0, new File("/nonexistent")).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(RoshanNetTest.server.getPort()));
		new RoshanNetTest.Peer("SIGNUP", "ann", "pw").close();
		RoshanNetTest.midlet = (Main) Host.start("com.quavovia.Roshan.Main", "Roshan-Server: 127.0.0.1:" + RoshanNetTest.server.getPort());
		RoshanNetTest.screen = (MainScreen) Host.waitForCurrent(RoshanNetTest.midlet, MainScreen.class);
		for (int i = 0; i < 200 && (RoshanNetTest.client = (NetworkClient) RoshanNetTest.get(RoshanNetTest.screen, "dataLoader")) == null; i++)
			Thread.sleep(50);
		RoshanNetTest.login("ann", "pw");
	}

	@AfterClass
	public static void shutDown() {
		RoshanNetTest.server.stop();
	}

	@Test
	public void aTextTypedForANumberReachesTheAccountWithThatNumber() throws Exception {
		RoshanNetTest.Peer bob = new RoshanNetTest.Peer("SIGNUP", "bob", "pw"); // mobile "1"
		final MainScreen screen = RoshanNetTest.screen;
		Method m = MainScreen.class.getDeclaredMethod("buildRoomsMenu", new Class[0]);
		m.setAccessible(true);
		ItemMenu menu = (ItemMenu) m.invoke(screen, new Object[0]);
		screen.menuStack.addElement(menu);
		for (menu.index = 0; !Resources.getString(40).equals(menu.labelAt(menu.index)); menu.index++)
			;
		screen.commandAction((Command) RoshanNetTest.get(screen, "copyCommand"), screen);
		final TextBox box = (TextBox) RoshanNetTest.get(screen, "inputBox");
		Command ok = (Command) RoshanNetTest.get(screen, "backCommand2");
		final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(RoshanNetTest.midlet);
		RoshanNetTest.Condition shown = new RoshanNetTest.Condition() { boolean ok() { return display.getCurrent() == box; } };
		RoshanNetTest.waitFor(shown);
		box.setString("hello");
		screen.commandAction(ok, box);
		assertEquals(Resources.getString(199), box.getTitle());
		RoshanNetTest.waitFor(shown);
		box.setString("1");
		screen.commandAction(ok, box);
		String[] f = bob.expect("MSG");
		assertEquals("ann", f[1]);
		assertEquals("hello", f[2]);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return screen.activeDialog == null; } });
		assertNull(screen.activeDialog);
		bob.close();
	}
}
