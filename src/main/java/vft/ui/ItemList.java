/*
 * The messenger's connection to its server: one socket ("socket://host:port", the address from the
 * JAD attribute Messenger-Server, 127.0.0.1:5050 when it is missing) and a reader thread. Every
 * request is one UTF-8 line "<id> VERB f1 f2 ..." with TAB between fields and \\, \t and \n escaped
 * inside them; the server answers "R <id> OK ..." or "R <id> ERR <code>" and pushes "E EVENT ...".
 * Replies and pushes become the callbacks the handler and the list model handle: the login
 * listener, sessions, buddies, presence, chats, requests, invitations and connection lost.
 * One object serves one socket: once stopped or lost it sends nothing more, and the client makes a
 * new one and replays its pending list through connect.
 */
package vft.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.Conversation;
import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.RalnerexAccount;
import com.ralnerex.messenger.Resources;
import com.ralnerex.messenger.Status;

public final class ItemList implements Runnable {

	private final MessengerManager client;

	private StreamConnection socket;

	private InputStream in;

	private OutputStream out;

	/** Set once the connection is stopped or lost; nothing is sent after it */
	private boolean dead;

	private int nextId;

	/** Requests waiting for their reply: Integer id -> Object[] {verb, context} */
	private final Hashtable requests = new Hashtable();

	/** Id of the running picture upload and the gauge that shows it */
	private Integer upload;

	private ProgressGauge gauge;

	private String updateUrl;

	public ItemList(MessengerManager client) {
		this.client = client;
	}

	/** host:port of the server */
	private static String address() {
		String a = AppMIDlet.getInstance().getAppProperty("Messenger-Server");
		return a == null ? "127.0.0.1:5050" : a.trim();
	}

	/* Requests */

	/** Logs the main account in, or registers it while the client is registering; the entry goes to the pending list */
	public Hashtable login() {
		RalnerexAccount a = client.getAccount();
		String[] args;
		if (client.isRegistering()) {
			String birth = "-";
			if (a.getBirthYear() > 0) {
				birth = a.getBirthYear() + "-" + two(a.getBirthMonth()) + "-" + two(a.getBirthDay());
			}
			args = new String[] {"REGISTER", a.getUser(), a.getPassword(), a.getEmail(), a.getGender() == 0 ? "" : String.valueOf(a.getGender()), a.isNewsletter() ? "1" : "0", birth};
		} else {
			args = new String[] {"LOGIN", a.getUser(), a.getPassword(), visible(a.getStatus())};
		}
		return entry(args);
	}

	public Hashtable requestPassword(String login) {
		return entry(new String[] {"PWRESET", login});
	}

	private Hashtable entry(String[] args) {
		Hashtable h = new Hashtable();
		h.put("args", args);
		connect(h);
		return h;
	}

	/** Sends a pending-list entry (again) on this connection */
	public void connect(Hashtable pending) {
		String[] args = (String[]) pending.get("args");
		send(args, pending);
	}

	public void addSession(Session s, RalnerexAccount account) {
		send(new String[] {"SESSION_ADD", net(s), s.getUser(), s.getPassword(), s.isAutoSignIn() ? "1" : "0"}, s);
	}

	public void removeSession(Session s) {
		send(new String[] {"SESSION_DEL", net(s), s.getUser()}, s);
	}

	/** Stores the session's password and auto sign-in, and its new user name unless that is null */
	public void updateSession(Session s, RalnerexAccount account, String newUser) {
		send(new String[] {"SESSION_UPD", net(s), s.getUser(), newUser == null ? "-" : newUser, s.getPassword(), s.isAutoSignIn() ? "1" : "0"}, s);
	}

	public void signIn(Session s, Status status) {
		send(new String[] {"SIGNIN", net(s), s.getUser(), visible(status)}, s);
	}

	public void signOut(Session s) {
		send(new String[] {"SIGNOUT", net(s), s.getUser()}, s);
	}

