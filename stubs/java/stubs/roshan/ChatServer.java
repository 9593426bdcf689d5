/*
 * Stand-in for the chat server of the com.quavovia.Roshan MIDlet (what its NetworkClient talks to):
 * user accounts and sign-up, login with its failure answers, presence, contacts and groups, rooms with
 * participants, private and room chat relayed between logged-in users, contact requests and room
 * invitations with accept/decline. On the same port it answers HTTP GETs (the MIDlet's .example URLs
 * reach it through the JVM's http.proxyHost/http.proxyPort) with the language list and the packs found
 * in a folder, and with the browser's pages (rooms and users as links, a user's profile). Everything it says comes from its state; it keeps that state in memory.
 * The folder "res" beside the language folder holds the resource pack each login gets: each file a picture, its name
 * the word it stands for; a file "theme" there is the theme bundle each login gets. The pictures of its folder "more"
 * are given to the picker by their address alone (/res/more/NAME, served on the HTTP side like the others at /res/NAME).
 * With -Dlink.scheme=<the scheme of the canvas's own links> a page also links each room and user in that scheme
 * (joinChatroom, privateChat; sms and call to a user's number), as links the canvas runs itself.
 *
 * Start: java -cp <classes> stubs.roshan.ChatServer <port> [languageFolder]   (listens on 127.0.0.1)
 * Console: "drop <user>" closes that user's connection as a network drop would.
 *
 * Wire: UTF-8 lines, fields split by tabs; "\t", "\n", "\\" escaped, "\0" = null. A request is answered
 * with event lines and closed by "DONE <request> <status> <text>" (status 0 = done).
 */
package stubs.roshan;

import java.io.*;
import java.net.*;
import java.util.*;

public class ChatServer {

	static class Account {
		int id;
		String name, password, mobile, status = "";
		int presence = 1;
		Vector contacts = new Vector(); // Integer ids of accounts
		Hashtable groups = new Hashtable(); // Integer id -> name
		Hashtable contactGroup = new Hashtable(); // Integer contact id -> Integer group id
		Hashtable displayNames = new Hashtable(); // Integer contact id -> name given by this account
		Hashtable settings = new Hashtable(); // other values the client stores (language, privacy, ...)
		Hashtable im = new Hashtable(); // IM account slot (2, 4, 6, 3) -> String[] {login, password}
		Vector imOnline = new Vector(); // slots signed in
		Session session;
	}

	static class Room {
		String name;
		int ownerId;
		Vector members = new Vector(); // Session
	}

	static class Request {
		String payload;
		Account from, to;
		String room; // null: contact request
	}

	private final ServerSocket socket;
	private final File languages;
	private final Hashtable accounts = new Hashtable(); // lower-case name -> Account
	private final Hashtable rooms = new Hashtable(); // lower-case name -> Room
	private final Hashtable requests = new Hashtable(); // payload -> Request
	private final Hashtable photos = new Hashtable(); // id -> picture bytes
	private final Hashtable codes = new Hashtable(); // code sent by request 205 -> Account
	private int nextId = 1;

