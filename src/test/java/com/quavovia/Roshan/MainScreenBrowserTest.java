/*
 * Drives the shared MainScreen through its Navigator. Pages are opened with openUrl, and their
 * links are reached through the ItemMenu that closeCommand pushes onto menuStack. copyCommand then
 * acts on the selected entry. Every test waits on nav.loading before checking the title or URL of
 * the shown page, and all tests share the screen, server and login set up by MainScreenFormsTest.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stx.core.ItemMenu;
import stx.core.Navigator;

/** The in-app browser shows a page of the stand-in, follows its links and goes back; a stopped page is not shown. */
public class MainScreenBrowserTest {

	@BeforeClass
	public static void startUp() throws Exception {
		// Reuses the forms test's start: the chat server, ann signed up, the MIDlet started and
		// ann logged in, all kept in RoshanNetTest's static fields.
		MainScreenFormsTest.startUp();
	}

	@AfterClass
	public static void shutDown() {
		MainScreenFormsTest.shutDown();
	}

	@Test
	public void aPageOpensInItsTabAndItsLinksAreFollowedAndLeft() throws Exception {
		// Only bob's account is needed, so the rooms search has a bob link; the connection is
		// closed at once.
		new RoshanNetTest.Peer("SIGNUP", "bob", "pw").close();
		final MainScreen screen = RoshanNetTest.screen;
		final Navigator nav = (Navigator) RoshanNetTest.get(screen, "navigator");
		RoshanNetTest.Condition loaded = new RoshanNetTest.Condition() { boolean ok() { return !nav.loading; } };
		String search = Resources.buildUrl("/search/rooms/?v=midlet", null);
		screen.openUrl(search, null, true, true);
		RoshanNetTest.waitFor(loaded);
		assertEquals(48, MainScreen.screenState);
		// The links' title is the requested path without its query: "/search/rooms/?v=midlet"
		// gives "/search/rooms/".
		assertEquals("/search/rooms/", nav.getLinks().getTitle());

		// options: the page's links, then choose bob's
		screen.commandAction((Command) RoshanNetTest.get(screen, "closeCommand"), screen);
		ItemMenu menu = (ItemMenu) screen.menuStack.lastElement();
		assertEquals(38, menu.id);
		// The loop has no bound, so it stops only on the entry labelled bob, and the index it
		// leaves is what copyCommand then chooses.
		for (menu.index = 0; !"bob".equals(menu.labelAt(menu.index)); menu.index++)
			;
		Command choose = (Command) RoshanNetTest.get(screen, "copyCommand");
		screen.commandAction(choose, screen);
		RoshanNetTest.waitFor(loaded);
		assertTrue(nav.currentUrl(), nav.currentUrl().endsWith("/profile/bob/?v=midlet"));
		assertEquals("/profile/bob/", nav.getLinks().getTitle());

		// back (entry 244) returns to the first page
		screen.menuStack.removeAllElements();
		screen.commandAction((Command) RoshanNetTest.get(screen, "closeCommand"), screen);
		menu = (ItemMenu) screen.menuStack.lastElement();
		for (menu.index = 0; !Resources.getString(244).equals(menu.labelAt(menu.index)); menu.index++)
			;
		screen.commandAction(choose, screen);
		RoshanNetTest.waitFor(loaded);
		assertEquals(search, nav.currentUrl());
	}

	@Test
	public void aStoppedPageLeavesTheShownOneInPlace() throws Exception {
		final MainScreen screen = RoshanNetTest.screen;
		final Navigator nav = (Navigator) RoshanNetTest.get(screen, "navigator");
		screen.openUrl(Resources.buildUrl("/search/rooms/?v=midlet", null), null, true, true);
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return !nav.loading; } });
		// Port 0 takes any free port, bound to loopback with a backlog of one; nothing is answered
		// until after the stop, so the page is still loading then.
		java.net.ServerSocket slow = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		screen.openUrl("http://127.0.0.1:" + slow.getLocalPort() + "/late", null, true, true);
		// accept blocks until the navigator connects, so the request is in flight when copyCommand
		// is sent.
		java.net.Socket page = slow.accept();
		screen.commandAction((Command) RoshanNetTest.get(screen, "copyCommand"), screen); // 278 while loading
		// A minimal HTTP/1.0 reply titled "late" arrives only after the stop; had the load gone
		// on, the title would have changed to it.
		page.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<title>late</title>\n".getBytes());
		page.close();
		slow.close();
		Thread.sleep(500);
		assertEquals("/search/rooms/", nav.getLinks().getTitle());
		RoshanNetTest.paint(); // the options key of the shown page comes back
		assertEquals(RoshanNetTest.get(screen, "closeCommand"), ((Command[]) RoshanNetTest.get(screen, "menuCommands"))[0]);
	}

	@Test
	public void theCanvasRunsTheLinksOfItsOwnSchemeItself() throws Exception {
		useTheCanvasScheme();
		RoshanNetTest.Peer dee = new RoshanNetTest.Peer("SIGNUP", "dee", "pw");
		dee.send("JOIN", "den");
		dee.expect("DONE");
		final MainScreen screen = RoshanNetTest.screen;
		final Navigator nav = (Navigator) RoshanNetTest.get(screen, "navigator");
		RoshanNetTest.Condition loaded = new RoshanNetTest.Condition() { boolean ok() { return !nav.loading; } };
		screen.openUrl(Resources.buildUrl("/search/rooms/?v=midlet", null), null, true, true);
		RoshanNetTest.waitFor(loaded);
		follow(screen, "join den");
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return screen.connector.findChatByName(5, "den") != -1; } });
		screen.openUrl(Resources.buildUrl("/search/rooms/?v=midlet", null), null, true, true);
		RoshanNetTest.waitFor(loaded);
		follow(screen, "chat dee");
		// Checked without waiting: following the chat link must have opened the chat with dee by
		// the time commandAction returns.
		assertTrue(screen.connector.findChatByName(3, "dee") != -1);
		dee.close();
	}

	/** The stand-in's pages give links in the canvas's scheme: the word between "handle" and "Command" in the name of its link handler. */
	static void useTheCanvasScheme() {
		// Every declared method named handle<Word>Command with one parameter sets the property, so
		// if several match, the last one in getDeclaredMethods order wins, and that order is not
		// defined; handleXyzCommand(x) gives "xyz".
		java.lang.reflect.Method[] ms = MainScreen.class.getDeclaredMethods();
		for (int i = 0; i < ms.length; i++)
			if (ms[i].getName().matches("handle.+Command") && ms[i].getParameterTypes().length == 1)
				System.setProperty("link.scheme", ms[i].getName().replaceAll("handle(.+)Command", "$1").toLowerCase());
	}

	/** Options of the page, then the link with this text. */
	static void follow(MainScreen screen, String text) throws Exception {
		screen.menuStack.removeAllElements();
		screen.commandAction((Command) RoshanNetTest.get(screen, "closeCommand"), screen);
		ItemMenu menu = (ItemMenu) screen.menuStack.lastElement();
		// Unlike the loops in the tests, this one is bounded by menu.size(), and a missing link
		// fails the assertion with its text as the message.
		for (menu.index = 0; menu.index < menu.size() && !text.equals(menu.labelAt(menu.index)); menu.index++)
			;
		assertTrue(text, menu.index < menu.size());
		screen.commandAction((Command) RoshanNetTest.get(screen, "copyCommand"), screen);
	}
}
