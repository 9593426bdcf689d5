/*
 * Stands in for the shmessenger MIDlet's IM server (and the web host of its language packs), which
 * can't be had here. It speaks the line protocol of rqb.a.shm.mobile.shmessenger.NetSession and,
 * on the same port, plain HTTP: files under <data>/files (a language pack NAME.pak also from the
 * text NAME.txt, key=value lines) and stored uploads are served by GET, and
 * a CONNECT (an https proxy request) is answered with TLS from a self-signed certificate kept in
 * <tmp>/shm-tls.p12 (password changeit; a client trusts it through javax.net.ssl.trustStore).
 *
 * State: users with passwords, display names, avatars, rosters in groups, presence and status,
 * add requests and offline messages, all in memory. It starts from <data>/accounts.txt, a script
 * of the commands it also reads from standard input:
 *   user LOGIN PASSWORD [NAME]   create a user (or set the password)
 *   contact OWNER GROUP ID       put ID into OWNER's roster
 *   avatar LOGIN FILE.png        set an avatar (its watchers are told it changed)
 *   info TEXT                    a message to every session
 *   deluser LOGIN                remove a user (its sessions are told)
 *   stop                         tell every session and shut down
 * Start: java -cp <classes> stubs.shm.ImServer PORT [DATA-DIR]   (DATA-DIR: stubs/java/stubs/shm/data)
 */
