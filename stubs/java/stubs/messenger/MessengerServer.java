/*
 * Stand-in for the messenger's server, which can't be had here: main accounts (log in, register,
 * password recovery, account edit), the IM network accounts stored per main account with their
 * buddies and presence, authorisation requests, message, nudge and picture relay between
 * logged-in users, conferences, profile pictures, and the language list and packs.
 *
 * It speaks the line protocol of vft.ui.ItemList: one UTF-8 line per message, fields separated by
 * TAB, with \\, \t and \n escaped inside a field. Requests are "<id> VERB f1 f2 ...", replies
 * "R <id> OK ..." or "R <id> ERR <code>", pushes "E EVENT f1 ...". A connection whose first line is
 * an HTTP GET gets /pic/<net>/<user> (a profile picture), /langs or /lang/<code> instead, or
 * /emo/<name>: the emoticon pack of that name from the directory "emo" beside the language packs.
 *
 * An IM identity (network id, user) comes into being on its first sign-in with the password stored
 * for it; later sign-ins must give the same password. Status fields are the client's status
 * indexes, "-1" for offline, "P" for a pending and "U" for a refused authorisation.
 *
 * Start: java -cp <classes> stubs.messenger.MessengerServer <port> [language pack directory]; its
 * console takes "update <user> <address> [text]", the offer of an update to a logged-in user.
 */
