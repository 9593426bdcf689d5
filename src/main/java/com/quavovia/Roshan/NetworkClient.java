package com.quavovia.Roshan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

import stx.core.Controller;
import stx.core.ItemMenu;
import stx.core.NetworkConnection;

/**
 * The canvas's link to its chat server (MainScreen's dataLoader). One socket carries lines of
 * text, fields split by tabs (see esc/unesc): a request is its command number or word and its
 * arguments; the server answers with event lines and closes each request with
 * "DONE cmd status text". The server is at the JAD attribute Roshan-Server (host:port,
 * default 127.0.0.1:5210), or at the proxy the connection form chose (proxyUrl "http://host[:port]/", or
 * proxyHost and proxyPort).
 * Language lists and packs come over HTTP from the URLs the canvas passes in.
 */
public class NetworkClient implements Runnable {

	/** The tab type of a room (Controller). */
	private static final int ROOM_TAB = 5;

	/** True while logged in. */
	public static boolean online;
	public static String proxyUrl;
	public static String proxyHost;
	public static String proxyPort;

	/** A connection or login is under way. */
	public boolean busy;
	public boolean checking;
	public boolean scheduled;
	public Vector leavingGroups = new Vector();
	public Vector leavingRooms = new Vector();
	public String loginToken;
	public String userId;
	/** Lines waiting to be written. */
	public Vector queue = new Vector();
	/** Commands sent and not yet answered. */
	public Vector history = new Vector();
	public int loadState = 1;
	public Timer timer;
	public long timerDelay = 5000;

	private final MainScreen screen;
	private final Main midlet;
	private final NetworkConnection contacts;
	private final Controller chats;
	private String user;
	private String password;
	private StreamConnection conn;
	private OutputStream out;
	private Thread worker;
	private boolean loggingOut;

	public NetworkClient(MainScreen screen, Main midlet, NetworkConnection contacts, Controller chats) {
		this.screen = screen;
		this.midlet = midlet;
		this.contacts = contacts;
		this.chats = chats;
	}

	public void start() {
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
	}

