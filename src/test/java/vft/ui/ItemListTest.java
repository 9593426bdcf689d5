/*
 * Runs the MIDlet against a local MessengerServer and checks login, message relay, buddy
 * authorisation and connection loss end to end. The start method registers alice over a raw Peer
 * socket that it closes with BYE. It then keeps bob registered and signed in, so the MIDlet has
 * someone to talk to. Tests run in name order because each relies on the state the last one left:
 * a stored account, a signed-in session, an open chat, and finally dropped connections.
 * Asynchronous outcomes are polled with waitFor, and commands reach the app's default listener as
 * Events sent from nav.
 */
package vft.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ralnerex.messenger.Conversation;
import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.Status;

import platform.Host;
import stubs.messenger.MessengerServer;

/**
 * The messenger's connection against the stand-in server, in the running MIDlet: the user alice logs in
 * through the handler; the other logged-in user, bob, is a plain socket speaking the server's lines.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemListTest
{
	private static MessengerServer server;
	private static MIDlet midlet;
	private static MessengerManager client;
	private static MainScreen nav;
	/**
	 * Bob's connection stays open for every test, and the pushes sent to him are read with expect.
	 */
	private static Peer bob;
	/**
	 * The network field of every protocol line, taken from Fonts.fromIndex(0).toString().
	 */
	private static String net;

	/** A user of the server outside the MIDlet */
	private static final class Peer
	{
		private final Socket socket;
		private final BufferedReader in;
		private final OutputStream out;
		/**
		 * Pre-incremented in send, so the first request carries id 1.
		 */
		private int id;

		Peer(String... register) throws Exception
		{
			socket = new Socket("127.0.0.1", server.getPort());
			// A 10 s read timeout makes expect fail with SocketTimeoutException instead of
			// blocking forever.
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = socket.getOutputStream();
			// Registers the user and password, then adds an IM account named by the third
			// argument, with password "pw", on net.
			call("REGISTER", register[0], register[1], "", "", "0", "-");
			call("SESSION_ADD", net, register[2], "pw", "0");
		}

		void send(String... f) throws Exception
		{
			// Each line is the id, then the fields, tab-separated and ending in a newline: id 3
			// with MSG and x gives "3\tMSG\tx\n".
			out.write((++id + "\t" + String.join("\t", f) + "\n").getBytes("UTF-8"));
			out.flush();
		}

		void call(String... f) throws Exception
		{
			send(f);
			// Only the reply's third field is checked, not whether its id matches this request.
			assertEquals("OK", expect("R")[2]);
		}

		/** The next reply ("R") or push of this name */
		String[] expect(String name) throws Exception
		{
			for (;;) {
				String line = in.readLine();
				if (line == null)
					fail("the server closed the connection");
				// The -1 limit keeps trailing empty fields, so field indexes stay fixed. Lines of
				// any other name are read and dropped, so a push that arrives before it is
				// expected is lost.
				String[] f = line.split("\t", -1);
				if (f[0].equals(name) || f[1].equals(name))
					return f;
			}
		}
	}

	private interface Check
	{
		boolean done() throws Exception;
	}

	/**
	 * Up to 200 tries 50 ms apart, about 10 s. A RuntimeException from the check counts as not yet
	 * done, for example when session() runs on an empty list.
	 */
	private static void waitFor(String what, Check c) throws Exception
	{
		for (int i = 0; i < 200; i++) {
			try {
				if (c.done())
					return;
			} catch (RuntimeException e) {
			}
			Thread.sleep(50);
		}
		fail("no " + what);
	}

	private static Session session()
	{
		// Vector.firstElement throws NoSuchElementException while there is no account.
		return (Session) client.getAccounts().firstElement();
	}

	@BeforeClass
	public static void start() throws Exception
	{
		server = new MessengerServer(0, null).start();
		// The server's port reaches the MIDlet through the Messenger-Server property and reaches
		// each Peer through getPort.
		midlet = Host.start("com.ralnerex.messenger.AppMIDlet", "Messenger-Server: 127.0.0.1:" + server.getPort());
		waitFor("messenger", new Check() {
			public boolean done()
			{
				return MessengerManager.isInstanceCreated() && MessengerManager.getInstance().getScreenManager() != null;
			}
		});
		client = MessengerManager.getInstance();
		nav = client.getScreenManager();
		net = Fonts.fromIndex(0).toString();
		new Peer("alice", "pa", "al").send("BYE");
		bob = new Peer("bob", "pb", "bo");
		bob.call("SIGNIN", net, "bo", "0");
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	/** The login command as a key press gives it: on the event thread */
	private static void login(String user, String password)
	{
		((TextField) nav.getPanel(10).getContent().find("username")).setText(user);
		((TextField) nav.getPanel(10).getContent().find("password")).setText(password);
		// callSerially runs the event later on the display's event thread and returns at once, so
		// callers must poll for the outcome.
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run()
			{
				client.getDefaultListener().handleEvent(new Event(nav, 65, null));
			}
		});
	}

	@Test
	public void a_loginRefusesABadPasswordAndRestoresTheStoredAccounts() throws Exception
	{
		login("alice", "wrong");
		waitFor("refusal", new Check() {
			public boolean done()
			{
				return "loginfailed".equals(nav.getDialogs().getCurrentId());
			}
		});
		// After the refusal, no request is pending and no account was stored.
		assertTrue(client.getPendingList().isEmpty());
		assertTrue(client.getAccounts().isEmpty());
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run()
			{
				client.getDefaultListener().handleEvent(new Event(nav, 8, null));
			}
		});

		login("alice", "pa");
		waitFor("stored IM account", new Check() {
			public boolean done()
			{
				return client.getAccounts().size() == 1;
			}
		});
		// The stored account is the IM account that alice's SESSION_ADD created, named "al".
		assertEquals("al", session().getUser());
	}

	@Test
	public void b_messagesAreRelayedBetweenLoggedInUsers() throws Exception
	{
		client.getConnection().signIn(session(), Status.ONLINE);
		waitFor("sign-in", new Check() {
			public boolean done()
			{
				return session().getStatus() == 2;
			}
		});

		bob.send("MSG", net, "bo", "al", "hello alice");
		waitFor("chat with bob", new Check() {
			public boolean done()
			{
				return nav.findChat(session(), "bo") != null;
			}
		});

		client.getConnection().sendMessage((Conversation) nav.findChat(session(), "bo").getModel(), "hello bob");
		// In the MSG push bob receives, field 4 is the sender and field 5 the text.
		String[] msg = bob.expect("MSG");
		assertEquals("al", msg[4]);
		assertEquals("hello bob", msg[5]);
	}

	@Test
	public void c_anAddedBuddyAsksForAuthorisation() throws Exception
	{
		bob.send("BUDDY_ADD", net, "bo", "al", "");
		waitFor("authorisation request", new Check() {
			public boolean done()
			{
				return "new".equals(nav.getDialogs().getCurrentId());
			}
		});
		// The first BUDDY push bob receives after his request has status "P" in field 6.
		assertEquals("P", bob.expect("BUDDY")[6]);

		// Here the event goes to the listener on the test thread, not through callSerially.
		client.getDefaultListener().handleEvent(new Event(nav, 8, null));
		String status = bob.expect("BUDDY")[6];
		// After the answer, the next BUDDY push's status must be none of "P", "U" or "-1".
		assertFalse(status, status.equals("P") || status.equals("U") || status.equals("-1"));
		waitFor("bob in alice's buddies", new Check() {
			public boolean done()
			{
				return client.getBuddyList().find("bo", session()) != null;
			}
		});
	}

	@Test
	public void d_aLostConnectionIsReported() throws Exception
	{
		// This runs last by name because it cuts the connections the earlier tests depend on.
		server.dropConnections();
		waitFor("connection-lost dialog", new Check() {
			public boolean done()
			{
				return "connectionlost".equals(nav.getDialogs().getCurrentId());
			}
		});
	}
}
