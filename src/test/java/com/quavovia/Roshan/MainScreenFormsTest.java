/*
 * Starts the fixture that the other MainScreen test classes reuse: a local ChatServer, JVM HTTP
 * proxy settings aimed at it, the Main MIDlet under the host, and ann logged in. The server,
 * midlet, screen and client go into RoshanNetTest's static fields. The tests then drive MainScreen
 * by reflection. They invoke private menu builders, select entries by matching Resources strings,
 * and pass commands read from private fields to commandAction. Signed-up peers receive what the
 * forms send, and the tests check their fields.
 */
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

/** The text-to-a-number and two-number forms, against the stand-in server (helpers of RoshanNetTest); its start serves the other tests with a server. */
public class MainScreenFormsTest {

	@BeforeClass
	public static void startUp() throws Exception {
		// No extra host arguments; the file test passes its own through the overload.
		startUp(new String[0]);
	}

	/** The server, ann signed up, the MIDlet started with these host arguments and ann logged in. */
	static void startUp(String[] hostArgs) throws Exception {
		// The port actually used is read back with getPort for both the proxy settings and the
		// server address.
		RoshanNetTest.server = new ChatServer(0, new File("/nonexistent")).start();
		// These standard JVM proxy properties send any HTTP connection that honours them to the
		// chat server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(RoshanNetTest.server.getPort()));
		new RoshanNetTest.Peer("SIGNUP", "ann", "pw").close();
		// The server's address is passed as a Roshan-Server attribute in Host.start's last
		// argument.
		RoshanNetTest.midlet = (Main) Host.start("com.quavovia.Roshan.Main", hostArgs, "Roshan-Server: 127.0.0.1:" + RoshanNetTest.server.getPort());
		RoshanNetTest.screen = (MainScreen) Host.waitForCurrent(RoshanNetTest.midlet, MainScreen.class);
		// Polls the dataLoader field up to 200 times, 50 ms apart, which is about 10 seconds; if
		// the field stays null, client stays null and login still runs.
		for (int i = 0; i < 200 && (RoshanNetTest.client = (NetworkClient) RoshanNetTest.get(RoshanNetTest.screen, "dataLoader")) == null; i++)
			Thread.sleep(50);
		RoshanNetTest.login("ann", "pw");
	}