package stubs.messenger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MessengerServer implements Runnable {

	/** A main account */
	static final class Account {
		String user, pass, email = "", gender = "", birth = "", newsletter = "0", status = "0", psm = "";
		byte[] picture;
		/** stored IM accounts: Stored */
		final Vector nets = new Vector();
		Conn conn;
	}

	/** An IM account stored under a main account */
	static final class Stored {
		String net, user, pass, auto;
	}

	/** An IM identity on a network */
	static final class Ident {
		String net, user, pass, nick, status = "-1", psm = "";
		/** buddy user (lower case) -> Buddy */
		final Hashtable buddies = new Hashtable();
		/** users waiting for this one's answer */
		final Vector requests = new Vector();
		/** the main account and connection it is signed in through, or null */
		Account owner;
	}

	static final class Buddy {
		String user, gid;
		boolean blocked;
		/** 0 waiting, 1 authorised, 2 refused */
		int auth;
	}

	/** A conference: members and invited users */
	static final class Conf {
		final Vector members = new Vector();
		final Hashtable invited = new Hashtable();
	}

	private final ServerSocket server;
	private final File langDir;
	private final Hashtable accounts = new Hashtable();
	private final Hashtable idents = new Hashtable();
	private final Hashtable confs = new Hashtable();
	private final Vector conns = new Vector();

	public MessengerServer(int port, File langDir) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.langDir = langDir;
	}

	public static void main(String[] args) throws IOException {
		final MessengerServer s = new MessengerServer(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("messenger stand-in on 127.0.0.1:" + s.getPort());
		// the console: "update <user> <address> [text]" offers that logged-in user an update
		new Thread() {
			public void run() {
				try {
					BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					for (String line; (line = console.readLine()) != null;) {
						String[] w = line.trim().split(" +", 4);
						if (w.length >= 3 && w[0].equals("update")) {
							System.out.println(s.offerUpdate(w[1], w[2], w.length > 3 ? w[3] : w[2]) ? "offered" : "not logged in");
						}
					}
				} catch (IOException e) {
				}
			}
		}.start();
		s.run();
	}

	/** Pushes the offer of an update at address, with its text, to the main account user while it is logged in */
	public synchronized boolean offerUpdate(String user, String address, String text) {
		Account a = (Account) accounts.get(user.toLowerCase());
		if (a == null || a.conn == null) {
			return false;
		}
		a.conn.send(new String[] {"E", "UPDATE", address, text});
		return true;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Accepts in a thread of its own */
	public MessengerServer start() {
		Thread t = new Thread(this, "messenger-server");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (int i = conns.size() - 1; i >= 0; i--) {
				((Conn) conns.elementAt(i)).close();
			}
		}
	}

	/** Closes every open client connection, as a lost network would */
	public synchronized void dropConnections() {
		for (int i = conns.size() - 1; i >= 0; i--) {
			((Conn) conns.elementAt(i)).close();
		}
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				synchronized (this) {
					conns.addElement(c);
				}
				Thread t = new Thread(c, "messenger-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	static String esc(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				b.append("\\\\");
			} else if (c == '\t') {
				b.append("\\t");
			} else if (c == '\n') {
				b.append("\\n");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	static String[] split(String line) {
		Vector v = new Vector();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t') {
				v.addElement(b.toString());
				b.setLength(0);
			} else if (c == '\\' && i + 1 < line.length()) {
				c = line.charAt(++i);
				b.append(c == 't' ? '\t' : c == 'n' ? '\n' : c);
			} else {
				b.append(c);
			}
		}
		v.addElement(b.toString());
		String[] f = new String[v.size()];
		v.copyInto(f);
		return f;
	}

	static String key(String net, String user) {
		return net + "\n" + user.toLowerCase();
	}

	/** One client connection */
	final class Conn implements Runnable {
		final Socket socket;
		OutputStream out;
		Account account;

		Conn(Socket s) {
			socket = s;
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		synchronized void send(String[] fields) {
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < fields.length; i++) {
				if (i > 0) {
					b.append('\t');
				}
				b.append(esc(fields[i] == null ? "" : fields[i]));
			}
			b.append('\n');
			try {
				out.write(b.toString().getBytes("UTF-8"));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		public void run() {
			try {
				out = socket.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line = in.readLine();
				if (line != null && line.startsWith("GET ")) {
					http(line.split(" ")[1]);
					return;
				}
				while (line != null) {
					String[] f = split(line);
					if (f.length >= 2) {
						String[] reply;
						synchronized (MessengerServer.this) {
							reply = handle(this, f);
						}
						if (reply == null) {
							break;
						}
						String[] r = new String[reply.length + 2];
						r[0] = "R";
						r[1] = f[0];
						System.arraycopy(reply, 0, r, 2, reply.length);
						send(r);
					}
					line = in.readLine();
				}
			} catch (IOException e) {
			} finally {
				close();
				synchronized (MessengerServer.this) {
					conns.removeElement(this);
					logout(this);
				}
			}
		}

		private void http(String path) throws IOException {
			byte[] body = null;
			String type = "application/octet-stream";
			synchronized (MessengerServer.this) {
				String[] p = path.split("/");
				if (p.length == 4 && p[1].equals("pic")) {
					Ident id = (Ident) idents.get(key(p[2], p[3]));
					Account a = id == null ? null : holder(id);
					body = a == null ? null : a.picture;
					type = "image/png";
				} else if (path.equals("/langs") && langDir != null) {
					StringBuffer b = new StringBuffer();
					String[] names = langDir.list();
					for (int i = 0; names != null && i < names.length; i++) {
						b.append(names[i]).append('\n');
					}
					body = b.toString().getBytes("UTF-8");
					type = "text/plain; charset=utf-8";
				} else if (p.length == 3 && (p[1].equals("lang") || p[1].equals("emo")) && langDir != null) {
					File f = new File(p[1].equals("emo") ? new File(langDir.getAbsoluteFile().getParentFile(), "emo") : langDir, p[2]);
					if (f.isFile() && !p[2].startsWith(".")) {
						body = read(f);
					}
				}
			}
			String head = body == null ? "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n"
					: "HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n";
			out.write(head.getBytes("ISO-8859-1"));
			if (body != null) {
				out.write(body);
			}
			out.flush();
		}
	}

	static byte[] read(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			byte[] b = new byte[(int) f.length()];
			int n = 0;
			while (n < b.length) {
				int r = in.read(b, n, b.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return b;
		} finally {
			in.close();
		}
	}

	/** The main account that stores this identity: the one signed in through, or the first storing it */
	private Account holder(Ident id) {
		if (id.owner != null) {
			return id.owner;
		}
		for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
			Account a = (Account) e.nextElement();
			if (stored(a, id.net, id.user) != null) {
				return a;
			}
		}
		return null;
	}

	private static Stored stored(Account a, String net, String user) {
		for (int i = 0; i < a.nets.size(); i++) {
			Stored s = (Stored) a.nets.elementAt(i);
			if (s.net.equals(net) && s.user.equalsIgnoreCase(user)) {
				return s;
			}
		}
		return null;
	}

	private static String[] ok() {
		return new String[] {"OK"};
	}

	private static String[] err(String code) {
		return new String[] {"ERR", code};
	}

	private static void push(Ident id, String[] fields) {
		if (id != null && id.owner != null && id.owner.conn != null) {
			String[] f = new String[fields.length + 1];
			f[0] = "E";
			System.arraycopy(fields, 0, f, 1, fields.length);
			id.owner.conn.send(f);
		}
	}

	/** What the buddy b of id sees of id's presence */
	private static String seenStatus(Ident id, Ident watcher) {
		Buddy back = (Buddy) id.buddies.get(watcher.user.toLowerCase());
		if (id.owner == null || back != null && back.blocked) {
			return "-1";
		}
		return id.status;
	}

	/** The BUDDY push telling id about its buddy b */
	private void sendBuddy(Ident id, Buddy b) {
		Ident other = (Ident) idents.get(key(id.net, b.user));
		String status = b.auth == 0 ? "P" : b.auth == 2 ? "U" : other == null ? "-1" : seenStatus(other, id);
		String nick = other == null || other.nick == null ? b.user : other.nick;
		String psm = other == null || b.auth != 1 ? "" : other.psm;
		push(id, new String[] {"BUDDY", id.net, id.user, b.user, nick, status, psm, b.gid, b.blocked ? "1" : "0"});
	}

	/** Tells every signed-in identity that has id as an authorised buddy about id's presence */
	private void broadcast(Ident id) {
		for (Enumeration e = idents.elements(); e.hasMoreElements();) {
			Ident w = (Ident) e.nextElement();
			Buddy b = (Buddy) w.buddies.get(id.user.toLowerCase());
			if (w != id && w.net.equals(id.net) && w.owner != null && b != null && b.auth == 1) {
				push(w, new String[] {"PRESENCE", w.net, w.user, id.user, seenStatus(id, w), id.psm, id.nick == null ? id.user : id.nick});
			}
		}
	}

	private void signOut(Ident id) {
		if (id.owner != null) {
			push(id, new String[] {"SESSION", id.net, id.user, "0"});
			id.owner = null;
			broadcast(id);
		}
	}

	private void logout(Conn c) {
		Account a = c.account;
		if (a != null && a.conn == c) {
			for (Enumeration e = idents.elements(); e.hasMoreElements();) {
				Ident id = (Ident) e.nextElement();
				if (id.owner == a) {
					id.owner = null;
					broadcast(id);
				}
			}
			a.conn = null;
		}
		c.account = null;
	}

	/** The signed-in identity (f[2], f[3]) of this connection's account, or null */
	private Ident own(Conn c, String[] f) {
		if (c.account == null || f.length < 4) {
			return null;
		}
		Ident id = (Ident) idents.get(key(f[2], f[3]));
		return id != null && id.owner == c.account ? id : null;
	}

	private static String arg(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	/** Handles one request; null closes the connection */
	String[] handle(Conn c, String[] f) {
		String verb = f[1];
		if (verb.equals("BYE")) {
			return null;
		}
		if (verb.equals("PING")) {
			return ok();
		}
		if (verb.equals("LOGIN")) {
			Account a = (Account) accounts.get(arg(f, 2).toLowerCase());
			if (a == null) {
				return err("1");
			}
			if (!a.pass.equals(arg(f, 3))) {
				return err("2");
			}
			if (a.conn != null && a.conn != c) {
				Conn old = a.conn;
				logout(old);
				old.close();
			}
			a.conn = c;
			c.account = a;
			a.status = arg(f, 4);
			Vector r = new Vector();
			r.addElement("OK");
			for (int i = 0; i < a.nets.size(); i++) {
				Stored s = (Stored) a.nets.elementAt(i);
				r.addElement(s.net);
				r.addElement(s.user);
				r.addElement(s.auto);
			}
			String[] rs = new String[r.size()];
			r.copyInto(rs);
			return rs;
		}
		if (verb.equals("REGISTER")) {
			String user = arg(f, 2);
			if (user.length() == 0 || arg(f, 3).length() == 0) {
				return err("3");
			}
			if (accounts.get(user.toLowerCase()) != null) {
				return err("4");
			}
			Account a = new Account();
			a.user = user;
			a.pass = f[3];
			a.email = arg(f, 4);
			a.gender = arg(f, 5);
			a.newsletter = arg(f, 6);
			a.birth = arg(f, 7);
			accounts.put(user.toLowerCase(), a);
			a.conn = c;
			c.account = a;
			return ok();
		}
		if (verb.equals("PWRESET")) {
			Account a = (Account) accounts.get(arg(f, 2).toLowerCase());
			if (a == null) {
				return err("1");
			}
			System.out.println("password reminder for " + a.user + " to " + a.email);
			return ok();
		}
		Account a = c.account;
		if (a == null) {
			return err("5");
		}
		if (verb.equals("ACCOUNT")) {
			if (!arg(f, 2).equals("-")) {
				a.email = f[2];
			}
			if (!arg(f, 3).equals("-")) {
				a.pass = f[3];
			}
			if (!arg(f, 4).equals("-")) {
				a.newsletter = f[4];
			}
			return ok();
		}
		if (verb.equals("STATUS")) {
			a.status = arg(f, 2);
			a.psm = arg(f, 3);
			return ok();
		}
		if (verb.equals("AVATAR")) {
			a.picture = Base64.getDecoder().decode(arg(f, 2));
			return ok();
		}
		if (verb.equals("SESSION_ADD")) {
			Stored s = stored(a, arg(f, 2), arg(f, 3));
			if (s == null) {
				s = new Stored();
				a.nets.addElement(s);
			}
			s.net = f[2];
			s.user = f[3];
			s.pass = arg(f, 4);
			s.auto = arg(f, 5);
			return ok();
		}
		if (verb.equals("SESSION_DEL") || verb.equals("SESSION_UPD")) {
			Stored s = stored(a, arg(f, 2), arg(f, 3));
			if (s == null) {
				return err("6");
			}
			Ident id = own(c, f);
			if (verb.equals("SESSION_DEL")) {
				if (id != null) {
					signOut(id);
				}
				a.nets.removeElement(s);
				return ok();
			}
			if (!arg(f, 4).equals("-")) {
				if (id != null) {
					signOut(id);
				}
				s.user = f[4];
			}
			if (arg(f, 5).length() > 0) {
				s.pass = f[5];
			}
			s.auto = arg(f, 6);
			return ok();
		}
		if (verb.equals("SIGNIN")) {
			Stored s = stored(a, arg(f, 2), arg(f, 3));
			if (s == null) {
				return err("6");
			}
			Ident id = (Ident) idents.get(key(s.net, s.user));
			if (id == null) {
				id = new Ident();
				id.net = s.net;
				id.user = s.user;
				id.pass = s.pass;
				idents.put(key(s.net, s.user), id);
			}
			if (id.pass == null) {
				id.pass = s.pass;
			}
			if (!id.pass.equals(s.pass)) {
				c.send(new String[] {"E", "SESSION", s.net, s.user, "3"});
				return err("2");
			}
			if (id.owner != null && id.owner != a) {
				signOut(id);
			}
			id.owner = a;
			id.status = arg(f, 4);
			push(id, new String[] {"SESSION", id.net, id.user, "2", id.nick == null ? "" : id.nick});
			for (Enumeration e = id.buddies.elements(); e.hasMoreElements();) {
				sendBuddy(id, (Buddy) e.nextElement());
			}
			for (int i = 0; i < id.requests.size(); i++) {
				push(id, new String[] {"AUTHREQ", id.net, id.user, (String) id.requests.elementAt(i)});
			}
			broadcast(id);
			return ok();
		}
		Ident id = own(c, f);
		if (id == null) {
			return err("7");
		}
		String other = arg(f, 4);
		Ident to = (Ident) idents.get(key(id.net, other));
		Buddy b = (Buddy) id.buddies.get(other.toLowerCase());
		if (verb.equals("SIGNOUT")) {
			signOut(id);
			return ok();
		}
		if (verb.equals("PSM")) {
			id.status = arg(f, 4);
			id.psm = arg(f, 5);
			broadcast(id);
			return ok();
		}
		if (verb.equals("NICK")) {
			id.nick = arg(f, 4);
			broadcast(id);
			return ok();
		}
		if (verb.equals("BUDDY_ADD")) {
			if (other.length() == 0 || other.equalsIgnoreCase(id.user)) {
				return err("3");
			}
			if (b == null) {
				b = new Buddy();
				b.user = other;
				id.buddies.put(other.toLowerCase(), b);
			}
			b.gid = arg(f, 5);
			if (to == null) {
				to = new Ident();
				to.net = id.net;
				to.user = other;
				idents.put(key(id.net, other), to);
			}
			Buddy back = (Buddy) to.buddies.get(id.user.toLowerCase());
			if (back != null && back.auth == 1) {
				b.auth = 1;
			} else if (!to.requests.contains(id.user)) {
				to.requests.addElement(id.user);
				push(to, new String[] {"AUTHREQ", to.net, to.user, id.user});
			}
			sendBuddy(id, b);
			return ok();
		}
		if (verb.equals("AUTH")) {
			if (!id.requests.removeElement(other) || to == null) {
				return err("6");
			}
			Buddy asker = (Buddy) to.buddies.get(id.user.toLowerCase());
			if (asker != null) {
				asker.auth = arg(f, 5).equals("1") ? 1 : 2;
				sendBuddy(to, asker);
			}
			if (asker != null && asker.auth == 1 && b == null) {
				b = new Buddy();
				b.user = to.user;
				b.gid = "";
				b.auth = 1;
				id.buddies.put(other.toLowerCase(), b);
				sendBuddy(id, b);
			}
			return ok();
		}
		if (verb.equals("BUDDY_DEL") || verb.equals("BLOCK")) {
			if (b == null) {
				return err("6");
			}
			if (verb.equals("BUDDY_DEL")) {
				id.buddies.remove(other.toLowerCase());
			} else {
				b.blocked = arg(f, 5).equals("1");
				if (to != null) {
					broadcast(id);
				}
			}
			return ok();
		}
		if (verb.equals("INVITE")) {
			String cid = arg(f, 4);
			Conf conf = (Conf) confs.get(key(id.net, cid));
			if (conf == null) {
				conf = new Conf();
				conf.members.addElement(id.user);
				confs.put(key(id.net, cid), conf);
			}
			String[] users = arg(f, 5).split(",");
			for (int i = 0; i < users.length; i++) {
				Ident u = (Ident) idents.get(key(id.net, users[i]));
				if (u != null && u.owner != null) {
					conf.invited.put(u.user.toLowerCase(), id.user);
					push(u, new String[] {"INVITE", u.net, u.user, cid, id.user, arg(f, 6)});
				}
			}
			return ok();
		}
		if (verb.equals("JOIN") || verb.equals("DECLINE")) {
			Conf conf = (Conf) confs.get(key(id.net, other));
			String from = conf == null ? null : (String) conf.invited.remove(id.user.toLowerCase());
			if (from == null) {
				return err("6");
			}
			if (verb.equals("JOIN")) {
				for (int i = 0; i < conf.members.size(); i++) {
					String m = (String) conf.members.elementAt(i);
					push((Ident) idents.get(key(id.net, m)), new String[] {"JOINED", id.net, m, other, id.user});
					if (!m.equalsIgnoreCase(from)) {
						push(id, new String[] {"JOINED", id.net, id.user, other, m});
					}
				}
				conf.members.addElement(id.user);
			}
			return ok();
		}
		if (verb.equals("CLOSE")) {
			Conf conf = (Conf) confs.get(key(id.net, other));
			if (conf != null) {
				conf.members.removeElement(id.user);
			}
			return ok();
		}
		if (verb.equals("OPEN")) {
			return ok();
		}
		if (verb.equals("MSG") || verb.equals("NUDGE") || verb.equals("PIC_SEND") || verb.equals("NOTICE")) {
			Conf conf = (Conf) confs.get(key(id.net, other));
			Vector targets = new Vector();
			if (conf != null && conf.members.contains(id.user)) {
				for (int i = 0; i < conf.members.size(); i++) {
					Ident m = (Ident) idents.get(key(id.net, (String) conf.members.elementAt(i)));
					if (m != id) {
						targets.addElement(m);
					}
				}
			} else {
				Buddy back = to == null ? null : (Buddy) to.buddies.get(id.user.toLowerCase());
				if (to == null || to.owner == null || back != null && back.blocked) {
					return err("8");
				}
				targets.addElement(to);
				other = null;
			}
			for (int i = 0; i < targets.size(); i++) {
				Ident t = (Ident) targets.elementAt(i);
				push(t, new String[] {verb.equals("PIC_SEND") ? "PICTURE" : verb, t.net, t.user, id.user, arg(f, 5), other});
			}
			return ok();
		}
		if (verb.equals("PIC_GET")) {
			Account h = to == null ? null : holder(to);
			return new String[] {"OK", h == null || h.picture == null ? "-" : "/pic/" + to.net + "/" + to.user};
		}
		return err("9");
	}
}