package stubs.shm;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class ImServer implements Runnable
{
	static final String[] PRESENCE_NAMES = {"Online", "Offline", "Away", "Busy"};
	public static final String TLS_PASSWORD = "changeit";

	private final File data;
	private ServerSocket listener;
	private final Vector clients = new Vector();
	private final Hashtable users = new Hashtable();
	/** Stored uploads: path -> bytes. */
	private final Hashtable uploads = new Hashtable();
	private int counter;
	private SSLContext tls;

	static final class User
	{
		String login, password, name, status = "";
		int presence;
		byte[] avatar;
		/** Roster entries: String[] {group, id, "1" while the add request is pending}. */
		final Vector roster = new Vector();
		/** Offline messages: String[] {from, id, text}. */
		final Vector stored = new Vector();
		/** Add requests waiting for an answer: String[] {from, message}. */
		final Vector requests = new Vector();
	}

	public ImServer(File data)
	{
		this.data = data;
	}

	public static void main(String[] args) throws Exception
	{
		ImServer server = new ImServer(new File(args.length > 1 ? args[1] : "stubs/java/stubs/shm/data"));
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("IM server on 127.0.0.1:" + port + ", TLS trust store " + tlsFile());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (server.listener != null && (line = console.readLine()) != null)
		{
			String reply = server.command(line);
			if (reply != null) System.out.println(reply);
		}
		// without a console it serves until stopped
		synchronized (server)
		{
			while (server.listener != null) server.wait();
		}
	}

	/** Reads the accounts script and listens on 127.0.0.1 (port 0: any); returns the port. */
	public int start(int port) throws IOException
	{
		File script = new File(data, "accounts.txt");
		if (script.exists())
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(script), "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) command(line);
			r.close();
		}
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "im-server");
		t.setDaemon(true);
		t.start();
		return listener.getLocalPort();
	}

	public void run()
	{
		try
		{
			while (true)
			{
				final Socket s = listener.accept();
				Thread t = new Thread(new Runnable() { public void run() { serve(s); } });
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e)
		{
			// closed by stop
		}
	}

	/** Tells every session and closes everything. */
	public synchronized void stop()
	{
		for (int i = clients.size() - 1; i >= 0; --i)
		{
			Client c = (Client)clients.elementAt(i);
			c.send(new String[] {"ERROR", "The server has shut down"}, null);
			c.close();
		}
		try { if (listener != null) listener.close(); } catch (IOException e) {}
		listener = null;
		notifyAll();
	}

	/** One console or script line; returns what it reports, or null. */
	public synchronized String command(String line)
	{
		String[] w = line.trim().split("\\s+", 4);
		if (w[0].length() == 0 || w[0].startsWith("#")) return null;
		String cmd = w[0];
		if (cmd.equals("stop"))
		{
			stop();
			return "stopped";
		}
		if (w.length < 2) return "?";
		if (cmd.equals("info"))
		{
			String text = line.trim().substring(5).trim();
			for (int i = 0; i < clients.size(); ++i) ((Client)clients.elementAt(i)).send(new String[] {"INFO", text}, null);
			return null;
		}
		User u = (User)users.get(w[1]);
		if (cmd.equals("user") && w.length > 2)
		{
			if (u == null) users.put(w[1], u = new User());
			u.login = w[1];
			u.password = w[2];
			u.name = w.length > 3 ? w[3] : w[1];
			return null;
		}
		if (u == null) return "no user " + w[1];
		if (cmd.equals("contact") && w.length > 3)
		{
			String id = w[3].trim();
			if (users.get(id) == null) return "no user " + id;
			if (entry(u, id) == null) u.roster.addElement(new String[] {w[2], id, ""});
			return null;
		}
		if (cmd.equals("avatar") && w.length > 2)
		{
			File f = new File(w[2]);
			if (!f.isAbsolute()) f = new File(data, w[2]);
			try
			{
				u.avatar = Files.readAllBytes(f.toPath());
			} catch (IOException e)
			{
				return e.toString();
			}
			toWatchers(u, new String[] {"AVCHANGED", null, u.login}, true);
			return null;
		}
		if (cmd.equals("deluser"))
		{
			for (int i = clients.size() - 1; i >= 0; --i)
			{
				Client c = (Client)clients.elementAt(i);
				for (Enumeration e = c.keysOf(u.login); e.hasMoreElements();)
				{
					String key = (String)e.nextElement();
					c.logins.remove(key);
					c.send(new String[] {"KICK", key}, null);
				}
			}
			toWatchers(u, new String[] {"PRESENCE", null, u.login, "1"}, false);
			users.remove(u.login);
			for (Enumeration e = users.elements(); e.hasMoreElements();)
			{
				User o = (User)e.nextElement();
				String[] en = entry(o, u.login);
				if (en != null) o.roster.removeElement(en);
			}
			return null;
		}
		return "?";
	}

	/** Where the TLS key and certificate are kept (made with the JDK's keytool when missing). */
	public static synchronized File tlsFile() throws IOException
	{
		File f = new File(System.getProperty("java.io.tmpdir"), "shm-tls.p12");
		if (f.exists()) return f;
		File tmp = new File(f.getPath() + "." + System.nanoTime());
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process p = new ProcessBuilder(new String[] {keytool, "-genkeypair", "-alias", "shm", "-keyalg", "RSA", "-keysize", "2048",
			"-validity", "3650", "-dname", "CN=www.langpacks.example", "-ext", "SAN=dns:www.langpacks.example,dns:localhost,ip:127.0.0.1",
			"-storetype", "PKCS12", "-keystore", tmp.getPath(), "-storepass", TLS_PASSWORD, "-keypass", TLS_PASSWORD})
			.redirectErrorStream(true).start();
		try
		{
			while (p.getInputStream().read() >= 0);
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		} catch (InterruptedException e)
		{
			throw new IOException(e);
		}
		if (!tmp.renameTo(f) && !f.exists()) throw new IOException("cannot keep " + f);
		tmp.delete();
		return f;
	}

	// --- one connection: the IM protocol, or HTTP

	private void serve(Socket s)
	{
		try
		{
			InputStream in = s.getInputStream();
			String first = readLine(in);
			if (first == null) { s.close(); return; }
			if (first.startsWith("OPEN\t"))
			{
				Client c = new Client(s);
				synchronized (this) { clients.addElement(c); }
				try
				{
					String[] f = split(first);
					while (f != null && !c.closed)
					{
						handle(c, f, in);
						String l = readLine(in);
						f = l == null ? null : split(l);
					}
				} finally
				{
					synchronized (this) { drop(c); }
				}
			} else http(s, in, s.getOutputStream(), first);
		} catch (Exception e)
		{
			// the connection ended
		}
		try { s.close(); } catch (IOException e) {}
	}

	private void http(Socket s, InputStream in, OutputStream out, String request) throws Exception
	{
		String[] r = request.split(" ");
		String h;
		while ((h = readLine(in)) != null && h.trim().length() > 0);
		if (r[0].equals("CONNECT"))
		{
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			out.flush();
			// The CONNECT target in r[1] is never used: a standard HTTP proxy opens a tunnel to
			// the named host and relays bytes both ways, but this stub ends the TLS itself on the
			// same socket and answers the one inner request from its own uploads and data folder,
			// so any host name gets the same files.
			SSLSocket ssl = (SSLSocket)tls().getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
			ssl.setUseClientMode(false);
			InputStream sin = ssl.getInputStream();
			String inner = readLine(sin);
			if (inner != null) http(ssl, sin, ssl.getOutputStream(), inner);
			ssl.close();
			return;
		}
		String path = r.length > 1 ? r[1] : "/";
		// a proxy request names the whole URL
		if (path.startsWith("http")) path = path.substring(path.indexOf('/', path.indexOf("//") + 2));
		if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));
		path = URLDecoder.decode(path, "UTF-8");
		byte[] body = null;
		if (r[0].equals("GET") || r[0].equals("HEAD"))
		{
			synchronized (this) { body = (byte[])uploads.get(path); }
			File f = new File(data, path);
			if (body == null && path.startsWith("/files/") && path.indexOf("..") < 0 && f.isFile()) body = Files.readAllBytes(f.toPath());
			// a language pack kept as text (key=value lines) is served in the pack layout
			File text = new File(data, path.replaceAll("\\.pak$", ".txt"));
			if (body == null && path.startsWith("/files/") && path.endsWith(".pak") && path.indexOf("..") < 0 && text.isFile()) body = pack(text);
		}
		String head = body == null ? "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n" : "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length + "\r\n";
		out.write((head + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
		if (body != null && !r[0].equals("HEAD")) out.write(body);
		out.flush();
	}

	/** A pack as Lang.loadPack reads it: an int count, then count pairs of key and value (writeUTF). */
	static byte[] pack(File text) throws IOException
	{
		Vector keys = new Vector(), values = new Vector();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(text), "UTF-8"));
		String line;
		while ((line = r.readLine()) != null)
		{
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0) continue;
			keys.addElement(line.substring(0, eq).trim());
			values.addElement(line.substring(eq + 1).trim().replace("\\n", "\n"));
		}
		r.close();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeInt(keys.size());
		for (int i = 0; i < keys.size(); ++i)
		{
			out.writeUTF((String)keys.elementAt(i));
			out.writeUTF((String)values.elementAt(i));
		}
		return b.toByteArray();
	}

	private synchronized SSLContext tls() throws Exception
	{
		if (tls == null)
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			FileInputStream f = new FileInputStream(tlsFile());
			ks.load(f, TLS_PASSWORD.toCharArray());
			f.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, TLS_PASSWORD.toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		}
		return tls;
	}

	// --- the IM protocol

	final class Client
	{
		final Socket socket;
		final OutputStream out;
		/** Logged-in accounts: the client's key -> login. */
		final Hashtable logins = new Hashtable();
		/** Detailed presence wanted: "key\tid". */
		final Vector watching = new Vector();
		boolean closed;

		Client(Socket s) throws IOException
		{
			socket = s;
			out = s.getOutputStream();
		}

		synchronized void send(String[] fields, byte[] payload)
		{
			if (closed) return;
			try
			{
				out.write(join(fields));
				if (payload != null) out.write(payload);
				out.flush();
			} catch (IOException e)
			{
				close();
			}
		}

		Enumeration keysOf(String login)
		{
			Vector v = new Vector();
			for (Enumeration e = logins.keys(); e.hasMoreElements();)
			{
				Object k = e.nextElement();
				if (login.equals(logins.get(k))) v.addElement(k);
			}
			return v.elements();
		}

		void close()
		{
			closed = true;
			try { socket.close(); } catch (IOException e) {}
		}
	}

	private void handle(Client c, String[] f, InputStream in) throws IOException
	{
		String cmd = f[0];
		if (cmd.equals("UPLOAD"))
		{
			// the bytes are read outside the lock
			byte[] b = new byte[Integer.parseInt(f[3])];
			int n = 0, r;
			while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) n += r;
			if (n < b.length) throw new IOException("short upload");
			String path;
			synchronized (this)
			{
				path = "/files/uploads/" + (++counter) + "/" + f[2];
				uploads.put(path, b);
			}
			String url = "http://" + c.socket.getLocalAddress().getHostAddress() + ":" + c.socket.getLocalPort()
				+ URLEncoder.encode(path, "UTF-8").replace("%2F", "/").replace("+", "%20");
			c.send(new String[] {"=", f[1], url}, null);
			return;
		}
		synchronized (this)
		{
			if (cmd.equals("OPEN")) c.send(new String[] {"=", f[1]}, null);
			else if (cmd.equals("BYE")) c.close();
			else if (cmd.equals("LOGIN")) login(c, f[1], f[2], f[3], f[4]);
			else
			{
				String key = f[1];
				User u = (User)users.get(String.valueOf(c.logins.get(key)));
				// requests for an account this session has not logged in are ignored
				if (u == null) return;
				if (cmd.equals("DROP"))
				{
					c.logins.remove(key);
					if (!online(u)) toWatchers(u, new String[] {"PRESENCE", null, u.login, "1"}, false);
				} else if (cmd.equals("PRES"))
				{
					if (!c.watching.contains(key + "\t" + f[2])) c.watching.addElement(key + "\t" + f[2]);
					User o = (User)users.get(f[2]);
					if (o != null) c.send(new String[] {"STATUS", key, o.login, statusText(o)}, null);
				} else if (cmd.equals("UNPRES")) c.watching.removeElement(key + "\t" + f[2]);
				else if (cmd.equals("AVREQ"))
				{
					User o = (User)users.get(f[2]);
					if (o != null && o.avatar != null)
					{
						byte[] png = scale(o.avatar, Integer.parseInt(f[3]), Integer.parseInt(f[4]));
						c.send(new String[] {"AVATAR", key, o.login, png.length + ""}, png);
					}
				} else if (cmd.equals("MSG"))
				{
					User o = (User)users.get(f[2]);
					if (o == null) return;
					if (online(o)) toUser(o, new String[] {"MSG", null, u.login, "-1", f[3]});
					else o.stored.addElement(new String[] {u.login, (++counter) + "", f[3]});
				} else if (cmd.equals("BUZZ") || cmd.equals("TYPING"))
				{
					User o = (User)users.get(f[2]);
					if (o != null) toUser(o, cmd.equals("BUZZ") ? new String[] {"BUZZ", null, u.login} : new String[] {"TYPING", null, u.login, f[3]});
				} else if (cmd.equals("STATUS"))
				{
					u.presence = Integer.parseInt(f[2]);
					u.status = f[3];
					toWatchers(u, new String[] {"PRESENCE", null, u.login, presence(u) + ""}, false);
					toWatchers(u, new String[] {"STATUS", null, u.login, statusText(u)}, false);
				} else if (cmd.equals("ADD")) add(c, key, u, f[2], f[3], f[4]);
				else if (cmd.equals("AUTH")) auth(u, f[2], f[3].equals("0"));
			}
		}
	}

	private void login(Client c, String n, String key, String login, String password)
	{
		User u = (User)users.get(login);
		if (u == null || !u.password.equals(password))
		{
			c.send(new String[] {"!", n, "Wrong login or password for " + login}, null);
			return;
		}
		boolean wasOnline = online(u);
		c.logins.put(key, login);
		c.send(new String[] {"=", n}, null);

		// the roster, one line per group
		Vector groups = new Vector();
		for (int i = 0; i < u.roster.size(); ++i)
		{
			String g = ((String[])u.roster.elementAt(i))[0];
			if (!groups.contains(g)) groups.addElement(g);
		}
		for (int i = 0; i < groups.size(); ++i)
		{
			Vector line = new Vector();
			line.addElement("ROSTER");
			line.addElement(key);
			line.addElement(groups.elementAt(i));
			for (int j = 0; j < u.roster.size(); ++j)
			{
				String[] e = (String[])u.roster.elementAt(j);
				if (!e[0].equals(groups.elementAt(i))) continue;
				User o = (User)users.get(e[1]);
				line.addElement(e[1]);
				line.addElement(o.name);
				line.addElement(e[2].length() > 0 ? "1" : presence(o) + "");
			}
			String[] fields = new String[line.size()];
			line.copyInto(fields);
			c.send(fields, null);
		}
		for (int i = 0; i < u.stored.size(); ++i)
		{
			String[] m = (String[])u.stored.elementAt(i);
			c.send(new String[] {"MSG", key, m[0], m[1], m[2]}, null);
		}
		u.stored.removeAllElements();
		for (int i = 0; i < u.requests.size(); ++i)
		{
			String[] r = (String[])u.requests.elementAt(i);
			c.send(new String[] {"ADDREQ", key, r[0], ((User)users.get(r[0])).name, r[1]}, null);
		}
		if (!wasOnline) toWatchers(u, new String[] {"PRESENCE", null, u.login, presence(u) + ""}, false);
	}

	private void add(Client c, String key, User u, String group, String id, String message)
	{
		User o = (User)users.get(id);
		if (o == null)
		{
			c.send(new String[] {"INFO", "There is no user " + id}, null);
			return;
		}
		if (entry(u, id) != null) return;
		u.roster.addElement(new String[] {group, id, "1"});
		toUser(u, new String[] {"ADDED", null, group, id, "1"});
		String[] r = null;
		for (int i = 0; i < o.requests.size(); ++i) if (((String[])o.requests.elementAt(i))[0].equals(u.login)) r = (String[])o.requests.elementAt(i);
		if (r == null) o.requests.addElement(new String[] {u.login, message});
		toUser(o, new String[] {"ADDREQ", null, u.login, u.name, message});
	}

	/** u answers the add request of from. */
	private void auth(User u, String from, boolean accepted)
	{
		for (int i = u.requests.size() - 1; i >= 0; --i) if (((String[])u.requests.elementAt(i))[0].equals(from)) u.requests.removeElementAt(i);
		User o = (User)users.get(from);
		String[] e = o == null ? null : entry(o, u.login);
		if (e == null || e[2].length() == 0) return;
		if (accepted)
		{
			e[2] = "";
			toUser(o, new String[] {"PRESENCE", null, u.login, presence(u) + ""});
			// the confirmed entry, as a roster download gives it
			toUser(o, new String[] {"ROSTER", null, e[0], u.login, u.name, presence(u) + ""});
		} else
		{
			o.roster.removeElement(e);
			toUser(o, new String[] {"REJECT", null, u.login});
		}
	}

	/** Ends a connection: its accounts go offline. */
	private void drop(Client c)
	{
		c.close();
		clients.removeElement(c);
		for (Enumeration e = c.logins.elements(); e.hasMoreElements();)
		{
			User u = (User)users.get(e.nextElement());
			if (u != null && !online(u)) toWatchers(u, new String[] {"PRESENCE", null, u.login, "1"}, false);
		}
		c.logins.clear();
	}

	private static String[] entry(User u, String id)
	{
		for (int i = 0; i < u.roster.size(); ++i)
		{
			String[] e = (String[])u.roster.elementAt(i);
			if (e[1].equals(id)) return e;
		}
		return null;
	}

	private boolean online(User u)
	{
		for (int i = 0; i < clients.size(); ++i) if (((Client)clients.elementAt(i)).logins.contains(u.login)) return true;
		return false;
	}

	private int presence(User u)
	{
		return online(u) ? u.presence : 1;
	}

	private String statusText(User u)
	{
		int p = presence(u);
		return u.status.length() > 0 && p != 1 ? u.status : PRESENCE_NAMES[p >= 0 && p < PRESENCE_NAMES.length ? p : 0];
	}

	/** Sends fields (fields[1] is set to each account key) to every session logged in as u. */
	private void toUser(User u, String[] fields)
	{
		for (int i = 0; i < clients.size(); ++i)
		{
			Client c = (Client)clients.elementAt(i);
			for (Enumeration e = c.keysOf(u.login); e.hasMoreElements();)
			{
				String[] f = (String[])fields.clone();
				f[1] = (String)e.nextElement();
				c.send(f, null);
			}
		}
	}

	/** Sends to every user who has u in the roster (confirmed), and to u itself when self. */
	private void toWatchers(User u, String[] fields, boolean self)
	{
		for (Enumeration e = users.elements(); e.hasMoreElements();)
		{
			User o = (User)e.nextElement();
			String[] en = entry(o, u.login);
			if ((en != null && en[2].length() == 0) || (self && o == u)) toUser(o, fields);
		}
	}

	private static byte[] scale(byte[] png, int w, int h) throws IOException
	{
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(png));
		if (src == null) throw new IOException("not an image");
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(dst, "png", b);
		return b.toByteArray();
	}

	// --- lines

	static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
			{
				if (b.size() == 0) return null;
				break;
			}
			b.write(c);
		}
		String s = new String(b.toByteArray(), "UTF-8");
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	static String[] split(String s)
	{
		Vector fields = new Vector();
		StringBuffer f = new StringBuffer();
		for (int i = 0; i < s.length(); ++i)
		{
			char ch = s.charAt(i);
			if (ch == '\t')
			{
				fields.addElement(f.toString());
				f.setLength(0);
			} else if (ch == '\\' && i + 1 < s.length())
			{
				char e = s.charAt(++i);
				f.append(e == 't' ? '\t' : e == 'n' ? '\n' : e);
			} else f.append(ch);
		}
		fields.addElement(f.toString());
		String[] r = new String[fields.size()];
		fields.copyInto(r);
		return r;
	}

	static byte[] join(String[] fields) throws IOException
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < fields.length; ++i)
		{
			if (i > 0) b.append('\t');
			String f = fields[i] == null ? "" : fields[i];
			for (int j = 0; j < f.length(); ++j)
			{
				char c = f.charAt(j);
				b.append(c == '\t' ? "\\t" : c == '\n' ? "\\n" : c == '\\' ? "\\\\" : String.valueOf(c));
			}
		}
		return b.append('\n').toString().getBytes("UTF-8");
	}
}