	/** Closes the connection; the worker thread stays for later requests. */
	public synchronized void stop() {
		StreamConnection c = conn;
		conn = null;
		out = null;
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public void clearPending() {
		history.removeAllElements();
		busy = false;
	}

	// ---- requests -------------------------------------------------------------------

	/** Logs in as name, on a new connection. */
	public void load(String name, String password) {
		stop();
		online = false;
		user = name;
		this.password = password;
		loginToken = null;
		busy = true;
		loggingOut = false;
		put(new String[] {"2", name, password});
	}

	public void sendCommand(short cmd) {
		if (cmd == 2) {
			// The stored user (settings 1, 2), else the one of the last login.
			String n = MainScreen.settings.getText((short) 1);
			String p = MainScreen.settings.getText((short) 2);
			if (n == null || n.length() == 0) {
				n = user;
			}
			if (p == null || p.length() == 0) {
				p = password;
			}
			if (n != null && n.length() > 0) {
				load(n, p);
			} else {
				// Nobody to log in yet: the start form (log in, sign up, language).
				screen.disposeProgressAlert();
				MainScreen.screenState = 43;
				screen.setRepaintFlags(Integer.MAX_VALUE);
			}
			return;
		}
		if (cmd == 300) {
			loggingOut = true;
		}
		put(new String[] {String.valueOf(cmd)});
	}

	public void sendRequest(short cmd, String arg) {
		put(new String[] {String.valueOf(cmd), arg});
	}

	public void sendIdRequest(short cmd, int id) {
		put(new String[] {String.valueOf(cmd), String.valueOf(id)});
	}

	public void sendRoomRequest(short cmd, String user, String room) {
		put(new String[] {String.valueOf(cmd), user, room});
	}

	/** A request of command cmd was sent and is not answered yet. */
	public boolean isPending(short cmd) {
		return history.contains(String.valueOf(cmd));
	}

	/** Room list (713). */
	public void startLoad() {
		sendCommand((short) 713);
	}

	public void sendItem(String name, byte flag) {
		put(new String[] {"ITEM", name, String.valueOf(flag)});
	}

	public void request(byte what) {
		put(new String[] {"LIST", String.valueOf(what)});
	}

	public void setImState(short cmd, int account, int status, boolean flag) {
		put(new String[] {String.valueOf(cmd), String.valueOf(account), String.valueOf(status)});
	}

	/** Joins a room. */
	public void send(String room, boolean flag) {
		put(new String[] {"JOIN", room});
	}

	/**
	 * An asset (startDownload): taken from the image store (stores 40 and i...) under the key cacheImage gives it (a URL,
	 * or a path's thumbnail URL), else fetched when that is a URL and kept there; offered to the canvas as an image.
	 */
	public void send(final String url, int type) {
		new Thread() {
			public void run() {
				String key = MainScreen.buildThumbnailUrl(url);
				Image image = MainScreen.loadImage(key, false);
				byte[] data = image == null && key.startsWith("http") ? fetch(key) : null;
				if (image != null || data != null) {
					try {
						if (image == null) {
							image = Image.createImage(data, 0, data.length);
							screen.cacheImage(url, data);
						}
						screen.cacheImage(url, image);
						screen.setRepaintFlags(2);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}.start();
	}

	public void send(long itemId, byte flag) {
		put(new String[] {"ITEMS", String.valueOf(itemId), String.valueOf(flag)});
	}

	public void send(String link) {
		put(new String[] {"LINK", link});
	}

	public void sendMessage(short type, String to, int contactId, String text, byte[] data, short kind, int colour) {
		put(new String[] {"MSG", String.valueOf(type), to, String.valueOf(contactId), text, String.valueOf(kind),
				String.valueOf(colour), hex(data)});
	}

	public void sendRoomMessage(short type, String room, String text, int chatKind, byte[] data, short kind, int colour) {
		put(new String[] {"ROOMMSG", String.valueOf(type), room, text, String.valueOf(chatKind), String.valueOf(kind),
				String.valueOf(colour), hex(data)});
	}

	public void answerRequest(byte accept, Object payload) {
		put(new String[] {"ANSWER", String.valueOf(accept), String.valueOf(payload)});
	}

	public void cancelRequest() {
		history.removeAllElements();
	}

	public void moveContact(int contactId, int groupId) {
		put(new String[] {"MOVE", String.valueOf(contactId), String.valueOf(groupId)});
	}

	public void setPresence(int presence, int old) {
		put(new String[] {"PRESENCE", String.valueOf(presence)});
	}

	public void setStatusMessage(String text, String old) {
		put(new String[] {"STATUS", text});
	}

	public void setStatusFlag(byte flag) {
		put(new String[] {"STATUSFLAG", String.valueOf(flag)});
	}

	public void requestPage(int page) {
		if (page == 1) {
			startLoad();
		} else {
			put(new String[] {"PAGE", String.valueOf(page)});
		}
	}

	public void requestRoomInfo(String room) {
		put(new String[] {"ROOMINFO", room});
	}

	public void leaveRoom(String room, int ownerId) {
		put(new String[] {"704", room});
	}

	public void requestProfile(String name, boolean flag) {
		put(new String[] {"PROFILE", name});
	}

	public void saveContact(String name, String mobile, String login, String code, String email, String web, String address,
			int id, int groupId) {
		put(new String[] {"EDIT", String.valueOf(id), name, mobile, login, code, email, web, address, String.valueOf(groupId)});
	}

	public void addGroup(String name) {
		put(new String[] {"ADDGROUP", name});
	}

	public void renameGroup(String name, int groupId) {
		put(new String[] {"RENAMEGROUP", String.valueOf(groupId), name});
	}

	public void setPrivacy(String account, byte mode, byte visibility, byte privacy) {
		put(new String[] {"PRIVACY", account, String.valueOf(mode), String.valueOf(visibility), String.valueOf(privacy)});
	}

	/** Adds a contact: by login when one is given, else by name and mobile. */
	public void updateProfile(String name, String mobile, String login, String a, String b, String c, String d, int groupId,
			boolean flag, String e) {
		put(new String[] {"ADD", login, name, mobile, String.valueOf(groupId)});
	}

	/** Sign-up. */
	public void createAccount(String login, String password, String mobile, String config, String extra) {
		stop();
		online = false;
		user = login;
		this.password = password;
		loginToken = null;
		busy = true;
		put(new String[] {"SIGNUP", login, password, mobile, extra});
	}

	public void recoverPassword(String mobile) {
		put(new String[] {"RECOVER", mobile});
	}

	public void sendCredentials(String mobile, String name) {
		put(new String[] {"SEARCH", mobile, name});
	}

	public void submitAccount(String secondary, String primary, int type, int option) {
		put(new String[] {"SMS", secondary, primary, String.valueOf(type), String.valueOf(option)});
	}

	/** IM accounts 85, 86, 87, 88 are slots 2, 4, 6, 3; their login/password under these keys of imSettings. */
	private static final int[] IM = {2, 15, 4, 18, 6, 24, 3, 21};

	public void saveImAccount(byte flag) {
		String[] f = new String[2 + 3 * 4];
		f[0] = "IMACCOUNT";
		f[1] = String.valueOf(flag);
		for (int i = 0; i < 4; i++) {
			f[2 + 3 * i] = String.valueOf(IM[2 * i]);
			f[3 + 3 * i] = screen.imSettings.getText((short) IM[2 * i + 1]);
			f[4 + 3 * i] = screen.imSettings.getText((short) (IM[2 * i + 1] + 1));
		}
		put(f);
	}

	/** An IM account's state: configured and online flags of the canvas, per slot. */
	private void imState(int slot, boolean configured, boolean on) {
		if (slot == 2) { MainScreen.canRetry = configured; MainScreen.busyFlag = on; }
		if (slot == 4) { MainScreen.allowPoll = configured; MainScreen.hasAudioFlag = on; }
		if (slot == 6) { MainScreen.hasVideoFlag = configured; MainScreen.confirmOpen = on; }
		if (slot == 3) { MainScreen.hasLocationFlag = configured; MainScreen.blogsEnabled = on; }
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	/** The picture goes as hex text; the answer names the stored photo, whose page the browser shows. */
	public void uploadPhoto(short kind, byte[] data, short photoType, byte purpose) {
		put(new String[] {"UPLOAD", String.valueOf(kind), String.valueOf(photoType), String.valueOf(purpose), hex(data)});
	}

	private static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** A picture as hex text (none: empty), as uploads and picture messages carry it. */
	private static String hex(byte[] data) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; data != null && i < data.length; i++)
			hex.append(Integer.toHexString((data[i] & 0xFF) | 0x100).substring(1));
		return hex.toString();
	}

	public void setDisplayPicture(String id, String old) {
		put(new String[] {"PICTURE", id});
	}

	public void sendInvitation(String user, String room, String fromRoom) {
		put(new String[] {"INVITE", user, room, fromRoom});
	}

	public void requestList() {
		put(new String[] {"SERVERS"});
	}

	public void checkUpdates() {
		checking = true;
		put(new String[] {"UPDATES"});
	}

	public void setLanguage(String code) {
		put(new String[] {"LANG", code});
	}

	/** Fetches the language list (lines "code TAB name TAB url") and offers it as menu 57. */
	public void downloadLanguage(final String url) {
		new Thread() {
			public void run() {
				byte[] data = fetch(url);
				if (data != null) {
					languagesArrived(new String(utf8(data)));
				} else {
					failed(Resources.getString(120));
				}
			}
		}.start();
	}

	/** Fetches a language pack (an ItemMenu bundle) and makes it the current language. */
	public void downloadLanguagePack(final String url) {
		new Thread() {
			public void run() {
				byte[] data = fetch(url);
				if (data != null) {
					packArrived(data);
				} else {
					failed(Resources.getString(120));
				}
			}
		}.start();
	}

	// ---- wire -----------------------------------------------------------------------

	private void put(String[] fields) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append('\t');
			}
			sb.append(esc(fields[i]));
		}
		synchronized (queue) {
			if (!history.contains(fields[0])) {
				history.addElement(fields[0]);
			}
			queue.addElement(sb.toString());
			queue.notifyAll();
		}
	}

