package rqb.a.shm.mobile.shmessenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.gui.Chat;
import app.gui.Drawing;
import app.gui.Lang;
import app.gui.Screens;
import app.gui.Storage;
import app.gui.Window;
import platform.Host;
import stubs.shm.ImServer;

/** The session jobs of Main against the stand-in IM server: three accounts of one MIDlet talk to each other. */
public class NetSessionTest
{
	static ImServer server;
	static int port;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new ImServer(new File("stubs/java/stubs/shm/data"));
		port = server.start(0);
		// Each line is a server console command, run in order before the MIDlet starts.
		String[] setup = {"user tina t1 Tina", "user ugo u1 Ugo", "user vera v1 Vera", "contact tina Friends ugo", "contact ugo Friends tina",
			"avatar tina " + png(40).getPath()};
		for (int i = 0; i < setup.length; ++i) server.command(setup[i]);
		Host.start("rqb.a.shm.mobile.shmessenger.Main", "IM-Server: 127.0.0.1:" + port);
		for (int i = 0; i < 200 && Screens.instance == null; ++i) Thread.sleep(50);
		// account gives each login its position in Main.accounts as key, so tina, ugo and vera are
		// 0, 1 and 2.
		account("tina", "t1");
		account("ugo", "u1");
		account("vera", "v1");
		Main.connect();
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	@Test
	public void connectLogsInEveryAccountTheRosterArrivesAndTheOwnAvatar() throws Exception
	{
		for (int i = 0; i < 3; ++i) assertTrue(((Account)Main.accounts.elementAt(i)).connected);
		assertEquals(NetSession.STATE_OPEN, Main.getConnectionState());
		waitFor(0, "ugo", 0);
		assertEquals("Ugo (ugo)", Screens.instance.roster.getContact(0, "ugo").toString());
		assertTrue(Screens.instance.roster.findGroup(0, "Friends") >= 0);
		// Waits up to five seconds for the avatar under key 0.
		for (int i = 0; i < 100 && ((Hashtable)field(Screens.instance.roster, "avatars")).get(new Integer(0)) == null; ++i) Thread.sleep(50);
		Method rowHeight = Window.class.getDeclaredMethod("rowHeight");
		rowHeight.setAccessible(true);
		// the own 32 px avatar fits the account's row
		assertTrue(((javax.microedition.lcdui.Image)((Hashtable)field(Screens.instance.roster, "avatars")).get(new Integer(0))).getHeight() < (Integer)rowHeight.invoke(Screens.instance.roster));
	}

	@Test
	public void presenceFollowsLogoutAndLogin() throws Exception
	{
		waitFor(0, "ugo", 0);
		// ugo's presence as tina sees it goes 0, then 1 after his logout, then 0 after connect; a
		// status of 2 set for him shows as 2.
		Main.disconnectAccount(1);
		waitFor(0, "ugo", 1);
		Main.connect();
		assertTrue(((Account)Main.accounts.elementAt(1)).connected);
		waitFor(0, "ugo", 0);
		Main.connection.setStatus(1, 2, "away");
		waitFor(0, "ugo", 2);
		Main.connection.setStatus(1, 0, "");
		waitFor(0, "ugo", 0);
	}

	@Test
	public void messageIsRelayedToTheOtherAccount() throws Exception
	{
		// The tab inside the text must arrive unchanged in ugo's chat with tina.
		Main.connection.sendMessage(0, "ugo", "hello\tugo");
		assertTrue(waitForLine(1, "tina", "tina: hello\tugo"));
	}

	@Test
	public void messageToALoggedOutAccountIsKeptUntilItLogsIn() throws Exception
	{
		// vera is logged out first; the message must not reach her chat until she connects again.
		Main.disconnectAccount(2);
		Main.connection.sendMessage(0, "vera", "later");
		Thread.sleep(300);
		assertEquals(-1, text(Screens.instance.getChat(2, "tina")).indexOf("tina:later"));
		Main.connect();
		assertTrue(waitForLine(2, "tina", "tina: later"));
	}

