/*
 * The messenger's session with its IM server: one socket, a reader thread and an event worker.
 * The wire format is plain: UTF-8 text lines whose fields are separated by TAB (TAB, newline and
 * backslash escaped as \t, \n and \\ inside a field); a binary payload follows its line as exactly
 * the number of bytes the line names. Requests that need an answer carry a sequence number n and
 * are answered "=<TAB>n[<TAB>value]" or "!<TAB>n<TAB>error text". Every other line from the server
 * is an event that the worker passes to Main. The server is found through the IM-Server
 * attribute ("host:port"), by default 127.0.0.1:7070.
 */
package rqb.a.shm.mobile.shmessenger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

import app.gui.ProgressBar;

public final class NetSession implements Runnable
{
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPENING = 1;
	public static final int STATE_OPEN = 2;

	private static final String DEFAULT_SERVER = "127.0.0.1:7070";
	private static final long TIMEOUT = 15000;

	private final int type;
	private volatile int state = STATE_CLOSED;
	private volatile boolean closing;

	private StreamConnection socket;
	private DataInputStream in;
	private volatile OutputStream out;

	private int seq;
	/** Answers by sequence number: a String[] {"=" or "!", value}. */
	private final Hashtable replies = new Hashtable();
	/** Events for the worker: String[] fields, or Object[] {fields, payload}. */
	private final Vector events = new Vector();

	public
	NetSession(int type)
	{
		this.type = type;
	}

	public int
	getType()
	{
		return type;
	}

	public int
	getState()
	{
		return state;
	}

	/** Connects and says hello; null when the session is open, otherwise the error text. */
	public String
	open(String proxyUser, String proxyPass)
	{
		state = STATE_OPENING;
		String server = null;
		if (Main.instance != null) server = Main.instance.getAttribute("IM-Server", -123, 0);
		if (server == null || server.trim().length() == 0) server = DEFAULT_SERVER;
		try
		{
			socket = (StreamConnection)Connector.open("socket://" + server.trim());
			out = socket.openOutputStream();
			in = socket.openDataInputStream();
		} catch (Exception e)
		{
			shut();
			return "Cannot connect to " + server + ": " + e.getMessage();
		}
		new Thread(this).start();
		new Thread(new Runnable() { public void run() { dispatch(); } }).start();

		String error = request(new String[] {"OPEN", null, type + "", Main.deviceId, Main.appVersion, proxyUser, proxyPass}, null);
		if (error != null)
		{
			close();
			return error;
		}
		state = STATE_OPEN;
		return null;
	}

	public void
	close()
	{
		if (closing) return;
		closing = true;
		try { send(new String[] {"BYE"}); } catch (IOException e) {}
		shut();
	}

	/** Logs one account in; null on success, otherwise the error text. */
	public String
	loginAccount(int key, String login, String pass, boolean secure)
	{
		return request(new String[] {"LOGIN", null, key + "", login, pass, secure ? "1" : "0"}, null);
	}

	public void
	dropAccount(int key)
	{
		post(new String[] {"DROP", key + ""});
	}

	public void
	requestAvatar(int key, String id, int w, int h)
	{
		post(new String[] {"AVREQ", key + "", id, w + "", h + ""});
	}

	public void
	requestPresence(int key, String id)
	{
		post(new String[] {"PRES", key + "", id});
	}

	public void
	dropPresence(int key, String id)
	{
		post(new String[] {"UNPRES", key + "", id});
	}

	public void
	sendMessage(int key, String id, String text)
	{
		post(new String[] {"MSG", key + "", id, text});
	}

	/** answer: 0 accepts, anything else rejects. */
	public void
	sendAuthResponse(int key, String id, int answer)
	{
		post(new String[] {"AUTH", key + "", id, answer + ""});
	}

	/** Asks id to be added to the account's roster in group; the answer comes as addContact/rejectAddRequest. */
	public void
	addContact(int key, String group, String id, String message)
	{
		post(new String[] {"ADD", key + "", group, id, message});
	}

	public void
	sendBuzz(int key, String id)
	{
		post(new String[] {"BUZZ", key + "", id});
	}

