/*
 * The messenger's screens: the roster (the main screen), the open chats, the transfers, the
 * accounts and the settings. It builds them, answers Main's calls about them and runs the jobs
 * that must not block the UI (connect, disconnect, sending a file, exit) on their own threads.
 */
package app.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

import rqb.a.shm.mobile.shmessenger.ContactInfo;
import rqb.a.shm.mobile.shmessenger.Main;

public final class Screens
{
	public static Screens instance;

	public static final String MSG_CONNECTING = "msgConnecting";
	public static final String MSG_ACCOUNT_REMOVED = "msgAccountRemoved";
	public static final String MSG_ADD_REQUEST = "msgAddRequest";
	public static final String MSG_ADD_REQUEST_CONFIRM = "msgAddRequestConfirm";

	public final Roster roster;
	public final ChatList chats;
	public final Transfers transfers;
	final Accounts accounts;
	final Settings settings;

	private Screens()
	{
		roster = new Roster();
		chats = new ChatList();
		transfers = new Transfers();
		accounts = new Accounts();
		settings = new Settings();
		chats.back = transfers.back = accounts.back = settings.back = roster;
	}

	/** Builds the screens and reopens the chats (of accounts still there) open when last saved. */
	public static void init()
	{
		Drawing.canvas = new Display();
		instance = new Screens();
		Hashtable open = Storage.loadTable("shmessenger.chats");
		for (int i = 0; open.get(i + "") != null; ++i)
		{
			String s = (String)open.get(i + "");
			int key = Integer.parseInt(s.substring(0, s.indexOf(0)));
			if (Main.findAccount(key) != null) instance.openChat(key, s.substring(s.indexOf(0) + 1));
		}
	}

	/** The default theme at once, then the named one (a URL) from its loader thread. */
	public static void applyTheme(String name)
	{
		try
		{
			Theme.load(null);
		} catch (IOException e)
		{
			Drawing.showAlert(e.toString());
		}
		if (name != null) new ThemeLoader(name).start();
	}

	public void showMain()
	{
		Drawing.show(roster);
	}

	/** The roster keeps only the contacts of accounts that stay logged in; the rest come again. */
	public void prepareConnect()
	{
		roster.dropDisconnected();
	}

	public void refreshChats()
	{
		chats.repaint();
	}

	public Chat getChat(int key, String id)
	{
		return chats.find(key, id);
	}

	public Chat openChat(int key, String id)
	{
		Chat chat = chats.find(key, id);
		if (chat == null)
		{
			ContactInfo info = roster.getContact(key, id);
			chat = new Chat(info != null ? info : new ContactInfo(key, id, id));
			chat.back = roster;
			chats.add(chat);
		}
		return chat;
	}

	/** Shows a chat the user opened, asking for the contact's presence and avatar. */
	void showChat(Chat chat)
	{
		if (Drawing.getCurrent() != chat && !(Drawing.getCurrent() instanceof Chat)) chat.back = (Window)Drawing.getCurrent();
		chat.unread = false;
		Drawing.show(chat);
		ContactInfo c = chat.getInfo();
		if (Main.isConnected() && Main.findAccount(c.accountId) != null && Main.findAccount(c.accountId).connected)
		{
			Main.connection.requestPresence(c.accountId, c.id);
			Main.refreshAvatar(c.accountId, c.id);
		}
	}

	public void saveChats()
	{
		Hashtable open = new Hashtable();
		for (int i = 0; i < chats.size(); ++i)
		{
			ContactInfo c = ((Chat)chats.get(i)).getInfo();
			open.put(i + "", c.accountId + "\0" + c.id);
		}
		Storage.saveTable("shmessenger.chats", open);
	}

	/** Keeps the settings the session was opened with. */
	public void saveState()
	{
		Storage.saveTable("shmessenger.settings", Main.settings);
	}

	public void resetStatuses()
	{
		roster.setAllOffline();
		for (int i = 0; i < chats.size(); ++i) ((Chat)chats.get(i)).setStatus(Lang.get("statusOffline"));
	}

	/**
	 * Adds a contact who asked to add us back into the roster (no group, pending) and opens its
	 * chat; the server keeps rosters, so it is asked too (the contact gets an add request).
	 */
	public void addChat(int entry, String id, int key)
	{
		roster.addEntry(entry, key, id);
		if (Main.isConnected()) Main.connection.addContact(key, Lang.get("lblDefaultGroup"), id, "");
		openChat(key, id);
	}

	/** The account's avatar, scaled to fit its roster row. */
	public void setAvatarImage(int key, Image avatar)
	{
		int s = roster.rowHeight() - 2, w = avatar.getWidth(), h = avatar.getHeight();
		int[] from = new int[w * h], to = new int[s * s];
		avatar.getRGB(from, 0, w, 0, 0, w, h);
		for (int i = 0; i < to.length; ++i) to[i] = from[i / s * h / s * w + i % s * w / s];
		roster.avatars.put(new Integer(key), Image.createRGBImage(to, s, s, true));
		roster.repaint();
	}

	static void connect()
	{
		new Thread()
		{
			public void run()
			{
				Drawing.showProgress(Lang.get("msgConnectingServer"));
				try
				{
					Main.connect();
				} catch (Throwable t)
				{
					// the busy box would otherwise stay and take every key
					Drawing.hideProgress();
					Drawing.showAlert(t.toString());
				}
			}
		}.start();
	}

	static void disconnect()
	{
		new Thread()
		{
			public void run()
			{
				Main.instance.disconnect();
			}
		}.start();
	}

	/** Reads the file at url (file: where the device has the file API, or http:) and sends it. */
	static void sendFile(final ContactInfo contact, final String url)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					InputStream in = Connector.openInputStream(url);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
					in.close();
					Main.instance.sendFile(contact, url.substring(url.lastIndexOf('/') + 1), out.toByteArray());
				} catch (Throwable t)
				{
					Drawing.showAlert(Lang.get("msgSendFailed") + " " + t.getMessage());
				}
			}
		}.start();
	}

	static void exit()
	{
		new Thread()
		{
			public void run()
			{
				if (!"true".equals(Main.settings.get("confirmExit")) || Drawing.askConfirm(Lang.get("msgConfirmExit")) == 0) Main.instance.destroyApp(true);
			}
		}.start();
	}
}
