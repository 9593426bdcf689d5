package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import platform.Host;
import stubs.messenger.MessengerServer;
import vft.ui.BuddyComparator;
import vft.ui.ChoiceField;
import vft.ui.Event;
import vft.ui.ItemView;
import vft.ui.MainScreen;
import vft.ui.Session;
import vft.ui.SortedVector;
import vft.ui.TextField;

/**
 * The messenger's registration, language and sign-out jobs, run through the command handler in the
 * MIDlet against the stand-in server, and the order of buddies in lists.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerModelTest
{
	private static File langs;
	private static MessengerServer server;
	private static MIDlet midlet;
	private static MessengerManager client;
	private static MainScreen nav;

	private interface Check
	{
		boolean done() throws Exception;
	}

	private static void waitFor(String what, Check c) throws Exception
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

	/** A command as the navigator gives it: on the event thread */
	private static void command(final int type)
	{
		Display.getDisplay(midlet).callSerially(new Runnable()
		{
			public void run()
			{
				client.getDefaultListener().handleEvent(new Event(nav, type, null));
			}
		});
	}

	private static void waitForDialog(final String id) throws Exception
	{
		waitFor("dialog " + id, new Check()
		{
			public boolean done()
			{
				return id.equals(nav.getDialogs().getCurrentId());
			}
		});
	}

	private static void field(int panel, String id, String text)
	{
		((TextField) nav.getPanel(panel).getContent().find(id)).setText(text);
	}

	private static void register(String user)
	{
		field(9, "username", user);
		field(9, "password", "secret");
		field(9, "email", user + "@mail.example");
		field(9, "age", "30");
		command(58);
	}

	@BeforeClass
	public static void start() throws Exception
	{
		langs = File.createTempFile("langs", "");
		langs.delete();
		langs.mkdir();
		for (int i = 0; i < 2; i++)
		{
			FileOutputStream out = new FileOutputStream(new File(langs, i == 0 ? "xx" : "yy"));
			out.write("%TXT_ALERT%=xx alert\n".getBytes("UTF-8"));
			out.close();
		}
		server = new MessengerServer(0, langs).start();
		midlet = Host.start("com.ralnerex.messenger.AppMIDlet", "Messenger-Server: 127.0.0.1:" + server.getPort());
		waitFor("messenger", new Check()
		{
			public boolean done()
			{
				return MessengerManager.isInstanceCreated() && MessengerManager.getInstance2().getScreenManager() != null
						&& MessengerManager.getInstance2().getPendingList() != null;
			}
		});
		client = MessengerManager.getInstance2();
		nav = client.getScreenManager();
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
		new File(langs, "xx").delete();
		new File(langs, "yy").delete();
		langs.delete();
	}

	@Test
	public void a_aRegisteredAccountIsLoggedInAndAsksForAnImAccount() throws Exception
	{
		register("carol");
		waitFor("IM account form", new Check()
		{
			public boolean done()
			{
				return nav.getCurrentPanel() == 18;
			}
		});
		assertTrue(client.getAccount().isRegistered());
		assertEquals(1, client.getPendingList().size());

		register("carol");
		waitForDialog("loginfailed");
		assertTrue(client.getPendingList().isEmpty());
	}

	@Test
	public void b_aReconnectionSignsInAgainAndSigningEverythingOutDropsTheBuddies() throws Exception
	{
		command(8);
		field(10, "username", "carol");
		field(10, "password", "secret");
		command(65);
		waitFor("login", new Check()
		{
			public boolean done()
			{
				return client.getAccount().isRegistered() && client.getPendingList().size() == 1;
			}
		});
		final Session s = new Session(Fonts.fromIndex(0), "ca");
		s.setPassword("pw");
		client.addAccount(s);
		client.getConnection().addSession(s, client.getAccount());
		client.getConnection().signIn(s, Status.ONLINE);
		waitFor("sign-in", new Check()
		{
			public boolean done()
			{
				return s.getStatus() == 2;
			}
		});
		client.getConnection().addBuddy(s, "dave", "");
		waitFor("buddy dave", new Check()
		{
			public boolean done()
			{
				return client.getBuddyList().find("dave", s) != null;
			}
		});

		// a reconnection (the accounts logo pressed) signs the account in again: dave comes back
		server.dropConnections();
		waitForDialog("connectionlost");
		command(6);
		client.getBuddyList().remove(client.getBuddyList().find("dave", s));
		Display.getDisplay(midlet).callSerially(new Runnable()
		{
			public void run()
			{
				client.getDefaultListener().handleEvent(new Event(nav.getPanel(12).getContent().find("splash"), 1, null));
			}
		});
		waitFor("dave again", new Check()
		{
			public boolean done()
			{
				return client.getBuddyList().find("dave", s) != null;
			}
		});

		command(55);
		waitFor("sign-out", new Check()
		{
			public boolean done()
			{
				return s.getStatus() == 0;
			}
		});
		assertEquals(null, client.getBuddyList().find("dave", s));
	}

	/** Chooses the language of the list entry label and confirms; with gone, its pack is deleted first */
	private static void chooseLanguage(String label, boolean gone) throws Exception
	{
		((ChoiceField) nav.getPanel(7).getContent().find("language")).getModel().clear();
		command(105);
		waitFor("language list", new Check()
		{
			public boolean done()
			{
				return ((ChoiceField) nav.getPanel(7).getContent().find("language")).getModel().getItems().size() == 2;
			}
		});
		if (gone)
			new File(langs, label).delete();
		((ChoiceField) nav.getPanel(7).getContent().find("language")).select(label);
		command(51);
		waitForDialog("confirmlanguage");
		command(6);
	}

	@Test
	public void c_aChosenLanguagePackGivesItsTexts() throws Exception
	{
		chooseLanguage("yy", true);
		waitForDialog("languagefailed");
		new FileOutputStream(new File(langs, "yy")).close();
		command(8);

		chooseLanguage("xx", false);
		waitFor("language texts", new Check()
		{
			public boolean done()
			{
				return Resources.getInstance().get("%TXT_ALERT%").equals("xx alert");
			}
		});
	}

	@Test
	public void d_buddiesAreOrderedOnlineFirstThenByNick() throws Exception
	{
		Session s = new Session(Fonts.fromIndex(0), "me");
		SortedVector v = new SortedVector(new BuddyComparator());
		String[] nicks = {"Al", "bob", "Alice", "alan"};
		for (int i = 0; i < nicks.length; i++)
		{
			ItemView b = new ItemView(s, "u" + i, nicks[i]);
			b.setStatus(i == 0 ? Status.OFFLINE : Status.ONLINE);
			v.insert(b);
		}
		StringBuffer order = new StringBuffer();
		for (Enumeration e = v.elements(); e.hasMoreElements();)
			order.append(((ItemView) e.nextElement()).getNick()).append(' ');
		assertEquals("alan Alice bob Al ", order.toString());
	}
}
