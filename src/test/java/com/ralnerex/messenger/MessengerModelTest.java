package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vft.ui.BuddyComparator;
import vft.ui.ChoiceField;
import vft.ui.Event;
import vft.ui.ItemView;
import vft.ui.Session;
import vft.ui.SortedVector;

/**
 * The messenger's registration, language and sign-out jobs, run through the command handler in the
 * MIDlet against the stand-in server, and the order of buddies in lists.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerModelTest extends MessengerHandlerBaseTest
{
	/**
	 * Temporary directory holding the language packs xx and yy that begin creates.
	 */
	private static File langs;

	/** A command as the navigator gives it: on the event thread */
	private static void command(final int type)
	{
		// callSerially queues the event and returns at once, so a caller must wait for the effect
		// before asserting.
		Display.getDisplay(midlet).callSerially(new Runnable()
		{
			public void run()
			{
				client.getDefaultListener().handleEvent(new Event(nav, type, null));
			}
		});
	}

	private static void register(String user)
	{
		// Fills the registration form on panel 9, builds an e-mail address from the user name and
		// submits it with command 58.
		type(9, "username", user);
		type(9, "password", "secret");
		type(9, "email", user + "@mail.example");
		type(9, "age", "30");
		command(58);
	}

	@BeforeClass
	public static void begin() throws Exception
	{
		// createTempFile reserves a unique name; deleting it and making a directory under that
		// name gives a fresh folder.
		langs = File.createTempFile("langs", "");
		langs.delete();
		langs.mkdir();
		// xx: the English pack the stand-in ships
		Files.copy(new File("stubs/java/stubs/messenger/data/lang/en").toPath(), new File(langs, "xx").toPath());
		new FileOutputStream(new File(langs, "yy")).close();
		start(langs);
	}

	@AfterClass
	public static void removeLangs()
	{
		new File(langs, "xx").delete();
		new File(langs, "yy").delete();
		langs.delete();
	}

	@Test
	public void a_aRegisteredAccountIsLoggedInAndAsksForAnImAccount() throws Exception
	{
		// The first registration of carol must log in, open the IM account form on panel 18 and
		// leave one pending entry.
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

		// Registering the same name again must fail with "loginfailed" and empty the pending list.
		register("carol");
		waitForDialog("loginfailed");
		assertTrue(client.getPendingList().isEmpty());
	}

	@Test
	public void b_aReconnectionSignsInAgainAndSigningEverythingOutDropsTheBuddies() throws Exception
	{
		command(8);
		type(10, "username", "carol");
		type(10, "password", "secret");
		command(65);
		waitFor("login", new Check()
		{
			public boolean done()
			{
				return client.getAccount().isRegistered() && client.getPendingList().size() == 1;
			}
		});
		// The IM session is added and signed in straight through the connection, not the forms, so
		// only the reconnection path below is under test.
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

		// Command 55 signs everything out; status 0 must come with dave dropped from the list.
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
		// Deleting the pack after it is listed makes the confirmed choice point at a missing file.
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
		// yy is chosen after its file is gone, so "languagefailed" must appear; the file is then
		// recreated for later listings.
		chooseLanguage("yy", true);
		waitForDialog("languagefailed");
		new FileOutputStream(new File(langs, "yy")).close();
		command(8);

		// xx holds the English texts, so both a resource string and the sign-in label on panel 10
		// must turn English.
		chooseLanguage("xx", false);
		waitFor("language texts", new Check()
		{
			public boolean done()
			{
				return Resources.getInstance().get("%TXT_ALERT%").equals("Alert")
						&& ((vft.ui.TextItem) find(10, "signin")).getText().equals("Sign in");
			}
		});
		// the title of the language choice
		assertEquals("Language", ((vft.ui.TextItem) find(7, "language").getItems().firstElement()).getText());
	}

	@Test
	public void d_buddiesAreOrderedOnlineFirstThenByNick() throws Exception
	{
		// Al is the only offline buddy and must come last; the online ones sort by nick ignoring
		// case: "alan", "Alice", "bob", whereas a case-sensitive order would put "Alice" before
		// "alan".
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
