package com.ralnerex.messenger;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;

import platform.Host;
import stubs.messenger.MessengerServer;
import vft.ui.CheckBox;
import vft.ui.Component;
import vft.ui.Event;
import vft.ui.ItemView;
import vft.ui.MainScreen;
import vft.ui.Session;
import vft.ui.TextField;

/** The running messenger MIDlet against the stand-in server; commands reach the handler as key presses send them. */
public abstract class MessengerHandlerBaseTest
{
	static MessengerServer server;
	static MIDlet midlet;
	static MessengerManager client;
	static MainScreen nav;
	/** bob, the other user: a plain socket speaking the server's lines, IM account bo on the first network (net) */
	static String net;
	static BufferedReader in;
	static OutputStream out;
	static int id;
	/** bob's lines that came before the replies he waited for */
	static final Vector pushed = new Vector();

	interface Check
	{
		boolean done() throws Exception;
	}

	static void start(File langDir) throws Exception
	{
		server = new MessengerServer(0, langDir).start();
		midlet = Host.start("com.ralnerex.messenger.AppMIDlet", "Messenger-Server: 127.0.0.1:" + server.getPort());
		waitFor("messenger", new Check() {
			public boolean done()
			{
				return MessengerManager.isInstanceCreated() && MessengerManager.getInstance().getScreenManager() != null
						&& MessengerManager.getInstance().getPendingList() != null;
			}
		});
		client = MessengerManager.getInstance();
		nav = client.getScreenManager();
	}

	/** Starts, goes from the start form to the sign-up form and signs alice up */
	static void startAsAlice(File langDir) throws Exception
	{
		start(langDir);
		waitForPanel(21);
		cmd(101, null);
		cmd(9, null);
		register("alice", "secret1");
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	static void waitFor(String what, Check c) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			try
			{
				if (c.done())
					return;
			}
			catch (RuntimeException e)
			{
			}
			Thread.sleep(50);
		}
		fail("no " + what);
	}

	/** Runs r on the event thread and waits for it; what it throws is thrown here. */
	static void ui(final Runnable r) throws Exception
	{
		final Throwable[] done = new Throwable[1];
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run()
			{
				Throwable t = new Error("none");
				try
				{
					r.run();
				}
				catch (Throwable e)
				{
					t = e;
				}
				synchronized (done)
				{
					done[0] = t;
					done.notifyAll();
				}
			}
		});
		synchronized (done)
		{
			if (done[0] == null)
				done.wait(10000);
		}
		if (done[0] == null)
			fail("the event thread is stuck");
		if (!"none".equals(done[0].getMessage()))
			throw new AssertionError(done[0]);
	}

	/** A command (menu, soft key or dialog button) with its data and argument */
	static void cmd(final int type, final Object data) throws Exception
	{
		event(new Event(nav, type, data, data));
	}

	/** Key presses on the device, as the user makes them */
	static void keys(final int... codes) throws Exception
	{
		final java.lang.reflect.Method m = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyPressed", int.class);
		m.setAccessible(true);
		ui(new Runnable() {
			public void run()
			{
				try
				{
					for (int i = 0; i < codes.length; i++)
						m.invoke(client.getCanvas().getCanvas(), codes[i]);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
	}

	static void event(final Event e) throws Exception
	{
		ui(new Runnable() {
			public void run()
			{
				client.getDefaultListener().handleEvent(e);
			}
		});
	}

	/** A component's own event, as its key press sends it */
	static void press(Component c, int type) throws Exception
	{
		event(new Event(c, type, null));
	}

	static Component find(int panel, String id)
	{
		return nav.getPanel(panel).getContent().find(id);
	}

	static void type(int panel, String id, String text)
	{
		((TextField) find(panel, id)).setText(text);
	}

	static void check(int panel, String id, boolean on)
	{
		((CheckBox) find(panel, id)).setChecked(on);
	}

	static String dialog()
	{
		return nav.getDialogs().getCurrentId();
	}

	static void waitForPanel(final int id) throws Exception
	{
		waitFor("panel " + id, new Check() {
			public boolean done()
			{
				return nav.getCurrentPanel() == id;
			}
		});
	}

	static void waitForDialog(final String id) throws Exception
	{
		waitFor("dialog " + id, new Check() {
			public boolean done()
			{
				return dialog().equals(id);
			}
		});
	}

	/** Registers user through the sign-up form and waits for the logged-in account */
	static void register(String user, String password) throws Exception
	{
		type(9, "username", user);
		type(9, "password", password);
		type(9, "email", user + "@mail.example");
		type(9, "age", "30");
		cmd(58, null);
		waitForPanel(18);
	}

	/** Logs in through the login form */
	static void login(String user, String password) throws Exception
	{
		type(10, "username", user);
		type(10, "password", password);
		cmd(65, null);
	}

	/** bob registers and signs in bo */
	static void bobSignsIn() throws Exception
	{
		net = Fonts.fromIndex(0).toString();
		pushed.removeAllElements();
		Socket bob = new Socket("127.0.0.1", server.getPort());
		bob.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(bob.getInputStream(), "UTF-8"));
		out = bob.getOutputStream();
		bob("REGISTER", "bob", "pb", "", "", "0", "-");
		bob("SESSION_ADD", net, "bo", "pw", "0");
		bob("SIGNIN", net, "bo", "0");
	}

	/** A request of bob's; the pushes that come before its reply are kept */
	static void bob(String... f) throws Exception
	{
		out.write((++id + "\t" + String.join("\t", f) + "\n").getBytes("UTF-8"));
		out.flush();
		for (String line; (line = in.readLine()) != null;)
		{
			if (line.startsWith("R\t" + id + "\t"))
				return;
			pushed.addElement(line);
		}
		fail("the server closed bob's connection");
	}

	/** alice's IM account, al */
	static Session session()
	{
		return (Session) client.getAccounts().firstElement();
	}

	static ItemView buddy()
	{
		return client.getBuddyList().find("bo", session());
	}

	/** al, signed in, asks for bo as a buddy and bob authorises it */
	static void addBuddyBo() throws Exception
	{
		cmd(75, session());
		waitFor("al online", new Check() {
			public boolean done()
			{
				return session().getStatus() == 2;
			}
		});
		cmd(21, null);
		cmd(33, null);
		((TextField) nav.getForm("add_buddy").find("username")).setText("bo");
		cmd(20, null);
		waitFor("buddy bo", new Check() {
			public boolean done()
			{
				return buddy() != null;
			}
		});
		bob("AUTH", net, "bo", "al", "1");
	}
}