	@Test
	public void statusAndTypingReachAnOpenChat() throws Exception
	{
		Chat chat = Screens.instance.openChat(1, "tina");
		Main.connection.requestPresence(1, "tina");
		// status and typing are private fields of the chat, polled for up to five seconds each.
		for (int i = 0; i < 100 && !"Online".equals(field(chat, "status")); ++i) Thread.sleep(50);
		assertEquals("Online", field(chat, "status"));
		Main.connection.sendTyping(0, "ugo", "writing");
		for (int i = 0; i < 100 && !"writing".equals(field(chat, "typing")); ++i) Thread.sleep(50);
		assertEquals("writing", field(chat, "typing"));
	}

	@Test
	public void serverInfoAndRemovedAccount() throws Exception
	{
		// A server info line must reach the screen as a note.
		server.command("info Maintenance at noon");
		answer("Maintenance at noon", -6);
		server.command("user wanda w1");
		Account wanda = account("wanda", "w1");
		Main.connect();
		assertTrue(wanda.connected);
		// Deleting wanda on the server must disconnect and disable her account; she is removed
		// from the list so later account keys line up again.
		server.command("deluser wanda");
		answer("wanda", -6);
		assertFalse(wanda.connected);
		assertFalse(wanda.enabled);
		Main.accounts.removeElement(wanda);
	}

	@Test
	public void buzzOpensTheChatOfTheOneWhoBuzzed() throws Exception
	{
		// vera's buzz must write the buzz text into tina's chat with vera.
		Main.connection.sendBuzz(2, "tina");
		assertTrue(waitForLine(0, "vera", Lang.get("msgBuzz")));
	}

	@Test
	public void addRequestAcceptedAndRejected() throws Exception
	{
		// vera's request leaves tina at presence 1; confirming the note naming vera accepts it,
		// and she reaches 0 in the Friends group.
		Main.connection.addContact(2, "Friends", "tina", "hi");
		waitFor(2, "tina", 1);
		answer("vera", -6);
		waitFor(2, "tina", 0);
		ContactInfo tina = Screens.instance.roster.getContact(2, "tina");
		for (int i = 0; i < 100 && tina.pending; ++i) Thread.sleep(50);
		// the accepted contact as the next login shows it
		assertTrue(!tina.pending && tina.group >= 0 && tina.group == Screens.instance.roster.findGroup(2, "Friends"));
		assertEquals("Tina (tina)", tina.toString());
		// tina does not have vera yet: she is asked whether to add her back
		answer("vera", -6);
		for (int i = 0; i < 100 && Screens.instance.roster.getContact(0, "vera") == null; ++i) Thread.sleep(50);
		assertNotNull(Screens.instance.getChat(0, "vera"));

		// ugo's request to vera is refused with -7, so vera drops to -1 for ugo and a "rejected"
		// note follows.
		Main.connection.addContact(1, "Work", "vera", "");
		waitFor(1, "vera", 1);
		answer("ugo", -7);
		waitFor(1, "vera", -1);
		answer("rejected", -6);
	}

	@Test
	public void failedLoginResetsTheToggleAndAlerts() throws Exception
	{
		// A wrong password must leave the account disconnected and disabled, and raise a "Wrong
		// login" note; the account is then removed.
		Account bad = account("tina", "wrong");
		Main.connect();
		assertFalse(bad.connected);
		assertFalse(bad.enabled);
		answer("Wrong login", -6);
		Main.accounts.removeElement(bad);
	}

	@Test
	public void uploadReturnsAUrlThatIsSentAndServesTheFile() throws Exception
	{
		Chat own = Screens.instance.openChat(0, "ugo");
		// 3000 bytes counting up and wrapping every 256, so a corrupted or truncated download
		// fails the byte comparison.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; ++i) data[i] = (byte)i;
		Main.instance.sendFile(Screens.instance.roster.getContact(0, "ugo"), "my notes.bin", data);
		String url = text(own).substring(text(own).lastIndexOf("http://"));
		assertTrue(url, url.startsWith("http://127.0.0.1:" + port + "/") && url.endsWith("my%20notes.bin"));
		assertTrue(waitForLine(1, "tina", "tina: " + url));
		InputStream in = new URL(url).openStream();
		assertArrayEquals(data, readAll(in));
	}

	@Test
	public void avatarChangeIsFetchedForAnOpenChat() throws Exception
	{
		Chat chat = Screens.instance.openChat(0, "ugo");
		// A 50 px avatar must reach an open chat scaled to 32 px.
		server.command("avatar ugo " + png(50).getPath());
		for (int i = 0; i < 100 && chat.avatar == null; ++i) Thread.sleep(50);
		assertEquals(32, chat.avatar.getHeight());
	}

