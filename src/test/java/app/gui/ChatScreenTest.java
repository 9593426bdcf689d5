/*
 * Starts an IM server fed from a data directory and a local HTTP server that answers every request
 * with 3000 zero bytes. It then starts the MIDlet pointed at the IM server and adds two enabled
 * accounts, kim and lou, with kim listing lou in a Friends group. The single test runs everything
 * in sequence on shared static state: connecting from the roster, a typing notice, a message, a
 * buzz and a file link. It then unticks lou's account and disconnects the rest.
 */
package app.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import platform.Host;
import rqb.a.shm.mobile.shmessenger.Account;
import rqb.a.shm.mobile.shmessenger.Main;
import stubs.shm.ImServer;

/** Two accounts of one MIDlet, logged in from the roster, chat through the stand-in server, then log out. */
public class ChatScreenTest
{
	static ImServer server;
	static HttpServer http;
	static MIDlet midlet;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new ImServer(new File("stubs/java/stubs/shm/data"));
		// The port start returns is handed to the MIDlet in the IM-Server property.
		int port = server.start(0);
		// The passwords k1 and l1 match the logins added below, and the Friends group is the one
		// the test looks up in the roster.
		String[] setup = {"user kim k1 Kim", "user lou l1", "contact kim Friends lou"};
		for (int i = 0; i < setup.length; ++i) server.command(setup[i]);
		// Port 0 lets the system pick a free port, read back later through getAddress().getPort().
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange x) throws java.io.IOException
			{
				// Every path gets exactly 3000 bytes, the value the transfer bar is expected to
				// reach.
				x.sendResponseHeaders(200, 3000);
				OutputStream out = x.getResponseBody();
				out.write(new byte[3000]);
				out.close();
			}
		});
		http.start();
		midlet = Host.start("rqb.a.shm.mobile.shmessenger.Main", "IM-Server: 127.0.0.1:" + port);
		Host.waitForCurrent(midlet, Display.class);
		String[][] logins = {{"kim", "k1"}, {"lou", "l1"}};
		for (int i = 0; i < 2; ++i)
		{
			Account a = new Account();
			// Keys 0 and 1 mean protocol 0 in the upper bits and positions 0 and 1 in the low four
			// bits.
			a.key = i;
			a.enabled = true;
			a.login = logins[i][0];
			a.password = logins[i][1];
			// Added straight to the account list after start-up, without going through the
			// accounts screen.
			Main.accounts.addElement(a);
		}
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
		http.stop(0);
	}

	static void keys(int... k)
	{
		for (int i = 0; i < k.length; ++i) Drawing.canvas.keyPressed(k[i]);
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 seconds), for a row whose text contains the
	 * given string, and fails listing all rows if none appears.
	 */
	static Object waitForRow(Window w, String text) throws InterruptedException
	{
		for (int i = 0; i < 200; ++i, Thread.sleep(50))
		{
			for (int r = 0; r < w.items.size(); ++r) if (w.items.elementAt(r).toString().indexOf(text) >= 0) return w.items.elementAt(r);
		}
		throw new AssertionError(text + " not in " + w.items);
	}

	@Test
	public void connectFromTheRosterChatBuzzSendAFileThenLogOutOneAndAll() throws Exception
	{
		Roster roster = Screens.instance.roster;
		keys(-6, -5);                          // menu: Connect
		Object lou = waitForRow(roster, "lou");
		int friends = roster.findGroup(0, "Friends");
		assertTrue(friends >= 0);
		// The row just above lou must be the Friends group's header, which the roster holds as an
		// Integer of the group index.
		assertEquals(new Integer(friends), roster.items.elementAt(roster.items.indexOf(lou) - 1));
		roster.selected = roster.items.indexOf(lou);
		keys(-5);                              // open the chat with lou
		Chat chat = (Chat)Drawing.getCurrent();
		assertEquals("lou", chat.getInfo().id);
		// Opens lou's side (key 1) of the chat with kim, to watch what lou receives.
		Chat other = Screens.instance.openChat(1, "kim");
		keys(-5);                              // fire on the empty chat: the text box, lou sees kim typing
		TextBox box = (TextBox)Host.waitForCurrent(midlet, TextBox.class);
		waitForTyping(other, Lang.get("msgTyping"));
		// The TextBox's commands are read through Displayable's private getCommands, and the
		// second one is fired through the emulator's display access.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command)((Vector)commands.invoke(box)).elementAt(1), box);
		waitForTyping(other, "");              // Cancel ends the notice

		chat.textEntered(0, "hello lou");      // the text box's OK
		waitForRow(other, "kim: hello lou");
		// The chat is not the current screen, so the incoming message marks it unread.
		assertTrue(other.unread);
		waitForRow(chat, Lang.get("lblMe") + ": hello lou");

		chat.commandAction("cmdBuzz");
		waitForRow(other, Lang.get("msgBuzz"));

		// Mode 1 of textEntered takes an address; the transfer it starts shows a progress bar on
		// the transfers screen.
		chat.textEntered(1, "http://127.0.0.1:" + http.getAddress().getPort() + "/notes.txt");
		// Waits up to 2 seconds (100 × 20 ms) for that bar to appear.
		for (int i = 0; i < 100 && Screens.instance.transfers.controls.isEmpty(); ++i) Thread.sleep(20);
		ProgressBar bar = (ProgressBar)Screens.instance.transfers.controls.elementAt(0);
		waitForRow(other, "notes.txt");
		// The bar's value equals the 3000 bytes the HTTP server sent.
		assertEquals(3000, bar.getValue());
		bar.setMax(0);                         // an upload of no length: its bar paints empty
		bar.layout(240, 320);
		bar.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), true);
		// By now the finished transfer has left the transfers list, and the chat is back as the
		// current screen.
		assertTrue(Screens.instance.transfers.controls.isEmpty());
		assertSame(chat, Drawing.getCurrent());
		waitForRow(chat, "notes.txt");
		// The sender's own chat is on screen, so its echo of the file does not mark it unread.
		assertFalse(chat.unread);

		Screens.instance.accounts.open();      // untick lou: that account logs out
		// Down to lou's row, which is second, and fire to untick it.
		keys(-2, -5);
		Account louAccount = (Account)Main.accounts.elementAt(1);
		assertTrue(!louAccount.enabled && !louAccount.connected);
		for (int i = 0; i < 100 && roster.getPresence(0, "lou") != 1; ++i) Thread.sleep(50);
		// Expects exactly 1 for lou under key 0, and -1 for kim under the logged-out key 1.
		assertEquals(1, roster.getPresence(0, "lou"));
		assertEquals(-1, roster.getPresence(1, "kim"));
		// Leaves the accounts screen so the disconnect command can be picked from the next
		// window's menu.
		keys(-7);
		menu("cmdDisconnect");
		for (int i = 0; i < 100 && Main.isConnected(); ++i) Thread.sleep(50);
		// The message carries the current note and screen, to show where a failed disconnect
		// stopped.
		assertTrue(Drawing.getNote() + " " + Drawing.getCurrent(), !Main.isConnected() && !((Account)Main.accounts.elementAt(0)).connected);
	}

	static void menu(String command)
	{
		keys(-6);
		for (int i = ((Window)Drawing.getCurrent()).commands.indexOf(command); i > 0; --i) keys(-2);
		keys(-5);
	}

	static void waitForTyping(Chat chat, String text) throws Exception
	{
		// Reads Chat's private typing field by reflection, polling up to 5 seconds (100 × 50 ms)
		// until it matches.
		Field typing = Chat.class.getDeclaredField("typing");
		typing.setAccessible(true);
		for (int i = 0; i < 100 && !text.equals(typing.get(chat)); ++i) Thread.sleep(50);
		assertEquals(text, typing.get(chat));
	}
}
