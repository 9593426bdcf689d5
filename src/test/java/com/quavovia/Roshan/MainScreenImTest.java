package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stx.core.ItemMenu;

/** An IM account of another network configured, signed in (its contacts come) and out, signed in again by its auto sign-in at the next login, removed. */
public class MainScreenImTest {

	@BeforeClass
	public static void startUp() throws Exception {
		MainScreenFormsTest.startUp();
	}

	@AfterClass
	public static void shutDown() {
		MainScreenFormsTest.shutDown();
	}

	@Test
	public void anImAccountIsConfiguredSignedInWithItsContactsAndSignedOut() throws Exception {
		RoshanNetTest.Peer dan = new RoshanNetTest.Peer("SIGNUP", "dan", "pw");
		dan.send("IMACCOUNT", "1", "2", "dan.im", "x");
		dan.expect("DONE");
		final MainScreen screen = RoshanNetTest.screen;
		Command choose = (Command) RoshanNetTest.get(screen, "copyCommand");

		// network 85 (slot 2): the first choice fetches the IM settings, the next shows its login form
		java.lang.reflect.Method networks = MainScreen.class.getDeclaredMethod("buildImNetworkMenu", new Class[] {boolean.class, String.class});
		networks.setAccessible(true);
		screen.menuStack.addElement(networks.invoke(null, new Object[] {Boolean.FALSE, ""}));
		screen.commandAction(choose, screen);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return screen.imSettings != null; } });
		screen.commandAction(choose, screen);
		assertEquals(22, MainScreen.screenState);
		screen.formDialog.setValue(0, "ann.im");
		screen.formDialog.setValue(1, "secret");
		screen.formDialog.focus = 2;
		screen.commandAction((Command) RoshanNetTest.get(screen, "exitCommand3"), screen);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return MainScreen.canRetry; } });

		// its menu: sign in, then dan (on the same network) is a contact
		choose(screen, "296", choose);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return MainScreen.busyFlag && RoshanNetTest.contact("dan") != null; } });
		choose(screen, "27", choose);
		assertEquals(1, MainScreen.readSetting(4));
		choose(screen, "297", choose);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return !MainScreen.busyFlag && RoshanNetTest.contact("dan") == null; } });
		assertTrue(MainScreen.canRetry);

		// with its auto sign-in on, the next login signs it in
		RoshanNetTest.login("ann", "pw");
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return MainScreen.busyFlag && RoshanNetTest.contact("dan") != null; } });

		// removed: the question closes, the account is neither configured nor online
		choose(screen, "255", choose);
		screen.commandAction((Command) RoshanNetTest.get(screen, "exitCommand3"), screen);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return !MainScreen.canRetry && !MainScreen.busyFlag; } });
		assertTrue(screen.alertItems.isEmpty());
		dan.close();
	}

	private static void choose(MainScreen screen, String label, Command choose) throws Exception {
		screen.menuStack.removeAllElements();
		ItemMenu menu = screen.buildImAccountMenu();
		screen.menuStack.addElement(menu);
		for (menu.index = 0; !Resources.getString(Integer.parseInt(label)).equals(menu.labelAt(menu.index)); menu.index++)
			;
		screen.commandAction(choose, screen);
	}
}