	@Test
	public void languagePacksAreDownloadedInstalledAndSaved() throws Exception
	{
		// The HTTPS request goes to the stub server as proxy, which is trusted through its TLS
		// file.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port + "");
		System.setProperty("javax.net.ssl.trustStore", ImServer.tlsFile().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", ImServer.TLS_PASSWORD);
		// Pack 1 must both change Lang and be saved with the app's version in "shmessenger.lang".
		Main.downloadLangPack(1);
		assertEquals("Ieșire", Lang.get("cmdExit"));
		assertEquals("Ieșire", Storage.loadTable("shmessenger.lang").get("cmdExit"));
		assertEquals(Main.appVersion, Storage.loadTable("shmessenger.lang").get("version"));

		// a pack the server does not have leaves the language as it was
		Main.appVersion = "0.0.9";
		try
		{
			Main.downloadLangPack(0);
			assertTrue(false);
		} catch (RuntimeException e)
		{
			assertEquals("Download failed.", e.getMessage());
		} finally
		{
			Main.appVersion = "1.0.0";
		}
		assertEquals("Ieșire", Lang.get("cmdExit"));
		Main.downloadLangPack(0);
		assertEquals("Exit", Storage.loadTable("shmessenger.lang").get("cmdExit"));
	}

	// --- helpers

	static Account account(String login, String password)
	{
		Account a = new Account();
		// The key is the list size before the add, i.e. the account's position.
		a.key = Main.accounts.size();
		a.login = login;
		a.password = password;
		a.enabled = true;
		Main.accounts.addElement(a);
		return a;
	}

	static void waitFor(int key, String id, int presence) throws InterruptedException
	{
		// Polls up to five seconds and then asserts, so a timeout reports the presence actually
		// seen.
		for (int i = 0; i < 100 && Screens.instance.roster.getPresence(key, id) != presence; ++i) Thread.sleep(50);
		assertEquals(presence, Screens.instance.roster.getPresence(key, id));
	}

	/** Waits until the chat's text (its wrapped lines joined, without spaces) holds line. */
	static boolean waitForLine(int key, String id, String line) throws Exception
	{
		// The loop's increment sleeps after each miss; line has its spaces removed because text()
		// drops them too, so "tina: later" matches "tina:later".
		for (int i = 0; i < 100; ++i, Thread.sleep(50))
		{
			if (text(Screens.instance.getChat(key, id)).indexOf(line.replace(" ", "")) >= 0) return true;
		}
		return false;
	}

	static String text(Chat chat) throws Exception
	{
		StringBuffer b = new StringBuffer();
		// A chat that is not open yet reads as empty, so a wait retries until it appears.
		Vector lines = chat == null ? new Vector() : (Vector)field(chat, "items");
		for (int i = 0; i < lines.size(); ++i) b.append(lines.elementAt(i));
		return b.toString().replace(" ", "");
	}

	/** Waits for the note on screen that holds text and answers it with key (-6 yes/OK, -7 no); other notes are dismissed. */
	static void answer(String text, int key) throws Exception
	{
		// getNote is private and static; it is invoked by reflection with no target.
		Method m = Drawing.class.getDeclaredMethod("getNote");
		m.setAccessible(true);
		for (int i = 0; i < 100; ++i)
		{
			String note = (String)m.invoke(null);
			boolean found = note != null && note.indexOf(text) >= 0;
			if (note != null)
			{
				// A note that does not hold text is confirmed with -6 to clear it, and the loop
				// keeps looking.
				MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(found ? key : -6);
				// the key is handled once the note has left the screen
				for (int j = 0; j < 100 && m.invoke(null) == note; ++j) Thread.sleep(20);
			}
			if (found) return;
			Thread.sleep(50);
		}
		assertTrue("no note with " + text, false);
	}

	static Object field(Object o, String name) throws Exception
	{
		// Walks up the superclasses because a private field is declared only on its own class.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	static File png(int size) throws Exception
	{
		File f = File.createTempFile("avatar", ".png");
		f.deleteOnExit();
		// The image is an all-black square of the given size, removed when the JVM exits.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	static byte[] readAll(InputStream in) throws Exception
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[1024];
		// Reads until read returns 0 or -1, then closes the stream.
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}
}