	public void
	sendTyping(int key, String id, String text)
	{
		post(new String[] {"TYPING", key + "", id, text});
	}

	/** Sets the account's own presence (0 online, 1 offline, 2 away, 3 busy) and status text. */
	public void
	setStatus(int key, int presence, String text)
	{
		post(new String[] {"STATUS", key + "", presence + "", text});
	}

	/**
	 * Uploads length bytes of data under name, driving bar, and returns the URL the server stores
	 * them at. Failures are thrown as RuntimeException with the error text.
	 */
	public String
	uploadFile(ProgressBar bar, String name, InputStream data, int length)
	{
		String[] result = new String[1];
		String error = request(new String[] {"UPLOAD", null, name, length + ""}, new Object[] {bar, data, new Integer(length), result});
		if (error != null) throw new RuntimeException(error);
		return result[0];
	}

	// --- requests and sending

	private void
	post(String[] fields)
	{
		try
		{
			send(fields);
		} catch (IOException e)
		{
			lost(e);
		}
	}

	/**
	 * Sends fields (fields[1] gets the sequence number) and waits for the answer; null when it is
	 * positive, otherwise the error text. upload = {bar, stream, length, String[1] for the value}.
	 */
	private String
	request(String[] fields, Object[] upload)
	{
		Integer n;
		synchronized (replies)
		{
			n = new Integer(++seq);
		}
		fields[1] = n.toString();
		try
		{
			synchronized (this)
			{
				// the reader may clear out at any time: work on one reference
				OutputStream o = out;
				if (o == null) return "Not connected";
				o.write(line(fields));
				if (upload != null) copy(o, (ProgressBar)upload[0], (InputStream)upload[1], ((Integer)upload[2]).intValue());
				o.flush();
			}
		} catch (IOException e)
		{
			lost(e);
			return "Connection lost: " + e.getMessage();
		}

		String[] reply;
		synchronized (replies)
		{
			long end = System.currentTimeMillis() + TIMEOUT;
			while ((reply = (String[])replies.remove(n)) == null && out != null && System.currentTimeMillis() < end)
			{
				try { replies.wait(500); } catch (InterruptedException e) { break; }
			}
		}
		if (reply == null) return out == null ? "Connection lost" : "No answer from the server";
		if (!reply[0].equals("=")) return reply[1];
		if (upload != null) ((String[])upload[3])[0] = reply[1];
		return null;
	}

	private void
	copy(OutputStream o, ProgressBar bar, InputStream data, int length) throws IOException
	{
		if (bar != null) bar.setMax(length);
		byte[] buffer = new byte[1024];
		int sent = 0;
		while (sent < length)
		{
			int r = data.read(buffer, 0, Math.min(buffer.length, length - sent));
			// The line has promised length bytes: a short stream leaves the session out of step.
			if (r < 0) throw new IOException("File ended after " + sent + " of " + length + " bytes");
			o.write(buffer, 0, r);
			sent += r;
			if (bar != null) bar.setValue(sent);
		}
	}

	private synchronized void
	send(String[] fields) throws IOException
	{
		OutputStream o = out;
		if (o == null) throw new IOException("Not connected");
		o.write(line(fields));
		o.flush();
	}