	public void updateAccount(RalnerexAccount a, boolean email, boolean password, boolean newsletter) {
		send(new String[] {"ACCOUNT", email ? a.getEmail() : "-", password ? a.getPassword() : "-", newsletter ? (a.isNewsletter() ? "1" : "0") : "-"}, null);
	}

	public void updateStatus(RalnerexAccount a) {
		String psm = a.getPersonalMessage(false);
		send(new String[] {"STATUS", visible(a.getStatus()), psm == null ? "" : psm}, null);
	}

	public void setStatusMessage(Session s, Status status, String text) {
		send(new String[] {"PSM", net(s), s.getUser(), visible(status), text}, s);
	}

	public void setNickname(Session s, String nick) {
		send(new String[] {"NICK", net(s), s.getUser(), nick}, s);
	}

	public void addBuddy(Session s, String user, String groupId) {
		send(new String[] {"BUDDY_ADD", net(s), s.getUser(), user, groupId}, s);
	}

	public void deleteBuddy(ItemView b) {
		send(new String[] {"BUDDY_DEL", net(b.getSession()), b.getSession().getUser(), b.getUser()}, b);
	}

	/** Sends the buddy's blocked state */
	public void updateBuddy(ItemView b) {
		send(new String[] {"BLOCK", net(b.getSession()), b.getSession().getUser(), b.getUser(), b.isBlocked() ? "1" : "0"}, b);
	}

	public void answerRequest(Session s, String user, boolean accept) {
		send(new String[] {"AUTH", net(s), s.getUser(), user, accept ? "1" : "0"}, s);
	}

	/** The conference id, or the buddy of a one-to-one chat */
	private static String peer(Conversation c) {
		return c.getId() != null ? c.getId() : c.getBuddy();
	}

	public void sendMessage(Conversation c, String text) {
		send(new String[] {"MSG", net(c.getSession()), c.getSession().getUser(), peer(c), text}, c);
	}

	public void sendNudge(Conversation c) {
		send(new String[] {"NUDGE", net(c.getSession()), c.getSession().getUser(), peer(c)}, c);
	}

	public void closeConversation(Conversation c) {
		send(new String[] {"CLOSE", net(c.getSession()), c.getSession().getUser(), peer(c)}, c);
	}

	public void setChatOpen(ItemView b, boolean open) {
		send(new String[] {"OPEN", net(b.getSession()), b.getSession().getUser(), b.getUser(), open ? "1" : "0"}, b);
	}

	public void setConversationOpen(Conversation c, boolean open) {
		send(new String[] {"OPEN", net(c.getSession()), c.getSession().getUser(), peer(c), open ? "1" : "0"}, c);
	}

	/** users: one user, or several separated by commas */
	public void invite(Session s, String cid, String users, String text) {
		send(new String[] {"INVITE", net(s), s.getUser(), cid, users, text}, s);
	}

	public void acceptInvitation(Session s, String cid) {
		send(new String[] {"JOIN", net(s), s.getUser(), cid}, s);
	}

	public void declineInvitation(Session s, String cid) {
		send(new String[] {"DECLINE", net(s), s.getUser(), cid}, s);
	}

	public void requestPicture(ItemView b) {
		send(new String[] {"PIC_GET", net(b.getSession()), b.getSession().getUser(), b.getUser()}, b);
	}

	/** Stores the main account's profile picture */
	public void uploadPicture(byte[] image) {
		send(new String[] {"AVATAR", base64(image)}, null);
	}

	/** Sends a picture to a buddy; the gauge shows the upload and reports its end (1 done, 2 failed) */
	public void sendPicture(byte[] image, ItemView b, ProgressGauge g) {
		gauge = g;
		g.setValue(0);
		upload = send(new String[] {"PIC_SEND", net(b.getSession()), b.getSession().getUser(), b.getUser(), base64(image)}, b);
	}

	/** Tells the buddy what is on its way */
	public void setSending(ItemView b, String text) {
		send(new String[] {"NOTICE", net(b.getSession()), b.getSession().getUser(), b.getUser(), text}, b);
	}