	public ChatServer(int port, File languages) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.languages = languages;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		ChatServer s = new ChatServer(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("chat server on 127.0.0.1:" + s.getPort());
		s.start();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			if (line.startsWith("drop ")) {
				s.drop(line.substring(5).trim());
			}
		}
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Serves in a background thread; stop() ends it. */
	public ChatServer start() {
		Thread t = new Thread() {
			public void run() {
				ChatServer.this.run();
			}
		};
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
				Account a = (Account) e.nextElement();
				if (a.session != null) {
					a.session.close();
				}
			}
		}
	}

	/** Closes the user's connection as a network drop would (the account stays). */
	public synchronized void drop(String name) {
		Account a = account(name);
		if (a != null && a.session != null) {
			a.session.close();
		}
	}

	/** The last code texted to this number (request 205), or null. */
	public synchronized String codeFor(String mobile) {
		for (Enumeration e = codes.keys(); e.hasMoreElements();) {
			String code = (String) e.nextElement();
			if (((Account) codes.get(code)).mobile.equals(mobile)) {
				return code;
			}
		}
		return null;
	}

	public synchronized boolean isOnline(String name) {
		Account a = account(name);
		return a != null && a.session != null;
	}

	void run() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				new Thread() {
					public void run() {
						serve(s);
					}
				}.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String first = readLine(in);
			if (first == null) {
				s.close();
				return;
			}
			if (first.startsWith("GET ") || first.startsWith("POST ")) {
				http(first, in, s.getOutputStream());
				s.close();
				return;
			}
			Session session = new Session(s);
			try {
				String line = first;
				do {
					session.handle(split(line));
				} while ((line = readLine(in)) != null);
			} finally {
				session.close();
			}
		} catch (IOException e) {
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c == -1 && b.size() == 0) {
			return null;
		}
		return new String(b.toByteArray(), "UTF-8");
	}

	static String[] split(String line) {
		Vector f = new Vector();
		int start = 0, tab;
		while ((tab = line.indexOf('\t', start)) != -1) {
			f.addElement(unesc(line.substring(start, tab)));
			start = tab + 1;
		}
		f.addElement(unesc(line.substring(start)));
		String[] a = new String[f.size()];
		f.copyInto(a);
		return a;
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

	static String esc(Object o) {
		if (o == null) {
			return "\\0";
		}
		String s = o.toString();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			sb.append(c == '\\' ? "\\\\" : c == '\t' ? "\\t" : c == '\n' ? "\\n" : String.valueOf(c));
		}
		return sb.toString();
	}

	// ---- HTTP: language list and packs -------------------------------------------------

	private void http(String first, InputStream in, OutputStream out) throws IOException {
		String host = "localhost";
		String h;
		while ((h = readLine(in)) != null && h.length() > 0) {
			if (h.toLowerCase().startsWith("host:")) {
				host = h.substring(5).trim();
			}
		}
		String path = first.split(" ")[1];
		if (path.startsWith("http://")) {
			int slash = path.indexOf('/', 7);
			host = path.substring(7, slash);
			path = path.substring(slash);
		}
		if (path.indexOf('?') != -1) {
			path = path.substring(0, path.indexOf('?'));
		}
		byte[] body = null;
		String dir = "/sites/resources/language/";
		if (languages != null && path.startsWith(dir)) {
			String name = path.substring(dir.length());
			if (name.equals("l")) {
				StringBuffer sb = new StringBuffer();
				String[] files = languages.list();
				if (files == null) {
					files = new String[0];
				}
				Arrays.sort(files);
				for (int i = 0; i < files.length; i++) {
					sb.append(files[i]).append('\t').append(files[i]).append('\t').append("http://").append(host)
							.append(dir).append(files[i]).append('\n');
				}
				body = sb.toString().getBytes("UTF-8");
			} else if (name.length() > 0 && name.indexOf('/') == -1 && !name.startsWith(".")) {
				body = read(new File(languages, name));
			}
		}
		if (languages != null && path.startsWith("/res/") && path.indexOf("..") == -1) {
			// a picture of the resource pack, at its address
			body = read(new File(resources(), path.substring(5)));
		}
		if (body == null && !path.startsWith(dir)) {
			body = page(host, path).getBytes("UTF-8");
		}
		String head = body == null ? "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n"
				: "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length + "\r\n\r\n";
		out.write(head.getBytes("US-ASCII"));
		if (body != null) {
			out.write(body);
		}
		out.flush();
	}

	/**
	 * A page of the in-app browser: its path as the title; a profile page (/profile/NAME/) shows that
	 * user's status and presence; every page links the rooms and the users there are now.
	 */
	private synchronized String page(String host, String path) {
		StringBuffer sb = new StringBuffer("<title>" + path + "</title>\n");
		String scheme = System.getProperty("link.scheme");
		if (path.startsWith("/photo/") && photos.get(path.substring(7).replace('/', ' ').trim()) != null) {
			// a stored photo: the result the canvas acts on (2 = a photo, with its id)
			sb.append("<result>2 " + path.substring(7).replace('/', ' ').trim() + "</result>\n");
		}
		for (Enumeration e = photos.keys(); e.hasMoreElements();) {
			String id = (String) e.nextElement();
			sb.append("<a href=\"http://" + host + "/photo/" + id + "/?v=midlet\">photo " + id + "</a>\n");
			if (scheme != null && path.startsWith("/sendFromPhoto/")) {
				// the album for a chat: each photo's link goes to that chat
				sb.append("<a href=\"" + scheme + ":sendScrapbookPhoto(http://" + host + "/photo/" + id + "/)\">send photo " + id + "</a>\n");
			}
		}
		if (scheme != null && path.startsWith("/sendFromPhoto/")) {
			// and a new photo goes up to the album first
			sb.append("<a href=\"" + scheme + ":uploadPhotoToScrapbook()\">upload a photo</a>\n");
		}
		if (path.startsWith("/profile/") && account(path.substring(9).replace('/', ' ').trim()) != null) {
			Account a = account(path.substring(9).replace('/', ' ').trim());
			sb.append(a.name + "\n" + a.status + "\n" + (a.session != null ? "online" : "offline") + "\n");
		}
		for (Enumeration e = rooms.elements(); e.hasMoreElements();) {
			Room r = (Room) e.nextElement();
			sb.append("<a href=\"http://" + host + "/room/" + r.name + "/settings\">" + r.name + " (" + r.members.size() + ")</a>\n");
			if (scheme != null) {
				sb.append("<a href=\"" + scheme + ":joinChatroom(" + r.name + ")\">join " + r.name + "</a>\n");
			}
		}
		for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
			Account a = (Account) e.nextElement();
			sb.append("<a href=\"http://" + host + "/profile/" + a.name + "/?v=midlet\">" + a.name + "</a>\n");
			if (scheme != null) {
				sb.append("<a href=\"" + scheme + ":privateChat(" + a.name + ")\">chat " + a.name + "</a>\n");
				if (a.mobile != null && a.mobile.length() > 0) {
					// a text to the user's number, a call to it
					sb.append("<a href=\"" + scheme + ":sms(" + a.mobile + ")\">sms " + a.name + "</a>\n");
					sb.append("<a href=\"" + scheme + ":call(" + a.mobile + ")\">call " + a.name + "</a>\n");
				}
			}
		}
		return sb.toString();
	}

	/** The resource folder, "res" beside the language folder. */
	private File resources() {
		return new File(languages.getAbsoluteFile().getParentFile(), "res");
	}

	/** A file's bytes, or null when there is no such file. */
	private static byte[] read(File f) throws IOException {
		if (!f.isFile()) {
			return null;
		}
		byte[] b = new byte[(int) f.length()];
		DataInputStream d = new DataInputStream(new FileInputStream(f));
		d.readFully(b);
		d.close();
		return b;
	}

	static String hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
		}
		return sb.toString();
	}

	// ---- state helpers (called with the server locked) ---------------------------------

	private Account account(String name) {
		return name == null ? null : (Account) accounts.get(name.toLowerCase());
	}

	private Account account(int id) {
		for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
			Account a = (Account) e.nextElement();
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	private Account byMobile(String mobile) {
		for (Enumeration e = accounts.elements(); mobile != null && e.hasMoreElements();) {
			Account a = (Account) e.nextElement();
			if (mobile.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	private Room room(String name) {
		return name == null ? null : (Room) rooms.get(name.toLowerCase());
	}

	private String contactLine(Account owner, Account c) {
		Integer g = (Integer) owner.contactGroup.get(new Integer(c.id));
		String display = (String) owner.displayNames.get(new Integer(c.id));
		return line(new Object[] {"CONTACT", new Integer(c.id), c.name, display == null ? c.name : display,
				g == null ? new Integer(-1) : g, new Integer(c.session == null ? 0 : c.presence), c.status, c.mobile});
	}

	static String line(Object[] f) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < f.length; i++) {
			if (i > 0) {
				sb.append('\t');
			}
			sb.append(esc(f[i]));
		}
		return sb.toString();
	}

	/** Tells everyone who has a among their contacts about a's presence. */
	private void announce(Account a) {
		for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
			Account o = (Account) e.nextElement();
			if (o.session != null && o.contacts.contains(new Integer(a.id))) {
				o.session.send(contactLine(o, a));
			}
		}
	}

	private void toRoom(Room r, Session except, String line) {
		for (int i = 0; i < r.members.size(); i++) {
			Session s = (Session) r.members.elementAt(i);
			if (s != except) {
				s.send(line);
			}
		}
	}

	private void leave(Room r, Session s) {
		if (r.members.removeElement(s)) {
			toRoom(r, null, line(new Object[] {"SYS", r.name, s.account.name + " left"}));
		}
	}

	private void deliver(Request q) {
		if (q.to.session != null) {
			String msg = q.room == null ? q.from.name + " wants to add you as a contact"
					: q.from.name + " invites you to " + q.room;
			q.to.session.send(line(new Object[] {"NOTICE", q.payload, new Integer(q.room == null ? 2 : 1), msg, null, null}));
		}
	}

	/** One client connection. */
	class Session {
		final Socket socket;
		final OutputStream out;
		Account account;

		Session(Socket s) throws IOException {
			socket = s;
			out = s.getOutputStream();
		}

		synchronized void send(String line) {
			try {
				out.write((line + "\n").getBytes("UTF-8"));
				out.flush();
			} catch (IOException e) {
			}
		}

		/** The account of this session goes offline: out of its rooms, its contacts told. */
		void detach() {
			synchronized (ChatServer.this) {
				if (account != null && account.session == this) {
					account.session = null;
					for (Enumeration e = rooms.elements(); e.hasMoreElements();) {
						leave((Room) e.nextElement(), this);
					}
					announce(account);
				}
			}
		}

		void close() {
			detach();
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void done(String cmd, int status, String text) {
			send(line(new Object[] {"DONE", cmd, new Integer(status), text}));
		}

		void handle(String[] a) {
			String cmd = a[0];
			synchronized (ChatServer.this) {
				if (cmd.equals("2")) {
					login(a);
				} else if (cmd.equals("SIGNUP")) {
					signup(a);
				} else if (cmd.equals("RECOVER")) {
					Account found = null;
					for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
						Account o = (Account) e.nextElement();
						if (o.mobile != null && o.mobile.equals(arg(a, 1))) {
							found = o;
						}
					}
					done(cmd, found == null ? 1 : 0, found == null ? "No account has this number" : "Sent to " + found.mobile);
				} else if (cmd.equals("205")) {
					// request by mobile: a code for the account with this number, texted to it (here: the console)
					Account found = byMobile(arg(a, 1));
					if (found == null) {
						done(cmd, 1, "No account has this number");
					} else {
						String code = String.valueOf(1000 + new Random().nextInt(9000));
						codes.put(code, found);
						System.out.println("code for " + found.mobile + ": " + code);
						done(cmd, 0, "Sent to " + found.mobile);
					}
				} else if (cmd.equals("204")) {
					// the code entered: the account it was sent for is logged in
					Account found = (Account) codes.remove(arg(a, 1) == null ? "" : arg(a, 1));
					if (found == null) {
						done(cmd, 2, "Wrong code");
					} else {
						enter(found, cmd);
					}
				} else if (cmd.equals("SERVERS")) {
					done(cmd, 0, null); // the sign-up form may open
				} else if (account == null && cmd.equals("LANG")) {
					done(cmd, 0, null); // chosen before a login: nobody to store it for
				} else if (account == null) {
					done(cmd, 10, "Not logged in");
				} else {
					command(cmd, a);
				}
			}
		}

		private String arg(String[] a, int i) {
			return i < a.length ? a[i] : null;
		}

		private int num(String[] a, int i) {
			try {
				return Integer.parseInt(arg(a, i));
			} catch (Exception e) {
				return -1;
			}
		}

		private void login(String[] a) {
			String name = arg(a, 1);
			Account acc = account(name);
			if (name == null || name.length() == 0 || arg(a, 2) == null) {
				done("2", 3, "Name and password are needed");
			} else if (acc == null) {
				done("2", 1, "Unknown user " + name);
			} else if (!acc.password.equals(arg(a, 2))) {
				done("2", 2, "Wrong password");
			} else {
				enter(acc, "2");
			}
		}

		private void signup(String[] a) {
			String name = arg(a, 1);
			if (name == null || name.trim().length() == 0 || arg(a, 2) == null || arg(a, 2).length() == 0) {
				done("SIGNUP", 3, "Name and password are needed");
			} else if (account(name) != null) {
				done("SIGNUP", 4, "The name " + name + " is taken");
			} else {
				Account acc = new Account();
				acc.id = nextId++;
				acc.name = name.trim();
				acc.password = arg(a, 2);
				acc.mobile = arg(a, 3);
				accounts.put(acc.name.toLowerCase(), acc);
				enter(acc, "SIGNUP");
			}
		}

		/** Logs this session in as acc: the roster, then waiting requests; an older session of acc is closed. */
		private void enter(Account acc, String cmd) {
			if (acc.session != null && acc.session != this) {
				acc.session.close();
			}
			detach();
			account = acc;
			acc.session = this;
			// the IM accounts, signed out with a new session, come before the login (its auto sign-in reads them)
			acc.imOnline.removeAllElements();
			for (Enumeration e = acc.im.keys(); e.hasMoreElements();) {
				send(line(new Object[] {"IM", e.nextElement(), "1", "0"}));
			}
			send(line(new Object[] {"LOGIN", acc.name, Long.toString(System.currentTimeMillis(), 36), acc.mobile}));
			for (Enumeration e = acc.groups.keys(); e.hasMoreElements();) {
				Object id = e.nextElement();
				send(line(new Object[] {"GROUP", id, acc.groups.get(id)}));
			}
			for (int i = 0; i < acc.contacts.size(); i++) {
				send(contactLine(acc, account(((Integer) acc.contacts.elementAt(i)).intValue())));
			}
			// the resource pack (type 0 pictures: name, its word, no address, the picture), its words for the picker, the theme
			String[] res = languages == null ? null : resources().list();
			if (res != null) {
				Arrays.sort(res);
			}
			StringBuffer words = new StringBuffer();
			for (int i = 0; res != null && i < res.length; i++) {
				try {
					byte[] b = read(new File(resources(), res[i]));
					if (res[i].equals("theme")) {
						send(line(new Object[] {"THEME", hex(b)}));
					} else if (b != null) {
						send(line(new Object[] {"RESOURCE", "0", res[i], res[i], null, hex(b)}));
						words.append(words.length() > 0 ? " " : "").append(res[i]);
					}
				} catch (IOException e) {
				}
			}
			// and the pictures of res/more by their address alone, for the picker to fetch when it shows one
			String[] more = res == null ? null : new File(resources(), "more").list();
			for (int i = 0; more != null && i < more.length; i++) {
				words.append(words.length() > 0 ? " " : "").append("http://" + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort() + "/res/more/" + more[i]);
			}
			if (words.length() > 0) {
				send(line(new Object[] {"KEYWORDS", words.toString(), null}));
			}
			done(cmd, 0, null);
			announce(acc);
			for (Enumeration e = requests.elements(); e.hasMoreElements();) {
				Request q = (Request) e.nextElement();
				if (q.to == acc) {
					deliver(q);
				}
			}
		}

		private void command(String cmd, String[] a) {
			Account me = account;
			if (cmd.equals("300")) {
				send("BYE");
				close();
			} else if (cmd.equals("713")) {
				for (Enumeration e = rooms.elements(); e.hasMoreElements();) {
					Room r = (Room) e.nextElement();
					send(line(new Object[] {"ROOM", r.name, new Integer(r.ownerId), new Integer(r.members.size())}));
				}
				done(cmd, 0, null);
			} else if (cmd.equals("716")) {
				// the rooms this user is in
				for (Enumeration e = rooms.elements(); e.hasMoreElements();) {
					Room r = (Room) e.nextElement();
					if (r.members.contains(this)) {
						send(line(new Object[] {"JOINED", r.name, new Integer(r.ownerId)}));
					}
				}
				done(cmd, 0, null);
			} else if (cmd.equals("ITEM")) {
				// one row of the room list again
				Room r = room(arg(a, 1));
				if (r != null) {
					send(line(new Object[] {"ROOM", r.name, new Integer(r.ownerId), new Integer(r.members.size())}));
				}
				done(cmd, 0, null);
			} else if (cmd.equals("JOIN")) {
				join(arg(a, 1));
				done(cmd, 0, null);
			} else if (cmd.equals("704") || cmd.equals("753")) {
				Room r = room(arg(a, 1));
				if (r == null || !r.members.contains(this)) {
					done(cmd, 11, "Not in " + arg(a, 1));
				} else {
					leave(r, this);
					send(line(new Object[] {"LEFT", r.name}));
					done(cmd, 0, null);
				}
			} else if (cmd.equals("707") || cmd.equals("754")) {
				Room r = room(arg(a, 1));
				if (r == null) {
					done(cmd, 12, "No room " + arg(a, 1));
				} else {
					Vector f = new Vector();
					f.addElement("USERS");
					f.addElement(r.name);
					for (int i = 0; i < r.members.size(); i++) {
						f.addElement(((Session) r.members.elementAt(i)).account.name);
					}
					send(line(f.toArray()));
					done(cmd, 0, null);
				}
			} else if (cmd.equals("ROOMMSG")) {
				Room r = room(arg(a, 2));
				if (r == null || !r.members.contains(this)) {
					done(cmd, 11, "Not in " + arg(a, 2));
				} else {
					toRoom(r, this, line(new Object[] {"ROOMMSG", r.name, me.name, arg(a, 3), arg(a, 5), arg(a, 6), arg(a, 7)}));
					done(cmd, 0, null);
				}
			} else if (cmd.equals("MSG")) {
				Account to = account(arg(a, 2));
				if (to == null && num(a, 3) != -1) {
					to = account(num(a, 3));
				}
				if (to == null) {
					to = byMobile(arg(a, 2)); // a text to a phone number (type 2)
				}
				if (to == null) {
					done(cmd, 13, "Unknown user " + arg(a, 2));
				} else if (to.session == null) {
					done(cmd, 14, to.name + " is offline");
				} else {
					to.session.send(line(new Object[] {"MSG", me.name, arg(a, 4), arg(a, 5), arg(a, 6), arg(a, 7)})); // a picture's hex last
					done(cmd, 0, null);
				}
			} else if (cmd.equals("IMACCOUNT")) {
				// the IM accounts of the four other networks: slot, login, password each
				for (int i = 2; i + 2 < a.length; i += 3) {
					if (arg(a, i + 1) != null && arg(a, i + 1).length() > 0) {
						me.im.put(arg(a, i), new String[] {arg(a, i + 1), arg(a, i + 2)});
						send(line(new Object[] {"IM", arg(a, i), "1", me.imOnline.contains(arg(a, i)) ? "1" : "0"}));
					} else if (me.im.remove(arg(a, i)) != null) {
						// an empty login removes the account of that slot
						me.imOnline.removeElement(arg(a, i));
						send(line(new Object[] {"IM", arg(a, i), "0", "0"}));
					}
				}
				done(cmd, 0, null);
			} else if (cmd.equals("905")) {
				for (Enumeration e = me.im.keys(); e.hasMoreElements();) {
					String slot = (String) e.nextElement();
					String[] acc = (String[]) me.im.get(slot);
					send(line(new Object[] {"IMSET", slot, acc[0], acc[1]}));
					send(line(new Object[] {"IM", slot, "1", me.imOnline.contains(slot) ? "1" : "0"}));
				}
				done(cmd, 0, null);
			} else if (cmd.equals("206") || cmd.equals("302")) {
				// sign an IM account in or out; its contacts are the users with an account on the same network
				String slot = arg(a, 1);
				if (me.im.get(slot) == null) {
					done(cmd, 17, "No account on this network");
				} else {
					if (cmd.equals("206") && !me.imOnline.contains(slot)) {
						me.imOnline.addElement(slot);
					} else if (cmd.equals("302")) {
						me.imOnline.removeElement(slot);
					}
					send(line(new Object[] {"IM", slot, "1", me.imOnline.contains(slot) ? "1" : "0"}));
					for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
						Account o = (Account) e.nextElement();
						if (o != me && o.im.get(slot) != null && !me.contacts.contains(new Integer(o.id))) {
							send(cmd.equals("206") ? contactLine(me, o) : line(new Object[] {"DELCONTACT", new Integer(o.id)}));
						}
					}
					done(cmd, 0, null);
				}
			} else if (cmd.equals("UPLOAD")) {
				// a picture (hex): kept under a new id; for the display picture (purpose 1) it becomes the user's
				String hex = arg(a, 4) == null ? "" : arg(a, 4);
				byte[] data = new byte[hex.length() / 2];
				for (int i = 0; i < data.length; i++) {
					data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				}
				String id = String.valueOf(nextId++);
				if (data.length > 0) {
					photos.put(id, data);
				}
				if (data.length > 0 && num(a, 3) == 1) {
					me.settings.put("PICTURE", line(new Object[] {"PICTURE", id}));
				}
				done(cmd, data.length == 0 ? 16 : 0, data.length == 0 ? "No picture" : num(a, 3) == 1 ? null : id);
			} else if (cmd.equals("SMS")) {
				// the two-number form: the account with the second number is told the first
				Account to = byMobile(arg(a, 1));
				if (to == null) {
					done(cmd, 13, "No account has the number " + arg(a, 1));
				} else {
					if (to.session != null) {
						to.session.send(line(new Object[] {"INFO", "1", me.name, arg(a, 2)}));
					}
					done(cmd, 0, "Sent to " + to.mobile);
				}
			} else if (cmd.equals("ADD")) {
				// by login, or (the form with a name and a number) by that name, else that number
				Account to = account(arg(a, 1) != null ? arg(a, 1) : arg(a, 2));
				if (to == null && arg(a, 1) == null) {
					to = byMobile(arg(a, 3));
				}
				if (to == null || to == me) {
					done(cmd, 13, "Unknown user " + (arg(a, 1) != null ? arg(a, 1) : arg(a, 2)));
				} else if (me.contacts.contains(new Integer(to.id))) {
					done(cmd, 15, to.name + " is already a contact");
				} else {
					if (num(a, 4) != -1 && me.groups.get(new Integer(num(a, 4))) != null) {
						me.contactGroup.put(new Integer(to.id), new Integer(num(a, 4)));
					}
					request(me, to, null);
					done(cmd, 0, null);
				}
			} else if (cmd.equals("INVITE")) {
				Room r = room(arg(a, 2));
				Vector to = new Vector();
				if (arg(a, 1) != null) {
					to.addElement(account(arg(a, 1)));
				} else if (room(arg(a, 3)) != null) {
					Vector m = room(arg(a, 3)).members;
					for (int i = 0; i < m.size(); i++) {
						to.addElement(((Session) m.elementAt(i)).account);
					}
				}
				to.removeElement(me);
				to.removeElement(null);
				if (r == null || to.isEmpty()) {
					done(cmd, 12, "Nobody to invite to " + arg(a, 2));
				} else {
					for (int i = 0; i < to.size(); i++) {
						request(me, (Account) to.elementAt(i), r.name);
					}
					done(cmd, 0, null);
				}
			} else if (cmd.equals("ANSWER")) {
				answer(num(a, 1) == 1, arg(a, 2));
				done(cmd, 0, null);
			} else if (cmd.equals("406")) {
				Integer id = new Integer(num(a, 1));
				if (!me.contacts.removeElement(id)) {
					done(cmd, 16, "No such contact");
				} else {
					me.contactGroup.remove(id);
					me.displayNames.remove(id);
					send(line(new Object[] {"DELCONTACT", id}));
					done(cmd, 0, null);
				}
			} else if (cmd.equals("ADDGROUP") || cmd.equals("RENAMEGROUP")) {
				Integer id = cmd.equals("ADDGROUP") ? new Integer(nextId++) : new Integer(num(a, 1));
				String name = arg(a, cmd.equals("ADDGROUP") ? 1 : 2);
				if (name == null || name.length() == 0 || cmd.equals("RENAMEGROUP") && me.groups.get(id) == null) {
					done(cmd, 17, "No such group");
				} else {
					me.groups.put(id, name);
					send(line(new Object[] {"GROUP", id, name}));
					done(cmd, 0, null);
				}
			} else if (cmd.equals("409")) {
				Integer id = new Integer(num(a, 1));
				if (me.groups.remove(id) == null) {
					done(cmd, 17, "No such group");
				} else {
					for (int i = 0; i < me.contacts.size(); i++) {
						Integer c = (Integer) me.contacts.elementAt(i);
						if (id.equals(me.contactGroup.get(c))) {
							me.contactGroup.remove(c);
							send(contactLine(me, account(c.intValue())));
						}
					}
					send(line(new Object[] {"DELGROUP", id}));
					done(cmd, 0, null);
				}
			} else if (cmd.equals("MOVE") || cmd.equals("EDIT")) {
				Integer c = new Integer(num(a, 1));
				int g = num(a, cmd.equals("MOVE") ? 2 : 9);
				if (!me.contacts.contains(c)) {
					done(cmd, 16, "No such contact");
				} else {
					if (g == -1 || me.groups.get(new Integer(g)) == null) {
						me.contactGroup.remove(c);
					} else {
						me.contactGroup.put(c, new Integer(g));
					}
					if (cmd.equals("EDIT") && arg(a, 2) != null) {
						me.displayNames.put(c, arg(a, 2));
					}
					send(contactLine(me, account(c.intValue())));
					done(cmd, 0, null);
				}
			} else if (cmd.equals("PRESENCE") || cmd.equals("STATUS")) {
				if (cmd.equals("PRESENCE")) {
					me.presence = num(a, 1);
				} else {
					me.status = arg(a, 1) == null ? "" : arg(a, 1);
				}
				announce(me);
				done(cmd, 0, null);
			} else if (cmd.equals("PROFILE") || cmd.equals("ROOMINFO")) {
				Account o = cmd.equals("PROFILE") ? account(arg(a, 1)) : null;
				Room r = cmd.equals("ROOMINFO") ? room(arg(a, 1)) : null;
				if (o == null && r == null) {
					done(cmd, 13, "Unknown " + arg(a, 1));
				} else {
					String body = o != null ? o.name + (o.session == null ? " (offline)" : "") + " " + o.status
							: r.name + ": " + r.members.size() + " in the room, owner "
									+ (account(r.ownerId) == null ? "-" : account(r.ownerId).name);
					send(line(new Object[] {"INFO", "1", arg(a, 1), body}));
					done(cmd, 0, null);
				}
			} else if (cmd.equals("SEARCH")) {
				StringBuffer found = new StringBuffer();
				for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
					Account o = (Account) e.nextElement();
					if (arg(a, 2) != null && arg(a, 2).length() > 0 && o.name.toLowerCase().indexOf(arg(a, 2).toLowerCase()) != -1
							|| arg(a, 1) != null && arg(a, 1).length() > 0 && arg(a, 1).equals(o.mobile)) {
						found.append(found.length() > 0 ? ", " : "").append(o.name);
					}
				}
				send(line(new Object[] {"INFO", found.length() > 0 ? "1" : "0", null, found.toString()}));
				done(cmd, 0, null);
			} else if (cmd.equals("LANG") || cmd.equals("STATUSFLAG") || cmd.equals("PRIVACY") || cmd.equals("PICTURE")) {
				me.settings.put(cmd, line(a));
				done(cmd, 0, null);
			} else {
				done(cmd, 9, "Not served here: " + cmd);
			}
		}

		private void join(String name) {
			Room r = room(name);
			if (r == null) {
				r = new Room();
				r.name = name;
				r.ownerId = account.id;
				rooms.put(name.toLowerCase(), r);
			}
			if (!r.members.contains(this)) {
				toRoom(r, null, line(new Object[] {"SYS", r.name, account.name + " joined"}));
				r.members.addElement(this);
			}
			send(line(new Object[] {"JOINED", r.name, new Integer(r.ownerId)}));
		}

		private void request(Account from, Account to, String room) {
			Request q = new Request();
			q.payload = String.valueOf(nextId++);
			q.from = from;
			q.to = to;
			q.room = room;
			requests.put(q.payload, q);
			deliver(q);
		}

		private void answer(boolean yes, String payload) {
			Request q = (Request) requests.get(payload == null ? "" : payload);
			if (q == null || q.to != account) {
				return;
			}
			requests.remove(payload);
			if (q.room != null) {
				if (yes && room(q.room) != null) {
					join(q.room);
				}
			} else if (yes) {
				Integer f = new Integer(q.from.id), t = new Integer(q.to.id);
				if (!q.from.contacts.contains(t)) {
					q.from.contacts.addElement(t);
				}
				if (!q.to.contacts.contains(f)) {
					q.to.contacts.addElement(f);
				}
				send(contactLine(q.to, q.from));
				if (q.from.session != null) {
					q.from.session.send(contactLine(q.from, q.to));
				}
			}
			if (q.from.session != null) {
				String what = q.room == null ? "your contact request" : "your invitation to " + q.room;
				q.from.session.send(line(new Object[] {"INFO", yes ? "1" : "0", null,
						q.to.name + (yes ? " accepted " : " declined ") + what}));
			}
		}
	}
}