	private static byte[]
	line(String[] fields) throws IOException
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < fields.length; ++i)
		{
			if (i > 0) b.append('\t');
			String f = fields[i] == null ? "" : fields[i];
			for (int j = 0; j < f.length(); ++j)
			{
				char c = f.charAt(j);
				if (c == '\t') b.append("\\t");
				else if (c == '\n') b.append("\\n");
				else if (c == '\\') b.append("\\\\");
				else b.append(c);
			}
		}
		b.append('\n');
		return b.toString().getBytes("UTF-8");
	}

	// --- reading

	/** The reader: answers wake their callers, events go to the worker. */
	public void
	run()
	{
		String error = "Connection lost";
		try
		{
			String[] f;
			while ((f = readLine()) != null)
			{
				if (f[0].equals("=") || f[0].equals("!"))
				{
					synchronized (replies)
					{
						replies.put(Integer.valueOf(f[1]), new String[] {f[0], f.length > 2 ? f[2] : null});
						replies.notifyAll();
					}
				} else if (f[0].equals("AVATAR"))
				{
					byte[] png = new byte[Integer.parseInt(f[3])];
					in.readFully(png);
					queue(new Object[] {f, png});
				} else
				{
					if (f[0].equals("ERROR"))
					{
						error = f.length > 1 ? f[1] : error;
						break;
					}
					queue(f);
				}
			}
		} catch (Exception e)
		{
			if (e.getMessage() != null) error = error + ": " + e.getMessage();
		}
		boolean report = !closing;
		shut();
		if (report) queue(new String[] {"LOST", error});
		queue(new String[0]);
	}

	/** One line split into its fields, or null at the end of the stream. */
	private String[]
	readLine() throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0) return null;
			b.write(c);
		}
		String s = new String(b.toByteArray(), "UTF-8");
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

	private void
	queue(Object event)
	{
		synchronized (events)
		{
			events.addElement(event);
			events.notifyAll();
		}
	}

	/** The worker: passes events to Main in their order, until the reader has ended. */
	private void
	dispatch()
	{
		while (true)
		{
			Object e;
			synchronized (events)
			{
				while (events.isEmpty())
				{
					try { events.wait(); } catch (InterruptedException ie) { return; }
				}
				e = events.elementAt(0);
				events.removeElementAt(0);
			}
			// a String[] is an Object[] too: test for the plain line first
			String[] f = e instanceof String[] ? (String[])e : (String[])((Object[])e)[0];
			if (f.length == 0) return;
			try
			{
				event(f, e instanceof String[] ? null : (byte[])((Object[])e)[1]);
			} catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	private void
	event(final String[] f, byte[] payload)
	{
		String c = f[0];
		if (c.equals("LOST"))
		{
			// Only the current session reports; Main then drops it.
			if (Main.connection == this) Main.instance.showError(f[1]);
			return;
		}
		if (c.equals("INFO"))
		{
			Main.showInfo(f[1]);
			return;
		}
		final int key = Integer.parseInt(f[1]);
		if (c.equals("ROSTER"))
		{
			String[] list = new String[f.length - 1];
			System.arraycopy(f, 1, list, 0, list.length);
			Main.addContacts(key, f[2], list);
		} else if (c.equals("PRESENCE")) Main.instance.setPresence(key, f[2], Integer.parseInt(f[3]));
		else if (c.equals("MSG")) Main.instance.receiveMessage(key, f[2], f[4], Long.parseLong(f[3]));
		else if (c.equals("BUZZ")) Main.instance.receiveBuzz(key, f[2]);
		else if (c.equals("ADDREQ"))
		{
			// The dialog blocks until answered: the other events go on meanwhile.
			new Thread(new Runnable() { public void run() { Main.handleAddRequest(key, f[2], f[3], f[4]); } }).start();
		}
		else if (c.equals("ADDED")) Main.addContact(key, f[2], f[3], Integer.parseInt(f[4]));
		else if (c.equals("REJECT")) Main.rejectAddRequest(key, f[2]);
		else if (c.equals("STATUS")) Main.setStatus(key, f[2], f[3]);
		else if (c.equals("TYPING")) Main.setTyping(key, f[2], f[3]);
		else if (c.equals("AVATAR")) Main.setAvatar(key, f[2], Image.createImage(payload, 0, payload.length));
		else if (c.equals("AVCHANGED")) Main.refreshAvatar(key, f[2]);
		else if (c.equals("KICK")) Main.removeAccount(key);
	}

	private void
	lost(IOException e)
	{
		// The reader sees the broken socket too and reports it once.
		shut();
	}

	/** Closes the socket and wakes every waiting request. */
	private void
	shut()
	{
		state = STATE_CLOSED;
		StreamConnection s = socket;
		InputStream i = in;
		OutputStream o = out;
		out = null;
		socket = null;
		try { if (o != null) o.close(); } catch (IOException e) {}
		try { if (i != null) i.close(); } catch (IOException e) {}
		try { if (s != null) s.close(); } catch (IOException e) {}
		synchronized (replies)
		{
			replies.notifyAll();
		}
	}
}