	/** Forgets the running upload: its result is no longer reported */
	public synchronized void cancelUpload() {
		if (upload != null) {
			requests.remove(upload);
		}
		upload = null;
		gauge = null;
	}

	/** The address the server offered an update at, or null */
	public String getUpdateUrl() {
		return updateUrl;
	}

	/* Tear-down */

	/** Forgets every request still waiting for its reply; with close, the connection is stopped too */
	public synchronized void cancel(boolean close) {
		requests.clear();
		upload = null;
		gauge = null;
		if (close) {
			stop(false);
		}
	}

	/** Logs out from the server */
	public void disconnect() {
		if (socket != null) {
			send(new String[] {"BYE"}, null);
		}
	}

	/** Closes the connection, saying goodbye first when bye is set; nothing is reported after it */
	public void stop(boolean bye) {
		if (bye) {
			disconnect();
		}
		synchronized (this) {
			dead = true;
			requests.clear();
		}
		close();
	}

	private void close() {
		try {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}

	/* Wire */

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	private static String net(Session s) {
		return s.getProvider().toString();
	}

	/** The status index others see: -1 for offline and invisible */
	private static String visible(Status st) {
		if (st == null || st == Status.OFFLINE || st == Status.INVISIBLE) {
			return "-1";
		}
		for (int i = 0; i < 64; i++) {
			if (Status.fromIndex(i, null) == st) {
				return String.valueOf(i);
			}
		}
		return "-1";
	}

	private static Status status(String v) {
		if (v.equals("P")) {
			return Status.PENDING;
		}
		if (v.equals("U")) {
			return Status.UNAUTHORIZED;
		}
		try {
			return Status.fromIndex(Integer.parseInt(v), Status.OFFLINE);
		} catch (NumberFormatException e) {
			return Status.OFFLINE;
		}
	}

	/**
	 * Writes one request, opening the socket on the first one. Returns its id, or null when the
	 * connection is stopped or can't be had (then it is reported lost).
	 */
	private Integer send(String[] fields, Object context) {
		Integer id;
		synchronized (this) {
			if (dead) {
				return null;
			}
			id = new Integer(++nextId);
			requests.put(id, new Object[] {fields[0], context});
		}
		StringBuffer b = new StringBuffer().append(id);
		for (int i = 0; i < fields.length; i++) {
			b.append('\t');
			String f = fields[i] == null ? "" : fields[i];
			for (int j = 0; j < f.length(); j++) {
				char c = f.charAt(j);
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
		}
		b.append('\n');
		try {
			synchronized (requests) {
				if (socket == null) {
					socket = (StreamConnection) javax.microedition.io.Connector.open("socket://" + address());
					in = socket.openInputStream();
					out = socket.openOutputStream();
					Thread t = new Thread(this);
					t.start();
				}
				out.write(b.toString().getBytes("UTF-8"));
				out.flush();
			}
		} catch (Exception e) {
			lost();
			return null;
		}
		return id;
	}

	/** Reader thread: one line at a time until the connection ends, each handled on the UI's event thread */
	public void run() {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				for (int i = 0; i < n; i++) {
					if (buf[i] != '\n') {
						line.write(buf[i]);
					} else {
						post(split(new String(line.toByteArray(), "UTF-8")));
						line.reset();
					}
				}
			}
		} catch (Exception e) {
		}
		post(null);
	}

