/*
 * Runs the messenger as a MIDlet. startApp does one-time setup from stored tables. Static state
 * (the single NetSession, the accounts vector and the settings table) is shared by every other
 * method. connect opens the session and logs in enabled accounts, and most other public methods
 * are callbacks through which the session reports presence, messages, buzzes, avatars and contact
 * requests into the roster and chat screens. An account key packs the protocol index above its low
 * four bits, which hold the account's position in accounts.
 */
package rqb.a.shm.mobile.shmessenger;

import platform.AppBase;
import platform.RecordStoreUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import app.gui.Chat;
import app.gui.Drawing;
import app.gui.FullKeyboard;
import app.gui.Lang;
import app.gui.ProgressBar;
import app.gui.Screens;
import app.gui.Storage;
import app.gui.Theme;
import app.gui.ToggleListener;

public final class
Main
extends AppBase
implements PlayerListener, Protocol
{
	public static Main instance;
	/**
	 * This is null whenever no session exists, so isConnected only tests this reference.
	 */
	public static NetSession connection;

	public static boolean hasFileAPI = false;
	public static boolean hasVideoSnapshot = false;
	public static String appVersion = "";
	public static String deviceId = "";

	/**
	 * All values are strings and flags hold "true" or "false". loadSettings fills defaults for
	 * most keys so later equals calls on them never see null.
	 */
	public static Hashtable settings;

	/**
	 * Order matters here: the low four bits of an account key are its index, and setPresence and
	 * receiveBuzz pass them straight to elementAt.
	 */
	public static Vector accounts = new Vector();
	private static Screens screens;

	private Player player;
	private boolean playing;
	/**
	 * Holds the file the current player was built for; an empty value forces the next playSound to
	 * build a new player.
	 */
	private String lastSound = "";

	private boolean started;
	private long lastVibration;

	/**
	 * Indexed by the language number given to downloadLangPack to choose the pack file suffix.
	 */
	private static final String[] languages = new String[]
	{
		"EN", "RO"
	};

	public
	Main()
	{
		super(-123, 0);
	}

	public final void startApp()
	{
		instance = this;
		// The guard makes setup run once, so resuming after pauseApp keeps the existing screens
		// and session.
		if (!started)
		{
			// Application version
			String version;
			if ((version = getAttribute("MIDlet-Version", -123, 0)) != null) appVersion = version;

			// Device ID
			String platform = System.getProperty("microedition.platform");
			String imei = System.getProperty("phone.imei");
			// Each lookup runs only while earlier ones returned null, so the first property
			// present wins. If none is present, deviceId ends in the text null.
			if (imei == null) imei = System.getProperty("com.sonyericsson.imei");
			if (imei == null) imei = System.getProperty("com.siemens.IMEI");
			if (imei == null) imei = System.getProperty("com.nokia.mid.imei");
			if (imei == null) imei = System.getProperty("com.nokia.IMEI");
			if (imei == null) imei = System.getProperty("IMEI");
			if (imei == null) imei = System.getProperty("com.samsung.imei");
			if (imei == null) imei = System.getProperty("com.motorola.IMEI");
			deviceId = platform + "/" + imei;

			// Optional APIs
			hasFileAPI = System.getProperty("microedition.io.file.FileConnection.version") != null;
			hasVideoSnapshot = System.getProperty("video.snapshot.encodings") != null;

			System.getProperty("microedition.configuration");

			// Load preferences
			this.loadSettings();
			// loadSettings must run before this point, since the lines below call equals on its
			// defaulted keys. A stored pack is kept only when its version entry equals appVersion;
			// otherwise the bundled English pack is loaded.
			if (Lang.strings.get("version")==null || !Lang.strings.get("version").equals(appVersion))
			{
				try {Lang.loadPack(RecordStoreUtil.openResource(getClass(), "/res/l10n/labels_EN.pak", -123, 0));} catch (Exception e) {e.printStackTrace();}
			}
			FullKeyboard.cfgUseFullKeyboard = settings.get("fullKeyb").equals("true");

			// Init. GUI
			Screens.init();
			screens = Screens.instance;

			Drawing.setSoundEnabled(settings.get("sound").equals("true"));
			Screens.applyTheme((String)settings.get("theme"));
			screens.showMain();

			started = true;
		}
	}

	public final void destroyApp(boolean unconditional)
	{
		if (connection != null)
		{
			Drawing.showProgress(Lang.get("msgDisconnecting"));

			connection.close();
			connection = null;
		}

		Drawing.showProgress(Lang.get("msgSavingSettings"));
		String theme;
		if ((theme = Theme.getName()) == null) settings.remove("theme");
		else settings.put("theme", theme);
		settings.put("fullKeyb", FullKeyboard.cfgUseFullKeyboard ? "true" : "false");
		Storage.saveTable("shmessenger.settings", settings);

		Hashtable state = new Hashtable();
		for (int i = 0; i < accounts.size(); ++i)
		{
			Account account = (Account)accounts.elementAt(i);
			// Each account is stored under its index as protocol, enabled flag, secure flag, login
			// and password, separated by NUL characters. key>>4 drops the index bits, so key 33
			// stores protocol 2.
			state.put(i+"", (account.key>>4) + "\0" + (account.enabled ? '1' : '0') + "\0" + (account.secure ? '1' : '0') + "\0" + account.login + "\0" + account.password);
		}
		Storage.saveTable("shmessenger.accounts", state);

		Drawing.hideProgress();
		notifyDestroyed();
	}

	public final void pauseApp()
	{
		System.gc();
		notifyPaused();
	}

	public synchronized final void
	playSound(String sndFile)
	{
		// Only one sound plays at a time. Calls made while playing are dropped, and playerUpdate
		// clears the flag when playback ends, fails or the player closes.
		if (playing) return;
		if (settings.get("sound").equals("false")) return;

		playing = true;
		try
		{
			// A different file, or one whose playback has ended, gets a new player; the old player
			// is closed first.
			if (!sndFile.equals(lastSound))
			{
				// Different sound - create a new player
				lastSound = sndFile;

				if (player != null) player.close();
				player = Manager.createPlayer(RecordStoreUtil.openResource(getClass(), sndFile, -123, 0), "audio/x-wav");
				player.addPlayerListener(this);
			}

			player.start();
		} catch (Exception e)
		{
			// Failure - reset playback state
			lastSound = "";
			// With lastSound also cleared, the next call retries with a freshly built player.
			playing = false;
		}
	}

	public final void
	playerUpdate(Player p, String event, Object eventData)
	{
		if (event.equals(PlayerListener.END_OF_MEDIA) ||
			event.equals(PlayerListener.ERROR) ||
			event.equals(PlayerListener.CLOSED))
		{
			// Playback finished
			playing = false;
			// The host closes the audio line at the end, so a restarted player would stay silent
			// and never report again: the next sound builds a new player.
			lastSound = "";
		}
	}

	private void
	vibrate()
	{
		if (settings.get("vibration").equals("false")) return;

		// Vibrates for 500 ms at most once per 10 s. Calls at 0 and 4000 ms give one vibration,
		// and a third at 12000 ms gives another.
		if (System.currentTimeMillis() - lastVibration > 10000)
		{
			lastVibration = System.currentTimeMillis();
			Drawing.vibrate(500);
		}
	}

	private static void
	backlight()
	{
		if (settings.get("backlight").equals("false")) return;

		Drawing.backlight(5000);
	}

	public static Account
	findAccount(int id)
	{
		Account found = null;
		int i;
		// The search compares the whole key, protocol and index bits together. When i reaches the
		// size there was no match, and found then only holds the last element examined.
		for (i = 0; i < accounts.size() && (found = (Account)accounts.elementAt(i)).key != id; ++i);
		if (i == accounts.size()) return null;

		return found;
	}

	private void
	loadSettings()
	{
		Lang.strings = Storage.loadTable("shmessenger.lang");

		settings = Storage.loadTable("shmessenger.settings");
		if (settings.get("vibration") == null) settings.put("vibration", "true");
		if (settings.get("sound") == null) settings.put("sound", "true");
		if (settings.get("backlight") == null) settings.put("backlight", "false");
		if (settings.get("connType") == null) settings.put("connType", "0");
		if (settings.get("fullKeyb") == null) settings.put("fullKeyb", "false");
		if (settings.get("confirmExit") == null) settings.put("confirmExit", "true");
		if (settings.get("imAvatars") == null) settings.put("imAvatars", "true");

		Hashtable state = Storage.loadTable("shmessenger.accounts");
		Object entry;
		// Reads keys "0", "1" and so on up to "15", until one is missing.
		for (int i = 0; i < 16 && (entry = state.get(i+++"")) != null;)
		{
			String record = entry.toString();
			Account account = new Account();
			int off = record.indexOf(0);
			// The key is rebuilt from the stored protocol and this account's load position.
			// Protocol 2 loaded as the second account gives (2<<4)|1 = 33.
			account.key = (Integer.parseInt(record.substring(0, off)) << 4) | (accounts.size() & 0xf);
			record = record.substring(off+1);
			account.enabled = record.charAt(0) == '1';
			// After the first NUL the layout is fixed: a flag at 0, NUL at 1, a flag at 2, NUL at
			// 3, then login, a NUL and the password to the end.
			account.secure = record.charAt(2) == '1';
			off = (record = record.substring(4)).indexOf(0);
			account.login = record.substring(0, off);
			account.password = record.substring(off+1);

			accounts.addElement(account);
		}
	}

	public static boolean
	isAccountActive(int aid)
	{
		if (!findAccount(aid).connected)
		{
			Drawing.showAlert(Lang.get("msgAccountInactive"));
			return false;
		} else
		{ return true; }
	}

	public final void
	setConnectionType(int type)
	{
		Main.settings.put("connType", type+"");

		// The setting is stored at once. An open session is dropped only when its type differs,
		// and the next connect then uses the new type.
		if (connection != null && connection.getType() != type) disconnect();
	}

	public static boolean
	isConnected()
	{
		return connection != null;
	}

	public static int
	getConnectionState()
	{
		// Reports the session's state, or 0 when there is no session.
		if (connection == null) return NetSession.STATE_CLOSED;
		else return connection.getState();
	}

	public static void
	connect()
	{
		// Create connection if there is none
		String conError;
		// open returns null on success or an error message. On error the new session is discarded,
		// so connection stays null.
		if (connection == null && (conError = (connection = new NetSession(Integer.parseInt((String)settings.get("connType")))).open((String)settings.get("proxyUsername"), (String)settings.get("proxyPassword"))) != null)
		{
			connection = null;

			Drawing.hideProgress();
			Drawing.showAlert(conError);
			System.gc();
			return;
		}
		screens.prepareConnect();

		// Log into enabled accounts
		boolean ok = true;
		for (int i = 0; i < accounts.size(); ++i)
		{
			Account account = (Account)accounts.elementAt(i);
			// Connected accounts are skipped, so calling connect again only logs in the rest.
			if (account.enabled && !account.connected)
			{
				Drawing.showProgress(Lang.format(Screens.MSG_CONNECTING, new String[]{Protocol.protocolNames[account.key>>4]}));
				if ((conError = connection.loginAccount(account.key, account.login, account.password, account.secure)) != null)
				{
					// A failed login resets that account's toggle and shows an alert, and the loop
					// still tries the remaining accounts.
					ToggleListener.resetAccount(account.key);

					Drawing.showAlert(conError);
				} else
				{
					account.connected = true;
					connection.requestAvatar(account.key, account.login, 32, 32);
				}

				// ok stays true only if every attempted login succeeded. Only then are presences
				// requested and chats and state saved; the roster is committed either way.
				ok &= account.connected;
			}
		}
		screens.roster.commit();
		if (ok)
		{
			// Request presence for open chats
			for (int i = 0; i < screens.chats.size(); ++i)
			{
				Object obj;
				if ((obj=screens.chats.get(i)) instanceof Chat)
				{
					Chat chat;
					ContactInfo contact;
					chat = (Chat)obj;
					contact = chat.getInfo();

					// Chats belonging to a disabled account get no presence request.
					if (findAccount(contact.accountId).connected)
					{
						connection.requestPresence(contact.accountId, contact.id);
					}
				}
			}
			screens.saveChats();
			screens.saveState();
		}
		Drawing.hideProgress();
	}

	public static void
	disconnectAccount(int accountId)
	{
		connection.dropAccount(accountId);

		findAccount(accountId).connected = false;
		screens.roster.removeAccount(accountId);
	}

	public final void
	disconnect()
	{
		try
		{
			if (connection == null) return;
			Drawing.showProgress(Lang.get("msgDisconnecting"));

			connection.close();
			// Clears the reference and every account's flag after closing. Any exception is shown
			// as an alert instead of propagating.
			resetConnection();

			Drawing.hideProgress();
		} catch (Exception ce)
		{
			Drawing.showAlert(ce.toString());
		}
	}

	public final void
	sendFile(ContactInfo contact, String fileName, byte[] data)
	{
		sendFile(contact, fileName, new ByteArrayInputStream(data), data.length);
	}

	public static void
	sendFile(ContactInfo contact, String fileName, InputStream data, int length)
	{
		ProgressBar pbar = null;
		try
		{
			// The upload bar is closed on both paths: after success, and in the catch before the
			// throwable is rethrown.
			pbar = screens.transfers.openUpload(fileName, length);

			screens.refreshChats();
			String fileURL;
			// The session drives the progress bar during upload and returns a URL. The URL is sent
			// to the contact as an ordinary message and echoed into an open chat; with a null
			// contact the file is only uploaded.
			fileURL = connection.uploadFile(pbar, fileName, data, length);
			if (contact != null)
			{
				connection.sendMessage(contact.accountId, contact.id, fileURL);

				Chat chat;
				if ((chat = screens.getChat(contact.accountId, contact.id)) != null)
				{
					chat.addMessage(fileURL, 1, 1052688, -1, true);
				}
			}
		} catch (Throwable e)
		{
			if (pbar != null)
			{
				screens.transfers.closeUpload(pbar);
			}
			throw e;
		}
		screens.transfers.closeUpload(pbar);
	}

	public static void
	downloadLangPack(int language)
	{
		try
		{
			// Download language pack
			HttpConnection conn = (HttpConnection)Connector.open("https://www.langpacks.example/files/langPacks/v" + appVersion + "/labels_" + languages[language] + ".pak");
			conn.setRequestMethod("GET");
			// Any status other than 200 aborts with a RuntimeException. Otherwise the body is read
			// whole into memory in 1 KB chunks before the pack is parsed.
			if (conn.getResponseCode() != HttpConnection.HTTP_OK)
			{
				conn.close();
				throw new RuntimeException("Download failed.");
			}
			InputStream in = conn.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			in.close();
			byte[] data = out.toByteArray();

			// Install language pack
			ByteArrayInputStream stream;
			// The loaded strings are then saved to the lang table, so loadSettings restores them
			// at next start, where the version check in startApp decides whether they stay.
			Lang.loadPack(stream = new ByteArrayInputStream(data));
			stream.close();
			conn.close();

			// Save language settings
			Storage.saveTable("shmessenger.lang", Lang.strings);
		} catch (Throwable t)
		{
			// Any failure, checked or not, leaves unchanged through rethrow, so callers get the
			// original exception without a throws clause.
			throw rethrow(t);
		}
	}

	private static void
	resetConnection()
	{
		// Drops the session reference without closing it. disconnect closes first, while showError
		// relies on this alone.
		connection = null;

		// Reset accounts
		for (int i = 0; i < accounts.size(); ++i)
		{
			Account account = (Account)accounts.elementAt(i);
			account.connected = false;
		}
		screens.resetStatuses();

		System.gc();
	}

	public static void
	removeAccount(int accountId)
	{
		findAccount(accountId).connected = false;

		Drawing.showAlert(Lang.format(Screens.MSG_ACCOUNT_REMOVED, new String[]{findAccount(accountId).login}));
		screens.roster.removeAccount(accountId);
		ToggleListener.resetAccount(accountId);
	}

	public final void
	showError(String error)
	{
		resetConnection();
		Drawing.showAlert(error);
	}

	public static void
	addContacts(int accountId, String groupName, String[] buddyList)
	{
		int groupId = screens.roster.addGroup(accountId, groupName);
		// The list is read as triples from index 2: id, display name and numeric presence. A
		// length of 8 gives entries at 2 to 4 and 5 to 7.
		for (int i = 2; i < buddyList.length; i += 3)
		{
			screens.roster.addContact(accountId, groupId, buddyList[i], buddyList[i+1], Integer.parseInt(buddyList[i+2]), false);
		}
	}

	public final void
	setPresence(int accountId, String contactId, int presence)
	{
		// The low four bits pick the account by position. Presence 1 is treated as offline:
		// leaving 1 plays the online sound and entering 1 plays the offline one, only for
		// connected accounts.
		if (((Account)accounts.elementAt(accountId&0xf)).connected)
		{
			// Play sound on change
			if (screens.roster.getPresence(accountId, contactId) == 1 && presence != 1)
			{
				playSound("/res/snd/online.wav");
				Drawing.showTicker(contactId + " - online.", 2000);
			} else if (screens.roster.getPresence(accountId, contactId) != 1 && presence == 1)
			{
				playSound("/res/snd/offline.wav");
				Drawing.showTicker(contactId + " - offline.", 2000);
			}
		}
		screens.roster.setPresence(accountId, contactId, presence);

		Chat chat;
		if ((chat = screens.getChat(accountId, contactId)) != null)
		{
			// For an open chat, going offline drops the presence subscription, and any other value
			// requests it again.
			if (presence == 1)
			{
				chat.setStatus("Offline");
				connection.dropPresence(accountId, contactId);
			} else
			{
				connection.requestPresence(accountId, contactId);
			}
		}
	}

	public final void
	receiveMessage(int accountId, String contactId, String message, long msgID)
	{
		Chat chat;
		chat = screens.openChat(accountId, contactId);
		chat.addMessage(message, 0, 1052688, msgID, false);
		screens.chats.add(chat);

		// Play notification
		if (!chat.isVisible() && msgID == -1)
		{
			Drawing.showTicker("Msg. from " + contactId, 2000);
			vibrate();
			backlight();
			playSound("/res/snd/message.wav");
		}
	}

	public final void
	receiveBuzz(int accountId, String contactId)
	{
		Chat chat;
		chat = screens.openChat(accountId, contactId);
		chat.buzz(0);

		// Vibration and backlight follow every buzz, subject to their settings and the 10 s
		// vibration limit. The ticker needs a hidden chat and a connected account.
		vibrate();
		backlight();

		boolean active = ((Account)accounts.elementAt(accountId&0xf)).connected;

		// Play notification
		if (!chat.isVisible() && active)
		{
			Drawing.showTicker("BUZZ from " + contactId, 2000);
		}
	}

	public static void
	handleAddRequest(int accountId, String contactId, String userName, String userInfo)
	{
		// Format name
		String fullName;
		if (contactId.equals(userName)) fullName = contactId; else fullName = userName + " (" + contactId + ")";

		int accepted = Drawing.askConfirm(Lang.format(Screens.MSG_ADD_REQUEST, new String[]{fullName, userInfo}));
		// The dialog result is sent as the answer, and 0 counts as acceptance. After acceptance, a
		// contact not yet in the roster (presence -1) can be added back.
		connection.sendAuthResponse(accountId, contactId, accepted);
		if (accepted == 0 && screens.roster.getPresence(accountId, contactId) == -1)
		{
			if (Drawing.askConfirm(Lang.format(Screens.MSG_ADD_REQUEST_CONFIRM, new String[]{fullName})) == 0)
			{
				screens.addChat(screens.roster.nextEntryNumber(), contactId, accountId);
			}
		}
	}

	public static void
	addContact(int accountId, String groupName, String contactId, int presence)
	{
		int groupId = screens.roster.findGroup(accountId, groupName);
		screens.roster.addContact(accountId, groupId, contactId, contactId, presence, true);
	}

	public static void
	rejectAddRequest(int accountId, String contactId)
	{
		ContactInfo info = screens.roster.getContact(accountId, contactId);
		screens.roster.removeEntry(info, true);
		Drawing.showMessage(contactId + " has rejected your add request.");
	}

	public static void
	setStatus(int accountId, String contactId, String status)
	{
		Chat chat;
		if ((chat = screens.getChat(accountId, contactId)) != null)
		{
			chat.setStatus(status);
		}
	}

	public static void
	setTyping(int accountId, String contactId, String typing)
	{
		Chat chat;
		if ((chat = screens.getChat(accountId, contactId)) != null)
		{
			chat.setTyping(typing);
		}
	}

	public static void
	setAvatar(int accountId, String contactId, Image avatar)
	{
		// A 32 px wide image for the account's own login also becomes the account avatar; any
		// image updates an open chat.
		if (contactId.equals(findAccount(accountId).login) && avatar.getWidth()==32) screens.setAvatarImage(accountId, avatar);

		Chat chat;
		if ((chat = screens.getChat(accountId, contactId)) != null)
		{
			chat.setAvatar(avatar);
		}
	}

	public static void
	refreshAvatar(int accountId, String contactId)
	{
		Chat chat;
		if ((chat = screens.getChat(accountId, contactId)) != null)
		{
			// Request avatars again
			if (chat.avatar!=null)
			{
				// Chats already showing an avatar get a larger copy: a 240 px display gives 96,
				// and a 176 px one gives 64.
				int avSize = Drawing.getDisplay().getWidth() >= 208 ? 96 : 64;
				connection.requestAvatar(accountId, contactId, avSize, avSize);
			}
			// The 32 by 32 avatar is requested only when imAvatars is "true".
			if (settings.get("imAvatars").equals("true")) connection.requestAvatar(accountId, contactId, 32, 32);
		}
	}

	public static void
	showInfo(String message)
	{
		Drawing.showMessage(message);
	}

	// Rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException
	rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so nothing is checked and the original throwable is
		// thrown as is. The RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