	/** Sends queued lines, connecting first when there is no connection. */
	public void run() {
		while (true) {
			String line;
			synchronized (queue) {
				while (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				line = (String) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			OutputStream o = out;
			if (o == null) {
				o = open();
			}
			if (o == null) {
				connectFailed();
				continue;
			}
			try {
				o.write(utf8(line + "\n"));
				o.flush();
			} catch (IOException e) {
				dropped(o);
			}
		}
	}

	private synchronized OutputStream open() {
		String address;
		if (proxyUrl != null && proxyUrl.startsWith("http://")) {
			address = proxyUrl.substring(7, proxyUrl.indexOf('/', 7) == -1 ? proxyUrl.length() : proxyUrl.indexOf('/', 7));
			if (address.indexOf(':') == -1) {
				address += ":80";
			}
		} else if (proxyHost != null && proxyHost.length() > 0) {
			address = proxyHost + ":" + (proxyPort == null || proxyPort.length() == 0 ? "80" : proxyPort);
		} else {
			address = midlet.getAppProperty("Roshan-Server");
			if (address == null || address.length() == 0) {
				address = "127.0.0.1:5210";
			}
		}
		try {
			final StreamConnection c = (StreamConnection) Connector.open("socket://" + address);
			final InputStream in = c.openInputStream();
			conn = c;
			out = c.openOutputStream();
			final OutputStream o = out;
			new Thread() {
				public void run() {
					read(in, o);
				}
			}.start();
			return out;
		} catch (Exception e) {
			return null;
		}
	}

	private void read(InputStream in, OutputStream o) {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			int b;
			while ((b = in.read()) != -1) {
				if (b != '\n') {
					line.write(b);
					continue;
				}
				String s = new String(line.toByteArray(), "UTF-8");
				line.reset();
				Vector f = new Vector();
				int start = 0;
				int tab;
				while ((tab = s.indexOf('\t', start)) != -1) {
					f.addElement(unesc(s.substring(start, tab)));
					start = tab + 1;
				}
				f.addElement(unesc(s.substring(start)));
				String[] a = new String[f.size()];
				f.copyInto(a);
				try {
					handle(a);
				} catch (RuntimeException e) {
					System.out.println("NetworkClient: " + e);
				}
			}
		} catch (IOException e) {
		}
		dropped(o);
	}

	/** The connection behind o is gone; a logged-in session is torn down and a reconnect scheduled. */
	private void dropped(OutputStream o) {
		synchronized (this) {
			if (out != o) {
				return;
			}
			stop();
		}
		if (loggingOut) {
			online = false;
			return;
		}
		if (online) {
			screen.dropSession(true);
		} else if (busy) {
			connectFailed();
		}
	}

	static String esc(String s) {
		if (s == null) {
			return "\\0";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c != '\r') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	static String unesc(String s) {
		if (s.equals("\\0")) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				sb.append(c == 't' ? '\t' : c == 'n' ? '\n' : c);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			return s.getBytes();
		}
	}

	private static String utf8(byte[] b) {
		try {
			return new String(b, "UTF-8");
		} catch (IOException e) {
			return new String(b);
		}
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	/** GET over MIDP HTTP (MicroEmulator's goes through java.net.URL, so the JVM's proxy setting applies). */
	private byte[] fetch(String url) {
		HttpConnection c = null;
		InputStream in = null;
		try {
			c = (HttpConnection) Connector.open(url);
			if (c.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			in = c.openInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bo.write(buf, 0, n);
			}
			return bo.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (c != null) {
					c.close();
				}
			} catch (IOException e) {
			}
		}
	}

	// ---- what arrives ---------------------------------------------------------------

	private void handle(String[] a) {
		String cmd = a[0];
		if (cmd.equals("DONE")) {
			done(a[1], num(a[2], 0), a.length > 3 ? a[3] : null);
		} else if (cmd.equals("LOGIN")) {
			loggedIn(a[1], a[2]);
			MainScreen.badgeText = a[3]; // the user's own number: the two-number form's second
		} else if (cmd.equals("GROUP")) {
			group(num(a[1], -1), a[2]);
		} else if (cmd.equals("CONTACT")) {
			contact(num(a[1], -1), a[2], a[3], num(a[4], -1), num(a[5], 0), a[6], a[7]);
		} else if (cmd.equals("DELCONTACT")) {
			removeContact(num(a[1], -1));
		} else if (cmd.equals("DELGROUP")) {
			removeGroup(num(a[1], -1));
		} else if (cmd.equals("MSG")) {
			privateLine(a[1], a[2], (short) num(a[3], 1), num(a[4], -1));
		} else if (cmd.equals("ROOMMSG")) {
			roomLine(a[1], a[2], a[3], (short) num(a[4], 1), num(a[5], -1));
		} else if (cmd.equals("SYS")) {
			systemLine(a[1], a[2]);
		} else if (cmd.equals("JOINED")) {
			joined(a[1], num(a[2], -1));
		} else if (cmd.equals("LEFT")) {
			left(a[1]);
		} else if (cmd.equals("ROOM")) {
			room(a[1], num(a[2], -1), num(a[3], 0));
		} else if (cmd.equals("USERS")) {
			participants(a);
		} else if (cmd.equals("NOTICE")) {
			request(a[1], num(a[2], 2), a[3], a[4], a[5]);
		} else if (cmd.equals("INFO")) {
			info(num(a[1], 1), a[2], a[3]);
		} else if (cmd.equals("IM")) {
			imState(num(a[1], 0), "1".equals(a[2]), "1".equals(a[3]));
		} else if (cmd.equals("IMSET")) {
			for (int i = 0; i < IM.length; i += 2) {
				if (IM[i] == num(a[1], 0)) {
					if (screen.imSettings == null) screen.imSettings = new ItemMenu((short) 906);
					screen.imSettings.put(new ItemMenu((short) IM[i + 1], a[2] == null ? "" : a[2]));
					screen.imSettings.put(new ItemMenu((short) (IM[i + 1] + 1), a[3] == null ? "" : a[3]));
				}
			}
		} else if (cmd.equals("RESOURCE")) {
			// a picture of the server's resource pack: type, name, its words, its address, the picture (hex)
			screen.addResource(num(a[1], 0), a[2], a[3], a[4], bytes(a[5]));
		} else if (cmd.equals("KEYWORDS")) {
			screen.setKeywords(a[1], a[2]);
		} else if (cmd.equals("THEME")) {
			// the theme bundle, kept for this user (stores 33, 37) and used at once
			ItemMenu theme = new ItemMenu(bytes(a[1]));
			MainScreen.saveSettings(theme);
			MainScreen.highlightedItem = theme;
			screen.setRepaintFlags(Integer.MAX_VALUE);
		} else if (cmd.equals("BYE")) {
			online = false;
			stop();
			midlet.exit();
		}
	}

	private void done(String cmd, int status, String text) {
		history.removeElement(cmd);
		if (cmd.equals("2") || cmd.equals("SIGNUP")) {
			if (status != 0) {
				scheduled = false;
				loginFailed(text);
			}
			return;
		}
		if (cmd.equals("UPDATES")) {
			checking = false;
		}
		if (cmd.equals("905") && screen.imSettings == null) {
			// the IM settings came, none of them stored yet
			screen.imSettings = new ItemMenu((short) 906);
		}
		if (cmd.equals("UPLOAD") && status == 0 && text != null) {
			// an upload for the album: its result page (the canvas's state 48 reads it)
			screen.disposeProgressAlert();
			screen.openUrl(Resources.buildUrl("/photo/%s/?v=midlet", text), null, true, true);
			return;
		}
		if (status != 0) {
			failed(text);
		} else {
			finished(cmd, text);
		}
	}

	// ---- MainScreen ----------------------------------------------------------------------------
	// Everything below reaches into the canvas, through the members the canvas itself uses for the same job.

	private void loggedIn(String name, String token) {
		boolean reconnect = scheduled;
		userId = name;
		loginToken = token;
		scheduled = false;
		loadState = 0;
		online = true;
		// The password is kept only while "remember" (settings 8) is on.
		MainScreen.settings.put(new ItemMenu((short) 1, name));
		Integer remember = MainScreen.settings.getNumber((short) 8);
		if (remember != null && remember.intValue() == 1 && password != null) {
			MainScreen.settings.put(new ItemMenu((short) 2, password));
		} else if (remember == null || remember.intValue() != 1) {
			MainScreen.settings.put(new ItemMenu((short) 2, ""));
		}
		MainScreen.saveSettingsBlob();
		MainScreen.saveStringRecord("25", name);
		// the session (store 32, whose first record handleLogin takes as a saved session): its presence and its start
		MainScreen.saveSessionState(screen.filterMode, System.currentTimeMillis());
		screen.disposeWaitAlert();
		screen.disposeProgressAlert();
		chats.start();
		if (!reconnect) {
			MainScreen.screenState = 10;
			screen.continueWithState(0);
		}
		screen.setRepaintFlags(Integer.MAX_VALUE);
		busy = false;
	}

	private void loginFailed(String text) {
		online = false;
		stop();
		screen.disposeWaitAlert();
		screen.disposeProgressAlert();
		if (scheduled) {
			schedule();
		} else {
			screen.showAlert(text, 12, Resources.getString(120), 15, 1, -1);
			screen.setRepaintFlags(Integer.MAX_VALUE);
		}
		busy = false;
	}

	private void connectFailed() {
		synchronized (queue) {
			queue.removeAllElements();
		}
		history.removeAllElements();
		if (scheduled) {
			schedule();
		} else if (busy) {
			loginFailed(Resources.getString(102));
		} else {
			failed(Resources.getString(102));
		}
		busy = false;
	}

	/** Tries again after timerDelay (a reconnect whose attempt failed). */
	private void schedule() {
		scheduled = true;
		timer = new Timer();
		timer.schedule(new RefreshTask(this), timerDelay);
	}

	/** RefreshTask: log in again with the last credentials. */
	void reconnect() {
		if (!online && user != null) {
			load(user, password);
		}
	}

	private void failed(String text) {
		screen.disposeProgressAlert();
		screen.showAlert(text, 0, Resources.getString(120), MainScreen.screenState, 1, -1);
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	private void finished(String cmd, String text) {
		screen.disposeProgressAlert();
		if (cmd.equals("SERVERS")) {
			// The sign-up form (state 30) waits for this answer.
			MainScreen.screenState = 30;
		}
		int form = MainScreen.screenState;
		if ((cmd.equals("EDIT") || cmd.equals("ADD") || cmd.equals("SEARCH")) && (form == 9 || form == 23 || form == 52 || form == 57)) {
			// the form that sent it closes as its cancel does (52 to the contact list)
			chats.showChat(chats.activeIndex);
			if (form == 52) MainScreen.screenState = 10;
		}
		if (text != null && text.length() > 0) {
			screen.showAlert(text, 0, Resources.getString(152), MainScreen.screenState, 1, -1);
		}
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	private void group(int id, String name) {
		Vector groups = contacts.getGroups();
		synchronized (groups) {
			ItemMenu g = findGroup(id);
			if (g == null) {
				g = new ItemMenu(0, name, false);
				g.groupId = id;
				g.index = 0;
				g.actionType = 0; // the user's own group: it may be deleted
				groups.addElement(g);
			}
			g.name = name;
		}
		screen.setRepaintFlags(2);
	}

	private ItemMenu findGroup(int id) {
		Vector groups = contacts.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			ItemMenu g = (ItemMenu) groups.elementAt(i);
			if (g.groupId == id) {
				return g;
			}
		}
		return null;
	}

	private ItemMenu findContact(int id, String name) {
		Vector list = contacts.getContacts();
		for (int i = 0; i < list.size(); i++) {
			ItemMenu c = (ItemMenu) list.elementAt(i);
			if (id != -1 ? c.id == id : name.equalsIgnoreCase(c.name)) {
				return c;
			}
		}
		return null;
	}

	private void contact(int id, String name, String displayName, int groupId, int presence, String status, String mobile) {
		Vector list = contacts.getContacts();
		synchronized (list) {
			ItemMenu c = findContact(id, name);
			if (c == null) {
				c = new ItemMenu(1, name, false);
				c.id = id;
				c.index = 1;
				list.addElement(c);
			}
			c.name = name;
			c.displayName = displayName;
			c.groupId = groupId;
			c.presence = presence;
			c.message = status;
			c.mobile = mobile;
		}
		screen.setRepaintFlags(2);
	}

	private void removeContact(int id) {
		Vector list = contacts.getContacts();
		synchronized (list) {
			ItemMenu c = findContact(id, null);
			if (c != null) {
				list.removeElement(c);
			}
		}
		screen.setRepaintFlags(2);
	}

	private void removeGroup(int id) {
		Vector groups = contacts.getGroups();
		synchronized (groups) {
			ItemMenu g = findGroup(id);
			if (g != null) {
				groups.removeElement(g);
			}
		}
		screen.setRepaintFlags(2);
	}

	/** The index of the private chat with name, opened when there is none. */
	private int privateChat(String name) {
		synchronized (chats) {
			int i = chats.findChat(name);
			if (i == -1) {
				ItemMenu chat = new ItemMenu(name.toLowerCase(), 1, 1, 0);
				chat.setAttribute(57, name);
				chats.openChat(chat, 1, 0);
				i = chats.findChat(name);
			}
			return i;
		}
	}

	private void privateLine(String from, String text, short kind, int colour) {
		synchronized (chats) {
			int i = privateChat(from);
			if (i != -1) {
				chats.getChat(i).addMessage(1, from, text, null, kind, -1, colour, null);
			}
		}
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	private void roomLine(String room, String from, String text, short kind, int colour) {
		synchronized (chats) {
			int i = chats.findChatByName(ROOM_TAB, room);
			if (i != -1) {
				chats.getChat(i).addMessage(from.equalsIgnoreCase(userId) ? 0 : 1, from, text, null, kind, -1, colour, null);
			}
		}
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	private void systemLine(String room, String text) {
		chats.addSystemMessage(room, 5, 3, text, 0x808080);
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	private void joined(String room, int ownerId) {
		synchronized (chats) {
			if (chats.findChatByName(ROOM_TAB, room) == -1) {
				ItemMenu chat = new ItemMenu(room, 1, 3, 0);
				chat.roomName = room;
				chat.ownerId = ownerId;
				chats.openChat(chat, 1, 1);
			}
			// FIRE on a room tab joins it again once a drop has cleared this (MainScreen.dropSession).
			chats.getChat(chats.findChatByName(ROOM_TAB, room)).joined = true;
		}
		screen.disposeProgressAlert();
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	private void left(String room) {
		leavingRooms.removeElement(room);
		leavingGroups.removeElement(room);
		synchronized (chats) {
			int i = chats.findChatByName(ROOM_TAB, room);
			if (i != -1) {
				chats.closeChat(i);
			}
		}
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	private void room(String name, int ownerId, int count) {
		ItemMenu list = screen.roomList;
		synchronized (list) {
			for (int i = 0; i < list.count(); i++) {
				if (name.equals(list.entryAt(i).title)) {
					return;
				}
			}
			ItemMenu r = new ItemMenu(8, name, false);
			r.title = name;
			r.name = name;
			r.ownerId = ownerId;
			// A room row (type 2): FIRE joins the room named by its status.
			r.type = 2;
			r.status = name;
			list.addItem(r, true);
		}
		screen.setRepaintFlags(2);
	}

	/** Participants of a room (answer to 707/754): menu 45, whose choice MainScreen.commandAction handles. */
	private void participants(String[] a) {
		ItemMenu menu = new ItemMenu(45, a[1], false);
		for (int i = 2; i < a.length; i++) {
			menu.addEntry(-1, a[i], (byte) 0, null, i - 2, false, null);
		}
		menu.finish();
		screen.disposeProgressAlert();
		screen.menuStack.addElement(menu);
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	/** A request (contact request, room invitation): becomes the yes/no alert 51 when the canvas shows it. */
	private void request(String payload, int subKind, String message, String altText, String link) {
		ItemMenu n = new ItemMenu(51, message, false);
		n.kind = 1;
		n.subKind = subKind;
		n.message = message;
		n.altText = altText;
		n.link = link;
		n.payload = payload;
		screen.notices.addElement(n);
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	private void info(int code, String heading, String body) {
		ItemMenu n = new ItemMenu(43, body, false);
		n.kind = 2;
		n.state = 1;
		n.resultCode = code;
		n.heading = heading;
		n.body = body;
		screen.notices.addElement(n);
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	private void languagesArrived(String text) {
		ItemMenu menu = new ItemMenu(57, Resources.getString(151), false);
		int start = 0;
		int n = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			int t1 = line.indexOf('\t');
			int t2 = line.indexOf('\t', t1 + 1);
			if (t1 > 0 && t2 > t1) {
				menu.addEntry(-1, line.substring(t1 + 1, t2), (byte) 0, null, n++, false, line.substring(0, t1));
				menu.entryAt(menu.size() - 1).url = line.substring(t2 + 1);
			}
		}
		menu.finish();
		screen.disposeProgressAlert();
		screen.menuStack.addElement(menu);
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}

	/** As the canvas does for its built-in language: stored, reloaded, menu and confirmation closed, the server told. */
	private void packArrived(byte[] data) {
		screen.disposeProgressAlert();
		ItemMenu pack = new ItemMenu(data);
		if (!screen.saveSetting(pack)) {
			failed(Resources.getString(120));
			return;
		}
		screen.reloadLanguage();
		screen.clearChatView();
		screen.popBackStack();
		screen.formDialog = screen.languageDialog = null; // the shown form is built again with the new labels
		setLanguage(pack.getText((short) 1));
		screen.setRepaintFlags(Integer.MAX_VALUE);
	}
}