	/** Handles a line (null: the end of the connection) after the event being handled now */
	private void post(final String[] f) {
		javax.microedition.lcdui.Display.getDisplay(AppMIDlet.getInstance()).callSerially(new Runnable() {
			public void run() {
				try {
					if (f == null) {
						lost();
					} else if (f[0].equals("R") && f.length > 2) {
						reply(f);
					} else if (f[0].equals("E") && f.length > 1) {
						event(f);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static String[] split(String line) {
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

	/** The socket ended without stop: requests still waiting fail and the user is told */
	private void lost() {
		boolean login = false;
		synchronized (this) {
			if (dead) {
				return;
			}
			dead = true;
			for (Enumeration e = requests.elements(); e.hasMoreElements();) {
				String verb = (String) ((Object[]) e.nextElement())[0];
				login |= verb.equals("LOGIN") || verb.equals("REGISTER");
			}
			requests.clear();
		}
		close();
		if (login) {
			loginResult(false, new Integer(0), null);
		} else {
			dialog("connectionlost", Resources.getInstance().get("%TXT_CONNECTION_LOST%"), "warning", 2, null);
		}
	}

	private void dialog(String id, String text, String icon, int buttons, Object data) {
		client.getScreenManager().getDialogs().show(new AlertDialog(id, Resources.getInstance().get("%TXT_ALERT%"), text, icon, buttons, client.getDefaultListener(), data));
	}

	/** Tells the login or registration listener: data is the Vector of stored sessions, or the refusal code */
	private void loginResult(boolean ok, Object data, Hashtable pending) {
		if (!ok && pending != null) {
			client.getPendingList().removeElement(pending);
		}
		EventListener l = client.getListener();
		if (l != null) {
			l.handleEvent(new Event(null, ok ? 1 : 2, data));
		}
	}

	private void reply(String[] f) {
		Object[] r;
		Integer id = new Integer(Integer.parseInt(f[1]));
		ProgressGauge g;
		synchronized (this) {
			r = (Object[]) requests.remove(id);
			g = id.equals(upload) ? gauge : null;
			if (g != null) {
				upload = null;
				gauge = null;
			}
		}
		if (r == null) {
			return;
		}
		String verb = (String) r[0];
		boolean ok = f[2].equals("OK");
		if (verb.equals("LOGIN") || verb.equals("REGISTER")) {
			if (!ok) {
				loginResult(false, new Integer(f.length > 3 ? Integer.parseInt(f[3]) : 0), (Hashtable) r[1]);
				return;
			}
			Vector sessions = new Vector();
			for (int i = 3; i + 2 < f.length; i += 3) {
				Fonts p = provider(f[i]);
				Session s = new Session(p != null ? p : Fonts.UNSUPPORTED, f[i + 1]);
				if (p == null) {
					s.setNetworkName(f[i]);
				}
				s.setAutoSignIn(f[i + 2].equals("1"));
				sessions.addElement(s);
			}
			loginResult(true, sessions, (Hashtable) r[1]);
		} else if (verb.equals("PWRESET")) {
			client.getPendingList().removeElement(r[1]);
		} else if (verb.equals("PIC_GET") && ok && !f[3].equals("-")) {
			((ItemView) r[1]).setPictureUrl("http://" + address() + f[3]);
		} else if (g != null) {
			if (ok) {
				g.setValue(100);
			} else {
				dialog("sendingerror", Resources.getInstance().get("%TXT_SENDING_FAILED%"), "warning", 6, null);
			}
			client.getDefaultListener().handleEvent(new Event(g, ok ? 1 : 2, null));
		}
	}

	private static Fonts provider(String name) {
		for (Enumeration e = Fonts.elements(); e.hasMoreElements();) {
			Fonts p = (Fonts) e.nextElement();
			if (p.toString().equals(name)) {
				return p;
			}
		}
		return null;
	}

	private Session session(String net, String user) {
		Vector v = client.getAccounts();
		for (int i = 0; i < v.size(); i++) {
			Session s = (Session) v.elementAt(i);
			if (net(s).equals(net) && s.getUser().equalsIgnoreCase(user)) {
				return s;
			}
		}
		return null;
	}

	private void event(String[] f) {
		String name = f[1];
		if (name.equals("UPDATE")) {
			updateUrl = f[2];
			dialog("updatemessage", f.length > 3 ? f[3] : f[2], "info", 2, null);
			return;
		}
		Session s = f.length > 3 ? session(f[2], f[3]) : null;
		if (s == null) {
			return;
		}
		MainScreen nav = client.getScreenManager();
		Resources strings = Resources.getInstance();
		if (name.equals("SESSION")) {
			int state = Integer.parseInt(f[4]);
			s.setStatus(state);
			s.setFailed(state == 3);
			nav.getAccountsPanel().refresh();
			return;
		}
		String who = f[4];
		ItemView b = client.getBuddyList().find(who, s);
		if (name.equals("BUDDY") || name.equals("PRESENCE")) {
			boolean add = b == null;
			if (add) {
				if (name.equals("PRESENCE")) {
					return;
				}
				b = new ItemView(s, who, f[5]);
			}
			if (name.equals("BUDDY")) {
				b.setNick(f[5]);
				b.setStatus(status(f[6]));
				b.setStatusMessage(f[7]);
				b.setGroupId(f[8]);
				b.setBlocked(f[9].equals("1"));
			} else {
				b.setStatus(status(f[5]));
				b.setStatusMessage(f[6]);
				b.setNick(f[7]);
			}
			if (add) {
				client.getBuddyList().insert(b);
				com.ralnerex.messenger.RecentChatsManager.getInstance().restoreMessage(b);
			}
			return;
		}
		String nick = b == null ? who : b.getNick();
		if (name.equals("AUTHREQ")) {
			dialog("new", who + " " + strings.get("%TXT_AUTHREQUEST%"), "question", 1, b != null ? b : new ItemView(s, who, who));
			return;
		}
		if (name.equals("INVITE")) {
			Hashtable h = new Hashtable();
			h.put("session", s);
			h.put("room", f[4]);
			h.put("user", f[5]);
			dialog("invitation", f[5] + ": " + f[6], "question", 1, h);
			return;
		}
		String cid = f.length > 6 ? f[6] : "";
		if (name.equals("JOINED")) {
			cid = f[4];
			who = f[5];
			b = client.getBuddyList().find(who, s);
			nick = b == null ? who : b.getNick();
		}
		String chatId = cid.length() > 0 ? cid : who;
		ChatView chat = nav.findChat(s, chatId);
		if (chat == null && name.equals("NOTICE")) {
			return;
		}
		if (chat == null) {
			chat = nav.createChat(chatId, s, cid.length() > 0 ? cid : nick, cid.length() > 0);
		}
		Conversation c = (Conversation) chat.getModel();
		if (cid.length() > 0 && !c.getParticipants().contains(who)) {
			c.addParticipant(who, cid);
		}
		if (name.equals("MSG")) {
			nav.addMessage(chat, f[5], who);
		} else if (name.equals("NUDGE")) {
			nav.addMessage(chat, "`c808080`" + nick + " " + strings.get("%TXT_NUDGED%"), null);
		} else if (name.equals("NOTICE")) {
			nav.addMessage(chat, "`c808080`" + f[5], null);
		} else if (name.equals("JOINED")) {
			nav.addMessage(chat, "`c808080`" + nick + " " + strings.get("%TXT_JOINEDROOM%"), null);
		} else if (name.equals("PICTURE")) {
			byte[] data = unbase64(f[5]);
			nav.addMessage(chat, Image.createImage(data, 0, data.length), who);
		}
		nav.getHeaderBar().markIncoming();
	}

	/* Base64 for pictures */

	private static final String B64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static String base64(byte[] d) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < d.length; i += 3) {
			int n = (d[i] & 0xff) << 16 | (i + 1 < d.length ? (d[i + 1] & 0xff) << 8 : 0) | (i + 2 < d.length ? d[i + 2] & 0xff : 0);
			for (int j = 0; j < 4; j++) {
				b.append(i + j - 1 < d.length ? B64.charAt(n >> (18 - 6 * j) & 63) : '=');
			}
		}
		return b.toString();
	}

	private static byte[] unbase64(String s) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int n = 0, bits = 0;
		for (int i = 0; i < s.length(); i++) {
			int v = B64.indexOf(s.charAt(i));
			if (v < 0) {
				continue;
			}
			n = n << 6 | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				o.write(n >> bits & 0xff);
			}
		}
		return o.toByteArray();
	}
}