	@AfterClass
	public static void shutDown() {
		// Only the server is stopped; the MIDlet started in startUp keeps running.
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
		// backCommand2 serves as the box's OK here; the same TextBox is used for both steps of the
		// form.
		Command ok = (Command) RoshanNetTest.get(screen, "backCommand2");
		final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(RoshanNetTest.midlet);
		RoshanNetTest.Condition shown = new RoshanNetTest.Condition() { boolean ok() { return display.getCurrent() == box; } };
		RoshanNetTest.waitFor(shown);
		box.setString("hello");
		screen.commandAction(ok, box);
		// After the text step, the box is retitled with string 199 and reused to ask for the
		// number.
		assertEquals(Resources.getString(199), box.getTitle());
		RoshanNetTest.waitFor(shown);
		// "1" is bob's number, so the message must reach bob: field 1 holds the sender and field 2
		// the text.
		box.setString("1");
		screen.commandAction(ok, box);
		String[] f = bob.expect("MSG");
		assertEquals("ann", f[1]);
		assertEquals("hello", f[2]);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return screen.activeDialog == null; } });
		assertNull(screen.activeDialog);
		bob.close();
	}

	@Test
	public void theTwoNumberFormTakesBothNumbersAndSubmitsThem() throws Exception {
		RoshanNetTest.Peer eve = new RoshanNetTest.Peer("SIGNUP", "eve", "pw", "+3");
		final MainScreen screen = RoshanNetTest.screen;
		eve.send("ADD", "ann", null, null, "-1");
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return !screen.notices.isEmpty(); } });
		// Answering the first notice with 1 accepts eve's request, as the wait for eve as a
		// contact shows; the notices are then cleared so none is left behind.
		RoshanNetTest.client.answerRequest((byte) 1, ((ItemMenu) screen.notices.firstElement()).payload);
		screen.notices.removeAllElements();
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return RoshanNetTest.contact("eve") != null; } });
		eve.expect("INFO"); // ann accepted
		Method m = MainScreen.class.getDeclaredMethod("buildLegalMenu", new Class[0]);
		m.setAccessible(true);
		// buildLegalMenu is static, hence the null receiver.
		ItemMenu menu = (ItemMenu) m.invoke(null, new Object[0]);
		screen.menuStack.addElement(menu);
		choose(screen, menu, 299);
		assertEquals(17, MainScreen.screenState);
		assertEquals(Resources.getString(200), screen.formDialog.labelAt(1));
		assertEquals(Resources.getString(201), screen.formDialog.labelAt(4));
		assertEquals("+1", ((ItemMenu) screen.formDialog.fields.elementAt(4)).title); // ann's own number
		// the first number: a contact picked (eve), whose number the row takes
		screen.formDialog.focus = 1;
		screen.commandAction((Command) RoshanNetTest.get(screen, "helpCommand"), screen);
		choose(screen, (ItemMenu) screen.menuStack.lastElement(), 279);
		ItemMenu contacts = (ItemMenu) screen.menuStack.lastElement();
		for (contacts.index = 0; !"eve".equals(contacts.labelAt(contacts.index)); contacts.index++)
			;
		screen.commandAction((Command) RoshanNetTest.get(screen, "copyCommand"), screen);
		// Row 4's own number, +1, is replaced by typing eve's +3.
		typeNumber(screen, 4, "+3");
		screen.formDialog.focus = 3;
		assertEquals(Resources.getString(47), screen.formDialog.labelAt(3));
		// With focus on row 3, labelled by string 47, exitCommand3 submits the form; eve's INFO
		// then carries ann in field 2 and +3 in field 3.
		screen.commandAction((Command) RoshanNetTest.get(screen, "exitCommand3"), screen);
		String[] f = eve.expect("INFO");
		assertEquals("ann", f[2]);
		assertEquals("+3", f[3]);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return screen.activeDialog == null; } });
		eve.close();
	}

	@Test
	public void theNumberOfAnSmsOrCallLinkFillsItsForm() throws Exception {
		RoshanNetTest.Peer gil = new RoshanNetTest.Peer("SIGNUP", "gil", "pw", "+7");
		final MainScreen screen = RoshanNetTest.screen;
		final TextBox box = (TextBox) RoshanNetTest.get(screen, "inputBox");
		final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(RoshanNetTest.midlet);
		RoshanNetTest.Condition shown = new RoshanNetTest.Condition() { boolean ok() { return display.getCurrent() == box; } };
		followLink(screen, "sms(+7)");
		RoshanNetTest.waitFor(shown);
		box.setString("hi gil");
		screen.commandAction((Command) RoshanNetTest.get(screen, "backCommand2"), box);
		// The first OK only takes the text: the box then already holds +7, the number from the
		// sms(+7) link, and the second OK sends the message.
		assertEquals("+7", box.getString());
		screen.commandAction((Command) RoshanNetTest.get(screen, "backCommand2"), box);
		assertEquals("hi gil", gil.expect("MSG")[2]);
		followLink(screen, "call(+7)");
		assertEquals(17, MainScreen.screenState);
		// A call link opens the two-number form (state 17) with the link's number in row 1.
		assertEquals("+7", screen.formDialog.valueAt(1));
		gil.close();
	}

	/** A link of the canvas's own scheme (the word between "handle" and "Command" in its link handler's name), followed. */
	private static void followLink(MainScreen screen, String action) throws Exception {
		// Every matching handler is made accessible and invoked with "<scheme>:<action>";
		// handleXyzCommand would get "xyz:sms(+7)".
		Method[] ms = MainScreen.class.getDeclaredMethods();
		for (int i = 0; i < ms.length; i++)
			if (ms[i].getName().matches("handle.+Command") && ms[i].getParameterTypes().length == 1) {
				ms[i].setAccessible(true);
				ms[i].invoke(screen, new Object[] {ms[i].getName().replaceAll("handle(.+)Command", "$1").toLowerCase() + ":" + action});
			}
	}

	/** Edit on a number row, "type a number", then the number in the text box. */
	private static void typeNumber(final MainScreen screen, int row, String number) throws Exception {
		screen.formDialog.focus = row;
		// helpCommand opens the row's edit menu, where entry 118 leads to the text box.
		screen.commandAction((Command) RoshanNetTest.get(screen, "helpCommand"), screen);
		choose(screen, (ItemMenu) screen.menuStack.lastElement(), 118);
		final TextBox box = (TextBox) RoshanNetTest.get(screen, "inputBox");
		final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(RoshanNetTest.midlet);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return display.getCurrent() == box; } });
		box.setString(number);
		screen.commandAction((Command) RoshanNetTest.get(screen, "backCommand2"), box);
		// Waiting for the canvas to be current again makes sure the later focus changes and
		// commands act on the form, not on the box.
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return display.getCurrent() == screen; } });
	}

	private static void choose(MainScreen screen, ItemMenu menu, int label) throws Exception {
		// The loop has no bound: it stops only on the entry whose label equals string label, and
		// copyCommand then chooses it.
		for (menu.index = 0; !Resources.getString(label).equals(menu.labelAt(menu.index)); menu.index++)
			;
		screen.commandAction((Command) RoshanNetTest.get(screen, "copyCommand"), screen);
	}
}
